package org.zenbevio.game;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Dispatches: notifications in the game's own look, from push messages and from the web app.
 */
final class OmertaNotifications {
    static final String CHANNEL = "omerta.dispatch";
    /**
     * Each dispatch gets an id of its own so that none replaces another; seeding from the clock
     * keeps the ids apart from those posted before the app restarted.
     */
    private static final AtomicInteger NEXT = new AtomicInteger((int) (System.currentTimeMillis() / 1000));

    private OmertaNotifications() {}

    static void createChannel(Context context) {
        // Channels exist from Android 8; creating one that exists only refreshes its name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        context.getSystemService(NotificationManager.class).createNotificationChannel(
            new NotificationChannel(CHANNEL, "Dépêches", NotificationManager.IMPORTANCE_DEFAULT));
    }

    private static RemoteViews views(Context context, int layout, Map<String, String> data) {
        RemoteViews views = new RemoteViews(context.getPackageName(), layout);
        views.setTextViewText(R.id.dispatch_title, data.get("title"));
        views.setTextViewText(R.id.dispatch_body, data.get("body"));
        views.setTextViewText(R.id.dispatch_category, data.get("category"));
        return views;
    }

    static void show(Context context, Map<String, String> data, boolean silent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(R.drawable.ic_stat_omerta)
            .setColor(ContextCompat.getColor(context, R.color.notification_brass))
            .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
            .setCustomContentView(views(context, R.layout.notification_dispatch_compact, data))
            .setCustomBigContentView(views(context, R.layout.notification_dispatch, data))
            .setContentIntent(OmertaWidgetProvider.open(context, "dashboard"))
            .setAutoCancel(true)
            .setSilent(silent);
        context.getSystemService(NotificationManager.class).notify(NEXT.incrementAndGet(), builder.build());
    }
}
