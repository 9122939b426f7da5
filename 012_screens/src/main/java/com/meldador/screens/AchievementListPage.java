/*
 * Shows a scrolling window of achievement badges, slotCount rows at a time, over a fixed list of
 * 23 entries held in BadgeTable. enter sizes the row id arrays from a layout value, fills the rows
 * through renderSlots and works out how far the scroll bar moves per step. onKeyPressed then
 * shifts scrollOffset, moves or resets the bar and renders again. Row i always shows badges.ids[i
 * + scrollOffset], so scrollOffset must stay between 0 and 23 - slotCount.
 */
package com.meldador.screens;

import com.meldador.core.GameCanvas;
import com.meldador.game.model.BadgeTable;

public final class AchievementListPage extends BaseState {
    /**
     * Supplies the badge ids and the unlockedMask that renderSlots tests them against.
     */
    private BadgeTable badges;
    private short[] idIds;
    private GameCanvas game;
    private short[] titleIds;
    /**
     * Index of the badge in the top row: 0 at the top of the list, 23 - slotCount at the bottom.
     */
    private int scrollOffset;
    private byte slotCount;
    /**
     * Scroll bar offset added or removed for each one-row scroll; set in enter.
     */
    private int step;
    private short[] descIds;

    public AchievementListPage(GameCanvas ctx) {
        game = ctx;
        screenId = 21;
        badges = new BadgeTable(game);
    }

    public final void enter() {
        scrollOffset = 0;
        // The row count comes from layout element 1094. The id, title and description arrays are
        // all this long, and their fourth and fifth entries are filled only when that many rows
        // exist.
        slotCount    = (byte) game.getValue((short) 1094, (byte) 0);
        idIds        = new short[slotCount];
        idIds[0]     = 1097;
        idIds[1]     = 1100;
        idIds[2]     = 1103;
        if (slotCount > 3) idIds[3] = 1106;
        if (slotCount > 4) idIds[4] = 1109;
        titleIds     = new short[slotCount];
        titleIds[0]  = 783;
        titleIds[1]  = 785;
        titleIds[2]  = 787;
        if (slotCount > 3) titleIds[3] = 789;
        if (slotCount > 4) titleIds[4] = 791;
        descIds      = new short[slotCount];
        descIds[0]   = 784;
        descIds[1]   = 786;
        descIds[2]   = 788;
        if (slotCount > 3) descIds[3] = 790;
        if (slotCount > 4) descIds[4] = 792;
        renderSlots();
        game.setText(724, game.texts[316]);
        game.hide((short) 804);
        game.setText(727, game.texts[19]);
        game.show((short) 805);
        game.show((short) 799);
        game.show((short) 1093);
        short scrollBarY = game.getValue((short) 808, (byte) 0);
        short scrollHeight = game.getValue((short) 808, (byte) 1);
        // scroll bar movement per step over the 23 badges
        step = ((scrollHeight - scrollBarY) / (23 - slotCount));
        game.trigger((short) 809);
    }

    public final void leave() {
        game.hide((short) 804);
        game.hide((short) 805);
        game.hide((short) 799);
        game.hide((short) 1093);
        GameCanvas.freeResources();
    }

    private void renderSlots() {
        String image;
        boolean unlocked;
        // Slot i reads badges.ids[i + scrollOffset] without a range check, so the caller must keep
        // scrollOffset in range.
        for (char slot = 0; slot < slotCount; slot++) {
            int badgeVal = badges.ids[slot + scrollOffset];
            // badge ids are bit flags; an earned badge has its bit set in the mask
            unlocked = (badges.unlockedMask & badgeVal) != 0;
            if (unlocked) {
                game.show(idIds[slot]);
                // The ten lowest flags, 1 through 512, share one image, and any value not listed
                // falls back to the same image.
                switch (badgeVal) {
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
                    image = "tourney_complete";
                    break;
                case 1024:
                    image = "the_champ";
                    break;
                case 2048:
                    image = "the_master";
                    break;
                case 4096:
                    image = "big_spender";
                    break;
                case 8192:
                    image = "bad_beat";
                    break;
                case 16384:
                    image = "really_bad_beat";
                    break;
                case 32768:
                    image = "stone_face";
                    break;
                case 65536:
                    image = "switchboard";
                    break;
                case 131072:
                    image = "loose_cannon";
                    break;
                case 262144:
                    image = "bully";
                    break;
                case 524288:
                    image = "hot_streak";
                    break;
                case 1048576:
                    image = "call_station";
                    break;
                case 2097152:
                    image = "all_comers";
                    break;
                case 4194304:
                    image = "reckless";
                    break;
                case 8388608:
                    image = "over_achiever";
                    break;
                default:
                    image = "tourney_complete";
                    break;
                }
                game.setImage(idIds[slot], image);
            } else {
                // Locked badges still take up their row and show the "Locked" image instead of
                // being hidden.
                game.show(idIds[slot]);
                game.setImage(idIds[slot], "Locked");
            }
            // Title and description are set for locked and unlocked badges alike, both looked up
            // from the badge value through BadgeTable.
            game.setText((int) descIds[slot], game.texts[BadgeTable.descriptionTextId(badgeVal)]);
            game.setText((int) titleIds[slot], game.texts[BadgeTable.titleTextId(badgeVal)]);
        }
    }

    public final void onKeyPressed(int action) {
        switch (action) {
        case 16384:
        case 536870912:
            // the list wraps around at either end
            scrollOffset++;
            // With 5 rows, moving from offset 17 to 18 gives 18 + 5 = 23, the last position, so
            // 810 is triggered instead of moving the bar. One more press gives 24, which wraps the
            // offset to 0 and triggers 809.
            if ((scrollOffset + slotCount) > 23) {
                scrollOffset = 0;
                game.trigger((short) 809);
            } else if ((scrollOffset + slotCount) == 23) {
                game.trigger((short) 810);
            } else {
                game.layout[game.findElement(807) + 3] += step;
            }
            renderSlots();
            break;

        case 1048576:
        case 1073741824:
            scrollOffset--;
            // Going up from 0 wraps to the last position, 23 - slotCount (18 with 5 rows), and
            // triggers 810. Landing exactly on 0 triggers 809, and any other move pulls the bar
            // back by step.
            if (scrollOffset < 0) {
                scrollOffset = 23 - slotCount;
                game.trigger((short) 810);
            } else if (scrollOffset == 0) {
                game.trigger((short) 809);
            } else {
                game.layout[game.findElement(807) + 3] -= step;
            }
            renderSlots();
            break;

        default:
            return;
        }
    }

    /**
     * Only transition mode 0 reacts, triggering 1138; onDown does the same with 1137.
     */
    public final void onUp() {
        int cfg;
        cfg = game.session.transitionMode;
        if (cfg == 0) {
            game.trigger((short) 1138);
        }
    }

    public final void onDown() {
        int cfg;
        cfg = game.session.transitionMode;
        if (cfg == 0) {
            game.trigger((short) 1137);
        }
    }
}
