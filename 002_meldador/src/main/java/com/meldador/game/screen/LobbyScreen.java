/*
 * Shows a one-line selector over a list of string ids chosen by mode, along with a title and two
 * side controls that change as the selection moves. The constructor fills itemIds once: mode 0
 * builds six to eight entries depending on showExtra and the offline flag, and modes 1 to 3 build
 * a single fixed entry. onEnter draws entry 0, and onKey steps selectedIndex and calls
 * refreshSelection. refreshSelection rewrites the title, the entry text and the visibility of
 * controls 1078 and 1079. onExit clears the session flag, slot and flag that the screen sets or
 * touches.
 */
package com.meldador.game.screen;

import com.meldador.core.GameContext;
import com.meldador.core.GameUtil;

public final class LobbyScreen extends BaseScreen {
    /**
     * Position in itemIds of the entry being shown. It starts at 0 and stays within 0..itemCount-1
     * because onKey checks both ends before stepping.
     */
    private byte selectedIndex;
    /**
     * Indices into context.strings; the entry at selectedIndex is written to text 794.
     */
    private short[] itemIds;
    private byte itemCount;
    /**
     * Selects the entry list in the constructor and the title and side texts in onEnter; only the
     * values 0 to 3 are handled.
     */
    private int mode;

    private GameContext context;

    public LobbyScreen(GameContext context, int mode) {
        this.context = context;
        this.nextScreen = 8;
        this.mode = mode;
        this.selectedIndex = 0;
        if (this.mode == 1) {
            this.itemCount = 1;
            this.itemIds = new short[this.itemCount];
            this.itemIds[0] = 374;
        }
        else if (this.mode == 2) {
            this.itemCount = 1;
            this.itemIds = new short[this.itemCount];
            this.itemIds[0] = 409;
        }
        else if (this.mode == 0) {
            // The offline flag only decides whether text id 7 or 805 is formatted into text 371.
            if (this.context.session.offline) {
                this.context.setText(371,
                                     GameUtil.format("{Offline Lobby}", GameUtil
                        .text((short) 7), GameUtil
                        .text((short) 371)));
            }
            else {
                this.context.setText(371,
                                     GameUtil.format("{Offline Lobby}", GameUtil
                        .text((short) 805), GameUtil
                        .text((short) 371)));
            }

            // Six fixed entries, plus one for showExtra and one for offline. The fills below add
            // the same optional entries, so every slot is written. Example: offline with showExtra
            // gives 8 entries, with 372 at index 4 and the extra entry at index 7.
            this.itemCount = 6;

            if (GameUtil.showExtra) {
                this.itemCount++;
            }
            if (this.context.session.offline) {
                this.itemCount++;
            }

            int i = 0;
            this.itemIds = new short[this.itemCount];

            this.itemIds[i++] = 368;
            this.itemIds[i++] = 369;
            this.itemIds[i++] = 370;
            this.itemIds[i++] = 371;
            if (this.context.session.offline) {
                this.itemIds[i++] = 372;
            }
            
            this.itemIds[i++] = 373;
            this.itemIds[i++] = 806;
            // The last slot, so i is not advanced.
            if (GameUtil.showExtra) {
                this.itemIds[i] = GameUtil.altMode
                                  ? (short) 824
                                  : (short) 825;
            }
        }
        else if (this.mode == 3) {
            this.itemCount = 1;
            this.itemIds = new short[this.itemCount];
            this.itemIds[0] = GameUtil.altMode ? (short) 826
                              : (short) 827;
        }
    }

    public final void onEnter() {
        this.context.hideControl((short) 1078);
        this.context.hideControl((short) 1079);
        if (this.mode == 0) {
            // Mode 0 starts at index 0, so the title uses strings[436], the label refreshSelection
            // also picks for index 0. Only control 1079 is shown, since no earlier entry exists.
            String title = new StringBuffer()
                    .append(this.context.strings[366]).append(": ")
                    .append(this.context.strings[435]).append(" ")
                    .append(this.context.strings[436]).toString();
            this.context.setText(758, title);
            this.context.showControl((short) 1079);
        }
        else if (this.mode == 1) {
            this.context.setText(758,
                                 this.context.strings[367]);
        }
        else if (this.mode == 2) {
            this.context.setText(758,
                                 this.context.strings[408]);
        }
        else if (this.mode == 3) {
            this.context.setText(758,
                                 GameUtil.playerLabel);
            // Raised only in mode 3; onExit clears it in every mode.
            this.context.session.joinPending = true;
        }
        // Draws entry 0, matching the starting value of selectedIndex.
        this.context.setText(794,
                             this.context.strings[this.itemIds[0]]);
        this.context.sendEvent((short) 1072);
        if (this.mode == 3) {
            this.context.setText(760,
                                 (GameUtil.altMode
                                  ? this.context.strings[831]
                                  : this.context.strings[4]));
            this.context.setText(761,
                                 (GameUtil.altMode ? this.context.strings[19]
                                  : this.context.strings[5]));
        }
        else {
            this.context.setText(760, " ");
            this.context.setText(761,
                                 this.context.strings[19]);
        }
        this.context.setParam((short) 1078,
                              (short) 60);
        this.context.setParam((short) 1079,
                              (short) 61);
    }

