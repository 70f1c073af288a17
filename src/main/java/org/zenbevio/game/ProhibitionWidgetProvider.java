/*
 * Renders three home-screen widget kinds from one shared base whose subclasses only supply a kind
 * string: a clock, a resource summary and a list of upcoming operations. refresh finds the placed
 * instances of each subclass and runs onUpdate on them, and a resize runs it too. onUpdate builds
 * fresh RemoteViews for each widget id and, for the two non-clock kinds, fills texts and row
 * visibility from a JSON account snapshot kept in shared preferences. Any failure while reading
 * that snapshot swaps in a signed-out fallback view, and every widget id then gets one
 * updateAppWidget call.
 */
package org.zenbevio.game;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ProhibitionWidgetProvider extends AppWidgetProvider {
    /**
     * The provider instances here exist only to reach onUpdate. Ids are looked up per concrete
     * class, so each subclass redraws only its own widgets, and a kind with none placed is
     * skipped.
     */
    static void refresh(final Context context) {
        final AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (final ProhibitionWidgetProvider provider : new ProhibitionWidgetProvider[]{
            new OmertaClockWidgetProvider(),
            new OmertaTreasuryWidgetProvider(),
            new OmertaOperationsWidgetProvider()
        }) {
            final int[] ids = manager.getAppWidgetIds(new ComponentName(context, provider.getClass()));
            if (ids.length > 0) provider.onUpdate(context, manager, ids);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(
        final Context context,
        final AppWidgetManager manager,
        final int widgetId,
        final Bundle options
    ) {
        // Resizing changes how many operation rows fit, so every row of the widget is set again.
        onUpdate(context, manager, new int[]{widgetId});
    }

    /**
     * Picks the layout and behaviour: "clock" and "treasury" match exactly, and any other value
     * gets the operations layout and the activity tap target.
     */
    protected abstract String kind();

    /**
     * All widgets share request code 0, but the data URI is part of the intent's identity, so the
     * "activity" and "dashboard" paths still produce separate pending intents.
     */
    private static PendingIntent open(final Context context, final String path) {
        return PendingIntent.getActivity(
            context,
            0,
            new Intent(context, MainActivity.class)
                .setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse("https://game.example/" + path))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP),
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
    }

    /**
     * Long figures are shortened to one decimal with French separators: 12_345 becomes "12,3 k"
     * and 1_500_000 becomes "1,5 M". Values below 10_000 are written whole with grouping, so 9_999
     * keeps all four digits.
     */
    private static String amount(final long value) {
        final NumberFormat format = NumberFormat.getNumberInstance(Locale.FRANCE);
        format.setMaximumFractionDigits(1);
        if (value >= 1_000_000_000L) return format.format(value / 1_000_000_000D) + " Md";
        if (value >= 1_000_000L) return format.format(value / 1_000_000D) + " M";
        if (value >= 10_000L) return format.format(value / 1_000D) + " k";
        return NumberFormat.getIntegerInstance(Locale.FRANCE).format(value);
    }

    @Override
    public void onUpdate(
        final Context context,
        final AppWidgetManager manager,
        final int[] ids
    ) {
        final String kind = kind();
        final int layout = "clock".equals(kind)
            ? R.layout.prohibition_clock
            : "treasury".equals(kind) ? R.layout.prohibition_treasury : R.layout.prohibition_operations;

        for (final int widgetId : ids) {
            RemoteViews views = new RemoteViews(context.getPackageName(), layout);
            // The operations widget opens the activity path, and the clock and treasury widgets
            // open the dashboard.
            views.setOnClickPendingIntent(
                R.id.prohibition_root,
                open(context, "operations".equals(kind) ? "activity" : "dashboard")
            );

            // The clock reads no snapshot, so it only gets its layout and tap target and can never
            // reach the fallback.
            if (!"clock".equals(kind)) try {
                final SharedPreferences preferences =
                    context.getSharedPreferences(OmertaWidgetProvider.STORE, Context.MODE_PRIVATE);
                final String snapshot = preferences.getString("snapshot", null);
                // A missing snapshot is thrown on purpose so that it takes the same signed-out
                // path as a malformed one.
                if (snapshot == null) throw new IllegalStateException("No account snapshot");
                final JSONObject data = new JSONObject(snapshot);
                // getLong, and below getJSONObject and getJSONArray, throw when their key is
                // absent, which also ends in the fallback. The optLong and optString reads instead
                // fall back to defaults.
                final long updatedAt = data.getLong("updatedAt");
                final long now = System.currentTimeMillis();
                final DateFormat format =
                    DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.FRANCE);
                format.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
                // A snapshot older than 3_600_000 ms gets the refresh hint appended. For example,
                // one read 90 minutes ago shows it, and one read 59 minutes ago does not.
                views.setTextViewText(
                    R.id.prohibition_updated,
                    "Relevé " + format.format(new Date(updatedAt))
                        + (now - updatedAt >= 3_600_000L ? " · À actualiser" : "") + " · Ouvrir ↗"
                );
                if ("treasury".equals(kind)) {
                    final JSONObject resources = data.getJSONObject("resources");
                    final String[] keys = {
                        "dollars", "weapons", "munitions", "alcohol", "influence", "population"
                    };
                    final String[] labels = {
                        "Dollars", "Armes", "Munitions", "Alcool", "Influence", "Population"
                    };
                    final String[] values = new String[keys.length];
                    final StringBuilder description = new StringBuilder();
                    for (int index = 0; index < keys.length; index++) {
                        // A missing resource reads as 0, and negative values are clamped to 0
                        // before they are shortened.
                        final long value = Math.max(0, resources.optLong(keys[index]));
                        values[index] = amount(value);
                        description.append(labels[index]).append(" : ")
                            .append(NumberFormat.getIntegerInstance(Locale.FRANCE).format(value))
                            .append(". ");
                    }
                    views.setTextViewText(R.id.prohibition_balance, values[0] + " $");
                    views.setTextViewText(
                        R.id.prohibition_stock_0,
                        "Armes " + values[1] + " · Munitions " + values[2] + "\nAlcool " + values[3]
                    );
                    views.setTextViewText(
                        R.id.prohibition_stock_1,
                        "Influence " + values[4] + " · Population " + values[5]
                    );
                    // Screen readers get the full integer for every resource, whereas the visible
                    // texts carry the shortened figures.
                    views.setContentDescription(R.id.prohibition_balance, description.toString());
                } else {
                    final JSONArray arrivingTasks = data.getJSONArray("tasks");
                    final List<JSONObject> tasks =
                        new ArrayList<>();
                    for (int index = 0; index < arrivingTasks.length(); index++) {
                        tasks.add(arrivingTasks.getJSONObject(index));
                    }
                    // Earliest end comes first. Tasks without endsAt sort to the end here, even
                    // though they are then shown as needing a check.
                    tasks.sort(Comparator.comparingLong(task -> task.optLong("endsAt", Long.MAX_VALUE)));
                    final int[] rows = {
                        R.id.prohibition_task_0,
                        R.id.prohibition_task_1,
                        R.id.prohibition_task_2
                    };
                    final Bundle options = manager.getAppWidgetOptions(widgetId);
                    // Landscape uses the minimum reported height and portrait the maximum. When
                    // the launcher gives no height, 250 dp is assumed.
                    final int heightDp = options.getInt(
                        context.getResources().getConfiguration().orientation
                            == Configuration.ORIENTATION_LANDSCAPE
                            ? AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT
                            : AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT,
                        250
                    );
                    // Show as many task rows as the widget height allows at the current font scale.
                    final float fontScale = Math.max(1f, context.getResources().getConfiguration().fontScale);
                    final float availableDp = heightDp / fontScale;
                    // Dividing by the font scale shrinks the usable height. For example, 400 dp at
                    // scale 1.15 gives about 348, so 3 rows show, while 300 dp at scale 1.3 gives
                    // about 231, so 1 row shows. A scale below 1 is treated as 1, so small fonts
                    // never add rows.
                    final int visibleRows = availableDp >= 320f ? 3 : availableDp >= 240f ? 2 : 1;
                    for (int index = 0; index < rows.length; index++) {
                        views.setViewVisibility(
                            rows[index],
                            index < visibleRows ? View.VISIBLE : View.GONE
                        );
                        // Rows past the task count still get their text set, even when hidden, so
                        // that no label from an earlier update stays behind. Only the first row
                        // explains an empty list.
                        if (index >= tasks.size()) {
                            views.setTextViewText(
                                rows[index],
                                index == 0 ? "Aucune échéance dans le dernier relevé" : ""
                            );
                            continue;
                        }
                        final JSONObject task = tasks.get(index);
                        // A task without endsAt reads as 0, so it asks for a check in the game.
                        final long endsAt = task.optLong("endsAt");
                        views.setTextViewText(
                            rows[index],
                            task.optString("label", "Opération") + "\n"
                                + (endsAt <= now ? "À vérifier dans le jeu" : "Fin " + format.format(new Date(endsAt)))
                        );
                    }
                }
            } catch (final Exception ignored) {
                // Starts again from new views that put back the layout's own texts and rows, as a
                // launcher keeps what earlier updates set, so that no partially filled text or
                // earlier account is left showing. The tap target is then always the dashboard.
                views = new RemoteViews(context.getPackageName(), layout);
                views.setTextViewText(R.id.prohibition_updated, "Connectez-vous dans le jeu · Ouvrir ↗");
                if ("treasury".equals(kind)) {
                    views.setTextViewText(R.id.prohibition_balance, "— $");
                    // A null description clears the per-resource summary that a successful update
                    // may have set.
                    views.setContentDescription(R.id.prohibition_balance, null);
                    views.setTextViewText(R.id.prohibition_stock_0, "");
                    views.setTextViewText(R.id.prohibition_stock_1, "");
                } else {
                    views.setTextViewText(R.id.prohibition_task_0, "Aucune opération suivie");
                    // The fallback always shows exactly one row, whatever the widget height.
                    views.setViewVisibility(R.id.prohibition_task_0, View.VISIBLE);
                    views.setViewVisibility(R.id.prohibition_task_1, View.GONE);
                    views.setViewVisibility(R.id.prohibition_task_2, View.GONE);
                }
                views.setOnClickPendingIntent(R.id.prohibition_root, open(context, "dashboard"));
            }
            // Each widget id is sent its own views: either the fully built ones or the fallback.
            manager.updateAppWidget(widgetId, views);
        }
    }
}
