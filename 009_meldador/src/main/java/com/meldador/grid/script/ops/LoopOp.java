/*
 * Runs a looping block of script code stored in the engine's shared short array. Slot offset+1
 * holds the resume position inside the body and slot offset+2 holds the block's end. The body
 * starts at offset+3 and ends at an opcode-9 marker. execute steps the body from the resume
 * position, and advance rewinds the body and skips past the block.
 */
package com.meldador.grid.script.ops;

import com.meldador.grid.GameEngine;
import com.meldador.grid.script.ScriptState;

// Loop
// Runs the operations following it until opcode 9 is reached; restarts them
// while the current timer keeps looping
final public class LoopOp extends Op {

    public final char execute(char offset, char currentEvent, GameEngine engine) {
        char nextCode, receiver, newReceiver, returnPos, headPos;
        short[] code = engine.shorts;

        nextCode = offset;
        // Both methods continue just past the block end: with an end of 40, returnPos is 41.
        returnPos = (char) (ScriptState.toChar(code[offset + 2]) + 1);
        headPos = (char) (offset + 1);
        receiver = newReceiver = ScriptState.toChar(code[offset + 1]);
        while (newReceiver != 0) {
            if (code[newReceiver] != 9) {
                newReceiver = engine.step(newReceiver, currentEvent);
                // A step returning 0 ends the walk, and receiver keeps the last nonzero position
                // so it can be saved.
                if (newReceiver != 0) receiver = newReceiver;
            } else {
                if (engine.looping) {
                    // At the end marker while looping, the resume slot is rewound to the body
                    // start and control passes to engine.currentChar, whose counter at +6 is
                    // bumped.
                    code[nextCode + 1] = ScriptState.toShort((char) (nextCode + 3));
                    nextCode = engine.currentChar;
                    System.out.println("EventLoopE.NUM_LOOPED++:" + code[nextCode + 6]);
                    code[nextCode + 6]++;
                    return nextCode;
                } else
                    break;
            }
        }

        // Saving the last position lets the next call resume mid-body instead of restarting.
        if (engine.enabled)
            code[headPos] = ScriptState.toShort(receiver);

        return returnPos;
    }

    public final char advance(char offset, GameEngine engine) {
        short[] code = engine.shorts;
        // This is the same rewind as in execute, so a later execute starts from the first body
        // operation.
        code[offset + 1] = ScriptState.toShort((char) (offset + 3));
        char next = (char) (ScriptState.toChar(code[offset + 2]) + 1);
        // walk the block up to its end marker (opcode 9)
        char c = (char) (offset + 3);
        while ((c != 0) && (code[c] != 9))
            c = engine.next(c);
        return next;
    }
}
