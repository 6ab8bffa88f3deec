package com.cyvalix.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.PowerManager;

import com.cyvalix.activity.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Background sync rounds and the wake-lock receiver. */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void syncServiceRunsARoundEvery180Seconds() throws Exception {
        // The server starts with one row from another device, and the phone has a different local
        // row, so the round must move rows both ways.
        int uid = signUpOnServer("ann", "secret", Calendar.SUNDAY);
        uploadFromOtherDevice(uid, "From tablet", "23:59", 0, 0);
        // Without userId in prefs, the round has no account to sync for.
        prefs().edit().putInt("userId", uid).commit();
        insertTodo(TODAY, "From phone", 1);
        final List<Boolean> progress = new ArrayList<Boolean>();
        // Collects the progress extra of each update broadcast in arrival order; a broadcast with
        // no extra counts as false.
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                progress.add(intent.getBooleanExtra("progress", false));
            }
        }, new IntentFilter("com.cyvalix.update"));

        ServiceController<SyncService> controller = Robolectric.buildService(SyncService.class).create().startCommand(0, 1);
        SyncService service = controller.get();
        // 179 seconds of looper time with no broadcast shows that the first round waits a full
        // interval instead of running when the service starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(179));
        assertTrue(progress.isEmpty());
        // The last second reaches 180 and lets the scheduled runnable fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The round reports progress true when it starts and false when it ends, with nothing else
        // in between.
        assertEquals("[true, false]", progress.toString());
        // The server now has two rows: the phone's uploaded row and the tablet's own.
        assertEquals(2, server.rowsOf(uid).size());
        assertTrue(todos().contains(TODAY + "|From tablet|23:59|0|1|0\n"));
        assertTrue(prefs().getLong("last_sync", 0) > 0);
        // After a round, the runnable is posted again for the next interval.
        assertTrue(service.handler.hasCallbacks(service.syncRunnable));

        controller.destroy();
        // Destroying the service removes the pending runnable, so no round runs after stop.
        assertFalse(service.handler.hasCallbacks(service.syncRunnable));
    }

    @Test
    public void stoppingTheServiceCancelsARunningRound() {
        List<Runnable> running = new ArrayList<Runnable>();
        // The executor only collects the round's background work, so the test decides when that
        // work runs.
        ShadowPausedAsyncTask.overrideExecutor(running::add);
        ServiceController<SyncService> controller = Robolectric.buildService(SyncService.class).create().startCommand(0, 1);
        SyncService service = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
        // Exactly one round was started at the 180-second mark, and it has not run yet.
        assertEquals(1, running.size());
        controller.destroy();
        // The captured work runs only after destroy, like a round that finishes after the service
        // has stopped.
        running.get(0).run();
        idle();
        // A round that finishes late must not schedule another one.
        assertFalse(service.handler.hasCallbacks(service.syncRunnable));
    }

    @Test
    public void aRowThatFailsToMergeLeavesLastSyncForTheNextRound() {
        prefs().edit().putBoolean("is_subscribed", true).commit();
        SyncClient client = new SyncClient(app);
        // The first row is complete; the second carries only an id, so merging it fails.
        String rows = ",\"hasdata\":1,\"data\":[{\"local_id\":1,\"id\":1,\"date\":\"" + TODAY
                + "\",\"description\":\"Gym\",\"time_set\":0,\"active\":1,\"deleted\":0,\"created\":5,\"modified\":5},{\"id\":2}]}";
        // The plain parser returns 0 on this response, while the subscribed parser returns 1 on
        // the same rows.
        assertEquals(0, client.parseSyncResponse("{\"rtime\":1,\"rvalue\":1,\"lastmodified\":500" + rows));
        assertEquals(1, client.parseSubscribedSyncResponse(
                "{\"rtime\":1,\"rvalue\":1,\"lastmodified\":500,\"uId\":7,\"weekFirstDay\":1" + rows));
        // Even though one row was good, nothing is stored and last_sync stays unset, so the next
        // round asks again from the old stamp.
        assertFalse(prefs().contains("last_sync"));
        assertEquals("", todos());
    }

    @Test
    public void syncReceiverLogsUnderAPartialWakeLock() throws Exception {
        // The receiver must be declared in the manifest, or the alarm would never reach it.
        assertNotNull(app.getPackageManager().getReceiverInfo(new ComponentName(app, SyncReceiver.class), 0));
        new SyncReceiver().onReceive(app, new Intent(app, SyncReceiver.class));
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertNotNull(lock);
        // The receiver takes a partial wake lock and releases it before onReceive returns.
        assertFalse(lock.isHeld());
        // The receiver logs under the tag "ALARM:"; "Received:0" is the entry this intent should
        // produce.
        assertTrue(ShadowLog.getLogsForTag("ALARM:").stream().anyMatch(log -> log.msg.equals("Received:0")));
    }
}
