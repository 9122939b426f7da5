/*
 * Builds and runs a level-selection menu whose entries are unlocked by bits in the player's unlock
 * flags and by a coin threshold. The constructor counts the enabled entries and sets up a
 * ScrollingList, and enter and exit show and hide the screen's texts and flags. onEvent works in
 * two phases tracked by active: the first confirm builds a LevelRecord from two attribute rows and
 * shows its details, and the second confirm charges the entry cost when no stored record exists,
 * then dispatches event 15. A back press in the detail phase returns to browsing.
 */
package com.meldador.game.screen;

import com.meldador.config.GameConfig;
import com.meldador.config.GameScreen;
import com.meldador.game.GameController;
import com.meldador.game.ScrollingList;
import com.meldador.achievements.AchievementBase;
import com.meldador.game.achievements.LevelRecord;
import com.meldador.achievements.TableConfig;

public final class LevelSelectScreen extends BaseScreen {
    /**
     * Shared game context that supplies strings, attributes, game state and the text, flag and
     * event calls used throughout.
     */
    private GameScreen context;
    private String[] labels;
    /**
     * Number of entries the menu may offer; enter passes it to showArrow, and trial mode forces it
     * to 1.
     */
    private byte enabledCount;
    private short[] labelIds;
    private byte labelCount;
    private short[] extraIds;
    private byte extraCount;
    /**
     * True once a confirm has opened the detail view for the selected entry; while it is set, up
     * and down presses are ignored.
     */
    private boolean active = false;

    public LevelSelectScreen(GameScreen gameScreen) {
        this.context = gameScreen;
        this.screenId = 14;
        // Entry count is read from the stage table two slots past the index of object 641; it
        // sizes labels, and only indices 0 to 9 get a label and can be counted.
        this.labelCount = (byte)this.context
                .stageTable[this.context.getObjectIndex(641) + 2];
        this.labels = new String[this.labelCount];
        int unlockFlags = this.context.gameState.unlockFlags;
        int coins = this.context.gameState.coins;
        this.enabledCount = (byte)0;
        // An entry counts as enabled when its unlock bit is set and the player has enough coins
        for (char index = '\000'; index < this.labelCount; index++) {
            // Entry 0 is always enabled, entries 1 and 2 need only their flag bit, and entries 3
            // to 9 also need coins; entry i tests bit 1 << (i - 1).
            switch (index) {
            case '\000':
                this.labels[index] = this.context.strings[128];
                this.enabledCount++;
                break;
            case '\001':
                this.labels[index] = this.context.strings[129];
                if ((unlockFlags & 1) >= 1)
                    this.enabledCount++;
                break;
            case '\002':
                this.labels[index] = this.context.strings[130];
                if ((unlockFlags & 2) >= 2)
                    this.enabledCount++;
                break;
            case '\003':
                this.labels[index] = this.context.strings[131];
                // The coin threshold is field 4 of the entry's first attribute row times 250, the
                // same value the confirm handler later charges as record.cost; a field value of 4
                // needs 1000 coins.
                if (coins >= this.context.getAttribute((short)648, (byte)4) * 250 && (unlockFlags & 4) >= 4)
                    this.enabledCount++;
                break;
            case '\004':
                this.labels[index] = this.context.strings[132];
                if (coins >= this.context.getAttribute((short)650, (byte)4) * 250 && (unlockFlags & 8) >= 8)
                    this.enabledCount++;
                break;
            case '\005':
                this.labels[index] = this.context.strings[133];
                if (coins >= this.context.getAttribute((short)652, (byte)4) * 250 && (unlockFlags & 16) >= 16)
                    this.enabledCount++;
                break;
            case '\006':
                this.labels[index] = this.context.strings[134];
                if (coins >= this.context.getAttribute((short)654, (byte)4) * 250 && (unlockFlags & 32) >= 32)
                    this.enabledCount++;
                break;
            case '\007':
                this.labels[index] = this.context.strings[135];
                if (coins >= this.context.getAttribute((short)656, (byte)4) * 250 && (unlockFlags & 64) >= 64)
                    this.enabledCount++;
                break;
            case '\b':
                this.labels[index] = this.context.strings[136];
                if (coins >= this.context.getAttribute((short)658, (byte)4) * 250 && (unlockFlags & 128) >= 128)
                    this.enabledCount++;
                break;
            case '\t':
                this.labels[index] = this.context.strings[137];
                if (coins >= this.context.getAttribute((short)660, (byte)4) * 250 && (unlockFlags & 256) >= 256)
                    this.enabledCount++;
                break;
            }
        }
        if (GameConfig.trialEnabled)
            this.enabledCount = (byte)1;
        // Field 0 of attribute 948 sizes labelIds and is passed to setItems as the item count.
        this.extraCount = (byte)this.context.getAttribute((short)948,
                (byte)0);
        this.labelIds = new short[this.extraCount];
        this.labelIds[0] = 950;
        this.labelIds[1] = 951;
        this.labelIds[2] = 952;
        this.labelIds[3] = 953;
        if (this.extraCount > 4)
            this.labelIds[4] = 954;
        this.extraIds = new short[2];
        this.extraIds[0] = 938;
        this.extraIds[1] = 943;
        this.menu = new ScrollingList(this.context);
        this.menu.wrap = false;
    }

