/*
 * Hosts the phone-layout week planner: a ViewPager of three CalendarWeekFragment pages for the
 * previous, current and next week, with the current week in the middle. onCreate builds the pages,
 * starts in-app billing setup and may start SyncService. onDestroy disposes billing and stops the
 * service, unless onConfigurationChanged has handed off to the two-pane activity on rotation to
 * landscape. The static cut/copy fields form a small clipboard shared with the list adapters.
 * Back, the options menu and the account dialogs act on whichever page is current.
 */
package com.cyvalix.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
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
import com.cyvalix.db.TodoListAdapter;
import com.cyvalix.db.TodoStore;
import com.cyvalix.model.EditorState;
import com.cyvalix.model.PlanSettings;
import com.cyvalix.sync.SyncClient;
import com.cyvalix.sync.SyncService;
import com.cyvalix.twopane.CalendarWeekFragment;
import com.cyvalix.ui.ConnectivityChecker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class DashboardActivity extends SherlockFragmentActivity {

	public static boolean cutPending = false;
	public static boolean copyPending = false;
	public static int copiedId = -1;

	DashboardPagerAdapter pagerAdapter;
	ViewPager pager;
	Dialog logoutDialog = null;
	SyncClient syncManager;

	BillingHelper billingHelper;
	ProgressBar progressBar;
	int startPage = 1;

	SharedPreferences prefs;
	boolean subscribed = false;

	/**
	 * Pages in pager order: index 0 is the previous week, 1 the current week and 2 the next week.
	 * onBackPressed resets them in place.
	 */
	CalendarWeekFragment[] days;
	Dialog subscribeDialog;

	private Calendar previousWeek, currentWeek, nextWeek;
	/**
	 * Set only when rotating to landscape, so that onDestroy leaves SyncService running for the
	 * two-pane activity.
	 */
	private boolean switchingToTwoPane = false;

	private final BroadcastReceiver updateReceiver = new DashboardReceiver(this);

	/**
	 * Reports whether SyncService appears among the running services, matched by class name.
	 * Asking for Integer.MAX_VALUE entries keeps the list from being cut short.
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

	private void clearWeek() {

		CalendarWeekFragment week = (CalendarWeekFragment) pagerAdapter
				.getItem(pager.getCurrentItem());

		Calendar cur = week.getCalendar();
		Log.v("weekplan", "Clear Date:" + cur.getTime());
		Calendar curselectedcalendar = Calendar.getInstance(Locale.getDefault());

		curselectedcalendar.setTime(cur.getTime());

		// The stored value is a Calendar day constant.
		int startOfWeekPref = prefs.getInt("firstDayOfWeek", Calendar.SUNDAY);

		// The first day of week must be set before DAY_OF_WEEK so that set() picks that day within
		// the week holding cur. For a Thursday with a Monday preference, sDate is the Monday three
		// days earlier, and eDate, six days on, is the Sunday three days later.
		curselectedcalendar.setFirstDayOfWeek(startOfWeekPref);
		curselectedcalendar.set(Calendar.DAY_OF_WEEK, startOfWeekPref);

		String sDate = WeekPlanApp.isoDateFormat.format(curselectedcalendar
				.getTime());
		curselectedcalendar.add(Calendar.DATE, 6);
		String eDate = WeekPlanApp.isoDateFormat.format(curselectedcalendar
				.getTime());

		Log.v("weekplan", "StartDate:" + sDate);
		Log.v("weekplan", "EndDate:" + eDate);

		// The store is opened for this one call and closed before the page refreshes from it.
		TodoStore weekstore = new TodoStore(getApplicationContext());
		weekstore.open();
		weekstore.softDeleteBetween(sDate, eDate);
		weekstore.close();

		week.refresh();

	}

	/**
	 * A subscribed user sees only Logout, while others also get sync. Logout stays at position 0
	 * in both lists.
	 */
	public void showAccountMenu() {
		String[] items;
		boolean isSubscribed = prefs.getBoolean("is_subscribed", false);

		if (isSubscribed) {
			items = new String[] { getString(R.string.Logout) };
		} else {
			items = new String[] { getString(R.string.Logout),
					getString(R.string.sync) };
		}

		// Each call builds a new dialog and stores it in logoutDialog, replacing any earlier
		// reference.
		logoutDialog = new Dialog(this, R.style.FullScreenDialog);

		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(R.layout.dialog_logout, null);

		// Remove dashboard dialog background
		logoutDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		ListView logoutItems = (ListView) v.findViewById(R.id.list_dialog);
		logoutItems.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		DialogListAdapter adapter = new DialogListAdapter(
				getApplicationContext(), items);
		logoutItems.requestFocusFromTouch();
		logoutItems.setOnItemClickListener(new DashboardMenuListener(this));
		logoutItems.setAdapter(adapter);
		logoutDialog.setContentView(v);
		logoutDialog.show();
	}

	void logError(String msg) {
		Log.e("weekplan", "**** Weekplan Error: " + msg);
	}

	/**
	 * Calls verify() on the purchase. The result is true unless verify throws.
	 */
	boolean handleBillingResult(Purchase result) {
		result.verify();
		return true;
	}

	/**
	 * Holds the inventory-query callback; inventoryListener below holds the purchase-finished
	 * callback.
	 */
	InventoryQueryListener purchaseFinishedListener = new DashboardInventoryListener(
			this);
	PurchaseFinishedListener inventoryListener = new DashboardPurchaseListener(this);

	/**
	 * Offers subscribe and sync in the same dialog layout as the account menu, and
	 * SubscriptionItemClickListener handles the picked position.
	 */
	public void showSubscribeMenu() {
		String items[] = { getString(R.string.subscribe),
				getString(R.string.sync) };

		subscribeDialog = new Dialog(this, R.style.FullScreenDialog);

		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(R.layout.dialog_logout, null);

		// Remove dashboard dialog background
		subscribeDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		ListView subscribeItems = (ListView) v.findViewById(R.id.list_dialog);
		subscribeItems.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		DialogListAdapter adapter = new DialogListAdapter(
				getApplicationContext(), items);
		subscribeItems.requestFocusFromTouch();
		subscribeItems
				.setOnItemClickListener(new SubscriptionItemClickListener(this));
		subscribeItems.setAdapter(adapter);
		subscribeDialog.setContentView(v);
		subscribeDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("weekplan", "onActivityResult(" + requestCode + ","
				+ resultCode + "," + data);
		// Once onDestroy has disposed the helper, the field is null, and results are dropped
		// without reaching super.
		if (billingHelper == null) {
			return;
		}

		// Pass on the activity result to the helper for handling
		if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d("weekplan", "onActivityResult handled by IABUtil.");
		}
	}

	@Override
	public void onBackPressed() {

		// Back scans the current page's sections up to the first locked one. If a row there was
		// selected or editing, Back only clears that and refreshes the page. Otherwise it finishes
		// when a scanned section is today; if none was, it rebuilds the pager around
		// today's week.
		CalendarWeekFragment curPage = (CalendarWeekFragment) pagerAdapter
				.getItem(pager.getCurrentItem());

		boolean disableSelectionMode = false;
		boolean finishActivity = false;
		TodoListAdapter adapter = curPage.getAdapter();

		// Sections are scanned in list order. isToday is checked before the lock test, so a locked
		// section that is today still marks the activity to finish.
		for (int i = 0; i < adapter.getCount(); i++) {

			PlanSettings section = adapter.getEntry(i);

			if (section.isToday()) {
				finishActivity = true;
			}

			if (section.isLocked()) {
				for (EditorState state : (ArrayList<EditorState>) section
						.getEntries()) {
					if (state.isSelected()) {
						state.setSelected(false);
						disableSelectionMode = true;
					}
					if (state.isFocused()) {
						state.setFocused(false);
						disableSelectionMode = true;
					}
				}
				// Only the first locked section is cleared; sections after it are neither cleared
				// nor checked for today.
				break;
			}

		}

		if (disableSelectionMode) {
			curPage.refresh();
		} else {
			if (!finishActivity) {
				// All three pages go back to today, and then the outer two shift one week each
				// way, restoring the previous/current/next layout that onCreate built.
				days[0].resetToToday();
				days[1].resetToToday();
				days[2].resetToToday();

				days[0].previousWeek();
				days[2].nextWeek();

				// Old page views are removed and a fresh adapter is set, so the pager rebuilds
				// from the reset fragments. Item 1 is then shown without a scroll animation.
				pager.removeAllViews();
				pagerAdapter = new DashboardPagerAdapter(this,
						getSupportFragmentManager(), days);

				pager.setAdapter(pagerAdapter);
				pager.setCurrentItem(1, false);

			} else {
				finish();
			}
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Landscape starts the two-pane dashboard and finishes this activity; the flag keeps
		// onDestroy from stopping SyncService during the hand-off. The portrait and keyboard
		// branches do nothing.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Intent twoPaneActivity = new Intent(this,
					DashboardTwoPaneActivity.class);
			startActivity(twoPaneActivity);
			switchingToTwoPane = true;
			finish();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

		}
		if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
		} else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The three week pages are built anew below and kept in days, so saved pages are not
		// restored beside them.
		super.onCreate(null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Window window = getWindow();

		window.setBackgroundDrawable(null);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_dashboard);
		syncManager = new SyncClient(this);

		prefs = PreferenceManager.getDefaultSharedPreferences(this
				.getApplicationContext());

		days = new CalendarWeekFragment[3];

		// Text shared into the app is kept until it is pasted into a day
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey(Intent.EXTRA_TEXT)) {
				String text = extras.getString(Intent.EXTRA_TEXT);

				WeekPlanApp.sharedTextPending = true;
				WeekPlanApp.sharedText = text;
			}
		}

		// On versions after Ice Cream Sandwich, the platform Theme is applied here, after
		// setContentView.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setTheme(android.R.style.Theme);
		}

		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

		billingHelper = new BillingHelper(this,
				base64EncodedPublicKey);

		// enable debug logging (for a production application,
		// you should set this to false).
		billingHelper.enableDebugLogging(true);

		// Completion of setup is reported to DashboardSetupListener.
		billingHelper.startSetup(new DashboardSetupListener(this));

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		pager = (ViewPager) findViewById(R.id.pager);

		// The neighbouring weeks are one week back and one week ahead; add() rolls into the
		// adjacent year where needed.
		currentWeek = Calendar.getInstance(Locale.getDefault());

		previousWeek = Calendar.getInstance(Locale.getDefault());
		nextWeek = Calendar.getInstance(Locale.getDefault());

		previousWeek.add(Calendar.WEEK_OF_YEAR, -1);

		nextWeek.add(Calendar.WEEK_OF_YEAR, 1);

		Log.v("weekplan",
				"CurWeek:" + WeekPlanApp.isoDateFormat.format(currentWeek.getTime()));

		Log.v("weekplan",
				"NextWeek:" + WeekPlanApp.isoDateFormat.format(nextWeek.getTime()));

		Log.v("weekplan",
				"PreWeek:" + WeekPlanApp.isoDateFormat.format(previousWeek.getTime()));

		// Creation order does not matter here; the index in days fixes each page's pager position.
		days[1] = CalendarWeekFragment.newInstance(currentWeek);
		days[0] = CalendarWeekFragment.newInstance(previousWeek);
		days[2] = CalendarWeekFragment.newInstance(nextWeek);

		pagerAdapter = new DashboardPagerAdapter(this,
				getSupportFragmentManager(), days);

		// A limit of 3 exceeds the single page on each side of the middle, so all three fragments
		// stay alive while swiping.
		pager.setOffscreenPageLimit(3);
		pager.setOnPageChangeListener(new DashboardPageChangeListener(this));
		pager.setAdapter(pagerAdapter);
		// Starts on the current week without animating the scroll.
		pager.setCurrentItem(1, false);

		Log.v("", "USER_ID" + prefs.getInt("userId", 0));
		Log.v("weekplan",
				"PURCHASE TOKEN:" + (prefs.contains("purchase_token") ? "<set>" : "Not Purchase"));

		// The subscription flag is read, and SyncService started, only on this branch: when no
		// network is reported, the user is subscribed and the service is not already running.
		if (!ConnectivityChecker.isNetworkAvailable(getApplicationContext())) {

			subscribed = prefs.getBoolean("is_subscribed", false);

			if (!isSyncRunning() && subscribed) {
				Intent syncIntent = new Intent(this, SyncService.class);
				startService(syncIntent);
			}

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.d("weekplan", "Destroying helper.");
		// The field is cleared after dispose so that onActivityResult ignores later results.
		if (billingHelper != null) {
			billingHelper.dispose();
			billingHelper = null;
		}

		// Stop the sync service unless switching to the two-pane layout
		if (!switchingToTwoPane) {
			if (isSyncRunning()) {
				Intent syncIntent = new Intent(DashboardActivity.this,
						SyncService.class);
				stopService(syncIntent);
			}
		}

		// Releases the receiver registered in onResume.
		unregisterReceiver(updateReceiver);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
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

		// Listens for com.cyvalix.update broadcasts while the activity is resumed.
		registerReceiver(updateReceiver, new IntentFilter(
				"com.cyvalix.update"));

	}
}
