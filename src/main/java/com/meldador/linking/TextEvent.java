package com.meldador.linking;

import com.meldador.engine.GameEngine;

// String copy
// Copies one string variable into another and marks the parent frame as modified
final public class TextEvent extends LinkBase {

    public final char handle(char offset, char currentEvent, GameEngine engine) {
        int targetIndex, referenceIndex;

        if (engine.lastOpcode) {
            targetIndex = engine.shortData[offset + 1];
            referenceIndex = engine.shortData[offset + 2];
            // Only the reference is copied, and only the target is flagged as overridden.
            engine.strings[targetIndex] = engine.strings[referenceIndex];
            engine.stringOverridden[targetIndex] = true; // marks the string as modified
        }
        return (char) (offset + 3);
    }

    public final char init(char offset, GameEngine engine) {
        return (char) (offset + 3);
    }
}