    public final void enter() {
        // The menu is rebuilt on each entry, so changes to labels or counts made after
        // construction show up on the next enter.
        this.menu.setItems(this.extraCount, this.labels, this.labelIds,
                this.labelCount, this.extraIds);
        this.menu.showArrow(this.enabledCount);
        // The menu's selection mask comes from the shared counterS value, not from anything
        // computed here.
        this.menu.selectionMask = this.context.gameState.counterS;
        this.menu.redraw();
        this.context.setText(758, this.context.strings[190]);
        // Clearing flags 851 and 927 and dispatching event 935 is reversed step by step in exit.
        this.context.clearFlagBit((short)851);
        this.context.clearFlagBit((short)927);
        this.context.dispatchEventId((short)935);
        this.context.setText(760, this.context.strings[3]);
        this.context.setText(761, this.context.strings[19]);
    }

    public final void exit() {
        this.context.setText(758, "");
        this.context.removeEventId((short)935);
        this.context.setFlagBit((short)851);
        this.context.setFlagBit((short)927);
        this.context.setText(760, " ");
        this.context.setText(761, " ");
        // Flag 956 is set again here, as it is when leaving the detail view, so the next visit
        // starts with it set.
        this.context.setFlagBit((short)956);
        GameConfig.runGc();
    }

