/*
 * Stores the snapshot the web app sends as JSON text in the widgets' shared preferences, then has
 * the widgets redraw from it; a call whose snapshot is missing or not an object is rejected.
 */
package org.zenbevio.game;

import android.content.Context;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "OmertaWidget")
public class OmertaWidgetPlugin extends Plugin {
    @PluginMethod
    public void update(PluginCall call) {
        JSObject snapshot = call.getObject("snapshot");
        // Refused before anything is stored, so the widgets keep showing the last good snapshot.
        if (snapshot == null) {
            call.reject("Relevé manquant.");
            return;
        }
        getContext().getSharedPreferences(OmertaWidgetProvider.STORE, Context.MODE_PRIVATE)
            .edit().putString("snapshot", snapshot.toString()).apply();
        // apply() updates the in-memory preferences at once, so the refresh that follows already
        // reads the new snapshot.
        OmertaWidgetProvider.refresh(getContext());
        call.resolve();
    }
}
