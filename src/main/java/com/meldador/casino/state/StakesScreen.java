/*
 * Offers six stake tiers taken from a BaseWidget and counts how many of them the player's chips
 * reach. On selection it adds a BetRecord, then charges the player or routes through engine
 * events. The constructor fixes the back code, the chip source and enabledCount from world state
 * at construction time, and show() only loads the picker. onKey() branches on world.useReserve and
 * world.hasRecords after adding the record.
 */
package com.meldador.casino.state;

import com.meldador.game.ScrollPicker;
import com.meldador.achievements.BaseWidget;
import com.meldador.achievements.BetRecord;
import com.meldador.engine.GameEngine;

public final class StakesScreen extends BaseMenu {
    private GameEngine table;
    private String[] labels;
    private short[] actionIds;
    private short[] actionCodes;
    private byte itemCount;
    private byte enabledCount;
    private int[] thresholds;

    public StakesScreen(GameEngine engine) {
        this.table = engine;
        // Arriving from state 26 or 20 sets code 18, otherwise 14. The back key below chooses
        // between 18 and 14 by useReserve instead.
        if (this.table.world.previousState != 26 && this.table.world.previousState != 20) {
            this.actionCode = 14;
        } else {
            this.actionCode = 18;
        }
        int availableChips;
        // The chip source is onlineChips when useReserve is set and gamesPlayed otherwise;
        // gamesPlayed is also what a non-reserve selection deducts from.
        if (this.table.world.useReserve) {
            availableChips = this.table.world.onlineChips;
        } else {
            availableChips = this.table.world.gamesPlayed;
        }
        // Tier 0 always counts, and each later tier counts on its own if availableChips reaches
        // it. If only tiers 1 and 2 are reached, enabledCount is 3.
        this.enabledCount = 0;
        this.labels = new String[6];
        BaseWidget widget = new BaseWidget(this.table);
        this.thresholds = new int[6];
        this.thresholds[0] = widget.tiers[0];
        this.labels[0] = this.table.strings[21];
        this.enabledCount++;
        this.thresholds[1] = widget.tiers[1];
        this.labels[1] = this.table.strings[22];
        if (availableChips >= widget.tiers[1]) {
            this.enabledCount++;
        }
        this.thresholds[2] = widget.tiers[2];
        this.labels[2] = this.table.strings[23];
        if (availableChips >= widget.tiers[2]) {
            this.enabledCount++;
        }
        this.thresholds[3] = widget.tiers[3];
        this.labels[3] = this.table.strings[24];
        if (availableChips >= widget.tiers[3]) {
            this.enabledCount++;
        }
        this.thresholds[4] = widget.tiers[4];
        this.labels[4] = this.table.strings[25];
        if (availableChips >= widget.tiers[4]) {
            this.enabledCount++;
        }
        this.thresholds[5] = widget.tiers[5];
        this.labels[5] = this.table.strings[26];
        if (availableChips >= widget.tiers[5]) {
            this.enabledCount++;
        }
        this.itemCount = (byte) this.table.getObjectAttribute((short) 1024, (byte) 0);
        this.actionIds = new short[this.itemCount];
        this.actionIds[0] = 1026;
        this.actionIds[1] = 1027;
        this.actionIds[2] = 1028;
        this.actionIds[3] = 1029;
        if (this.itemCount > 4) {
            this.actionIds[4] = 1030;
        }
        this.actionCodes = new short[2];
        this.actionCodes[0] = 1014;
        this.actionCodes[1] = 1019;
        this.list = new ScrollPicker(this.table);
    }

    public final void show() {
        this.list.load(this.itemCount, this.labels, this.actionIds, (byte) 6, this.actionCodes);
        // enabledCount is not recomputed here, so chip changes after construction do not affect
        // it.
        this.list.setFirstVisible(this.enabledCount);
        this.table.setEventString(758, this.table.strings[27]);
        this.table.showObject((short) 895);
        this.table.setEventString(760, this.table.strings[3]);
        this.table.setEventString(761, this.table.strings[19]);
        this.table.showObject((short) 1003);
        this.table.handleEvent((short) 1011);
    }

    public final void hide() {
        this.table.triggerSpecialEvent((short) 1011);
        this.table.hideObject((short) 895);
        this.table.setEventString(760, " ");
        this.table.setEventString(761, " ");
        this.table.hideObject((short) 1003);
        GameEngine.clearImageCache();
    }

    public final void onKey(int key) {
        int selected = 0;
        BetRecord record = null;
        
        switch (key) {
            case 16384:
            case 536870912:
                this.list.moveDown();
                return;
            case 131072:
            case 8388608:
            case 67108864:
                // select() may return -1, in which case nothing is recorded.
                if ((selected = this.list.select()) != -1) {
                    record = new BetRecord(this.table);
                    // weight is three times the tier index, so tier 2 gives weight 6, and variant
                    // is the index itself.
                    record.weight = (byte) (selected * 3);
                    record.variant = (byte) selected;
                    this.table.world.addRecord(record);
                    this.table.world.autoPlay = false;
                    // With useReserve set and hasRecords clear, neither branch runs: the record is
                    // added and no event fires.
                    if (this.table.world.hasRecords && this.table.world.useReserve) {
                        this.table.world.subState = 1;
                        this.table.handleEvent((short) 11);
                        return;
                    }
                    if (!this.table.world.useReserve) {
                        // The guard compares against thresholds[0]; below it, event 16 fires and
                        // nothing is deducted. Otherwise the selected tier's threshold is
                        // subtracted and saved before event 9, so 1000 chips less a 250 threshold
                        // leaves 750.
                        if (this.table.world.gamesPlayed < this.thresholds[0]) {
                            this.table.world.subState = 0;
                            this.table.handleEvent((short) 16);
                            return;
                        }
                        this.table.world.gamesPlayed -= this.thresholds[selected];
                        this.table.world.saveUserInfo();
                        this.table.world.subState = 0;
                        this.table.handleEvent((short) 9);
                        return;
                    }
                }
                break;
            case 1048576:
            case 1073741824:
                this.list.moveUp();
                return;
            // Back: sets subState 1 and fires 18 with useReserve, 14 without.
            case 16777216:
                if (this.table.world.useReserve) {
                    this.table.world.subState = 1;
                    this.table.handleEvent((short) 18);
                    return;
                }
                this.table.world.subState = 1;
                this.table.handleEvent((short) 14);
                break;
        }
    }

    /**
     * From subState 0 this fires 1149 and moves to subState 1, while onDown() fires 1148 and
     * leaves subState at 0. From subState 1 the two fire 1009 and 1005.
     */
    public final void onUp() {
        int focus;
        
        if ((focus = this.table.world.subState) == 0) {
            this.table.handleEvent((short) 1149);
            this.table.world.subState = 1;
            return;
        }
        switch (focus) {
            case 1:
                this.table.handleEvent((short) 1009);
                break;
        }
    }

    public final void onDown() {
        int focus;
        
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
