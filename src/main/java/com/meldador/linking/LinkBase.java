package com.meldador.linking;

import com.meldador.engine.GameEngine;

// A script instruction: execute runs it, advance prepares it and returns the position after it
public abstract class LinkBase {

    /**
     * handle returns the position of the next op, or 0 to cancel the event.
     */
    public abstract char handle(char instr, char base, GameEngine engine);

    public abstract char init(char instr, GameEngine engine);
}
