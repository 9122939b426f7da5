/*
 * Drives one of six screens chosen by mode. Mode 0 collects or validates the player name before
 * the menu, and modes 1 to 5 are notices and choices that differ only in texts, shown items and
 * key handling. For mode 0 without a known name, enter starts a BoardBuilder with keys disabled
 * and a wait indicator, and onQuit or onWin end that phase, re-enable keys and set resumed. With a
 * known name, onReady runs validateName once, which routes to command 6, 7 or 8 from the names and
 * scores in gameState. leave undoes the waiting state and clears the screen.
 */
package com.meldador.screens;

import com.meldador.core.GameCanvas;
import com.meldador.core.GameSettings;

public final class NameEntryState extends BaseState {
    private GameCanvas game;

    /**
     * Non-null only while the mode 0 name entry pieces are loading; leave and the back codes test
     * it to know whether stopWaiting is still due.
     */
    private com.meldador.tasks.BoardBuilder helper;

    private int mode;

    /**
     * Set when the name phase is over (known name, onQuit or onWin); in mode 0 it switches key
     * handling to the retry and cancel branch.
     */
    private boolean resumed;

    /**
     * Guards onReady so validateName runs at most once per instance.
     */
    private boolean validated = false;

    /**
     * When true, validateName leaves intro mode, and in mode 0 the 16777216 and 33554432 codes
     * cancel out of the screen.
     */
    public boolean replay;

    public NameEntryState(GameCanvas game, int mode) {
        this.game = game;

        // clear out any displayed name
        if (this.game.gameState.nameKnown) {
            this.game.setText(628, " ");
        }

        this.mode = mode;

        screenId = -1; // dynamic
        resumed = false;

        replay = false;
    }

    public final void enter() {
        // configure UI strings and commands
        if (mode == 0) {
            // Without a stored name, keys stay disabled until onQuit, onWin or leave re-enable
            // them.
            if (!game.gameState.nameKnown) {
                game.setText(630, game.strings[15]);
                game.runCommand((short) 96);

                // load the name entry pieces
                helper = new com.meldador.tasks.BoardBuilder(game);

                game.gameState.keysDisabled = true;
                game.startWaiting();
            } else {
                game.gameState.keysDisabled = false;
                resumed = true;
                // menuState 1 keeps onUp and onDown inert until validateName resets it to 0.
                game.gameState.menuState = 1;
            }
        } else {
            // name entry info screens
            if (mode == 1)
            {
                game.setText(628, game.strings[623]);
                game.setText(629, " ");
                game.setText(630, game.strings[15]);
                game.runCommand((short) 53);
            } else if (mode == 2)
            {
                game.setText(628, game.strings[624]);
                game.setText(629, " ");
                game.setText(630, game.strings[15]);
            } else if (mode == 3)
            {
                // Requires GameSettings.topic to be non-null, or toLowerCase throws
                // NullPointerException.
                game.setText(629, GameSettings.topic.toLowerCase());
                game.setText(630, game.strings[15]);
                game.runCommand((short) 53);

                // stop the timer and the sound
                game.timerRunning = false;
                GameCanvas.stopSound();

            } else if (mode == 4)
            {
                game.setText(628, game.strings[385]);
                game.setText(629, game.strings[4]);
                game.setText(630, game.strings[5]);
            } else if (mode == 5)
            {
                if (GameSettings.rankMode) {
                    game.setText(628, game.strings[826]);
                    game.setText(629, game.strings[831]);
                } else {
                    game.setText(628, game.strings[830]);
                    game.setText(629, " ");
                }
                game.setText(630, game.strings[15]);
            }
        }

        // turn on/off displays
        if ((mode != 0) || (!game.gameState.nameKnown)) {
            if (mode == 3)
            {
                game.show((short) 100);
                if (!GameSettings.rankMode) {
                    game.hide((short) 101);
                    game.hide((short) 103);
                    game.hide((short) 102);
                }
            } else {
                game.show((short) 93);
                game.show((short) 94);
                game.show((short) 99);

                // Item 98 is shown for mode 4 and for mode 5 in rank mode; every other mode that
                // reaches here hides it.
                if ((mode == 5) && GameSettings.rankMode) {
                    game.show((short) 98);
                } else {
                    if (mode == 4)
                    {
                        game.show((short) 98);
                    } else {
                        game.hide((short) 98);
                    }
                }

                sendReset();
            }
        }
    }

