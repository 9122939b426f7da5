package com.meldador.linking;

import com.meldador.engine.GameEngine;
import com.meldador.engine.GameUtils;

// Sets the slot of the given flag to 1 if the flag is set, otherwise to -1
final public class SoundEvent extends LinkBase {

    public final char handle(char offset, char currentEvent, GameEngine engine) {
        int idx;

        // Operand 0 means none; otherwise it is one-based. tryPlaySound gets 1 when marked, else
        // -1.
        if (engine.lastOpcode && (engine.shortData[offset + 1] != 0)) {
            idx = engine.shortData[offset + 1] - 1;
            engine.tryPlaySound(idx, GameUtils.isMarked(idx) ? 1 : -1);
        }

        return (char) (offset + 2);
    }

    public final char init(char offset, GameEngine engine) {
        return (char) (offset + 2);
    }
}
