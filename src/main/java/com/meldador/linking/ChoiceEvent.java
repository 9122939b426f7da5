package com.meldador.linking;

import com.meldador.engine.GameEngine;

// If Greater
// If the element relative to currentEvent at [indexOfsRelParent] holds a value greater
// than [value] the interpreter skips to the operation after this one; otherwise the
// event is cancelled

final public class ChoiceEvent extends LinkBase {

    /**
     * Operands are the variable offset from currentEvent and the threshold. An equal value also
     * cancels. The op spans four words.
     */
    public final char handle(char offset, char currentEvent, GameEngine engine) {
        short[] code = engine.shortData;
        int checkVar;

        checkVar = code[currentEvent + code[offset + 1]];
        if (checkVar > code[offset + 2])
            return (char) (offset + 4);
        else
            return '\0'; // Cancel the event
    }

    public final char init(char offset, GameEngine engine) {
        return (char) (offset + 4);
    }
}
