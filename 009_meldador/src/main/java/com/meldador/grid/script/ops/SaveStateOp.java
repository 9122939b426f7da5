package com.meldador.grid.script.ops;

import com.meldador.grid.GameEngine;

// Evaluates the slot given by the operand, keeping the current timer event
// and loop state unchanged
final public class SaveStateOp extends Op {

    public final char execute(char offset, char currentEvent, GameEngine engine) {
        if (engine.enabled) {
            char cur = engine.currentChar;
            boolean loop = engine.looping;
            engine.getSlot(engine.shorts[offset + 1]);
            engine.currentChar = cur; // getSlot can change these fields
            engine.looping = loop;
        }
        return (char) (offset + 2);
    }

    public final char advance(char offset, GameEngine engine) {
        return (char) (offset + 2);
    }
}
