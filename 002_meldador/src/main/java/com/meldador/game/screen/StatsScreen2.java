package com.meldador.game.screen;

import com.meldador.core.GameContext;
import com.meldador.ui.ActionMenu;
import com.meldador.game.stats.PlayerStats;
import com.meldador.request.StatsRequest;

public final class StatsScreen2 extends BaseScreen {
    public String[] labels;
    public String[] values;
    /**
     * Fixed at 12, the size of labels and values, independent of entryCount.
     */
    public byte labelCount;
    private short[] labelIds;
    private short[] valueIds;
    /**
     * Read from stored value 808, index 0, and sizes labelIds and valueIds. Ids up to index 9 are
     * always written; indices 10, 11 and 12 only when entryCount reaches 11, 12 and 13.
     */
    private byte entryCount;
    private StatsRequest dialog;
    private PlayerStats table;
    private GameContext context;
    /**
     * False until the menu is set up; it gates moveUp and moveDown in onKey.
     */
    private boolean ready;
    /**
     * True for every mode except 1; it selects the request path in onEnter.
     */
    private boolean hostMode;

    public StatsScreen2(GameContext context, int mode) {
        this.context = context;
        this.nextScreen = 21;
        this.ready = false;
        this.dialog = null;
        if (mode == 1) {
            this.table = new PlayerStats(1);
            this.hostMode = false;
        }
        else {
            this.table = new PlayerStats(0);
            this.hostMode = true;
        }
        this.labelCount = 12;
        this.entryCount = (byte) this.context
                .readValue((short) 808, (byte) 0);
        this.labelIds = new short[this.entryCount];
        this.labelIds[0] = 809;
        this.labelIds[1] = 810;
        this.labelIds[2] = 811;
        this.labelIds[3] = 812;
        this.labelIds[4] = 813;
        this.labelIds[5] = 814;
        this.labelIds[6] = 815;
        this.labelIds[7] = 816;
        this.labelIds[8] = 817;
        this.labelIds[9] = 818;
        if (this.entryCount >= 11) {
            this.labelIds[10] = 819;
        }
        if (this.entryCount >= 12) {
            this.labelIds[11] = 820;
        }
        if (this.entryCount >= 13) {
            this.labelIds[12] = 821;
        }
        this.valueIds = new short[this.entryCount];
        this.valueIds[0] = 822;
        this.valueIds[1] = 823;
        this.valueIds[2] = 824;
        this.valueIds[3] = 825;
        this.valueIds[4] = 826;
        this.valueIds[5] = 827;
        this.valueIds[6] = 828;
        this.valueIds[7] = 829;
        this.valueIds[8] = 830;
        this.valueIds[9] = 831;
        if (this.entryCount >= 11) {
            this.valueIds[10] = 832;
        }
        if (this.entryCount >= 12) {
            this.valueIds[11] = 833;
        }
        if (this.entryCount >= 13) {
            this.valueIds[12] = 834;
        }
        this.labels = new String[this.labelCount];

        // Label 0 is strings[252], and labels 1 to 11 are strings[254] to strings[264];
        // strings[253] is not used.
        this.labels[0] = this.context.strings[252];
        this.labels[1] = this.context.strings[254];
        this.labels[2] = this.context.strings[255];
        this.labels[3] = this.context.strings[256];
        this.labels[4] = this.context.strings[257];
        this.labels[5] = this.context.strings[258];
        this.labels[6] = this.context.strings[259];
        this.labels[7] = this.context.strings[260];
        this.labels[8] = this.context.strings[261];
        this.labels[9] = this.context.strings[262];
        this.labels[10] = this.context.strings[263];
        this.labels[11] = this.context.strings[264];

        this.values = new String[this.labelCount];
        // Values are built once here from the table's twelve stat fields as decimal text. onResume
        // shows this array as it stands at that time.
        this.values[0] = new Integer(this.table.firstStat).toString();
        this.values[1] = new Integer(this.table.secondStat).toString();
        this.values[2] = new Integer(this.table.thirdStat).toString();
        this.values[3] = new Integer(this.table.fourthStat).toString();
        this.values[4] = new Integer(this.table.fifthStat).toString();
        this.values[5] = new Integer(this.table.sixthStat).toString();
        this.values[6] = new Integer(this.table.seventhStat).toString();
        this.values[7] = new Integer(this.table.eighthStat).toString();
        this.values[8] = new Integer(this.table.ninthStat).toString();
        this.values[9] = new Integer(this.table.tenthStat).toString();
        this.values[10] = new Integer(this.table.eleventhStat).toString();
        this.values[11] = new Integer(this.table.twelfthStat).toString();

        this.menu = new ActionMenu(this.context);
        this.menu.setColors(175, 247, 104);
        this.menu.setFrame(192, 192, 192);
        // The range length is the second stored 801 value minus the first; for example, 10 and 25
        // give 15.
        int i = (int) this.context.readValue((short) 801,
                                             (byte) 0);
        int j = (int) this.context.readValue((short) 801,
                                             (byte) 1);
        int k = j - i;
        this.menu.setRange((short) 800, k,
                           (short) 802,
                           (short) 803);
        this.context.sendEvent((short) 802);
        this.context.setParam((short) 743, (short) 58);
        this.context.setParam((short) 750, (short) 59);
    }

