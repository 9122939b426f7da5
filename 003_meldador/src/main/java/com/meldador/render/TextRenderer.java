/*
 * Draws one string from the screen's string table into an object's box through TablePainter. Word
 * 8 picks the string, and word 9 packs the alignment bits that become TablePainter flags. Lines
 * are broken to the box width first. Unless alignment 2 or bit 64 is set, text wider than the box
 * slides back and forth inside a narrowed clip.
 */
package com.meldador.render;

import com.meldador.config.GameScreen;
import com.meldador.ui.TablePainter;

import javax.microedition.lcdui.Graphics;

/**
 * Text renderer: draws a string of the screen's string table inside a box,
 * scrolling it back and forth when it is wider than the box.
 */
public class TextRenderer extends Renderer {
    @Override
    public void render(Graphics G, int X, GameScreen screen) {
        short[] B = screen.data;
        if ((B[X] & 256) != 0) return;
        var font = screen.fonts[B[X + 5] - 1];
        // The spacing is set on the shared font object, so it stays in effect for that font until
        // another object sets it.
        font.spacing = B[X + 10] + 2;

        String text = screen.strings[B[X + 8]];
        if (text == null) return;
        int textAlign = B[X + 9] & 7;
        int vAlign = B[X + 9] & 56;
        int jflip = 0;
        if ((B[X] & 1024) != 0) jflip = 256;
        int flags;
        switch (textAlign) {
        case 2:
            flags = jflip | 65536;
            break;
        case 4:
            flags = jflip | 524288;
            break;
        // Every alignment other than 2 and 4 maps to 262144, which is the same bit that reverses
        // the scroll direction below.
        default:
            flags = jflip | 262144;
            break;
        }
        switch (vAlign) {
        case 16:
            flags |= 131072;
            break;
        }
        if ((B[X + 9] & 64) != 0) flags |= 4;
        G.setColor(B[X + 6] | B[X + 7] << 15);
        // This is how many font lines fit in the box height; for example, 40 / (12 + 2) = 2. Only
        // the scrolling draw passes it on, while the plain draw passes 0.
        byte lineSpacing = (byte)(B[X + 4] / (font.getHeight() + 2));
        byte extraAfter = lineSpacing;
        int[][] nl = null;
        nl = TablePainter.breakLines(text, font, B[X + 3], flags);
        short padLeft = screen.getAttribute((short) 92, (byte) 0);
        short padTop = screen.getAttribute((short) 92, (byte) 1);
        short padRight = screen.getAttribute((short) 92, (byte) 2);
        short padBottom = screen.getAttribute((short) 92, (byte) 3);
        int textY = GameScreen.scaleByHeight(B[X + 2]);
        // Object 116 keeps its y offset relative to object 115
        if (X == screen.getObjectIndex(116)) {
            short anchor = (short) screen.getObjectIndex(115);
            int numPlayerTextOffset = B[X + 2] - B[anchor + 3];
            textY = GameScreen.scaleByHeight(B[anchor + 3]) + numPlayerTextOffset;
        }
        // Text wider than its box scrolls back and forth
        if ((flags & 4) == 0 && (flags & 0x10000) == 0) {
            int fullW = font.stringWidth(text);
            if (fullW > B[X + 3] + padRight && fullW > font.charWidth << 1) {
                int maxScroll = fullW - (B[X + 3] + padRight);
                int speed = maxScroll < 10 ? 1000 : maxScroll * 100;
                // t follows a triangle wave with a period of 2*speed+750 ms. For maxScroll 50,
                // speed is 5000 and the period is 10750, giving a shift of 47 at the period start
                // and -2 at its middle.
                int t = (int)(Math.abs(System.currentTimeMillis() % ((speed << 1) + 750) - speed) - 250);
                int shift = t * maxScroll / speed;
                if ((flags & 0x40000) != 0) shift = -shift;  // reversed direction
                // The clip is narrowed only horizontally and is restored after drawing, so later
                // objects are not cut.
                int savedClipX = G.getClipX();
                int savedClipY = G.getClipY();
                int savedClipW = G.getClipWidth();
                int savedClipH = G.getClipHeight();
                G.setClip(B[X + 1] + screen.offsetX + padLeft, savedClipY, B[X
                        + 3] + padRight, savedClipH);
                TablePainter.draw(font, G, text, B[X + 1] + screen.offsetX + padLeft + shift, textY + screen.offsetY + padTop, B[X + 3] + padRight, GameScreen.scaleByHeight(B[X
                        + 4]) + padBottom, flags, nl, extraAfter);
                G.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
                return;
            }
        }
        TablePainter.draw(font, G, text, B[X + 1] + screen.offsetX + padLeft, textY + screen.offsetY + padTop, B[X + 3] + padRight, GameScreen.scaleByHeight(B[X
                + 4]) + padBottom, flags, nl, 0);
    }
}
