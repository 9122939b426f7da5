/*
 * Defines the hooks every screen implements: enter, leave, onUp and onDown, plus optional onReady
 * and key and pointer handlers. showScreen presents a screen through GameCanvas commands.
 */
package com.meldador.screens;

import com.meldador.core.GameCanvas;

public abstract class BaseState {
    public short screenId;

    public com.meldador.game.ListMenu listView = null;

    // configuration code

    public abstract void enter();

    public abstract void leave();

    public void onReady() {}

    // input handling

    public abstract void onUp();

    public abstract void onDown();

    public void onKeyPressed(int keycode) {}

    public void onKeyTyped(int keycode) {}

    public void onPointer(int xnew, int ynew) {}

    public final void showScreen(GameCanvas game) {
        // present as dynamic?
        if (screenId >= 0) {
            game.runCommand((short) screenId);
        } else {
            game.gameState.dynamicScreen = true;

            game.runCommand((short) 1085);
        }
    }
}
