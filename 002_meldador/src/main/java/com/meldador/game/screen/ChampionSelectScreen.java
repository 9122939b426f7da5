/*
 * Shows a window of consecutive entries from a 23-entry SlotIndex table. Each on-screen slot gets
 * an unlocked or locked caption and two texts looked up from its entry. onEnter reads the slot
 * count, builds the three element-id arrays, draws the first window and sets up the scroll marker.
 * onKey moves the window start (cursor) by one with wraparound and redraws through refreshSlots.
 * The cursor and the arrays are shared state, so onEnter must run before onKey or refreshSlots can
 * be used.
 */
package com.meldador.game.screen;

import com.meldador.core.GameContext;
import com.meldador.poker.table.SlotIndex;

public final class ChampionSelectScreen extends BaseScreen {

    private GameContext context;
    private SlotIndex slotIndex;
    /**
     * Index in slotIndex.entries of the entry shown in slot 0; onKey keeps it in 0..23-slotCount
     * so cursor + slot stays below 23.
     */
    private int cursor;
    /**
     * Number of visible slots, read in onEnter; each array below holds one element id per slot.
     */
    private byte slotCount;
    private short[] slotIds;
    private short[] labelIds;
    private short[] lockIds;
    /**
     * Amount onKey adds to or subtracts from element 800's record for each cursor step; set in
     * onEnter.
     */
    private int scrollStep;

    public ChampionSelectScreen(GameContext gameContext) {
        context = gameContext;
        nextScreen = 21;
        slotIndex = new SlotIndex(context);
    }

    public final void onEnter() {
        cursor = 0;
        // The slot count comes from element 1041, and all three arrays are sized from it.
        slotCount = (byte)context.getValue((short)1041, (byte)0);

        // The three unconditional writes need a slotCount of at least three, and slots four and
        // five are filled only when they exist, so at most five slots get ids.
        slotIds = new short[slotCount];
        slotIds[0] = 1044;
        slotIds[1] = 1047;
        slotIds[2] = 1050;
        if (slotCount > 3) {
            slotIds[3] = 1053;
        }
        if (slotCount > 4) {
            slotIds[4] = 1056;
        }

        labelIds = new short[slotCount];
        labelIds[0] = 783;
        labelIds[1] = 785;
        labelIds[2] = 787;
        if (slotCount > 3) {
            labelIds[3] = 789;
        }
        if (slotCount > 4) {
            labelIds[4] = 791;
        }

        lockIds = new short[slotCount];
        lockIds[0] = 784;
        lockIds[1] = 786;
        lockIds[2] = 788;
        if (slotCount > 3) {
            lockIds[3] = 790;
        }
        if (slotCount > 4) {
            lockIds[4] = 792;
        }

        // Draws the window at cursor 0 before the rest of the screen is shown.
        refreshSlots();
        context.setText(724, context.texts[316]);
        context.hide((short)797);
        context.setText(727, context.texts[19]);
        context.show((short)798);
        context.show((short)792);
        context.show((short)1040);
        // Two values of element 801 bound the marker's travel. For example, a span of 180 with 5
        // slots gives 180 / (23 - 5) = 10 per step.
        short y0 = context.getValue((short)801, (byte)0);
        short y1 = context.getValue((short)801, (byte)1);
        // Distance the scroll marker moves per step over the 23 entries.
        scrollStep = (y1 - y0) / (23 - slotCount);
        // This is the same trigger onKey fires when the cursor returns to 0, so the marker starts
        // in its cursor-0 state.
        context.trigger((short)802);
        context.bind((short)799, (short)58);
        context.bind((short)806, (short)59);
    }

    public final void onExit() {
        context.hide((short)797);
        context.hide((short)798);
        context.hide((short)792);
        context.hide((short)1040);
        GameContext.invalidate();
    }

    /**
     * Redraws every visible slot from slotIndex.entries[cursor + slot]. An entry whose bits
     * overlap unlockedMask gets the unlocked caption, otherwise the locked one, and SlotIndex
     * picks the lock and label texts from the entry. Example: with 5 slots and cursor 18, entries
     * 18 through 22 are shown.
     */
    private void refreshSlots() {
        for (char slot = 0; slot < slotCount; slot++) {
            int entry = slotIndex.entries[cursor + slot];
            boolean unlocked = (slotIndex.unlockedMask & entry) != 0;
            if (unlocked) {
                context.show(slotIds[slot]);
                context.setText(slotIds[slot], "the_champ");
            } else {
                context.show(slotIds[slot]);
                context.setText(slotIds[slot], "Locked");
            }

            context.setText((int)lockIds[slot], context.texts[SlotIndex.lockTextIndex(entry)]);
            context.setText((int)labelIds[slot], context.texts[SlotIndex.labelTextIndex(entry)]);
        }
    }

    public final void onKey(int key) {
        switch (key) {
            // Advances the window by one. With 5 slots, moving from 17 to 18 reaches the last
            // position (18 + 5 = 23) and fires 803. The next press gives 24 > 23, so the cursor
            // wraps to 0 and fires 802. Any other move shifts the marker by scrollStep.
            case 16384:
            case 536870912:
                cursor++;
                if (cursor + slotCount > 23) {
                    cursor = 0;
                    context.trigger((short)802);
                } else if (cursor + slotCount == 23) {
                    context.trigger((short)803);
                } else {
                    context.elementData[context.indexOf(800) + 3] += scrollStep;
                }

                refreshSlots();
                break;
            // Mirrors the forward case. From 0 the cursor wraps to 23 - slotCount and fires 803,
            // reaching 0 fires 802, and otherwise the marker moves back by scrollStep.
            case 1048576:
            case 1073741824:
                cursor--;
                if (cursor < 0) {
                    cursor = 23 - slotCount;
                    context.trigger((short)803);
                } else if (cursor == 0) {
                    context.trigger((short)802);
                } else {
                    context.elementData[context.indexOf(800) + 3] -= scrollStep;
                }

                refreshSlots();
                break;
        }
    }

    /**
     * Acts only while extraMenuIds is 0; any other value makes this and onRight do nothing.
     */
    public final void onLeft() {
        if (context.session.extraMenuIds == 0) {
            context.trigger((short)1085);
        }

    }

    public final void onRight() {
        if (context.session.extraMenuIds == 0) {
            context.trigger((short)1084);
        }

    }
}
