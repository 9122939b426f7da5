package com.meldador.grid.script.ops;

import com.meldador.grid.GameEngine;

// Skips its two operands without any effect
final public class NopOp extends Op {

    public final char execute(char offset, char currentEvent, GameEngine engine) {
        return (char) (offset + 3);
    }

    public final char advance(char offset, GameEngine engine) {
        return (char) (offset + 3);
    }
}