    public final void onReady() {
        // for a known name, validate it once instead of asking for it again
        if ((mode == 0) && game.gameState.nameKnown && !validated) {
            // we only want to do this once
            validated = true;

            validateName(game, replay);
        }
    }

    public final void leave() {
        // remove name entry data
        if (helper != null) {
            helper = null;

            game.stopWaiting();
            game.gameState.releaseKeys();
        }

        // Keys are re-enabled on every exit, whatever the mode.
        game.gameState.keysDisabled = false;

        // clear out
        game.hide((short) 93);
        GameCanvas.clearScreen();
    }

    public final void onUp() {
        // only support scrolling in the menu state
        int state;
        state = game.gameState.menuState;
        if (state == 0) {
            game.runCommand((short) 1138);
        }
    }

    public final void onDown() {
        // only support scrolling in the menu state
        int state;
        state = game.gameState.menuState;
        if (state == 0) {
            game.runCommand((short) 1137);
        }
    }

    /**
     * Routes with command 6 when a name must be entered, 7 when scores need syncing, and 8 for the
     * menu. The first three name checks and the first three score checks apply only in intro mode.
     * A default fullName or userName, or a localScore or bestScore of 9999, routes to 6 or 7 in
     * any mode. The name fields must be non-null because compareTo is called on them.
     */
    private static void validateName(GameCanvas game, boolean replay) {
        // decide whether we need to collect the user's name

        // flag as in the menu state
        game.gameState.menuState = 0;

        // a replay leaves the intro context
        if (replay) {
            game.gameState.introMode = false;
        }

        boolean isintro = game.gameState.introMode;

        // check for missing name
        if (((game.gameState.enteredName.compareTo("No Name") == 0) && (game.gameState.fullName.compareTo("No Name") == 0)) && isintro) {
            // need name
            game.runCommand((short) 6);
            return;
        }

        // check for mismatched names
        if (((game.gameState.enteredName.compareTo(game.gameState.userName) != 0) && (game.gameState.enteredName.compareTo("No Name") != 0)) && isintro) {
            // need name
            game.runCommand((short) 6);
            return;
        }

        // confirm we have the full name synched up
        if ((game.gameState.fullName.compareTo(game.gameState.userName) != 0) && isintro) {
            // need name
            game.runCommand((short) 6);
            return;
        }

        // check for default names
        if ((game.gameState.fullName.compareTo("No Name") != 0) && (game.gameState.userName.compareTo("No Name") != 0)) {
            // save runs on every path that reaches the score checks, before any of them returns.
            game.gameState.save();

            // check for unsynched high scores
            if (((game.gameState.syncedScore == -1) && (game.gameState.localScore == 9999)) && isintro) {
                // need sync
                game.runCommand((short) 7);
                return;
            } else {
                if (((game.gameState.syncedScore != game.gameState.bestScore) && (game.gameState.syncedScore != -1)) && isintro) {
                    // need sync
                    game.runCommand((short) 7);
                    return;
                } else {
                    if ((game.gameState.localScore != game.gameState.bestScore) && isintro) {
                        // need sync
                        game.runCommand((short) 7);
                        return;
                    }
                }
            }

            // Outside intro mode only this check can send to command 7; for example, localScore
            // 120 with bestScore 9999 still routes to sync.
            if ((game.gameState.localScore == 9999) || (game.gameState.bestScore == 9999)) {
                game.runCommand((short) 7);
                return;
            }

            // drop into menu
            game.runCommand((short) 8);
        } else {
            // need name
            game.runCommand((short) 6);
            return;
        }
    }

