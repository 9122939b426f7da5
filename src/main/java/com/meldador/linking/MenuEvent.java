package com.meldador.linking;

import com.meldador.engine.GameEngine;
import com.meldador.engine.core.EngineBase;

// gosub
// Runs the code stored in the indices passed by reference as though recursively
// called from the current event
final public class MenuEvent extends LinkBase {

    public final char handle(char offset, char currentEvent, GameEngine engine) {
        char cur;
        boolean loop;
        short[] code = engine.shortData;

        if (engine.lastOpcode) {
            // freeLink and needsRedraw are saved around each call so the called code leaves this
            // caller's timer and loop state unchanged. The op spans 2 plus the count.
            for (int i = 0; i < code[offset + 1]; i++) {
                cur = engine.freeLink;
                loop = engine.needsRedraw;
                engine.triggerEvent(EngineBase.toChar(code[offset + 2 + i]));
                engine.freeLink = cur; // engine.callSub changes these two parameters
                engine.needsRedraw = loop;
            }
        }

        return (char) (offset + 2 + code[offset + 1]);
    }

    public final char init(char offset, GameEngine engine) {
        short[] code = engine.shortData;
        return (char) (offset + 2 + code[offset + 1]);
    }
}
