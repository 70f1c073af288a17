/*
 * Widget provider variant whose kind() reports "clock" to its base class.
 */
package org.zenbevio.game;

public final class OmertaClockWidgetProvider extends ProhibitionWidgetProvider {
    @Override protected String kind() { return "clock"; }
}
