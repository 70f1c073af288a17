package org.zenbevio.game;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.HashMap;
import java.util.Map;

@CapacitorPlugin(name = "OmertaNotifications")
public class OmertaNotificationsPlugin extends Plugin {
    /**
     * The web app posts these while the player is in the game, so they make no sound.
     */
    @PluginMethod
    public void show(PluginCall call) {
        Map<String, String> data = new HashMap<>();
        for (String key : new String[] {"title", "body", "category"}) data.put(key, call.getString(key, ""));
        OmertaNotifications.show(getContext(), data, true);
        call.resolve();
    }
}
