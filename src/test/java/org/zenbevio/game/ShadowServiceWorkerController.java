package org.zenbevio.game;

import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: Robolectric has no service worker controller, and the Capacitor bridge asks
 * for one while it loads its WebView.
 */
@Implements(ServiceWorkerController.class)
public class ShadowServiceWorkerController {
    @Implementation
    protected static ServiceWorkerController getInstance() {
        return new ServiceWorkerController() {
            @Override public ServiceWorkerWebSettings getServiceWorkerWebSettings() { return null; }

            @Override public void setServiceWorkerClient(ServiceWorkerClient client) {}
        };
    }
}
