package com.meldador.render;

import com.meldador.config.GameScreen;
import com.meldador.config.sprite.SpriteSheet;

import javax.microedition.lcdui.Graphics;

/**
 * Draws one sprite record. Slot 1 holds the image, slot 2 is x, and slot 3 is y. Slots 4 (chain
 * count) and 5 (anchor) are read only when bit 0x200 is clear.
 */
public final class SpritePainter extends Renderer {

        /**
         * Paints a sprite at the given attribute offset.
         * Handles frame offsets, centering, anchor alignment, screen wrapping,
         * mirrored column drawing and the chained objects that follow the record.
         */
        @Override
        public final void paint(Graphics g, int i, GameScreen s) {
            // Skip hidden records (bit 8)
            short[] a;
            if (((a = s.attributes)[i] & 0x100) != 0) return;

            short r = 0;
            if ((a[i] & 0x200) == 0) {
                r = a[i + 4];
            }

            short bh = a[i + 2];
            int g2 = GameScreen.finishEvent(a[i + 3]);
            int ln = bh + s.offsetX;
            int k = g2 + s.offsetY;
            // The width is fetched before the range check. An out-of-range index leaves the frame
            // offsets at 0.
            int f = s.getSpriteWidth(a[i + 1] - 1);
            int n = 0;
            int l = 0;
            int w;

            // Slot 1 holds a 1-based image index
            w = a[i + 1] - 1;
            if (w < s.imageCount && w >= 0) {
                n = s.frameOffsets[w << 1];
                l = s.frameOffsets[(w << 1) + 1];
            }

            // The height comes from one shared cache, not from image w.
            int cw = s.imageHeightCache;

            // Bit 11 centres the frame. For example, width 20 and height 16 shift it by -10 and
            // -8.
            if ((a[i] & 0x800) != 0) {
                n -= f >> 1;
                l -= cw >> 1;
            }

            short anchor = 0;
            if ((a[i] & 0x200) == 0) {
                anchor = a[i + 5];
            }

            if (anchor != 0) {
                int len = GameScreen.horizontalOffset(anchor, (short) f);
                ln += len;
                int dp = GameScreen.verticalOffset(anchor, (short) cw);
                k += dp;
            }

            // Bit 10: wrap position on screen edges.
            if ((a[i] & 0x400) != 0) {
                // Steps of twice the screen size bring the position into ±screen size. For
                // example, width 240 turns 600 into 120. The screen size must be positive or these
                // loops never end.
                while (ln + n > GameScreen.screenWidth) {
                    ln -= GameScreen.screenWidth << 1;
                }
                while (ln + n < -GameScreen.screenWidth) {
                    ln += GameScreen.screenWidth << 1;
                }
                while (k + l > GameScreen.screenHeight) {
                    k -= GameScreen.screenHeight << 1;
                }
                while (k + l < -GameScreen.screenHeight) {
                    k += GameScreen.screenHeight << 1;
                }
            }

            // Track the main sprite's horizontal position (slot 0) for engine use
            if (0 == i) {
                // For example, with screenWidth 240, n + ln at 150 and loadProgress 0, this gives
                // -30.
                s.eventCount = (short)(-(n + ln - (GameScreen.screenWidth >> 1) - s.loadProgress));
            }

            // Boundary check: skip painting if entirely off-screen
            if (f > 0) {
                if ((a[i] & 0x2000) != 0) {
                    // Bit 13: draw horizontally mirrored, one 1px-wide clipped column at a time.
                    if (ln < GameScreen.screenWidth && k < GameScreen.screenHeight && ln + f > 0 && k + cw > 0) {
                        int startCol = ln + n;      // first drawn column
                        int endCol = startCol - f + 1;
                        int maxX = s.taskTimer;
                        int dep = s.taskTimer + s.clipX - 1;

                        // Screen column startCol + o shows source column f - 1 - o, because the
                        // frame is drawn at endCol + 2o. Only columns inside [taskTimer, taskTimer
                        // + clipX - 1] are drawn, with one drawFrame per column.
                        for (int o = 0; o < f; o++) {
                            int cx = o + startCol;
                            if (cx >= maxX && cx <= dep) {
                                g.setClip(cx, s.eventDuration, 1, s.taskContext);
                                s.drawFrame(g, w, endCol + (o << 1), k + l);
                            }
                        }

                        // Restores the clip from these fields.
                        g.setClip(s.taskTimer, s.eventDuration, s.clipX, s.taskContext);
                    }
                } else if (ln + n < GameScreen.screenWidth && k + l < GameScreen.screenHeight
                        && ln + n + f > 0 && k + l + cw > 0) {
                    s.drawFrame(g, w, ln + n, k + l);
                }
            }

            // Draw the chained objects relative to this sprite's position.
            if (r > 0) {
                // Children are placed at ln, k, which include the anchor and wrap shifts but not
                // the frame offsets or centring. The offsets are restored after the loop.
                int dx = ln - s.offsetX;
                int dy = k - s.offsetY;
                s.offsetX += dx;
                s.offsetY += dy;
                for (int j = 0; j < r; j++) {
                    // Chain entries start at offset 4 when bit 9 is set, else at offset 6
                    short bg;
                    s.renderObject(g, SpriteSheet.formatNumber(a[
                            (i == 0 ? 0 : (((bg = s.attributes[i]) & 0x200) != 0 ? i + 4 : i + 6)) + j]));
                }
                s.offsetX -= dx;
                s.offsetY -= dy;
            }
        }
    }
