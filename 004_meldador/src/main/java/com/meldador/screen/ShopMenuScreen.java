/*
 * Runs a four-entry action menu whose choices set the waiting and joined flags and then either
 * jump to element 10 or 13, or queue an ActionRecord and jump to element 9. enter shows the panel
 * and sets the column count from the chip total, and exit hides it again. Choice 3 queues a forced
 * type-5 record and deducts 5000 chips.
 */
package com.meldador.screen;

import com.meldador.engine.GameEngine;
import com.meldador.game.ActionMenu;
import com.meldador.poker.ActionRecord;

/**
 * Menu screen built on an action menu.
 */
public final class ShopMenuScreen extends GameScreen {

    /**
     * Same element ids as the spell menu: 1031 to 1034, and 1035 when the table count exceeds
     * four.
     */
    private short[] ids;
    private String[] labels;
    private short[] extraIds;
    private byte idCount;
    private byte labelCount;
    private GameEngine game;

    public ShopMenuScreen(GameEngine mid) {
        game = mid;
        messageId = 8;

        // Fixed at four labels; the same count goes to setItems.
        labelCount = 4;
        // Create an array of action menu labels
        labels = new String[labelCount];
        labels[0] = game.texts[126];
        labels[1] = game.texts[127];
        labels[2] = game.texts[410];
        labels[3] = game.texts[431];

        // Read the entry count from the game table
        idCount = (byte) game.lookup((short) 1029, (byte) 0);

        ids = new short[idCount];
        ids[0] = 1031;
        ids[1] = 1032;
        ids[2] = 1033;
        ids[3] = 1034;
        if (idCount > 4) {
            ids[4] = 1035;
        }
        // Array of action menu ids
        extraIds = new short[]{
            1019,
            1024
        };

        buttons = new ActionMenu(game);
    }

    public final void enter() {
        buttons.setItems(
                idCount,
                labels,
                ids,
                labelCount,
                extraIds);
        // setColumns receives 4 only when chips cover the 5000 that choice 3 deducts, and 3
        // otherwise.
        if (game.state.chips >= 5000) {
            buttons.setColumns(4);
        } else {
            buttons.setColumns(3);
        }

        // Title text 125 in cash games, 805 otherwise.
        if (game.state.cashGame) {
            game.setText(758, game.texts[125]);
        } else {
            game.setText(758, game.texts[805]);
        }
        game.show((short) 920);
        game.show((short) 1008);
        game.activate((short) 1016);
        game.setText(760, game.texts[3]);
        game.setText(761, game.texts[19]);
    }

    public final void exit() {
        game.setText(758, "");
        game.deactivate((short) 1016);
        game.hide((short) 920);
        game.hide((short) 1008);
        game.setText(760, " ");
        game.setText(761, " ");

        GameEngine.clearFocus();
    }

    public final void onKey(int key) {
        switch (key) {
            case 131072:
            case 8388608:
            case 67108864:
                // Select action
                int select = buttons.choose();
                switch (select) {
                    case 0:
                    {
                        // Choices 0 and 1 clear both flags and set menuState 1 before activating
                        // their element.
                        game.state.waiting = false;
                        game.state.joined = false;
                        game.state.menuState = 1;
                        game.activate((short) 10);
                    }
                    break;
                    case 1:
                    {
                        game.state.waiting = false;
                        game.state.joined = false;
                        game.state.menuState = 1;
                        game.activate((short) 13);
                    }
                    break;
                    case 2:
                    {
                        game.state.waiting = false;
                        // Choice 2 sets joined, queues a record with index 0 and type 0, and
                        // activates 9 in menuState 0.
                        game.state.joined = true;

                        ActionRecord refresh = new ActionRecord(game);
                        refresh.index = 0;
                        refresh.type = 0;
                        game.state.addRecord(refresh);

                        game.state.menuState = 0;
                        game.activate((short) 9);
                    }
                    break;
                    case 3: {
                        // Costs 5000 chips
                        game.state.joined = false;
                        ActionRecord item = new ActionRecord(game);
                        item.force = true;
                        item.animate = false;
                        item.subtype = 0;
                        item.type = 5;
                        item.index = 8;
                        game.state.addRecord(item);
                        // The 5000 deducted here matches the threshold that enter uses for the
                        // fourth column; refresh follows the deduction.
                        game.state.chips -= 5000;
                        game.state.refresh();

                        game.state.menuState = 0;
                        game.activate((short) 9);
                    }
                    break;
                    default:
                }
                break;
            case 16384:
            case 536870912:
                // Move up
                buttons.moveUp();
                break;
            case 1048576:
            case 1073741824:
                // Move down
                buttons.moveDown();
                break;
        }
    }

    /**
     * menuState 0 activates 1155 and moves to 1, and state 1 activates 1014.
     */
    public final void selectPrevious() {
        int menuState = game.state.menuState;
        if (menuState == 0) {
            game.activate((short) 1155);
            game.state.menuState = 1;
        } else if (menuState == 1) {
            game.activate((short) 1014);
        }
    }

    /**
     * Unlike selectPrevious, state 0 stays 0 after activating 1154.
     */
    public final void selectNext() {
        int menuState = game.state.menuState;
        if (menuState == 0) {
            game.activate((short) 1154);
        } else if (menuState == 1) {
            game.activate((short) 1010);
        }
    }
}
