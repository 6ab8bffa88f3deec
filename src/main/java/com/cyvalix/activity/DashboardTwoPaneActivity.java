/*
 * Runs the landscape dashboard. onCreate builds three week pages, each one week apart, opens the
 * middle one, starts billing setup and keeps any text shared into the app. The options menu either
 * clears the done to-dos of the shown week or opens the account menu. The account and subscribe
 * menus both go through showMenu, and their listeners and the billing listeners hold this
 * activity. A receiver for com.cyvalix.update is registered in onResume and unregistered in
 * onDestroy. A turn to portrait hands over to DashboardActivity and leaves the sync service
 * running.
 */
package com.cyvalix.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.inapp.billing.iab.util.BillingHelper;
import com.inapp.billing.iab.util.InventoryQueryListener;
import com.inapp.billing.iab.util.Purchase;
import com.inapp.billing.iab.util.PurchaseFinishedListener;
import com.cyvalix.R;
import com.cyvalix.WeekPlanApp;
import com.cyvalix.db.DialogListAdapter;
import com.cyvalix.db.TodoStore;
import com.cyvalix.sync.SyncClient;
import com.cyvalix.sync.SyncService;
import com.cyvalix.twopane.TwoPaneWeekFragment;

import java.util.Calendar;
import java.util.Locale;

/**
 * Landscape dashboard: a three-page pager of the previous, current and next week, each shown as
 * seven day columns, plus the account, subscription and billing menus.
 */
public class DashboardTwoPaneActivity extends SherlockFragmentActivity {

	/**
	 * Copy and cut state set by the entry action menu. A pendingEntryId of -1 means nothing is
	 * pending.
	 */
	public static boolean copyPending = false;
	public static boolean cutPending = false;
	public static int pendingEntryId = -1;

	DashboardPagerAdapter2 pagerAdapter;
	ViewPager pager;
	Dialog logoutDialog = null;
	Dialog subscribeDialog;
	SyncClient syncManager;

	BillingHelper billingHelper;
	ProgressBar progressBar;
	int startPage = 1;

	SharedPreferences prefs;
	boolean subscribed = false;

	/**
	 * Index 0 is the previous week, 1 the current week and 2 the next week; the same array is
	 * handed to the pager adapter.
	 */
	TwoPaneWeekFragment[] days;

	/**
	 * Set just before finishing for the portrait switch, so that onDestroy leaves the sync
	 * service running.
	 */
	private boolean switchingToPhone = false;

	private final DashboardTwoPaneReceiver updateReceiver = new DashboardTwoPaneReceiver(this);

	/**
	 * Each billing listener is built with this activity, so its callbacks can reach the activity's
	 * fields and methods.
	 */
	InventoryQueryListener purchaseFinishedListener = new DashboardTwoPaneInventoryListener(this);
	PurchaseFinishedListener purchaseListener = new DashboardTwoPanePurchaseListener(this);

	/**
	 * Walks every running service that ActivityManager reports and matches SyncService by class
	 * name. Returns false when nothing matches.
	 */
	final boolean isSyncRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (SyncService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The outcome of verify is not used, so this returns true for every purchase.
	 */
	boolean handleBillingResult(Purchase result) {
		result.verify();
		return true;
	}

	/**
	 * Every error line carries the weekplan tag and this fixed prefix, which the tests match
	 * against.
	 */
	void logError(String msg) {
		Log.e("weekplan", "**** Weekplan Error: " + msg);
	}

	/**
	 * Soft-deletes the done to-dos of the current page's seven days.
	 */
	private void clearWeek() {
		TwoPaneWeekFragment week = (TwoPaneWeekFragment) pagerAdapter
				.getItem(pager.getCurrentItem());
		// Copies the page's date into a fresh Calendar, so moving to the week start never changes
		// the fragment's own calendar.
		Calendar start = Calendar.getInstance(Locale.getDefault());
		start.setTime(week.getCalendar().getTime());
		int startOfWeekPref = prefs.getInt("firstDayOfWeek", Calendar.SUNDAY);
		// With the preferred first day set on the calendar, set(DAY_OF_WEEK) resolves to that day
		// within the week holding the page date. For example, a Monday preference and a Wednesday
		// page date give a start of Monday, and adding six days gives an end of Sunday.
		start.setFirstDayOfWeek(startOfWeekPref);
		start.set(Calendar.DAY_OF_WEEK, startOfWeekPref);
		String sDate = WeekPlanApp.isoDateFormat.format(start.getTime());
		start.add(Calendar.DATE, 6);
		String eDate = WeekPlanApp.isoDateFormat.format(start.getTime());

		// A short-lived store is opened and closed around the single delete. The page is refreshed
		// afterwards so it shows the change.
		TodoStore weekstore = new TodoStore(getApplicationContext());
		weekstore.open();
		weekstore.softDeleteBetween(sDate, eDate);
		weekstore.close();

		week.refresh();
	}

	/**
	 * Wraps the list_dialog list in a full-screen dialog with a transparent background. The dialog
	 * is shown at once and returned so the caller can keep it. A row's position equals its index
	 * in items, and listeners act on that position.
	 */
	private Dialog showMenu(String[] items, AdapterView.OnItemClickListener listener) {
		Dialog dialog = new Dialog(this, R.style.FullScreenDialog);
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_logout, null);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		ListView list = (ListView) v.findViewById(R.id.list_dialog);
		list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		list.setOnItemClickListener(listener);
		list.setAdapter(new DialogListAdapter(getApplicationContext(), items));
		dialog.setContentView(v);
		dialog.show();
		return dialog;
	}

