/*
 * When lastOpcode is set, reads an image name from byteData at the position given in offset + 2.
 * The first byte there is the length, with a negative value taken as its absolute value, and the
 * text starts three bytes later. The name gets .png appended and is swapped into the zero-based
 * slot derived from offset + 1; the op is six shorts long.
 */
package com.meldador.linking;

import com.meldador.engine.GameEngine;

// Loads the PNG image whose name is stored in the script's byte data

public final class ImageEvent extends LinkBase {

    public final char handle(char offset, char currentEvent, GameEngine engine) {
        short[] code = engine.shortData;
        if (engine.lastOpcode) {
            int nameLength = engine.byteData[code[offset + 2]];
            if (nameLength < 0) nameLength = -nameLength;
            String imageType = new String(engine.byteData, code[offset + 2] + 3, nameLength);
            engine.swapInImage(imageType + ".png", (short) (code[offset + 1] - 1), offset);
        }
        return (char) (offset + 6);
    }

    public final char init(char offset, GameEngine engine) {
        return (char) (offset + 6);
    }
}