    public final void onEnter() {
        this.context.setText(724,
                             this.context.strings[251]);
        this.context.setText(727,
                             this.context.strings[19]);
        this.context.showControl((short) 798);
        this.context.hideControl((short) 797);
        this.context.showControl((short) 792);
        // Mode 1 needs no request, so the menu is filled and ready at once.
        if (!this.hostMode) {
            this.menu.setup(this.entryCount, this.labels, this.labelIds,
                            this.labelCount, null);
            this.menu.setValues(this.values, this.valueIds);
            this.context.showControl((short) 807);
            this.ready = true;
        }
        else {
            // The request is kept so onExit can dismiss it; ready stays false until onResume.
            this.dialog = new StatsRequest(this.context);
            this.context.refresh();
            this.context.setText(725,
                                 this.context.strings[265]);
            this.context.showControl((short) 796);
        }
    }

    public final void onExit() {
        // Only a pending request is dismissed and its session cleaned up.
        if (this.dialog != null) {
            this.dialog = null;
            this.context.dismiss();
            this.context.session.cleanup();
        }
        this.context.setText(727, " ");
        this.context.hideControl((short) 798);
        this.context.hideControl((short) 792);
        this.context.hideControl((short) 807);
        this.context.hideControl((short) 796);
        GameContext.clearScreen();
    }

    public final void onKey(int keyCode) {
        switch (keyCode) {
        case 16384:
        case 536870912:
            if (this.ready) {
                this.menu.moveUp();
            }
            break;
        // 16777216 clears extraMenuIds and sends 21, whether or not the list is ready.
        case 16777216:
            this.context.session.extraMenuIds = 0;
            this.context.sendEvent((short) 21);
            break;

        case 1048576:
        case 1073741824:
            if (this.ready) {
                this.menu.moveDown();
            }
            break;
        }
    }

    /**
     * Hides list control 807 and shows 796 with text 266; ready keeps its current value.
     */
    public final void onRetry() {
        this.context.dismiss();
        this.context.setText(725,
                             this.context.strings[266]);
        this.context.hideControl((short) 807);
        this.context.showControl((short) 796);
    }

    /**
     * Fills the menu with the same labels and values as mode 1 and lets keys move it. dialog stays
     * set, so onExit still calls dismiss and cleanup.
     */
    public final void onResume() {
        this.context.dismiss();
        this.menu.setup(this.entryCount, this.labels, this.labelIds,
                        this.labelCount, null);
        this.menu.setValues(this.values, this.valueIds);
        this.context.hideControl((short) 796);
        this.context.showControl((short) 807);
        this.ready = true;
    }

    /**
     * Sends 1085 only in state 0 and leaves the state as it is.
     */
    public final void onLeft() {
        int state;

        if ((state = this.context.session.extraMenuIds) == 0) {
            this.context.sendEvent((short) 1085);
        }
    }

    /**
     * Same as onLeft, but sends 1084.
     */
    public final void onRight() {
        int state;

        if ((state = this.context.session.extraMenuIds) == 0) {
            this.context.sendEvent((short) 1084);
        }

    }
}
