/*
 * Shows a scrolling window of achievements, one per visible row. `onEnter` reads the row count
 * from host value 1093 and fills three parallel id arrays for each row's image, title and
 * description. It computes the scroll step, and `refreshCells` paints each row from
 * `gridModel.cells`, starting at `slideOffset`. Up and down keys move the window over 23 entries,
 * wrapping at both ends. Each move also shifts a host slot by `slideSpeed` or runs command 808 or
 * 809 at the ends, then repaints. `onExit` hides the shown elements and pops the screen.
 */
package com.meldador.game.state;

import com.meldador.core.GameCanvas;
import com.meldador.poker.table.CellModel;

public final class AchievementList extends BaseState {
    private CellModel gridModel;
    private short[] cellIds;
    private short[] titleIds;
    private short[] descIds;
    /**
     * Index in `gridModel.cells` of the first visible row; the key handler keeps it within 0 to 23
     * - `slideCount`.
     */
    private int slideOffset = 0;
    /**
     * Visible row count, read on every enter; the three id arrays are sized by it.
     */
    private byte slideCount;
    private int slideSpeed;
    private GameCanvas host;

    public AchievementList(GameCanvas host) {
        this.host = host;
        this.command = 21;
        gridModel = new CellModel(host);
    }

    public void onEnter() {
        slideOffset = 0;
        // Indices 0 to 2 of each array are written unconditionally, so this value must be at least
        // 3, and only the first five rows get ids.
        slideCount = (byte) host.readValue((short) 1093, (byte) 0);
        cellIds = new short[slideCount];
        cellIds[0] = (short) 1096;
        cellIds[1] = (short) 1099;
        cellIds[2] = (short) 1102;
        if (slideCount > 3) {
            cellIds[3] = (short) 1105;
        }
        if (slideCount > 4) {
            cellIds[4] = (short) 1108;
        }
        titleIds = new short[slideCount];
        titleIds[0] = (short) 783;
        titleIds[1] = (short) 785;
        titleIds[2] = (short) 787;
        if (slideCount > 3) {
            titleIds[3] = (short) 789;
        }
        if (slideCount > 4) {
            titleIds[4] = (short) 791;
        }
        descIds = new short[slideCount];
        descIds[0] = (short) 784;
        descIds[1] = (short) 786;
        descIds[2] = (short) 788;
        if (slideCount > 3) {
            descIds[3] = (short) 790;
        }
        if (slideCount > 4) {
            descIds[4] = (short) 792;
        }
        refreshCells();
        // Header texts and element visibility are set after the first paint, so the rows already
        // hold content when they are shown.
        host.setText(724, host.textTable[316]);
        host.hide((short) 803);
        host.setText(727, host.textTable[19]);
        host.show((short) 804);
        host.show((short) 798);
        host.show((short) 1092);
        short startY = host.readValue((short) 807, (byte) 0);
        short endY = host.readValue((short) 807, (byte) 1);
        // The travel between the two host values is split evenly over the 23 - `slideCount` scroll
        // steps, with integer division. For example, start 10, end 110 and `slideCount` 3 give 100
        // / 20 = 5 per step.
        slideSpeed = (endY - startY) / (23 - slideCount);
        // Command 808 is the one the key handler also runs when the window returns to offset 0, so
        // entering starts in that position.
        host.runCommand((short) 808);
    }

    public void onExit() {
        host.hide((short) 803);
        host.hide((short) 804);
        host.hide((short) 798);
        host.hide((short) 1092);
        GameCanvas.popScreen();
    }

    private void refreshCells() {
        String iconName = null;
        for (int i = 0; i < slideCount; i++) {
            // Each entry is a single bit; the row counts as unlocked when that bit is also set in
            // `gridModel.mask`.
            final int cellValue = gridModel.cells[slideOffset + i];
            final boolean unlocked = (gridModel.mask & cellValue) != 0;
            if (unlocked) {
                host.show(cellIds[i]);
                // Each known bit from 0x400 to 0x800000 maps to its own image name; any other
                // value falls back to "tourney_complete".
                switch (cellValue) {
                    case 0x400:
                        iconName = "the_champ";
                        break;
                    case 0x800:
                        iconName = "the_master";
                        break;
                    case 0x1000:
                        iconName = "big_spender";
                        break;
                    case 0x2000:
                        iconName = "bad_beat";
                        break;
                    case 0x4000:
                        iconName = "really_bad_beat";
                        break;
                    case 0x8000:
                        iconName = "stone_face";
                        break;
                    case 0x10000:
                        iconName = "switchboard";
                        break;
                    case 0x20000:
                        iconName = "loose_cannon";
                        break;
                    case 0x40000:
                        iconName = "bully";
                        break;
                    case 0x80000:
                        iconName = "hot_streak";
                        break;
                    case 0x100000:
                        iconName = "call_station";
                        break;
                    case 0x200000:
                        iconName = "all_comers";
                        break;
                    case 0x400000:
                        iconName = "reckless";
                        break;
                    case 0x800000:
                        iconName = "over_achiever";
                        break;
                    default:
                        iconName = "tourney_complete";
                        break;
                }
                host.setImage(cellIds[i], iconName);
            } else {
                // Locked rows are still shown, only with the "Locked" image instead of their icon.
                host.show(cellIds[i]);
                host.setImage(cellIds[i], "Locked" );
            }
            // Title and description are set for locked and unlocked rows alike, through the index
            // functions of `CellModel`.
            host.setText((int) descIds[i], host.textTable[CellModel.descIndex(cellValue)]);
            host.setText((int) titleIds[i],  host.textTable[CellModel.titleIndex(cellValue)]);
        }
    }

    public void onKeyPressed(int keyCode) {
        switch (keyCode) {
            // Both codes move the window down by one row. For example, with `slideCount` 5 the
            // valid offsets are 0 to 18. Moving to 18 runs 809, and pressing again gives 19 + 5 >
            // 23, which wraps to 0 and runs 808.
            case 16384:
            case 536870912:
                slideOffset++;
                if (slideOffset + slideCount > 23) {
                    slideOffset = 0;
                    host.runCommand((short) 808);
                } else if (slideOffset + slideCount == 23) {
                    host.runCommand((short) 809);
                } else {
                    // In the middle range the host slot at `readInt(806)` + 3 advances by one step
                    // instead of a command being run.
                    host.slots[host.readInt(806) + 3] += slideSpeed;
                }
                refreshCells();
                break;
            case 1048576:
            case 1073741824:
                // Mirror of the down case: going below 0 wraps to the last window (23 -
                // `slideCount`) and runs 809, reaching 0 runs 808, and other moves subtract one
                // step from the same slot.
                slideOffset--;
                if (slideOffset < 0) {
                    slideOffset = 23 - slideCount;
                    host.runCommand((short) 809);
                } else if (slideOffset == 0) {
                    host.runCommand((short) 808);
                } else {
                    host.slots[host.readInt(806) + 3] -= slideSpeed;
                }
                // The repaint follows every move, including wraps, so the rows always match the
                // new `slideOffset`.
                refreshCells();
                break;
        }
    }

    public void onFocusGained() {
        // Only game state 0 triggers a command on focus gain; every other state does nothing.
        switch (host.game.state) {
            case 0:
                host.runCommand((short) 0x471);
                return;
            default:
                return;
        }
    }

    public void onFocusLost() {
        switch (host.game.state) {
            case 0:
                host.runCommand((short) 0x470);
                return;
            default:
                return;
        }
    }
}
