package com.meldador.grid.script.ops;

import com.meldador.grid.GameEngine;
import com.meldador.grid.GameUtil;

// Sets the slot of the given flag to 1 if the flag is set, otherwise to -1
final public class ToggleOp extends Op {

    public final char execute(char offset, char currentEvent, GameEngine engine) {
        int idx;

        if (engine.enabled && (engine.shorts[offset + 1] != 0)) {
            idx = engine.shorts[offset + 1] - 1;
            engine.setSlot(idx, GameUtil.isSet(idx) ? 1 : -1);
        }

        return (char) (offset + 2);
    }

    public final char advance(char offset, GameEngine engine) {
        return (char) (offset + 2);
    }
}
