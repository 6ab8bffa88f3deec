/*
 * Drives both dashboard activities against the test sync server and checks what start-up writes to
 * preferences (is_subscribed, is_purchase_updated). It also checks whether SyncService is started
 * or stopped, and how the update broadcast drives the progress bar and the page. ownedUser seeds a
 * signed-up user and an owned subscription in BillingHelper, and must run before an activity is
 * built. syncServiceRuns fakes a running SyncService in the ActivityManager shadow so that
 * destroying a dashboard has a service to stop. Every test calls idle() after setup or a broadcast
 * so that posted work has finished before it asserts.
 */
package com.cyvalix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvalix.R;
import com.cyvalix.sync.SyncService;
import com.inapp.billing.iab.util.BillingHelper;
import com.inapp.billing.iab.util.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.Collections;

/** On the dashboards: billing inventory at start, update broadcasts, stopping the service. */
@RunWith(RobolectricTestRunner.class)
public class BillingAndServiceTest extends AppTestBase {
    /**
     * Robolectric's application; its shadow records started and stopped services, which the tests
     * pop one at a time with getNextStartedService and getNextStoppedService.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the server-side id from signUpOnServer and stores it as userId, so that dashboard
     * setup finds both a user and an owned purchase.
     */
    private int ownedUser() throws Exception {
        int uid = signUpOnServer("ann", "secret", Calendar.SUNDAY);
        prefs().edit().putInt("userId", uid).commit();
        // An owned subscription purchase; with it the dashboard stores is_subscribed true, starts
        // SyncService and reports the purchase to the server.
        BillingHelper.setOwnedPurchase(new Purchase("subs", "weekplan_annual", "order-1", "token-1", 1700000000000L));
        return uid;
    }

    @Test
    public void unpaidStartStoresNotSubscribedAndStartsNoService() {
        // Neither a userId nor a purchase is set, so start-up sees no subscription.
        Robolectric.buildActivity(DashboardActivity.class).setup();
        idle();
        // contains() is checked first so that a missing key cannot pass through the default; the
        // default of true then proves that false was actually written.
        assertTrue(prefs().contains("is_subscribed"));
        assertFalse(prefs().getBoolean("is_subscribed", true));
        // A null here means no service was started at all.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void ownedPurchaseStartsSyncAndIsReportedOnce() throws Exception {
        ownedUser();
        Robolectric.buildActivity(DashboardActivity.class).setup();
        idle();
        assertTrue(prefs().getBoolean("is_subscribed", false));
        assertEquals(SyncService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Exactly one purchase report reached the server, carrying rtype 4.
        assertEquals(1, server.purchases().size());
        assertEquals(4, server.purchases().get(0).getInt("rtype"));
        assertTrue(prefs().getBoolean("is_purchase_updated", false));

        // Once is_purchase_updated is set, a second start must not report again, so the server
        // count stays at one.
        Robolectric.buildActivity(DashboardActivity.class).setup();
        idle();
        assertEquals(1, server.purchases().size());
    }

    @Test
    public void ownedPurchaseOnTwoPaneDashboard() throws Exception {
        ownedUser();
        Robolectric.buildActivity(DashboardTwoPaneActivity.class).setup();
        idle();
        assertTrue(prefs().getBoolean("is_subscribed", false));
        assertEquals(SyncService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, server.purchases().size());
        assertTrue(prefs().getBoolean("is_purchase_updated", false));
    }

    @Test
    public void updateBroadcastTogglesProgressAndRefreshesThePhonePage() {
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        idle();
        // The progress extra decides the bar: true shows it, and false hides it and reloads the
        // page.
        activity.sendBroadcast(new Intent("com.cyvalix.update").putExtra("progress", true));
        idle();
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        // Inserted between the two broadcasts, so the row can only appear if the progress-false
        // broadcast reloads the page from the store.
        insertTodo(TODAY, "Merged", 1);
        activity.sendBroadcast(new Intent("com.cyvalix.update").putExtra("progress", false));
        idle();
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        // days[1] is the middle, current-week page; any of its day rows may hold the new to-do, so
        // the first to-do view of every visible row is checked.
        ListView list = activity.days[1].getListView();
        boolean shown = false;
        for (int i = 0; i < list.getChildCount(); i++) {
            LinearLayout todos = (LinearLayout) list.getChildAt(i).findViewById(R.id.layout_desc);
            shown |= todos.getChildCount() > 0 && "Merged".equals(((TextView) todos.getChildAt(0)).getText().toString());
        }
        assertTrue(shown);
    }

    /**
     * The ActivityManager shadow reports only the services set here, so a running-services lookup
     * finds SyncService.
     */
    private void syncServiceRuns() {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, SyncService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
    }

    @Test
    public void destroyingTheDashboardStopsSyncUnlessSwitchingLayout() {
        syncServiceRuns();
        // Turning to landscape makes the phone dashboard hand over to the two-pane one; destroying
        // it during that switch must leave SyncService running.
        ActivityController<DashboardActivity> switching = Robolectric.buildActivity(DashboardActivity.class).setup();
        RuntimeEnvironment.setQualifiers("+land");
        switching.configurationChange();
        switching.pause().stop().destroy();
        assertNull(shadowOf(app).getNextStoppedService());

        // Back to portrait, so the second dashboard is destroyed without a layout switch and must
        // stop SyncService.
        RuntimeEnvironment.setQualifiers("+port");
        Robolectric.buildActivity(DashboardActivity.class).setup().pause().stop().destroy();
        assertEquals(SyncService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
