/*
 * Presents a menu of four labelled entries in a ScrollPicker and starts the game chosen. The
 * constructor builds the labels, reads the number of item ids from object 1024 and fills the ids;
 * show loads them into the picker with two extra ids and limits the visible entries by
 * gamesPlayed. A confirm key takes the picker's selection and sets the world's useReserve,
 * autoPlay and subState values before sending an event; two of the entries also queue a BetRecord
 * through world.addRecord.
 */
package com.meldador.casino.state;

import com.meldador.game.ScrollPicker;
import com.meldador.achievements.BetRecord;
import com.meldador.engine.GameEngine;

public final class LadderState extends BaseMenu {

    /**
     * Two fixed ids passed to the picker alongside the item ids.
     */
    private short[] extraIds;
    /**
     * Set to 4 in the constructor and used as the length of the label array.
     */
    private byte count;
    private byte itemCount;
    private String[] labels;
    private short[] ids;
    private GameEngine game;

    public LadderState(GameEngine eng) {
        this.game = eng;
        this.actionCode = 8;

        this.count = 4;
        this.labels = new String[count];
        this.labels[0] = this.game.strings[0x7e];
        this.labels[1] = this.game.strings[0x7f];
        this.labels[2] = this.game.strings[0x19a];
        this.labels[3] = this.game.strings[0x1af];

        // Item count comes from object data; it must be at least 4 because the first four ids are
        // written unconditionally, and ids past index 4 stay 0.
        this.itemCount = (byte) this.game.getObjectAttribute((short) 1024, (byte) 0);
        this.ids = new short[this.itemCount];
        this.ids[0] = 1026;
        this.ids[1] = 1027;
        this.ids[2] = 1028;
        this.ids[3] = 1029;
        if (itemCount > 4) {
            this.ids[4] = 1030;
        }

        this.extraIds = new short[2];
        this.extraIds[0] = 1014;
        this.extraIds[1] = 1019;

        this.list = new ScrollPicker(this.game);
    }

    public void show() {
        this.list.load(this.itemCount, this.labels, this.ids, this.count, this.extraIds);
        // The fourth entry costs 5000 and is only offered when it can be paid
        if (this.game.world.gamesPlayed >= 5000) {
            this.list.setFirstVisible(4);
        } else {
            this.list.setFirstVisible(3);
        }

        String titleText;
        // Title is string 0x7d when the world has records, otherwise string 0x325.
        if (this.game.world.hasRecords) {
            titleText = this.game.strings[0x7d];
        } else {
            titleText = this.game.strings[0x325];
        }
        this.game.setEventString(0x2f6, titleText);

        this.game.showObject((short) 0x37f);
        this.game.showObject((short) 0x3eb);
        this.game.handleEvent((short) 0x3f3);

        String labelA = this.game.strings[0x03];
        this.game.setEventString(0x2f8, labelA);
        String labelB = this.game.strings[0x13];
        this.game.setEventString(0x2f9, labelB);
    }

    public void hide() {
        // The title is blanked with an empty string, while the two button labels get a single
        // space.
        this.game.setEventString(0x2f6, "");
        this.game.triggerSpecialEvent((short) 0x3f3);
        this.game.hideObject((short) 0x37f);
        this.game.hideObject((short) 0x3eb);
        String labelA = " ";
        this.game.setEventString(0x2f8, labelA);
        String labelB = " ";
        this.game.setEventString(0x2f9, labelB);
        GameEngine.clearImageCache();
    }

    public void onKey(int key) {
        switch (key) {
            case 0x00004000:
            case 0x20000000:
                this.list.moveDown();
                break;
            case 0x00020000:
            case 0x00800000:
            case 0x04000000:
                // select returns the confirmed entry index; indices outside 0 to 3 are ignored.
                int selected = this.list.select();
                switch (selected) {
                    case 0:
                        // Entries 0 and 1 clear useReserve and autoPlay and set subState 1 before
                        // sending event 0xa or 0xd.
                        this.game.world.useReserve = false;
                        this.game.world.autoPlay = false;
                        this.game.world.subState = 1;
                        this.game.handleEvent((short) 0xa);
                        break;
                    case 1:
                        this.game.world.useReserve = false;
                        this.game.world.autoPlay = false;
                        this.game.world.subState = 1;
                        this.game.handleEvent((short) 0xd);
                        break;
                    case 2:
                        // Entry 2 turns autoPlay on and queues a BetRecord with weight and variant
                        // 0, then sets subState 0 and sends event 9.
                        this.game.world.useReserve = false;
                        this.game.world.autoPlay = true;
                        BetRecord record = new BetRecord(this.game);
                        record.weight = 0;
                        record.variant = 0;
                        this.game.world.addRecord(record);
                        this.game.world.subState = 0;
                        this.game.handleEvent((short) 9);
                        break;
                    case 3:
                        // Entry 3 leaves useReserve as it was and queues a record with philMode
                        // on, online off, tableKind 0, variant 5 and weight 8. The 5000 is taken
                        // without a balance check here; show decides whether this entry is
                        // offered.
                        this.game.world.autoPlay = false;
                        BetRecord record2 = new BetRecord(this.game);
                        record2.philMode = true;
                        record2.online = false;
                        record2.tableKind = 0;
                        record2.variant = 5;
                        record2.weight = 0x08;
                        this.game.world.addRecord(record2);
                        this.game.world.gamesPlayed = this.game.world.gamesPlayed - 5000;
                        // Saved right away, so the deduction and the queued record are stored
                        // together.
                        this.game.world.saveUserInfo();
                        this.game.world.subState = 0;
                        this.game.handleEvent((short) 9);
                        break;
                    default:
                        break;
                }
                break;
            case 0x00100000:
            case 0x40000000:
                this.list.moveUp();
                break;
            default:
                break;
        }
    }

    public void onUp() {
        // From subState 0 this sends event 1149 and moves to subState 1, so a second call sends
        // 1009.
        if (this.game.world.subState == 0) {
            this.game.handleEvent((short) 1149);
            this.game.world.subState = 1;
        } else if (this.game.world.subState == 1) {
            this.game.handleEvent((short) 1009);
        }
    }

    public void onDown() {
        // Sends 1148 or 1005 and, unlike onUp, never changes subState.
        if (this.game.world.subState == 0) {
            this.game.handleEvent((short) 1148);
        } else if (this.game.world.subState == 1) {
            this.game.handleEvent((short) 1005);
        }
    }
}
