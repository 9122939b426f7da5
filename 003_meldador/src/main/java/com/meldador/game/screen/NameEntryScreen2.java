/*
 * Drives a message dialog whose behaviour is fixed by one of six modes chosen at construction.
 * enter writes texts 628 to 630 and the button flags for the mode. In online mode 0 it also starts
 * a ConnectRequest and marks the game busy; onCancel or onFail then end the wait, set submitted
 * and show a result. Once submitted in mode 0, a confirm key runs validateName, which picks the
 * next screen from names, login and scores; offline mode 0 reaches validateName through attach
 * instead. The other modes map back and confirm keys to a dispatch or an exit request, sometimes
 * pointing configName at buyUrl first.
 */
package com.meldador.game.screen;

import com.meldador.config.GameConfig;
import com.meldador.config.GameScreen;
import com.meldador.game.GameController;
import com.meldador.net.ConnectRequest;

public final class NameEntryScreen2 extends BaseScreen {
    private GameScreen host;
    /**
     * Non-null only while the mode 0 connection is outstanding. exit and the unsubmitted back keys
     * use it to decide whether to restore the cursor, and exit also uses it to decide whether to
     * stop the game state.
     */
    private ConnectRequest pendingDialog;
    private int mode;
    /**
     * Set once the connection attempt has ended, or at once when offline. In mode 0 it decides
     * whether key events run validateName or just request an exit.
     */
    private boolean submitted;
    public boolean confirmed;
    /**
     * Guards attach so that validateName runs at most once per screen object.
     */
    private boolean nameChecked = false;

    public NameEntryScreen2(GameScreen screen, int mode) {
        host = screen;

        if (host.gameState.offline) {
            host.setText(628, " ");
        }

        this.mode = mode;
        screenId = -1;
        submitted = false;
        confirmed = false;
    }

    public void enter() {
        // Online mode 0 hides the cursor and marks the game busy until onCancel, onFail or exit.
        if (mode == 0) {
            if (!host.gameState.offline) {
                host.setText(630, host.texts[15]);
                host.dispatchEventId((short) 96);
                pendingDialog = new ConnectRequest(host);
                host.gameState.busy = true;
                host.hideCursor();
            } else {
                // Offline mode 0 marks the dialog submitted straight away, and the flag block
                // below is skipped for this case.
                host.gameState.busy = false;
                submitted = true;
                host.gameState.subState = 1;
            }
        } else if (mode == 1) {
            host.setText(628, host.texts[623]);
            host.setText(629, " ");
            host.setText(630, host.texts[15]);
            host.dispatchEventId((short) 53);
        } else if (mode == 2) {
            host.setText(628, host.texts[624]);
            host.setText(629, " ");
            host.setText(630, host.texts[15]);
        } else if (mode == 3) {
            host.setText(629, GameConfig.introText.toLowerCase());
            host.setText(630, host.texts[15]);
            host.dispatchEventId((short) 53);
            // Mode 3 turns sound off and calls GameScreen.resetState before its flags are set.
            host.soundEnabled = false;
            GameScreen.resetState();
        } else if (mode == 4) {
            host.setText(628, host.texts[385]);
            host.setText(629, host.texts[4]);
            host.setText(630, host.texts[5]);
        } else if (mode == 5) {
            if (GameConfig.buyExitEnabled) {
                host.setText(628, host.texts[826]);
                host.setText(629, host.texts[831]);
            } else {
                host.setText(628, host.texts[830]);
                host.setText(629, " ");
            }
            host.setText(630, host.texts[15]);
        }

        // Skipped only for offline mode 0. Mode 3 uses flags 100 to 103, and every other mode
        // clears 93, 94 and 99 (exit sets 93 again).
        if (mode != 0 || !host.gameState.offline) {
            if (mode == 3) {
                host.clearFlagBit((short) 100);
                if (!GameConfig.buyExitEnabled) {
                    host.setFlagBit((short) 101);
                    host.setFlagBit((short) 103);
                    host.setFlagBit((short) 102);
                }
            } else {
                host.clearFlagBit((short) 93);
                host.clearFlagBit((short) 94);
                host.clearFlagBit((short) 99);

                // Flag 98 is cleared for mode 4 and for mode 5 with buyExitEnabled, and set in
                // every other case.
                if (mode == 5 && GameConfig.buyExitEnabled) {
                    host.clearFlagBit((short) 98);
                } else if (mode == 4) {
                    host.clearFlagBit((short) 98);
                } else {
                    host.setFlagBit((short) 98);
                }

                clearButtons();
            }
        }
    }

