/*
 * Drives a two-step pick-and-confirm over a list of labelled amounts, shown behind a loading
 * indicator until the list is ready. show() puts up the indicator, creates a ScoreBoard and a
 * fresh ScrollPicker, and marks world.busy. labels, amounts and optionCount are public and filled
 * from outside, after which confirmBet() loads the picker or falls back to cancelBet(). In
 * onKey(), a first selection records selectedIndex and sets choosing, and a second one opens a
 * BetDialog for amounts[selectedIndex].
 */
package com.meldador.casino.state;

import com.meldador.game.ChoiceList;
import com.meldador.game.ScrollPicker;
import com.meldador.engine.GameEngine;
import com.meldador.leaderboard.BetDialog;
import com.meldador.leaderboard.ScoreBoard;

public final class BettingScreen extends BaseMenu {
    private GameEngine table;
    private ScoreBoard tableView;
    private BetDialog betDialog;
    private ChoiceList choiceList;
    private int selectedIndex;
    private boolean choosing;
    /**
     * labels and amounts are parallel arrays indexed by the picker's selection. optionCount is
     * their length and stays -1 until set from outside, which keeps the scroll and select keys
     * inert.
     */
    public String[] labels;
    public int[] amounts;
    private short[] actionIds;
    public byte optionCount;
    private short[] actionCodes;
    private byte itemCount;

    public BettingScreen(GameEngine engine) {
        this.table = engine;
        this.actionCode = 17;
        this.tableView = null;
        this.betDialog = null;
        this.amounts = null;
        this.choiceList = new ChoiceList();
        this.selectedIndex = -1;
        this.choosing = false;
        this.optionCount = -1;

        // Visible row count from object 1024; the unconditional writes below require it to be at
        // least 4.
        this.itemCount = (byte) this.table.getObjectAttribute((short) 1024, (byte) 0);
        this.actionIds = new short[this.itemCount];
        this.actionIds[0] = 1026;
        this.actionIds[1] = 1027;
        this.actionIds[2] = 1028;
        this.actionIds[3] = 1029;
        if (this.itemCount > 4) {
            this.actionIds[4] = 1030;
        }
        this.actionCodes = new short[2];
        this.actionCodes[0] = 1014;
        this.actionCodes[1] = 1019;
        // The picker is only created in show(), so no key may reach it before then.
        this.list = null;
    }

    public final void show() {
        this.table.setEventString(758, this.table.strings[348]);
        this.table.setEventString(760, " ");
        this.table.setEventString(761, this.table.strings[19]);
        this.table.showObject((short) 909);
        this.table.showObject((short) 910);
        this.table.setEventString(759, this.table.strings[322]);
        this.table.showObject((short) 895);
        this.table.showObject((short) 907);
        this.table.showLoadingIndicator();
        this.tableView = new ScoreBoard(this.table);
        // busy stays true until confirmBet(), showWaiting() or cancelBet() clears it, and
        // meanwhile it blocks the selection keys.
        this.table.world.busy = true;
        this.list = new ScrollPicker(this.table);
        this.list.setFocusColor(255, 255, 0);
        this.list.setTextColor(128, 128, 128);
    }

    public final void hide() {
        // The world is torn down only while a ScoreBoard is still held. confirmBet() drops that
        // reference, so after a confirmed load hide() skips world.reset().
        if (this.tableView != null) {
            this.table.hideLoadingIndicator();
            this.tableView = null;
            this.table.world.reset();
        }
        this.table.setEventString(758, "");
        this.table.triggerSpecialEvent((short) 1011);
        this.table.hideObject((short) 895);
        this.table.hideObject((short) 1003);
        this.table.setEventString(760, " ");
        this.table.setEventString(761, " ");
        this.table.handleEvent((short) 1095);
        this.table.hideObject((short) 907);
        GameEngine.clearImageCache();
    }

