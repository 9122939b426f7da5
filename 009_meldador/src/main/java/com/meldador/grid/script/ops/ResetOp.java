package com.meldador.grid.script.ops;

import com.meldador.grid.GameEngine;

// Resets the flag given by the operand (stored one-based, 0 means none)
final public class ResetOp extends Op {

    public final char execute(char offset, char currentEvent, GameEngine engine) {
        int idx;

        if (engine.enabled && (engine.shorts[offset + 1] != 0)) {
            idx = engine.shorts[offset + 1] - 1;
            GameEngine.resetFlag(idx);
        }

        return (char) (offset + 2);
    }

    public final char advance(char offset, GameEngine engine) {
        return (char) (offset + 2);
    }
}
