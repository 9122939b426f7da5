package com.meldador.linking;

import com.meldador.engine.GameEngine;

// Indexed Copy
// Copies one of several [options] into a variable of the current event. The option
// is chosen by the progress of the current timer
public final class ScrollEvent extends LinkBase {

    public final char handle(char offset, char currentEvent, GameEngine engine) {
        int index;
        int indexTotal;
        int options;
        int numvars;
        short peakValue1;

        short[] code = engine.shortData;

        options = code[offset + 1];

        // Flag 0x0100 skips the copy, but the op still spans 3 plus the option count.
        if ((code[offset] & 0x0100) == 0) {
            char stack = engine.freeLink;
            peakValue1 = code[stack + 5];
            numvars = code[offset + 2];
            // Progress picks the option, e.g. 4 options at 16384 give index 2. Progress
            // Short.MAX_VALUE gives options - 1, the last option.
            indexTotal = options * peakValue1;
            index = indexTotal >> 15;
            code[currentEvent + numvars] = code[offset + 3 + index];
        }

        return (char) (offset + 3 + options);
    }

    public final char init(char offset, GameEngine engine) {
        return (char) (offset + 3 + engine.shortData[offset + 1]);
    }
}
