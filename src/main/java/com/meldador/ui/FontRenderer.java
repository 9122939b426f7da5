/*
 * Draws text in a bitmap font whose glyphs are lists of line strokes, and splits text into lines
 * that fit a width. wrapText measures the characters and returns line end indices and line widths.
 * drawLines takes that pair and places each line with horizontal and vertical alignment, skipping
 * lines outside the clip. drawWrapped either passes such a wrap to drawLines or draws one aligned
 * line through drawTruncated, which can shorten it with "...". Every drawing path ends in
 * drawChar, whose returned advance moves x along.
 */
package com.meldador.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class FontRenderer {
    /**
     * The characters wrapText may end a line after; isBreakChar scans them one by one.
     */
    private static final char[] breakChars = new char[]{32, 59, 33, 63, 45};
    /**
     * Colour of the shadow passes; drawChar puts the caller's colour back after using it.
     */
    private static int defaultColor = 0xff000000;

    /**
     * Flag bits 0x2000000 and 0x4000000 pick the glyph variant. The advance is returned even when
     * no glyph exists, so a missing glyph still takes space: width 5, spacing 1 and bold give 5 +
     * 1 + 1 = 7.
     */
    public static final int drawChar(final Graphics graphics, final char c, final FontResource bitmapFont, final int x, final int y, final long flags) {
        final byte[] styledGlyph;
        if ((styledGlyph = bitmapFont.getStyledGlyph(c, (flags & 0x2000000L) != 0x0L, (flags & 0x4000000L) != 0x0L)) != null) {
            // Shadow
            if ((flags & 0x100L) != 0x0L) {
                // The shadow changes the Graphics colour, so the caller's colour is saved here and
                // restored at the end of the shadow pass.
                final int color = graphics.getColor();
                graphics.setColor(FontRenderer.defaultColor);
                // With bold set, the shadow is drawn twice, at (+1, +2) and (+2, +2), so it covers
                // the glyph widened by the extra bold pass.
                if ((flags & 0x1000000L) != 0x0L) {
                    drawStrokes(graphics, x + 1, y + 2, styledGlyph);
                    drawStrokes(graphics, x + 2, y + 2, styledGlyph);
                }
                else {
                    drawStrokes(graphics, x + 1, y + 1, styledGlyph);
                }
                graphics.setColor(color);
            }
            // Bold: the glyph is drawn a second time one pixel to the right
            if ((flags & 0x1000000L) != 0x0L) {
                drawStrokes(graphics, x + 1, y, styledGlyph);
            }
            // The main pass comes last so it lies over the shadow and bold passes.
            drawStrokes(graphics, x, y, styledGlyph);
        }
        return bitmapFont.getCharWidth(c) + bitmapFont.spacing + (((flags & 0x1000000L) != 0x0L) ? 1 : 0);
    }

    // Each stroke is four bytes (x1, y1, x2, y2) relative to the origin; the switch unrolls the drawing loop.
    private static final void drawStrokes(final Graphics graphics, final int x, final int y, final byte[] strokes) {
        // index starts at -1 because every read pre-increments it. length >> 2 counts whole
        // four-byte strokes, so any trailing bytes are ignored.
        int index = -1;
        switch (strokes.length >> 2) {
            default: {
                // Above 11 strokes, this loop draws count - 11 lines and then falls through cases
                // 11 to 1 for the rest: 14 strokes give 3 here plus 11 below.
                for (int i = strokes.length >> 2; i > 11; --i) {
                    graphics.drawLine(x + strokes[++index], y + strokes[++index], x + strokes[++index], y + strokes[++index]);
                }
            }
            case 11: {
                graphics.drawLine(x + strokes[++index], y + strokes[++index], x + strokes[++index], y + strokes[++index]);
            }
            case 10: {
                graphics.drawLine(x + strokes[++index], y + strokes[++index], x + strokes[++index], y + strokes[++index]);
            }
            case 9: {
                graphics.drawLine(x + strokes[++index], y + strokes[++index], x + strokes[++index], y + strokes[++index]);
            }
            case 8: {
                graphics.drawLine(x + strokes[++index], y + strokes[++index], x + strokes[++index], y + strokes[++index]);
            }
            case 7: {
                graphics.drawLine(x + strokes[++index], y + strokes[++index], x + strokes[++index], y + strokes[++index]);
            }
            case 6: {
                graphics.drawLine(x + strokes[++index], y + strokes[++index], x + strokes[++index], y + strokes[++index]);
            }
            case 5: {
                graphics.drawLine(x + strokes[++index], y + strokes[++index], x + strokes[++index], y + strokes[++index]);
            }
            case 4: {
                graphics.drawLine(x + strokes[++index], y + strokes[++index], x + strokes[++index], y + strokes[++index]);
            }
            case 3: {
                graphics.drawLine(x + strokes[++index], y + strokes[++index], x + strokes[++index], y + strokes[++index]);
            }
            case 2: {
                graphics.drawLine(x + strokes[++index], y + strokes[++index], x + strokes[++index], y + strokes[++index]);
            }
            case 1: {
                graphics.drawLine(x + strokes[++index], y + strokes[++index], x + strokes[++index], y + strokes[++index]);
            }
            // A glyph with no strokes draws nothing.
            case 0: {}
        }
    }

    public static final void drawTruncated(final Graphics graphics, final FontResource bitmapFont, final String text, int x, final int y, final long flags, final int maxWidth) {
        int length = text.length();
        // Without flag 0x8 the whole string is drawn whatever its width, and maxWidth is unused.
        if ((flags & 0x8L) > 0L) {
            int textWidth;
            if ((textWidth = bitmapFont.getStringWidth(text)) > maxWidth) {
                final int stringWidth = bitmapFont.getStringWidth("...");
                // One character is dropped before the loop measures anything. Characters are then
                // dropped until prefix + "..." + spacing fits. With maxWidth 100, "..." 9 and
                // spacing 1, the prefix must reach 90 or less, or zero width.
                --length;
                while (textWidth + stringWidth + bitmapFont.spacing > maxWidth && textWidth > 0) {
                    --length;
                    textWidth = bitmapFont.getPartialWidth(text, 0, length);
                }
            }
            for (int i = 0; i < length; ++i) {
                x += drawChar(graphics, text.charAt(i), bitmapFont, x, y, flags);
            }
            // "..." is added only when characters were dropped, at the x where the prefix ended.
            if (length < text.length()) {
                drawText(graphics, bitmapFont, "...", x, y, flags);
            }
        }
        else {
            for (int j = 0; j < length; ++j) {
                x += drawChar(graphics, text.charAt(j), bitmapFont, x, y, flags);
            }
        }
    }

    /**
     * Draws count characters from start, each one placed at the advance returned by the one
     * before, so s must hold at least start + count characters.
     */
    private static void drawCharRange(final Graphics graphics, final FontResource bitmapFont, final String s, final int start, final int count, int x, final int y, final long flags) {
        for (int i = start; i < start + count; ++i) {
            x += drawChar(graphics, s.charAt(i), bitmapFont, x, y, flags);
        }
    }

    public static final void drawText(final Graphics graphics, final FontResource bitmapFont, final String s, final int x, final int y, final long flags) {
        drawCharRange(graphics, bitmapFont, s, 0, s.length(), x, y, flags);
    }

    /**
     * Flag 0x4 selects multi-line drawing from a wrapText result, where lineCount 0 means all of
     * its lines. Otherwise one line is drawn. If none of 0x10000, 0x40000 or 0x80000 is set,
     * nothing is drawn.
     */
    public static final void drawWrapped(final FontResource bitmapFont, final Graphics graphics, final String s, final int x, int y, final int width, final int height, final int flags, final int[][] array, final int lineCount) {
        if ((flags & 0x4) != 0x0) {
            drawLines(graphics, bitmapFont, s, array, 0, (lineCount == 0) ? array[0].length : lineCount, x, y, width, height, flags);
            return;
        }
        if ((flags & 0x20000) != 0x0) {
            final int lineHeight;
            if ((lineHeight = bitmapFont.lineHeight + bitmapFont.gap) < height) {
                // Shift binds looser than minus, so this is (height - lineHeight) / 2: height 30
                // with line height plus gap 14 moves y down 8.
                y += height - lineHeight >> 1;
            }
        }
        if ((flags & 0x10000) != 0x0) {
            // Centring uses the full string width, even when drawTruncated later shortens it.
            drawTruncated(graphics, bitmapFont, s, x + (width >> 1) - (bitmapFont.getStringWidth(s) >> 1), y, flags, width);
        }
        else if ((flags & 0x40000) != 0x0) {
            drawTruncated(graphics, bitmapFont, s, x, y, flags, width);
        }
        else if ((flags & 0x80000) != 0x0) {
            // Right alignment leaves one pixel free at the right edge.
            drawTruncated(graphics, bitmapFont, s, x + width - bitmapFont.getStringWidth(s) - 1, y, flags, width);
        }
    }

    public static final void drawLines(final Graphics graphics, final FontResource bitmapFont, final String s, final int[][] array, final int firstLine, final int endLine, final int x, final int y, final int width, final int height, final long flags) {
        int lineY = y;

        final int clipY;
        final int clipBottom = (clipY = graphics.getClipY()) + graphics.getClipHeight();
        final int[] lineEnds = array[0];
        final int[] lineWidths = array[1];
        int lineStart = 0;
        // Each line's start is the previous line's end, so drawing can begin at any wrapped line.
        if (firstLine > 0) {
            lineStart = lineEnds[firstLine - 1];
        }
        if ((flags & 0x20000L) != 0x0L) {
            int textHeight;
            if (endLine != firstLine) {
                // With lineHeight 12 and gap 2, three lines take 42; in a height of 60, lineY
                // moves down (60 - 42) / 2 = 9.
                textHeight = (endLine - firstLine) * (bitmapFont.lineHeight + bitmapFont.gap);
            }
            else {
                // With no lines to draw, the computed height still yields a shift of half a line
                // step when it is below height.
                textHeight = height - bitmapFont.lineHeight - bitmapFont.gap;
            }
            if (textHeight < height) {
                lineY += (height - textHeight >> 1);
            }
        }
        for (int line = firstLine; line < endLine; ++line) {
            // Stops once a line starts below the clip or the wrap has no more widths.
            if (lineY > clipBottom || line >= lineWidths.length) {
                break;
            }
            final int lineX;
            if ((flags & 0x10000L) != 0x0L) {
                lineX = x + (width - lineWidths[line] >> 1);
            }
            else if ((flags & 0x80000L) != 0x0L) {
                lineX = x + width - lineWidths[line];
            }
            else {
                lineX = x;
            }
            // Lines ending above the clip are not drawn, but lineStart and lineY still advance, so
            // the lines after them keep their positions.
            if (lineY + bitmapFont.lineHeight > clipY) {
                drawCharRange(graphics, bitmapFont, s, lineStart, lineEnds[line] - lineStart, lineX, lineY, flags);
            }
            lineStart = lineEnds[line];
            lineY += bitmapFont.lineHeight + bitmapFont.gap;
        }
    }

    private static boolean isBreakChar(final char c) {
        for (int i = 0; i < FontRenderer.breakChars.length; ++i) {
            if (c == FontRenderer.breakChars[i]) {
                return true;
            }
        }
        return false;
    }

    // Returns the end index of each line in [0] and the pixel width of each line in [1].
    public static final int[][] wrapText(final String s, final FontResource bitmapFont, final int maxWidth, final int flags) {
        final char[] charArray;
        // A null string gives two empty arrays. So do maxWidth of 5 or less and strings under
        // three characters, for which drawLines then draws no line.
        if (s == null) {
            return new int[2][0];
        }
        if ((charArray = s.toCharArray()) != null && maxWidth > 5 && charArray.length > 2) {
            final Vector lineEnds = new Vector();
            final Vector lineWidths = new Vector();
            int lineStart = 0;
            int lineWidth = 0;
            int spacing = bitmapFont.spacing;
            // Bold adds one pixel per character, matching drawChar's advance.
            if ((flags & 0x1000000) != 0x0) {
                ++spacing;
            }
            final int count = charArray.length;
            for (int pos = 0; pos < count; ++pos) {
                char c;
                // A line break closes the current line at pos with the width measured so far.
                if ((c = charArray[pos]) == '\n' || c == '\r') {
                    lineEnds.addElement(new Integer(pos));
                    lineWidths.addElement(new Integer(lineWidth));
                    lineStart = pos + 1;
                    lineWidth = 0;
                }
                else {
                    lineWidth += bitmapFont.getCharWidth(c) + spacing;
                    final int fullWidth;
                    // A line overflows as soon as its width reaches maxWidth, not only when it
                    // exceeds it.
                    if ((fullWidth = lineWidth) >= maxWidth) {
                        int breakPos = pos - 1;
                        boolean broken = false;
                        // Walks back from the character before pos toward lineStart, taking each
                        // character's width off the line, looking for a break character.
                        while (breakPos > lineStart) {
                            lineWidth -= bitmapFont.getCharWidth(charArray[breakPos]) + spacing;
                            if (isBreakChar(charArray[breakPos])) {
                                // The line ends just after the break character unless that is the
                                // text's last index.
                                if (breakPos + 1 < count) {
                                    ++breakPos;
                                }
                                lineWidths.addElement(new Integer(lineWidth));
                                lineEnds.addElement(new Integer(breakPos));
                                pos = breakPos;
                                if (breakPos > 0) {
                                    // pos is set one before the new start because the for loop's
                                    // ++pos follows.
                                    --pos;
                                }
                                lineStart = breakPos;
                                lineWidth = 0;
                                broken = true;
                                break;
                            }
                            --breakPos;
                        }
                        // No break character was found: the line ends before the character that
                        // overflowed. That character loses its width here and, with --pos, is
                        // measured again on the next line.
                        if (!broken) {
                            final int width = fullWidth - (bitmapFont.getCharWidth(charArray[pos]) + spacing);
                            --pos;
                            lineWidths.addElement(new Integer(width));
                            lineEnds.addElement(new Integer(pos));
                            lineWidth = 0;
                        }
                    }
                }
            }
            // The text's last line is always added, ending at its length, even if it is empty.
            lineWidths.addElement(new Integer(lineWidth));
            lineEnds.addElement(new Integer(count));
            // Row 0 gets the end indices and row 1 the widths, one column per line, in the order
            // they were found.
            final int[][] array = new int[2][lineEnds.size()];
            for (int line = 0; line < lineEnds.size(); ++line) {
                array[0][line] = ((Integer) lineEnds.elementAt(line)).intValue();
                array[1][line] = ((Integer) lineWidths.elementAt(line)).intValue();
            }
            lineWidths.removeAllElements();
            lineEnds.removeAllElements();
            return array;
        }
        return new int[2][0];
    }
}
