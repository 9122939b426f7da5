/*
 * Shows a scrolling window of achievement rows over a list of 23 entries. Each row gets either an
 * unlocked image or a "Locked" image, depending on bits in an Achievements object. show() sizes
 * the per-row object id arrays from the engine, draws the first page and works out the scrollbar
 * step. onKey() moves scrollOffset, wraps it at either end, nudges or resets the scrollbar and
 * redraws through renderRows(). scrollOffset, visibleCount and the three id arrays are state that
 * renderRows() reads, so show() must run before any key is handled.
 */
package com.meldador.casino.state;

import com.meldador.achievements.Achievements;
import com.meldador.engine.GameEngine;

public final class AchievementScreen extends BaseMenu {
    private GameEngine table;
    private Achievements achievementData;
    /**
     * Index of the entry shown in the top row; it ranges from 0 to 23 minus visibleCount.
     */
    private int scrollOffset;
    /**
     * Number of rows on screen, read from attribute 0 of object 1105; it sets the length of the
     * three id arrays below.
     */
    private byte visibleCount;
    /**
     * Per-row object ids: slotIds receive the row image, while iconIds and textIds receive the two
     * strings set in renderRows().
     */
    private short[] slotIds;
    private short[] iconIds;
    private short[] textIds;
    /**
     * Distance the scrollbar object moves for a one-row scroll, computed in show().
     */
    private int scrollStep;

    public AchievementScreen(GameEngine engine) {
        this.table = engine;
        
        this.actionCode = 21;
        this.achievementData = new Achievements(this.table);
    }

    public final void show() {
        this.scrollOffset = 0;
        // Indexes 0 to 2 are written unconditionally, so this attribute must be at least 3 or the
        // writes throw. Rows past the fifth keep id 0.
        this.visibleCount = (byte) this.table.getObjectAttribute((short) 1105, (byte) 0);
        this.slotIds = new short[this.visibleCount];
        this.slotIds[0] = 1108;
        this.slotIds[1] = 1111;
        this.slotIds[2] = 1114;
        if (this.visibleCount > 3) {
            this.slotIds[3] = 1117;
        }
        if (this.visibleCount > 4) {
            this.slotIds[4] = 1120;
        }
        this.iconIds = new short[this.visibleCount];
        this.iconIds[0] = 783;
        this.iconIds[1] = 785;
        this.iconIds[2] = 787;
        if (this.visibleCount > 3) {
            this.iconIds[3] = 789;
        }
        if (this.visibleCount > 4) {
            this.iconIds[4] = 791;
        }
        this.textIds = new short[this.visibleCount];
        this.textIds[0] = 784;
        this.textIds[1] = 786;
        this.textIds[2] = 788;
        if (this.visibleCount > 3) {
            this.textIds[3] = 790;
        }
        if (this.visibleCount > 4) {
            this.textIds[4] = 792;
        }
        // Rows are drawn from scrollOffset, which was just reset to 0.
        this.renderRows();
        this.table.setEventString(724, this.table.strings[316]);
        this.table.hideObject((short) 816);
        this.table.setEventString(727, this.table.strings[19]);
        this.table.showObject((short) 817);
        this.table.showObject((short) 811);
        this.table.showObject((short) 1104);
        // The scrollbar's travel is the span between attributes 0 and 1 of object 820, split over
        // the 23 - visibleCount scroll positions past the first. With a span of 180 and five rows,
        // each step is 180 / 18 = 10, truncated by integer division. visibleCount must stay below
        // 23 or this divides by zero.
        short first = this.table.getObjectAttribute((short) 820, (byte) 0);
        short last = this.table.getObjectAttribute((short) 820, (byte) 1);
        this.scrollStep = (last - first) / (23 - this.visibleCount);
        // onKey() fires 821 whenever scrollOffset returns to 0, so it is fired here to match the
        // reset offset.
        this.table.handleEvent((short) 821);
        this.table.addTouchSlot((short) 818, (short) 58);
        this.table.addTouchSlot((short) 825, (short) 59);
    }

    /**
     * Hides the objects show() displayed, including 816 a second time, and empties the engine's
     * shared image cache.
     */
    public final void hide() {
        this.table.hideObject((short) 816);
        this.table.hideObject((short) 817);
        this.table.hideObject((short) 811);
        this.table.hideObject((short) 1104);
        GameEngine.clearImageCache();
    }

