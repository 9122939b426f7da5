/*
 * A stroke font read from a resource. readFont parses a byte header, then splits one data block at
 * 127 markers into a stroke list for each character from '!' upward. Character widths are measured
 * from the stroke x coordinates and cached, and string widths add the spacing after every
 * character. getStyledGlyph appends one extra segment for underline or strike-through. Space and
 * no-break space use a shared empty glyph and the width read from the header.
 */
package com.meldador.ui;

import java.io.DataInputStream;
import java.io.IOException;

import com.meldador.engine.GameEngine;

public final class FontResource {

    public int lineHeight;
    public int spacing = 2;
    public int gap = 2;
    public int referenceWidth = -1;
    /**
     * Entry i holds the strokes for character 33 + i.
     */
    private byte[][] glyphs;
    private int spaceWidth;
    private int yOffset;
    /**
     * A cached value of 0 means not yet measured, so a glyph whose measured width is 0 is measured
     * again on every call.
     */
    private int[] widthCache;
    private int baseline;
    private int ascent;
    private int marker;

    private static boolean initialized = false;

    public final byte[] getStyledGlyph(final char c, boolean underline,
                                       final boolean strikeThrough) {
        // Control characters have no glyph; drawChar then draws nothing.
        if (c < ' ') {
            return null;
        }
        // 160 is the Unicode no-break space. Both it and space return before the style step, so
        // they never get an underline or strike line.
        if ((c == ' ') || (c == 160)) {
            return emptyGlyph;
        }
        // '!' (33) maps to index 0; characters past the table return null.
        int index = c - 33;
        if (index >= this.glyphs.length) {
            return null;
        }
        // Unstyled glyphs are returned as the stored array. A styled glyph is a new array with
        // four extra bytes, so the stored stroke data is never altered.
        if (!strikeThrough && !underline) {
            return this.glyphs[index];
        }
        final byte[] styled = new byte[this.glyphs[index].length
                + 4];
        System.arraycopy(this.glyphs[index], 0, styled, 0,
                this.glyphs[index].length);
        // the line is appended as two extra x/y points
        int lineStart = (0 - this.spacing);
        // Strike-through is a segment at y = marker from -spacing to width - spacing. The
        // underline lies at lineHeight - baseline + yOffset and runs from -spacing to width +
        // spacing.
        if (strikeThrough) {
            styled[styled.length - 4] = (byte) lineStart;
            styled[styled.length - 3] = (byte) this.marker;
            styled[styled.length - 2] = (byte) (this.getCharWidth(c) - this.spacing);
            styled[styled.length - 1] = (byte) this.marker;
        }
        if (underline) {
            styled[styled.length - 4] = (byte) lineStart;
            styled[styled.length - 3] = (byte) (this.lineHeight
                    - this.baseline + this.yOffset);
            styled[styled.length - 2] = (byte) (this.getCharWidth(c) + this.spacing);
            styled[styled.length - 1] = (byte) (this.lineHeight
                    - this.baseline + this.yOffset);
        }
        return styled;
    }

    public final int getCharWidth(final char c) {
        if ((c == ' ') || (c == 160)) {
            return this.spaceWidth;
        }
        int index = c - 33;
        if ((index < 0) || (index >= this.glyphs.length)) {
            return 0;
        }
        if (this.widthCache[index] > 0) {
            return this.widthCache[index];
        }
        // Example: x coordinates 1, 4 and 2 give minX 1 and maxX 4, so the width is 3.
        byte minX = 10;
        byte maxX = 0;
        // x coordinates sit at the even offsets of the glyph data
        for (int i = 0; i < this.glyphs[index].length; i += 2) {
            if (this.glyphs[index][i] < minX) {
                minX = this.glyphs[index][i];
            }
            if (this.glyphs[index][i] > maxX) {
                maxX = this.glyphs[index][i];
            }
        }
        return this.widthCache[index] = maxX - minX;
    }

    public final int getGlyphWidth(final char c) {
        return this.getCharWidth(c);
    }

    public final int getFlaggedWidth(final String s, final int flags) {
        // Bold adds one pixel per character, as drawChar does.
        return (((0x1000000 & flags) != 0x0) ? s
                .length() : 0) + this.getStringWidth(s);
    }

    public final int getPartialWidth(final String s, final int offset,
                                     final int length) {
        if (s == null) {
            return 0;
        }
        // measures from the start of the string; offset is not applied
        int endIndex = length;
        if (s.length() < endIndex) {
            endIndex = s.length();
        }
        int width = 0;
        // Sums width plus spacing for the first length characters, or fewer if the string is
        // shorter.
        for (int i = 0; i < endIndex; ++i) {
            width += this.getCharWidth(s.charAt(i)) + this.spacing;
        }
        return width;
    }

    public final int getStringWidth(final String s) {
        if (s == null) {
            return 0;
        }
        int width;
        int i = width = 0;
        for (int length = s.length(); i < length; ++i) {
            width += this.getCharWidth(s.charAt(i)) + this.spacing;
        }
        return width;
    }

    public final int getLineHeight() {
        return this.lineHeight;
    }

    public final int getAscent() {
        return this.ascent;
    }

    public static final FontResource loadFont(final String s) {
        final FontResource font = new FontResource();
        // readFont returns null on an IOException.
        return readFont(new DataInputStream(GameEngine
                .openResourceStream(s)), font);
    }

    public static final FontResource readFont(
            final DataInputStream dataInputStream, final FontResource fontR) {
        FontResource font;
        try {
            if (fontR == null) {
                font = new FontResource();
            } else {
                font = fontR;
            }
            // Header layout: one skipped byte; then lineHeight, ascent, baseline, spaceWidth and
            // marker; a skipped byte; yOffset; another skipped byte; then the data length and
            // glyph count as ints, and one last skipped byte before the data.
            dataInputStream.readByte();
            font.lineHeight = dataInputStream.readByte();
            font.ascent = dataInputStream.readByte();
            font.baseline = dataInputStream.readByte();
            font.spaceWidth = dataInputStream.readByte();
            font.marker = dataInputStream.readByte();
            dataInputStream.readByte();
            font.yOffset = dataInputStream.readByte();
            dataInputStream.readByte();
            int dataLength = dataInputStream.readInt();
            int glyphCount = dataInputStream.readInt();
            dataInputStream.readByte();
            final byte[] data = new byte[dataLength];
            font.glyphs = new byte[glyphCount][];
            font.widthCache = new int[glyphCount];
            dataInputStream.readFully(data);
            // The stream is closed here, including a stream passed in by the caller.
            dataInputStream.close();
            // glyphs are stored one after another, each terminated by 127
            int start = 0;
            int glyphIndex = 0;
            // The inner loop runs to the next 127 or the end of the data, and the outer ++i steps
            // past the marker. For example, bytes 1 2 127 3 127 give the glyphs {1,2} and {3}.
            for (int i = 0; i < data.length; ++i) {
                for (; (i < data.length) && (data[i] != 127); ++i) {
                }
                final int length = i - start;
                final byte[] glyph = new byte[length];
                System.arraycopy(data, start, glyph, 0, length);
                start = i + 1;
                font.glyphs[glyphIndex] = glyph;
                ++glyphIndex;
            }
            // Set only after the glyphs are loaded, because getCharWidth reads them.
            font.referenceWidth = font.getCharWidth('W');
            return font;
        } catch (IOException ex) {
            return null;
        }
    }

    private FontResource() {
    }

    /**
     * Shared zero-length stroke list for spaces, so drawStrokes draws nothing for them.
     */
    private final byte[] emptyGlyph = new byte[0];
}
