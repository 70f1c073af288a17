/*
 * Renders a home-screen widget that shows one player's empire from a JSON snapshot kept under the
 * key "snapshot" in the STORE preferences, together with a per-widget tab and page. onUpdate
 * builds a fresh RemoteViews for each widget id: it resets the layout, reads the widget's size
 * options, and then fills the resource strip and one of four tabs (district map, rooms, units,
 * training). Tapping a tab or an arrow sends a NAVIGATE broadcast back to this provider; onReceive
 * stores the new tab or page step and re-renders that one widget. Other taps open MainActivity
 * with a path. A missing or malformed snapshot drops to a sign-in view.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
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
import org.json.JSONException;
import org.json.JSONObject;

public class OmertaWidgetProvider extends AppWidgetProvider {
    /**
     * Custom broadcast action that onReceive answers for tab taps and previous/next arrows.
     */
    private static final String NAVIGATE = "org.zenbevio.game.WIDGET_NAVIGATE";
    /**
     * Shared-preferences file name: it holds the shared "snapshot" JSON and the per-widget
     * "tab-<id>" and "page-<id>" integers.
     */
    static final String STORE = "omerta.widget.v1";
    /**
     * Parallel to LABELS: the array index is the tab number stored under "tab-<id>" (0 map, 1
     * rooms, 2 units, 3 training), and onUpdate branches on these numbers.
     */
    private static final int[] TABS = {
        R.id.widget_tab_map, R.id.widget_tab_rooms, R.id.widget_tab_units, R.id.widget_tab_training
    };
    private static final String[] LABELS = {"QUARTIER", "SALLES", "UNITÉS", "FORMATION"};
    /**
     * JSON keys read from snapshot.resources. The three arrays that follow, and RESOURCE_VIEWS and
     * RESOURCE_CELLS, are indexed in the same order, so all five must change together.
     */
    private static final String[] RESOURCES = {"dollars", "weapons", "munitions", "alcohol", "influence", "population"};
    private static final String[] RESOURCE_LABELS = {"Dollars", "Armes", "Munitions", "Alcool", "Influence", "Population"};
    private static final String[] COMPACT_LABELS = {"$", "Armes", "Mun.", "Alcool", "Infl.", "Pop."};
    private static final int[] RESOURCE_VIEWS = {
        R.id.widget_resource_dollars, R.id.widget_resource_weapons, R.id.widget_resource_munitions,
        R.id.widget_resource_alcohol, R.id.widget_resource_influence, R.id.widget_resource_population
    };
    private static final int[] RESOURCE_CELLS = {
        R.id.widget_resource_cell_dollars, R.id.widget_resource_cell_weapons, R.id.widget_resource_cell_munitions,
        R.id.widget_resource_cell_alcohol, R.id.widget_resource_cell_influence, R.id.widget_resource_cell_population
    };
    /**
     * Three fixed list slots; row() writes slot `index`, so callers must keep index below 3.
     */
    private static final int[] ROWS = {R.id.widget_row_1, R.id.widget_row_2, R.id.widget_row_3};
    private static final int[] ROW_IMAGES = {R.id.widget_row_1_image, R.id.widget_row_2_image, R.id.widget_row_3_image};
    private static final int[] ROW_TITLES = {R.id.widget_row_1_title, R.id.widget_row_2_title, R.id.widget_row_3_title};
    private static final int[] ROW_DETAILS = {R.id.widget_row_1_detail, R.id.widget_row_2_detail, R.id.widget_row_3_detail};

    /**
     * Static entry point for re-rendering every placed instance; it builds a throwaway provider
     * only to reuse onUpdate, skips that step when no instance is placed, and always calls
     * ProhibitionWidgetProvider.refresh afterwards.
     */
    static void refresh(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, OmertaWidgetProvider.class));
        if (ids.length > 0) new OmertaWidgetProvider().onUpdate(context, manager, ids);
        ProhibitionWidgetProvider.refresh(context);
    }

    /**
     * Size thresholds in onUpdate depend on these options, so a resize re-renders only the widget
     * that changed.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager manager, int appWidgetId, Bundle newOptions) {
        onUpdate(context, manager, new int[] {appWidgetId});
    }

    /**
     * Only the per-widget keys are removed; the shared snapshot stays for the remaining instances.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        SharedPreferences.Editor editor = context.getSharedPreferences(STORE, Context.MODE_PRIVATE).edit();
        for (int id : appWidgetIds) editor.remove("tab-" + id).remove("page-" + id);
        editor.apply();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class is called first so the standard update, delete and options broadcasts
        // still reach their callbacks; only the custom action is handled below.
        super.onReceive(context, intent);
        if (!NAVIGATE.equals(intent.getAction())) return;
        int id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // A negative id or one with no provider info means the widget is gone, so nothing is
        // stored or drawn.
        if (id < 0 || manager.getAppWidgetInfo(id) == null) return;
        SharedPreferences preferences = context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        int tab = intent.getIntExtra("tab", -1);
        // A tab in range selects that tab and leaves the page as it is; tab -1 (from the arrows)
        // adds the direction to the stored page instead. The sum can go out of range, for example
        // -1, and onUpdate wraps it with floorMod.
        if (tab >= 0 && tab < TABS.length) {
            editor.putInt("tab-" + id, tab);
        } else {
            editor.putInt("page-" + id, preferences.getInt("page-" + id, 0)
                + intent.getIntExtra("direction", 0));
        }
        editor.apply();
        onUpdate(context, manager, new int[] {id});
    }

    private static PendingIntent navigate(Context context, int id, int tab, int direction) {
        // PendingIntents compare intents by action and data, not extras, so the unique data URI
        // keeps one PendingIntent per widget, tab and direction. Without it, FLAG_UPDATE_CURRENT
        // would overwrite the extras of a single shared request-code-0 intent, and every button
        // would act like the last one bound.
        Intent intent = new Intent(context, OmertaWidgetProvider.class)
            .setAction(NAVIGATE)
            .setData(Uri.parse("omerta-widget://" + id + "/" + tab + "/" + direction))
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
            .putExtra("tab", tab).putExtra("direction", direction);
        return PendingIntent.getBroadcast(context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Builds the tap target that opens MainActivity at a path; the distinct data URI per path
     * keeps the intents separate even though all share request code 0.
     */
    static PendingIntent open(Context context, String path) {
        Intent intent = new Intent(context, MainActivity.class)
            .setAction(Intent.ACTION_VIEW)
            .setData(Uri.parse("https://game.example/" + path))
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Values under 10,000 keep full French integer grouping; larger ones are scaled with one
     * decimal at most. For example, 12,345 becomes 12.345 / 1,000, which prints "12,3 k", and
     * 1,500,000 prints "1,5 M".
     */
    private static String amount(long value) {
        if (value < 10_000) return NumberFormat.getIntegerInstance(Locale.FRANCE).format(value);
        double divisor = value >= 1_000_000_000L ? 1_000_000_000d
            : value >= 1_000_000L ? 1_000_000d : 1_000d;
        NumberFormat format = NumberFormat.getNumberInstance(Locale.FRANCE);
        format.setMaximumFractionDigits(1);
        return format.format(value / divisor) + (divisor == 1_000_000_000d ? " Md"
            : divisor == 1_000_000d ? " M" : " k");
    }

    /**
     * Matching is case-sensitive; an unknown type falls back to its own text with underscores
     * turned into spaces, so "FOO_BAR" shows as "FOO BAR".
     */
    private static String label(String type) {
        return switch (type) {
            case "OCCUPATION_TROOP" -> "Troupes d’occupation";
            case "GUNMAN" -> "Tireurs";
            case "TRAFFICKER" -> "Trafiquants";
            case "SPY" -> "Espionnage";
            case "THUG" -> "Gros bras";
            case "MERCENARY" -> "Mercenaires";
            case "BOSS_GUARD" -> "Gardes du parrain";
            case "TRANSPORTER" -> "Transporteurs";
            case "CLEANER" -> "Nettoyeurs";
            case "REINFORCE" -> "Renfort";
            case "LOOKOUT" -> "Guetteurs";
            case "ATTACK" -> "Attaque";
            case "OCCUPATION" -> "Occupation";
            case "TRANSFER" -> "Transfert";
            case "TRANSPORT" -> "Transport";
            default -> type.replace('_', ' ');
        };
    }

    private static int artwork(String type) {
        // The type is upper-cased with the root locale so that lower-case types match and the
        // device language cannot change the casing. Anything unmatched, including the "HQ" passed
        // for no building and an empty string, gets the HQ art.
        return switch (type.toUpperCase(Locale.ROOT)) {
            case "CASINO" -> R.drawable.widget_art_casino;
            case "NIGHTCLUB", "BAR", "SPEAKEASY" -> R.drawable.widget_art_bar;
            case "WAREHOUSE", "PORT" -> R.drawable.widget_art_warehouse;
            case "BANK", "VAULT" -> R.drawable.widget_art_vault;
            case "WEAPONS_DEPOT", "AMMO_DEPOT", "AMMO_FACTORY", "ARMORY" -> R.drawable.widget_art_armory;
            case "SMUGGLING", "TRAFFICKER" -> R.drawable.widget_art_smuggler;
            case "LAB" -> R.drawable.widget_art_lab;
            case "GARAGE" -> R.drawable.widget_art_garage;
            case "OFFICE" -> R.drawable.widget_art_office;
            case "BREWERY", "ALCOHOL_DEPOT" -> R.drawable.widget_art_brewery;
            case "GUNMAN" -> R.drawable.widget_art_gunman;
            case "INTEL" -> R.drawable.widget_art_intel;
            case "THUG" -> R.drawable.widget_art_thug;
            case "MERCENARY" -> R.drawable.widget_art_mercenary;
            case "BOSS_GUARD" -> R.drawable.widget_art_boss;
            case "TRANSPORTER" -> R.drawable.widget_art_driver;
            case "CLEANER" -> R.drawable.widget_art_cleaner;
            case "OCCUPATION_TROOP" -> R.drawable.widget_art_occupation;
            case "LOOKOUT", "SCOUT" -> R.drawable.widget_art_scout;
            case "POLICE", "SECURITY", "WATCHTOWER", "GUARD_POST" -> R.drawable.widget_art_security;
            case "TRAINING", "BARRACKS" -> R.drawable.widget_art_training;
            default -> R.drawable.widget_art_hq;
        };
    }

    private static String eta(long endsAt, long now, DateFormat format) {
        // Zero, which optLong gives for a missing endsAt, and any past time both show the
        // check-in-game text instead of a date.
        return endsAt <= now ? "À vérifier dans le jeu" : "Fin " + format.format(new Date(endsAt));
    }

    private static boolean setMap(RemoteViews views, String image, int targetWidth) {
        // Cheap checks on the prefix and string length run before any Base64 decoding.
        if (!image.startsWith("data:image/png;base64,") || image.length() >= 1_500_000) return false;
        try {
            byte[] bytes = Base64.decode(image.substring(image.indexOf(',') + 1), Base64.DEFAULT);
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // The first decode reads only the header, so size limits are checked before pixels are
            // allocated; an unreadable header leaves the width below 1 and is rejected.
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
            if (bounds.outWidth < 1 || bounds.outHeight < 1 || bounds.outWidth > 720
                || bounds.outHeight > 720 || (long) bounds.outWidth * bounds.outHeight > 388_800) return false;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (bounds.outWidth / (options.inSampleSize * 2) >= targetWidth) options.inSampleSize *= 2;
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            if (bitmap == null) return false;
            views.setImageViewBitmap(R.id.widget_map, bitmap);
            views.setViewVisibility(R.id.widget_map, View.VISIBLE);
            views.setViewVisibility(R.id.widget_map_empty, View.GONE);
            return true;
        } catch (IllegalArgumentException malformed) {
            return false;
        }
    }

    /**
     * Fills one list slot. The content description joins title and detail for screen readers, and
     * the whole row opens the given path.
     */
    private static void row(Context context, RemoteViews views, int index, int image,
                            String title, String detail, String path) {
        views.setViewVisibility(ROWS[index], View.VISIBLE);
        views.setImageViewResource(ROW_IMAGES[index], image);
        views.setTextViewText(ROW_TITLES[index], title);
        views.setTextViewText(ROW_DETAILS[index], detail);
        views.setContentDescription(ROWS[index], title + ". " + detail);
        views.setOnClickPendingIntent(ROWS[index], open(context, path));
    }

    /**
     * A launcher applies each update onto the views it already shows, so every update first puts
     * back what the layout shows for everything that another tab, size, snapshot or account may
     * have set; the actions that follow then give what a freshly placed widget would show.
     */
    private static void reset(RemoteViews views) {
        views.setTextViewText(R.id.widget_title, "OMERTA EMPIRE");
        views.setTextViewText(R.id.widget_updated, "");
        views.setContentDescription(R.id.widget_updated, null);
        views.setViewVisibility(R.id.widget_resources, View.GONE);
        for (int index = 0; index < TABS.length; index++) {
            views.setTextViewText(TABS[index], LABELS[index]);
            views.setTextColor(TABS[index], 0xffb5afa5);
            views.setInt(TABS[index], "setBackgroundResource", R.drawable.empire_widget_card);
            views.setContentDescription(TABS[index], null);
        }
        views.setTextViewText(R.id.widget_context, "");
        views.setViewVisibility(R.id.widget_map, View.GONE);
        views.setViewVisibility(R.id.widget_map_empty, View.VISIBLE);
        views.setTextViewText(R.id.widget_map_empty, "");
        views.setViewVisibility(R.id.widget_legend, View.GONE);
        views.setViewVisibility(R.id.widget_management, View.GONE);
        for (int row : ROWS) views.setViewVisibility(row, View.GONE);
        // Integer.MAX_VALUE lifts any line limit that an earlier render put on the details text.
        views.setInt(R.id.widget_details, "setMaxLines", Integer.MAX_VALUE);
        views.setTextViewText(R.id.widget_primary, "VOIR LA CARTE ↗");
    }

    /**
     * A null array gives an empty list; an element that is not an object throws JSONException,
     * which onUpdate's catch turns into the sign-in view.
     */
    private static List<JSONObject> entries(JSONArray values) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        if (values != null) for (int index = 0; index < values.length(); index++)
            result.add(values.getJSONObject(index));
        return result;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        SharedPreferences preferences = context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
        // The scale is held at 1 or more, so small system fonts never loosen the size thresholds.
        // Sizes are divided by it below to get the room left for text.
        float textScale = Math.max(1f,
            context.getResources().getConfiguration().fontScale);
        for (int id : ids) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.empire_widget);
            reset(views);
            // The stored tab is clamped to 0..3, so an absent or stale value still picks a valid
            // tab.
            int tab = Math.max(0, Math.min(TABS.length - 1, preferences.getInt("tab-" + id, 0)));
            Bundle options = manager.getAppWidgetOptions(id);
            boolean landscape = context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
            // By the launcher's convention, landscape size uses min height and max width and
            // portrait uses max height and min width; 420 and 300 apply when the option is absent
            // or not positive.
            int height = options.getInt(landscape ? AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT
                : AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 420);
            int width = options.getInt(landscape ? AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH
                : AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 300);
            if (height <= 0) height = 420;
            if (width <= 0) width = 300;
            // Worked case at font scale 1 with width 280 and height 500: compact (width < 300) and
            // expanded (500 ≥ 500), with 3 resource columns because 280 is not below 240.
            boolean compact = height < 420 || width < 300 || textScale > 1.25f;
            boolean expanded = height / textScale >= 500;
            int resourceColumns = width / textScale < 240f ? 2 : 3;
            // Six resources give 3 lines at 2 columns or 2 lines at 3 columns; this also caps the
            // compact text and sizes the row estimate below.
            int resourceLines = RESOURCES.length / resourceColumns;
            views.setViewVisibility(R.id.widget_resource_grid, compact ? View.GONE : View.VISIBLE);
            views.setViewVisibility(R.id.widget_resources, compact ? View.VISIBLE : View.GONE);
            views.setInt(R.id.widget_resources, "setMaxLines", resourceLines);
            views.setInt(R.id.widget_details, "setMaxLines", expanded ? 2 : 1);
            for (int index = 0; index < TABS.length; index++) {
                // Narrow widths shorten labels, so at width 250 the first tab reads "CARTE" and
                // the last "FORM."; the content description always keeps the full label.
                String tabLabel = index == 3 && width / textScale < 320 ? "FORM."
                    : index == 0 && width / textScale < 260 ? "CARTE" : LABELS[index];
                views.setTextViewText(TABS[index], tabLabel);
                views.setTextColor(TABS[index], tab == index ? 0xffe6c99f : 0xffb5afa5);
                views.setInt(TABS[index], "setBackgroundResource",
                    tab == index ? R.drawable.empire_widget_tab_active : R.drawable.empire_widget_card);
                views.setContentDescription(TABS[index], LABELS[index]
                    + (tab == index ? ", sélectionné" : ""));
                // Direction 0 with a real tab index makes onReceive store the tab.
                views.setOnClickPendingIntent(TABS[index], navigate(context, id, index, 0));
            }
            // Tab -1 tells onReceive to step the page by -1 or +1 instead of changing the tab.
            views.setOnClickPendingIntent(R.id.widget_previous, navigate(context, id, -1, -1));
            views.setOnClickPendingIntent(R.id.widget_next, navigate(context, id, -1, 1));
            views.setOnClickPendingIntent(R.id.widget_open, open(context, "dashboard"));
            views.setOnClickPendingIntent(R.id.widget_logo, open(context, "dashboard"));
            views.setOnClickPendingIntent(R.id.widget_primary, open(context, "map"));
            views.setOnClickPendingIntent(R.id.widget_map_empty, open(context, "map"));
            views.setOnClickPendingIntent(R.id.widget_context, open(context, "dashboard"));
            views.setOnClickPendingIntent(R.id.widget_details, open(context, "dashboard"));
            views.setOnClickPendingIntent(R.id.widget_updated, open(context, "dashboard"));
            // These dashboard and map targets are defaults; once a snapshot renders, the lines at
            // the end of the try block rebind several of them to the tab's target.
            views.setOnClickPendingIntent(R.id.widget_resources, open(context, "dashboard"));

            try {
                String raw = preferences.getString("snapshot", null);
                // A missing snapshot is treated like bad data, so the catch shows the sign-in
                // view.
                if (raw == null) throw new IllegalStateException("No snapshot");
                JSONObject snapshot = new JSONObject(raw);
                long now = System.currentTimeMillis();
                DateFormat format = DateFormat.getDateTimeInstance(
                    DateFormat.SHORT, DateFormat.SHORT, Locale.FRANCE);
                format.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
                // getLong throws when updatedAt is absent, which also leads to the sign-in view;
                // most other fields use opt* defaults.
                long resourceUpdatedAt = snapshot.getLong("updatedAt");
                String empireName = snapshot.optString("empireName", "").trim();
                views.setTextViewText(R.id.widget_title, empireName.isEmpty() ? "OMERTA EMPIRE"
                    : "OMERTA · " + empireName);
                views.setTextViewText(R.id.widget_updated, "Relevé " + format.format(new Date(resourceUpdatedAt))
                    + (now - resourceUpdatedAt >= 3_600_000L ? " · À actualiser" : ""));
                views.setContentDescription(R.id.widget_updated, "Ressources synchronisées le "
                    + format.format(new Date(resourceUpdatedAt)));

                JSONObject resources = snapshot.getJSONObject("resources");
                StringBuilder compactResources = new StringBuilder();
                StringBuilder accessibleResources = new StringBuilder();
                for (int index = 0; index < RESOURCES.length; index++) {
                    // A missing key reads as 0, and negative values are clamped to 0.
                    long value = Math.max(0, resources.optLong(RESOURCES[index]));
                    if (index > 0) {
                        // A new line starts every resourceColumns items. With 3 columns the text
                        // is "$ … · Armes … · Mun. …" then "Alcool … · Infl. … · Pop. …"; with 2
                        // columns breaks come before items 2 and 4.
                        compactResources.append(index % resourceColumns == 0 ? "\n" : " · ");
                    }
                    compactResources.append(COMPACT_LABELS[index]).append(' ').append(amount(value));
                    // The spoken version uses full integers rather than the k/M/Md abbreviations.
                    accessibleResources.append(RESOURCE_LABELS[index]).append(" : ")
                        .append(NumberFormat.getIntegerInstance(Locale.FRANCE).format(value))
                        .append(". ");
                    views.setTextViewText(RESOURCE_VIEWS[index], amount(value));
                    views.setContentDescription(RESOURCE_CELLS[index], RESOURCE_LABELS[index]
                        + " : " + NumberFormat.getIntegerInstance(Locale.FRANCE).format(value));
                    views.setOnClickPendingIntent(RESOURCE_CELLS[index], open(context, "dashboard"));
                }
                views.setTextViewText(R.id.widget_resources, compactResources.toString());
                views.setContentDescription(R.id.widget_resources, accessibleResources.toString());

                JSONObject command = snapshot.optJSONObject("command");
                if (command == null) {
                    views.setTextViewText(R.id.widget_details,
                        "Ouvrez le jeu pour retrouver votre quartier et vos établissements.");
                    // continue skips the shared updateAppWidget at the end of the loop, so this
                    // branch must push its own views.
                    manager.updateAppWidget(id, views);
                    continue;
                }
                // The district timestamp falls back to the resource time and replaces the label
                // set above; the description then names both times.
                long updatedAt = command.optLong("updatedAt", resourceUpdatedAt);
                String staleCommand = now - updatedAt >= 3_600_000L ? " · À actualiser" : "";
                views.setTextViewText(R.id.widget_updated, "Relevé " + format.format(new Date(updatedAt))
                    + staleCommand);
                views.setContentDescription(R.id.widget_updated, "Quartier synchronisé le "
                    + format.format(new Date(updatedAt)) + staleCommand
                    + ". Ressources synchronisées le " + format.format(new Date(resourceUpdatedAt)));

                JSONArray buildings = command.optJSONArray("buildings");
                int total = buildings == null ? 0 : buildings.length();
                JSONObject selected = null;
                int selectedIndex = 0;
                // The last building whose id equals selectedBuildingId wins; both sides read as 0
                // when absent, and with no match the selection stays null and the index 0.
                for (int index = 0; index < total; index++) {
                    if (buildings.getJSONObject(index).optLong("id")
                            == command.optLong("selectedBuildingId")) {
                        selected = buildings.getJSONObject(index);
                        selectedIndex = index;
                    }
                }
                String pageKey = "page-" + id;
                // The page defaults to the selected building and wraps with floorMod. With 4
                // buildings, a stored 4 (after +1 from 3) becomes 0 and -1 becomes 3.
                int page = total == 0 ? 0 : Math.floorMod(
                    preferences.getInt(pageKey, selectedIndex), total);
                // Writing the wrapped page back keeps the stored value in range, so the next arrow
                // step starts from the page on screen.
                preferences.edit().putInt(pageKey, page).apply();
                JSONObject building = total == 0 ? null : buildings.getJSONObject(page);
                String target = "map";
                if (tab == 0) {
                    // Coordinates are shown, and the map link gets a focused position, only when
                    // the selected building has non-null x and y.
                    String coordinates = selected == null || selected.isNull("x") || selected.isNull("y") ? ""
                        : " · " + selected.optInt("x") + ":" + selected.optInt("y");
                    views.setTextViewText(R.id.widget_context,
                        (selected == null ? "Votre quartier" : selected.optString("name")) + coordinates);
                    if (coordinates.isEmpty()) target = "map";
                    else target = "map?x=" + selected.optInt("x") + "&y=" + selected.optInt("y") + "&zoom=focused";
                    JSONObject viewport = command.optJSONObject("viewport");
                    JSONArray movements = viewport == null ? null : viewport.optJSONArray("troop_movements");
                    // The map width is the widget width minus 20 dp, converted to pixels and
                    // clamped to 240..720. For example, 300 dp at density 2.75 gives 770, clamped
                    // to 720, so a 720-px image decodes at sample size 1.
                    int mapWidth = Math.max(240, Math.min(720, Math.round(
                        (width - 20) * context.getResources().getDisplayMetrics().density)));
                    // Without a viewport no decode is tried, and the placeholder from reset stays
                    // visible.
                    boolean visibleMap = viewport != null
                        && setMap(views, snapshot.optString("mapImage"), mapWidth);
                    views.setViewVisibility(R.id.widget_legend, visibleMap && height / textScale >= 400
                        ? View.VISIBLE : View.GONE);
                    // This text is set even when a map decoded, because setMap has already hidden
                    // the placeholder.
                    views.setTextViewText(R.id.widget_map_empty,
                        "Carte du quartier indisponible\nOuvrez le jeu pour la synchroniser");
                    StringBuilder map = new StringBuilder();
                    if (selected != null) map.append("Niv. ").append(selected.optInt("level")).append(" · ");
                    int movementCount = movements == null ? 0 : movements.length();
                    map.append(movementCount).append(movementCount == 1
                        ? " mouvement dans le secteur" : " mouvements dans le secteur");
                    if (expanded && movementCount > 0) {
                        JSONObject movement = movements.getJSONObject(0);
                        // remaining_seconds counts from the district snapshot time, so 90.5 s
                        // after time T returns at T + 90,500 ms; a time already past shows the
                        // check-in-game text.
                        long returnAt = (long) (movement.optDouble("remaining_seconds") * 1000.0) + updatedAt;
                        map.append('\n').append(label(movement.optString("mission_type")))
                            .append(" · ").append(movement.optInt("unit_count")).append(" unités · ")
                            .append("returning".equals(movement.optString("phase")) ? "Retour · " : "")
                            .append(eta(returnAt, now, format));
                    }
                    views.setTextViewText(R.id.widget_details, map.toString());
                    views.setTextViewText(R.id.widget_primary,
                        width / textScale < 300 ? "LA CARTE ↗" : "VOIR LA CARTE ↗");
                    views.setContentDescription(R.id.widget_map, "Carte de "
                        + (selected == null ? "votre quartier" : selected.optString("name"))
                        + coordinates + ". Relevé du "
                        + format.format(new Date(updatedAt)) + staleCommand
                        + ". Toucher pour ouvrir la carte interactive.");
                } else {
                    views.setViewVisibility(R.id.widget_map_empty, View.GONE);
                    views.setViewVisibility(R.id.widget_management, View.VISIBLE);
                    // The arrows show only with more than one building, since one page cannot
                    // change.
                    views.setViewVisibility(R.id.widget_navigation, total > 1 ? View.VISIBLE : View.GONE);
                    views.setTextViewText(R.id.widget_page, total == 0 ? "—"
                        : (page + 1) + " / " + total);
                    views.setTextViewText(R.id.widget_primary, width / textScale < 300
                        ? (tab == 1 ? "LES SALLES ↗" : tab == 2 ? "LES UNITÉS ↗" : "FORMATION ↗")
                        : (tab == 1 ? "VOIR LES SALLES ↗" : tab == 2 ? "GÉRER LES UNITÉS ↗" : "VOIR LA FORMATION ↗"));
                    // The training tab links to the same units path as tab 2, with the current
                    // page's building id when there is one.
                    target = building == null ? (tab == 1 ? "rooms" : "units")
                        : (tab == 1 ? "rooms" : "units") + "?building_id=" + building.optLong("id");
                    // Estimate the height left for list rows once the fixed parts of the widget are laid out.
                    int titleLines = Math.max(38, (int) Math.ceil(textScale * 31f));
                    int detailHeight = compact ? (int) Math.ceil(resourceLines * 15 * textScale) : 82;
                    // Worked case at scale 1, not compact, not expanded, 3 buildings: 20 + 38 + 82
                    // + 104 + 20 + 19 + 44 = 327. At height 500, available is 173 and rowHeight is
                    // max(62, 59) = 62.
                    int fixedHeight = 20 + titleLines + detailHeight + 104
                        + (int) Math.ceil(textScale * 20f)
                        + (int) Math.ceil((expanded ? 35 : 19) * textScale)
                        + (total > 1 ? 44 : 0);
                    int rowHeight = Math.max(62, (int) Math.ceil(textScale * 45f + 14f));
                    int available = height - fixedHeight;
                    // The artwork header is kept only if a row still fits beside its 66 units, and
                    // it then takes 60 from the rows. In the case above, 173 ≥ 128, rowSpace is
                    // 113 and one row fits.
                    boolean compactHeader = available >= rowHeight + 66;
                    views.setViewVisibility(R.id.widget_artwork_header,
                        compactHeader || building == null ? View.VISIBLE : View.GONE);
                    int rowSpace = available - (compactHeader ? 60 : 0);
                    int maxRows = Math.min(3, rowSpace / rowHeight);
                    // When the fixed parts overflow, rowSpace is negative; this keeps maxRows at
                    // no less than 0.
                    maxRows = Math.max(0, maxRows);
                    views.setTextViewText(R.id.widget_context, building == null
                        ? "Vos établissements"
                        : building.optString("name") + " · Niv. " + building.optInt("level"));
                    views.setTextViewText(R.id.widget_management_title, LABELS[tab]);
                    views.setTextViewText(R.id.widget_management_subtitle, building == null
                        ? "Ouvrez le jeu pour retrouver vos établissements"
                        : "Niveau " + building.optInt("level") + " · Dossier de l’établissement");
                    views.setImageViewResource(R.id.widget_artwork,
                        artwork(building == null ? "HQ" : building.optString("type")));
                    views.setOnClickPendingIntent(R.id.widget_artwork_header, open(context, target));
                    String details = "Aucun établissement disponible";
                    if (building != null) {
                        JSONArray values = building.optJSONArray(
                            tab == 1 ? "rooms" : tab == 2 ? "units" : "tasks");
                        List<JSONObject> items = entries(values);
                        // A building without the tab's array says the data is unavailable, which
                        // is not the same as an empty array, shown as "none".
                        if (values == null) details = "Données indisponibles · ouvrir le jeu";
                        else if (tab == 1) {
                            // Rooms below level 1 with no state are dropped. The stable sort then
                            // puts rooms with a state (upgrading or queued) first and keeps the
                            // JSON order within each group.
                            items.removeIf(item -> item.optInt("level") <= 0 && item.isNull("state"));
                            items.sort(Comparator.comparingInt(
                                item -> item.isNull("state") ? 1 : 0));
                            for (int row = 0; row < Math.min(maxRows, items.size()); row++) {
                                JSONObject item = items.get(row);
                                // A null state means idle, "queued" means waiting, and an active
                                // upgrade with no end time has no date to show.
                                String detail = item.isNull("state") ? "Salle opérationnelle"
                                    : "queued".equals(item.optString("state")) ? "Amélioration en attente"
                                    : item.isNull("endsAt") ? "Amélioration en cours"
                                    : eta(item.optLong("endsAt"), now, format);
                                row(context, views, row, artwork(item.optString("type")),
                                    item.optString("label") + " · Niv. " + item.optInt("level"), detail, target);
                            }
                            // When more rooms exist than rows fit, the count of hidden ones
                            // replaces the "see all" link.
                            details = items.isEmpty() ? "Aucune salle construite"
                                : items.size() + (items.size() == 1 ? " salle" : " salles")
                                + (items.size() > maxRows ? " · " + (items.size() - maxRows)
                                    + " autres dans le jeu" : " · Tout consulter ↗");
                            // With no room for rows, the first room is named in the details line
                            // so the tab is not empty.
                            if (maxRows == 0 && !items.isEmpty()) {
                                details = items.get(0).optString("label") + " · Niv. "
                                    + items.get(0).optInt("level") + " · Voir les salles ↗";
                            }
                        } else if (tab == 2) {
                            long totalAvailable = 0, totalEngaged = 0, totalTransferring = 0;
                            // Totals cover every unit type in the building, including types
                            // filtered out next, which add zero anyway.
                            for (JSONObject item : items) {
                                totalAvailable += item.optLong("available");
                                totalEngaged += item.optLong("engaged");
                                totalTransferring += item.optLong("transferring");
                            }
                            // Only types with any available, engaged or transferring units get a
                            // row.
                            items.removeIf(item -> item.optLong("available")
                                + item.optLong("engaged") + item.optLong("transferring") == 0);
                            for (int row = 0; row < Math.min(maxRows, items.size()); row++) {
                                JSONObject item = items.get(row);
                                row(context, views, row, artwork(item.optString("type")),
                                    label(item.optString("type")) + " · "
                                        + amount(item.optLong("available")) + " disponibles",
                                    amount(item.optLong("engaged")) + " engagées · "
                                        + amount(item.optLong("transferring")) + " en transfert",
                                    target);
                            }
                            details = items.isEmpty() ? "Aucune unité dans cet établissement"
                                : amount(totalAvailable) + " disponibles · " + amount(totalEngaged)
                                + " engagées · " + amount(totalTransferring) + " en transfert"
                                + (items.size() > maxRows ? "\n" + (items.size() - maxRows)
                                    + " autres types dans le jeu" : "");
                        } else {
                            // String.matches needs the whole category to match, so "training" is
                            // kept but "trainings" is dropped.
                            items.removeIf(item -> !item.optString("category")
                                .matches("training|units|unit|recruitment"));
                            // Soonest end first; a missing endsAt reads as 0, so such tasks sort
                            // to the top and show the check-in-game text.
                            items.sort(Comparator.comparingLong(
                                item -> item.optLong("endsAt")));
                            for (int row = 0; row < Math.min(maxRows, items.size()); row++) {
                                JSONObject item = items.get(row);
                                // The "n ×" prefix appears only when a quantity key exists, even
                                // if its value is 0.
                                String title = (item.has("quantity")
                                    ? item.optInt("quantity") + " × " : "") + item.optString("label");
                                row(context, views, row, R.drawable.widget_art_training, title,
                                    eta(item.optLong("endsAt"), now, format), target);
                            }
                            details = items.isEmpty() ? "Aucune formation en cours ici"
                                : items.size() + (items.size() == 1 ? " formation" : " formations")
                                + (items.size() > maxRows ? " · " + (items.size() - maxRows)
                                    + " autres dans le jeu" : " · Tout consulter ↗");
                            // As with rooms, a widget too short for rows shows the first task and
                            // its end time in the details line.
                            if (maxRows == 0 && !items.isEmpty()) {
                                details = items.get(0).optString("label") + " · "
                                    + eta(items.get(0).optLong("endsAt"), now, format);
                            }
                        }
                    }
                    views.setTextViewText(R.id.widget_details, details);
                }
                // These rebind the earlier default targets so that map, text and button all open
                // the tab's target.
                views.setOnClickPendingIntent(R.id.widget_map, open(context, target));
                views.setOnClickPendingIntent(R.id.widget_map_empty, open(context, target));
                views.setOnClickPendingIntent(R.id.widget_details, open(context, target));
                views.setOnClickPendingIntent(R.id.widget_context, open(context, target));
                views.setOnClickPendingIntent(R.id.widget_primary, open(context, target));
            } catch (Exception ex) {
                // Any parsing or type error discards the partly filled views and starts over with
                // views that first put back the layout's state, so no half-rendered state or
                // earlier account is shown.
                views = new RemoteViews(context.getPackageName(), R.layout.empire_widget);
                reset(views);
                // reset already hides the compact resource text; hiding the grid too leaves no
                // resources on the sign-in view.
                views.setViewVisibility(R.id.widget_resource_grid, View.GONE);
                views.setTextViewText(R.id.widget_context, "Votre empire vous attend");
                views.setTextViewText(R.id.widget_details, "Connectez-vous pour retrouver votre quartier.");
                for (int index = 0; index < TABS.length; index++) {
                    // Tabs open the game directly rather than switching tabs, since there is no
                    // data to show; both the units and training tabs open the units path.
                    views.setOnClickPendingIntent(TABS[index], open(context, index == 0 ? "map"
                        : index == 1 ? "rooms" : "units"));
                }
                views.setOnClickPendingIntent(R.id.widget_open, open(context, "dashboard"));
                views.setOnClickPendingIntent(R.id.widget_logo, open(context, "dashboard"));
                views.setOnClickPendingIntent(R.id.widget_primary, open(context, "map"));
                views.setOnClickPendingIntent(R.id.widget_map_empty, open(context, "map"));
            }
            // Both the full render and the sign-in view reach this single push; only the
            // no-command branch sends its own earlier.
            manager.updateAppWidget(id, views);
        }
    }
}
