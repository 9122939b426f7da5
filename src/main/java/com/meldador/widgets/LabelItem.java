/*
 * Draws a text label record from engine.shortData at offset i. It reads font, string, alignment
 * and colour from the record's slots, wraps the text to the box width, and fits as many lines as
 * the box height allows. If a label that is neither wrapped nor centred is wider than its box, it
 * slides sideways over time inside a narrowed clip.
 */
package com.meldador.widgets;

import com.meldador.engine.GameEngine;
import com.meldador.ui.FontRenderer;
import javax.microedition.lcdui.Graphics;

public class LabelItem extends RenderBase {
    public void draw(Graphics graphics, int i, GameEngine engine)
    {
        short[] links = engine.shortData;
        if ((links[i] & 256) != 0) return;
        // The spacing is set on the shared font object, so it stays in effect for later text drawn
        // with that font.
        engine.fontTable[links[i + 5] - 1].spacing = links[i + 10] + 2;
        String  text;
        if ((text = engine.strings[links[i + 8]]) == null) return;
        int     alignBits  = links[i + 9] & 7;
        int     textFlags;
        int     valignBits = links[i + 9] & 56;
        int     flipFlags  = 0;
        if ((links[i] & 1024) != 0) {
            flipFlags = 256;
        }
        // The low three bits set the horizontal anchor: 2 gives 0x10000, 4 gives 0x80000, and any
        // other value gives 0x40000.
        switch (alignBits) {
            default:
                textFlags = flipFlags | 0x40000;
                break;
            case 2:
                textFlags = flipFlags | 0x10000;
                break;
            case 4:
                textFlags = flipFlags | 0x80000;
        }
        switch (valignBits) {
            case 16:
                textFlags |= 0x20000;
        }
        // Bit 0x40 sets flag 4, which also turns off the scrolling below.
        if ((links[i + 9] & 0x40) != 0) {
            textFlags |= 4;
        }
        graphics.setColor(links[i + 6] | links[i + 7] << 15);
        // Each line takes the line height plus 2, so a height of 40 with a line height of 8 gives
        // 4 lines.
        byte    lineCount = (byte)(links[i + 4] / (engine.fontTable[links[i + 5] - 1].getLineHeight() + 2));
        int[][] lines = FontRenderer.wrapText(text, engine.fontTable[links[i + 5] - 1], links[i + 3], textFlags);
        short   insetX = engine.getObjectAttribute((short)104, (byte)0);
        short   insetY = engine.getObjectAttribute((short)104, (byte)1);
        short   insetW = engine.getObjectAttribute((short)104, (byte)2);
        short   insetH = engine.getObjectAttribute((short)104, (byte)3);
        int     textY  = GameEngine.scaleY(links[i + 2]);
        // The label at object 147 keeps its unscaled distance from object 146's y, and only the
        // anchor's y is scaled.
        if (i == engine.getObjectByIndex(147)) {
            short   anchor  = (short)engine.getObjectByIndex(146);
            int     offsetY = links[i + 2] - links[anchor + 3];
            textY = GameEngine.scaleY(links[anchor + 3]) + offsetY;
        }
        int textWidth;
        if ((textFlags & 4) == 0 && (textFlags & 65536) == 0
                && (textWidth = engine.fontTable[links[i + 5] - 1].getStringWidth(text)) > links[i + 3] + insetW
                && textWidth > engine.fontTable[links[i + 5] - 1].referenceWidth << 1) {
            // Text is wider than the box: scroll it back and forth over time
            int overflow = textWidth - (links[i + 3] + insetW);
            // Worked example: an overflow of 20 gives a period of 2000 and a 4750 ms cycle. The
            // value -250..2499 times 20/2000 then sweeps the offset from about -2 to 24 pixels and
            // back.
            int period   = overflow < 10 ? 1000 : overflow * 100;
            int scroll   = overflow * ((int) Math.abs(System.currentTimeMillis() % ((period << 1) + 750) - period) - 250) / period;
            // Left-anchored text moves the opposite way.
            if ((textFlags & 0x40000) != 0) {
                scroll = -scroll;
            }
            // The old clip is saved here and restored after drawing, so the narrower horizontal
            // clip does not affect later drawing.
            int clipX      = graphics.getClipX();
            int clipY      = graphics.getClipY();
            int clipWidth  = graphics.getClipWidth();
            int clipHeight = graphics.getClipHeight();
            graphics.setClip(links[i + 1] + engine.drawOffsetX + insetX, clipY, links[i + 3] + insetW, clipHeight);
            FontRenderer.drawWrapped(engine.fontTable[links[i + 5] - 1], graphics, text, links[i + 1] + engine.drawOffsetX + insetX + scroll, textY + engine.drawOffsetY + insetY, links[i + 3] + insetW, GameEngine.scaleY(links[i + 4]) + insetH, textFlags, lines, lineCount);
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            return;
        }
        // Text that fits is drawn in place without changing the clip.
        FontRenderer.drawWrapped(engine.fontTable[links[i + 5] - 1], graphics, text, links[i + 1] + engine.drawOffsetX + insetX, textY + engine.drawOffsetY + insetY, links[i + 3] + insetW, GameEngine.scaleY(links[i + 4]) + insetH, textFlags, lines, lineCount);
    }

}
