/*
 * Drives a message screen whose text and widgets depend on an integer mode, 0 to 5, fixed in the
 * constructor. onEnter fills text slots 628 to 630 and shows or hides widgets for that mode. In
 * mode 0 without a login it also opens a SessionHandler and shows the loader, and onSessionReady
 * or onSessionFailed end that wait. Key handlers branch on mode again to run canvas commands, set
 * exitRequested or store the update link. The finished flag gates the mode 0 key choices, and
 * validateProfile picks the next screen once a login is known.
 */
package com.meldador.game.state;

import com.meldador.core.GameCanvas;
import com.meldador.core.AppConfig;
import com.meldador.network.SessionHandler;
import com.meldador.ui.GameState;

public final class ModeState extends BaseState {
    private GameCanvas screen;
    private SessionHandler session;
    private int mode;
    private boolean finished;
    public boolean active;
    private boolean handled = false;

    public ModeState(GameCanvas screen, int mode) {
        this.screen = screen;
        // Mode 0 with a login returns from onEnter before writing any text, so slot 628 is blanked
        // here instead.
        if (this.screen.gameState.loggedIn) {
            this.screen.setText(628, " ");
        }
        this.mode = mode;
        // -1 sends dispatchCommand down its return path with command 1084.
        this.command = -1;
        finished = false;
        active = false;
    }

    @Override
    public final void onEnter() {
        // Mode 0 without a login starts the session wait. With a login it is finished at once at
        // menuLevel 1, and it returns below without showing widgets.
        if (mode == 0) {
            if (!screen.gameState.loggedIn) {
                screen.setText(630, screen.texts[15]);
                screen.execute((short) 96);
                session = new SessionHandler(screen);
                screen.gameState.busy = true;
                screen.showLoading();
            } else {
                screen.gameState.busy = false;
                finished = true;
                screen.gameState.menuLevel = 1;
            }
        } else if (mode == 1) {
            screen.setText(628, screen.texts[623]);
            screen.setText(629, " ");
            screen.setText(630, screen.texts[15]);
            screen.execute((short) 53);
        } else if (mode == 2) {
            screen.setText(628, screen.texts[624]);
            screen.setText(629, " ");
            screen.setText(630, screen.texts[15]);
        } else if (mode == 3) {
            // Mode 3 shows the lower-cased status text, clears the canvas running flag and stops
            // sound.
            screen.setText(629, AppConfig.statusText.toLowerCase());
            screen.setText(630, screen.texts[15]);
            screen.execute((short) 53);
            screen.running = false;
            GameCanvas.stopSound();
        } else if (mode == 4) {
            screen.setText(628, screen.texts[385]);
            screen.setText(629, screen.texts[4]);
            screen.setText(630, screen.texts[5]);
        } else if (mode == 5) {
            // Mode 5 text depends on whether an update is offered; slot 629 is blank when none is.
            if (AppConfig.updateAvailable) {
                screen.setText(628, screen.texts[826]);
                screen.setText(629, screen.texts[831]);
            } else {
                screen.setText(628, screen.texts[830]);
                screen.setText(629, " ");
            }
            screen.setText(630, screen.texts[15]);
        }
        // This case shows no widgets, because onResume runs validateProfile for it.
        if (mode == 0 && screen.gameState.loggedIn) {
            return;
        }
        // Mode 3 shows widget 100 and hides 101 to 103 only when no update is offered. It returns
        // before sendEndCommand, so command 96 is not run for this mode.
        if (mode == 3) {
            screen.show((short) 100);
            if (!AppConfig.updateAvailable) {
                screen.hide((short) 101);
                screen.hide((short) 103);
                screen.hide((short) 102);
                return;
            }
            return;
        }
        screen.show((short) 93);
        screen.show((short) 94);
        screen.show((short) 99);
        // Widget 98 appears only for mode 4 and for mode 5 with an update. For example, mode 1, or
        // mode 5 without an update, hides it.
        if (mode == 5 && AppConfig.updateAvailable) {
            screen.show((short) 98);
        } else if (mode == 4) {
            screen.show((short) 98);
        } else {
            screen.hide((short) 98);
        }
        sendEndCommand();
    }

