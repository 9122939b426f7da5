/*
 * Base for the game's screen states: subclasses must supply the enter, exit and focus handlers and
 * may override the empty resume, key and resize hooks. They set command, which dispatchCommand
 * then hands to the canvas.
 */
package com.meldador.game.state;

import com.meldador.core.GameCanvas;
import com.meldador.ui.ItemGrid;

/**
 * Base game state.
 */
public abstract class BaseState {

    public ItemGrid list = null; // List control for graphic items.

    public short command;   // Command associated after action.

    public void onResume() {
    }

    public void onKeyTyped(int keyCode) {
    }

    public void onSizeChanged(int w, int h) {
    }

    public void onKeyPressed(int keyCode) {
    }

    public abstract void onEnter();

    public abstract void onExit();

    public abstract void onFocusGained();

    public abstract void onFocusLost();

    public final void dispatchCommand(GameCanvas screen) {
        // A negative command does not run as is. It flags a return request on the game state and
        // runs command 1084 instead.
        if (command >= 0) {
            screen.execute(command);
        } else {
            screen.gameState.returnRequested = true;
            screen.execute((short) 1084);
        }
    }
}