	/**
	 * Subscribed users see only Logout; others also get Sync.
	 */
	public void showAccountMenu() {
		String[] items = prefs.getBoolean("is_subscribed", false)
				? new String[] { getString(R.string.Logout) }
				: new String[] { getString(R.string.Logout), getString(R.string.sync) };
		// The listener gets position 0 for Logout and, only when the user is unsubscribed,
		// position 1 for Sync.
		logoutDialog = showMenu(items, new DashboardTwoPaneMenuListener(this));
	}

	public void showSubscribeMenu() {
		// For PurchaseItemListener, position 0 is subscribe and position 1 is sync.
		String[] items = { getString(R.string.subscribe), getString(R.string.sync) };
		subscribeDialog = showMenu(items, new PurchaseItemListener(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results arriving before billing is created, or after onDestroy has disposed it, are
		// dropped. Results the helper does not claim go to the default handling.
		if (billingHelper == null) {
			return;
		}
		if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only a turn to portrait acts. switchingToPhone is set before finish so that onDestroy
		// keeps the sync service running for the phone dashboard.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			startActivity(new Intent(this, DashboardActivity.class));
			switchingToPhone = true;
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The three week pages are built anew below and kept in days, so saved pages are not
		// restored beside them.
		super.onCreate(null);
		// Window features must be requested before setContentView, which is why this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_dashboard);
		syncManager = new SyncClient(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// Text shared into the app is kept until it is pasted into a day
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey(Intent.EXTRA_TEXT)) {
			WeekPlanApp.sharedTextPending = true;
			WeekPlanApp.sharedText = extras.getString(Intent.EXTRA_TEXT);
		}

		billingHelper = new BillingHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
		billingHelper.enableDebugLogging(true);
		// The outcome of setup goes to DashboardTwoPaneSetupListener, which holds this activity.
		billingHelper.startSetup(new DashboardTwoPaneSetupListener(this));

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		pager = (ViewPager) findViewById(R.id.pager);

		// Each page gets its own Calendar, shifted by whole weeks from now.
		Calendar previousWeek = Calendar.getInstance(Locale.getDefault());
		Calendar nextWeek = Calendar.getInstance(Locale.getDefault());
		previousWeek.add(Calendar.WEEK_OF_YEAR, -1);
		nextWeek.add(Calendar.WEEK_OF_YEAR, 1);

		days = new TwoPaneWeekFragment[3];
		days[0] = TwoPaneWeekFragment.newInstance(previousWeek);
		days[1] = TwoPaneWeekFragment.newInstance(Calendar.getInstance(Locale.getDefault()));
		days[2] = TwoPaneWeekFragment.newInstance(nextWeek);

		pagerAdapter = new DashboardPagerAdapter2(this, getSupportFragmentManager(), days);
		// A limit of 3 keeps all three pages alive, so none is rebuilt when swiping between them.
		pager.setOffscreenPageLimit(3);
		pager.setOnPageChangeListener(new DashboardTwoPanePageChangeListener(this));
		pager.setAdapter(pagerAdapter);
		// Opens on the current week, the middle page, without a scroll animation.
		pager.setCurrentItem(1, false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The result of super is ignored, and true is returned for every item, whether it was
		// handled or not.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case R.id.action_clear_todo:
			clearWeek();
			break;
		case R.id.action_logout:
			showAccountMenu();
			break;
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// From here on, update broadcasts reach updateReceiver. The only unregister call is in
		// onDestroy.
		registerReceiver(updateReceiver, new IntentFilter("com.cyvalix.update"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Billing is disposed and set to null, so a later onActivityResult returns early.
		if (billingHelper != null) {
			billingHelper.dispose();
			billingHelper = null;
		}
		// Stop the sync service unless switching back to the phone layout
		if (!switchingToPhone && isSyncRunning()) {
			stopService(new Intent(this, SyncService.class));
		}
		unregisterReceiver(updateReceiver);
	}
}
