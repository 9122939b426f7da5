package com.meldador.linking;

import com.meldador.engine.GameEngine;

// Wait
// Marks the script as done. With flag 0x100 set the current event is cancelled,
// otherwise execution continues [size] words ahead
final public class WaitEvent extends LinkBase {

    public final char handle(char offset, char currentEvent, GameEngine engine) {
        short[] code = engine.shortData;
        int s;
        // eventHandled is set on both paths, even when the event is cancelled.
        engine.eventHandled = true;
        short inOpts = code[offset];
        if ((inOpts & 0x0100) != 0) {
            return 0; // Cancel the current event
        } else {
            s = code[offset + 1];
            return (char) (offset + 2 + s);
        }
    }

    public final char init(char offset, GameEngine engine) {
        short[] code = engine.shortData;
        return (char) (offset + 2 + code[offset + 1]);
    }
}
