/*
 * Holds the state of a scrolling text box: its bounds, the wrapped lines of its text, and a window
 * of visible lines with a scroll-bar thumb. setBounds must run before setText. setText wraps the
 * text to the width and sizes the thumb from the visibleLines value that setBounds derives.
 * handleKey then moves the topLine..bottomLine window one line at a time and can wrap around at
 * either end. scrollIndex tracks the steps that place the thumb.
 */
package com.meldador.ui;

import com.meldador.core.Countdown;

public final class MenuWidget {
    public short x;
    public short y;
    public short width;
    public short height;
    public int padding;
    public String text;
    public boolean enabled;
    public boolean focused;
    public int cursor;
    public Countdown event;
    /**
     * topLine and bottomLine are inclusive indices of the first and last visible wrapped line.
     */
    public int topLine;
    public int bottomLine;
    public int visibleLines;
    /**
     * Count of line steps from the top; the thumb is drawn scrollStep * scrollIndex / 100 pixels
     * down.
     */
    public short scrollIndex;
    public int scrollStep;
    public short thumbHeight;
    /**
     * Wrap result from FontRenderer; lineMetrics[0].length is used throughout as the number of
     * wrapped lines.
     */
    public int[][] lineMetrics;
    public FontResource font;
    public int textFlags;
    public String hint;
    public boolean wordWrap;
    public boolean autoScroll;
    private boolean pressed;
    public int selectionStart;
    public int selectionEnd;
    public int selectionColor;
    public int borderColor;
    public boolean circular;
    public boolean locked;

    public MenuWidget(final FontResource font) {
        super();
        this.padding = 4;
        this.enabled = false;
        this.cursor = 0;
        this.event = null;
        this.autoScroll = true;
        this.text = "";
        this.x = 0;
        this.y = 0;
        this.width = 0;
        this.height = 0;
        this.topLine = 0;
        this.visibleLines = 0;
        this.thumbHeight = 0;
        this.scrollStep = 0;
        this.scrollIndex = 0;
        this.textFlags = 65536;
        this.bottomLine = 0;
        this.font = font;
        this.wordWrap = false;
        this.pressed = false;
        this.locked = false;
        this.circular = false;
        this.selectionStart = -1;
        this.selectionEnd = -1;
        this.selectionColor = -1;
        this.borderColor = -3355444;
    }

    public final void setText(final String text) {
        this.text = text;
        // Lines are wrapped to the inner width, which leaves padding on both sides.
        this.lineMetrics = FontRenderer.wrapText(this.text, this.font, this.width - (this.padding << 1), this.textFlags);
        if (this.lineMetrics[0].length < this.visibleLines) {
            this.bottomLine = this.lineMetrics[0].length - 1;
        }
        // Equal counts skip the sizing, which keeps the scrollStep divisor non-zero. Example:
        // height 100, padding 4 and 8 visible of 16 lines give a thumb of 92*8/16 = 46 and a step
        // of 54*100/8 = 675, so at scrollIndex 8 the thumb sits at 54 = 100 - 46.
        if (this.lineMetrics[0].length != this.visibleLines) {
            this.thumbHeight = (short)((this.height - (this.padding << 1)) * this.visibleLines / this.lineMetrics[0].length);
            this.scrollStep = (this.height - this.thumbHeight) * 100 / (this.lineMetrics[0].length - this.visibleLines);
        }
    }

    public final void setBounds(final int x, final int y, final int width, final int height, final boolean resetBottom) {
        this.x = (short)x;
        this.y = (short)y;
        this.width = (short)width;
        this.height = (short)height;
        // Each line takes lineHeight + 2 pixels; for example, height 100, padding 4 and lineHeight
        // 10 give 92 / 12 = 7 visible lines.
        this.visibleLines = (this.height - (this.padding << 1)) / (this.font.lineHeight + 2);
        // Passing false keeps the current bottomLine, so a resize does not move the scroll window.
        if (resetBottom) {
            this.bottomLine = this.visibleLines - 1;
        }
    }

    public final void handleKey(final int keyMask) {
        switch (keyMask) {
            // Digit 8 or down
            case 16384:
            // At the last line the window stops, or, with circular set, jumps back to the first
            // visibleLines lines.
            case 536870912: {
                if (this.bottomLine == this.lineMetrics[0].length - 1) {
                    if (!this.circular) {
                        break;
                    }
                    this.topLine = 0;
                    this.bottomLine = this.topLine + this.visibleLines - 1;
                    this.scrollIndex = 0;
                    break;
                }
                ++this.topLine;
                ++this.bottomLine;
                ++this.scrollIndex;
                break;
            }
            // Digit 2 or up
            case 1048576:
            // At the top the window stops, or, with circular set, jumps to show the last
            // visibleLines lines.
            case 1073741824: {
                if (this.topLine == 0) {
                    if (!this.circular) {
                        break;
                    }
                    this.bottomLine = this.lineMetrics[0].length - 1;
                    this.topLine = this.bottomLine - this.visibleLines + 1;
                    this.scrollIndex = (short)(this.bottomLine - this.visibleLines + 1);
                    break;
                }
                --this.topLine;
                --this.bottomLine;
                --this.scrollIndex;
                break;
            }
        }
    }
}
