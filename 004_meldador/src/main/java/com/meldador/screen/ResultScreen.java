/*
 * Shows a result panel whose texts, enabled ids and input handling depend on a mode from 0 to 5
 * that is fixed at construction. Mode 0 splits on whether the state is host. A non-host opens a
 * ScoreDialog. A host shows nothing and lets onUpdate run validateEntry once, with waiting set so
 * that confirm events also reach it. Other modes set their texts in enter, enable ids and post 124
 * through sendUpdate. showDraw and showLoss switch an open screen to a waiting view and also post
 * 124.
 */
package com.meldador.screen;

import com.meldador.dialog.ScoreDialog;
import com.meldador.game.GameState;
import com.meldador.engine.GameEngine;
import com.meldador.engine.GameOptions;

/**
 * Screen that shows the results
 * for one of several modes.
 *
 */
public final class ResultScreen extends GameScreen {
    private GameEngine game;
    private int mode;
    private boolean waiting;
    /**
     * Guards onUpdate so that validateEntry runs at most once per screen object.
     */
    private boolean reported = false;
    private ScoreDialog dialog;
    /**
     * When true, validateEntry first drops the connected flag, and back events during waiting
     * disconnect and close.
     */
    public boolean allowRetry;

    public ResultScreen(GameEngine game, int mode) {
        this.game = game;

        if(this.game.state.host) {
            this.game.setText(628, " ");
        }

        this.mode = mode;
        messageId = -1;
        waiting = false;
        allowRetry = false;
    }

    public final void enter() {
        if(mode == 0) {
            if(! game.state.host) {
                game.setText(630, game.strings[15]);

                // Mode 0 without host posts 124 here and again through sendUpdate at the end of
                // enter.
                game.post((short) 124);
                dialog = new ScoreDialog(game);
                game.state.busy = true;
                game.refresh();
            } else {
                game.state.busy = false;
                waiting = true;
                game.state.menuCursor = 1;
            }
        } else if(mode == 1) {
            game.setText(628, game.strings[623]);
            game.setText(629, " ");
            game.setText(630, game.strings[15]);
            game.post((short) 53);
        } else if(mode == 2) {
            game.setText(628, game.strings[624]);
            game.setText(629, " ");
            game.setText(630, game.strings[15]);
        } else if(mode == 3) {
            game.setText(629, GameOptions.nickname.toLowerCase());
            game.setText(630, game.strings[15]);

            game.post((short) 53);

            game.inputLocked = false;
            GameEngine.clearSelection();
        } else if(mode == 4) {
            game.setText(628, game.strings[385]);
            game.setText(629, game.strings[4]);
            game.setText(630, game.strings[5]);
        } else if(mode == 5) {
            if(GameOptions.online) {
                game.setText(628, game.strings[826]);
                game.setText(629, game.strings[831]);
            } else {
                game.setText(628, game.strings[830]);
                game.setText(629, " ");
            }
            game.setText(630, game.strings[15]);
        }

        // Everything below is skipped for a host in mode 0. Mode 3 offline disables three ids and
        // returns before sendUpdate, so no 124 is posted in that case.
        if((! (mode == 0 && game.state.host))) {
            if(mode == 3) {
                game.enable((short) 128);
                if(! GameOptions.online) {
                    game.disable((short) 129);
                    game.disable((short) 131);
                    game.disable((short) 130);
                    return;
                }
            } else {
                game.enable((short) 121);
                game.enable((short) 122);
                game.enable((short) 127);

                // Id 126 is enabled only for mode 4 and for mode 5 online; every other mode
                // disables it.
                if((mode == 5 && GameOptions.online)) {
                    game.enable((short) 126);
                } else if(mode == 4) {
                    game.enable((short) 126);
                } else {
                    game.disable((short) 126);
                }

                sendUpdate();
            }
        }
    }

    public final void onUpdate() {
        if(mode == 0 && game.state.host) {
            if(! reported) {
                reported = true;
                validateEntry(game, allowRetry);
            }
        }
    }

    public final void exit() {
        if(dialog != null) {
            dialog = null;
            game.clearMenu();
            game.state.clearAll();
        }

        game.state.busy = false;
        game.disable((short) 121);
        GameEngine.closeScreen();
    }

    public final void selectPrevious() {
        switch(game.state.menuCursor) {
		case 0:
			game.post((short) 1155);
			break;
		}
    }

    public final void selectNext() {
        switch(game.state.menuCursor) {
		case 0:
			game.post((short) 1154);
			break;
		}
    }

