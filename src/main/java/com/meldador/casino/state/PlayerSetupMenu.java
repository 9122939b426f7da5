/*
 * Shows a prompt screen in one of six modes (0 to 5), chosen at construction, that fill event
 * strings 628 to 630 and decide how keys act. Mode 0 either opens a HostConnection with a loading
 * indicator, or, when nonConnected, waits for onEnter to call validateName. onDecline and onFail
 * put mode 0 into pendingConfirm, where a confirm key runs validateName and a back key may quit.
 * validateName checks the world's names and icons and sends event 6, 7 or 8. The other modes quit,
 * return through event 49, or continue to event 8, 43 or 52.
 */
package com.meldador.casino.state;

import com.meldador.game.GameController;
import com.meldador.engine.GameEngine;
import com.meldador.engine.GameUtils;
import com.meldador.leaderboard.HostConnection;

public final class PlayerSetupMenu extends BaseMenu {
    private GameEngine game;
    private HostConnection session;

    /**
     * Set once by the constructor; values 0 to 5 choose texts, objects and key handling, and any
     * other value gets only the shared panel in show.
     */
    private int mode;
    /**
     * Switches mode 0's onKey from the quit-on-back branch to the confirm/back branch; it is set
     * by show when nonConnected, and by onDecline and onFail.
     */
    private boolean pendingConfirm;
    /**
     * Limits onEnter to running validateName at most once per instance.
     */
    private boolean entered = false;
    /**
     * Starts false; when true, validateName forces offline, and a back key in the pending state
     * quits.
     */
    public boolean confirmed;

    public PlayerSetupMenu(GameEngine engine, int menuType) {
        game = engine;

        // When nonConnected, string 628 is cleared at construction, and show does not set it again
        // for mode 0.
        if (game.world.nonConnected) {
            game.setEventString(628, " ");
        }

        mode = menuType;
        actionCode = -1;
        pendingConfirm = false;
        confirmed = false;
    }

    public final void show() {
        // Connected mode 0 starts a HostConnection and marks the world busy; otherwise the screen
        // goes straight to pendingConfirm with subState 1.
        if (mode == 0) {
            if (!game.world.nonConnected) {
                game.setEventString(630, game.strings[15]);
                game.handleEvent((short) 109);
                session = new HostConnection(game);
                game.world.busy = true;
                game.showLoadingIndicator();
            } else {
                game.world.busy = false;
                pendingConfirm = true;
                game.world.subState = 1;
            }
        } else if (mode == 1) {
            game.setEventString(628, game.strings[623]);
            game.setEventString(629, " ");
            game.setEventString(630, game.strings[15]);
            game.handleEvent((short) 65);
        } else if (mode == 2) {
            game.setEventString(628, game.strings[624]);
            game.setEventString(629, " ");
            game.setEventString(630, game.strings[15]);
        } else if (mode == 3) {
            // Mode 3 shows the intro text in lower case, clears keysHeld and stops sound.
            game.setEventString(629, GameUtils.introText.toLowerCase());
            game.setEventString(630, game.strings[15]);
            game.handleEvent((short) 65);
            game.keysHeld = false;

            GameEngine.stopSound();
        } else if (mode == 4) {
            game.setEventString(628, game.strings[385]);
            game.setEventString(629, game.strings[4]);
            game.setEventString(630, game.strings[5]);
        } else if (mode == 5) {
            if (GameUtils.buyExitEnabled) {
                game.setEventString(628, game.strings[826]);
                game.setEventString(629, game.strings[831]);
            } else {
                game.setEventString(628, game.strings[830]);
                game.setEventString(629, " ");
            }
            game.setEventString(630, game.strings[15]);
        }

        // Non-connected mode 0 makes no objects visible here; onEnter drives it instead.
        if (mode == 0 && game.world.nonConnected) {
            return;
        }

        // Mode 3 uses object 113 and hides 114 to 116 unless buy-exit is enabled. The other modes
        // use objects 106, 107 and 112, with 111 shown only for mode 4, or for mode 5 with
        // buy-exit enabled.
        if (mode == 3) {
            game.showObject((short) 113);

            if (!GameUtils.buyExitEnabled) {
                game.hideObject((short) 114);
                game.hideObject((short) 116);
                game.hideObject((short) 115);
            }
        } else {
            game.showObject((short) 106);
            game.showObject((short) 107);
            game.showObject((short) 112);

            if (mode == 5 && GameUtils.buyExitEnabled) {
                game.showObject((short) 111);
            } else if (mode == 4) {
                game.showObject((short) 111);
            } else {
                game.hideObject((short) 111);
            }

            refreshMenu();
        }
    }

