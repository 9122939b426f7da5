/*
 * A wheel menu of three fixed entries that fires the event paired with the chosen one. The
 * constructor reads the slot count from data byte 989 and builds the slot id tables. onEnter
 * rebuilds the parallel labels and actionCodes arrays, starts the panel, and sets the header and
 * soft-key texts. onKey scrolls the panel or, on a select code, fires the code at the panel's
 * selection. onExit sets again the flags cleared on entry and blanks the texts.
 */
package com.meldador.game.round;

import com.meldador.engine.GameActivity;
import com.meldador.wheel.WheelSelector;

/**
 * 세 항목 중 하나를 골라 해당 이벤트(6, 7, 35)를 발생시키는 메뉴 화면.
 */
public final class ItemScreen extends Screen {
    private GameActivity game;
    private String[] labels;
    private short[] labelIds;
    private byte count;
    private short[] valueIds;
    /**
     * Slot count read from data byte 989. It sizes labelIds and is passed to panel.start as its
     * first argument.
     */
    private byte itemCount;
    private short[] actionCodes;

    public ItemScreen(GameActivity activity) {
        this.game = activity;
        this.actionCode = 8;
        // Indices 0 to 3 are always written, so this relies on data byte 989 being at least 4;
        // slot 4 is filled only when the value is above 4.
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

    public final void onEnter() {
        // count ends at 3, the length of both labels and actionCodes. Index i of the panel
        // selection maps to actionCodes[i].
        this.count = 4;
        --this.count;
        this.labels = new String[this.count];
        this.actionCodes = new short[this.count];
        this.labels[0] = this.game.strings[219];
        this.actionCodes[0] = 6;
        this.labels[1] = this.game.strings[220];
        this.actionCodes[1] = 7;
        this.labels[2] = this.game.strings[357];
        this.actionCodes[2] = 35;
        this.panel.start(this.itemCount, this.labels, this.labelIds, this.count, this.valueIds);
        this.game.setString(758, this.game.strings[221]);
        this.game.clearFlag((short)904);
        this.game.clearFlag((short)968);
        this.game.fireEventById((short)976);
        this.game.setString(760, this.game.strings[3]);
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
            return;
        case 131072:
        case 8388608:
        case 67108864:
            int selection;
            selection = this.panel.getSelection();
            // The selection indexes actionCodes directly. For example, selection 0 fires 6 and
            // selection 2 fires 35.
            this.game.fireEventById(this.actionCodes[selection]);
            return;
        case 1048576:
        case 1073741824:
            this.panel.scrollBack();
            return;
        default:
            return;
        }
    }

    /**
     * Arrow handling depends on world.menuState as set by the other screens. State 0 is ignored
     * here; state 1 fires 974 for left and 970 for right.
     */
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
