/*
 * Abstract base for menu screens: subclasses supply show, hide, onUp and onDown, and may override
 * the empty onEnter, onCommand, onEvent and onKey hooks.
 */
package com.meldador.casino.state;

import com.meldador.game.ScrollPicker;
import com.meldador.engine.GameEngine;

public abstract class BaseMenu {
    public short actionCode;
    public ScrollPicker list = null;

    public void onEnter() {}

    public void onCommand(int cmdId) {}

    public void onEvent(int assetId, int cmdId) {}

    public void onKey(int keyCode) {}

    public abstract void show();
    public abstract void hide();
    public abstract void onUp();
    public abstract void onDown();

    /**
     * A non-negative actionCode is sent to the engine as is; a negative one pauses the world and
     * sends event 1096 instead.
     */
    public final void dispatchAction(GameEngine engine) {
        if (actionCode >= 0) {
            engine.handleEvent(actionCode);
        } else {
            engine.world.paused = true;
            engine.handleEvent((short) 1096);
        }
    }
}
