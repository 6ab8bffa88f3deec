package com.cyvalix.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.cyvalix.R;
import com.cyvalix.WeekPlanApp;
import com.cyvalix.db.TodoStore;
import com.inapp.billing.iab.util.BillingHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Calendar;
import java.util.Scanner;

import syncserver.SyncServerStub;

/** Starts the sync server stand-in on a free loopback port and points the app at it. */
public abstract class AppTestBase {
    /**
     * Computed once, when the class loads, in the app's ISO date format, so seeded rows and
     * expected rows carry the same date string.
     */
    protected static final String TODAY = WeekPlanApp.isoDateFormat.format(Calendar.getInstance().getTime());
    protected SyncServerStub server;
    /**
     * Gives the created and modified stamps of uploaded rows. Each upload increments it first, so
     * the first row gets 1001 and later rows stay distinct and in order.
     */
    private long created = 1000;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and the server's URL is then published in the
        // weekplan.sync.url system property.
        server = new SyncServerStub(0);
        System.setProperty("weekplan.sync.url", server.url());
        // Runnable::run makes each AsyncTask execute inline on the thread that starts it, so a
        // click followed by idle completes the whole task.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        server.stop();
        // Static fields outlive a single test, so each one is put back to its default here.
        BillingHelper.setOwnedPurchase(null);
        DashboardActivity.copyPending = DashboardActivity.cutPending = false;
        DashboardActivity.copiedId = -1;
        DashboardTwoPaneActivity.copyPending = DashboardTwoPaneActivity.cutPending = false;
        DashboardTwoPaneActivity.pendingEntryId = -1;
        WeekPlanApp.sharedTextPending = false;
        WeekPlanApp.sharedText = null;
    }

    protected static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends one request to the server as another device would. */
    protected JSONObject post(JSONObject request) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url()).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request.toString().getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // Writes the body as UTF-8 and reads the whole reply at once. The \A delimiter matches
            // only at the start of input, so next returns everything.
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    protected int signUpOnServer(String name, String password, int firstDay) throws Exception {
        // The reply carries the new user's id under uId, and that id is returned.
        return post(new JSONObject().put("rtype", 1).put("uname", name).put("pname", password)
                .put("fday", firstDay)).getInt("uId");
    }

    /** Stores a row on the server as another device of the user would upload it. */
    protected void uploadFromOtherDevice(int uid, String desc, String time, int timeSet, int deleted) throws Exception {
        // Each call uploads one row dated TODAY, with active 1, the given deleted flag and
        // lastsync 0.
        created++;
        post(new JSONObject().put("rtype", 2).put("uid", uid).put("lastsync", 0).put("data", new JSONArray()
                .put(new JSONObject().put("date", TODAY).put("desc", desc).put("time", time).put("timeset", timeSet)
                        .put("active", 1).put("deleted", deleted).put("created", created).put("modified", created))));
    }

    /** Swipes the pager to a side page and lets it settle. */
    protected static void swipeTo(ViewPager pager, int item) throws Exception {
        pager.setCurrentItem(item, false);
        // Gets the listener the activity installed from ViewPager's private field and tells it the
        // scroll is idle, so its idle-state handling runs after the jump.
        Field field = ViewPager.class.getDeclaredField("mOnPageChangeListener");
        field.setAccessible(true);
        ((ViewPager.OnPageChangeListener) field.get(pager)).onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        idle();
    }

    /**
     * Inserts the row through the store as the app would and returns its id. When active is 0, a
     * second update sets that flag on the new row.
     */
    protected static long insertTodo(String date, String desc, int active) {
        TodoStore store = new TodoStore(RuntimeEnvironment.getApplication());
        store.open();
        ContentValues values = new ContentValues();
        values.put("date", date);
        values.put("desc", desc);
        values.put("time", "23:59");
        values.put("time_set", 0);
        long id = store.insertEntry("todo", values);
        if (active == 0) {
            values.clear();
            values.put("active", 0);
            store.updateEntry(values, (int) id);
        }
        store.close();
        return id;
    }

    /** One row per to-do: "date|desc|time|time_set|active|deleted", ordered by _id. */
    protected static String todos() {
        TodoStore store = new TodoStore(RuntimeEnvironment.getApplication());
        StringBuilder out = new StringBuilder();
        // Asks for rows modified after -1, which includes every row the tests insert.
        Cursor c = store.getEntriesModifiedAfter(-1);
        while (c.moveToNext()) {
            out.append(c.getString(c.getColumnIndex("date"))).append('|')
                    .append(c.getString(c.getColumnIndex("desc"))).append('|')
                    .append(c.getString(c.getColumnIndex("time"))).append('|')
                    .append(c.getInt(c.getColumnIndex("time_set"))).append('|')
                    .append(c.getInt(c.getColumnIndex("active"))).append('|')
                    .append(c.getInt(c.getColumnIndex("deleted"))).append('\n');
        }
        c.close();
        store.close();
        return out.toString();
    }

    protected static void clickMenu(Activity activity, int id) {
        // A throwaway PopupMenu supplies a Menu for onCreatePanelMenu to fill, so the activity's
        // items exist before clickMenuItem looks them up.
        android.view.Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /** Account menu -> Sync -> Sync. */
    protected static void openSyncFromAccountMenu(Activity activity) {
        clickMenu(activity, R.id.action_logout);
        clickDialogItem(1);
        clickDialogItem(1);
    }

    /** Taps a row of the dialog shown last (account or subscribe menu). */
    protected static void clickDialogItem(int position) {
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog);
        // The adapter builds the row view that performItemClick passes to the dialog's listener.
        // The position is also used as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static void touch(View view, int action, long downTime) {
        // Every event lands at 5,5 in view coordinates with no meta state.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 5, 5, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    protected static void tap(View view) {
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, down);
        touch(view, MotionEvent.ACTION_UP, down);
        // Waiting past the double-tap timeout lets a single-tap detector decide that no second tap
        // is coming.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 10));
    }

    protected static void doubleTap(View view) {
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, down);
        touch(view, MotionEvent.ACTION_UP, down);
        // The second tap comes 50 ms after the first, inside the double-tap timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, down);
        touch(view, MotionEvent.ACTION_UP, down);
        idle();
    }

    protected static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, down);
        // Holding past the long-press timeout before lifting makes the press count as a long
        // press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(view, MotionEvent.ACTION_UP, down);
        idle();
    }

    /** Taps an item of the action mode that a long press on a to-do opened. */
    protected static void clickQuickMenu(Activity activity, int id) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Reads the action mode from the decor view's private mPrimaryActionMode field, then
        // triggers its menu item by id.
        Field field = decor.getClass().getDeclaredField("mPrimaryActionMode");
        field.setAccessible(true);
        ((android.view.ActionMode) field.get(decor)).getMenu().performIdentifierAction(id, 0);
        idle();
    }
}