    @Override
    public final void onResume() {
        // Only mode 0 acts, and only on the first resume after a login. handled keeps
        // validateProfile from running twice.
        if (mode == 0) {
            if (screen.gameState.loggedIn && !handled) {
                handled = true;
                validateProfile(screen, active);
                return;
            }
            return;
        }
    }

    @Override
    public final void onExit() {
        // A session still held, meaning it was not dropped by the mode 0 exit keys, is released
        // here along with the loader and the connection.
        if (session != null) {
            session = null;
            screen.hideLoading();
            screen.gameState.closeConnection();
        }
        screen.gameState.busy = false;
        screen.hide((short) 93);
        GameCanvas.releaseResources();
    }

    @Override
    public final void onFocusGained() {
        // At menu level 0 gaining focus runs 1137 and losing it runs 1136. Other levels do
        // nothing.
        int menuLevel = this.screen.gameState.menuLevel;
        if (menuLevel == 0) {
            this.screen.execute((short) 1137);
        }
    }

    @Override
    public final void onFocusLost() {
        int menuLevel = this.screen.gameState.menuLevel;
        if (menuLevel == 0) {
            this.screen.execute((short) 1136);
        }
    }

    // Picks the next screen from how the stored names and ids agree with the player's.
    private static void validateProfile(GameCanvas screen, boolean active) {
        GameState state = screen.gameState;
        state.menuLevel = 0;
        // Clearing online when active turns enabled false, so only the fourth name test and the
        // last two id tests below can still apply.
        if (active) {
            state.online = false;
        }
        boolean enabled = state.online;
        // Each name test runs command 6 and returns before save. For example, online with
        // profileName "X" and playerName "Y" fails the second test.
        if (state.profileName.compareTo("No Name") == 0 && state.accountName.compareTo("No Name") == 0 && enabled) {
            screen.execute((short) 6);
            return;
        }
        if (state.profileName.compareTo(state.playerName) != 0 && state.profileName.compareTo("No Name") != 0 && enabled) {
            screen.execute((short) 6);
            return;
        }
        if (state.accountName.compareTo(state.playerName) != 0 && enabled) {
            screen.execute((short) 6);
            return;
        }
        // This test ignores online: a "No Name" account or player name always leads to command 6.
        if (state.accountName.compareTo("No Name") == 0 || state.playerName.compareTo("No Name") == 0) {
            screen.execute((short) 6);
            return;
        }
        // Save happens only after the names pass. Then ids pick command 7 or 8. For example,
        // online with profileId, accountId and playerId all 5 skips the first three tests, and
        // since neither id is 9999 it runs command 8.
        state.save();
        if (state.profileId == -1 && state.accountId == 9999 && enabled) {
            screen.execute((short) 7);
        } else if (state.profileId != state.playerId && state.profileId != -1 && enabled) {
            screen.execute((short) 7);
        } else if (state.accountId != state.playerId && enabled) {
            screen.execute((short) 7);
        } else if (state.accountId != 9999 && state.playerId != 9999) {
            screen.execute((short) 8);
        } else {
            screen.execute((short) 7);
        }
    }

