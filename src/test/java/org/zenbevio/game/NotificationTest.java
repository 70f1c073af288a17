/*
 * Checks both routes to a dispatch notification: push messages handed to OmertaMessagingService,
 * and the web app's call to the OmertaNotifications plugin. posted() reads what the shadow
 * notification manager holds, and text() inflates a notification's view to read one field. Push
 * dispatches sound, while web ones are silent, which shows in their group alert behaviour.
 */
package org.zenbevio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.view.View;
import android.widget.TextView;

import com.getcapacitor.JSObject;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private AppHost app;

    @Before
    public void start() {
        app = new AppHost();
    }

    private List<Notification> posted() {
        return shadowOf(app.activity.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /**
     * apply() inflates the notification's compact view so that findViewById can reach the dispatch
     * fields inside it.
     */
    private static String text(Notification notification, int view) {
        View root = notification.contentView.apply(RuntimeEnvironment.getApplication(), null);
        return ((TextView) root.findViewById(view)).getText().toString();
    }

    /**
     * Only "presentation" varies; title, body and category stay fixed so that each test can check
     * them in the posted views.
     */
    private static RemoteMessage message(String presentation) {
        return new RemoteMessage.Builder("sender@fcm.googleapis.com")
            .addData("presentation", presentation)
            .addData("title", "Le port est tombé")
            .addData("body", "Vos hommes tiennent les quais.")
            .addData("category", "Conquête")
            .build();
    }

    @Test
    public void markedPushMessagesPostADispatchAndAllReachThePushPlugin() throws Exception {
        // The listener is registered before any message, so each later push answers the id
        // "listener", and answer() shows the latest one.
        JSObject listen = new JSObject().put("eventName", "pushNotificationReceived");
        app.post("PushNotifications", "addListener", listen, "listener");
        app.idle();
        OmertaMessagingService service = Robolectric.setupService(OmertaMessagingService.class);

        // A message marked "1933" posts a dispatch.
        service.onMessageReceived(message("1933"));
        app.idle();
        assertEquals(1, posted().size());
        Notification dispatch = posted().get(0);
        assertEquals(OmertaNotifications.CHANNEL, dispatch.getChannelId());
        assertEquals("Le port est tombé", text(dispatch, R.id.dispatch_title));
        assertEquals("Vos hommes tiennent les quais.", text(dispatch, R.id.dispatch_body));
        assertEquals("Conquête", text(dispatch, R.id.dispatch_category));
        // The silent web dispatch below reports GROUP_ALERT_SUMMARY instead, so this field tells
        // the two apart.
        assertEquals(Notification.GROUP_ALERT_ALL, dispatch.getGroupAlertBehavior());
        // Tapping the dispatch opens the game's dashboard page.
        assertEquals("https://game.example/dashboard",
            shadowOf(dispatch.contentIntent).getSavedIntent().getDataString());
        assertTrue(app.answer("listener").toString().contains("\"presentation\":\"1933\""));

        // A "1920" message still reaches the push plugin's listener but posts nothing, so the
        // count stays at one.
        service.onMessageReceived(message("1920"));
        app.idle();
        assertEquals(1, posted().size());
        assertTrue(app.answer("listener").toString().contains("\"presentation\":\"1920\""));
        // A second "1933" adds a notification instead of replacing the first, since each dispatch
        // takes a fresh id.
        service.onMessageReceived(message("1933"));
        assertEquals(2, posted().size());
    }

    @Test
    public void theWebAppPostsASilentDispatch() throws Exception {
        JSObject options = new JSObject().put("title", "Rapport").put("body", "Rien à signaler.").put("category", "Police");
        // The plugin sends any field left out as an empty string; all three are given here.
        JSONObject answer = app.call("OmertaNotifications", "show", options);
        assertTrue(answer.getBoolean("success"));
        Notification dispatch = posted().get(0);
        assertEquals("Rapport", text(dispatch, R.id.dispatch_title));
        assertEquals("Police", text(dispatch, R.id.dispatch_category));
        // setSilent(true) shows up as GROUP_ALERT_SUMMARY.
        assertEquals(Notification.GROUP_ALERT_SUMMARY, dispatch.getGroupAlertBehavior());
    }
}