    public final void onKeyPressed(int keycode) {
        if (mode == 0)
        {
            // Once resumed is set, the five listed codes are handled here; any other code falls to
            // the else branch, which acts only on 33554432 and 16777216, so it does nothing.
            if (resumed && ((keycode == 67108864) || (keycode == 131072) || (keycode == 8388608) || (keycode == 16777216) || (keycode == 33554432)))
            {
                com.meldador.game.GameState state;
                state = game.gameState;

                // flag as in the menu state
                state.menuState = 0;

                if (((keycode == 67108864) || (keycode == 8388608)) || (keycode == 131072)) {
                    // try again
                    validateName(game, replay);
                } else {
                    // Without replay, the two cancel codes only reset menuState and leave the
                    // screen in place.
                    if (replay && ((keycode == 16777216) || (keycode == 33554432))) {
                        // cancel
                        state.introMode = false;
                        game.popScreen = true;
                    }
                }
            } else {
                // clear out
                if ((keycode == 33554432) || (keycode == 16777216)) {
                    game.hide((short) 98);
                    if (helper != null) {
                        game.stopWaiting();
                        helper = null;
                    }
                    game.popScreen = true;
                    return;
                }
            }
        } else if (mode == 2)
        {
            // only allow back buttons for this notice
            if ((keycode == 33554432) || (keycode == 16777216)) {
                // pop out
                game.popScreen = true;
                return;
            }
        } else if (mode == 1)
        {
            // only allow back buttons for this notice
            if ((keycode == 33554432) || (keycode == 16777216)) {
                game.runCommand((short) 49);
                return;
            }
        } else if (mode == 3)
        {
            // Outside rank mode, mode 3 ignores every key.
            if (GameSettings.rankMode) {
                if ((keycode == 33554432) || (keycode == 16777216)) {
                    // back
                    game.popScreen = true;
                } else if ((((keycode == 67108864) || (keycode == 8388608))) || (keycode == 131072)) {
                    // store the chosen number
                    GameSettings.storedNumber = GameSettings.chosenNumber;

                    // pop out
                    game.popScreen = true;
                }
            }
        } else if (mode == 5)
        {
            if ((keycode == 33554432) || (keycode == 16777216)) {
                // clear out flag
                GameSettings.rankMode = false;

                game.runCommand((short) 49);
                return;
            } else {
                if ((((keycode == 67108864) || (keycode == 8388608))) || (keycode == 131072)) {
                    // Outside rank mode, the confirm codes do nothing in mode 5.
                    if (GameSettings.rankMode) {
                        // store the chosen number
                        GameSettings.storedNumber = GameSettings.chosenNumber;

                        // pop out
                        game.popScreen = true;
                        return;
                    }
                }
            }
        } else if (mode == 4)
        {
            if ((keycode == 33554432) || (keycode == 16777216)) {
                game.runCommand((short) 8);
                return;
            } else {
                if ((((keycode == 67108864) || (keycode == 8388608))) || (keycode == 131072)) {
                    // Command 52 runs only with cheatEnabled set and rankMode clear; every other
                    // combination runs 43.
                    if (GameSettings.cheatEnabled && !GameSettings.rankMode) {
                        game.runCommand((short) 52);
                    } else {
                        game.runCommand((short) 43);
                    }
                }
            }
        }
    }

    public final void onKeyTyped(int keycode) {
        // Only key code 54 is handled: mode 1 runs the same command 49 as its back codes, and
        // every other mode pops the screen.
        if (keycode == 54) {
            switch (mode) {
                case 1:
                    game.runCommand((short) 49);
                    break;

                default:
                    // back
                    game.popScreen = true;
                    break;
            }
        }
    }

    /**
     * Ends the loading phase, and setting resumed routes the next listed key to validateName or
     * cancel. The helper reference is kept, so leave still calls stopWaiting and releaseKeys.
     */
    public final void onQuit() {
        game.stopWaiting();
        game.gameState.keysDisabled = false;

        // flag we've been here
        resumed = true;

        // When a pop is already pending, the quit texts and item 98 are skipped, but text 630 and
        // the reset still run.
        if (!game.popScreen) {
            game.setText(628, game.strings[411]);
            game.setText(629, game.strings[3]);
            game.show((short) 98);
        }
        game.setText(630, game.strings[15]);

        sendReset();
    }

    public final void onWin() {
        game.stopWaiting();
        // Unlike onQuit, a win also ends intro mode, so a later validateName skips the intro-only
        // checks.
        game.gameState.introMode = false;
        game.gameState.keysDisabled = false;

        // flag we've been here
        resumed = true;

        game.setText(628, game.strings[425]);
        game.setText(629, game.strings[192]);
        game.show((short) 98);
        game.setText(630, game.strings[15]);

        sendReset();
    }

    private void sendReset() {
        game.runCommand((short) 96);
    }
}
