package com.meldador.grid.script.ops;

import com.meldador.grid.GameEngine;

// Loads the PNG image whose name is stored in the script's byte data

public final class LoadImageOp extends Op {

    public final char execute(char offset, char currentEvent, GameEngine engine) {
        short[] code = engine.shorts;
        if (engine.enabled) {
            int nameLength = engine.bytes[code[offset + 2]];
            if (nameLength < 0) nameLength = -nameLength;
            String imageType = new String(engine.bytes, code[offset + 2] + 3, nameLength);
            engine.loadImage(imageType + ".png", (short) (code[offset + 1] - 1), offset);
        }
        return (char) (offset + 6);
    }

    public final char advance(char offset, GameEngine engine) {
        return (char) (offset + 6);
    }
}
