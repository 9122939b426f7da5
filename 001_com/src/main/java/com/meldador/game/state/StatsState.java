/*
 * Shows twelve labeled stat rows in an ItemGrid. The constructor builds labels and values from a
 * PlayerStats model and lays out the grid. In mode 1 onEnter fills the grid at once. Any other
 * mode starts a LeaderboardStatsHandler and shows a loading text, and onStatsLoaded or
 * onStatsFailed ends that wait. ready stays false until the grid holds rows, and scrolling waits
 * for it.
 */
package com.meldador.game.state;

import com.meldador.core.GameCanvas;
import com.meldador.network.LeaderboardStatsHandler;
import com.meldador.game.stats.PlayerStats;
import com.meldador.ui.ItemGrid;

public final class StatsState extends BaseState {

    private GameCanvas screen;

    private PlayerStats statsModel; // Model object holding stats data.

    private LeaderboardStatsHandler progress;

    private boolean connected; // Loads stats through the handler
    private boolean ready;

    public String labels[];
    public String values[];

    private short labelIds[];
    private short valueIds[];

    public byte rowCount;
    private byte itemCount;

    public StatsState(GameCanvas screen, int mode) {
        this.screen = screen;
        command = 21;
        ready = false;
        progress = null;
        // Mode 1 uses PlayerStats(1) and shows it directly. Every other mode uses PlayerStats(0)
        // and fetches.
        if (mode == 1) {
            statsModel = new PlayerStats(1);
            connected = false;
        } else {
            statsModel = new PlayerStats(0);
            connected = true;
        }

        // Twelve rows are fixed, whatever the slot count read below.
        rowCount = 12;

        // The attribute must give at least 10 slots for the ten unconditional ids. Slots 11, 12
        // and 13 add ids 825/838, 826/839 and 827/840.
        itemCount = (byte) this.screen.getAttribute((short) 814, (byte) 0);

        labelIds = new short[itemCount];
        labelIds[0] = 815;
        labelIds[1] = 816;
        labelIds[2] = 817;
        labelIds[3] = 818;
        labelIds[4] = 819;
        labelIds[5] = 820;
        labelIds[6] = 821;
        labelIds[7] = 822;
        labelIds[8] = 823;
        labelIds[9] = 824;

        if (itemCount >= 11) {
            labelIds[10] = 825;
        }
        if (itemCount >= 12) {
            labelIds[11] = 826;
        }
        if (itemCount >= 13) {
            labelIds[12] = 827;
        }

        valueIds = new short[itemCount];
        valueIds[0] = 828;
        valueIds[1] = 829;
        valueIds[2] = 830;
        valueIds[3] = 831;
        valueIds[4] = 832;
        valueIds[5] = 833;
        valueIds[6] = 834;
        valueIds[7] = 835;
        valueIds[8] = 836;
        valueIds[9] = 837;

        if (itemCount >= 11) {
            valueIds[10] = 838;
        }
        if (itemCount >= 12) {
            valueIds[11] = 839;
        }
        if (itemCount >= 13) {
            valueIds[12] = 840;
        }

        labels = new String[rowCount];
        labels[0] = this.screen.texts[252];
        labels[1] = this.screen.texts[254];
        labels[2] = this.screen.texts[255];
        labels[3] = this.screen.texts[256];
        labels[4] = this.screen.texts[257];
        labels[5] = this.screen.texts[258];
        labels[6] = this.screen.texts[259];
        labels[7] = this.screen.texts[260];
        labels[8] = this.screen.texts[261];
        labels[9] = this.screen.texts[262];
        labels[10] = this.screen.texts[263];
        labels[11] = this.screen.texts[264];

        values = new String[rowCount];
        // The values are turned into strings here, so later changes to the model fields do not
        // show in these strings.
        values[0] = new Integer(statsModel.firstValue).toString();
        values[1] = new Integer(statsModel.secondValue).toString();
        values[2] = new Integer(statsModel.thirdValue).toString();
        values[3] = new Integer(statsModel.fourthValue).toString();
        values[4] = new Integer(statsModel.fifthValue).toString();
        values[5] = new Integer(statsModel.sixthValue).toString();
        values[6] = new Integer(statsModel.seventhValue).toString();
        values[7] = new Integer(statsModel.eighthValue).toString();
        values[8] = new Integer(statsModel.ninthValue).toString();
        values[9] = new Integer(statsModel.tenthValue).toString();
        values[10] = new Integer(statsModel.eleventhValue).toString();
        values[11] = new Integer(statsModel.twelfthValue).toString();

        /**
         * Setup grid.
         */
        list = new ItemGrid(this.screen);

        // Colors highlight
        list.setHighlightColor(175, 247, 104);
        list.setTextColor(192, 192, 192);

        // The width passed to the layout is the span between the two 807 entries. For example, 20
        // and 140 give 120.
        short offsetX = this.screen.getAttribute((short) 807, (byte) 0);
        short endX = this.screen.getAttribute((short) 807, (byte) 1);
        int tailWidth = endX - offsetX;

        list.setLayout((short) 806, tailWidth, (short) 808, (short) 809);
        this.screen.execute((short) 808);
    }

