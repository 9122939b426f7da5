package com.meldador.linking;

import com.meldador.engine.GameEngine;

// Evaluates the slot given by the operand, keeping the current timer event
// and loop state unchanged
final public class SaveEvent extends LinkBase {

    public final char handle(char offset, char currentEvent, GameEngine engine) {
        if (engine.lastOpcode) {
            // Saved before sendEvent and restored after it, so the called slot cannot alter this
            // caller's timer state.
            char cur = engine.freeLink;
            boolean loop = engine.needsRedraw;
            engine.sendEvent(engine.shortData[offset + 1]);
            engine.freeLink = cur; // getSlot can change these fields
            engine.needsRedraw = loop;
        }
        return (char) (offset + 2);
    }

    public final char init(char offset, GameEngine engine) {
        return (char) (offset + 2);
    }
}
