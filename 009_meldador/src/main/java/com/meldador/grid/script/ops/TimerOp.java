package com.meldador.grid.script.ops;

import com.meldador.grid.GameEngine;

// Timer
// Tracks the elapsed time of an event and publishes its progress and loop count
final public class TimerOp extends Op {

    public final char execute(char offset, char currentEvent, GameEngine engine) {
        short[] code = engine.shorts;
        int s = (code[offset + 3] * 0x8000) + code[offset + 4];
        short inOpts = code[offset];

        if ((inOpts & 0x0100) != 0) {
            s += engine.intCounter - engine.intBase;
            code[offset + 3] = (short) (s >> 15);
            code[offset + 4] = (short) (s & 0x7fff);
            return 0; // Cancel the event
        } else {
            int t = engine.intCounter - s;
            if ((inOpts & 0x2000) != 0)
                t = 0;

            int to = (code[offset + 2] << 3); // duration is stored in units of eight ticks
            int numLooped = t / to;
            int tl = (t % to);
            int interpolateVal = (tl << 15) / to; // 15-bit fixed point

            int numberLoop = code[offset + 7];
            engine.looping = false;
            if (((to == 8) || (numLooped > 0)) && (numberLoop == 1)) {
                code[offset + 5] = (short) (Short.MAX_VALUE);
                engine.done = true;
            } else if ((code[offset + 6] != (short) numLooped) && (numberLoop > 1)) {
                if (numLooped < numberLoop)
                    engine.looping = true;
                else {
                    engine.done = true;
                    code[offset + 6] = (short) (numberLoop - 1);
                }
                code[offset + 5] = (short) Short.MAX_VALUE;
            } else
                code[offset + 5] = (short) (interpolateVal);
        }


        engine.currentChar = offset;
        return (char) (offset + 8 + code[offset + 1]);
    }

    public final char advance(char offset, GameEngine engine) {
        short[] code = engine.shorts;

        code[offset + 3] = (short) (engine.intCounter >> 15);
        code[offset + 4] = (short) (engine.intCounter & 0x7fff);
        code[offset + 6] = 0; // Num looped
        return (char) (offset + 8 + code[offset + 1]);
    }
}
