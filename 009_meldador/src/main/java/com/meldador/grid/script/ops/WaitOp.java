package com.meldador.grid.script.ops;

import com.meldador.grid.GameEngine;

// Wait
// Marks the script as done. With flag 0x100 set the current event is cancelled,
// otherwise execution continues [size] words ahead
final public class WaitOp extends Op {

    public final char execute(char offset, char currentEvent, GameEngine engine) {
        short[] code = engine.shorts;
        int s;
        engine.done = true;
        short inOpts = code[offset];
        if ((inOpts & 0x0100) != 0) {
            return 0; // Cancel the current event
        } else {
            s = code[offset + 1];
            return (char) (offset + 2 + s);
        }
    }

    public final char advance(char offset, GameEngine engine) {
        short[] code = engine.shorts;
        return (char) (offset + 2 + code[offset + 1]);
    }
}
