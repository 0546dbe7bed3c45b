/*
 * Starts the Robolectric application and checks three things: it is the app's own App class,
 * startup registered a notification channel under App.CHANNEL_VPN, and the channel name and a
 * status string resolve to the packaged Russian texts.
 */
package ru.welvonia.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts with its packaged resources and creates the VPN notice channel. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void startsWithChannelAndTexts() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        // If startup registered no channel under that id, c is null and the next line fails with a
        // NullPointerException.
        NotificationChannel c = app.getSystemService(NotificationManager.class).getNotificationChannel(App.CHANNEL_VPN);
        assertEquals(app.getString(R.string.channel_vpn), c.getName());
        // Comparing with the literal as well makes the test fail when the resource text itself
        // changes.
        assertEquals("Состояние VPN", c.getName());
        assertEquals("VPN подключён", app.getString(R.string.vpn_connected));
    }
}
