package org.zenbevio.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.getcapacitor.JSObject;
import com.getcapacitor.MessageHandler;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts MainActivity as the device would, and calls its plugins as the web app does: through
 * the bridge's "androidBridge" interface, reading the answer the bridge hands back to the page.
 */
final class AppHost {
    final MainActivity activity;
    private final WebView webView;
    private int callbacks;

    AppHost() {
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        webViewPackage.versionName = "137.0.7151.89";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = activity.getBridge().getWebView();
    }

    /**
     * Posts one call and runs the plugin thread and the main thread until both are idle;
     * returns the answer {"success", "data" or "error"}.
     */
    JSONObject call(String plugin, String method, JSObject options) throws JSONException {
        String id = String.valueOf(++callbacks);
        post(plugin, method, options, id);
        idle();
        return answer(id);
    }

    void post(String plugin, String method, JSObject options, String id) throws JSONException {
        JSObject message = new JSObject();
        message.put("callbackId", id);
        message.put("pluginId", plugin);
        message.put("methodName", method);
        message.put("options", options);
        message.put("type", "message");
        ((MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge"))
            .postMessage(message.toString());
    }

    /**
     * Plugin methods run on the bridge's "CapacitorPlugins" thread and answer on the main one,
     * which may hand work back; two rounds of both settle every call made here.
     */
    void idle() {
        for (int round = 0; round < 2; round++) {
            idlePlugins();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    void idlePlugins() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().isAlive() && "CapacitorPlugins".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
    }

    /**
     * The answer of the call with this id, when it is the last one the page was handed.
     */
    JSONObject answer(String id) throws JSONException {
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        if (script == null || !script.contains("\"callbackId\":\"" + id + "\"")) return null;
        return new JSONObject(script.substring(script.indexOf('{'), script.lastIndexOf('}') + 1));
    }
}
