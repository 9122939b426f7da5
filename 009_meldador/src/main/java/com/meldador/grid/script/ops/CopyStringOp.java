package com.meldador.grid.script.ops;

import com.meldador.grid.GameEngine;

// String copy
// Copies one string variable into another and marks the parent frame as modified
final public class CopyStringOp extends Op {

    public final char execute(char offset, char currentEvent, GameEngine engine) {
        int targetIndex, referenceIndex;

        if (engine.enabled) {
            targetIndex = engine.shorts[offset + 1];
            referenceIndex = engine.shorts[offset + 2];
            engine.strings[targetIndex] = engine.strings[referenceIndex];
            if ((engine.depth != 0) && (engine.frames[engine.depth] != null))
                engine.frames[engine.depth - 1].dirty = true; // marks the parent frame as modified
        }
        return (char) (offset + 3);
    }

    public final char advance(char offset, GameEngine engine) {
        return (char) (offset + 3);
    }
}
