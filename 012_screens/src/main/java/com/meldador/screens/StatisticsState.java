/*
 * Shows a two-column list of twelve statistic labels and values taken from a TimeStats object.
 * Mode 1 builds TimeStats(1) and shows the list as soon as enter runs. Any other mode builds
 * TimeStats(0) and sets fresh, and enter then shows a progress message while a ProgressTimer runs.
 * pause and restart swap between that message and the list, and restart sets ready so the scroll
 * codes take effect. The constructor builds all labels, values and ids once, and every later
 * display reuses them.
 */
package com.meldador.screens;

import com.meldador.core.GameCanvas;

public final class StatisticsState extends BaseState {
    private GameCanvas game;

    private com.meldador.game.stats.TimeStats stats;

    public String[] labels;

    private short[] labelIds;

    public String[] values;

    private short[] valueIds;

    /**
     * False until the list is on screen; the scroll codes are ignored while it is false.
     */
    private boolean ready;

    /**
     * True when enter must wait on the ProgressTimer before showing the list.
     */
    private boolean fresh;

    private com.meldador.tasks.ProgressTimer timer;

    /**
     * Always 12 here: it is the length of labels and values and the row count passed to setItems.
     */
    public byte rowCount;

    /**
     * The slot count from range 815 as a byte; it must be at least 10 or the id setup throws, and
     * ids are set for at most 13 slots.
     */
    private byte maxRows;

    public StatisticsState(GameCanvas game, int mode) {
        this.game = game;

        screenId = 21;

        ready = false;
        timer = null;

        // default to time stats screen
        if (mode == 1) {
            stats = new com.meldador.game.stats.TimeStats(1);
            fresh = false;
        } else {
            stats = new com.meldador.game.stats.TimeStats(0);
            fresh = true;
        }

        rowCount = 12;

        // allocate - just use the range max from localization
        maxRows = (byte)this.game.rangeValue((short) 815, (byte)0);
        labelIds = new short[maxRows];
        labelIds[0] = 816;
        labelIds[1] = 817;
        labelIds[2] = 818;
        labelIds[3] = 819;
        labelIds[4] = 820;
        labelIds[5] = 821;
        labelIds[6] = 822;
        labelIds[7] = 823;
        labelIds[8] = 824;
        labelIds[9] = 825;
        // Slots past the tenth get ids only if the range allows them; with maxRows 11, only
        // labelIds[10] = 826 is added.
        if (maxRows >= 11) {
            labelIds[10] = 826;
        }
        if (maxRows >= 12) {
            labelIds[11] = 827;
        }
        if (maxRows >= 13) {
            labelIds[12] = 828;
        }

        // allocate - just use the range max from localization
        valueIds = new short[maxRows];
        valueIds[0] = 829;
        valueIds[1] = 830;
        valueIds[2] = 831;
        valueIds[3] = 832;
        valueIds[4] = 833;
        valueIds[5] = 834;
        valueIds[6] = 835;
        valueIds[7] = 836;
        valueIds[8] = 837;
        valueIds[9] = 838;
        if (maxRows >= 11) {
            valueIds[10] = 839;
        }
        if (maxRows >= 12) {
            valueIds[11] = 840;
        }
        if (maxRows >= 13) {
            valueIds[12] = 841;
        }

        // stats labels
        labels = new String[rowCount];
        labels[0] = this.game.strings[252];
        labels[1] = this.game.strings[254];
        labels[2] = this.game.strings[255];
        labels[3] = this.game.strings[256];
        labels[4] = this.game.strings[257];
        labels[5] = this.game.strings[258];
        labels[6] = this.game.strings[259];
        labels[7] = this.game.strings[260];
        labels[8] = this.game.strings[261];
        labels[9] = this.game.strings[262];
        labels[10] = this.game.strings[263];
        labels[11] = this.game.strings[264];

        // stats values
        values = new String[rowCount];
        // Values are read from stats once, here; pause and restart do not rebuild them.
        values[0] = new Integer(stats.firstValue).toString();
        values[1] = new Integer(stats.secondValue).toString();
        values[2] = new Integer(stats.thirdValue).toString();
        values[3] = new Integer(stats.fourthValue).toString();
        values[4] = new Integer(stats.fifthValue).toString();
        values[5] = new Integer(stats.sixthValue).toString();
        values[6] = new Integer(stats.seventhValue).toString();
        values[7] = new Integer(stats.eighthValue).toString();
        values[8] = new Integer(stats.ninthValue).toString();
        values[9] = new Integer(stats.tenthValue).toString();
        values[10] = new Integer(stats.eleventhValue).toString();
        values[11] = new Integer(stats.twelfthValue).toString();

        // stats menu
        listView = new com.meldador.game.ListMenu(this.game);
        listView.setTextColor(175, 247, 104);
        listView.setHighlightColor(192, 192, 192);

        // scrolling
        short scrollmax;
        int scrollrange;
        // Example: if range 808 gives 20 at index 0 and 100 at index 1, scrollrange is 80.
        scrollmax = this.game.rangeValue((short) 808, (byte)0);
        scrollrange = this.game.rangeValue((short) 808, (byte)1) - scrollmax;

        listView.setScrollRange((short) 807, scrollrange,
            (short) 809,
            (short) 810);

        game.runCommand((short) 809);
    }

