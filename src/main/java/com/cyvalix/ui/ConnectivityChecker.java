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
		boolean cM = false;
		boolean cM0 = false;
		boolean cM1 = false;
		try {
			NetworkInfo activeInfo = cm.getActiveNetworkInfo();
			if (activeInfo == null) {
				return false;
			}
			cM = activeInfo.isConnectedOrConnecting();
			NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifiInfo != null) {
				cM0 = wifiInfo.isConnectedOrConnecting();
			}
			NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mobileInfo != null) {
				cM1 = mobileInfo.isConnectedOrConnecting();
			}
		} catch (NullPointerException e) {
			System.out.println(e.getMessage());
		}
		return cM || cM0 || cM1;
	}
}
