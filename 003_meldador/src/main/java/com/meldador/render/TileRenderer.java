/*
 * Draws a grid of tile images, with the column count in word 4 and the row count in word 5.
 * Optional edge tiles replace the first and last column, and the step between tiles defaults to
 * the tile image size. The position may wrap around the screen, multi-row grids are clipped to
 * their height-scaled span, and tiles wholly off-screen are skipped.
 */
package com.meldador.render;

import com.meldador.config.GameScreen;

import javax.microedition.lcdui.Graphics;

/**
 * Tile grid renderer.
 * Struct: [flags:u16][x:i16][y:i16][tileRef:u16][cols:u16][rows:u16]
 *         [leftTile:u16][rightTile:u16]     ← used if flags bit 0x200
 *         [tileWidth:u16][tileHeight:u16]   ← used if flags bit 0x800
 */
public final class TileRenderer extends Renderer {
    @Override
    public final void render(Graphics G, int X, GameScreen screen) {
        short[] B = screen.data;
        short r0 = B[X];
        if ((r0 & 256) != 0) {
            return;
        }

        // Image refs in the struct are 1-based, and an edge tile that is not set stays at -1.
        int r1 = B[X + 3] - 1;
        int t = -1, i = -1;
        short n0 = (short)0, n1 = (short)0;

        if ((r0 & 512) != 0) {
            t = B[X + 6] - 1;
            i = B[X + 7] - 1;
        }
        if ((r0 & 2048) != 0) {
            n0 = B[X + 8];
            n1 = B[X + 9];
        }
        // Tile image width; its height is left in imageHeightCache
        short imgW = screen.measureImage(r1);
        // A zero step, or bit 0x800 unset, falls back to the tile image's own width and height.
        if (n0 == 0) {
            n0 = imgW;
        }
        if (n1 == 0) {
            n1 = screen.imageHeightCache;
        }
        // Edge tile widths
        int x0W = screen.imageWidth(t);
        int x1W = screen.imageWidth(i);

        // Nothing to draw for an empty tile size
        if (n0 <= 0 || n1 <= 0) {
            return;
        }

        int x = screen.offsetX + B[X + 1];
        int y = screen.offsetY + GameScreen.scaleByHeight(B[X + 2]);

        // Toroidal wrap
        if ((r0 & 1024) != 0) {
            while (x > GameScreen.screenWidth) {
                x -= GameScreen.screenWidth << 1;
            }
            while (x < -GameScreen.screenWidth) {
                x += GameScreen.screenWidth << 1;
            }
            while (y > GameScreen.screenHeight) {
                y -= GameScreen.screenHeight << 1;
            }
            while (y < -GameScreen.screenHeight) {
                y += GameScreen.screenHeight << 1;
            }
        }

        // Multi-row tiles: clip vertically to the scaled span of the rows
        int saveX = G.getClipX();
        int saveY = G.getClipY();
        int saveW = G.getClipWidth();
        int saveH = G.getClipHeight();
        int spanH = GameScreen.scaleByHeight(B[X + 5] * n1);
        int rows = B[X + 5];
        if (rows > 1) {
            G.setClip(saveX, y, saveW, spanH);
        }
        // When height scaling enlarges, rows drawn at the unscaled step n1 would not fill the
        // scaled span, so the row count is taken from the span instead. For example, a span of 90
        // with n1 of 20 gives 5 rows.
        if (GameScreen.scaleByHeight(100) > 100 && rows > 1) {
            rows = spanH / n1 + 1;
        }
        int dy = 0;
        // Rows stop once y reaches the screen bottom. A row wholly above the top is skipped but
        // still advances y.
        for (int h = 0; h < rows && y < GameScreen.screenHeight; h++) {
            if (y + n1 > 0) {
                int dx = x;
                // Columns stop past the right edge. A tile ending left of x=0 is not drawn, but it
                // still moves dx on by its width.
                for (int u = 0; u < B[X + 4] && dx <= GameScreen.screenWidth; u++) {
                    if (u == 0 && t >= 0) {
                        if (dx + x0W > 0) {
                            screen.drawImage(G, t, dx, y);
                        }
                        dx += x0W;
                    } else if (u == B[X + 4] - 1 && i > 0) {
                        if (dx + x1W > 0) {
                            screen.drawImage(G, i, dx, y);
                        }
                        dx += x1W;
                    } else {
                        if (dx + n0 > 0) {
                            screen.drawImage(G, r1, dx, y);
                        }
                        dx += n0;
                    }
                }
            }
            y += n1;
        }
        if (rows > 1) {
            G.setClip(saveX, saveY, saveW, saveH);
        }
    }
}
