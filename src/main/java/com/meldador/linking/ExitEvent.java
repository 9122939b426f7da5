/*
 * A variable-length op: offset + 1 holds a count n, and the n shorts after it are code positions
 * passed to clearEvent when lastOpcode is set. Both methods skip 2 + n shorts, so a count of 3
 * moves to offset + 5.
 */
package com.meldador.linking;

import com.meldador.engine.GameEngine;
import com.meldador.engine.core.EngineBase;

// release
// Releases each code position passed by reference to this op
final public class ExitEvent extends LinkBase {

    public final char handle(char offset, char currentEvent, GameEngine engine) {
        short[] code = engine.shortData;
        int i;

        if (engine.lastOpcode) {
            for (i = 0; i < code[offset + 1]; i++) {
                engine.clearEvent(EngineBase.toChar(code[offset + 2 + i]));
            }
        }
        return (char) (offset + 2 + code[offset + 1]);
    }

    public final char init(char offset, GameEngine engine) {
        short[] code = engine.shortData;
        return (char) (offset + 2 + code[offset + 1]);
    }
}
