/*
 * Draws a stored number as a row of digit images. The value is rebuilt from words 13 and 14, split
 * into ten decimal digits, and drawn from its first non-zero digit, with image base+d standing for
 * digit d.
 */
package com.meldador.render;

import com.meldador.config.GameScreen;

import javax.microedition.lcdui.Graphics;

/**
 * Numeric counter: draws a number as a row of digit images, starting
 * at its first non-zero digit.
 */
public final class DigitRenderer extends TextRenderer {
    @Override
    public final void render(Graphics G, int X, GameScreen screen) {
        short[] B = screen.data;
        if ((B[X] & 256) != 0) {
            return;
        }
        int val = B[X + 13] | B[X + 14] << 15;
        int S = B[X + 5] - 1;
        int hx = B[X + 1] + screen.offsetX;
        int u = B[X + 2] + screen.offsetY;
        short T = B[X + 11];
        short P = B[X + 12];
        if (T < 1) {
            T = (short)1;
        }
        // Digits are taken from the 10^9 place downwards, and digit starts at 9 so a value of 0
        // still draws one zero. For 407, digits[7]=4 sets digit to 7, and 4, 0 and 7 are drawn,
        // each T (at least 1) plus its width to the right and P lower.
        int[] digits = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        int divisor = 1000000000;
        int digit = 9;
        for (int k = 0; k < 10; k++) {
            digits[k] = val / divisor;
            val -= digits[k] * divisor;
            if (digits[k] > 0 && digit == 9) {
                digit = k;
            }
            divisor /= 10;
        }
        for (int k = digit; k < 10; k++) {
            screen.drawImage(G, S + digits[k], hx, u);
            hx += T + screen.imageWidth(S + digits[k]);
            u += P;
        }
    }
}
