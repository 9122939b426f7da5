/*
 * Calls GameEngine.loadSettingsBlock with the operand at offset + 1 minus one, only when
 * lastOpcode is set and that operand is non-zero; both methods step over two shorts.
 */
package com.meldador.linking;

import com.meldador.engine.GameEngine;

// Resets the flag given by the operand (stored one-based, 0 means none)
final public class EffectEvent extends LinkBase {

    public final char handle(char offset, char currentEvent, GameEngine engine) {
        int idx;

        if (engine.lastOpcode && (engine.shortData[offset + 1] != 0)) {
            idx = engine.shortData[offset + 1] - 1;
            GameEngine.loadSettingsBlock(idx);
        }

        return (char) (offset + 2);
    }

    public final char init(char offset, GameEngine engine) {
        return (char) (offset + 2);
    }
}
