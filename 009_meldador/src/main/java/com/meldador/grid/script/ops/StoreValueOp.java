package com.meldador.grid.script.ops;

import com.meldador.grid.GameEngine;
import com.meldador.grid.script.ScriptState;

// valueOf
// Stores the constant, adjusted by the blended slot values, into variable[index] of the
// current event, or of the global area when flag 0x400 is set

final public class StoreValueOp extends Op {

    public final char execute(char offset, char currentEvent, GameEngine engine) {
        short[] code = engine.shorts;
        short ret = 0, var0, var1;

        if (code[offset + 3] != 0) {
            var0 = var1 = 0;
            if ((code[offset + 3] & 0x78f0) != 0) {
                var0 = (short) engine.readShort(code[currentEvent + 1] - 1);
                var1 = (short) engine.lastResult;
            }
            ret += GameEngine.blendLow(code[offset + 3], var0);
            ret += GameEngine.blendHigh(code[offset + 3], var1);
        }

        if ((code[offset] & 0x0400) != 0)
            currentEvent = 0;
        code[currentEvent + ScriptState.toChar(code[offset + 2])] = (short) (code[offset + 1] + ret);
        return (char) (offset + 4);
    }

    public final char advance(char offset, GameEngine engine) {
        return (char) (offset + 4);
    }
}