    @Override
    public final void onKeyPressed(int keyCode) {
        // In mode 0 the finished flag splits key handling. Once finished, 67108864, 8388608 and
        // 131072 reset menuLevel and run validateProfile. 16777216 and 33554432 exit offline only
        // when active; otherwise they just leave menuLevel at 0.
        if (mode == 0) {
            if (finished && (keyCode == 67108864 || keyCode == 131072 || keyCode == 8388608 || keyCode == 16777216 || keyCode == 33554432)) {
                screen.gameState.menuLevel = 0;
                if (keyCode == 67108864 || keyCode == 8388608 || keyCode == 131072) {
                    validateProfile(screen, active);
                    return;
                } else if (active && (keyCode == 16777216 || keyCode == 33554432)) {
                    screen.gameState.online = false;
                    screen.exitRequested = true;
                    return;
                } else {
                    return;
                }
            }
            // Before finishing, only these two keys act. They drop any session and its loader,
            // then request exit.
            if (keyCode == 33554432 || keyCode == 16777216) {
                screen.hide((short) 98);
                if (session != null) {
                    screen.hideLoading();
                    session = null;
                }
                screen.exitRequested = true;
                return;
            }
            return;
        }
        // Mode 2 only requests exit on the two back keys.
        if (mode == 2) {
            if (keyCode == 33554432 || keyCode == 16777216) {
                screen.exitRequested = true;
                return;
            }
            return;
        }
        // Mode 1 runs command 49 on the back keys instead of exiting.
        if (mode == 1) {
            if (keyCode == 33554432 || keyCode == 16777216) {
                screen.execute((short) 49);
                return;
            }
            return;
        }
        // Mode 3 ignores keys unless an update is offered. The confirm keys copy updateLink into
        // linkToOpen before exiting.
        if (mode == 3) {
            if (AppConfig.updateAvailable) {
                if (keyCode == 33554432 || keyCode == 16777216) {
                    screen.exitRequested = true;
                    return;
                } else if (keyCode == 67108864 || keyCode == 8388608 || keyCode == 131072) {
                    AppConfig.linkToOpen = AppConfig.updateLink;
                    screen.exitRequested = true;
                    return;
                } else {
                    return;
                }
            }
            return;
        }
        // Mode 5 back keys clear updateAvailable before running 49. Confirm opens the link only
        // while an update is still offered.
        if (mode == 5) {
            if (keyCode == 33554432 || keyCode == 16777216) {
                AppConfig.updateAvailable = false;
                screen.execute((short) 49);
                return;
            } else if ((keyCode == 67108864 || keyCode == 8388608 || keyCode == 131072) && AppConfig.updateAvailable) {
                AppConfig.linkToOpen = AppConfig.updateLink;
                screen.exitRequested = true;
                return;
            } else {
                return;
            }
        }
        // Mode 4 back keys run command 8. Confirm runs 52 in demo mode without an update, and 43
        // otherwise.
        if (mode == 4) {
            if (keyCode == 33554432 || keyCode == 16777216) {
                screen.execute((short) 8);
            } else if (keyCode == 67108864 || keyCode == 8388608 || keyCode == 131072) {
                if (AppConfig.demoMode && !AppConfig.updateAvailable) {
                    screen.execute((short) 52);
                } else {
                    screen.execute((short) 43);
                }
            }
        }
    }

    @Override
    public final void onKeyTyped(int keyCode) {
        // Typed key 54 requests exit in every mode except 1, which runs 49 as its back keys do.
        if (keyCode == 54) {
            switch (mode) {
                case 1:
                    screen.execute((short) 49);
                    return;
                default:
                    screen.exitRequested = true;
                    return;
            }
        }
    }

    /**
     * Ends the mode 0 loading wait. The success text and widget 98 appear only if no exit was
     * requested meanwhile, but slot 630 and command 96 always follow.
     */
    public final void onSessionReady() {
        screen.hideLoading();
        screen.gameState.busy = false;
        finished = true;
        if (!screen.exitRequested) {
            screen.setText(628, screen.texts[411]);
            screen.setText(629, screen.texts[3]);
            screen.show((short) 98);
        }
        screen.setText(630, screen.texts[15]);
        sendEndCommand();
    }

    /**
     * Unlike success, failure marks the game offline and always shows its text and widget 98.
     */
    public final void onSessionFailed() {
        screen.hideLoading();
        screen.gameState.online = false;
        screen.gameState.busy = false;
        finished = true;
        screen.setText(628, screen.texts[425]);
        screen.setText(629, screen.texts[192]);
        screen.show((short) 98);
        screen.setText(630, screen.texts[15]);
        sendEndCommand();
    }

    private void sendEndCommand() {
        screen.execute((short) 96);
    }

}
