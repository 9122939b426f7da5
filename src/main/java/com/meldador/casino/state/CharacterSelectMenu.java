/*
 * Shows a two-column statistics list: labels come from engine strings and values from the counters
 * of a StatInfo, placed into ScrollPicker rows whose ids come from fixed tables. Mode 1 loads the
 * list straight away in show. Any other mode creates a LeaderboardStats in show and displays a
 * loading indicator, and the list stays unloaded and unscrollable until reload runs. onSwitch
 * shows a message in place of the list. hide drops the LeaderboardStats and resets the world.
 */
package com.meldador.casino.state;

import com.meldador.game.ScrollPicker;
import com.meldador.achievements.StatInfo;
import com.meldador.engine.GameEngine;
import com.meldador.leaderboard.LeaderboardStats;

public final class CharacterSelectMenu extends BaseMenu {
    private GameEngine game;
    private LeaderboardStats picker;
    private StatInfo stats;

    /**
     * Gates scrolling in onKey; it becomes true only once show (in mode 1) or reload has loaded
     * the list.
     */
    private boolean ready;
    /**
     * True for every mode except 1; show then takes the LeaderboardStats path instead of loading
     * the list directly.
     */
    private boolean readOnly;
    /**
     * Row count read from attribute 0 of object 827; it sizes labelIds and valueIds.
     */
    private byte itemCount;
    /**
     * Fixed at 12 by the constructor; it sizes labels and values and is passed to list.load
     * together with itemCount.
     */
    public byte slotCount;
    private short[] labelIds;
    private short[] valueIds;
    public String[] labels;
    public String[] values;

    public CharacterSelectMenu(GameEngine engine, int mode) {
        game = engine;
        actionCode = 21;
        ready = false;
        picker = null;

        if (mode == 1) {
            stats = new StatInfo(1);
            readOnly = false;
        } else {
            stats = new StatInfo(0);
            readOnly = true;
        }

        slotCount = 12;
        // Precondition: this attribute must be at least 10, because indices 0 to 9 below are
        // written unconditionally; a smaller value throws ArrayIndexOutOfBoundsException, and a
        // value above 13 leaves the trailing ids at zero.
        itemCount = (byte) game.getObjectAttribute((short) 827, (byte) 0);
        labelIds = new short[itemCount];
        labelIds[0] = 828;
        labelIds[1] = 829;
        labelIds[2] = 830;
        labelIds[3] = 831;
        labelIds[4] = 832;
        labelIds[5] = 833;
        labelIds[6] = 834;
        labelIds[7] = 835;
        labelIds[8] = 836;
        labelIds[9] = 837;

        // Ids past the first ten are set only when the array has room for them; for example,
        // itemCount 11 fills index 10 but not 11 or 12.
        if (itemCount >= 11) {
            labelIds[10] = 838;
        }
        if (itemCount >= 12) {
            labelIds[11] = 839;
        }
        if (itemCount >= 13) {
            labelIds[12] = 840;
        }

        valueIds = new short[itemCount];
        valueIds[0] = 841;
        valueIds[1] = 842;
        valueIds[2] = 843;
        valueIds[3] = 844;
        valueIds[4] = 845;
        valueIds[5] = 846;
        valueIds[6] = 847;
        valueIds[7] = 848;
        valueIds[8] = 849;
        valueIds[9] = 850;

        if (itemCount >= 11) {
            valueIds[10] = 851;
        }
        if (itemCount >= 12) {
            valueIds[11] = 852;
        }
        if (itemCount >= 13) {
            valueIds[12] = 853;
        }

        // labels and values are sized by slotCount rather than itemCount, so both always hold 12
        // entries.
        labels = new String[slotCount];

        labels[0] = game.strings[252];
        labels[1] = game.strings[254];
        labels[2] = game.strings[255];
        labels[3] = game.strings[256];
        labels[4] = game.strings[257];
        labels[5] = game.strings[258];
        labels[6] = game.strings[259];
        labels[7] = game.strings[260];
        labels[8] = game.strings[261];
        labels[9] = game.strings[262];
        labels[10] = game.strings[263];
        labels[11] = game.strings[264];

        values = new String[slotCount];

        // Each counter is turned into decimal text once, here in the constructor; neither show nor
        // reload refreshes these strings later.
        values[0] = new Integer(stats.hands).toString();
        values[1] = new Integer(stats.folds).toString();
        values[2] = new Integer(stats.checks).toString();
        values[3] = new Integer(stats.calls).toString();
        values[4] = new Integer(stats.raises).toString();
        values[5] = new Integer(stats.allIns).toString();
        values[6] = new Integer(stats.bluffs).toString();
        values[7] = new Integer(stats.showdowns).toString();
        values[8] = new Integer(stats.steals).toString();
        values[9] = new Integer(stats.walks).toString();
        values[10] = new Integer(stats.rebuys).toString();
        values[11] = new Integer(stats.sessions).toString();

        list = new ScrollPicker(game);
        list.setFocusColor(175, 247, 104);
        list.setTextColor(192, 192, 192);

        // The picker's scroll range is attribute 1 minus attribute 0 of object 820; for example,
        // 40 and 200 give 160.
        short pickerY = game.getObjectAttribute((short) 820, (byte) 0);
        short pickerH = game.getObjectAttribute((short) 820, (byte) 1);
        int pickerRange = pickerH - pickerY;
        list.setSingleItem((short) 819, pickerRange, (short) 821, (short) 822);
        // Event 821 is the same id just passed to setSingleItem as its third argument.
        game.handleEvent((short) 821);

        // Binds touch areas on objects 762 and 769 to codes 58 and 59.
        game.addTouchSlot((short) 762, (short) 58);
        game.addTouchSlot((short) 769, (short) 59);
    }

