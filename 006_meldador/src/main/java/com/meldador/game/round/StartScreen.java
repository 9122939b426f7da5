/*
 * Builds the start menu from GameConfig switches and fires the event paired with the chosen entry.
 * The constructor clears the activity's layers, turns sound on, and fills parallel labels and
 * actionCodes arrays. There are five fixed entries, one more when hasExtraItem is false, and a
 * custom-labelled one when hasCustomLabel is true. A select press sets menuState 1, adjusts
 * bonusEnabled for codes 18 and 14, and fires the code; key 16777216 fires event 50. onExit resets
 * GameConfig.
 */
package com.meldador.game.round;

import com.meldador.engine.GameActivity;
import com.meldador.engine.GameConfig;
import com.meldador.wheel.WheelSelector;

/** 시작 메뉴 화면 — 선택한 항목의 이벤트를 발생시킵니다 */
public final class StartScreen extends Screen {
    private GameActivity game;
    private byte count;
    private String[] labels;
    private byte itemCount;
    private short[] labelIds;
    private short[] actionCodes;
    private short[] valueIds;

    public StartScreen(GameActivity activity) {
        this.game = activity;
        activity.clearLayers();
        activity.soundOn = true;
        // A negative actionCode makes runAction request going back through event 1062.
        this.actionCode = -1;
        // count is 5 plus one for each switch that adds an entry. For example, hasCustomLabel true
        // and hasExtraItem false give 7 entries with codes 14, 21, 17, 42, 37, 38 and 48 in that
        // order.
        this.count = 5;
        if (GameConfig.hasCustomLabel) {
            ++this.count;
        }

        if (!GameConfig.hasExtraItem) {
            ++this.count;
        }

        int index = 0;
        this.labels = new String[this.count];
        this.actionCodes = new short[this.count];
        this.labels[index] = activity.strings[805];
        this.actionCodes[index++] = 14;
        this.labels[index] = activity.strings[245];
        this.actionCodes[index++] = 21;
        this.labels[index] = activity.strings[221];
        this.actionCodes[index++] = 17;
        if (!GameConfig.hasExtraItem) {
            this.labels[index] = activity.strings[408];
            this.actionCodes[index++] = 42;
        }

        this.labels[index] = activity.strings[366];
        this.actionCodes[index++] = 37;
        this.labels[index] = activity.strings[367];
        this.actionCodes[index++] = 38;
        if (GameConfig.hasCustomLabel) {
            this.labels[index] = GameConfig.customLabel;
            // The custom entry is always last, so index is not advanced.
            this.actionCodes[index] = 48;
        }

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

    public final void onEnter() {
        this.panel.start(this.itemCount, this.labels, this.labelIds, this.count, this.valueIds);
        this.game.setString(758, this.game.strings[8]);
        this.game.clearFlag((short)904);
        this.game.clearFlag((short)968);
        this.game.fireEventById((short)976);
        this.game.setString(760, this.game.strings[3]);
        this.game.clearFlag((short)919);
        this.game.setString(761, this.game.strings[430]);
        this.game.clearFlag((short)920);
        // Flag 908 is cleared only when hasExtraItem is true, but onExit sets it in every case.
        if (GameConfig.hasExtraItem) {
            this.game.clearFlag((short)908);
        }

    }

    public final void onExit() {
        this.game.setString(758, "");
        this.game.clearFixedEvent((short)976);
        this.game.setFlag((short)904);
        this.game.setFlag((short)968);
        this.game.setString(760, " ");
        this.game.setString(761, " ");
        this.game.setFlag((short)908);
        GameConfig.reset();
    }

    public final void onKey(int keyCode) {
        switch(keyCode) {
        case 16384:
        case 536870912:
            this.panel.scrollForward();
            return;
        case 16777216:
            this.game.fireEventById((short)50);
            return;
        case 131072:
        case 8388608:
        case 67108864:
            int selection = this.panel.getSelection();
            this.game.world.menuState = 1;
            // Code 18 sets bonusEnabled and code 14 clears it; every other code leaves it as it
            // was.
            if (this.actionCodes[selection] == 18) {
                this.game.world.bonusEnabled = true;
            } else if (this.actionCodes[selection] == 14) {
                this.game.world.bonusEnabled = false;
            }

            this.game.fireEventById(this.actionCodes[selection]);
            return;
        case 1048576:
        case 1073741824:
            this.panel.scrollBack();
            return;
        default:
        }
    }

    public final void onLeft() {
        int state;
        if ((state = this.game.world.menuState) == 0) {
            this.game.fireEventById((short)1115);
            return;
        }

        if (state == 1) {
            this.game.fireEventById((short)974);
        }

    }

    public final void onRight() {
        int state = this.game.world.menuState;
        // After a last action of 38, menuState is forced to 0 first, so the state-0 event 1114
        // fires.
        if (this.game.world.lastAction == 38) {
            this.game.world.menuState = 0;
            state = 0;
        }

        if (state == 0) {
            this.game.fireEventById((short)1114);
            return;
        }

        if (state == 1) {
            this.game.fireEventById((short)970);
        }

    }
}
