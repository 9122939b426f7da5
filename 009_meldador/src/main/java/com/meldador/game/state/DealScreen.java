/*
 * Presents the options returned by GameUtil.loadOptions as a paged list and applies the one the
 * player confirms. show() reloads the options each time, builds each label by looking the option
 * value up in the first row of GameUtil.optionLabels, and fills the list, while hide() clears the
 * elements and calls GameUtil.reset(). Confirming applies the option and then moves to screen 34
 * if a resume is pending, otherwise to screen 0.
 */
package com.meldador.game.state;

import com.meldador.OMApp;
import com.meldador.buddy.PagedMenu;
import com.meldador.grid.GameEngine;
import com.meldador.grid.GameUtil;

// Option screen — lists the options loaded by GameUtil and applies the chosen one
public final class DealScreen extends BaseMenu {
    private GameEngine game;
    private String[] labels;
    private short[] itemIds;
    private byte count;
    private short[] keyBindings;
    private byte keyCount;

    public DealScreen(GameEngine game) {
        this.game = game;
        this.actionId = -1;
        // The number of visible rows comes from element 1026; ids for four rows are assigned
        // unconditionally, so it must be at least 4, and a fifth id is added only when there are
        // more.
        keyCount = (byte) game.getElementValue((short) 1026, (byte) 0);
        itemIds = new short[keyCount];
        itemIds[0] = 1028; itemIds[1] = 1029; itemIds[2] = 1030; itemIds[3] = 1031;
        if (keyCount > 4) itemIds[4] = 1032;
        keyBindings = new short[2];
        keyBindings[0] = 1016;
        keyBindings[1] = 1021;
        this.list = new PagedMenu(game);
    }

    // Shows the screen, loads the available options and sets up the menu
    public final void show() {
        // Options are reloaded on every show, and count is cut to a byte from their length.
        GameUtil.options = GameUtil.loadOptions(OMApp.instance);
        count = (byte) GameUtil.options.length;
        labels = new String[count];
        for (int i = 0; i < count; i++) {
            labels[i] = GameUtil.optionLabels[0][GameUtil.options[i]];
        }
        list.setItems(keyCount, labels, itemIds, count, keyBindings);
        game.setText(758, " ");
        game.showElement((short) 897);
        game.showElement((short) 1005);
        game.runAction((short) 1013);
        game.setText(760, "ok");
        game.setText(761, " ");
        game.hideElement((short) 912);
        game.showElement((short) 911);
    }

    // Hides the screen and clears its UI elements
    public final void hide() {
        game.setText(758, "");
        game.stopAction((short) 1013);
        game.hideElement((short) 897);
        game.hideElement((short) 1005);
        game.setText(760, " ");
        game.setText(761, " ");
        GameUtil.reset();
    }

    // Handles key presses: navigation and applying the chosen option
    public final void onKeyEvent(int keyCode) {
        switch (keyCode) {
            case 16384:
            case 536870912:
                list.next();
                return;
            case 131072:
            case 8388608:
            case 67108864:
                // The list returns a position, which indexes GameUtil.options to get the option
                // value passed to applyOption.
                int choice = list.selectCurrent();
                game.applyOption(GameUtil.options[choice]);
                if (game.state.resumePending) {
                    game.state.nextScreen = 34;
                    game.state.applyNextScreen();
                    return;
                }
                game.state.nextScreen = 0;
                game.state.applyNextScreen();
                return;
            case 1048576:
            case 1073741824:
                list.previous();
                return;
            default:
                return;
        }
    }

    public final void onPrev() {
        // Transition is forced to 0 first, so onPrev always runs action 1151 and onNext always
        // runs 1150.
        game.state.transition = 0;
        int w = game.state.transition; if (w == 0) game.runAction((short) 1151); else if (w == 1) game.runAction((short) 1011);
    }

    public final void onNext() {
        game.state.transition = 0;
        int w; if ((w = game.state.transition) == 0) game.runAction((short) 1150); else if (w == 1) game.runAction((short) 1007);
    }
}
