package org.zenbevio.game;

import android.content.Context;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "OmertaSession")
public class OmertaSessionPlugin extends Plugin {
    /**
     * Called at sign-out: the snapshot and every widget's tab and page go, so each widget shows
     * its signed-out layout and the next account starts afresh.
     */
    @PluginMethod
    public void clear(PluginCall call) {
        getContext().getSharedPreferences(OmertaWidgetProvider.STORE, Context.MODE_PRIVATE)
            .edit().clear().apply();
        OmertaWidgetProvider.refresh(getContext());
        call.resolve();
    }
}
