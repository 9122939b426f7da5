/*
 * A no-op instruction: handle and init both return three words past the opcode, skipping its two
 * operands.
 */
package com.meldador.linking;

import com.meldador.engine.GameEngine;

// Skips its two operands without any effect
final public class TimerEvent extends LinkBase {

    public final char handle(char offset, char currentEvent, GameEngine engine) {
        return (char) (offset + 3);
    }

    public final char init(char offset, GameEngine engine) {
        return (char) (offset + 3);
    }
}
