package com.cyvalix.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityChecker {
	/**
	 * True when the active, wifi or mobile network is connected or connecting. A null active
	 * network returns false at once; a missing wifi or mobile network counts as not connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean activeConnected = false;
		boolean wifiConnected = false;
		boolean mobileConnected = false;
		try {
			NetworkInfo activeInfo = cm.getActiveNetworkInfo();
			if (activeInfo == null) {
				return false;
			}
			activeConnected = activeInfo.isConnectedOrConnecting();
			NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifiInfo != null) {
				wifiConnected = wifiInfo.isConnectedOrConnecting();
			}
			NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mobileInfo != null) {
				mobileConnected = mobileInfo.isConnectedOrConnecting();
			}
		} catch (NullPointerException e) {
			System.out.println(e.getMessage());
		}
		return activeConnected || wifiConnected || mobileConnected;
	}
}
