/*
 * Runs a twelve-cell selection screen whose chosen index is stored in world.chosenIcon and saved.
 * show builds the ListView over cellIds, picks its starting index from the world's saved, chosen
 * and server values, and registers one touch slot per cell; syncSelection turns a touch into a
 * picker index, and onKey moves or confirms. A first confirm either opens a PromptDialog and marks
 * the world busy, to be closed later by onCancel or onAbort, or hands on at once through
 * world.onKey(5). Both ways end with pendingExit set, after which a further confirm leaves the
 * screen. The subState, pendingExit and exitRequested fields carry this flow across calls, and
 * hide drops any prompt still open.
 */
package com.meldador.casino.state;

import com.meldador.game.ListView;
import com.meldador.engine.GameEngine;
import com.meldador.leaderboard.PromptDialog;

public final class BonusSelectState extends BaseMenu {

    // Ids of the 12 picker cells
    private short[] cellIds;

    // Picker and the index last confirmed in it
    private ListView picker;
    private int selected;

    /**
     * Engine that supplies world state, strings, screen objects and touch slots; every method here
     * goes through it.
     */
    private GameEngine game;

    // Open prompt dialog, null while none is shown
    private PromptDialog subState = null;

    // Exit / cancel flow flags
    private boolean pendingExit = false;
    private boolean exitRequested = false;

    public BonusSelectState(GameEngine eng) {
        this.game = eng;

        // previousState 25 gives actionCode 17, and the same test decides the button label in show
        // and in onCancel and onAbort, and the exit event in onKey.
        if (this.game.world.previousState == 25) {
            this.actionCode = 17;
        } else {
            this.actionCode = -1;
        }

        // Consecutive ids 0x3b0 to 0x3bb, one per cell in picker order; show passes them to the
        // ListView with a count of 12, matching the array length.
        cellIds = new short[12];
        cellIds[0] = 0x3b0;
        cellIds[1] = 0x3b1;
        cellIds[2] = 0x3b2;
        cellIds[3] = 0x3b3;
        cellIds[4] = 0x3b4;
        cellIds[5] = 0x3b5;
        cellIds[6] = 0x3b6;
        cellIds[7] = 0x3b7;
        cellIds[8] = 0x3b8;
        cellIds[9] = 0x3b9;
        cellIds[10] = 0x3ba;
        cellIds[11] = 0x3bb;
    }

    public void show() {
        // A new ListView is built on every show, so the starting index comes only from the choice
        // made below, not from an earlier visit.
        picker = new ListView(this.game, this.cellIds, 12);

        int textId = 0x3f;
        this.game.setEventString(0x2f6, this.game.strings[textId]);

        this.game.showObject((short) 0x37f);
        this.game.showObject((short) 0x39c);
        this.game.showObject((short) 0x3a2);
        this.game.showObject((short) 0x3af);
        this.game.showObject((short) 0x3bc);
        this.game.hideObject((short) 0x3c9);
        this.game.setEventString(0x2f8, this.game.strings[0x03]);
        String label;
        // Same previousState test as the constructor: 25 puts string 0x13 on the second button,
        // anything else puts string 0x0f there.
        if (this.game.world.previousState == 25) {
            label = this.game.strings[0x13];
        } else {
            label = this.game.strings[0x0f];
        }
        this.game.setEventString(0x2f9, label);
        this.game.showObject((short) 0x38e);

        int score = this.game.world.savedIcon;
        // Stays 0 unless a branch below replaces it. With records, a chosenIcon other than 9999
        // wins, and failing that a serverIcon other than -1 and 9999. Without records, chosenIcon
        // is used only when it differs from both savedIcon and 9999: savedIcon 4 with chosenIcon 7
        // starts at 7, while savedIcon 4 with chosenIcon 4, or any chosenIcon of 9999, starts at
        // 0.
        int best = 0;
        int active = this.game.world.chosenIcon;
        int slot = this.game.world.serverIcon;
        boolean hasRecords = this.game.world.hasRecords;

        // Pick the entry the picker starts on
        if (hasRecords && active != 9999) {
            best = active;
        } else if (hasRecords && active == 9999
                && slot != -1 && slot != 9999) {
            best = slot;
        } else if (score == active || active == 9999) {
            if (score == 9999 && active != 9999) {
                best = active;
            }
        } else {
            best = active;
        }
        picker.selected = best;
        picker.refresh();

        // Touch slots 0x3a3 to 0x3ae in cell order, all with the same second argument;
        // syncSelection maps them back to indices 0 to 11, so the two lists must stay in the same
        // order.
        this.game.addTouchSlot((short) 0x3a3, (short) 0x39);
        this.game.addTouchSlot((short) 0x3a4, (short) 0x39);
        this.game.addTouchSlot((short) 0x3a5, (short) 0x39);
        this.game.addTouchSlot((short) 0x3a6, (short) 0x39);
        this.game.addTouchSlot((short) 0x3a7, (short) 0x39);
        this.game.addTouchSlot((short) 0x3a8, (short) 0x39);
        this.game.addTouchSlot((short) 0x3a9, (short) 0x39);
        this.game.addTouchSlot((short) 0x3aa, (short) 0x39);
        this.game.addTouchSlot((short) 0x3ab, (short) 0x39);
        this.game.addTouchSlot((short) 0x3ac, (short) 0x39);
        this.game.addTouchSlot((short) 0x3ad, (short) 0x39);
        this.game.addTouchSlot((short) 0x3ae, (short) 0x39);
    }

