package com.meldador.linking;

import com.meldador.engine.GameEngine;
import com.meldador.engine.core.EngineBase;

// BitReset
// Perform an AND operation with a 16 bit word, using the complement of
// [value]
final public class ShowEvent extends LinkBase {

    public final char handle(char offset, char currentEvent, GameEngine engine) {
        short[] code = engine.shortData;
        // The target is offset from currentEvent, e.g. 0x0105 with constant 0x0100 leaves 0x0005.
        short constant = (short) ~code[offset + 1];
        char target = (char) (currentEvent + EngineBase.toChar(code[offset + 2]));
        int value = code[target];
        code[target] = (short) (value & constant);

        return (char) (offset + 3);
    }

    public final char init(char offset, GameEngine engine) {
        return (char) (offset + 3);
    }
}
