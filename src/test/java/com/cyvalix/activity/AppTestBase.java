package com.cyvalix.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyvalix.WeekPlanApp;
import com.inapp.billing.iab.util.BillingHelper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import syncserver.SyncServerStub;

/** Starts the sync server stand-in on a free loopback port and points the app at it. */
public abstract class AppTestBase {
    protected SyncServerStub server;

    @Before
    public void startServer() throws Exception {
        server = new SyncServerStub(0);
        System.setProperty("weekplan.sync.url", server.url());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        server.stop();
        BillingHelper.setOwnedPurchase(null);
        DashboardActivity.copyPending = DashboardActivity.cutPending = false;
        DashboardActivity.copiedId = -1;
        DashboardTwoPaneActivity.copyPending = DashboardTwoPaneActivity.cutPending = false;
        DashboardTwoPaneActivity.pendingEntryId = -1;
        WeekPlanApp.tabletMode = false;
        WeekPlanApp.appLabel = null;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
