package com.meldador.render;

import com.meldador.engine.script.SpriteSheet;
import com.meldador.config.GameScreen;

import javax.microedition.lcdui.Graphics;

/**
 * Clip group: sets or narrows the clip and draws its children.
 * Group struct: [flags:u16][childCount:u16][x:u16][y:u16][w:u16][h:u16]
 *               [saved clip x, y, w, h][children...]
 */
public final class ClipGroup extends Renderer {
    @Override
    public final void render(Graphics G, int X, GameScreen screen) {
        short[] B = screen.data;
        short r1 = B[X];       // flags
        short n = B[X + 1];    // child count

        // Flag 2048 resets the clip to the whole screen and returns without drawing the children.
        if ((r1 & 2048) != 0) {
            // Clip to the whole screen
            screen.clipX = screen.clipY = (short)0;
            screen.clipWidth = GameScreen.screenWidth;
            screen.clipHeight = GameScreen.screenHeight;
            G.setClip(screen.clipX, screen.clipY, screen.clipWidth, screen.clipHeight);
            return;
        }

        // Without flag 1024 the clip is replaced and the method returns, so no children are drawn
        // and nothing is restored.
        if ((r1 & 1024) == 0) {
            // Replace the current clip with this group's bounds
            screen.clipX = (short)(B[X + 2] + screen.offsetX);
            screen.clipY = (short)(GameScreen.scaleByHeight(B[X + 3]) + screen.offsetY);
            screen.clipWidth = B[X + 4];
            screen.clipHeight = (short)GameScreen.scaleByHeight(B[X + 5]);
            G.setClip(screen.clipX, screen.clipY, screen.clipWidth, screen.clipHeight);
            return;
        } else if ((r1 & 256) == 0) {
            // Intersect the current clip with this group's region; the old
            // clip is saved here and restored after the children.
            short rx = (short)(B[X + 2] + screen.offsetX);
            short ry = (short)(GameScreen.scaleByHeight(B[X + 3]) + screen.offsetY);
            // The old clip is kept in words 6 to 9 of this group; the restore at the end reads it
            // back from there.
            B[X + 6] = screen.clipX;
            B[X + 7] = screen.clipY;
            B[X + 8] = screen.clipWidth;
            B[X + 9] = screen.clipHeight;
            // Intersect new region with current clip
            int cx = rx > screen.clipX ? rx : screen.clipX;
            int cy = ry > screen.clipY ? ry : screen.clipY;
            // Moving the left edge right shrinks the width by the same amount. E.g. clip x 0 w 100
            // with region x 30 gives x 30 w 70.
            screen.clipWidth = screen.clipWidth -= cx - screen.clipX;
            screen.clipX = (short)cx;
            screen.clipHeight = screen.clipHeight -= cy - screen.clipY;
            screen.clipY = (short)cy;
            // Limit to the region's size
            int rw = B[X + 4];
            int rh = (short)GameScreen.scaleByHeight(B[X + 5]);
            if (rw < screen.clipWidth) {
                screen.clipWidth = (short)rw;
            }
            if (rh < screen.clipHeight) {
                screen.clipHeight = (short)rh;
            }
            // Skip children if region collapsed to zero
            if (screen.clipWidth <= 0 || screen.clipHeight <= 0) {
                // A collapsed region draws no children, but the saved clip is still restored
                // below.
                n = (short)0;
            } else {
                G.setClip(screen.clipX, screen.clipY, screen.clipWidth, screen.clipHeight);
            }
        }

        for (int k = 0; k < n; k++) {
            // Child indices start at word 10, after the six header words and the four saved clip
            // words.
            screen.drawObject(G, SpriteSheet.toIndex(B[X + 2 + 8 + k]));
        }

        // Restore the clip saved before the children were drawn
        if ((r1 & 256) == 0) {
            screen.clipX = B[X + 6];
            screen.clipY = B[X + 7];
            screen.clipWidth = B[X + 8];
            screen.clipHeight = B[X + 9];
            G.setClip(screen.clipX, screen.clipY, screen.clipWidth, screen.clipHeight);
        }
    }
}
