/*
 * Each op is six shorts: options, a constant at +1, a working slot at +2, the variable index at +4
 * relative to the current event, and anchor flags at +5. init seeds the working slot, and each
 * handle call then rewrites the variable.
 */
package com.meldador.linking;

import com.meldador.engine.GameEngine;
import com.meldador.engine.core.EngineBase;

// Interpolation
// Moves the target variable towards its end value by the progress of the current timer
final public class DialogEvent extends LinkBase {

    public final char handle(char offset, char currentEvent, GameEngine engine) {
        short[] code = engine.shortData;
        short peakValue1 = code[engine.freeLink + 5];
        short endVal = 0;
        int len = 0;

        short inOpts = code[offset];
        char interPos = currentEvent;
        short inDelta = code[offset + 2], inMyDelta;

        // Compute the end value that we want to interpolate to
        if (code[offset + 5] != 0) {
            short width = 0, height = 0;
            int dataIndex;
            // Only anchor flags with a bit in 0x78f0 use an image's size, namely the one numbered
            // one-based in slot 1 of the current event; otherwise width and height stay 0.
            if ((code[offset + 5] & 0x78f0) != 0) {
                dataIndex = code[interPos + 1] - 1;
                width = (short) engine.getImageWidth(dataIndex);
                height = (short) engine.getImageHeight(dataIndex);
            }
            endVal += GameEngine.anchorX(code[offset + 5], width);
            endVal += GameEngine.anchorY(code[offset + 5], height);
        }

        // With 0x0400 set, the variable blends from a captured start to endVal plus the constant:
        // with start 100, target 300 and progress 16384, s = 16384 * 200 >> 15 = 100, so 200 is
        // written.
        if ((inOpts & 0x0400) != 0) {
            endVal += code[offset + 1];
            inMyDelta = code[offset + 2];
            // 0x8001 marks a start value that has not been captured yet
            if (inMyDelta == (short) 0x8001)
                code[offset + 2] = inMyDelta = inDelta = code[interPos + EngineBase.toChar(code[offset + 4])];
            // At full progress the target is written exactly; the shift alone would give 32767 *
            // 300 >> 15 = 299 for a target 300 above the start.
            if (peakValue1 == Short.MAX_VALUE)
                code[interPos + EngineBase.toChar(code[offset + 4])] = endVal;
            else {
                int s = peakValue1 * (endVal - inDelta) >> 15; // 15-bit fixed point
                code[interPos + EngineBase.toChar(code[offset + 4])] = (short) (inDelta + s);
            }
        } else {
            // Otherwise the change is relative, and slot 2 holds the amount already added:
            // constant 100 at progress 16384 gives len 50, which adds 50 when slot 2 is 0.
            if (peakValue1 == Short.MAX_VALUE)
                len = code[offset + 1] + endVal;
            else
                len = peakValue1 * (code[offset + 1] + endVal) >> 15; // 15-bit fixed point
            inMyDelta = (short) (len - code[offset + 2]);
            if (inMyDelta != 0)
                code[interPos + EngineBase.toChar(code[offset + 4])] += inMyDelta;
            // The applied amount is recorded only when lastOpcode is set.
            if (engine.lastOpcode)
                code[offset + 2] += inMyDelta;
        }

        return (char) (offset + 6);
    }

    public final char init(char offset, GameEngine engine) {
        short[] code = engine.shortData;
        short inOpts = code[offset];
        if ((inOpts & 0x0400) != 0)
            code[offset + 2] = (short) 0x8001;
        else
            code[offset + 2] = 0;
        return (char) (offset + 6);
    }
}
