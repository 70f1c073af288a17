package org.zenbevio.game;

public final class OmertaOperationsWidgetProvider extends ProhibitionWidgetProvider {
    /**
     * Identifies this widget as "operations" to the shared provider.
     */
    @Override protected String kind() { return "operations"; }
}