    public final void onEvent(int event) {
        int zero = 0;
        Object first = null;
        Object second = null;
        Object third = null;
        switch (event) {
        default:
            break;
        // Both up codes are handled the same way; the detail view blocks movement, so the
        // selection cannot change behind an open record.
        case 1048576:
        case 1073741824:
            if (!this.active)
                this.menu.moveUp();
            break;
        case 16777216:
        case 33554432:
            if (!this.active) {
                this.context.gameState.subState = 1;
                this.context.dispatchEventId((short)14);
            } else {
                this.active = false;
                this.context.gameState.subState = 1;
                this.context.setFlagBit((short)956);
            }
            break;
        case 131072:
        case 8388608:
        case 67108864:
            if (!this.active) {
                int selected;
                // A selection of -1 leaves the screen in browsing mode without building a record.
                if ((selected = this.menu.getSelection()) == -1)
                    break;
                this.active = true;
                LevelRecord record = new LevelRecord(this.context);
                TableConfig config;
                (config = new TableConfig(this.context)).enabled = false;
                config.kind = (byte)2;
                int statId = 0;
                int statIdB = 0;
                int stringId = 128;
                // Entry n reads attribute rows 642 + 2n and 643 + 2n and the label string 128 + n,
                // the same string the constructor used for its label; selection 4 gives 650, 651
                // and 132.
                switch (selected) {
                case 0:
                    statId = 642;
                    statIdB = 643;
                    stringId = 128;
                    break;
                case 1:
                    statId = 644;
                    statIdB = 645;
                    stringId = 129;
                    break;
                case 2:
                    statId = 646;
                    statIdB = 647;
                    stringId = 130;
                    break;
                case 3:
                    statId = 648;
                    statIdB = 649;
                    stringId = 131;
                    break;
                case 4:
                    statId = 650;
                    statIdB = 651;
                    stringId = 132;
                    break;
                case 5:
                    statId = 652;
                    statIdB = 653;
                    stringId = 133;
                    break;
                case 6:
                    statId = 654;
                    statIdB = 655;
                    stringId = 134;
                    break;
                case 7:
                    statId = 656;
                    statIdB = 657;
                    stringId = 135;
                    break;
                case 8:
                    statId = 658;
                    statIdB = 659;
                    stringId = 136;
                    break;
                case 9:
                    statId = 660;
                    statIdB = 661;
                    stringId = 137;
                    break;
                }
                record.level = (short)selected;
                this.context.getAttribute((short)statId, (byte)0);
                record.rows = this.context.getAttribute((short)statId, (byte)1);
                record.columns = this.context.getAttribute((short)statId, (byte)2);
                // Level 0 maps to index 0 and level n maps to 2n - 1, so level 1 gives 1, level 2
                // gives 3 and level 9 gives 17; this index selects the AchievementBase values
                // shown in text 772.
                config.index = record.level > 0 ? (byte) ((record.level << 1) - 1) : (byte)0;
                config.size = (byte)record.columns;
                this.context.getAttribute((short)statId, (byte)3);
                // Money fields are stored in units of 250, so a raw value of 3 becomes 750 coins.
                record.cost = this.context.getAttribute((short)statId, (byte)4) * 250;
                record.price = this.context.getAttribute((short)statId, (byte)5) * 250;
                record.limitA = this.context.getAttribute((short)statId, (byte)6) * 250;
                record.limitB = this.context.getAttribute((short)statId, (byte)7) * 250;
                record.limitC = this.context.getAttribute((short)statId, (byte)8) * 250;
                record.limitD = this.context.getAttribute((short)statId, (byte)9) * 250;
                record.slot0 = this.context.getAttribute((short)statIdB, (byte)0);
                record.slot1 = this.context.getAttribute((short)statIdB, (byte)1);
                record.slot2 = this.context.getAttribute((short)statIdB, (byte)2);
                record.slot3 = this.context.getAttribute((short)statIdB, (byte)3);
                record.slot4 = this.context.getAttribute((short)statIdB, (byte)4);
                record.slot5 = this.context.getAttribute((short)statIdB, (byte)5);
                record.slot6 = this.context.getAttribute((short)statIdB, (byte)6);
                record.slot7 = this.context.getAttribute((short)statIdB, (byte)7);
                record.slot8 = this.context.getAttribute((short)statIdB, (byte)8);
                record.slot9 = this.context.getAttribute((short)statIdB, (byte)9);
                GameController controller = this.context.gameState;
                LevelRecord rec = record;
                GameController target = controller;
                LevelRecord value = rec;
                if (target.mapView != null)
                    target.mapView = null;
                // The new record replaces mapView on the game state, and the second confirm reads
                // its level and cost from there.
                target.mapView = value;
                this.context.gameState.dispatch(config);
                this.context.setText(804, this.context.strings[stringId]);
                AchievementBase base = new AchievementBase(this.context);
                this.context.setText(770, new Integer(record.slot0).toString());
                this.context.setText(771, this.context.formatNumber(record.cost));
                // Text 772 shows both values for this level as "primary / secondary", each
                // formatted by formatNumber.
                this.context.setText(772, new StringBuffer().append(this.context.formatNumber(base.primaryValues[config.index])).append(" / ").append(this.context.formatNumber(base.secondaryValues[config.index])).toString());
                this.context.setText(774, this.context.formatNumber(record.price));
                this.context.setText(775, this.context.formatNumber(record.limitA));
                this.context.setText(776, this.context.formatNumber(record.limitB));
                // Clearing flag 956 matches the setFlagBit calls on the back and exit paths that
                // set it again.
                this.context.clearFlagBit((short)956);
            } else {
                // Without a stored record the entry must be paid for first
                int exists;
                // The stored-record lookup is keyed by the record's level through slotKey; any
                // non-null stream counts as already owned, and then no coins are taken.
                if ((exists = (GameScreen.loadRecordStream(TourneyManager
                        .slotKey(this.context.gameState.mapView.level)) != null ? 1
                        : 0)) == 0) {
                    // With too few coins, event 16 is dispatched and the break skips both the
                    // deduction and event 15; active stays true.
                    if (this.context.gameState.coins < this.context.gameState.mapView.cost) {
                        this.context.gameState.subState = 0;
                        this.context.dispatchEventId((short)16);
                        break;
                    }
                    // The deduction is saved with saveUserInfo before event 15 leaves the screen,
                    // so the charge is stored even if the next screen fails.
                    this.context.gameState.coins -= this.context.gameState.mapView.cost;
                    this.context.gameState.saveUserInfo();
                }
                this.context.gameState.subState = 0;
                this.context.dispatchEventId((short)15);
            }
            break;
        case 16384:
        case 536870912:
            if (!this.active)
                this.menu.moveDown();
            break;
        }
    }

    /**
     * subState 0 dispatches 1072 and moves to subState 1, where a further left press dispatches
     * 933 instead.
     */
    public final void onLeft() {
        int subState;
        if ((subState = this.context.gameState.subState) == 0) {
            this.context.dispatchEventId((short)1072);
            this.context.gameState.subState = 1;
        } else if (subState == 1)
            this.context.dispatchEventId((short)933);
    }

    public final void onRight() {
        int subState = this.context.gameState.subState;
        byte next = this.context.gameState.nextState;
        if (subState == 0) {
            this.context.dispatchEventId((short)1071);
            // When nextState is 23 or 24, event 1071 is dispatched but subState stays 0, so the
            // next right press dispatches 1071 again.
            if (next == 24 || next == 23)
                return;
            this.context.gameState.subState = 1;
        } else if (subState == 1)
            this.context.dispatchEventId((short)929);
    }
}
