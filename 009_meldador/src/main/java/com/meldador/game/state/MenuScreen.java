/*
 * Shows a paged menu in which each entry maps to an action id, and runs that action when an entry
 * is confirmed. show() rebuilds labels and actions each time, so the extra entry appears or
 * disappears with game.state.hasSavedGame. Previous and next run transition actions only when the
 * transition is 1.
 */
package com.meldador.game.state;

import com.meldador.buddy.PagedMenu;
import com.meldador.grid.GameEngine;

// In-game menu — four or five entries, each running its own action
public final class MenuScreen extends BaseMenu {
    private GameEngine game;
    private String[] labels;
    private short[] itemIds;
    private byte count;
    private short[] keyBindings;
    private byte keyCount;
    private short[] actionIds;                                                          // action run for each entry

    public MenuScreen(GameEngine game) {
        this.game = game;
        this.actionId = 8;
        // Row ids 1028 to 1031 are assigned unconditionally, so element 1026 must report at least
        // four rows.
        keyCount = (byte) game.getElementValue((short) 1026, (byte) 0);
        itemIds = new short[keyCount];
        itemIds[0] = 1028; itemIds[1] = 1029; itemIds[2] = 1030; itemIds[3] = 1031;
        if (keyCount > 4) itemIds[4] = 1032;
        keyBindings = new short[2];
        keyBindings[0] = 1016;
        keyBindings[1] = 1021;
        this.list = new PagedMenu(game);
    }

    // Shows the menu; a saved game adds one more entry
    public final void show() {
        if (!game.state.hasSavedGame) {
            count = 4;
        } else {
            count = 5;
        }
        labels = new String[count];
        actionIds = new short[count];
        labels[0] = game.strings[219]; actionIds[0] = 6;
        labels[1] = game.strings[220]; actionIds[1] = 7;
        labels[2] = game.strings[378]; actionIds[2] = 39;
        // Without a saved game the fourth entry runs action 35. With one, the fourth entry runs 34
        // and action 35 moves to a fifth entry, so the last entry is always action 35.
        if (!game.state.hasSavedGame) {
            labels[3] = game.strings[357]; actionIds[3] = 35;
        } else {
            labels[3] = game.strings[348]; actionIds[3] = 34;
            labels[4] = game.strings[357]; actionIds[4] = 35;
        }
        list.setItems(keyCount, labels, itemIds, count, keyBindings);
        game.setText(758, game.strings[221]);
        game.showElement((short) 897);
        game.showElement((short) 1005);
        game.runAction((short) 1013);
        game.setText(760, game.strings[3]);
        game.setText(761, game.strings[19]);
        game.showElement((short) 912);
    }

    // Hides the menu and clears its UI elements
    public final void hide() {
        game.setText(758, "");
        game.stopAction((short) 1013);
        game.hideElement((short) 897);
        game.hideElement((short) 1005);
        game.setText(760, " ");
        game.setText(761, " ");
        game.hideElement((short) 1034);
        GameEngine.releaseScreen();
    }

    // Handles key presses: navigation and running the chosen entry's action
    public final void onKeyEvent(int keyCode) {
        switch (keyCode) {
            case 16384:
            case 536870912:
                list.next();
                return;
            case 131072:
            case 8388608:
            case 67108864:
                // The list position indexes actionIds directly, so its order must match labels.
                int choice = list.selectCurrent();
                game.runAction(actionIds[choice]);
                break;
            case 1048576:
            case 1073741824:
                list.previous();
                return;
            default:
                return;
        }
    }

    /**
     * Transition 0 does nothing here and 1 runs 1011; onNext runs 1007 in the same case.
     */
    public final void onPrev() {
        int w; if ((w = game.state.transition) == 0) {} else if (w == 1) game.runAction((short) 1011);
    }

    public final void onNext() {
        int w; if ((w = game.state.transition) == 0) {} else if (w == 1) game.runAction((short) 1007);
    }
}
