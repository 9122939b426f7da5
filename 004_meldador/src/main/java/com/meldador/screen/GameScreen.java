package com.meldador.screen;

import com.meldador.game.ActionMenu;
import com.meldador.engine.GameEngine;

/**
 * Base class of the game's screens.
 *
 */
abstract public class GameScreen {
    public short messageId;
    public ActionMenu buttons;

    /**
     * buttons stays null until a subclass creates a menu. LevelScreen does so only in enter().
     */
    public GameScreen() {
        buttons = null;
    }

    /**
     * Posts this screen's message, or requests
     * a reload when the screen has none.
     */
    public final void sendMessage(GameEngine game) {
        // A negative messageId means the screen has no message of its own, so it raises the reload
        // flag and posts 1102 instead. Zero still counts as a real message.
        if(messageId >= 0) game.post(messageId);
        else {
            game.state.reloadRequested = true;
            game.post((short) 1102);
        }
    }

    /**
     * Opens the screen and configures the game.
     */
    abstract public void enter();

    /**
     * Exits the screen to cleanup the state
     * and any other associated resources.
     */
    abstract public void exit();

    /**
     * Handles an input event.
     *
     * @param event the event type to handle
     */
    public void onEvent(int event) {}

    /**
     * Handles a key code.
     *
     * @param key the key to handle
     */
    public void onKey(int key) {}

    /**
     * Handles a change of a value.
     */
    public void onChange(int labelId, int value) {}

    /**
     * Called on each update of the screen.
     */
    public void onUpdate() {}

    /**
     * Handles the "previous" action for the current menu cursor.
     */
    abstract public void selectPrevious();

    /**
     * Handles the "next" action for the current menu cursor.
     */
    abstract public void selectNext();
}
