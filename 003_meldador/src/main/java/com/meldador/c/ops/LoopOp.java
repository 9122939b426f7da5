package com.meldador.c.ops;

import com.meldador.engine.script.SpriteSheet;
import com.meldador.config.GameScreen;

/**
 * Loop opcode: runs the events of its body and records where to resume.
 */
public final class LoopOp extends Op {
    /** Stores the body start and walks to the end of the loop body (type 9). */
    @Override
    public final char prepare(char pc, GameScreen screen) {
        short[] B = screen.data;
        // The body cursor starts at the first event after the three-word loop header.
        B[pc + 1] = SpriteSheet.fromIndex((char)(pc + 3));
        // B[pc+2] holds the index of the loop's last word; the next opcode starts one past it.
        char body = (char)(SpriteSheet.toIndex(B[pc + 2]) + 1);
        char i = (char)(pc + 3);
        while (i != 0 && B[i] != 9) {
            i = screen.nextEventChar(i);
        }
        return body;
    }

    /** Runs the inner body and advances the loop counter. */
    @Override
    public final char execute(char pc, char start, GameScreen screen) {
        short[] B = screen.data;
        var D = pc;
        char body = (char)(SpriteSheet.toIndex(B[pc + 2]) + 1);
        char i = (char)(pc + 1);
        char j = SpriteSheet.toIndex(B[pc + 1]);
        // Runs events from the saved cursor; when handleEvent returns 0 the cursor stays on that
        // event so it resumes there.
        while (j != 0) {
            if (B[j] == 9) {  // end of the loop body
                // Only a paused screen rewinds the body, counts the pass in word 6 of the current
                // loop and jumps to that loop.
                if (screen.paused) {
                    // Rewind to the body start and hand control to the current loop
                    B[D + 1] = SpriteSheet.fromIndex((char)(D + 3));
                    char K = screen.currentLoop;
                    System.out.println("EventLoopE.NUM_LOOPED++:" + B[K + 6]);
                    B[K + 6]++;
                    return K;
                }
                break;
            } else {
                char result = screen.handleEvent(j, start);
                if (result != 0) {
                    j = result;
                } else {
                    break;
                }
            }
        }
        // The cursor is saved only while the screen is active.
        if (screen.active) {
            B[i] = SpriteSheet.fromIndex((char)j);
        }
        return body;
    }
}