    public final void onKey(int key) {
        switch (key) {
            case 16384:
            case 536870912:
                if (this.optionCount > 0) {
                    this.list.moveDown();
                    return;
                }
                break;
            case 131072:
            case 8388608:
            case 67108864:
                if (this.table.world.busy) {
                    return;
                }
                // First press: remembers the row, enters the choosing state and fires 1094.
                // choosing and selectedIndex always change together, between (false, -1) and
                // (true, index).
                if (this.selectedIndex == -1 && !this.choosing && this.optionCount > 0) {
                    this.selectedIndex = this.list.select();
                    this.choosing = true;
                    this.table.setEventString(761, this.table.strings[347]);
                    this.table.setEventString(384, this.table.strings[349]);
                    this.table.handleEvent((short) 1094);
                    return;
                }
                // Second press: opens a BetDialog with the remembered amount, marks the world busy
                // again and returns to the unselected state.
                if (this.selectedIndex != -1 && this.choosing) {
                    this.table.setEventString(760, " ");
                    this.table.setEventString(761, " ");
                    this.table.setEventString(384, this.table.strings[351]);
                    this.betDialog = new BetDialog(this.table, this.choiceList, this.amounts[this.selectedIndex]);
                    this.table.world.busy = true;
                    this.selectedIndex = -1;
                    this.choosing = false;
                }
                break;
            case 1048576:
            case 1073741824:
                if (this.optionCount > 0) {
                    this.list.moveUp();
                    return;
                }
                break;
            case 16777216:
            case 33554432:
                // Outside a pending choice this resets the world and fires 17. Inside one it only
                // cancels the choice, restoring the prompt that confirmBet() shows and firing
                // 1095.
                if (!this.choosing) {
                    this.table.world.reset();
                    this.table.world.subState = 1;
                    this.table.handleEvent((short) 17);
                    return;
                }
                if (this.choosing) {
                    if (this.optionCount > 0) {
                        this.table.setEventString(760, this.table.strings[350]);
                    } else {
                        this.table.setEventString(760, " ");
                    }
                    this.table.setEventString(761, this.table.strings[19]);
                    this.table.handleEvent((short) 1095);
                    this.choosing = false;
                    this.selectedIndex = -1;
                    return;
                }
                break;
        }
    }

    /**
     * Clears busy. When options exist, it loads the picker with optionCount as the label count and
     * shows the list objects; with optionCount at 0 or -1 it shows the empty state through
     * cancelBet(). Both the ScoreBoard and BetDialog references are dropped either way.
     */
    public final void confirmBet() {
        this.table.hideLoadingIndicator();
        this.table.world.busy = false;
        if (this.optionCount > 0) {
            this.choosing = false;
            this.selectedIndex = -1;
            this.list.load(this.itemCount, this.labels, this.actionIds, this.optionCount, this.actionCodes);
            this.table.setEventString(760, this.table.strings[350]);
            this.table.setEventString(761, this.table.strings[19]);
            this.table.hideObject((short) 907);
            this.table.handleEvent((short) 1095);
            this.table.showObject((short) 1003);
            this.table.handleEvent((short) 1011);
        } else {
            this.choosing = false;
            this.selectedIndex = -1;
            this.table.handleEvent((short) 1095);
            this.cancelBet();
        }
        if (this.tableView != null) {
            this.tableView = null;
        }
        if (this.betDialog != null) {
            this.betDialog = null;
        }
    }

    /**
     * Clears busy and shows message 324 without loading the list, leaving optionCount and the
     * selection untouched.
     */
    public final void showWaiting() {
        this.table.hideLoadingIndicator();
        this.table.world.busy = false;
        this.table.setEventString(759, this.table.strings[324]);
        this.table.setEventString(760, " ");
        this.table.setEventString(761, this.table.strings[19]);
    }

    /**
     * Hides list object 1003 and shows 907 with message 327; confirmBet() also reaches this state
     * when it finds no options.
     */
    public final void cancelBet() {
        this.table.hideLoadingIndicator();
        this.table.world.busy = false;
        this.table.hideObject((short) 1003);
        this.table.handleEvent((short) 1095);
        this.table.setEventString(759, this.table.strings[327]);
        this.table.showObject((short) 907);
        this.table.setEventString(760, " ");
        this.table.setEventString(761, this.table.strings[19]);
    }

    /**
     * Acts only for subState 1, firing 1009; onDown() fires 1005 in the same case.
     */
    public final void onUp() {
        int focus;
        
        if ((focus = this.table.world.subState) != 0) {
            switch (focus) {
                case 1:
                    this.table.handleEvent((short) 1009);
                    break;
            }
        }
    }

    public final void onDown() {
        int focus;
        
        if ((focus = this.table.world.subState) != 0) {
            switch (focus) {
                case 1:
                    this.table.handleEvent((short) 1005);
                    break;
            }
        }
    }
}
