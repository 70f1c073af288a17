package org.zenbevio.game;

public final class OmertaTreasuryWidgetProvider extends ProhibitionWidgetProvider {
    /**
     * Identifies this widget as "treasury" to the shared provider.
     */
    @Override protected String kind() { return "treasury"; }
}