    public final void onEnter() {
        screen.setText(724, screen.texts[251]);
        screen.setText(727, screen.texts[19]);
        screen.show((short) 804);

        screen.hide((short) 803);
        screen.show((short) 798);

        // The local path fills labels and values and enables scrolling at once. The fetch path
        // shows the loader, text 265 and widget 802 instead.
        if (!connected) {
            list.setItems(itemCount, labels, labelIds, rowCount, null);
            list.setValues(values, valueIds);
            screen.show((short) 813);
            ready = true;
        } else {
            // Fetch stats and show the loading text
            progress = new LeaderboardStatsHandler(screen);
            screen.showLoading();
            screen.setText(725, screen.texts[265]);
            screen.show((short) 802);
        }
    }

    /**
     * Drops a fetch still in progress with its loader and connection, then hides every widget
     * onEnter may have shown.
     */
    public final void onExit() {
        if (progress != null) {
            progress = null;
            screen.hideLoading();
            screen.gameState.closeConnection();
        }

        screen.setText(727, " ");
        screen.hide((short) 804);
        screen.hide((short) 798);
        screen.hide((short) 813);
        screen.hide((short) 802);

        GameCanvas.releaseResources();
    }

    public final void onKeyPressed(int keyCode) {
        switch (keyCode) {
            case 16384:
            case 536870912:
                // Scrolling waits for ready, so it does nothing while loading or after a failure.
                if (ready) {
                    list.selectPrevious();
                }
                break;

            case 1048576:
            case 1073741824:
                if (ready) {
                    list.selectNext();
                }
                break;

            // Back sets menu level 0 and runs 21, the same value as the stored command.
            case 16777216:
                screen.gameState.menuLevel = 0;
                screen.execute((short) 21);
                break;
        }
    }

    /**
     * ready stays false here, so the failure text 266 stands in place of the grid and scrolling
     * stays off.
     */
    public final void onStatsFailed() {
        screen.hideLoading();
        screen.setText(725, screen.texts[266]);
        screen.hide((short) 813);
        screen.show((short) 802);
    }

    /**
     * Shows the labels and values arrays as they are when this runs, then enables scrolling.
     */
    public final void onStatsLoaded() {
        screen.hideLoading();

        list.setItems(itemCount, labels, labelIds, rowCount, null);
        list.setValues(values, valueIds);
        screen.hide((short) 802);
        screen.show((short) 813);

        ready = true;
    }

    /**
     * At menu level 0 gaining focus runs 1137 and losing it runs 1136.
     */
    public final void onFocusGained() {
        int menuLevel = screen.gameState.menuLevel;
        if (menuLevel == 0) {
            screen.execute((short) 1137);
        }
    }

    public final void onFocusLost() {
        int menuLevel = screen.gameState.menuLevel;
        if (menuLevel == 0) {
            screen.execute((short) 1136);
        }
    }


}
