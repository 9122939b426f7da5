/*
 * Keeps an event's start time split into two 15-bit halves in its own operand words, and on each
 * handle call turns the time elapsed since then into a loop count and a 15-bit progress value. The
 * progress value sits at offset + 5, and handle publishes the timer's offset in engine.freeLink so
 * that later instructions can read it there. init must run before handle so that the start time is
 * stamped.
 */
package com.meldador.linking;

import com.meldador.engine.GameEngine;

// Timer
// Tracks the elapsed time of an event and publishes its progress and loop count
final public class StartEvent extends LinkBase {

    public final char handle(char offset, char currentEvent, GameEngine engine) {
        short[] code = engine.shortData;
        // Rebuilds the start time as high half times 0x8000 plus the low 15 bits, the reverse of
        // the split done in init.
        int s = (code[offset + 3] * 0x8000) + code[offset + 4];
        short inOpts = code[offset];

        // Flag 0x100 pauses the timer. It moves the stored start forward by this frame's delta, so
        // currentTime minus start stays the same while paused.
        if ((inOpts & 0x0100) != 0) {
            s += engine.currentTime - engine.previousTime;
            code[offset + 3] = (short) (s >> 15);
            code[offset + 4] = (short) (s & 0x7fff);
            return 0; // Cancel the event
        } else {
            int t = engine.currentTime - s;
            if ((inOpts & 0x2000) != 0)
                t = 0;

            int to = (code[offset + 2] << 3); // duration is stored in units of eight ticks
            // Example: a duration operand of 10 gives to = 80 ticks. For t = 200 that yields
            // numLooped 2 and tl 40, so interpolateVal = (40 << 15) / 80 = 16384, which is half
            // way.
            int numLooped = t / to;
            int tl = (t % to);
            int interpolateVal = (tl << 15) / to; // 15-bit fixed point

            int numberLoop = code[offset + 7];
            engine.needsRedraw = false;
            // A single-play timer (loop count 1) finishes once a full duration has passed, or at
            // once when the duration is one unit. It then pins progress at the maximum and marks
            // the event handled.
            if (((to == 8) || (numLooped > 0)) && (numberLoop == 1)) {
                code[offset + 5] = (Short.MAX_VALUE);
                engine.eventHandled = true;
            } else if ((code[offset + 6] != (short) numLooped) && (numberLoop > 1)) {
                if (numLooped < numberLoop) {
                    engine.needsRedraw = true;
                    code[offset + 6] = (short) numLooped;
                } else {
                    engine.eventHandled = true;
                    code[offset + 6] = (short) (numberLoop - 1);
                }
                code[offset + 5] = Short.MAX_VALUE;
            } else
                code[offset + 5] = (short) (interpolateVal);
        }


        engine.freeLink = offset;
        return (char) (offset + 8 + code[offset + 1]);
    }

    public final char init(char offset, GameEngine engine) {
        short[] code = engine.shortData;

        code[offset + 3] = (short) (engine.currentTime >> 15);
        code[offset + 4] = (short) (engine.currentTime & 0x7fff);
        code[offset + 6] = 0; // Num looped
        return (char) (offset + 8 + code[offset + 1]);
    }
}
