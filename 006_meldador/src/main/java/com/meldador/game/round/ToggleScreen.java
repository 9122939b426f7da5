/*
 * Shows two on/off entries bound to world.toggleA and world.toggleB in a wheel panel. onEnter
 * picks each label from the current flag value. A select press flips the flag under the cursor,
 * refreshes the world, swaps that label in place and redraws the panel; turning toggleA off also
 * stops the sound. Key 16777216 sets menuState 1 and fires event 17, the same code the constructor
 * stores as actionCode. onExit sets again the flags cleared on entry and blanks the texts.
 */
package com.meldador.game.round;

import com.meldador.engine.GameActivity;
import com.meldador.wheel.WheelSelector;

/** 두 가지 설정(world.toggleA, world.toggleB)을 켜고 끄는 화면 */
public final class ToggleScreen extends Screen {
    private GameActivity game;
    private byte itemCount;
    private String[] labels;
    private short[] labelIds;
    /**
     * Fixed at 2, one entry per toggle. It is the entry count given to panel.start.
     */
    private byte labelCount;
    private short[] valueIds;

    public ToggleScreen(GameActivity activity) {
        this.game = activity;
        this.actionCode = 17;
        // Indices 0 to 3 are always written, so data byte 989 must be at least 4.
        this.itemCount = (byte)this.game.getDataByte((short)989, (byte)0);
        this.labelIds = new short[this.itemCount];
        this.labelIds[0] = (short)991;
        this.labelIds[1] = (short)992;
        this.labelIds[2] = (short)993;
        this.labelIds[3] = (short)994;
        if (this.itemCount > 4) {
            this.labelIds[4] = (short)995;
        }

        this.valueIds = new short[2];
        this.valueIds[0] = (short)979;
        this.valueIds[1] = (short)984;
        this.panel = new WheelSelector(activity);
    }

    /**
     * Labels are rebuilt on every entry, so toggle values changed elsewhere show up the next time
     * the screen opens.
     */
    public final void onEnter() {
        this.labelCount = 2;
        this.labels = new String[this.labelCount];
        if (this.game.world.toggleA) {
            this.labels[0] = this.game.strings[358];
        } else {
            this.labels[0] = this.game.strings[359];
        }

        if (this.game.world.toggleB) {
            this.labels[1] = this.game.strings[360];
        } else {
            this.labels[1] = this.game.strings[361];
        }

        this.panel.start(this.itemCount, this.labels, this.labelIds, this.labelCount, this.valueIds);
        this.game.setString(758, this.game.strings[357]);
        this.game.clearFlag((short)904);
        this.game.clearFlag((short)968);
        this.game.fireEventById((short)976);
        this.game.setString(760, this.game.strings[424]);
        this.game.setString(761, this.game.strings[19]);
        this.game.clearFlag((short)920);
    }

    public final void onExit() {
        this.game.setString(758, "");
        this.game.clearFixedEvent((short)976);
        this.game.setFlag((short)904);
        this.game.setFlag((short)968);
        this.game.setString(760, " ");
        this.game.setString(761, " ");
        this.game.setFlag((short)997);
        GameActivity.flushSounds();
    }

    public final void onKey(int keyCode) {
        switch(keyCode) {
        case 16384:
        case 536870912:
            this.panel.scrollForward();
            break;
        case 131072:
        case 8388608:
        case 67108864:
            int selection;
            switch(selection = this.panel.getSelection()) {
            case 0:
                this.game.world.toggleA = !this.game.world.toggleA;
                if (!this.game.world.toggleA) {
                    // Sound is stopped only when toggleA turns off, not when it turns on.
                    GameActivity.stopSound();
                }

                this.game.world.refresh();
                // labels is the array given to panel.start. The element is replaced first and
                // redraw runs after it.
                this.labels[0] = this.game.world.toggleA ? this.game.strings[358] : this.game.strings[359];
                this.panel.redraw();
                break;
            case 1:
                this.game.world.toggleB = !this.game.world.toggleB;
                this.game.world.refresh();
                this.labels[1] = this.game.world.toggleB ? this.game.strings[360] : this.game.strings[361];
                this.panel.redraw();
            // Selections other than 0 and 1 change nothing.
            case 2:
            default:
                break;
            }
            break;
        case 1048576:
        case 1073741824:
            this.panel.scrollBack();
            break;
        case 16777216:
            this.game.world.menuState = 1;
            this.game.fireEventById((short)17);
        }

    }

    public final void onLeft() {
        int state;
        if ((state = this.game.world.menuState) == 0) {
            return;
        }

        if (state == 1) {
            this.game.fireEventById((short)974);
        }

    }

    public final void onRight() {
        int state;
        if ((state = this.game.world.menuState) == 0) {
            return;
        }

        if (state == 1) {
            this.game.fireEventById((short)970);
        }

    }
}
