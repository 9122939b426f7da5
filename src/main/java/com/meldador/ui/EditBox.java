/*
 * A single-line text field driven by phone key masks. Digit keys enter letters multi-tap style:
 * the last typed character stays pending while the same key is pressed again. Mask 2048 toggles
 * letter case, the left mask deletes, the right mask commits, and mask 0 delivers raw characters.
 * paint clips to the box, scrolls long text so its end stays visible, and blinks a cursor once
 * prepareInput has made the box active.
 */
package com.meldador.ui;

import javax.microedition.lcdui.Graphics;

public final class EditBox {
    // characters of the keys 0..9 and * for multi-tap entry
    private static final String[] keyChars = {" 0", ".,?!'-1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9", "*#@_+/:"};
    public boolean active;
    private FontResource font;
    private long flags;
    private int color;
    private int x;
    private int y;
    private int width;
    private int height;
    private int maxLength;
    private StringBuffer text;
    /**
     * Index into keyChars of the key whose letter is still cycling, or -1 when no letter is
     * pending. pendingIndex is the position within that key's string.
     */
    private int pendingKey;
    private int pendingIndex;
    private boolean upperCase;
    /**
     * Time the cursor blink counts from; prepareInput resets it.
     */
    private long blinkStart;

    public EditBox(FontResource font, long flags, int color, int x, int y, int width, int height, int maxLength) {
        this.active = false;
        this.font = font;
        this.flags = flags;
        this.color = color;
        this.maxLength = maxLength;
        this.text = new StringBuffer();
        this.pendingKey = -1;
        this.pendingIndex = 0;
        this.upperCase = false;
        this.blinkStart = System.currentTimeMillis();
        this.setBounds(x, y, width, height);
    }

    public final void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public final void setText(String s) {
        this.text = new StringBuffer(s == null ? "" : s);
        // Clearing the pending key stops the next press of the same key from rewriting the last
        // character of the new text.
        this.pendingKey = -1;
    }

    public final String getText() {
        return this.text.toString();
    }

    // commits the pending multi-tap character
    public final void finishEditing() {
        this.pendingKey = -1;
    }

    // called by the engine after 2 seconds without input
    public final void onIdle() {
        this.pendingKey = -1;
    }

    public final void prepareInput() {
        this.active = true;
        this.blinkStart = System.currentTimeMillis();
    }

    public final void handleKey(int keyMask, int keyChar) {
        int key = -1;
        // Digit masks are 4194304 shifted right by the digit: 0 is 4194304, 3 is 524288, 9 is
        // 8192. Mask 4096 maps to entry 10 of keyChars.
        for (int d = 0; d < 10; d++) {
            if (keyMask == 4194304 >> d)
                key = d;
        }
        if (keyMask == 4096)
            key = 10;
        if (key >= 0) {
            this.typeKey(key);
            return;
        }
        switch (keyMask) {
            case 2048: // # switches the letter case
                this.pendingKey = -1;
                this.upperCase = !this.upperCase;
                return;
            case 268435456: // left deletes
                this.deleteChar();
                return;
            case 134217728: // right commits
                this.pendingKey = -1;
                return;
            case 0:
                // With mask 0 the key's character code is used directly: 8 or -8 deletes, any code
                // from 32 up commits the pending letter and is appended, and anything else is
                // ignored.
                if (keyChar == 8 || keyChar == -8) {
                    this.deleteChar();
                } else if (keyChar >= 32) {
                    this.pendingKey = -1;
                    this.insertChar((char) keyChar);
                }
                return;
            default:
                return;
        }
    }

    private void typeKey(int key) {
        String chars = keyChars[key];
        // Pressing the pending key again replaces the last character with the next one in the
        // key's string, wrapping around. For key 2 ("abc2") the presses give a, b, c, 2, a.
        if (key == this.pendingKey && this.text.length() > 0) {
            this.pendingIndex = (this.pendingIndex + 1) % chars.length();
            this.text.setCharAt(this.text.length() - 1, this.caseOf(chars.charAt(this.pendingIndex)));
            return;
        }
        this.pendingKey = -1;
        // A different key commits the pending letter and appends its own first character. The key
        // becomes pending only if insertChar accepted that character, so a full box never has its
        // last character rewritten.
        if (this.insertChar(this.caseOf(chars.charAt(0)))) {
            this.pendingKey = key;
            this.pendingIndex = 0;
        }
    }

    private char caseOf(char c) {
        if (this.upperCase && c >= 'a' && c <= 'z')
            return (char) (c - 32);
        return c;
    }

    private boolean insertChar(char c) {
        // A maxLength of zero or less means the length is unlimited.
        if (this.maxLength > 0 && this.text.length() >= this.maxLength)
            return false;
        this.text.append(c);
        return true;
    }

    private void deleteChar() {
        this.pendingKey = -1;
        if (this.text.length() > 0)
            this.text.setLength(this.text.length() - 1);
    }

    public final void paint(Graphics g) {
        if (this.font == null)
            return;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(this.x, this.y, this.width, this.height);
        g.setColor(this.color);
        String s = this.text.toString();
        int textWidth = this.font.getStringWidth(s);
        int textX = this.x + 2;
        // Centres the text vertically, because >> binds more loosely than minus. For height 20 and
        // lineHeight 12, textY is y + 4.
        int textY = this.y + (this.height - this.font.lineHeight >> 1);
        // keep the end of a long text in view
        if (textX + textWidth + 4 > this.x + this.width)
            textX = this.x + this.width - 4 - textWidth;
        FontRenderer.drawText(g, this.font, s, textX, textY, this.flags);
        // The cursor is visible during even half-seconds: shown for 0-499 ms after blinkStart,
        // hidden for 500-999 ms, and so on.
        if (this.active && (System.currentTimeMillis() - this.blinkStart) / 500 % 2 == 0) {
            // A pending letter is underlined from its left edge; otherwise a 2-pixel-wide bar
            // follows the text.
            if (this.pendingKey >= 0)
                g.drawLine(textX + textWidth - this.font.getCharWidth(s.charAt(s.length() - 1)) - this.font.spacing, textY + this.font.lineHeight + 1, textX + textWidth, textY + this.font.lineHeight + 1);
            else
                g.fillRect(textX + textWidth, textY, 2, this.font.lineHeight);
        }
        // Restores the caller's clip, because clipRect can only narrow it.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
