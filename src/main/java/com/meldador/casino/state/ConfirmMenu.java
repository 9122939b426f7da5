/*
 * Runs a two-step prompt. The first confirm or back key sets soundEnabled to true or false and
 * saves it. While world.notified is still false, showConfirm then swaps in a second question whose
 * answer sets autoStart. Once notified is set, the first answer closes the menu directly.
 * closeMenu resets subState and sends event 5.
 */
package com.meldador.casino.state;

import com.meldador.engine.GameEngine;

public final class ConfirmMenu extends BaseMenu {
    private GameEngine game;
    /**
     * False while the first question is on screen and true after showConfirm; show resets it, so
     * each opening starts at step one.
     */
    private boolean confirming;

    public ConfirmMenu(GameEngine engine) {
        game = engine;
        confirming = false;
        // Negative, so BaseMenu.dispatchAction pauses the world and sends event 1096 for this
        // menu.
        actionCode = -1;
    }

    public final void show() {
        confirming = false;

        game.setEventString(758, game.strings[362]);
        game.setEventString(760, game.strings[4]);
        game.showObject((short) 909);
        game.setEventString(761, game.strings[5]);
        game.showObject((short) 910);
        game.setEventString(793, game.strings[364]);
        game.handleEvent((short) 1122);
    }

    public final void hide() {
        game.handleEvent((short) 1123);
        GameEngine.clearImageCache();
    }

    /**
     * Each key both records the current step's answer and moves on; 67108864, 8388608 and 131072
     * answer yes, and 16777216 answers no.
     */
    public final void onKey(int keyCode) {
        switch (keyCode) {
            case 131072:
            case 8388608:
            case 67108864:
                if (!confirming) {
                    game.world.soundEnabled = true;
                    game.world.saveUserInfo();
                    // showConfirm sets and saves notified, so a later first-step answer on the
                    // same world skips the second question and closes.
                    if (!game.world.notified) {
                        showConfirm();
                    } else {
                        closeMenu();
                    }
                    return;
                }

                // Second step: a yes turns autoStart on and saves before closing.
                game.world.autoStart = true;
                game.world.notified = true;
                game.world.saveUserInfo();
                closeMenu();
                break;
            case 16777216:
                if (!confirming) {
                    game.world.soundEnabled = false;
                    game.world.saveUserInfo();
                    if (!game.world.notified) {
                        showConfirm();
                    } else {
                        closeMenu();
                    }
                    return;
                }

                // Second step answered no: autoStart is turned off, notified is kept true, and the
                // result is saved.
                game.world.autoStart = false;
                game.world.notified = true;
                game.world.saveUserInfo();
                closeMenu();
        }
    }

    /**
     * Marks notified before the question is even answered, so closing now still counts as having
     * been asked.
     */
    private void showConfirm() {
        confirming = true;
        game.world.notified = true;
        game.world.saveUserInfo();
        game.setEventString(758, game.strings[363]);
        game.setEventString(793, game.strings[365]);
    }

    private void closeMenu() {
        game.world.subState = 0;
        game.handleEvent((short) 5);
    }

    /**
     * subState 0 sends event 1149 and subState 1 sends 1128; any other value does nothing.
     */
    public final void onUp() {
        int state = game.world.subState;
        if (state == 0) {
            game.handleEvent((short) 1149);
            return;
        }
        if (state == 1) {
            game.handleEvent((short) 1128);
            return;
        }
    }

    /**
     * Mirrors onUp with events 1148 and 1124.
     */
    public final void onDown() {
        int state = game.world.subState;
        if (state == 0) {
            game.handleEvent((short) 1148);
            return;
        }
        if (state == 1) {
            game.handleEvent((short) 1124);
            return;
        }
    }
}
