/*
 * Shows twelve labelled numbers from an AutoPlayer in a wheel selector, and allows scrolling only
 * once the list is ready. The mode argument picks the AutoPlayer variant and how the list appears.
 * In mode 1, onEnter starts the panel at once. In any other mode it creates a
 * LeaderboardStatsHandler, shows the hourglass and string 265, and the list appears only when
 * onConfirm runs; onCancel instead hides the hourglass and shows string 266. onExit drops a
 * remaining handler, resets the world and sets again the flags cleared on entry.
 */
package com.meldador.game.round;

import com.meldador.engine.GameActivity;
import com.meldador.wheel.WheelSelector;
import com.meldador.holdem.AutoPlayer;
import com.meldador.server.LeaderboardStatsHandler;

/**
 * 12개 항목의 라벨과 AutoPlayer 값을 휠 선택기에 표시하는 화면.
 */
public final class OptionsScreen extends Screen {
    /**
     * Number of label/value entries. It is fixed at 12 and sizes both labels and values.
     */
    public byte itemCount;
    public String[] labels;
    public String[] values;
    private LeaderboardStatsHandler subScreen;
    private GameActivity host;
    private short[] labelIds;
    private short[] valueIds;
    /**
     * Slot count read from data byte 848. It sizes labelIds and valueIds and is passed to
     * panel.start as its first argument.
     */
    private byte sizeLimit;
    /**
     * Guards scrolling. It stays false until the panel is started, by onEnter in mode 1 or by
     * onConfirm otherwise.
     */
    private boolean ready;
    /**
     * True for every mode other than 1, and selects the deferred path in onEnter.
     */
    private boolean isStandalone;
    private AutoPlayer palette;

    public OptionsScreen(GameActivity activity, int mode) {
        this.host = activity;
        this.actionCode = 21;
        this.ready = false;
        this.subScreen = null;
        // Only mode 1 gets AutoPlayer(1) and the immediate display. Modes 0 and 2 both fall to the
        // else branch.
        if (mode == 1) {
            this.palette = new AutoPlayer(1);
            this.isStandalone = false;
        } else {
            this.palette = new AutoPlayer(0);
            this.isStandalone = true;
        }

        this.itemCount = 12;

        // Entries 0 to 9 are always written, so sizeLimit must be at least 10. Entries 10, 11 and
        // 12 are added as sizeLimit reaches 11, 12 and 13.
        this.sizeLimit = (byte)this.host.getDataByte((short)848, (byte)0);
        this.labelIds = new short[this.sizeLimit];
        this.labelIds[0] = (short)849;
        this.labelIds[1] = (short)850;
        this.labelIds[2] = (short)851;
        this.labelIds[3] = (short)852;
        this.labelIds[4] = (short)853;
        this.labelIds[5] = (short)854;
        this.labelIds[6] = (short)855;
        this.labelIds[7] = (short)856;
        this.labelIds[8] = (short)857;
        this.labelIds[9] = (short)858;
        if (this.sizeLimit >= 11) {
            this.labelIds[10] = (short)859;
        }

        if (this.sizeLimit >= 12) {
            this.labelIds[11] = (short)860;
        }

        if (this.sizeLimit >= 13) {
            this.labelIds[12] = (short)861;
        }

        this.valueIds = new short[this.sizeLimit];
        this.valueIds[0] = (short)862;
        this.valueIds[1] = (short)863;
        this.valueIds[2] = (short)864;
        this.valueIds[3] = (short)865;
        this.valueIds[4] = (short)866;
        this.valueIds[5] = (short)867;
        this.valueIds[6] = (short)868;
        this.valueIds[7] = (short)869;
        this.valueIds[8] = (short)870;
        this.valueIds[9] = (short)871;
        if (this.sizeLimit >= 11) {
            this.valueIds[10] = (short)872;
        }

        if (this.sizeLimit >= 12) {
            this.valueIds[11] = (short)873;
        }

        if (this.sizeLimit >= 13) {
            this.valueIds[12] = (short)874;
        }

        this.labels = new String[this.itemCount];
        this.labels[0] = this.host.strings[252];
        this.labels[1] = this.host.strings[254];
        this.labels[2] = this.host.strings[255];
        this.labels[3] = this.host.strings[256];
        this.labels[4] = this.host.strings[257];
        this.labels[5] = this.host.strings[258];
        this.labels[6] = this.host.strings[259];
        this.labels[7] = this.host.strings[260];
        this.labels[8] = this.host.strings[261];
        this.labels[9] = this.host.strings[262];
        this.labels[10] = this.host.strings[263];
        this.labels[11] = this.host.strings[264];

        this.values = new String[this.itemCount];
        // Each setting is turned into a string once, here in the constructor, so the array holds
        // the values as they were at construction.
        this.values[0] = (new Integer(this.palette.setting1)).toString();
        this.values[1] = (new Integer(this.palette.setting2)).toString();
        this.values[2] = (new Integer(this.palette.setting3)).toString();
        this.values[3] = (new Integer(this.palette.setting4)).toString();
        this.values[4] = (new Integer(this.palette.setting5)).toString();
        this.values[5] = (new Integer(this.palette.setting6)).toString();
        this.values[6] = (new Integer(this.palette.setting7)).toString();
        this.values[7] = (new Integer(this.palette.setting8)).toString();
        this.values[8] = (new Integer(this.palette.setting9)).toString();
        this.values[9] = (new Integer(this.palette.setting10)).toString();
        this.values[10] = (new Integer(this.palette.setting11)).toString();
        this.values[11] = (new Integer(this.palette.setting12)).toString();

        this.panel = new WheelSelector(this.host);
        this.panel.setHighlightColor(175, 247, 104);
        this.panel.setNormalColor(192, 192, 192);
        // The track length is the second byte of data entry 841 minus the first. For example,
        // bytes 10 and 70 give 60.
        short trackStart = this.host.getDataByte((short)841, (byte)0);
        short trackEnd = this.host.getDataByte((short)841, (byte)1);
        int trackLength = trackEnd - trackStart;
        this.panel.setTrack((short)840, trackLength, (short)842, (short)843);
        this.host.fireEventById((short)842);
    }

