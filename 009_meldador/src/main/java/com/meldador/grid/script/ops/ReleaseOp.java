package com.meldador.grid.script.ops;

import com.meldador.grid.GameEngine;
import com.meldador.grid.script.ScriptState;

// release
// Releases each code position passed by reference to this op
final public class ReleaseOp extends Op {

    public final char execute(char offset, char currentEvent, GameEngine engine) {
        short[] code = engine.shorts;
        int i;

        if (engine.enabled) {
            for (i = 0; i < code[offset + 1]; i++) {
                engine.release(ScriptState.toChar(code[offset + 2 + i]));
            }
        }
        return (char) (offset + 2 + code[offset + 1]);
    }

    public final char advance(char offset, GameEngine engine) {
        short[] code = engine.shorts;
        return (char) (offset + 2 + code[offset + 1]);
    }
}
