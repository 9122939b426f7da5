package com.meldador.c.ops;

import com.meldador.engine.script.SpriteSheet;
import com.meldador.config.GameScreen;

/**
 * Assignment opcode: writes the operand value, plus an optional offset,
 * into the referenced slot.
 */
public final class WriteOp extends Op {
    @Override
    public final char prepare(char pc, GameScreen screen) {
        return (char)(pc + 4);
    }

    /** Writes the operand value to the referenced slot. */
    @Override
    public final char execute(char pc, char start, GameScreen screen) {
        short[] C = screen.data;
        // Offset mode
        short senseIdx = C[pc + 3];
        short delta = 0;
        if (senseIdx != 0) {
            int sx = 0;
            int sy = 0;
            // measureImage returns the width and leaves the height in imageHeightCache, so these
            // two lines must stay in this order.
            if ((senseIdx & 30960) != 0) {
                sx = screen.measureImage(C[start + 1] - 1);
                sy = screen.imageHeightCache;
            }
            int dx = 0;
            dx += GameScreen.horizontalOffset(senseIdx, (short)sx);
            dx += GameScreen.verticalOffset(senseIdx, (short)sy);
            delta = (short)dx;
        }
        // Flag 0x400 addresses the slot absolutely instead of relative to start
        short flags = C[pc];
        if ((flags & 0x400) != 0) {
            start = '\0';
        }
        // The sum is cut to 16 bits, so 32767 plus an offset of 1 stores -32768.
        C[start + SpriteSheet.toIndex(C[pc + 2])] = (short)(C[pc + 1] + delta);
        return (char)(pc + 4);
    }
}