    /**
     * Compares the stored names and values
     * and posts the matching follow-up message.
     */
    private static void validateEntry(GameEngine game, boolean retry) {
        // The first three branches post 6 when the state is connected and the names fail their
        // checks. If none of them matches and both opponentName and defaultName are other than "No
        // Name", the pot fields decide between 7 and 8, and any remaining case posts 6. For
        // example, take a connected state where both names equal a defaultName other than "No
        // Name", with pendingPot 3, potSeat 3 and potAmount 3: this gives 8. With potAmount 5, the
        // third pot check posts 7.
        GameState state = game.state;
        state.menuCursor = 0;
        // Clearing connected before reading it makes every online-only check false. A retry
        // therefore ends in 6, in 7 when a pot value is 9999, or otherwise in 8.
        if(retry) state.connected = false;

        boolean online = state.connected;

        if(state.playerName.compareTo("No Name") == 0 &&
           state.opponentName.compareTo("No Name") == 0 &&
           online) {
            game.post((short) 6);
        } else if(state.playerName.compareTo(state.defaultName) != 0 &&
		  state.playerName.compareTo("No Name") != 0 &&
		  online) {
            game.post((short) 6);
        } else if(state.opponentName.compareTo(state.defaultName) != 0 &&
		  online) {
            game.post((short) 6);
        } else if(state.opponentName.compareTo("No Name") != 0 &&
		  state.defaultName.compareTo("No Name") != 0) {
            state.update();
            if(state.pendingPot == -1 && state.potAmount == 9999 && online) {
                game.post((short) 7);
            } else if(state.pendingPot != state.potSeat &&
		      state.pendingPot != -1 && online) {
                game.post((short) 7);
            } else if(state.potAmount != state.potSeat && online) {
                game.post((short) 7);
            } else if(state.potAmount == 9999 || state.potSeat == 9999) {
                game.post((short) 7);
            } else {
                game.post((short) 8);
            }
        } else {
            game.post((short) 6);
        }
    }

    public final void onEvent(int event) {
        if(mode == 0) {
            // While waiting in mode 0, confirm events run validateEntry, and back events
            // disconnect and close only when allowRetry is set. Either way the method returns, so
            // the back handling below is skipped.
            if(waiting && (event == 67108864 ||
			   event == 131072 ||
			   event == 8388608 ||
			   event == 16777216 ||
			   event == 33554432)) {
                GameState state;
                (state = game.state).menuCursor = 0;
                if(event == 67108864 ||
		   event == 8388608 ||
		   event == 131072) validateEntry(game, allowRetry);
                else if(allowRetry && (event == 16777216 ||
				       event == 33554432)) {
                    state.connected = false;
                    game.closeRequested = true;
                }
                return;
            }

            // Outside the waiting state, back disables id 126, drops any ScoreDialog and requests
            // close.
            if(event == 33554432 || event == 16777216) {
                game.disable((short) 126);
                if(dialog != null) {
                    game.clearMenu();
                    dialog = null;
                }
                game.closeRequested = true;
            }
        } else if(mode == 2) {
            if(event == 33554432 ||
	       event == 16777216) game.closeRequested = true;
        } else if(mode == 1) {
            if(event == 33554432 ||
	       event == 16777216) game.post((short) 49);
        } else if(mode == 3) {
            // Mode 3 offline ignores every event, matching the ids disabled in enter.
            if(! GameOptions.online) return;
            if(event == 33554432 ||
	       event == 16777216) game.closeRequested = true;
            else if(event == 67108864 ||
		    event == 8388608 ||
		    event == 131072) {
                // Confirm in mode 3, and in mode 5 online, resets selectedLevel to defaultLevel
                // before closing.
                GameOptions.selectedLevel = GameOptions.defaultLevel;
                game.closeRequested = true;
            }
        } else if(mode == 5) {
            if(event == 33554432 ||
	       event == 16777216) {
                // Back in mode 5 clears the online option before posting 49.
                GameOptions.online = false;
                game.post((short) 49);
            } else if(event == 67108864 ||
		      event == 8388608 ||
		      event == 131072) {
                if(! GameOptions.online) return;
                GameOptions.selectedLevel = GameOptions.defaultLevel;
                game.closeRequested = true;
            }
        } else if(mode == 4) {
            if(event == 33554432 ||
	       event == 16777216) game.post((short) 8);
            else if(event == 67108864 ||
		    event == 8388608 ||
		    event == 131072) {
                // Confirm in mode 4 posts 52 only when there is a saved game and the game is
                // offline; otherwise it posts 43.
                if(GameOptions.hasSavedGame && ! GameOptions.online) {
                    game.post((short) 52);
                    return;
                }
                game.post((short) 43);
            }
        }
    }

    /**
     * Only key 54 is handled: it posts 49 in mode 1, as back does there, and requests close in
     * every other mode.
     */
    public final void onKey(int key) {
        switch(key) {
		case 54:
		    switch(mode) {
				case 1:
				    game.post((short) 49);
				    break;
				default:
				    game.closeRequested = true;
				    break;
				}
		}
    }

    /**
     * Sets waiting so that, in mode 0, later confirm and back events take the validateEntry path.
     * The result texts and id 126 are left alone when a close is already requested.
     */
    public final void showDraw() {
        game.clearMenu();
        game.state.busy = false;
        waiting = true;

        if(! game.closeRequested) {
            game.setText(628, game.strings[411]);
            game.setText(629, game.strings[3]);
            game.enable((short) 126);
        }

        game.setText(630, game.strings[15]);

        sendUpdate();
    }

    public final void showLoss() {
        game.clearMenu();
        // Unlike showDraw, a loss also clears connected, so a later validateEntry only reaches the
        // checks that do not need a connection.
        game.state.connected = false;
        game.state.busy = false;
        waiting = true;

        game.setText(628, game.strings[425]);
        game.setText(629, game.strings[192]);
        game.enable((short) 126);

        game.setText(630, game.strings[15]);

        sendUpdate();
    }

    private void sendUpdate() {
        game.post((short) 124);
    }
}
