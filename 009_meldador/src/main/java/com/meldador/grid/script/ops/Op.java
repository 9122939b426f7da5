package com.meldador.grid.script.ops;

import com.meldador.grid.GameEngine;

// A script instruction: execute runs it, advance prepares it and returns the position after it
public abstract class Op {

    public abstract char execute(char instr, char base, GameEngine engine);

    public abstract char advance(char instr, GameEngine engine);
}
