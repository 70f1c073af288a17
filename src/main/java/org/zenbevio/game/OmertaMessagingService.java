/*
 * Handles incoming push messages: when the data field presentation equals "1933",
 * OmertaNotifications shows the message, and the Capacitor base handling always runs afterwards.
 */
package org.zenbevio.game;

import com.capacitorjs.plugins.pushnotifications.MessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class OmertaMessagingService extends MessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        if ("1933".equals(message.getData().get("presentation"))) {
            OmertaNotifications.show(this, message.getData(), false);
        }
        super.onMessageReceived(message);
    }
}