    public void attach(GameScreen screen) {
        // Runs validateName only for offline mode 0 and only on the first call, using whatever
        // confirmed holds at that point.
        if (mode == 0 && host.gameState.offline && !nameChecked) {
            nameChecked = true;
            validateName(host, confirmed);
        }
    }

    public void exit() {
        // If the connection is still pending on exit, the request is dropped, the cursor restored
        // and gameState.stop called.
        if (pendingDialog != null) {
            pendingDialog = null;
            host.showCursor();
            host.gameState.stop();
        }

        host.gameState.busy = false;
        host.setFlagBit((short) 93);
        GameScreen.releaseSounds();
    }

    public void onLeft() {
        switch (host.gameState.subState) {
            case 0:
                host.dispatchEventId((short) 1072);
                break;
            case 1:
                break;
        }
    }

    public void onRight() {
        switch (host.gameState.subState) {
            case 0:
                host.dispatchEventId((short) 1071);
                break;
            case 1:
                break;
        }
    }

    // chooses the next screen from the stored names and scores
    private static void validateName(GameScreen screen, boolean isConfirmed) {
        GameController game = screen.gameState;
        // subState is reset to 0 on every call. A true isConfirmed forces loggedIn, and so
        // isValid, to false. Example: with isValid false, a playerName or storedName of "No Name"
        // dispatches 6; otherwise saveUserInfo runs, the three isValid branches are skipped, and
        // the result is 8 if neither best score is 9999, else 7.
        game.subState = 0;

        if (isConfirmed) {
            game.loggedIn = false;
        }

        boolean isValid = game.loggedIn;

        // When logged in, both names must be "No Name" to dispatch 6 here. Otherwise accountName
        // must equal storedName or be "No Name", and playerName must equal storedName, or the
        // result is also 6.
        if (game.accountName.compareTo("No Name") == 0 && game.playerName.compareTo("No Name") == 0 && isValid) {
            screen.dispatchEventId((short) 6);
        } else if (game.accountName.compareTo(game.storedName) == 0 || game.accountName.compareTo("No Name") == 0 || !isValid) {
            if (game.playerName.compareTo(game.storedName) == 0 || !isValid) {
                if (game.playerName.compareTo("No Name") == 0 || game.storedName.compareTo("No Name") == 0) {
                    screen.dispatchEventId((short) 6);
                } else {
                    game.saveUserInfo();

                    // For a logged-in player, 7 is chosen when there is no default score and
                    // bestScoreA is 9999, when the default score differs from bestScoreB, or when
                    // the two best scores differ. Only after those checks does 8 need both best
                    // scores to differ from 9999.
                    if (game.defaultScore == -1 && game.bestScoreA == 9999 && isValid) {
                        screen.dispatchEventId((short) 7);
                    } else if (game.defaultScore != game.bestScoreB && game.defaultScore != -1 && isValid) {
                        screen.dispatchEventId((short) 7);
                    } else if (game.bestScoreA != game.bestScoreB && isValid) {
                        screen.dispatchEventId((short) 7);
                    } else if (game.bestScoreA != 9999 && game.bestScoreB != 9999) {
                        screen.dispatchEventId((short) 8);
                    } else {
                        screen.dispatchEventId((short) 7);
                    }
                }
            } else {
                screen.dispatchEventId((short) 6);
            }
        } else {
            screen.dispatchEventId((short) 6);
        }
    }

