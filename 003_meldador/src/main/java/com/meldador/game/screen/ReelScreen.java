/*
 * Pages through 23 entries held by an Achievements object, lineCount rows at a time. enter()
 * builds three parallel arrays of widget ids, one slot per visible row, and computes how far the
 * position indicator moves per row. refreshColumns fills each row from the entry at offset plus
 * the row index. Scroll events move offset, wrap at both ends and adjust the indicator slot.
 */
package com.meldador.game.screen;

import com.meldador.config.GameScreen;
import com.meldador.achievements.Achievements;

public final class ReelScreen extends BaseScreen {
    private int offset;
    private short[] columnX;
    private short[] columnY;
    private short[] columnId;
    private byte lineCount;
    private Achievements reelMath;
    private int stepSize;
    private GameScreen context;

    public ReelScreen(GameScreen context) {
        this.context = context;
        screenId = 21;
        reelMath = new Achievements(context);
    }

    @Override
    public final void enter() {
        offset = 0;
        // The row count is read from slot 0 of attribute 1028 and sizes all three arrays. Rows 3
        // and 4 get ids only when that many rows exist.
        lineCount = (byte) context.getAttribute((short) 1028, (byte) 0);
        columnX = new short[lineCount];
        columnX[0] = 1031;
        columnX[1] = 1034;
        columnX[2] = 1037;
        if (lineCount > 3) {
            columnX[3] = 1040;
        }
        if (lineCount > 4) {
            columnX[4] = 1043;
        }
        columnY = new short[lineCount];
        columnY[0] = 783;
        columnY[1] = 785;
        columnY[2] = 787;
        if (lineCount > 3) {
            columnY[3] = 789;
        }
        if (lineCount > 4) {
            columnY[4] = 791;
        }
        columnId = new short[lineCount];
        columnId[0] = 784;
        columnId[1] = 786;
        columnId[2] = 788;
        if (lineCount > 3) {
            columnId[3] = 790;
        }
        if (lineCount > 4) {
            columnId[4] = 792;
        }
        refreshColumns();
        context.setLabel(724, context.strings[316]);
        context.setFlagBit((short) 784);
        context.setLabel(727, context.strings[19]);
        context.clearFlagBit((short) 785);
        context.clearFlagBit((short) 779);
        context.clearFlagBit((short) 1027);
        // Slots 0 and 1 of attribute 788 bound the indicator's travel. For example, 100 and 300
        // with three rows give 200 / 20 = 10 per step, using integer division.
        short start = context.getAttribute((short) 788, (byte) 0);
        short end = context.getAttribute((short) 788, (byte) 1);
        // distance the position indicator moves per scrolled row
        stepSize = (end - start) / (23 - lineCount);
        context.dispatchEventId((short) 789);
    }

    @Override
    public final void exit() {
        context.setFlagBit((short) 784);
        context.setFlagBit((short) 785);
        context.setFlagBit((short) 779);
        context.setFlagBit((short) 1027);
        GameScreen.releaseSounds();
    }

    /**
     * Row i shows entry i + offset. The entry's level value doubles as a bit mask against
     * gameFlags: a nonzero AND shows the "the_champ" image, otherwise "Locked". Two labels then
     * take string ids derived from the level by getAltId and getBaseId.
     */
    private void refreshColumns() {
        int reelLevel = 0;
        int id = 0;
        for (char i = 0; i < lineCount; ++i) {
            reelLevel = (int) reelMath.reelLevel[i + offset];
            boolean unlocked = ((reelMath.gameFlags & reelMath.reelLevel[i + offset]) != 0);
            if (unlocked) {
                context.clearFlagBit(columnX[i]);
                context.setImage(columnX[i], "the_champ");
            } else {
                context.clearFlagBit(columnX[i]);
                context.setImage(columnX[i], "Locked");
            }
            id = Achievements.getAltId(reelLevel);
            context.setLabel((int) columnId[i], context.strings[id]);
            id = Achievements.getBaseId(reelLevel);
            context.setLabel((int) columnY[i], context.strings[id]);
        }
    }

    @Override
    public final void onEvent(int action) {
        // offset wraps around within the 23 entries
        switch (action) {
            // Scrolling up below 0 wraps to the last page, 23 - lineCount, and dispatches 790. For
            // example, with five rows, offset 0 becomes 18. Landing exactly on 0 dispatches 789.
            // Only the steps in between move the indicator slot, by subtracting stepSize.
            case 1048576:
            case 1073741824:
                --offset;
                if (offset < 0) {
                    offset = 23 - lineCount;
                    context.dispatchEventId((short) 790);
                } else if (offset == 0) {
                    context.dispatchEventId((short) 789);
                } else {
                    context.slots[context.getObjectIndex(787) + 3] -= stepSize;
                }
                refreshColumns();
                return;
            // Scrolling down past the last page wraps to 0 and dispatches 789. For example, with
            // five rows, offset 18 steps to 19, and 19 + 5 > 23 sends it to 0. Reaching exactly
            // the last page dispatches 790. Other steps add stepSize to the slot.
            case 16384:
            case 536870912:
                ++offset;
                if (offset + lineCount > 23) {
                    offset = 0;
                    context.dispatchEventId((short) 789);
                } else if (offset + lineCount == 23) {
                    context.dispatchEventId((short) 790);
                } else {
                    context.slots[context.getObjectIndex(787) + 3] += stepSize;
                }
                refreshColumns();
                return;
            default:
        }
    }

    @Override
    public final void onLeft() {
        int phase = context.gameState.phase;
        if (phase == 0) {
            context.dispatchEventId((short) 1072);
        }
    }

    @Override
    public final void onRight() {
        int phase = context.gameState.phase;
        if (phase == 0) {
            context.dispatchEventId((short) 1071);
        }
    }
}
