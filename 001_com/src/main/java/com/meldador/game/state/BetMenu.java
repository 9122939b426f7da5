/*
 * Bet-level picker. The constructor copies six chip thresholds from `ChipValues`, labels them from
 * the text table, and counts how many levels the current chip total reaches. It also builds the
 * list row ids from host value 1012. `onEnter` hands labels and rows to an `ItemGrid` and limits
 * it to that affordable count. Confirming places a `BetRequest` for the selected level and,
 * depending on premium and tourney flags, runs a follow-up command, deducting the threshold in
 * cash games. The back key returns to the tourney or cash command.
 */
package com.meldador.game.state;

import com.meldador.core.GameCanvas;
import com.meldador.ui.ItemGrid;
import com.meldador.poker.table.BetRequest;
import com.meldador.poker.table.ChipValues;

public final class BetMenu extends BaseState {
    /**
     * Visible row count from host value 1012; indices 0 to 3 of `codes` are written
     * unconditionally, so it must be at least 4.
     */
    private byte count;
    private short[] codes;
    private short[] actionCodes;
    private String[] labels;
    private GameCanvas host;
    /**
     * Chip cost of each of the six levels, indexed the same as `labels` and the list selection.
     */
    private int[] thresholds;
    /**
     * Number of levels the player can reach; level 0 is always counted.
     */
    private byte size;

    public BetMenu(GameCanvas host) {
        this.host = host;
        // Table types 0x1a and 0x14 use command 0x12; every other type uses 0xe.
        if (host.game.tableType == 0x1a || host.game.tableType == 0x14) {
            this.command = 0x12;
        } else {
            this.command = 0xe;
        }
        // The chip total is read once here, so `size` reflects the chips at construction, not at
        // each `onEnter`.
        int chips = host.game.tourney ? host.game.tourneyChips : host.game.cashChips;
        this.size = 0;
        this.labels = new String[6];
        ChipValues values = new ChipValues(host);
        this.thresholds = new int[6];
        this.thresholds[0] = values.levels[0];
        this.labels[0] = host.textTable[0x15];
        this.size++;
        this.thresholds[1] = values.levels[1];
        this.labels[1] = host.textTable[0x16];
        // Each higher level is counted independently when the chips reach its threshold. For
        // example, chips 500 with levels 100, 250, 500, 1000, 2000 and 5000 give `size` 3.
        if (chips >= values.levels[1]) {
            this.size++;
        }
        this.thresholds[2] = values.levels[2];
        this.labels[2] = host.textTable[0x17];
        if (chips >= values.levels[2]) {
            this.size++;
        }
        this.thresholds[3] = values.levels[3];
        this.labels[3] = host.textTable[0x18];
        if (chips >= values.levels[3]) {
            this.size++;
        }
        this.thresholds[4] = values.levels[4];
        this.labels[4] = host.textTable[0x19];
        if (chips >= values.levels[4]) {
            this.size++;
        }
        this.thresholds[5] = values.levels[5];
        this.labels[5] = host.textTable[0x1a];
        if (chips >= values.levels[5]) {
            this.size++;
        }
        this.count = (byte) host.readValue((short) 1012, (byte) 0);
        this.codes = new short[this.count];
        this.codes[0] = (short) 1014;
        this.codes[1] = (short) 1015;
        this.codes[2] = (short) 1016;
        this.codes[3] = (short) 1017;
        if (this.count > 4) {
            this.codes[4] = (short) 1018;
        }
        this.actionCodes = new short[2];
        this.actionCodes[0] = (short) 1002;
        this.actionCodes[1] = (short) 1007;
        this.list = new ItemGrid(host);
    }

    public void onEnter() {
        // All six labels are passed, and the affordable count is applied to the grid right after.
        this.list.setItems(this.count, this.labels, this.codes, (byte) 6, this.actionCodes);
        this.list.setFixedCount(this.size);
        this.host.setText(758, this.host.textTable[0x1b]);
        this.host.show((short) 883);
        this.host.setText(760, this.host.textTable[3]);
        this.host.setText(761, this.host.textTable[0x13]);
        this.host.show((short) 991);
        this.host.runCommand((short) 999);
    }

    public void onExit() {
        this.host.unbind((short) 999);
        this.host.hide((short) 883);
        this.host.setText(760, " ");
        this.host.setText(761, " ");
        this.host.hide((short) 991);
        GameCanvas.popScreen();
    }

    public void onKeyPressed(int keyCode) {
        switch (keyCode) {
            case 16384:
            case 536870912:
                list.moveDown();
                return;
            case 131072:
            case 8388608:
            case 67108864: {
                int index = list.getSelectedIndex();
                if (index != -1) {
                    BetRequest request = new BetRequest(host);
                    // The request encodes both the level and an amount of three times it; index 2
                    // gives amount 6 and level 2.
                    request.amount = (byte) (index * 3);
                    request.level = (byte) index;
                    host.game.placeBet(request);
                    host.game.betPending = false;
                    // Premium tourney bets go to state 1 and command 0xb without touching any chip
                    // count.
                    if (host.game.premium && host.game.tourney) {
                        host.game.state = 1;
                        host.runCommand((short) 0xb);
                        return;
                    }
                    if (!host.game.tourney) {
                        // A cash total below the lowest threshold skips deduction and runs 0x10
                        // instead.
                        if (host.game.cashChips < thresholds[0]) {
                            host.game.state = 0;
                            host.runCommand((short) 0x10);
                            return;
                        }
                        // The chosen level's threshold is subtracted before refreshing. For
                        // example, 800 chips at a level costing 500 leave 300.
                        host.game.cashChips -= thresholds[index];
                        host.game.refresh();
                        host.game.state = 0;
                        host.runCommand((short) 9);
                        return;
                    }
                }
                // A non-premium tourney bet, or no selection (-1), ends here with no command run.
                break;
            }
            case 1048576:
            case 1073741824:
                list.moveUp();
                return;
            case 16777216:
                // Back sets state 1 and runs 0x12 in tourneys or 0xe in cash games.
                if (host.game.tourney) {
                    host.game.state = 1;
                    host.runCommand((short) 0x12);
                    return;
                } else {
                    host.game.state = 1;
                    host.runCommand((short) 0xe);
                    return;
                }
        }
    }

    public void onFocusGained() {
        // In state 0 this runs 0x471 and moves to state 1, so the next focus gain runs 0x3e5
        // instead.
        switch (host.game.state) {
            case 0:
                host.runCommand((short) 0x471);
                host.game.state = 1;
                break;
            case 1:
                host.runCommand((short) 0x3e5);
                break;
        }
    }

    public void onFocusLost() {
        switch (host.game.state) {
            case 0:
                host.runCommand((short) 0x470);
                break;
            case 1:
                host.runCommand((short) 0x3e1);
                break;
            default:
                break;
        }
    }
}