    /**
     * For non-connected mode 0 only, runs validateName once, passing the current confirmed flag as
     * forceOfflineMode.
     */
    public final void onEnter() {
        if (mode == 0) {
            if (game.world.nonConnected && !entered) {
                entered = true;
                validateName(game, confirmed);
            }
        }
    }

    /**
     * An open session is dropped and the world reset; busy is cleared in every case.
     */
    public final void hide() {
        if (session != null) {
            session = null;
            game.hideLoadingIndicator();
            game.world.reset();
        }
        game.world.busy = false;
        game.hideObject((short) 106);
        GameEngine.clearImageCache();
    }

    public final void onUp() {
        int state = game.world.subState;
        if (state == 0) {
            game.handleEvent((short) 1149);
            return;
        }
    }

    public final void onDown() {
        int state = game.world.subState;
        if (state == 0) {
            game.handleEvent((short) 1148);
            return;
        }
    }

    /**
     * Runs the name checks and then the icon checks, stopping at the first failure: a name failure
     * sends event 6, an icon failure sends 7, and only a full pass sends 8. Checks that include
     * isOnline apply only online, but the "No Name" name and the 9999 icon are rejected offline
     * too; saveUserInfo runs only once the name checks pass.
     */
    private static void validateName(GameEngine engine, boolean forceOfflineMode) {
        GameController ctrl = engine.world;
        ctrl.subState = 0;

        if (forceOfflineMode) {
            ctrl.online = false;
        }

        boolean isOnline = ctrl.online;

        // Online, fails when both displayName and playerName are still "No Name".
        if (ctrl.displayName.compareTo("No Name") == 0 && ctrl.playerName.compareTo("No Name") == 0 && isOnline) {
            engine.handleEvent((short) 6);
            return;
        }

        // Online, a displayName that differs from pendingName fails unless it is "No Name".
        if (ctrl.displayName.compareTo(ctrl.pendingName) != 0 && ctrl.displayName.compareTo("No Name") != 0 && isOnline) {
            engine.handleEvent((short) 6);
            return;
        }

        if (ctrl.playerName.compareTo(ctrl.pendingName) != 0 && isOnline) {
            engine.handleEvent((short) 6);
            return;
        }

        // Applies even offline: "No Name" in either playerName or pendingName fails.
        if (ctrl.playerName.compareTo("No Name") == 0 || ctrl.pendingName.compareTo("No Name") == 0) {
            engine.handleEvent((short) 6);
            return;
        }

        ctrl.saveUserInfo();

        // Online, a server icon of -1 fails when savedIcon is 9999; a server icon of -1 otherwise
        // skips the next check.
        if (ctrl.serverIcon == -1 && ctrl.savedIcon == 9999 && isOnline) {
            engine.handleEvent((short) 7);
            return;
        }

        if (ctrl.serverIcon != ctrl.chosenIcon && ctrl.serverIcon != -1 && isOnline) {
            engine.handleEvent((short) 7);
            return;
        }

        if (ctrl.savedIcon != ctrl.chosenIcon && isOnline) {
            engine.handleEvent((short) 7);
            return;
        }

        // Applies even offline: 9999 in either savedIcon or chosenIcon fails.
        if (ctrl.savedIcon == 9999 || ctrl.chosenIcon == 9999) {
            engine.handleEvent((short) 7);
            return;
        }

        // Reached, for example, offline with playerName and pendingName both "Ann" and savedIcon
        // and chosenIcon both 3: every online-only check is skipped and the others pass.
        engine.handleEvent((short) 8);
    }

