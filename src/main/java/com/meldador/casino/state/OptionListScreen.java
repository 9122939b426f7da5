/*
 * Lists the entries picked out by GameUtils.buildIndexTable and, on selection, loads the matching
 * language and moves the world to another state. show() rebuilds GameUtils.indices each time and
 * maps each index through row 0 of GameUtils.labelTable to a label. List positions and indices
 * therefore line up, and onKey() relies on that alignment.
 */
package com.meldador.casino.state;

import com.meldador.OMApp;
import com.meldador.game.ScrollPicker;
import com.meldador.engine.GameEngine;
import com.meldador.engine.GameUtils;

public final class OptionListScreen extends BaseMenu {
    private GameEngine table;
    private String[] labels;
    private short[] actionIds;
    private byte itemCount;
    private short[] actionCodes;
    private byte optionCount;

    public OptionListScreen(GameEngine engine) {
        this.table = engine;
        
        this.actionCode = -1;
        // Row count from object 1024; indexes 0 to 3 are written unconditionally, so it must be at
        // least 4.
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

    public final void show() {
        // GameUtils.indices is static, so rebuilding it here replaces the table for every other
        // user of GameUtils.
        GameUtils.indices = GameUtils.buildIndexTable(OMApp.instance);
        // The length is narrowed to a byte, so the table must stay within 127 entries.
        this.itemCount = (byte) GameUtils.indices.length;
        this.labels = new String[this.itemCount];
        for (int i = 0; i < this.itemCount; i++) {
            this.labels[i] = GameUtils.labelTable[0][GameUtils.indices[i]];
        }
        this.list.load(this.optionCount, this.labels, this.actionIds, this.itemCount, this.actionCodes);
        this.table.setEventString(758, " ");
        this.table.showObject((short) 895);
        this.table.showObject((short) 1003);
        this.table.handleEvent((short) 1011);
        this.table.setEventString(760, "ok");
        this.table.setEventString(761, " ");
        this.table.hideObject((short) 910);
        this.table.showObject((short) 909);
    }

    public final void hide() {
        this.table.setEventString(758, "");
        this.table.triggerSpecialEvent((short) 1011);
        this.table.hideObject((short) 895);
        this.table.hideObject((short) 1003);
        this.table.setEventString(760, " ");
        this.table.setEventString(761, " ");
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
                i = this.list.select();
                // Selection i loads the language at indices[i]. It then requests state 34 when
                // world.autoStart is set and state 0 otherwise, and switchState() applies the
                // request.
                this.table.loadLanguage(GameUtils.indices[i]);
                if (this.table.world.autoStart) {
                    this.table.world.requestedState = 34;
                    this.table.world.switchState();
                    break;
                } else {
                    this.table.world.requestedState = 0;
                    this.table.world.switchState();
                    break;
                }
            case 1048576:
            case 1073741824:
                this.list.moveUp();
                return;
        }
    }

    public final void onUp() {
        int focus;
        
        // subState is forced to 0 first, so every call fires 1149; onDown() does the same with
        // 1148.
        this.table.world.subState = 0;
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
        int focus;
        
        this.table.world.subState = 0;
        if ((focus = this.table.world.subState) == 0) {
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
