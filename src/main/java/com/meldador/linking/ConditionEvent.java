package com.meldador.linking;

import com.meldador.engine.GameEngine;

// Continues only once the current timer has reached the given loop count and progress;
// otherwise cancels the event

public final class ConditionEvent extends LinkBase {

    /**
     * freeLink points at the current StartEvent timer: word 6 is its loop count, word 5 its
     * progress.
     */
    public final char handle(char offset, char currentEvent, GameEngine engine) {
        short[] code = engine.shortData;
        char calledEvent = engine.freeLink;
        short peakValue0 = code[calledEvent + 6];
        short peakValue1 = code[calledEvent + 5];

        short constant0 = code[offset + 1];
        short constant1 = code[offset + 2];

        // A loop constant of -1 compares progress only. Otherwise loops are compared first, so
        // loop 2 at any progress passes against loop 1.
        if (constant0 == -1) {
            if (peakValue1 < constant1) return 0; // Cancel the event
        } else {
            if (peakValue0 < constant0) return 0;
            else if ((peakValue0 == constant0) && (peakValue1 < constant1)) return 0;
        }
        return (char) (offset + 3);
    }

    public final char init(char offset, GameEngine engine) {
        return (char) (offset + 3);
    }
}