    // 67108864, 8388608 and 131072 confirm; 16777216 and 33554432 go back
    public final void onKey(int keyCode) {
        // Mode 0 has two phases: in pendingConfirm, confirm runs validateName and back may quit;
        // before that, only the back keys act.
        if (mode == 0) {
            if (pendingConfirm) {
                // Any of the five listed keys clears subState; other keys are ignored.
                if (keyCode == 67108864 || keyCode == 131072 || keyCode == 8388608 || keyCode == 16777216 || keyCode == 33554432) {
                    GameController ctrl = game.world;
                    ctrl.subState = 0;

                    if (keyCode == 67108864 || keyCode == 8388608 || keyCode == 131072) {
                        validateName(game, confirmed);
                        return;
                    }
                    // A back key goes offline and quits only when confirmed is set; otherwise it
                    // just returns with subState already 0.
                    if (confirmed && (keyCode == 16777216 || keyCode == 33554432)) {
                        ctrl.online = false;
                        game.quit = true;
                    }
                    return;
                }
            } else if (keyCode == 33554432 || keyCode == 16777216) {
                game.hideObject((short) 111);

                if (session != null) {
                    game.hideLoadingIndicator();
                    session = null;
                }

                game.quit = true;
                return;
            }
        } else if (mode == 2) {
            if (keyCode == 33554432 || keyCode == 16777216) {
                game.quit = true;
                return;
            }
        } else if (mode == 1) {
            if (keyCode == 33554432 || keyCode == 16777216) {
                game.handleEvent((short) 49);
                return;
            }
        } else if (mode == 3) {
            // Without buy-exit, mode 3 ignores every key.
            if (GameUtils.buyExitEnabled) {
                if (keyCode == 33554432 || keyCode == 16777216) {
                    game.quit = true;
                    return;
                }

                if (keyCode == 67108864 || keyCode == 8388608 || keyCode == 131072) {
                    // A confirm key stores buyUrl in configName before quitting.
                    GameUtils.configName = GameUtils.buyUrl;
                    game.quit = true;
                    return;
                }
            }
        } else if (mode == 5) {
            if (keyCode == 33554432 || keyCode == 16777216) {
                // A back key clears buyExitEnabled globally before returning through event 49.
                GameUtils.buyExitEnabled = false;
                game.handleEvent((short) 49);
                return;
            }

            if ((keyCode == 67108864 || keyCode == 8388608 || keyCode == 131072) && GameUtils.buyExitEnabled) {
                GameUtils.configName = GameUtils.buyUrl;
                game.quit = true;
                return;
            }
        } else if (mode == 4) {
            if (keyCode == 33554432 || keyCode == 16777216) {
                game.handleEvent((short) 8);
                return;
            }

            if (keyCode == 67108864 || keyCode == 8388608 || keyCode == 131072) {
                // A confirm key goes to event 52 when trial is on and buy-exit is off, and to 43
                // otherwise.
                if (GameUtils.trialEnabled && !GameUtils.buyExitEnabled) {
                    game.handleEvent((short) 52);
                    return;
                }
                game.handleEvent((short) 43);
            }
        }
    }

    /**
     * Command 54 sends mode 1 back through event 49 and quits in every other mode; other command
     * ids are ignored.
     */
    public final void onCommand(int cmdId) {
        if (cmdId == 54) {
            switch (mode) {
                default:
                    game.quit = true;
                    break;
                case 1:
                    game.handleEvent((short) 49);
                    break;
            }
        }
    }

    /**
     * Ends a mode 0 connection attempt as declined: clears loading and busy and enters
     * pendingConfirm; texts 628 and 629 and object 111 change only if the game is not already
     * quitting.
     */
    public final void onDecline() {
        game.hideLoadingIndicator();
        game.world.busy = false;
        pendingConfirm = true;

        if (!game.quit) {
            game.setEventString(628, game.strings[411]);
            game.setEventString(629, game.strings[3]);
            game.showObject((short) 111);
        }

        game.setEventString(630, game.strings[15]);
        refreshMenu();
    }

    /**
     * Like onDecline, but it also forces online off and shows the failure texts unconditionally.
     */
    public final void onFail() {
        game.hideLoadingIndicator();
        game.world.online = false;
        game.world.busy = false;
        pendingConfirm = true;

        game.setEventString(628, game.strings[425]);
        game.setEventString(629, game.strings[192]);
        game.showObject((short) 111);
        game.setEventString(630, game.strings[15]);
        refreshMenu();
    }

    /**
     * Resends event 109, the same event show sends for connected mode 0.
     */
    private void refreshMenu() {
        game.handleEvent((short) 109);
    }
}
