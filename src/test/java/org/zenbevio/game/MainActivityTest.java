/*
 * Starting MainActivity registers each named plugin with its bridge and creates the dispatch
 * notification channel, named "Dépêches".
 */
package org.zenbevio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.NotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startBuildsTheBridgeWithEveryPluginAndTheChannel() {
        AppHost app = new AppHost();
        for (String plugin : new String[] {
                "OmertaBilling", "OmertaSession", "OmertaWidget", "OmertaNotifications", "PushNotifications"}) {
            // The plugin name is the assertion message, so a failure names the plugin that is
            // missing.
            assertNotNull(plugin, app.activity.getBridge().getPlugin(plugin));
        }
        NotificationManager notifications = app.activity.getSystemService(NotificationManager.class);
        assertEquals("Dépêches", notifications.getNotificationChannel(OmertaNotifications.CHANNEL).getName());
    }
}
