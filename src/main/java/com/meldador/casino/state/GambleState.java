/*
 * Shows one of two counters, world.onlineChips when the world's useReserve flag was set at
 * construction and world.gamesPlayed otherwise, and lets repeated onEnter calls raise it by 10 up
 * to a shown 1000. A confirm key stops the raising, settles the counter with settle(true) and
 * moves on by event 15 or 9. A back key settles with settle(false) and hands control to the
 * current screen. settle also marks the mode as used, which switches the header string that show
 * picks next time.
 */
package com.meldador.casino.state;

import com.meldador.engine.GameEngine;
import com.meldador.engine.GameUtils;

public final class GambleState extends BaseMenu {
    private boolean canRaise;
    private boolean alternate;
    private GameEngine game;

    public GambleState(GameEngine eng) {
        this.game = eng;
        this.canRaise = true;
        // previousState maps to actionCode: 18 to 10, 20 to 11, 21 to 14, 22 and 23 to 13,
        // anything else to -1.
        switch (eng.world.previousState) {
            case 18:
                this.actionCode = 10;
                break;
            case 20:
                this.actionCode = 11;
                break;
            case 21:
                this.actionCode = 14;
                break;
            case 22:
            case 23:
                this.actionCode = 13;
                break;
            default:
                this.actionCode = -1;
                break;
        }
        // Read once, so changes to useReserve after construction do not switch the counter this
        // state uses.
        this.alternate = eng.world.useReserve;
    }

    public void show() {
        int titleId;
        int value;
        int headerId;
        if (this.alternate) {
            titleId = 0x94;
            value = this.game.world.onlineChips;
        } else {
            titleId = 0x93;
            value = this.game.world.gamesPlayed;
        }
        // The header is string 0x91 until settle has set the current mode's flag, vibrationEnabled
        // or brokeOffline, and string 0x92 after that.
        if ((this.alternate && !this.game.world.vibrationEnabled)
                || (!this.alternate && !this.game.world.brokeOffline)) {
            headerId = 0x91;
        } else {
            headerId = 0x92;
        }
        this.game.setEventString(0x91, this.game.strings[headerId]);
        this.game.setEventString(0x2a5, this.game.strings[titleId]);
        this.game.setEventString(0x2a6, this.game.formatNumber(value));
        this.game.setEventString(0x2a3, this.game.strings[0x03]);
        this.game.setEventString(0x2a4, this.game.strings[0x13]);
        this.game.showObject((short) 0x2c6);
        this.game.showObject((short) 0x2c7);
        this.game.handleEvent((short) 0x2cb);
    }

    public void hide() {
        this.game.handleEvent((short) 0x2cc);
        this.game.clearMenuWidgets();
        // Zeroes the short at offset 11 of the record for object 0x2cd.
        this.game.shortData[this.game.getObjectByIndex(0x2cd) + 11] = 0;
        GameUtils.runGc();
    }

    public void onEnter() {
        int current = this.alternate ? this.game.world.onlineChips : this.game.world.gamesPlayed;
        // A negative stored value counts as 0 only for the limit test and the shown figure; the
        // stored value itself still gets the full 10.
        if (current < 0) {
            current = 0;
        }
        // Count the shown value up in steps of 10 until it reaches 1000
        if (current < 1000 && this.canRaise) {
            if (this.alternate) {
                this.game.world.onlineChips += 10;
            } else {
                this.game.world.gamesPlayed += 10;
            }
            // The stored value is raised before the shown one is capped, so the two can differ:
            // from 995 the world holds 1005 while 1000 is shown, and canRaise turns false, ending
            // all later raises.
            if (current + 10 < 1000) {
                current += 10;
            } else {
                current = 1000;
                this.canRaise = false;
            }
            this.game.setEventString(0x2a6, this.game.formatNumber(current));
        }
    }

    public void onKey(int mask) {
        if (mask == 67108864 || mask == 8388608 || mask == 131072) {
            this.canRaise = false;
            this.game.world.subState = 0;
            this.settle(true);
            if (this.game.world.network.tableKind == 2) {
                this.game.handleEvent((short) 15);
            } else {
                this.game.handleEvent((short) 9);
            }
        } else if (mask == 16777216 || mask == 33554432) {
            this.settle(false);
            this.game.world.screens.current.dispatchAction(this.game);
        }
    }

    private void settle(boolean success) {
        if (this.alternate) {
            if (success) {
                this.game.world.onlineChips = 0;
            } else {
                this.game.world.onlineChips = 1000;
            }
            this.game.world.badges++;
            this.game.world.vibrationEnabled = true;
        } else {
            byte prev = this.game.world.previousState;
            // previousState 18 or 21 settles to 0 or 1000; 22 subtracts 250 per unit of attribute
            // 0 of object 0x2a1, so 2 gives 500; 23 subtracts loader.price and flags the loader
            // pending; 20 leaves gamesPlayed unchanged. Failure restores 1000 in each case that
            // sets a value.
            if (prev == 18 || prev == 21) {
                if (success) {
                    this.game.world.gamesPlayed = 0;
                } else {
                    this.game.world.gamesPlayed = 1000;
                }
            } else if (prev == 22) {
                if (success) {
                    // The attribute is cut to a byte before the multiplication.
                    this.game.world.gamesPlayed = 1000 - (byte) this.game.getObjectAttribute((short) 0x2a1, (byte) 0) * 250;
                } else {
                    this.game.world.gamesPlayed = 1000;
                }
            } else if (prev == 23) {
                if (success) {
                    this.game.world.gamesPlayed = 1000 - this.game.world.loader.price;
                } else {
                    this.game.world.gamesPlayed = 1000;
                }
                this.game.world.loader.pending = true;
            }
            this.game.world.stars++;
            this.game.world.brokeOffline = true;
        }
        // Reached on every path, so each settle is saved.
        this.game.world.saveUserInfo();
    }

    public void onUp() {
        if (this.game.world.subState == 0) {
            this.game.handleEvent((short) 0x47d);
        }
    }

    public void onDown() {
        if (this.game.world.subState == 0) {
            this.game.handleEvent((short) 0x47c);
        }
    }
}