    public void hide() {
        // An open prompt means onKey marked the world busy and showed a loading indicator; both
        // are undone here, and world.reset runs only in this case.
        if (subState != null) {
            subState = null;
            this.game.hideLoadingIndicator();
            this.game.world.reset();
        }

        // Cleared even when no prompt was open, so the busy test on the back keys in onKey does
        // not carry over past this screen.
        this.game.world.busy = false;
        this.game.hideObject((short) 0x37f);
        this.game.hideObject((short) 0x39c);
        this.game.hideObject((short) 0x38e);
        this.game.resetTouchSlots();
        GameEngine.clearImageCache();
    }

    public void syncSelection() {
        // A negative result means no slot was hit, and the picker is left as it is. Slots map in
        // order to 0 to 11, so 0x3a7 gives 4; any other slot id selects index 0.
        short hit = this.game.findTouchAt(this.game.touchX, this.game.touchY);
        int col = 0;
        if (hit >= 0) {
            switch (hit) {
                case 0x3a3:
                    col = 0;
                    break;
                case 0x3a4:
                    col = 1;
                    break;
                case 0x3a5:
                    col = 2;
                    break;
                case 0x3a6:
                    col = 3;
                    break;
                case 0x3a7:
                    col = 4;
                    break;
                case 0x3a8:
                    col = 5;
                    break;
                case 0x3a9:
                    col = 6;
                    break;
                case 0x3aa:
                    col = 7;
                    break;
                case 0x3ab:
                    col = 8;
                    break;
                case 0x3ac:
                    col = 9;
                    break;
                case 0x3ad:
                    col = 10;
                    break;
                case 0x3ae:
                    col = 11;
                    break;
                default:
                    col = 0;
                    break;
            }
            picker.selected = col;
            picker.refresh();
        }
    }

    public void onKey(int key) {
        switch (key) {
            // Each case groups several key codes that share one action; any code not listed is
            // ignored.
            case 0x00004000:
            case 0x20000000:
                picker.scrollUp();
                return;
            case 0x00010000:
            case 0x08000000:
                picker.scrollLeft();
                return;
            case 0x00020000:
            case 0x00800000:
            case 0x04000000:
                // First confirm, taken only when no prompt is open and no exit is pending; the
                // picker index becomes world.chosenIcon and is saved before the branch below.
                if (subState == null && !pendingExit) {
                    this.selected = picker.selected;
                    this.game.world.chosenIcon = this.selected;
                    this.game.world.saveUserInfo();
                    // With records, objects 0x3a2, 0x3af and 0x3bc are hidden, string 0x40 is
                    // shown in object 0x3c9 with blank buttons, and a PromptDialog opens with the
                    // world busy. pendingExit stays false, so further confirms reach the final
                    // return until onCancel or onAbort clears the prompt and sets pendingExit.
                    if (this.game.world.hasRecords) {
                        this.game.hideObject((short) 0x3a2);
                        this.game.hideObject((short) 0x3af);
                        this.game.hideObject((short) 0x3bc);

                        int dlgStr = 0x40;
                        this.game.setEventString(0x2fc, this.game.strings[dlgStr]);
                        this.game.showObject((short) 0x3c9);

                        this.game.setEventString(0x2f8, "");
                        this.game.setEventString(0x2f9, "");

                        if (subState != null) {
                            game.hideLoadingIndicator();
                            subState = null;
                        }
                        subState = new PromptDialog(game);

                        game.world.busy = true;
                        game.showLoadingIndicator();

                        pendingExit = false;
                        return;
                    }
                    // Without records the choice is final at once: savedIcon takes chosenIcon, and
                    // the next confirm goes through the pendingExit branch below.
                    pendingExit = true;
                    game.world.savedIcon = game.world.chosenIcon;

                    if (subState != null) {
                        game.hideLoadingIndicator();
                        subState = null;
                    }
                    game.world.onKey(5);
                    return;
                }
                // Exit confirm: unless previousState is 25 it sends event 8, first dropping
                // hasRecords when the exit came through onCancel; with previousState 25 it breaks
                // out to event 17 at the end.
                if (pendingExit) {
                    if (this.game.world.previousState != 25) {
                        if (exitRequested && this.game.world.hasRecords) {
                            this.game.world.hasRecords = false;
                        }
                        this.game.handleEvent((short) 8);
                        return;
                    }
                    break;
                }
                return;
            case 0x00040000:
            case 0x10000000:
                picker.scrollRight();
                return;
            case 0x00100000:
            case 0x40000000:
                picker.scrollDown();
                return;
            case 0x01000000:
            case 0x02000000:
                // Back keys do nothing while the world is busy, as it is while a confirm's prompt
                // is open; otherwise they send event 0x2b, or break to event 17 when previousState
                // is 25.
                if (!this.game.world.busy) {
                    if (this.game.world.previousState != 25) {
                        this.game.handleEvent((short) 0x2b);
                        return;
                    }
                    break;
                }
                return;
            default:
                return;
        }
        // Reached only by the two break statements above, both taken when previousState is 25,
        // matching the constructor's actionCode 17.
        this.game.handleEvent((short) 17);
    }

