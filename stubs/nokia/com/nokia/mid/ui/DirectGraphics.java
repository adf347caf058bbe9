/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: only the polygon
 * fill that the game calls.
 */
package com.nokia.mid.ui;

public interface DirectGraphics {
    /** Fills the polygon of nPoints corners in the colour argb (0xAARRGGBB). */
    void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argb);
}
