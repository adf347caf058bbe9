/*
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves: hands out a
 * DirectGraphics that draws through a MIDP Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public final class DirectUtils {
    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argb) {
                // A fully transparent colour draws nothing; MIDP has no blending, so any other
                // alpha draws opaque.
                if ((argb >>> 24) == 0 || nPoints < 3) {
                    return;
                }
                int color = g.getColor();
                g.setColor(argb & 0xFFFFFF);
                // A fan of triangles from the first corner covers the game's convex quads.
                for (int i = 1; i < nPoints - 1; i++) {
                    g.fillTriangle(xPoints[xOffset], yPoints[yOffset], xPoints[xOffset + i], yPoints[yOffset + i],
                            xPoints[xOffset + i + 1], yPoints[yOffset + i + 1]);
                }
                g.setColor(color);
            }
        };
    }
}