    /**
     * The header strings and shared panel objects are set first, for both paths; everything after
     * depends on readOnly.
     */
    public final void show() {
        game.setEventString(724, game.strings[251]);
        game.setEventString(727, game.strings[19]);
        game.showObject((short) 817);
        game.hideObject((short) 816);
        game.showObject((short) 811);

        // Editable path: load the labels with their value column, show object 826, and set ready
        // so the scroll keys work.
        if (!readOnly) {
            list.load(itemCount, labels, labelIds, slotCount, null);
            list.setSecondLabels(values, valueIds);
            game.showObject((short) 826);
            ready = true;
            return;
        }

        // Read-only path: picker becomes non-null here, which is what makes hide later clear the
        // indicator and reset the world.
        picker = new LeaderboardStats(game);
        game.showLoadingIndicator();
        game.setEventString(725, game.strings[265]);
        game.showObject((short) 815);
    }

    /**
     * picker is assigned only in show and cleared only here, so every hide that follows a
     * read-only show clears the loading indicator and resets the world.
     */
    public final void hide() {
        if (picker != null) {
            picker = null;
            game.hideLoadingIndicator();
            game.world.reset();
        }
        game.setEventString(727, " ");
        game.hideObject((short) 817);
        game.hideObject((short) 811);
        game.hideObject((short) 826);
        game.hideObject((short) 815);
        GameEngine.clearImageCache();
    }

    /**
     * The scroll keys do nothing until ready is set; key 16777216 clears subState and sends event
     * 21, the same value as actionCode.
     */
    public final void onKey(int keyCode) {
        switch (keyCode) {
            case 16384:
            case 536870912:
                if (ready) {list.moveDown();}
                break;
            case 1048576:
            case 1073741824:
                if (ready) {list.moveUp();}
                break;
            case 16777216:
                game.world.subState = 0;
                game.handleEvent((short) 21);
                break;
        }
    }

    /**
     * Ends the loading state by showing message strings[266] in object 815 in place of list object
     * 826; ready is left false, so scrolling stays disabled.
     */
    public final void onSwitch() {
        game.hideLoadingIndicator();
        game.setEventString(725, game.strings[266]);
        game.hideObject((short) 826);
        game.showObject((short) 815);
    }

    /**
     * Completes the read-only path: loads the same labels and construction-time values as editable
     * mode, swaps object 815 for 826, and enables scrolling.
     */
    public final void reload() {
        game.hideLoadingIndicator();
        list.load(itemCount, labels, labelIds, slotCount, null);
        list.setSecondLabels(values, valueIds);
        game.hideObject((short) 815);
        game.showObject((short) 826);
        ready = true;
    }

    /**
     * Acts only when subState is 0, sending event 1149; any other subState is ignored.
     */
    public final void onUp() {
        int state = game.world.subState;
        if (state == 0) {
            game.handleEvent((short) 1149);
            return;
        }
    }

    /**
     * Counterpart of onUp, sending event 1148 when subState is 0.
     */
    public final void onDown() {
        int state = game.world.subState;
        if (state == 0) {
            game.handleEvent((short) 1148);
            return;
        }
    }
}
