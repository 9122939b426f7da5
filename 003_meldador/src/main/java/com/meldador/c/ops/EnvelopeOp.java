package com.meldador.c.ops;

import com.meldador.engine.script.SpriteSheet;
import com.meldador.config.GameScreen;

/**
 * Opcode that drives a slot towards a base value, scaled by the strength
 * of the current loop.
 *
 * Item: 6 words:
 *   [0] flags (0x400 = write absolute values)
 *   [1] base value
 *   [2] previous value; -32767 = not sampled yet
 *   [4] target slot
 *   [5] offset mode
 */
public final class EnvelopeOp extends Op {
    @Override
    public final char prepare(char pc, GameScreen screen) {
        short[] C = screen.data;
        short state = C[pc];
        // flag 0x400: the original slot value is sampled on the first run
        if ((state & 0x400) != 0) {
            // -32767 marks the previous value as not yet sampled, so the first execute reads the
            // slot's own value before writing it.
            C[pc + 2] = -32767;
        } else {
            // The relative path starts from zero, so the first execute adds the whole scaled base
            // to the slot.
            C[pc + 2] = 0;
        }
        return (char)(pc + 6);
    }

    @Override
    public final char execute(char pc, char start, GameScreen screen) {
        short[] C = screen.data;
        short senseVal = C[screen.currentLoop + 5];
        short state = C[pc];
        short delta = 0;

        // Offset mode from C[pc+5]
        short scope = C[pc + 5];
        if (scope != 0) {
            int sx = 0;
            int sy = 0;
            // Any bit of 30960 means the offset depends on the size of the image referenced
            // 1-based by C[start+1].
            if ((scope & 30960) != 0) {
                int opRef = C[start + 1] - 1;
                sx = screen.imageWidth(opRef);
                sy = screen.imageHeight(opRef);
            }
            int dx = 0;
            dx += GameScreen.horizontalOffset(scope, (short)sx);
            dx += GameScreen.verticalOffset(scope, (short)sy);
            // Only the low 16 bits of the combined offset are kept.
            delta = (short)dx;
        }

        if ((state & 0x400) != 0) {
            short baseVal = (short)(C[pc + 1] + delta);
            short firstRun = C[pc + 2];
            if (firstRun == -32767) {
                // First run: remember the slot's original value
                firstRun = C[start + SpriteSheet.toIndex(C[pc + 4])];
                C[pc + 2] = firstRun;
            }
            // senseVal is a strength over 32768; 32767 counts as full because the shift would
            // otherwise stop one step short of baseVal.
            if (senseVal == 32767) {
                // Full strength
                C[start + SpriteSheet.toIndex(C[pc + 4])] = baseVal;
            } else {
                // Interpolate
                int diff = (baseVal - firstRun) * senseVal >> 15;
                // E.g. firstRun 0, baseVal 100, senseVal 16384 gives 100 * 16384 >> 15 = 50.
                C[start + SpriteSheet.toIndex(C[pc + 4])] = (short)(firstRun + diff);
            }
        } else {
            // Relative path: add the change since the last run
            int val;
            if (senseVal == 32767) {
                // Full strength
                val = C[pc + 1] + delta;
            } else {
                // E.g. senseVal 16384 with base plus offset 200 gives 100.
                val = (senseVal * (C[pc + 1] + delta)) >> 15;
            }
            var prev = C[pc + 2];
            // Only the difference from the last written amount is added, so other changes made to
            // the slot are kept.
            int change = val - prev;
            if (change != 0) {
                C[start + SpriteSheet.toIndex(C[pc + 4])] += change;
            }
            // While inactive the stored amount is not advanced, so the same change is added again
            // on the next run.
            if (screen.active) {
                C[pc + 2] = (short)(C[pc + 2] + change);
            }
        }

        return (char)(pc + 6);
    }
}
