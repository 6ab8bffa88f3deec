package com.cyvalix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.Spinner;

import com.cyvalix.R;
import com.inapp.billing.iab.util.BillingHelper;
import com.inapp.billing.iab.util.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Sign-up, login, the billing check at login, the account and subscribe menus against the sync server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {

    /**
     * dayPosition is a spinner index counted from Sunday, so 1 means Monday.
     */
    private SignUpActivity signUp(String name, String password, int dayPosition) {
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_user_name)).setText(name);
        ((EditText) activity.findViewById(R.id.edit_password)).setText(password);
        ((Spinner) activity.findViewById(R.id.spinner_first_day)).setSelection(dayPosition);
        activity.findViewById(R.id.btn_sign_up).performClick();
        idle();
        return activity;
    }

    private LoginActivity logIn(String name, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Drains the main looper of work posted from onCreate, such as billing setup, before the
        // fields are filled in.
        idle();
        ((EditText) activity.findViewById(R.id.edit_user_name)).setText(name);
        ((EditText) activity.findViewById(R.id.edit_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        idle();
        return activity;
    }

    /**
     * A subscription purchase whose order id, token and time the subscribe tests expect to find
     * again in prefs and on the server.
     */
    private static Purchase ownedPurchase() {
        return new Purchase("subs", "weekplan_annual", "order-1", "token-1", 1700000000000L);
    }

    /**
     * Position 1 must be stored as Calendar.MONDAY and the password must not be kept in prefs. A
     * second sign-up overwrites userName.
     */
    @Test
    public void signUpCreatesUsersAndStoresPrefs() {
        SignUpActivity first = signUp("ann", "secret", 1);
        assertEquals("Sign up successful", ShadowToast.getTextOfLatestToast());
        assertEquals("ann", prefs().getString("userName", null));
        assertFalse(prefs().contains("password"));
        assertEquals(Calendar.MONDAY, prefs().getInt("firstDayOfWeek", 0));
        assertTrue(first.isFinishing());

        assertTrue(signUp("bob", "pw", 0).isFinishing());
        assertEquals("bob", prefs().getString("userName", null));
    }

    /**
     * Prefs are cleared between attempts. A missing userName afterwards then proves that the
     * refused sign-up stored nothing, rather than the first user's name surviving.
     */
    @Test
    public void signUpRefusesTakenNameAndEmptyField() {
        signUp("ann", "secret", 1);
        prefs().edit().clear().commit();
        SignUpActivity taken = signUp("ann", "other", 2);
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
        assertFalse(taken.isFinishing());
        assertFalse(prefs().contains("userName"));

        SignUpActivity empty = signUp("carl", "", 2);
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());
        assertFalse(prefs().contains("userName"));
    }

    /**
     * With no owned purchase set, the billing query at login still writes is_subscribed, with the
     * value false.
     */
    @Test
    public void billingCheckAtLoginStoresUnpaid() {
        Robolectric.buildActivity(LoginActivity.class).setup();
        idle();
        assertTrue(prefs().contains("is_subscribed"));
        assertFalse(prefs().getBoolean("is_subscribed", true));
    }

    /**
     * An unsubscribed login copies the userId and the server's first day but pulls no rows. The
     * uploaded row therefore stays on the server only, and the local table is empty.
     */
    @Test
    public void logInStoresUserAndFirstDayAndOpensDashboard() throws Exception {
        int uid = signUpOnServer("ann", "secret", Calendar.MONDAY);
        uploadFromOtherDevice(uid, "From tablet", "23:59", 0, 0);
        LoginActivity activity = logIn("ann", "secret");
        assertEquals(uid, prefs().getInt("userId", 0));
        assertEquals(Calendar.MONDAY, prefs().getInt("firstDayOfWeek", 0));
        assertEquals("", todos());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * With an owned purchase, is_subscribed becomes true and login pulls rows. The row with
     * deleted 1 is left out, and the time 9:05 comes back as 09:05.
     */
    @Test
    public void subscriberLogInBringsTheServersRows() throws Exception {
        int uid = signUpOnServer("ann", "secret", Calendar.SUNDAY);
        uploadFromOtherDevice(uid, "From tablet", "9:05", 1, 0);
        uploadFromOtherDevice(uid, "Removed", "23:59", 0, 1);
        BillingHelper.setOwnedPurchase(ownedPurchase());
        logIn("ann", "secret");
        assertTrue(prefs().getBoolean("is_subscribed", false));
        assertEquals(TODAY + "|From tablet|09:05|1|1|0\n", todos());
    }

    /**
     * A refused login stores no userId and starts no activity, which matches the userId check in
     * onPostExecute.
     */
    @Test
    public void wrongPasswordIsRefused() throws Exception {
        signUpOnServer("ann", "secret", Calendar.SUNDAY);
        LoginActivity activity = logIn("ann", "wrong");
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("userId"));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Storing a userId before the activity is built makes the dashboard run as a logged-in user.
     */
    private DashboardActivity dashboardOf(int uid) {
        prefs().edit().putInt("userId", uid).commit();
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Clearing the week first soft-deletes the local row, so its upload carries deleted 1. The
     * server then holds two rows, with the other device's row at index 0, and both rows end up in
     * the local table.
     */
    @Test
    public void manualSyncUploadsAndMergesRows() throws Exception {
        int uid = signUpOnServer("ann", "secret", Calendar.SUNDAY);
        uploadFromOtherDevice(uid, "From tablet", "23:59", 0, 0);
        insertTodo(TODAY, "Café", 0);
        DashboardActivity activity = dashboardOf(uid);
        clickMenu(activity, R.id.action_clear_todo);
        openSyncFromAccountMenu(activity);
        assertEquals("Sync successful", ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.rowsOf(uid).size());
        assertEquals("Café", server.rowsOf(uid).get(1).getString("description"));
        assertEquals(1, server.rowsOf(uid).get(1).getInt("deleted"));
        assertTrue(todos().contains(TODAY + "|From tablet|23:59|0|1|0\n"));
        assertTrue(todos().contains(TODAY + "|Café|23:59|0|0|1\n"));
        assertTrue(prefs().getLong("last_sync", 0) > 0);
    }

    /**
     * The same sync path on the landscape activity, where clearWeek soft-deletes through the
     * pager's current page.
     */
    @Test
    public void manualSyncFromTwoPaneDashboard() throws Exception {
        int uid = signUpOnServer("ann", "secret", Calendar.SUNDAY);
        insertTodo(TODAY, "From phone", 0);
        prefs().edit().putInt("userId", uid).commit();
        DashboardTwoPaneActivity activity = Robolectric.buildActivity(DashboardTwoPaneActivity.class).setup().get();
        idle();
        clickMenu(activity, R.id.action_clear_todo);
        openSyncFromAccountMenu(activity);
        assertEquals("Sync successful", ShadowToast.getTextOfLatestToast());
        assertEquals("From phone", server.rowsOf(uid).get(0).getString("description"));
        assertEquals(1, server.rowsOf(uid).get(0).getInt("deleted"));
        assertEquals(TODAY + "|From phone|23:59|0|0|1\n", todos());
        assertTrue(prefs().getLong("last_sync", 0) > 0);
    }

    /**
     * Checks three failures in turn: user 99 does not exist on the server, then the server is
     * stopped, then no network is active. Only the last one gives the connectivity toast, and none
     * of them sets last_sync.
     */
    @Test
    public void manualSyncReportsRefusalUnreachableServerAndOffline() throws Exception {
        DashboardActivity activity = dashboardOf(99);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // no mobile radio
        openSyncFromAccountMenu(activity);
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());

        server.stop();
        openSyncFromAccountMenu(activity);
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(null);
        // Clears earlier toasts so the final check can only pass on a toast from this attempt.
        ShadowToast.reset();
        openSyncFromAccountMenu(activity);
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("last_sync"));
    }

    /**
     * For an unsubscribed user, account row 1 is Sync, which opens the subscribe menu, and row 0
     * there is subscribe. With no owned purchase the purchase fails with a logged error, and
     * nothing reaches prefs or the server.
     */
    @Test
    public void subscribeUnpaidLogsErrorAndStoresNothing() throws Exception {
        DashboardActivity activity = dashboardOf(signUpOnServer("ann", "secret", Calendar.SUNDAY));
        clickMenu(activity, R.id.action_logout);
        clickDialogItem(1);
        clickDialogItem(0);
        assertTrue(ShadowLog.getLogsForTag("weekplan").stream()
                .anyMatch(log -> log.msg.startsWith("**** Weekplan Error: Error purchasing")));
        assertFalse(prefs().contains("purchase_token"));
        assertTrue(server.purchases().isEmpty());
    }

    /**
     * The owned purchase's token, order id and time land in prefs, the server records exactly one
     * purchase, and is_purchase_updated is set.
     */
    @Test
    public void subscribeWithOwnedPurchaseSavesAndReportsIt() throws Exception {
        int uid = signUpOnServer("ann", "secret", Calendar.SUNDAY);
        DashboardActivity activity = dashboardOf(uid);
        BillingHelper.setOwnedPurchase(ownedPurchase());
        clickMenu(activity, R.id.action_logout);
        clickDialogItem(1);
        clickDialogItem(0);
        assertEquals("token-1", prefs().getString("purchase_token", null));
        assertEquals("order-1", prefs().getString("purchase_order_id", null));
        assertEquals(1700000000000L, prefs().getLong("purchase_time", 0));
        assertEquals(1, server.purchases().size());
        assertEquals("token-1", server.purchases().get(0).getString("token"));
        assertTrue(prefs().getBoolean("is_purchase_updated", false));
    }

    /**
     * The same subscribe path on the landscape activity, through its own account and subscribe
     * menus.
     */
    @Test
    public void subscribeFromTwoPaneDashboard() throws Exception {
        int uid = signUpOnServer("ann", "secret", Calendar.SUNDAY);
        prefs().edit().putInt("userId", uid).commit();
        DashboardTwoPaneActivity activity = Robolectric.buildActivity(DashboardTwoPaneActivity.class).setup().get();
        idle();
        BillingHelper.setOwnedPurchase(ownedPurchase());
        clickMenu(activity, R.id.action_logout);
        clickDialogItem(1);
        clickDialogItem(0);
        assertEquals("token-1", prefs().getString("purchase_token", null));
        assertEquals(1, server.purchases().size());
        assertTrue(prefs().getBoolean("is_purchase_updated", false));
    }

    /**
     * Account row 0 is Logout. It removes the userId and every local row, starts LoginActivity and
     * finishes the dashboard.
     */
    @Test
    public void logoutClearsPrefsAndTodosAndOpensLogin() throws Exception {
        insertTodo(TODAY, "Mine", 1);
        DashboardActivity activity = dashboardOf(5);
        clickMenu(activity, R.id.action_logout);
        clickDialogItem(0);
        assertFalse(prefs().contains("userId"));
        assertEquals("", todos());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
