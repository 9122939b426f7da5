package com.meldador.grid.script.ops;

import com.meldador.grid.GameEngine;
import com.meldador.grid.script.ScriptState;

// gosub
// Runs the code stored in the indices passed by reference as though recursively
// called from the current event
final public class CallSubOp extends Op {

    public final char execute(char offset, char currentEvent, GameEngine engine) {
        char cur;
        boolean loop;
        short[] code = engine.shorts;

        if (engine.enabled) {
            for (int i = 0; i < code[offset + 1]; i++) {
                cur = engine.currentChar;
                loop = engine.looping;
                engine.callSub(ScriptState.toChar(code[offset + 2 + i]));
                engine.currentChar = cur; // engine.callSub changes these two parameters
                engine.looping = loop;
            }
        }

        return (char) (offset + 2 + code[offset + 1]);
    }

    public final char advance(char offset, GameEngine engine) {
        short[] code = engine.shorts;
        return (char) (offset + 2 + code[offset + 1]);
    }
}
