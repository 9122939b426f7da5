/*
 * Draws one shape from an object's struct, picking a Graphics primitive by the type in the top
 * bits of the flags word. Both corners are shifted by the screen offset, with y values
 * height-scaled, and shapes wholly left or right of the screen are skipped first. Types 5 to 7
 * draw gradients line by line, stepping each colour channel between the start and end colours.
 */
package com.meldador.render;

import com.meldador.config.GameScreen;

import javax.microedition.lcdui.Graphics;

/**
 * Shape renderer: lines, rectangles, arcs and gradients.
 * Struct: [flags, shape type in bits 11+][x1][y1][x2][y2][color low][color high]
 *         [arc start or shear x][arc angle or shear y][end color low][end color high]
 */
public final class ShapeRenderer extends Renderer {
    @Override
    public final void render(Graphics G, int X, GameScreen screen) {
        short[] B = screen.data;
        short r0 = B[X];
        if ((r0 & 256) != 0) {
            return;
        }
        int r1 = B[X + 1] + screen.offsetX;
        int i = screen.offsetY + GameScreen.scaleByHeight(B[X + 2]);
        int E = B[X + 3] + screen.offsetX;
        int m = screen.offsetY + GameScreen.scaleByHeight(B[X + 4]);
        // Type 0 is a line, 1 and 2 are outlined and filled rectangles, 3 and 4 are arcs, and 5 to
        // 7 are gradients. Any other type sets the colour and draws nothing.
        int f = B[X] >> 11;
        // Early-out when off-screen horizontally
        if (f == 7) {
            // Sheared gradients extend by the shear in B[X+7]
            int ringSize = B[X + 7];
            if (ringSize < 0) {
                ringSize = -ringSize;
            }
            if (r1 - ringSize > GameScreen.screenWidth || E + ringSize < 0) {
                return;
            }
        } else if (r1 > GameScreen.screenWidth || E < 0) {
            return;
        }
        // Width and height are the second corner minus the first.
        int p = E - r1;
        int J = m - i;
        // Each colour spans two words, with the second word shifted left by 15 and ORed onto the
        // first.
        G.setColor(B[X + 5] | B[X + 6] << 15);
        switch (f) {
        case 0:
            // LINE
            G.drawLine(r1, i, E, m);
            break;
        case 1:
            // RECT_OUTLINE
            G.drawRect(r1, i, p, J);
            break;
        case 2:
            // FILL
            G.fillRect(r1, i, p, J);
            break;
        case 3:
            // ARC_OUTLINE
            G.drawArc(r1, i, p, J, B[X + 7], B[X + 8]);
            break;
        case 4:
            // FILL_ARC
            G.fillArc(r1, i, p, J, B[X + 7], B[X + 8]);
            break;

        case 5:
        case 6:
        case 7:
            // Color channels kept in bits 23..30 for the per-step increments
            int start = (B[X + 5] | B[X + 6] << 15) << 7 & 2139095040;
            int bright = (B[X + 5] | B[X + 6] << 15) << 15 & 2139095040;
            int grow = (B[X + 5] | B[X + 6] << 15) << 23 & 2139095040;
            int end = (B[X + 9] | B[X + 10] << 15) << 7 & 2139095040;
            int soft = (B[X + 9] | B[X + 10] << 15) << 15 & 2139095040;
            int cool = (B[X + 9] | B[X + 10] << 15) << 23 & 2139095040;
            // There is one colour step per row for types 5 and 7, or per column for type 6. The +1
            // counts both end lines, so a height of 9 gives 10 steps, and each channel moves a
            // tenth of the way per line.
            int count;
            if (f == 5 || f == 7) {
                count = J + 1;
            } else {
                count = p + 1;
            }
            int dr = (end - start) / count;
            int dg = (soft - bright) / count;
            int db = (cool - grow) / count;
            if (f == 5 || f == 7) {
                short dy = (short)0;
                short jy = (short)0;
                if (f == 7) {
                    dy = B[X + 7];
                    jy = B[X + 8];
                }
                // Horizontal shear per row in 16.16 fixed point
                int jdrr_ = J != 0 ? (dy << 16) / J : 0;
                int jdrr = 0;
                int limit = m;
                if (m > GameScreen.screenHeight) {
                    limit = GameScreen.screenHeight;
                }
                limit += jy > 0 ? jy : 0;
                int startY = i;
                for (int dd = startY; dd <= limit; dd++) {
                    G.setColor((start & 2139095040) >> 7 | (bright & 2139095040) >> 15 | (grow & 2139095040) >> 23);
                    start += dr;
                    bright += dg;
                    grow += db;
                    int jx = jdrr >> 16;
                    jdrr += jdrr_;
                    G.drawLine(r1 + jx, dd, E + jx, dd + jy);
                }
            } else {
                // Column gradient: columns run from x1 up to the second corner, clamped to the
                // screen width.
                int le = E;
                if (E > GameScreen.screenWidth) {
                    le = GameScreen.screenWidth;
                }
                for (int dd = r1; dd <= le; dd++) {
                    G.setColor((start & 2139095040) >> 7 | (bright & 2139095040) >> 15 | (grow & 2139095040) >> 23);
                    start += dr;
                    bright += dg;
                    grow += db;
                    G.drawLine(dd, i, dd, m);
                }
            }
            break;
        }
    }
}