    /**
     * Redraws each visible row b from entry b + scrollOffset. The entry's bit value from
     * achievementData.bitValues is tested against the unlocked mask to choose between its
     * achievement image and "Locked", and both of its strings are set in either case.
     */
    private void renderRows() {
        byte b = 0;
        int i = 0;
        Achievements achievements = null;
        
        for (b = 0; b < this.visibleCount; b++) {
            i = this.achievementData.bitValues[b + this.scrollOffset];
            achievements = this.achievementData;
            i = this.achievementData.bitValues[b + this.scrollOffset];
            int j;
            if ((achievements.unlocked & i) != 0) {
                j = 1;
            } else {
                j = 0;
            }
            if (j != 0) {
                this.table.showObject(this.slotIds[b]);
                int k = i;
                String imageName = null;
                // Maps the single-bit value to an image number. Bits 1 through 512 all share image
                // 1, and each higher bit from 1024 up to 8388608 gets the next number, so 4096
                // gives 4 and then "big_spender". Any other value, including one with several bits
                // set, falls back to 1.
                switch (k) {
                    case 1:
                    case 2:
                    case 4:
                    case 8:
                    case 16:
                    case 32:
                    case 64:
                    case 128:
                    case 256:
                    case 512:
                        k = 1;
                        break;
                    case 1024:
                        k = 2;
                        break;
                    case 2048:
                        k = 3;
                        break;
                    case 4096:
                        k = 4;
                        break;
                    case 8192:
                        k = 5;
                        break;
                    case 16384:
                        k = 6;
                        break;
                    case 32768:
                        k = 7;
                        break;
                    case 65536:
                        k = 8;
                        break;
                    case 131072:
                        k = 9;
                        break;
                    case 262144:
                        k = 10;
                        break;
                    case 524288:
                        k = 11;
                        break;
                    case 1048576:
                        k = 12;
                        break;
                    case 2097152:
                        k = 13;
                        break;
                    case 4194304:
                        k = 14;
                        break;
                    case 8388608:
                        k = 15;
                        break;
                    default:
                        k = 1;
                        break;
                }
                switch (k) {
                    case 1:
                        imageName = "tourney_complete";
                        break;
                    case 2:
                        imageName = "the_champ";
                        break;
                    case 3:
                        imageName = "the_master";
                        break;
                    case 4:
                        imageName = "big_spender";
                        break;
                    case 5:
                        imageName = "bad_beat";
                        break;
                    case 6:
                        imageName = "really_bad_beat";
                        break;
                    case 7:
                        imageName = "stone_face";
                        break;
                    case 8:
                        imageName = "switchboard";
                        break;
                    case 9:
                        imageName = "loose_cannon";
                        break;
                    case 10:
                        imageName = "bully";
                        break;
                    case 11:
                        imageName = "hot_streak";
                        break;
                    case 12:
                        imageName = "call_station";
                        break;
                    case 13:
                        imageName = "all_comers";
                        break;
                    case 14:
                        imageName = "reckless";
                        break;
                    case 15:
                        imageName = "over_achiever";
                        break;
                    default:
                        imageName = "tourney_complete";
                        break;
                }
                this.table.setImageByName(this.slotIds[b], imageName);
            } else {
                this.table.showObject(this.slotIds[b]);
                this.table.setImageByName(this.slotIds[b], "Locked");
            }
            // These strings are set whether or not the row is locked, so a locked row still shows
            // its text. Achievements.secondaryId and primaryId turn the bit value into indexes
            // into table.strings.
            this.table.setEventString(this.textIds[b], this.table.strings[Achievements.secondaryId(i)]);
            this.table.setEventString(this.iconIds[b], this.table.strings[Achievements.primaryId(i)]);
        }
    }

    /**
     * The first pair of key codes scrolls forward one row and the second pair scrolls back; both
     * wrap around and redraw. Other keys are ignored.
     */
    public final void onKey(int key) {
        switch (key) {
            case 16384:
            case 536870912:
                this.scrollOffset++;
                // With five rows, offsets run from 0 to 18. Reaching 18 fires 822 instead of
                // moving the scrollbar, and a further step to 19 wraps back to 0 and fires 821.
                if (this.scrollOffset + this.visibleCount > 23) {
                    this.scrollOffset = 0;
                    this.table.handleEvent((short) 821);
                } else if (this.scrollOffset + this.visibleCount == 23) {
                    this.table.handleEvent((short) 822);
                } else {
                    // shift the scrollbar object by one step
                    this.table.shortData[this.table.getObjectByIndex(819) + 3] += this.scrollStep;
                }
                this.renderRows();
                return;
            case 1048576:
            case 1073741824:
                this.scrollOffset--;
                // Going below 0 wraps to the last offset (18 with five rows) and fires 822,
                // arriving at 0 fires 821, and any other offset pulls the scrollbar back by one
                // step.
                if (this.scrollOffset < 0) {
                    this.scrollOffset = 23 - this.visibleCount;
                    this.table.handleEvent((short) 822);
                } else if (this.scrollOffset == 0) {
                    this.table.handleEvent((short) 821);
                } else {
                    this.table.shortData[this.table.getObjectByIndex(819) + 3] -= this.scrollStep;
                }
                this.renderRows();
        }
    }

    /**
     * Acts only when world.subState is 0, firing 1149; onDown() does the same with 1148.
     */
    public final void onUp() {
        int focus;
        
        if ((focus = this.table.world.subState) == 0) {
            this.table.handleEvent((short) 1149);
        }
    }

    public final void onDown() {
        int focus;
        
        if ((focus = this.table.world.subState) == 0) {
            this.table.handleEvent((short) 1148);
        }
    }
}
