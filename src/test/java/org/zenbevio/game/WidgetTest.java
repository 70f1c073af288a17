/*
 * Drives the home-screen widgets as a launcher and the web app would. place() binds widgets in the
 * shadow AppWidgetManager, update() sends a snapshot through the OmertaWidget plugin, and tap()
 * and resize() deliver clicks and size changes to the providers. Assertions read each widget's
 * rendered views back, either one text or visibility at a time or as a whole screen() dump. The
 * tests cover number shortening, tab and page state, rows fitted to height and font scale, the
 * fallback after sign-out or a bad snapshot, and the pages that taps open.
 */
package org.zenbevio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.getcapacitor.JSObject;

import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * One hour in milliseconds: task end times sit one, two and three hours ahead, and a snapshot
     * just over an hour old is shown as stale.
     */
    private static final long HOUR = 3_600_000L;
    private AppHost app;
    private AppWidgetManager manager;
    private ShadowAppWidgetManager widgets;

    @Before
    public void start() {
        app = new AppHost();
        manager = AppWidgetManager.getInstance(app.activity);
        widgets = shadowOf(manager);
    }

    /**
     * A snapshot as the web app sends it: two buildings, the casino selected.
     */
    static JSObject snapshot(long updatedAt) throws Exception {
        // now is read once so that the hour offsets share one instant; updatedAt comes in
        // separately so that tests can age the snapshot.
        long now = System.currentTimeMillis();
        // A small 40×30 PNG is inlined as a base64 data URI in mapImage, so the empire widget has
        // a map to show.
        Bitmap map = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        map.compress(Bitmap.CompressFormat.PNG, 100, png);
        // %1$d is updatedAt, used twice; %3$d to %5$d end one, two and three hours ahead. So
        // Transport ends before Attaque, the Coffre upgrade ends at two hours, and the Tireurs
        // training ends last.
        return new JSObject(("""
            {"updatedAt": %1$d, "empireName": " Famiglia ", "mapImage": "data:image/png;base64,%2$s",
             "resources": {"dollars": 12345, "weapons": 1500000, "munitions": 950, "alcohol": 2000000000,
                           "influence": 42, "population": 10000},
             "tasks": [{"label": "Attaque", "endsAt": %4$d}, {"label": "Transport", "endsAt": %3$d}],
             "command": {"updatedAt": %1$d, "selectedBuildingId": 7, "viewport": {"troop_movements": []},
              "buildings": [
               {"id": 7, "name": "Casino Royal", "type": "CASINO", "level": 3, "x": 4, "y": 9,
                "rooms": [{"label": "Salle de jeu", "type": "CASINO", "level": 2, "state": null},
                          {"label": "Cave", "type": "BAR", "level": 0, "state": null},
                          {"label": "Coffre", "type": "VAULT", "level": 1, "state": "running", "endsAt": %4$d}],
                "units": [{"type": "GUNMAN", "available": 12, "engaged": 3, "transferring": 2},
                          {"type": "THUG", "available": 0, "engaged": 0, "transferring": 0}],
                "tasks": [{"label": "Tireurs", "category": "training", "quantity": 5, "endsAt": %5$d},
                          {"label": "Toiture", "category": "building", "endsAt": %3$d},
                          {"label": "Gros bras", "category": "units", "endsAt": %3$d}]},
               {"id": 8, "name": "Bar du port", "type": "BAR", "level": 1, "rooms": [], "units": [], "tasks": []}]}}
            """).formatted(updatedAt, Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP),
                now + HOUR, now + 2 * HOUR, now + 3 * HOUR));
    }

    /**
     * The snapshot goes under the "snapshot" option, as the plugin reads it.
     */
    private JSONObject update(JSObject snapshot) throws Exception {
        JSObject options = new JSObject();
        options.put("snapshot", snapshot);
        return app.call("OmertaWidget", "update", options);
    }

    /**
     * Places a widget as a launcher does: bound to its provider, so that its own taps reach it.
     */
    private int place(Class<? extends AppWidgetProvider> provider, int layout) {
        int id = widgets.createWidget(provider, layout);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app.activity, provider);
        widgets.putWidgetInfo(id, info);
        return id;
    }

    private String text(int widget, int view) {
        return ((TextView) widgets.getViewFor(widget).findViewById(view)).getText().toString();
    }

    private boolean shown(int widget, int view) {
        return widgets.getViewFor(widget).findViewById(view).getVisibility() == View.VISIBLE;
    }

    /**
     * What a widget shows: each shown view, with its text and text colour; hidden ones only say so.
     */
    private String screen(int widget) {
        return screen(widgets.getViewFor(widget));
    }

    private static String screen(View view) {
        // Children of a hidden view are not listed, so differences inside hidden parts do not
        // count.
        if (view.getVisibility() != View.VISIBLE) return view.getId() + " hidden\n";
        StringBuilder shown = new StringBuilder().append(view.getId());
        // Text colour and maximum lines are part of each line, so two screens match only when
        // those agree too.
        if (view instanceof TextView text) shown.append(' ').append(text.getText()).append(' ')
            .append(text.getCurrentTextColor()).append(' ').append(text.getMaxLines());
        shown.append('\n');
        if (view instanceof ViewGroup group) for (int index = 0; index < group.getChildCount(); index++)
            shown.append(screen(group.getChildAt(index)));
        return shown.toString();
    }

    /**
     * Taps a view; what its PendingIntent carries reaches its receiver, as the system delivers it.
     */
    private void tap(int widget, int view) {
        // Idling the main looper lets the receiver handle what the click sent before any assertion
        // reads the widget.
        widgets.getViewFor(widget).findViewById(view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps a view and returns the page that the activity it starts opens.
     */
    private String open(int widget, int view) {
        tap(widget, view);
        // getNextStartedActivity removes the intent it returns, so each open() sees only the
        // activity its own tap started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getDataString();
    }

    private void resize(int widget, int height) {
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, height);
        // The new options are stored in the manager and then broadcast to OmertaWidgetProvider,
        // which redraws for the new maximum height in dp; resize is used here only on empire
        // widgets.
        manager.updateAppWidgetOptions(widget, options);
        app.activity.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
            .setClass(app.activity, OmertaWidgetProvider.class)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void snapshotReachesEveryPlacedWidget() throws Exception {
        int empire = place(OmertaWidgetProvider.class, R.layout.empire_widget);
        int treasury = place(OmertaTreasuryWidgetProvider.class, R.layout.prohibition_treasury);
        int operations = place(OmertaOperationsWidgetProvider.class, R.layout.prohibition_operations);

        // The snapshot is stamped now, so no widget asks for a refresh, as the last assertion
        // checks.
        assertTrue(update(snapshot(System.currentTimeMillis())).getBoolean("success"));

        // The empire name " Famiglia " loses its spaces after the "OMERTA ·" prefix.
        assertEquals("OMERTA · Famiglia", text(empire, R.id.widget_title));
        // Large amounts are shortened with a decimal comma, 12345 → "12,3 k" and 1500000 → "1,5
        // M"; 2000000000 gives "2 Md", with no ",0".
        assertEquals("12,3 k", text(empire, R.id.widget_resource_dollars));
        assertEquals("1,5 M", text(empire, R.id.widget_resource_weapons));
        assertEquals("2 Md", text(empire, R.id.widget_resource_alcohol));
        // The context shows the selected building, id 7, with its x:y position.
        assertEquals("Casino Royal · 4:9", text(empire, R.id.widget_context));
        assertTrue(shown(empire, R.id.widget_map));
        assertFalse(shown(empire, R.id.widget_map_empty));
        // The level of the selected building and the count of troop_movements in the viewport,
        // here an empty list.
        assertEquals("Niv. 3 · 0 mouvements dans le secteur", text(empire, R.id.widget_details));
        assertEquals("12,3 k $", text(treasury, R.id.prohibition_balance));
        // Weapons and munitions share a line with alcohol below it; the second stock view holds
        // influence and population, where 10000 → "10 k".
        assertEquals("Armes 1,5 M · Munitions 950\nAlcool 2 Md", text(treasury, R.id.prohibition_stock_0));
        assertEquals("Influence 42 · Population 10 k", text(treasury, R.id.prohibition_stock_1));
        // Operations are sorted by end time, Transport at one hour before Attaque at two.
        assertTrue(text(operations, R.id.prohibition_task_0).startsWith("Transport\nFin "));
        assertTrue(text(operations, R.id.prohibition_task_1).startsWith("Attaque\nFin "));
        assertFalse(text(treasury, R.id.prohibition_updated).contains("À actualiser"));
    }

    @Test
    public void tabsSelectArrowsPageAndWrapResizeRendersAndDeleteForgets() throws Exception {
        int empire = place(OmertaWidgetProvider.class, R.layout.empire_widget);
        update(snapshot(System.currentTimeMillis()));

        // On the rooms tab, paging runs over the two buildings and starts at the selected casino
        // as page 1.
        tap(empire, R.id.widget_tab_rooms);
        assertEquals("SALLES", text(empire, R.id.widget_management_title));
        // The content description marks the selected tab for accessibility services.
        assertEquals("SALLES, sélectionné", widgets.getViewFor(empire).findViewById(R.id.widget_tab_rooms)
            .getContentDescription().toString());
        assertEquals("1 / 2", text(empire, R.id.widget_page));
        // Next goes to the bar, then wraps from the last building back to the casino.
        tap(empire, R.id.widget_next);
        assertEquals("Bar du port · Niv. 1", text(empire, R.id.widget_context));
        tap(empire, R.id.widget_next);
        assertEquals("Casino Royal · Niv. 3", text(empire, R.id.widget_context));
        // Previous from the first building wraps to the last.
        tap(empire, R.id.widget_previous);
        assertEquals("2 / 2", text(empire, R.id.widget_page));

        assertTrue(shown(empire, R.id.widget_resource_grid));
        // At 300 dp the grid is hidden and the resources collapse into one text view over two
        // lines.
        resize(empire, 300);
        assertFalse(shown(empire, R.id.widget_resource_grid));
        assertTrue(text(empire, R.id.widget_resources).startsWith("$ 12,3 k · Armes 1,5 M · Mun. 950\nAlcool"));

        // Deleting a widget must drop its stored keys "tab-<id>" and "page-<id>", so a later
        // widget with the same id starts afresh.
        app.activity.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
            .setClass(app.activity, OmertaWidgetProvider.class)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, empire));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.activity.getSharedPreferences(OmertaWidgetProvider.STORE, Context.MODE_PRIVATE)
            .contains("tab-" + empire));
        assertFalse(app.activity.getSharedPreferences(OmertaWidgetProvider.STORE, Context.MODE_PRIVATE)
            .contains("page-" + empire));
    }

    @Test
    public void roomsUnitsAndTrainingListThePagedBuilding() throws Exception {
        int empire = place(OmertaWidgetProvider.class, R.layout.empire_widget);
        update(snapshot(System.currentTimeMillis()));
        // At 600 dp the map tab has room for its legend as well.
        resize(empire, 600);
        assertTrue(shown(empire, R.id.widget_legend));

        // Tabs other than the map hide both the map and its legend.
        tap(empire, R.id.widget_tab_rooms);
        assertFalse(shown(empire, R.id.widget_map));
        assertFalse(shown(empire, R.id.widget_legend));
        // Unbuilt rooms are left out; a room being upgraded comes first.
        assertEquals("Coffre · Niv. 1", text(empire, R.id.widget_row_1_title));
        // A running room's detail is its end time.
        assertTrue(text(empire, R.id.widget_row_1_detail).startsWith("Fin "));
        assertEquals("Salle de jeu · Niv. 2", text(empire, R.id.widget_row_2_title));
        // A built room with no state is described as operational.
        assertEquals("Salle opérationnelle", text(empire, R.id.widget_row_2_detail));
        // Only two rooms are built, Cave being at level 0, so the third row stays hidden.
        assertFalse(shown(empire, R.id.widget_row_3));
        assertEquals("2 salles · Tout consulter ↗", text(empire, R.id.widget_details));

        tap(empire, R.id.widget_tab_units);
        // Only GUNMAN is listed, as Tireurs; THUG, with every count at zero, is left out.
        assertEquals("Tireurs · 12 disponibles", text(empire, R.id.widget_row_1_title));
        assertEquals("3 engagées · 2 en transfert", text(empire, R.id.widget_row_1_detail));
        assertFalse(shown(empire, R.id.widget_row_2));
        assertEquals("12 disponibles · 3 engagées · 2 en transfert", text(empire, R.id.widget_details));

        tap(empire, R.id.widget_tab_training);
        // Training lists Gros bras (one hour) before the 5 Tireurs (three hours); Toiture, a
        // building task, is not listed.
        assertEquals("Gros bras", text(empire, R.id.widget_row_1_title));
        // A task's quantity prefixes its label as "5 × ".
        assertEquals("5 × Tireurs", text(empire, R.id.widget_row_2_title));
        assertFalse(shown(empire, R.id.widget_row_3));
        assertEquals("2 formations · Tout consulter ↗", text(empire, R.id.widget_details));

        // Back on the map, the widget shows what one placed on it now shows.
        tap(empire, R.id.widget_tab_map);
        // The fresh widget gets the same 600 dp so that both are compared at one size.
        int fresh = place(OmertaWidgetProvider.class, R.layout.empire_widget);
        resize(fresh, 600);
        assertEquals(screen(fresh), screen(empire));
    }

    @Test
    public void withoutAGoodSnapshotEveryWidgetShowsItsFallback() throws Exception {
        int empire = place(OmertaWidgetProvider.class, R.layout.empire_widget);
        int treasury = place(OmertaTreasuryWidgetProvider.class, R.layout.prohibition_treasury);
        int operations = place(OmertaOperationsWidgetProvider.class, R.layout.prohibition_operations);
        // Their first update, as the system sends it once they are bound.
        OmertaWidgetProvider.refresh(app.activity);
        // With no snapshot stored, each widget shows its own placeholder, and the resource grid is
        // hidden.
        assertEquals("Votre empire vous attend", text(empire, R.id.widget_context));
        assertFalse(shown(empire, R.id.widget_resource_grid));
        assertEquals("— $", text(treasury, R.id.prohibition_balance));
        assertEquals("Aucune opération suivie", text(operations, R.id.prohibition_task_0));
        // After a good snapshot, the fallback shows what the widgets showed when just placed.
        String fresh = screen(empire) + screen(treasury) + screen(operations);
        Runnable fallback = () -> assertEquals(fresh, screen(empire) + screen(treasury) + screen(operations));

        // A snapshot, the units tab and a 300 dp size are set first, so that clearing the session
        // has to undo all three.
        update(snapshot(System.currentTimeMillis()));
        tap(empire, R.id.widget_tab_units);
        resize(empire, 300);
        assertEquals("12,3 k $", text(treasury, R.id.prohibition_balance));
        // Clearing drops the snapshot and every stored tab and page, so each widget is drawn as
        // when first placed.
        assertTrue(app.call("OmertaSession", "clear", new JSObject()).getBoolean("success"));
        fallback.run();

        // The plugin stores any object, even one without updatedAt; the widgets then fall back
        // instead of keeping the previous good snapshot.
        update(snapshot(System.currentTimeMillis()));
        JSObject malformed = snapshot(System.currentTimeMillis());
        malformed.remove("updatedAt");
        update(malformed);
        fallback.run();
        // A call without a snapshot object is refused and stores nothing.
        update(snapshot(System.currentTimeMillis()));
        // Here the snapshot is a string, not an object, so the plugin refuses it and the treasury
        // keeps the last good amount.
        JSONObject refused = app.call("OmertaWidget", "update", new JSObject().put("snapshot", "{}"));
        assertFalse(refused.getBoolean("success"));
        assertEquals("12,3 k $", text(treasury, R.id.prohibition_balance));
    }

    @Test
    public void tapsOpenTheGameAtTheirPage() throws Exception {
        int empire = place(OmertaWidgetProvider.class, R.layout.empire_widget);
        int treasury = place(OmertaTreasuryWidgetProvider.class, R.layout.prohibition_treasury);
        int clock = place(OmertaClockWidgetProvider.class, R.layout.prohibition_clock);
        update(snapshot(System.currentTimeMillis()));

        // The map action centres on the selected building at 4:9 with a focused zoom.
        assertEquals("https://game.example/map?x=4&y=9&zoom=focused", open(empire, R.id.widget_primary));
        assertEquals("https://game.example/dashboard", open(empire, R.id.widget_open));
        tap(empire, R.id.widget_tab_rooms);
        // Rows open their section filtered to the paged building, id 7 here.
        assertEquals("https://game.example/rooms?building_id=7", open(empire, R.id.widget_row_1));
        tap(empire, R.id.widget_tab_units);
        assertEquals("https://game.example/units?building_id=7", open(empire, R.id.widget_primary));
        // The treasury and clock widgets both open the dashboard from their root view.
        assertEquals("https://game.example/dashboard", open(treasury, R.id.prohibition_root));
        assertEquals("https://game.example/dashboard", open(clock, R.id.prohibition_root));
    }

    /**
     * French number formatting may group digits with a narrow or a plain no-break space; both
     * become ordinary spaces so that expected strings can be typed.
     */
    private static String spaced(String text) {
        return text.replace('\u202f', ' ').replace('\u00a0', ' ');
    }

    @Test
    public void smallAmountsStayWholeAndOldSnapshotsAskForARefresh() throws Exception {
        int empire = place(OmertaWidgetProvider.class, R.layout.empire_widget);
        int treasury = place(OmertaTreasuryWidgetProvider.class, R.layout.prohibition_treasury);
        // Just over an hour old, which the widgets mark with "À actualiser".
        JSObject snapshot = snapshot(System.currentTimeMillis() - HOUR - 1000);
        // 9999 stays whole as "9 999" while 10000 becomes "10 k", so shortening starts at ten
        // thousand.
        snapshot.getJSONObject("resources").put("dollars", 9999).put("weapons", 10_000);
        update(snapshot);

        assertEquals("9 999", spaced(text(empire, R.id.widget_resource_dollars)));
        assertEquals("10 k", text(empire, R.id.widget_resource_weapons));
        assertEquals("9 999 $", spaced(text(treasury, R.id.prohibition_balance)));
        assertTrue(text(treasury, R.id.prohibition_stock_0).startsWith("Armes 10 k "));
        assertTrue(text(empire, R.id.widget_updated).endsWith(" · À actualiser"));
        assertTrue(text(treasury, R.id.prohibition_updated).endsWith(" · À actualiser · Ouvrir ↗"));
    }

    @Test
    public void rowsFollowTheHeightAndTheFontScale() throws Exception {
        int empire = place(OmertaWidgetProvider.class, R.layout.empire_widget);
        // Created without place(), since only its rendering is checked and none of its taps.
        int operations = widgets.createWidget(OmertaOperationsWidgetProvider.class, R.layout.prohibition_operations);
        JSObject snapshot = snapshot(System.currentTimeMillis());
        // An operation with no end time is listed last, asking for a check in the game.
        snapshot.getJSONArray("tasks").put(new JSONObject().put("label", "Occupation"));
        update(snapshot);

        tap(empire, R.id.widget_tab_rooms);
        // At the default 420 dp one row fits under the fixed parts, and the header does not.
        assertTrue(shown(empire, R.id.widget_row_1));
        assertFalse(shown(empire, R.id.widget_row_2));
        assertFalse(shown(empire, R.id.widget_artwork_header));
        // Rooms that do not fit are counted in the details line: two rooms, one shown, one left to
        // see in the game.
        assertEquals("2 salles · 1 autres dans le jeu", text(empire, R.id.widget_details));
        // At 320 dp not even one row fits, so the details line names the first room and links to
        // the full list.
        resize(empire, 320);
        assertFalse(shown(empire, R.id.widget_row_1));
        assertEquals("Coffre · Niv. 1 · Voir les salles ↗", text(empire, R.id.widget_details));

        // At the default height only two operation rows show.
        assertFalse(shown(operations, R.id.prohibition_task_2));
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 330);
        manager.updateAppWidgetOptions(operations, options);
        // Changing the options through the manager alone redraws the operations widget, and 330 dp
        // fits a third row.
        assertTrue(shown(operations, R.id.prohibition_task_2));
        // The task without endsAt takes the third row and asks for a check in the game.
        assertEquals("Occupation\nÀ vérifier dans le jeu", text(operations, R.id.prohibition_task_2));
        // At font scale 1.3 rows take more height, so after the new update the same 330 dp fits
        // two rows again.
        RuntimeEnvironment.setFontScale(1.3f);
        update(snapshot);
        assertTrue(shown(operations, R.id.prohibition_task_1));
        assertFalse(shown(operations, R.id.prohibition_task_2));
    }

    @Test
    public void roomsAndTrainingKeepTheirFiltersAndOrder() throws Exception {
        int empire = place(OmertaWidgetProvider.class, R.layout.empire_widget);
        JSObject snapshot = snapshot(System.currentTimeMillis());
        // The casino's rooms and tasks are replaced to probe the filters: rooms without a type, a
        // queued room at level 0, and tasks in the categories recruitment, unit and "training
        // units".
        JSONObject casino = snapshot.getJSONObject("command").getJSONArray("buildings").getJSONObject(0);
        casino.put("rooms", new JSONArray("""
            [{"label": "Bureau", "level": 1, "state": null}, {"label": "Cave", "level": 0, "state": "queued"},
             {"label": "Coffre", "level": 2, "state": "running"}]"""));
        casino.put("tasks", new JSONArray("""
            [{"label": "Recrues", "category": "recruitment", "endsAt": %d}, {"label": "Gardes", "category": "unit"},
             {"label": "Toiture", "category": "training units"}]""".formatted(System.currentTimeMillis() + HOUR)));
        update(snapshot);
        resize(empire, 600);

        tap(empire, R.id.widget_tab_rooms);
        // A queued room is listed even at level 0 and comes first, then the running one, then the
        // idle Bureau.
        assertEquals("Cave · Niv. 0", text(empire, R.id.widget_row_1_title));
        assertEquals("Amélioration en attente", text(empire, R.id.widget_row_1_detail));
        assertEquals("Amélioration en cours", text(empire, R.id.widget_row_2_detail));
        assertEquals("Bureau · Niv. 1", text(empire, R.id.widget_row_3_title));
        tap(empire, R.id.widget_tab_training);
        // Gardes, without an end time, comes first and asks for a check; Recrues follows, and
        // Toiture, in "training units", is left out.
        assertEquals("Gardes", text(empire, R.id.widget_row_1_title));
        assertEquals("À vérifier dans le jeu", text(empire, R.id.widget_row_1_detail));
        assertEquals("Recrues", text(empire, R.id.widget_row_2_title));
        assertFalse(shown(empire, R.id.widget_row_3));
    }
}