    public final void enter() {
        // fill the heading info
        game.setText(724, game.strings[251]);
        game.setText(727, game.strings[19]);
        game.show((short) 805);
        game.hide((short) 804);
        game.show((short) 799);

        // show stats screen now?
        if (!fresh) {
            // show stats
            listView.setItems(maxRows, labels, labelIds, rowCount, null);

            // config key strings to use displayed values
            listView.setValues(values, valueIds);

            game.show((short) 814);

            // ok to let through rotation
            ready = true;
        } else {
            // wait for the stats to be prepared
            timer = new com.meldador.tasks.ProgressTimer(game);

            game.startWaiting();

            // progress screen
            game.setText(725, game.strings[265]);
            game.show((short) 803);
        }
    }

    public final void leave() {
        // remove helper
        if (timer != null) {
            // leave releases the wait indicator and held keys only while the timer is still set;
            // restart does not clear it.
            timer = null;

            game.stopWaiting();
            game.gameState.releaseKeys();
        }

        game.setText(727, " ");
        game.hide((short) 805);
        game.hide((short) 799);

        // hide message
        game.hide((short) 814);

        game.hide((short) 803);

        // clear out
        GameCanvas.clearScreen();
    }

    public final void onKeyPressed(int keycode) {
        switch (keycode) {
            case 16384:
            case 536870912:
                if (ready) {
                    listView.previous();
                }
                break;

            case 1048576:
            case 1073741824:
                if (ready) {
                    listView.next();
                }
                break;

            // Only 16777216 leaves: it sets menuState 0, then runs command 21, the same value as
            // screenId.
            case 16777216:
                game.gameState.menuState = 0;
                game.runCommand((short) 21);
                break;}
    }

    /**
     * Clears the wait indicator and swaps the list item 814 for the progress item 803 with a new
     * text; ready is not reset.
     */
    public final void pause() {
        // hide stats summary, and show 'waiting' message
        game.stopWaiting();
        game.setText(725, game.strings[266]);
        game.hide((short) 814);
        game.show((short) 803);
    }

    /**
     * Re-fills the list with the same arrays that enter uses for a screen that is not fresh.
     */
    public final void restart() {
        // hide progress, and show stats summary
        game.stopWaiting();
        listView.setItems(maxRows, labels, labelIds, rowCount, null);
        listView.setValues(values, valueIds);
        game.hide((short) 803);
        game.show((short) 814);

        // ok to let through rotation
        ready = true;
    }

    public final void onUp() {
        // only support scrolling in the menu state
        int state;
        state = game.gameState.menuState;
        // Only menuState 0 runs a command; any other value leaves the key unhandled.
        if (state == 0) {
            game.runCommand((short) 1138);
        }
    }

    public final void onDown() {
        // only support scrolling in the menu state
        int state;
        state = game.gameState.menuState;
        if (state == 0) {
            game.runCommand((short) 1137);
        }
    }
}