    public final void onEnter() {
        this.host.setString(724, this.host.strings[251]);
        this.host.setString(727, this.host.strings[19]);
        this.host.clearFlag((short)838);
        this.host.setFlag((short)837);
        this.host.clearFlag((short)832);
        if (!this.isStandalone) {
            // start gets no value ids. The values column is attached by setSecondaryItems straight
            // after, the same pair of calls onConfirm makes.
            this.panel.start(this.sizeLimit, this.labels, this.labelIds, this.itemCount, (short[])null);
            this.panel.setSecondaryItems(this.values, this.valueIds);
            this.host.clearFlag((short)847);
            this.ready = true;
        } else {
            // The deferred path leaves ready false, so scroll keys do nothing until onConfirm.
            this.subScreen = new LeaderboardStatsHandler(this.host);
            this.host.showHourglass();
            this.host.setString(725, this.host.strings[265]);
            this.host.clearFlag((short)836);
        }

    }

    /**
     * subScreen is set only on the deferred path. Only then does onExit hide the hourglass and
     * reset the world.
     */
    public final void onExit() {
        if (this.subScreen != null) {
            this.subScreen = null;
            this.host.hideHourglass();
            this.host.world.reset();
        }

        this.host.setString(727, " ");
        this.host.setFlag((short)838);
        this.host.setFlag((short)832);
        this.host.setFlag((short)847);
        this.host.setFlag((short)836);
        GameActivity.flushSounds();
    }

    public final void onKey(int keyCode) {
        switch(keyCode) {
        case 16384:
        case 536870912:
            if (this.ready) {
                this.panel.scrollForward();
            }
            break;
        case 1048576:
        case 1073741824:
            if (this.ready) {
                this.panel.scrollBack();
            }
            break;
        case 16777216:
            // menuState 0 is set before event 21 fires, so the arrow handlers read state 0.
            this.host.world.menuState = 0;
            this.host.fireEventById((short)21);
        }

    }

    public final void onCancel() {
        this.host.hideHourglass();
        this.host.setString(725, this.host.strings[266]);
        this.host.setFlag((short)847);
        this.host.clearFlag((short)836);
    }

    /**
     * Completes the deferred path. It repeats the panel setup of onEnter's mode-1 branch, sets
     * flag 836 again, clears 847 and enables scrolling.
     */
    public final void onConfirm() {
        this.host.hideHourglass();
        this.panel.start(this.sizeLimit, this.labels, this.labelIds, this.itemCount, (short[])null);
        this.panel.setSecondaryItems(this.values, this.valueIds);
        this.host.setFlag((short)836);
        this.host.clearFlag((short)847);
        this.ready = true;
    }

    public final void onLeft() {
        int state;
        if ((state = this.host.world.menuState) == 0) {
            this.host.fireEventById((short)1115);
        }

    }

    public final void onRight() {
        int state;
        if ((state = this.host.world.menuState) == 0) {
            this.host.fireEventById((short)1114);
        }

    }
}
