/*
 * Builds a scrolling menu whose entries depend on three flags, and drives the engine while the
 * menu is on screen. The constructor fills parallel arrays of labels and event codes along with
 * the picker's row ids. show loads these into the picker and reveals the screen's objects, and
 * hide clears them again. Key presses move or confirm the picker selection, and the event code of
 * the confirmed entry is sent to the engine.
 */
package com.meldador.game.state;

import com.meldador.casino.state.BaseMenu;
import com.meldador.game.ScrollPicker;
import com.meldador.engine.GameEngine;
import com.meldador.engine.GameUtils;

public final class InfoScreen extends BaseMenu {
    private GameEngine table;
    private String[] labels;
    private short[] actionIds;
    private byte itemCount;
    private short[] actionCodes;
    private short[] actionValues;
    private byte optionCount;

    public InfoScreen(GameEngine engine) {
        this.table = engine;
        
        this.table.clearMenuWidgets();
        this.table.keysHeld = true;
        this.actionCode = -1;
        // Five entries are always present, with one more each for stored records, the buy menu and
        // a non-trial build. Example: with records present, the buy menu off and trial on, there
        // are 6 entries, with events 18, 14, 21, 17, 37 and 38.
        this.itemCount = 5;
        if (this.table.world.hasRecords) {
            this.itemCount++;
        }
        if (GameUtils.buyMenuEnabled) {
            this.itemCount++;
        }
        if (!GameUtils.trialEnabled) {
            this.itemCount++;
        }
        int i = 0;
        this.labels = new String[this.itemCount];
        this.actionValues = new short[this.itemCount];
        // With records, the first two entries are events 18 and then 14, which leaves i at 2.
        // Without them, a single entry with event 14 sits at index 0 and i ends at 1.
        if (this.table.world.hasRecords) {
            this.labels[0] = this.table.strings[6];
            this.actionValues[i++] = 18;
            this.labels[1] = this.table.strings[7];
        } else {
            this.labels[0] = this.table.strings[805];
        }
        this.actionValues[i++] = 14;
        this.labels[i] = this.table.strings[245];
        this.actionValues[i++] = 21;
        this.labels[i] = this.table.strings[221];
        this.actionValues[i++] = 17;
        if (!GameUtils.trialEnabled) {
            this.labels[i] = this.table.strings[408];
            this.actionValues[i++] = 42;
        }
        this.labels[i] = this.table.strings[366];
        this.actionValues[i++] = 37;
        this.labels[i] = this.table.strings[367];
        this.actionValues[i++] = 38;
        if (GameUtils.buyMenuEnabled) {
            this.labels[i] = GameUtils.introText;
            // The buy entry is always the last one, so the index is not advanced.
            this.actionValues[i] = 48;
        }
        this.optionCount = (byte) this.table.getObjectAttribute((short) 1024, (byte) 0);
        // The first four ids are written unconditionally, so the attribute must be at least 4; a
        // fifth id is set only when it is larger than 4.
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

    public final void show() {
        this.list.load(this.optionCount, this.labels, this.actionIds, this.itemCount, this.actionCodes);
        this.table.setEventString(758, this.table.strings[8]);
        this.table.showObject((short) 895);
        this.table.showObject((short) 1003);
        this.table.handleEvent((short) 1011);
        this.table.setEventString(760, this.table.strings[3]);
        this.table.showObject((short) 909);
        this.table.setEventString(761, this.table.strings[430]);
        this.table.showObject((short) 910);
        if (GameUtils.trialEnabled) {
            this.table.showObject((short) 898);
        }
    }

    /**
     * Empties the texts and objects that show set up; object 898 is hidden whether or not trial
     * mode showed it.
     */
    public final void hide() {
        this.table.setEventString(758, "");
        this.table.triggerSpecialEvent((short) 1011);
        this.table.hideObject((short) 895);
        this.table.hideObject((short) 1003);
        this.table.setEventString(760, " ");
        this.table.setEventString(761, " ");
        this.table.hideObject((short) 898);
        GameUtils.runGc();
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
                // The picker's index selects the event code. Before the event is handled, events
                // 18 and 14 also set whether the world uses its reserve.
                i = this.list.select();
                this.table.world.subState = 1;
                if (this.actionValues[i] == 18) {
                    this.table.world.useReserve = true;
                } else if (this.actionValues[i] == 14) {
                    this.table.world.useReserve = false;
                }
                this.table.handleEvent(this.actionValues[i]);
                break;
            case 1048576:
            case 1073741824:
                this.list.moveUp();
                return;
            case 16777216:
                this.table.handleEvent((short) 50);
                return;
        }
    }

    public final void onUp() {
        int focus;
        
        if ((focus = this.table.world.subState) == 0) {
            this.table.handleEvent((short) 1149);
        } else {
            switch (focus) {
                case 1:
                    this.table.handleEvent((short) 1009);
                    break;
            }
        }
    }

    public final void onDown() {
        int focus = this.table.world.subState;
        // Requested state 38 forces the sub-state back to 0, so event 1148 is sent instead of
        // 1005.
        if (this.table.world.requestedState == 38) {
            focus = 0;
            this.table.world.subState = 0;
        }
        if (focus == 0) {
            this.table.handleEvent((short) 1148);
        } else {
            switch (focus) {
                case 1:
                    this.table.handleEvent((short) 1005);
                    break;
            }
        }
    }
}
