package com.meldador.grid.script.ops;

import com.meldador.grid.GameEngine;
import com.meldador.grid.script.ScriptState;

// BitReset
// Perform an AND operation with a 16 bit word, using the complement of
// [value]
final public class ClearBitsOp extends Op {

    public final char execute(char offset, char currentEvent, GameEngine engine) {
        short[] code = engine.shorts;
        short constant = (short) ~code[offset + 1];
        char target = (char) (currentEvent + ScriptState.toChar(code[offset + 2]));
        int value = code[target];
        code[target] = (short) (value & constant);

        return (char) (offset + 3);
    }

    public final char advance(char offset, GameEngine engine) {
        return (char) (offset + 3);
    }
}
