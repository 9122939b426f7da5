/*
 * Builds a four- or five-entry menu on a ScrollPicker and turns the chosen row into an engine
 * event. The constructor fixes the row object ids once. show() fills labels and the parallel
 * actionValues array according to world.hasRecords, and onKey() looks the selected index up in
 * actionValues. hide() clears the strings and objects that show() set.
 */
package com.meldador.casino.state;

import com.meldador.game.ScrollPicker;
import com.meldador.engine.GameEngine;

public final class ActionMenuScreen extends BaseMenu {
    private GameEngine table;
    private String[] labels;
    private short[] actionIds;
    private byte itemCount;
    private short[] actionCodes;
    private byte optionCount;
    private short[] actionValues;

    public ActionMenuScreen(GameEngine engine) {
        this.table = engine;
        
        this.actionCode = 8;
        // The visible row count comes from attribute 0 of object 1024; indexes 0 to 3 are written
        // unconditionally, so it must be at least 4.
        this.optionCount = (byte) this.table.getObjectAttribute((short) 1024, (byte) 0);
        this.actionIds = new short[this.optionCount];
        this.actionIds[0] = 1026;
        this.actionIds[1] = 1027;
        this.actionIds[2] = 1028;
        this.actionIds[3] = 1029;
        if (this.optionCount > 4) {
            this.actionIds[4] = 1030;
        }
        this.actionCodes = new short[2];
        this.actionCodes[0] = 1014;
        this.actionCodes[1] = 1019;
        this.list = new ScrollPicker(this.table);
    }

    /**
     * labels[i] and actionValues[i] must stay aligned, because selection maps a list index
     * straight into actionValues. Without records the events are 6, 7, 39, 35; with records, 34 is
     * inserted before 35, so index 3 fires 34 and index 4 fires 35.
     */
    public final void show() {
        if (!this.table.world.hasRecords) {
            this.itemCount = 4;
        } else {
            this.itemCount = 5;
        }
        this.labels = new String[this.itemCount];
        this.actionValues = new short[this.itemCount];
        this.labels[0] = this.table.strings[219];
        this.actionValues[0] = 6;
        this.labels[1] = this.table.strings[220];
        this.actionValues[1] = 7;
        this.labels[2] = this.table.strings[378];
        this.actionValues[2] = 39;
        if (!this.table.world.hasRecords) {
            this.labels[3] = this.table.strings[357];
            this.actionValues[3] = 35;
        } else {
            this.labels[3] = this.table.strings[348];
            this.actionValues[3] = 34;
            this.labels[4] = this.table.strings[357];
            this.actionValues[4] = 35;
        }
        // The row count from object 1024 and the number of labels are passed separately, as the
        // first and fourth arguments.
        this.list.load(this.optionCount, this.labels, this.actionIds, this.itemCount, this.actionCodes);
        this.table.setEventString(758, this.table.strings[221]);
        this.table.showObject((short) 895);
        this.table.showObject((short) 1003);
        this.table.handleEvent((short) 1011);
        this.table.setEventString(760, this.table.strings[3]);
        this.table.setEventString(761, this.table.strings[19]);
        this.table.showObject((short) 910);
    }

    public final void hide() {
        this.table.setEventString(758, "");
        this.table.triggerSpecialEvent((short) 1011);
        this.table.hideObject((short) 895);
        this.table.hideObject((short) 1003);
        this.table.setEventString(760, " ");
        this.table.setEventString(761, " ");
        this.table.hideObject((short) 1032);
        GameEngine.clearImageCache();
    }

    public final void onKey(int key) {
        int i = 0;
        
        switch (key) {
            case 16384:
            case 536870912:
                this.list.moveDown();
                return;
            case 131072:
            case 8388608:
            case 67108864:
                // The index from select() goes straight into actionValues, so it must lie below
                // itemCount.
                i = this.list.select();
                this.table.handleEvent(this.actionValues[i]);
                break;
            case 1048576:
            case 1073741824:
                this.list.moveUp();
                return;
        }
    }

    /**
     * Acts only when world.subState is 1, firing 1009; onDown() fires 1005 in the same case.
     */
    public final void onUp() {
        int focus;
        
        if ((focus = this.table.world.subState) != 0) {
            switch (focus) {
                case 1:
                    this.table.handleEvent((short) 1009);
                    break;
            }
        }
    }

    public final void onDown() {
        int focus;
        
        if ((focus = this.table.world.subState) != 0) {
            switch (focus) {
                case 1:
                    this.table.handleEvent((short) 1005);
                    break;
            }
        }
    }
}
