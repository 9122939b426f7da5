/*
 * Shows a scrolling window of slotCount entries taken from a 23-entry Announcer table, one row per
 * slot. onEnter reads the slot count from game data, builds per-row UI id arrays, draws the rows
 * and works out a scroll step. onKey moves cursor forward or back and wraps at both ends, firing
 * an end event at each limit. Between the limits it nudges an object's value by step, then redraws
 * through refreshSlots.
 */
package com.meldador.game.round;

import com.meldador.engine.GameActivity;
import com.meldador.holdem.Announcer;

public final class LevelSelector extends Screen {
    private GameActivity game;

    private Announcer slotTable;

    /**
     * Index of the first visible table entry; kept between 0 and 23 - slotCount.
     */
    private int cursor;

    private byte slotCount;

    /**
     * Row i of each of these three arrays addresses the same visible row: its image, detail text
     * and title text.
     */
    private short[] slotKeys;

    private short[] slotValuesA;

    private short[] slotValuesB;

    /**
     * Amount added to or removed from the object's value per scroll move, so the value spans low
     * to high over the full cursor range.
     */
    private int step;

    public LevelSelector(GameActivity gameActivity) {
        game = gameActivity;
        super.actionCode = 21;
        slotTable = new Announcer(game);
    }

    public final void onEnter() {
        cursor = 0;
        slotCount = (byte) game.getDataByte((short) 1071, (byte) 0);
        // The three arrays are sized by the data value; rows 3 and 4 are filled only when
        // slotCount allows them.
        slotKeys = new short[slotCount];
        slotKeys[0] = 1074;
        slotKeys[1] = 1077;
        slotKeys[2] = 1080;
        if (slotCount > 3) {
            slotKeys[3] = 1083;
        }
        if (slotCount > 4) {
            slotKeys[4] = 1086;
        }
        slotValuesA = new short[slotCount];
        slotValuesA[0] = 783;
        slotValuesA[1] = 785;
        slotValuesA[2] = 787;
        if (slotCount > 3) {
            slotValuesA[3] = 789;
        }
        if (slotCount > 4) {
            slotValuesA[4] = 791;
        }
        slotValuesB = new short[slotCount];
        slotValuesB[0] = 784;
        slotValuesB[1] = 786;
        slotValuesB[2] = 788;
        if (slotCount > 3) {
            slotValuesB[3] = 790;
        }
        if (slotCount > 4) {
            slotValuesB[4] = 792;
        }
        refreshSlots();
        game.setString(724, game.texts[316]);
        game.setFlag((short) 837);
        game.setString(727, game.texts[19]);
        game.clearFlag((short) 838);
        game.clearFlag((short) 832);
        game.clearFlag((short) 1070);
        short low = game.getDataByte((short) 841, (byte) 0);
        // With low 10, high 50 and 3 slots this is (50 - 10) / 20 = 2; integer division drops any
        // remainder.
        step = (game.getDataByte((short) 841, (byte) 1) - low) / (23 - slotCount);
        game.fireEventById((short) 842);
    }

    public final void onExit() {
        game.setFlag((short) 837);
        game.setFlag((short) 838);
        game.setFlag((short) 832);
        game.setFlag((short) 1070);
        GameActivity.flushSounds();
    }

    private void refreshSlots() {
        // Row i shows table entry i + cursor, with an unlocked or locked image, then its title and
        // detail texts.
        for (char i = 0; i < slotCount; i++) {
            int entry = slotTable.entries[i + cursor];
            // an entry is unlocked when it shares a bit with the unlocked mask
            boolean bl = (slotTable.entries[i + cursor] & slotTable.unlockedMask) != 0;
            if (bl) {
                game.clearFlag(slotKeys[i]);
                game.setImageByName(slotKeys[i], "the_champ");
            } else {
                game.clearFlag(slotKeys[i]);
                game.setImageByName(slotKeys[i], "Locked");
            }
            game.setString(slotValuesB[i], game.texts[Announcer.titleIndex(entry)]);
            game.setString(slotValuesA[i], game.texts[Announcer.detailIndex(entry)]);
        }
    }

    public final void onKey(int actionCode) {
        switch (actionCode) {
            case 0x4000:
            case 0x20000000:
                // With 3 slots, cursor 19 goes to 20 and fires the far-end event. Cursor 20 goes
                // to 21, which is past the end, so it wraps to 0 and fires the start event.
                cursor++;
                if (cursor + slotCount > 23) {
                    cursor = 0;
                    game.fireEventById((short) 842);
                } else if (cursor + slotCount == 23) {
                    game.fireEventById((short) 843);
                } else {
                    game.objectData[game.getObjectIndex(840) + 3] += step;
                }
                refreshSlots();
                return;

            case 0x100000:
            case 0x40000000:
                // Below 0 wraps to the last start position, 23 - slotCount, and fires the far-end
                // event; landing exactly on 0 fires the start event instead of stepping.
                cursor--;
                if (cursor < 0) {
                    cursor = 23 - slotCount;
                    game.fireEventById((short) 843);
                } else if (cursor == 0) {
                    game.fireEventById((short) 842);
                } else {
                    game.objectData[game.getObjectIndex(840) + 3] -= step;
                }
                refreshSlots();
                return;

        }
    }

    /**
     * Acts only while world.state is 0; onRight follows the same rule with the other event.
     */
    public final void onLeft() {
        int active = game.world.state;
        if (active != 0) {
            return;
        }
        game.fireEventById((short) 1115);
    }

    public final void onRight() {
        int active = game.world.state;
        if (active != 0) {
            return;
        }
        game.fireEventById((short) 1114);
    }
}
