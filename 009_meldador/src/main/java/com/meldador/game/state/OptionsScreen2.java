/*
 * Builds the main options list once in the constructor: five fixed entries plus one each for a
 * saved game, a GameUtil extra item and the locked state. Labels and action ids are filled in step
 * through a shared index. Confirming an entry sets the transition to 1, records in continueMode
 * whether entry 18 or 14 was chosen, and runs the entry's action id. hide() clears the screen's
 * elements and calls GameUtil.reset().
 */
package com.meldador.game.state;

import com.meldador.buddy.PagedMenu;
import com.meldador.grid.GameEngine;
import com.meldador.grid.GameUtil;

// Main options list; its entries depend on the saved game and on GameUtil flags
public final class OptionsScreen2 extends BaseMenu {
    private GameEngine game;
    private String[] labels;
    private short[] keyCodes;
    private byte keyCount;
    private byte itemCount;
    private short[] itemIds;
    private short[] footerKeys;

    public OptionsScreen2(GameEngine game) {
        this.game = game;
        this.game.resetMenus();
        this.game.inMainMenu = true;
        this.actionId = -1;
        // E.g. with a saved game, GameUtil.unlocked false and no extra item, the count is 7 and
        // the ids are 18, 14, 21, 17, 42, 37, 38. With no saved game, unlocked true and no extra
        // item, the count is 5 and the ids are 14, 21, 17, 37, 38.
        itemCount = 5;                                                                      // base options count
        if (this.game.state.hasSavedGame) itemCount++;
        if (GameUtil.hasExtraItem) itemCount++;
        if (!GameUtil.unlocked) itemCount++;
        int idx = 0;
        labels = new String[itemCount];
        itemIds = new short[itemCount];
        // labels and itemIds share positions: with a saved game positions 0 and 1 take actions 18
        // and 14, otherwise position 0 takes 14 alone, and idx then points at the next free
        // position.
        if (this.game.state.hasSavedGame) {
            labels[0] = this.game.strings[6];
            itemIds[idx++] = 18;
            labels[1] = this.game.strings[7];
        } else {
            labels[0] = this.game.strings[805];
        }
        itemIds[idx++] = 14;

        labels[idx] = this.game.strings[245];
        itemIds[idx++] = 21;

        labels[idx] = this.game.strings[221];
        itemIds[idx++] = 17;

        if (!GameUtil.unlocked) {
            labels[idx] = this.game.strings[408];
            itemIds[idx++] = 42;
        }

        labels[idx] = this.game.strings[366];
        itemIds[idx++] = 37;

        labels[idx] = this.game.strings[367];
        itemIds[idx++] = 38;

        if (GameUtil.hasExtraItem) {
            labels[idx] = GameUtil.extraItemLabel;
            // The extra entry is last, so idx is not advanced after it.
            itemIds[idx] = 48;
        }
        keyCount = (byte) this.game.getElementValue((short) 1026, (byte) 0);
        keyCodes = new short[keyCount];
        keyCodes[0] = 1028; keyCodes[1] = 1029; keyCodes[2] = 1030; keyCodes[3] = 1031;
        if (keyCount > 4) keyCodes[4] = 1032;
        footerKeys = new short[2];
        footerKeys[0] = 1016;
        footerKeys[1] = 1021;
        this.list = new PagedMenu(this.game);
    }

    // Shows the options screen and enables the relevant elements
    public final void show() {
        list.setItems(keyCount, labels, keyCodes, itemCount, footerKeys);
        game.setText(758, game.strings[8]);
        game.showElement((short) 897);
        game.showElement((short) 1005);
        game.runAction((short) 1013);
        game.setText(760, game.strings[3]);
        game.showElement((short) 911);
        game.setText(761, game.strings[430]);
        game.showElement((short) 912);
        // Element 900 is shown only when GameUtil.unlocked is set, and hide() hides it again.
        if (GameUtil.unlocked) {
            game.showElement((short) 900);
        }
    }

    // Hides the options screen and clears its UI elements
    public final void hide() {
        game.setText(758, "");
        game.stopAction((short) 1013);
        game.hideElement((short) 897);
        game.hideElement((short) 1005);
        game.setText(760, " ");
        game.setText(761, " ");
        game.hideElement((short) 900);
        GameUtil.reset();
    }

    // Handles key presses: navigation, option selection, and back
    public final void onKeyEvent(int keyCode) {
        int selected = 0;
        switch (keyCode) {
            case 16384:
            case 536870912:
                list.next();
                return;
            case 131072:
            case 8388608:
            case 67108864:
                selected = list.selectCurrent();
                game.state.transition = 1;
                // Actions 18 and 14 set continueMode to true and false; LevelScreen reads this
                // flag to choose its coin total and back action.
                if (itemIds[selected] == 18) { game.state.continueMode = true; }
                else if (itemIds[selected] == 14) { game.state.continueMode = false; }
                game.runAction(itemIds[selected]);
                break;
            case 1048576:
            case 1073741824:
                list.previous();
                return;
            // This key runs action 50 without changing the transition.
            case 16777216:
                game.runAction((short) 50);
                return;
            default:
                return;
        }
    }

    public final void onPrev() {
        int w; if ((w = game.state.transition) == 0) game.runAction((short) 1151); else if (w == 1) game.runAction((short) 1011);
    }

    public final void onNext() {
        int w = game.state.transition; if (game.state.nextScreen == 38) { w = 0; game.state.transition = 0; } // screen 38 always uses transition 0
        if (w == 0) game.runAction((short) 1150);
        else if (w == 1) game.runAction((short) 1007);
    }
}
