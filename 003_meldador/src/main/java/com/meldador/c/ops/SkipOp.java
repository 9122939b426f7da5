package com.meldador.c.ops;

import com.meldador.config.GameScreen;

/**
 * Two-word opcode. While the screen is active it triggers the 1-based
 * index stored right after the opcode.
 */
public final class SkipOp extends Op {
    @Override
    public final char prepare(char pc, GameScreen screen) { return (char)(pc + 2); }

    @Override
    public final char execute(char pc, char start, GameScreen screen) {
        // Zero means no target; other values are 1-based and converted before triggering.
        if (screen.active && screen.data[pc + 1] != 0) {
            GameScreen.trigger(screen.data[pc + 1] - 1);
        }
        return (char)(pc + 2);
    }
}
