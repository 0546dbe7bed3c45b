/*
 * Drives TvVpnService under Robolectric against the test backend. A promo-code subscription makes
 * the profile available, and VpnController queues each start intent on the shadow application. The
 * test then hands those intents to one ServiceController itself, with start ids rising from 1.
 * Results are read back only through the Store, and the status changes after a start command has
 * returned, so every wait polls the Store while running the main looper. Before the controller is
 * asked to stop or measure, running() lists the service in ActivityManager.
 */
package ru.welvonia.tv.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

import ru.welvonia.tv.TestBackend;
import ru.welvonia.tv.data.Repository;
import ru.welvonia.tv.data.Store;

/**
 * START connects through the backend's profile, the core and the tunnel; STOP takes it all down; SPEEDTEST
 * measures every server through the exit server; choosing a location reconnects on it.
 */
@RunWith(RobolectricTestRunner.class)
public class TvVpnServiceTest {
    @Test
    public void startConnectsThenStopStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Store store = new Store(app);
        // Runs before start so the backend serves the profile the service connects with.
        subscribe();
        ServiceController<TvVpnService> sc = start(app);
        // Read straight after the first start command and before the looper runs, so CONNECTING
        // must be published by that command itself.
        assertEquals(VpnStatus.State.CONNECTING, VpnStatus.Companion.read(store).getState());
        // Returns once CONNECTED is stored; an ERROR ends the wait early and fails with the stored
        // message.
        VpnStatus up = await(store, VpnStatus.State.CONNECTED);
        assertEquals("\uD83C\uDDE9\uD83C\uDDEA Франкфурт", up.getServer());
        assertNotNull(shadowOf(sc.get()).getLastForegroundNotification());
        assertNotNull(store.get(Store.VPN_STATS));

        running(app);
        // stop only queues an intent on the shadow application; the next two lines take it and
        // deliver it to the same service as start id 2.
        VpnController.INSTANCE.stop(app);
        Intent stop = shadowOf(app).getNextStartedService();
        sc.withIntent(stop).startCommand(0, 2);
        assertEquals(VpnStatus.State.STOPPED, VpnStatus.Companion.read(store).getState());
        assertTrue(shadowOf(sc.get()).isStoppedBySelf());
    }

    @Test
    public void speedTestFillsSpeedsAndChosenLocationReconnects() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Store store = new Store(app);
        Repository repo = subscribe();
        // Java reaches the suspend fetchProfile through runBlocking, with the continuation as its
        // last argument.
        JSONObject profile = (JSONObject) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> repo.fetchProfile(c));
        // The steps below use the first two entries, so this profile must yield at least two
        // servers.
        List<ServerEntry> entries = ServerCatalog.INSTANCE.entries(XrayConfig.INSTANCE.servers(profile));
        // Fresh speeds, the first server far ahead: no test of its own at connect, no switch after one.
        long now = System.currentTimeMillis();
        // Stored layout: a timestamp under at and one Speed per entry key under servers; 1e12
        // against 1e3 puts the first server nine orders of magnitude ahead.
        store.putJson(Store.SPEED, new JSONObject().put("at", now).put("servers", new JSONObject()
                .put(entries.get(0).getKey(), new Speed(1e12, 1, now, true).toJson())
                .put(entries.get(1).getKey(), new Speed(1e3, 1, now, true).toJson())));
        ServiceController<TvVpnService> sc = start(app);
        try {
            await(store, VpnStatus.State.CONNECTED);
            running(app);

            VpnController.INSTANCE.speedTest(app);
            sc.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
            // until gives up without throwing after 20 s, so a run that never ends shows up as a
            // failure on the next lines.
            until(() -> store.getJson(Store.SPEED_RUN) != null && !store.getJson(Store.SPEED_RUN).optBoolean("running"));
            JSONObject run = store.getJson(Store.SPEED_RUN);
            // done and total both 2: the run covered both servers of this profile and finished
            // each of them.
            assertEquals(2, run.getInt("done"));
            assertEquals(2, run.getInt("total"));
            Speed slow = Speed.Companion.parseAll(store.getJson(Store.SPEED)).get(entries.get(1).getKey());
            assertTrue(slow.getOk() && slow.getBytesPerSecond() > 1e5); // measured, blended with the old 1e3

            // Choosing the second entry's location queues a reconnect intent, delivered as start
            // id 3; the wait ends once the stored server key is that entry's key.
            VpnController.INSTANCE.choose(app, entries.get(1).getLocation());
            sc.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
            String key = entries.get(1).getKey();
            until(() -> key.equals(VpnStatus.Companion.read(store).getServerKey()));
            VpnStatus on = VpnStatus.Companion.read(store);
            // Key and state are compared as one string so a failure shows both.
            assertEquals(key + " " + VpnStatus.State.CONNECTED, on.getServerKey() + " " + on.getState());
        } finally {
            // Destroyed even when an assertion fails, so the service does not outlive this test.
            sc.destroy();
        }
    }

    /** A subscription through the app's own promo-code path, so the profile is served. */
    private static Repository subscribe() throws InterruptedException {
        Repository repo = TestBackend.repository();
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> repo.redeem(TestBackend.promoCode(), c));
        return repo;
    }

    private static ServiceController<TvVpnService> start(Application app) {
        ShadowVpnService.setPrepareResult(null); // the user has allowed the VPN
        assertTrue(VpnController.INSTANCE.start(app));
        // Builds the service from the intent VpnController queued, creates it and delivers that
        // intent as start id 1 with no flags.
        return Robolectric.buildService(TvVpnService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    /** The system lists the service as running (Robolectric lists none by itself). */
    private static void running(Application app) {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, TvVpnService.class);
        running.pid = 1;
        // setServices replaces the whole list, so afterwards only TvVpnService is listed.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
    }

    private static VpnStatus await(Store store, VpnStatus.State state) throws InterruptedException {
        // ERROR also ends the poll, so a failed connect is reported at once instead of after the
        // full 20 s.
        until(() -> {
            VpnStatus.State s = VpnStatus.Companion.read(store).getState();
            return s == state || s == VpnStatus.State.ERROR;
        });
        VpnStatus s = VpnStatus.Companion.read(store);
        assertEquals(s.getMessage(), state, s.getState());
        return s;
    }

    /** Runs the main looper until done holds, 20 s at most. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // 400 rounds of 50 ms give the 20 s ceiling; each round runs what is queued on the main
        // looper, then sleeps so work off the main thread can progress.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
