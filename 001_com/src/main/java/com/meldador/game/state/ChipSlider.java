/*
 * Chip result screen for the current tourney or cash game. `onEnter` shows the chip total and its
 * texts. Each `onResume` call counts the total up by 10 until the shown value reaches 1000, then
 * stops. Confirm keys end counting and call `settle(true)`, then run command 15 or 9. Back keys
 * call `settle(false)` and attach the host to the bet menu's host. `settle` resets the chip count
 * for the mode and table type, bumps the round counter and refreshes the game.
 */
package com.meldador.game.state;

import com.meldador.core.AppConfig;
import com.meldador.core.GameCanvas;

public final class ChipSlider extends BaseState {
    private GameCanvas host;
    /**
     * Cleared when the count-up reaches 1000 or a confirm key is pressed; `onResume` adds nothing
     * once it is false.
     */
    private boolean active;
    /**
     * Tourney flag captured at construction; it selects tourney or cash chips, texts and settle
     * rules for this screen's lifetime.
     */
    private boolean useSecondary;

    public ChipSlider(GameCanvas host) {
        this.host = host;
        this.active = true;
        // Table types 18, 20, 21, 22 and 23 map to commands 10, 11, 14, 13 and 13; any other type
        // gets -1.
        switch (this.host.game.tableType) {
            case 18:
                this.command = 10;
                break;
            case 20:
                this.command = 11;
                break;
            case 21:
                this.command = 14;
                break;
            case 22:
                this.command = 13;
                break;
            case 23:
                this.command = 13;
                break;
            default:
                this.command = -1;
                break;
        }
        this.useSecondary = this.host.game.tourney;
    }

    public void onEnter() {
        int labelKey = this.useSecondary ? 148 : 147;
        int chips = this.useSecondary ? this.host.game.tourneyChips : this.host.game.cashChips;
        // Text 145 is chosen while the current mode's flag (`actionDone` for tourneys,
        // `timerRunning` for cash) is still false, otherwise 146.
        int subtitleKey = ((this.useSecondary && !this.host.game.actionDone) || (!this.useSecondary && !this.host.game.timerRunning)) ? 145 : 146;
        this.host.setText(145, this.host.textTable[subtitleKey]);
        this.host.setText(677, this.host.textTable[labelKey]);
        this.host.setText(678, this.host.formatAmount(chips));
        this.host.setText(675, this.host.textTable[3]);
        this.host.setText(676, this.host.textTable[19]);
        this.host.show((short) 697);
        this.host.show((short) 698);
        this.host.runCommand((short) 702);
    }

    public void onExit() {
        this.host.runCommand((short) 703);
        this.host.reset();
        // Clears the host slot at `readInt(704)` + 11 after the host reset.
        this.host.slots[this.host.readInt(704) + 11] = 0;
        AppConfig.closeMenu();
    }

    public void onResume() {
        int chips = this.useSecondary ? this.host.game.tourneyChips : this.host.game.cashChips;
        // A negative total is shown as 0 and counted up from there.
        if (chips < 0) {
            chips = 0;
        }
        // The stored total always grows by a full 10, while the shown value is capped at 1000.
        // From 995, the stored value becomes 1005, 1000 is shown, and counting stops.
        if (chips < 1000 && this.active) {
            if (this.useSecondary) {
                this.host.game.tourneyChips += 10;
            } else {
                this.host.game.cashChips += 10;
            }
            chips = chips + 10 < 1000 ? chips + 10 : 1000;
            if (chips == 1000) {
                this.active = false;
            }
            this.host.setText(678, this.host.formatAmount(chips));
        }
    }

    public void onKeyPressed(int keyCode) {
        if (keyCode == 0x4000000 || keyCode == 8388608 || keyCode == 131072) {
            this.active = false;
            this.host.game.state = 0;
            settle(true);
            // After settling, turn kind 2 leads to command 15 and every other kind to 9.
            if (this.host.game.turnInfo.kind == 2) {
                this.host.runCommand((short) 15);
            } else {
                this.host.runCommand((short) 9);
            }
        } else if (keyCode == 0x1000000 || keyCode == 33554432) {
            settle(false);
            this.host.game.betMenu.host.attach(this.host);
        }
    }

    private void settle(boolean won) {
        // In tourneys, true sets the chips to 0 and false sets 1000; the round counter and
        // `actionDone` are updated either way.
        if (this.useSecondary) {
            if (won) {
                this.host.game.tourneyChips = 0;
            } else {
                this.host.game.tourneyChips = 1000;
            }
            this.host.game.tourneyRounds++;
            this.host.game.actionDone = true;
        } else {
            // Cash settling depends on the table type. 0x12 and 21 set 0 or 1000. Type 22 takes
            // 250 per unit of host value 660 from 1000, so 2 leaves 500. Type 23 subtracts the pot
            // limit and marks the pot settled. Other types keep the chip count but still count a
            // round.
            switch (this.host.game.tableType) {
                case 0x12:
                case 21:
                    if (won) {
                        this.host.game.cashChips = 0;
                    } else {
                        this.host.game.cashChips = 1000;
                    }
                    break;
                case 22:
                    if (won) {
                        this.host.game.cashChips = 1000 - (byte) this.host.readValue((short) 660, (byte) 0) * 250;
                    } else {
                        this.host.game.cashChips = 1000;
                    }
                    break;
                case 23:
                    if (won) {
                        this.host.game.cashChips = 1000 - this.host.game.pot.limit;
                    } else {
                        this.host.game.cashChips = 1000;
                    }
                    this.host.game.pot.settled = true;
                    break;
            }
            this.host.game.cashRounds++;
            this.host.game.timerRunning = true;
        }
        // Refresh runs after either branch, so the game sees the new chip counts and counters.
        this.host.game.refresh();
    }

    public void onFocusGained() {
        // Only state 0 runs a command on focus gain.
        switch (this.host.game.state) {
            case 0:
                this.host.runCommand((short) 0x471);
                return;
            default:
                return;
        }
    }

    public void onFocusLost() {
        switch (this.host.game.state) {
            case 0:
                this.host.runCommand((short) 0x470);
                return;
            default:
                return;
        }
    }
}