    public void onCancel() {
        // pendingExit makes the next confirm in onKey leave the screen, and exitRequested makes
        // that exit clear hasRecords.
        this.pendingExit = true;
        this.exitRequested = true;
        this.game.world.busy = false;
        if (this.subState != null) {
            this.game.hideLoadingIndicator();
            this.subState = null;
        }
        if (this.game.world.previousState == 25) {
            this.game.setEventString(0x2f8, this.game.strings[3]);
            this.game.setEventString(0x2f9, this.game.strings[0x13]);
        } else {
            this.game.setEventString(0x2f8, this.game.strings[0xc0]);
            this.game.setEventString(0x2f9, this.game.strings[0x0f]);
        }

        this.game.hideObject((short) 0x3a2);
        this.game.hideObject((short) 0x3af);
        this.game.hideObject((short) 0x3bc);

        // subState is already null by here, so string 0x1ab is shown when previousState is 25 and
        // string 0x1a9 otherwise, since exitRequested has just been set.
        if ((this.subState != null && this.subState.code > 0 && this.subState.code != 111)
                || (this.subState == null && this.game.world.previousState == 25)) {
            this.game.setEventString(0x2fc, this.game.strings[0x1ab]);
        } else if (this.game.world.previousState != 25 && this.exitRequested) {
            this.game.setEventString(0x2fc, this.game.strings[0x1a9]);
        }
        this.game.showObject((short) 0x3c9);
    }

    public void onAbort() {
        // Unlike onCancel, exitRequested is left as it is, so the following exit keeps hasRecords
        // unless onCancel ran earlier; with records, the picked value is committed to savedIcon
        // and saved here.
        this.pendingExit = true;
        this.game.world.busy = false;
        this.game.hideLoadingIndicator();
        if (this.subState != null) {
            this.subState = null;
        }
        if (this.game.world.hasRecords) {
            this.game.world.savedIcon = this.game.world.chosenIcon;
            this.game.world.saveUserInfo();
        }

        this.game.setEventString(0x2f8, this.game.strings[3]);
        if (this.game.world.previousState == 25) {
            this.game.setEventString(0x2f9, this.game.strings[0x13]);
        } else {
            this.game.setEventString(0x2f9, this.game.strings[0x0f]);
        }

        this.game.hideObject((short) 0x3a2);
        this.game.hideObject((short) 0x3af);
        this.game.hideObject((short) 0x3bc);

        this.game.setEventString(0x2fc, this.game.strings[0x1aa]);
        this.game.showObject((short) 0x3c9);
    }

    public void onUp() {
        // Sends event 1149 for world.subState 0 and 929 for 1; other values do nothing.
        int state = this.game.world.subState;
        if (state == 0) {
            this.game.handleEvent((short) 1149);
            return;
        }
        if (state == 1) {
            this.game.handleEvent((short) 929);
        }
    }

    public void onDown() {
        int state = this.game.world.subState;
        // requestedState 38 forces both the local and the world subState to 0, so event 1148 is
        // sent.
        if (this.game.world.requestedState == 38) {
            state = 0;
            this.game.world.subState = 0;
        }
        if (state == 0) {
            this.game.handleEvent((short) 1148);
            return;
        }
        if (state == 1) {
            this.game.handleEvent((short) 925);
        }
    }
}
