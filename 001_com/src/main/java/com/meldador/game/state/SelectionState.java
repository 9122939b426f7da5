/*
 * Loads a friends list, shows it in an ItemGrid and lets the player pick one entry in two confirm
 * steps. onEnter starts a FriendsListHandler and marks the game busy. onListLoaded then shows the
 * grid from names and count, or an empty message, and onListFailed shows an error. The first
 * confirm records the selected index and opens a confirmation. The second starts a
 * FriendSelectionTask with the matching entry of ids.
 */
package com.meldador.game.state;

import com.meldador.core.GameCanvas;
import com.meldador.network.FriendsListHandler;
import com.meldador.network.FriendSelectionTask;
import com.meldador.ui.ItemGrid;
import com.meldador.ui.SeatLog;

/**
 * State for selecting a friend from a list.
 */
public final class SelectionState extends BaseState {
    private GameCanvas screen;

    private FriendsListHandler helper;
    private FriendSelectionTask task;
    private SeatLog store;

    /**
     * selected is -1 and pending false when nothing awaits confirmation. Both change together.
     */
    private int selected;
    private boolean pending;

    public String[] names;
    public int[] ids;

    private short[] labelIds;

    /**
     * count starts at -1. Scrolling and selecting need it above 0, so they stay off until a
     * non-empty list arrives.
     */
    public byte count;
    private short[] valueIds;
    private byte itemCount;

    public SelectionState(GameCanvas screen) {
        this.screen = screen;
        command = 17;
        helper = null;
        task = null;
        ids = null;
        store = new SeatLog();
        selected = -1;
        pending = false;
        count = -1;

        // Same layout as the options grid: the attribute must give at least 4 slots, and a fifth
        // id is added above 4.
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

        // The grid is created anew on each onEnter, so it is null until the first entry.
        list = null;
    }

    /**
     * Shows the title, the waiting text and the loader, then starts loading with the game marked
     * busy.
     */
    public final void onEnter() {
        screen.setText(758, screen.texts[348]);
        screen.setText(760, " ");
        screen.setText(761, screen.texts[19]);
        screen.show((short) 897);
        screen.show((short) 898);
        screen.setText(759, screen.texts[322]);
        // Show items & wait for results
        screen.show((short) 883);
        screen.show((short) 895);
        screen.showLoading();

        helper = new FriendsListHandler(screen);

        screen.gameState.busy = true;

        // List selection template
        list = new ItemGrid(screen);
        // Colors highlight
        list.setHighlightColor(255, 255, 0);
        list.setTextColor(128, 128, 128);
    }

    public final void onExit() {
        if (helper != null) {
            screen.hideLoading();
            helper = null;
            screen.gameState.closeConnection();
        }

        screen.setText(758, "");
        screen.cancel((short) 999);
        screen.hide((short) 883);  // hide
        screen.hide((short) 991);
        screen.setText(760, " ");
        screen.setText(761, " ");
        screen.execute((short) 1083);
        screen.hide((short) 895);

        GameCanvas.releaseResources();
    }

    public final void onKeyPressed(int keyCode) {
        switch (keyCode) {
            case 16384:
            case 536870912:
                if (count > 0) {
                    list.selectPrevious();
                }
                break;

            case 1048576:
            case 1073741824:
                if (count > 0) {
                    list.selectNext();
                }
                break;

            case 131072:
            case 8388608:
            case 67108864:
                // Confirm is ignored while the list is loading or a selection task is running.
                if (screen.gameState.busy) {
                    break;
                }
                // The first confirm stores the highlighted index and shows the confirmation text
                // through 1082.
                if ((selected == -1) && !pending && (count > 0)) {
                    selected = list.getSelectedIndex();
                    pending = true;
                    screen.setText(761, screen.texts[347]);
                    screen.setText(384, screen.texts[349]);
                    screen.execute((short) 1082);
                } else if ((selected != -1) && pending) {
                    screen.setText(760, " ");
                    screen.setText(761, " ");
                    screen.setText(384, screen.texts[351]);
                    task = new FriendSelectionTask(screen, store, ids[selected]);
                    screen.gameState.busy = true;
                    selected = -1;
                    pending = false;
                }
                break;

            case 16777216:
            case 33554432:
                // Back leaves the menu when nothing is pending. Otherwise it only closes the
                // confirmation and restores the list's texts.
                if (!pending) {
                    screen.gameState.closeConnection();
                    screen.gameState.menuLevel = 1;
                    screen.execute((short) 17);
                } else if (pending) {
                    if (count > 0) {
                        screen.setText(760, screen.texts[350]);
                    } else {
                        screen.setText(760, " ");
                    }
                    screen.setText(761, screen.texts[19]);
                    screen.execute((short) 1083);
                    pending = false;
                    selected = -1;
                }
                break;
        }
    }

    /**
     * A count above 0 fills and shows the grid; anything else shows the empty message. Either way
     * the pending pick is cleared and the handler and task references are dropped.
     */
    public final void onListLoaded() {
        screen.hideLoading();
        screen.gameState.busy = false;
        if (count > 0) {
            pending = false;
            selected = -1;
            list.setItems(itemCount, names, labelIds, count, valueIds);
            screen.setText(760, screen.texts[350]);
            screen.setText(761, screen.texts[19]);
            screen.hide((short) 895);
            screen.execute((short) 1083);
            screen.show((short) 991);
            screen.execute((short) 999);
        } else {
            pending = false;
            selected = -1;
            screen.execute((short) 1083);
            showEmptyList();
        }

        if (helper != null) {
            helper = null;
        }
        if (task != null) {
            task = null;
        }
    }

    /**
     * Keeps the list hidden and puts the failure text in slot 759.
     */
    public final void onListFailed() {
        screen.hideLoading();
        screen.gameState.busy = false;
        screen.setText(759, screen.texts[324]);
        screen.setText(760, " ");
        screen.setText(761, screen.texts[19]);
    }

    /**
     * Hides the grid and shows the empty text in place of the list.
     */
    public final void showEmptyList() {
        screen.hideLoading();
        screen.gameState.busy = false;
        screen.hide((short) 991);
        screen.execute((short) 1083);
        screen.setText(759, screen.texts[327]);
        screen.show((short) 895);
        screen.setText(760, " ");
        screen.setText(761, screen.texts[19]);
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