    public void onEvent(int event) {
        if (mode == 0) {
            // The three confirm codes run validateName. The two back codes only act when confirmed
            // is true, clearing loggedIn and requesting an exit.
            if (submitted && (event == 67108864 || event == 131072 ||
                event == 8388608 || event == 16777216 ||
                event == 33554432)) {
                host.gameState.subState = 0;

                if (event == 67108864 || event == 8388608 ||
                    event == 131072) {
                    validateName(host, confirmed);
                } else if (confirmed && (event == 16777216 || event == 33554432)) {
                    host.gameState.loggedIn = false;
                    host.exitRequested = true;
                }
            } else if (event == 33554432 || event == 16777216) {
                host.setFlagBit((short) 98);

                if (pendingDialog != null) {
                    host.showCursor();
                    pendingDialog = null;
                }

                host.exitRequested = true;
            }
        } else if (mode == 2) {
            if (event == 33554432 || event == 16777216) {
                host.exitRequested = true;
            }
        } else if (mode == 1) {
            if (event == 33554432 || event == 16777216) {
                host.dispatchEventId((short) 49);
            }
        } else if (mode == 3) {
            // With buyExitEnabled false, mode 3 ignores every key.
            if (GameConfig.buyExitEnabled) {
                if (event == 33554432 || event == 16777216) {
                    host.exitRequested = true;
                } else if (event == 67108864 || event == 8388608 ||
                           event == 131072) {
                    GameConfig.configName = GameConfig.buyUrl;
                    host.exitRequested = true;
                }
            }
        } else if (mode == 5) {
            if (event == 33554432 || event == 16777216) {
                // Back in mode 5 clears buyExitEnabled for the whole game before dispatching 49.
                // Confirm only acts while buyExitEnabled is still true.
                GameConfig.buyExitEnabled = false;
                host.dispatchEventId((short) 49);
            } else if (event == 67108864 || event == 8388608 ||
                       event == 131072) {
                if (GameConfig.buyExitEnabled) {
                    GameConfig.configName = GameConfig.buyUrl;
                    host.exitRequested = true;
                }
            }
        } else if (mode == 4) {
            if (event == 33554432 || event == 16777216) {
                host.dispatchEventId((short) 8);
            } else if (event == 67108864 || event == 8388608 ||
                       event == 131072) {
                // Confirm in mode 4 dispatches 52 only when the trial is on and buy exit is off,
                // and 43 otherwise.
                if (GameConfig.trialEnabled && !GameConfig.buyExitEnabled) {
                    host.dispatchEventId((short) 52);
                } else {
                    host.dispatchEventId((short) 43);
                }
            }
        }
    }

    public void onScroll(int event) {
        // Only event 54 is handled. Mode 1 dispatches 49 as its back key does, and every other
        // mode requests an exit.
        if (event == 54) {
            switch (mode) {
                case 1:
                    host.dispatchEventId((short) 49);
                    break;
                default:
                    host.exitRequested = true;
                    break;
            }
        }
    }

    public void onCancel() {
        host.showCursor();
        host.gameState.busy = false;
        // Setting submitted routes the next mode 0 key events to validateName. The cancel texts
        // and flag 98 are shown only when no exit is already requested.
        submitted = true;

        if (!host.exitRequested) {
            host.setText(628, host.texts[411]);
            host.setText(629, host.texts[3]);
            host.clearFlagBit((short) 98);
        }

        host.setText(630, host.texts[15]);
        clearButtons();
    }

    public void onFail() {
        host.showCursor();
        // Clearing loggedIn makes a later validateName take its logged-out path.
        host.gameState.loggedIn = false;
        host.gameState.busy = false;
        submitted = true;
        host.setText(628, host.texts[425]);
        host.setText(629, host.texts[192]);
        host.clearFlagBit((short) 98);
        host.setText(630, host.texts[15]);
        clearButtons();
    }

    /**
     * Dispatches 96, the same id enter sends when it starts the connection in mode 0.
     */
    private void clearButtons() {
        host.dispatchEventId((short) 96);
    }
}
