/*
 * Capacitor main activity: registers the four Omerta plugins and the notification channel before
 * starting the bridge.
 */
package org.zenbevio.game;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration comes before super.onCreate so that the bridge includes these plugins.
        registerPlugin(OmertaBillingPlugin.class);
        registerPlugin(OmertaSessionPlugin.class);
        registerPlugin(OmertaWidgetPlugin.class);
        registerPlugin(OmertaNotificationsPlugin.class);
        OmertaNotifications.createChannel(this);
        super.onCreate(savedInstanceState);
    }
}
