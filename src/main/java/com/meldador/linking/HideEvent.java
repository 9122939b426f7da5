package com.meldador.linking;

import com.meldador.engine.GameEngine;
import com.meldador.engine.core.EngineBase;

// valueOf
// Stores the constant, adjusted by the blended slot values, into variable[index] of the
// current event, or of the global area when flag 0x400 is set

final public class HideEvent extends LinkBase {

    public final char handle(char offset, char currentEvent, GameEngine engine) {
        short[] code = engine.shortData;
        short ret = 0, width, height;

        // A nonzero anchor word adds anchor offsets. The image size is read only for flags in
        // 0x78f0, with the height taken from imageHeight after getImageSize.
        if (code[offset + 3] != 0) {
            width = height = 0;
            if ((code[offset + 3] & 0x78f0) != 0) {
                width = engine.getImageSize(code[currentEvent + 1] - 1);
                height = engine.imageHeight;
            }
            ret += GameEngine.anchorX(code[offset + 3], width);
            ret += GameEngine.anchorY(code[offset + 3], height);
        }

        // With 0x0400 the index is counted from position 0 of shortData instead of from the
        // current event.
        if ((code[offset] & 0x0400) != 0)
            currentEvent = 0;
        code[currentEvent + EngineBase.toChar(code[offset + 2])] = (short) (code[offset + 1] + ret);
        return (char) (offset + 4);
    }

    public final char init(char offset, GameEngine engine) {
        return (char) (offset + 4);
    }
}
