/*
 * Shows sound and vibration toggles in an ItemGrid, plus chat and alerts toggles while online.
 * onEnter rebuilds the labels from the current settings each time, and onExit undoes its widgets.
 * A confirm key flips the setting at the selected row, saves the game state, swaps that row's
 * label and refreshes the grid. The back key sets menuLevel 1 and runs command 17, which is also
 * the stored command.
 */
package com.meldador.game.state;

import com.meldador.core.GameCanvas;
import com.meldador.ui.ItemGrid;

/**
 * State switching to options menu and turning on/off.
 */
public final class OptionsState extends BaseState {
    private GameCanvas screen;
    private String[] labels;
    private short[] labelIds;

    private byte rowCount;
    private short[] valueIds;
    private byte itemCount;

    public OptionsState(GameCanvas screen) {
        this.screen = screen;
        command = 17;

        // The attribute must give at least 4, since four label ids are stored unconditionally. A
        // fifth is stored only when it gives more than 4.
        itemCount = (byte) screen.getAttribute((short) 1012, (byte) 0);
        labelIds = new short[itemCount];
        labelIds[0] = 1014;
        labelIds[1] = 1015;
        labelIds[2] = 1016;
        labelIds[3] = 1017;

        if (itemCount > 4) {
            labelIds[4] = 1018;
        }

        valueIds = new short[2];
        valueIds[0] = 1002;
        valueIds[1] = 1007;

        this.list = new ItemGrid(screen);
    }

    public final void onEnter() {
        // Offline shows 2 rows and online 4. The labels array is sized to match, so rows 2 and 3
        // exist only online.
        if (!screen.gameState.online) {
            rowCount = 2;
        } else {
            rowCount = 4;
        }
        labels = new String[rowCount];


        // Each label is the on or off text for its setting. For example, sound on uses text 358
        // and off uses 359.
        if (screen.gameState.soundEnabled) {
            labels[0] = screen.texts[358];
        } else {
            labels[0] = screen.texts[359];
        }

        if (screen.gameState.vibrationEnabled) {
            labels[1] = screen.texts[360];
        } else {
            labels[1] = screen.texts[361];
        }

        if (screen.gameState.online) {
            if (screen.gameState.chatEnabled) {
                labels[2] = screen.texts[317];
            } else {
                labels[2] = screen.texts[318];
            }

            if (screen.gameState.alertsEnabled) {
                labels[3] = screen.texts[329];
            } else {
                labels[3] = screen.texts[330];
            }
        }

        // The grid takes the slot count, row labels, label ids, the row count and the two value
        // ids built in the constructor.
        list.setItems(itemCount, labels, labelIds, rowCount, valueIds);

        screen.setText(758, screen.texts[357]);
        screen.show((short) 883);  // show up
        screen.show((short) 991);
        screen.execute((short) 999);
        screen.setText(760, screen.texts[424]);
        screen.setText(761, screen.texts[19]);
        screen.show((short) 898);
    }

    /**
     * Reverses onEnter: it cancels command 999, hides 883 and 991, and clears the title and button
     * texts.
     */
    public final void onExit() {
        screen.setText(758, "");
        screen.cancel((short) 999);
        screen.hide((short) 883);  // hide
        screen.hide((short) 991);
        screen.setText(760, " ");
        screen.setText(761, " ");
        screen.hide((short) 1020);

        GameCanvas.releaseResources();
    }

    public final void onKeyPressed(int keyCode) {
        switch (keyCode) {
            // These two codes move up and the next two move down.
            case 16384:
            case 536870912:
                list.selectPrevious();
                break;

            case 1048576:
            case 1073741824:
                list.selectNext();
                break;

            case 131072:
            case 8388608:
            case 67108864:
                int selectedIndex = list.getSelectedIndex();
                switch (selectedIndex) {
                    case 0:
                        // Turning sound off also stops playback at once. Every toggle saves before
                        // relabeling.
                        screen.gameState.soundEnabled = !screen.gameState.soundEnabled;
                        if (!screen.gameState.soundEnabled) {
                            GameCanvas.stopSound();
                        }
                        screen.gameState.save();
                        if (screen.gameState.soundEnabled) {
                            labels[0] = screen.texts[358];
                        } else {
                            labels[0] = screen.texts[359];
                        }
                        list.refresh();
                        break;

                    case 1:
                        screen.gameState.vibrationEnabled = !screen.gameState.vibrationEnabled;
                        screen.gameState.save();
                        if (screen.gameState.vibrationEnabled) {
                            labels[1] = screen.texts[360];
                        } else {
                            labels[1] = screen.texts[361];
                        }
                        list.refresh();
                        break;

                    case 2:
                        // Rows 2 and 3 only toggle while online, matching the rows onEnter built.
                        if (screen.gameState.online) {
                            screen.gameState.chatEnabled = !screen.gameState.chatEnabled;
                            screen.gameState.save();
                            if (screen.gameState.chatEnabled) {
                                labels[2] = screen.texts[317];
                            } else {
                                labels[2] = screen.texts[318];
                            }
                            list.refresh();
                        }
                        break;

                    case 3:
                        if (screen.gameState.online) {
                            screen.gameState.alertsEnabled = !screen.gameState.alertsEnabled;
                            screen.gameState.save();
                            if (screen.gameState.alertsEnabled) {
                                labels[3] = screen.texts[329];
                            } else {
                                labels[3] = screen.texts[330];
                            }
                            list.refresh();
                        }
                        break;
                }
                break;

            // Back returns to menu level 1 through command 17.
            case 16777216:
                screen.gameState.menuLevel = 1;
                screen.execute((short) 17);
                break;
        }
    }

    /**
     * Only menu level 1 reacts, with 997 on gain and 993 on loss.
     */
    public final void onFocusGained() {
        int menuLevel = screen.gameState.menuLevel;
        if (menuLevel != 0) {
            if (menuLevel == 1) {
                screen.execute((short) 997);
            }
        }
    }

    public final void onFocusLost() {
        int menuLevel = screen.gameState.menuLevel;
        if (menuLevel != 0) {
            if (menuLevel == 1) {
                screen.execute((short) 993);
            }
        }
    }

}