    public final void onExit() {
        this.context.session.joinPending = false;
        this.context.sendEvent((short) 1076);
        this.context.sendEvent((short) 1073);
        // Clears the slot after the current slotIndex and the flag 11 places past the index looked
        // up for 1080; refreshSelection repeats this on every move.
        this.context.slots[(this.context.slotIndex + 1)] = null;
        this.context.flags[(this.context
                .lookupIndex(1080) + 11)] = 0;
        GameUtil.resetUi();
    }

    public final void onKey(int keyCode) {
        switch (keyCode) {
        // This key steps back by one and the next case steps forward. Both need more than one
        // entry and stop at the ends, so single-entry modes ignore them.
        case 268435456:
            if ((this.itemCount > 1)
                    && (this.selectedIndex > 0)) {
                this.selectedIndex--;
                refreshSelection();
            }
            break;

        case 134217728:
            if ((this.itemCount > 1)
                    && (this.selectedIndex < this.itemCount - 1)) {
                this.selectedIndex++;
                refreshSelection();
            }
            break;
        }
    }

    /**
     * Maps selectedIndex to the title label strings[436 + index] for indices 0 to 7; for example,
     * index 3 gives strings[439]. This covers the eight entries mode 0 can hold, and any other
     * index falls back to 436.
     */
    private void refreshSelection() {
        String label;
        switch (this.selectedIndex) {
        case 0:
            label = this.context.strings[436];
            break;
        case 1:
            label = this.context.strings[437];
            break;
        case 2:
            label = this.context.strings[438];
            break;
        case 3:
            label = this.context.strings[439];
            break;
        case 4:
            label = this.context.strings[440];
            break;
        case 5:
            label = this.context.strings[441];
            break;
        case 6:
            label = this.context.strings[442];
            break;
        case 7:
            label = this.context.strings[443];
            break;
        default:
            label = this.context.strings[436];
        }

        // Control 1078 shows only when an earlier entry exists, and 1079 only when a later one
        // does. For example, with 6 entries at index 5, 1078 shows and 1079 hides.
        if ((this.selectedIndex > 0)
                && (this.itemCount > 0)) {
            this.context.showControl((short) 1078);
        }
        else {
            this.context.hideControl((short) 1078);
        }

        if ((this.selectedIndex < this.itemCount
             - 1) && (this.itemCount > 0)) {
            this.context.showControl((short) 1079);
        }
        else {
            this.context.hideControl((short) 1079);
        }

        String title = new StringBuffer()
                .append(this.context.strings[366]).append(": ")
                .append(this.context.strings[435]).append(" ").append(label)
                .toString();

        this.context
                .setText(758, title);
        this.context.setText(794,
                             this.context
                .strings[this.itemIds[this.selectedIndex]]);
        // Same clearing as onExit, repeated on each move. Any exception here is caught and
        // dropped, after the texts above are already set.
        try {
            this.context.slots[(this.context.slotIndex + 1)] = null;
            this.context
                    .flags[(this.context
                            .lookupIndex(1080) + 11)] =
                    0;
        }
        catch (Exception exception) {}
    }

    /**
     * Acts only when session.extraMenuIds is 1, and never changes that value; any other value does
     * nothing.
     */
    public final void onLeft() {
        int state;

        if (((state = this.context.session.extraMenuIds) != 0)
                && (state == 1)) {
            this.context.sendEvent((short) 1071);
        }
    }

    /**
     * Same state check as onLeft, but sends 1067 instead of 1071.
     */
    public final void onRight() {
        int state;

        if (((state = this.context.session.extraMenuIds) != 0)
            && (state == 1)) {
            this.context.sendEvent((short) 1067);
        }

    }

}
