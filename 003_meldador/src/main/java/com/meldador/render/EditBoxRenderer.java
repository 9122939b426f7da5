/*
 * Keeps an edit box tied to a scene object and paints it each frame. Word 9 holds a 1-based index
 * into the screen's edit box array, and 0 means none yet. An existing box only has its bounds
 * refreshed; otherwise a box is allocated and its index is stored back.
 */
package com.meldador.render;

import com.meldador.config.GameScreen;
import com.meldador.ui.ChatLine;

import javax.microedition.lcdui.Graphics;

/**
 * Edit box renderer. The 1-based edit box index is kept in B[X+9];
 * a box is allocated on first use.
 */
public final class EditBoxRenderer extends Renderer {
    @Override
    public final void render(Graphics G, int X, GameScreen screen) {
        short[] B = screen.data;
        if ((B[X] & 256) != 0) {
            return;
        }
        ChatLine lib = null;
        if (B[X + 9] > 0) {
            lib = screen.editBoxes[B[X + 9] - 1];
        }
        if (B[X + 9] != 0 && lib != null) {
            // Existing box: update its bounds
            lib.setBounds(B[X + 1] + screen.offsetX, GameScreen.scaleByHeight(B[X + 2]) + screen.offsetY, B[X + 3], GameScreen.scaleByHeight(B[X + 4]));
        } else {
            // Allocate a new box inside the padded bounds
            short padLeft = screen.getAttribute((short) 92, (byte) 0);
            short padTop = screen.getAttribute((short) 92, (byte) 1);
            short padRight = screen.getAttribute((short) 92, (byte) 2);
            short padBottom = screen.getAttribute((short) 92, (byte) 3);
            // The new box is moved and grown by the four padding values of attribute 92, and its
            // colour joins words 6 and 7 into one int.
            B[X + 9] = screen.allocEditBox(screen.fonts[B[X + 5] - 1], (long)0, B[X + 6]
                | B[X + 7] << 15, B[X + 1] + screen.offsetX + padLeft, GameScreen.scaleByHeight(B[X + 2]) + screen.offsetY + padTop, B[X + 3]
                + padRight, GameScreen.scaleByHeight(B[X + 4]) + padBottom, B[X + 8]);
            // A returned 0 means no box was free. The index stays 0, so the next render tries to
            // allocate again.
            if (B[X + 9] == 0) {
                System.out.println("Out of edit boxxes!!!!");
                return;
            }
            lib = screen.editBoxes[B[X + 9] - 1];
        }
        lib.paint(G);
        screen.pendingEffect = B[X + 9];
    }
}
