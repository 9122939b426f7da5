package com.meldador.linking;

import com.meldador.engine.GameEngine;
import com.meldador.engine.core.EngineBase;

// Copies the operand words into the list of the given event (or of the current timer
// event), filling the rest of that list with zeros
final public class ItemEvent extends LinkBase {

    public final char handle(char offset, char currentEvent, GameEngine engine) {
        short[] code = engine.shortData;
        int count;
        int copied;
        // A zero destination means the current timer in freeLink.
        char dest = EngineBase.toChar(code[offset + 2]);
        if (dest == 0) dest = engine.freeLink;
        // Word 1 of the destination is its list capacity. Extra operands are dropped, e.g. 5 into
        // a list of 3 copies 3, but the op size still counts all 5.
        count = code[dest + 1];
        copied = code[offset + 1];
        if (count < copied) {
            System.out.println("!!!!!!!Error, ChangeApplyTo list is larger then parent list!!!!!!");
            copied = count;
        }
        for (int i = 0; i < count; i++)
            if (i < copied)
                code[dest + 8 + i] = code[offset + 3 + i];
            else
                code[dest + 8 + i] = 0;
        return (char) (offset + 3 + code[offset + 1]);
    }

    public final char init(char offset, GameEngine engine) {
        short[] code = engine.shortData;
        return (char) (offset + 3 + code[offset + 1]);
    }
}
