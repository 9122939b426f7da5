/*
 * Shows a window of achievement rows over a fixed list of 23 entries and scrolls it one row per
 * key press, wrapping at both ends. show() reads the window height from element 1107, assigns
 * element ids to each visible row, paints the rows and works out how far the scroll bar moves per
 * row. refreshRows() paints every row: each row takes the entry at its index plus offset, tests
 * that entry's bit against AchievementManager's unlocked mask, and sets the row's image and texts.
 * onKeyEvent() updates offset and the scroll bar, then repaints.
 */
package com.meldador.game.state;

import com.meldador.achievement.AchievementManager;
import com.meldador.grid.GameEngine;

// Achievements screen — scrollable list of the 23 achievements
public final class AchievementsScreen extends BaseMenu {
    private GameEngine game;
    private AchievementManager achievementTable;
    /**
     * Index of the entry in the top row; it stays within 0 to 23 - visibleCount so each row maps
     * to one of the 23 entries.
     */
    private int offset;
    /**
     * Number of rows shown at once; show() assigns ids to rows 0 to 2 unconditionally, so the
     * element value must be at least 3, and only rows 3 and 4 get further ids.
     */
    private byte visibleCount;
    private short[] labelKeys;
    private short[] valueKeys;
    private short[] iconKeys;
    private int step;

    public AchievementsScreen(GameEngine game) {
        this.game = game;
        this.actionId = 21;
        this.achievementTable = new AchievementManager(game);
    }

    // Shows achievements screen from the top of the list
    public final void show() {
        offset = 0;
        int numRows = game.getElementValue((short) 1107, (byte) 0);
        visibleCount = (byte) numRows;
        labelKeys = new short[visibleCount];
        labelKeys[0] = 1110; labelKeys[1] = 1113; labelKeys[2] = 1116;
        if (visibleCount > 3) labelKeys[3] = 1119;
        if (visibleCount > 4) labelKeys[4] = 1122;
        valueKeys = new short[visibleCount];
        valueKeys[0] = 783; valueKeys[1] = 785; valueKeys[2] = 787;
        if (visibleCount > 3) valueKeys[3] = 789;
        if (visibleCount > 4) valueKeys[4] = 791;
        iconKeys = new short[visibleCount];
        iconKeys[0] = 784; iconKeys[1] = 786; iconKeys[2] = 788;
        if (visibleCount > 3) iconKeys[3] = 790;
        if (visibleCount > 4) iconKeys[4] = 792;
        refreshRows();
        game.setText(724, game.strings[316]);
        game.hideElement((short) 817);
        game.setText(727, game.strings[19]);
        game.showElement((short) 818);
        game.showElement((short) 812);
        game.showElement((short) 1106);
        // The two values of element 821 bound the scroll bar track; dividing their gap by the 23 -
        // visibleCount scroll positions gives step, e.g. 10 and 90 with 5 rows give 80 / 18 = 4
        // after integer division.
        short s1 = game.getElementValue((short) 821, (byte) 0);
        short s2 = game.getElementValue((short) 821, (byte) 1);
        // scroll bar movement per scrolled row
        step = (s2 - s1) / (23 - visibleCount);
        // Action 822 also runs when scrolling wraps back to offset 0, and 823 runs when the last
        // row reaches entry 22.
        game.runAction((short) 822);
        game.setElementValue((short) 819, (short) 58);
        game.setElementValue((short) 826, (short) 59);
    }

    public final void hide() {
        game.hideElement((short) 817);
        game.hideElement((short) 818);
        game.hideElement((short) 812);
        game.hideElement((short) 1106);
        GameEngine.releaseScreen();
    }

    // Refreshes visible achievement rows at current scroll offset
    private void refreshRows() {
        char id;
        String idStr = null;
        for (id = 0; id < visibleCount; id++) {
            // Each entry is a single bit from bitMasks; that value chooses the image name below
            // and the string indices for both texts.
            int secondaryId = achievementTable.bitMasks[id + offset];
            boolean isUnlocked = (achievementTable.unlockedMask & achievementTable.bitMasks[id + offset]) != 0;
            if (isUnlocked) {
                game.showElement((short) labelKeys[id]);
                // Bits 1 to 512 share the tourney image, each higher bit up to 8388608 has its own
                // image, and any other value falls back to the tourney image.
                if (secondaryId == 1 || secondaryId == 2 || secondaryId == 4 || secondaryId == 8 || secondaryId == 16 || secondaryId == 32 || secondaryId == 64 || secondaryId == 128 || secondaryId ==  256 || secondaryId == 512)
                    idStr = "tourney_complete";
                else if (secondaryId == 1024) idStr = "the_champ";
                else if (secondaryId == 2048) idStr = "the_master";
                else if (secondaryId == 4096) idStr = "big_spender";
                else if (secondaryId == 8192) idStr = "bad_beat";
                else if (secondaryId == 16384) idStr = "really_bad_beat";
                else if (secondaryId == 32768) idStr = "stone_face";
                else if (secondaryId == 65536) idStr = "switchboard";
                else if (secondaryId == 131072) idStr = "loose_cannon";
                else if (secondaryId == 262144) idStr = "bully";
                else if (secondaryId == 524288) idStr = "hot_streak";
                else if (secondaryId == 1048576) idStr = "call_station";
                else if (secondaryId == 2097152) idStr = "all_comers";
                else if (secondaryId == 4194304) idStr = "reckless";
                else if (secondaryId == 8388608) idStr = "over_achiever";
                else idStr = "tourney_complete";
                game.setImage(labelKeys[id], idStr);
            } else {
                game.showElement(labelKeys[id]);
                idStr = "Locked";
                game.setImage(labelKeys[id], idStr);
            }
            // Texts are set whether or not the entry is unlocked, so locked rows still show both
            // strings for their bit.
            game.setText((int) iconKeys[id], game.strings[AchievementManager.getSecondaryId(secondaryId)]);
            game.setText((int) valueKeys[id], game.strings[AchievementManager.getPrimaryId(secondaryId)]);
        }
    }

    public final void onKeyEvent(int keyCode) {
        switch (keyCode) {
            case 16384:
            case 536870912:
                offset++;
                // Moving down past the last window wraps to offset 0; e.g. offset 18 becomes 19
                // with 5 rows, and 19 + 5 > 23. Reaching exactly 23 runs the bottom action.
                // Otherwise the fourth data slot of element 820 moves by step.
                if (offset + visibleCount > 23) { offset = 0; game.runAction((short) 822); }
                else if (offset + visibleCount == 23) game.runAction((short) 823);
                else game.elementData[game.elementIndex(820) + 3] += step;
                refreshRows();
                return;
            case 1048576:
            case 1073741824:
                offset--;
                // Moving up past the top wraps to the last window, 23 - visibleCount; landing on 0
                // runs the top action, and otherwise the scroll bar moves back by step.
                if (offset < 0) { offset = 23 - visibleCount; game.runAction((short) 823); }
                else if (offset == 0) game.runAction((short) 822);
                else game.elementData[game.elementIndex(820) + 3] -= step;
                refreshRows();
                break;
            default:
                return;
        }
    }

    /**
     * Runs action 1151 only when no transition is set; onNext does the same with 1150.
     */
    public final void onPrev() {
        int w; if ((w = game.state.transition) == 0) game.runAction((short) 1151);
    }

    public final void onNext() {
        int w; if ((w = game.state.transition) == 0) game.runAction((short) 1150);
    }
}
