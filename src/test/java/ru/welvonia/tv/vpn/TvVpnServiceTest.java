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

import host.Backend;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

import ru.welvonia.tv.data.Repository;
import ru.welvonia.tv.data.Store;

/** START connects through the backend's profile, the core and the tunnel; STOP takes it all down. */
@RunWith(RobolectricTestRunner.class)
public class TvVpnServiceTest {
    private static final Backend BACKEND = Backend.start(0);

    @Test
    public void startConnectsThenStopStops() throws Exception {
        System.setProperty("welvonia.api.base", BACKEND.base());
        Application app = RuntimeEnvironment.getApplication();
        Store store = new Store(app);
        // A subscription through the app's own promo-code path, so the profile is served.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, c) -> Repository.Companion.get(app).redeem("31072025", c));

        ShadowVpnService.setPrepareResult(null); // the user has allowed the VPN
        assertTrue(VpnController.INSTANCE.start(app));
        ServiceController<TvVpnService> sc =
                Robolectric.buildService(TvVpnService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertEquals(VpnStatus.State.CONNECTING, VpnStatus.Companion.read(store).getState());
        VpnStatus up = await(store, VpnStatus.State.CONNECTED);
        assertEquals("\uD83C\uDDE9\uD83C\uDDEA Франкфурт", up.getServer());
        assertNotNull(shadowOf(sc.get()).getLastForegroundNotification());
        assertNotNull(store.get(Store.VPN_STATS));

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, TvVpnService.class);
        running.pid = 1;
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        VpnController.INSTANCE.stop(app);
        Intent stop = shadowOf(app).getNextStartedService();
        sc.withIntent(stop).startCommand(0, 2);
        assertEquals(VpnStatus.State.STOPPED, VpnStatus.Companion.read(store).getState());
        assertTrue(shadowOf(sc.get()).isStoppedBySelf());
    }

    private static VpnStatus await(Store store, VpnStatus.State state) throws InterruptedException {
        VpnStatus s = VpnStatus.Companion.read(store);
        for (int i = 0; i < 400 && s.getState() != state && s.getState() != VpnStatus.State.ERROR; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            s = VpnStatus.Companion.read(store);
        }
        assertEquals(s.getMessage(), state, s.getState());
        return s;
    }
}
