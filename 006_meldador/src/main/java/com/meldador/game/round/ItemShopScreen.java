/*
 * Shows a wheel of up to ten shop items and runs a two-step purchase on it. The constructor labels
 * each entry and counts how many pass an unlock test. onEnter hands that count to the panel,
 * together with the last item index stored in world. The first confirm key loads the chosen item's
 * numbers from two data records into world.currentItem, sends a CommandMessage and fills the
 * display strings. The field purchasing then makes the next confirm charge the price and fire
 * event 15, or fire event 16 when coins fall short; the back keys either leave the screen or drop
 * back out of that purchase step.
 */
package com.meldador.game.round;

import com.meldador.engine.GameActivity;
import com.meldador.engine.GameConfig;
import com.meldador.wheel.WheelSelector;
import com.meldador.holdem.CommandMessage;
import com.meldador.holdem.GameView;
import com.meldador.game.data.ItemStats;

public final class ItemShopScreen extends Screen {
    private GameActivity game;
    private String[] labels;
    private byte unlockedCount;
    private short[] itemIds;
    private byte itemCount;
    private short[] valueIds;
    private byte valueCount;
    /**
     * Set by the first confirm and cleared only by the back keys. While it is true, scrolling is
     * ignored and confirm charges for world.currentItem instead of loading a new item.
     */
    private boolean purchasing = false;

    public ItemShopScreen(GameActivity g) {
        game = g;
        actionCode = 14;
        // The entry count is read at offset 2 from the object index of 0x2B5 in resourceData. The
        // switch below covers indices 0 to 9 only, so a larger count leaves the extra labels null.
        itemCount = (byte) g.resourceData[g.getObjectIndex(0x2B5) + 2];
        labels = new String[itemCount];
        int inv = g.world.unlockedItems;
        int coins = g.world.coins;
        // Counts the entries that pass their test below. Only this count, not which entries
        // passed, reaches the panel through setVisibleFrom in onEnter.
        unlockedCount = 0;

        for (char i = 0; i < itemCount; i++) {
            switch (i) {
            case 0:
                labels[i] = g.texts[128];
                unlockedCount++;
                break;
            case 1:
                labels[i] = g.texts[129];
                // Entries 1 and 2 need only their bit in world.unlockedItems. A test such as (inv
                // & 2) >= 2 is true exactly when that bit is set.
                if ((inv & 1) >= 1) unlockedCount++;
                break;
            case 2:
                labels[i] = g.texts[130];
                if ((inv & 2) >= 2) unlockedCount++;
                break;
            case 3:
                labels[i] = g.texts[131];
                // From entry 3 on, the entry also needs coins of at least its price. That is byte
                // 4 of the same record, later read as stats.price, times 250; a byte of 4 gives
                // 1000. The records run 700, 702 ... 712, two apart, matching statsRid in onKey.
                if (coins >= g.getDataByte((short) 700, (byte) 4) * 250 && (inv & 4) >= 4) unlockedCount++;
                break;
            case 4:
                labels[i] = g.texts[132];
                if (coins >= g.getDataByte((short) 702, (byte) 4) * 250 && (inv & 8) >= 8) unlockedCount++;
                break;
            case 5:
                labels[i] = g.texts[133];
                if (coins >= g.getDataByte((short) 704, (byte) 4) * 250 && (inv & 16) >= 16) unlockedCount++;
                break;
            case 6:
                labels[i] = g.texts[134];
                if (coins >= g.getDataByte((short) 706, (byte) 4) * 250 && (inv & 32) >= 32) unlockedCount++;
                break;
            case 7:
                labels[i] = g.texts[135];
                if (coins >= g.getDataByte((short) 708, (byte) 4) * 250 && (inv & 64) >= 64) unlockedCount++;
                break;
            case 8:
                labels[i] = g.texts[136];
                if (coins >= g.getDataByte((short) 710, (byte) 4) * 250 && (inv & 128) >= 128) unlockedCount++;
                break;
            case 9:
                labels[i] = g.texts[137];
                if (coins >= g.getDataByte((short) 712, (byte) 4) * 250 && (inv & 256) >= 256) unlockedCount++;
                break;
            }
        }
        // Limited mode overrides every test above and leaves a single entry.
        if (GameConfig.limitedMode) unlockedCount = 1;

        // Slot count from record 989. Indices 0 to 3 are written unconditionally, so this must be
        // at least 4; a fifth id is added only when it is above 4.
        valueCount = (byte) g.getDataByte((short) 989, (byte) 0);
        itemIds = new short[valueCount];
        itemIds[0] = 991;
        itemIds[1] = 992;
        itemIds[2] = 993;
        itemIds[3] = 994;
        if (valueCount > 4) itemIds[4] = 995;
        valueIds = new short[] { 979, 984 };
        panel = new WheelSelector(g);
        panel.wrap = false;
    }

    public final void onEnter() {
        panel.start(valueCount, labels, itemIds, itemCount, valueIds);
        panel.setVisibleFrom(unlockedCount);
        // startIndex has to be assigned before applyStartIndex, which restores the position kept
        // in world.lastItemIndex.
        panel.startIndex = game.world.lastItemIndex;
        panel.applyStartIndex();
        // Each string and flag changed here is put back in onExit. Flags 904 and 968 are cleared
        // here and set there, and event 976 is fired here while its fixed event is cleared there.
        game.setString(0x2f6, game.texts[190]);
        game.clearFlag((short) 904);
        game.clearFlag((short) 968);
        game.fireEventById((short) 976);
        game.setString(0x2f8, game.texts[3]);
        game.setString(0x2f9, game.texts[19]);
    }

    public final void onExit() {
        game.setString(0x2f6, "");
        game.clearFixedEvent((short) 976);
        game.setFlag((short) 904);
        game.setFlag((short) 968);
        game.setString(0x2f8, " ");
        game.setString(0x2f9, " ");
        game.setFlag((short) 997);
        GameConfig.cleanup();
    }

    public final void onKey(int key) {
        switch (key) {
        case 0x20000000:
        case 0x4000:
            // Scrolling is frozen while a purchase is pending, so the selection cannot drift away
            // from world.currentItem.
            if (!purchasing) panel.scrollForward();
            return;
        case 0x1000000:
        case 0x2000000:
            if (!purchasing) {
                // Outside a purchase, the back keys set side 1 and fire event 14, the same value
                // as actionCode.
                game.world.side = 1;
                game.fireEventById((short) 14);
            } else {
                // Inside a purchase they only cancel it: purchasing is cleared, and flag 997,
                // which was cleared when the details were shown, is set again.
                purchasing = false;
                game.world.side = 1;
                game.setFlag((short) 997);
            }
            return;
        case 0x40000000:
        case 0x100000:
            if (!purchasing) panel.scrollBack();
            return;
        case 0x20000:
        case 0x800000:
        case 0x4000000:
            if (!purchasing) {
                int sel = panel.getSelection();
                // A selection of -1 returns before purchasing is set, so the screen stays in
                // browsing.
                if (sel == -1) return;
                purchasing = true;
                ItemStats stats = new ItemStats(game);
                CommandMessage msg = new CommandMessage(game);
                msg.enabled = false;
                msg.type = 2;
                int statsRid = 0;
                int nameRid = 0;
                int labelStr = 0x80;
                // Each index maps to a stats record at 0x2B6 + 2*sel and a name record one above
                // it; sel 3 gives 700 and 0x2BD. labelStr is 128 + sel, the same text the
                // constructor used as that entry's label.
                switch (sel) {
                case 0:
                    statsRid = 0x2B6;
                    nameRid = 0x2B7;
                    labelStr = 128;
                    break;
                case 1:
                    statsRid = 0x2B8;
                    nameRid = 0x2B9;
                    labelStr = 129;
                    break;
                case 2:
                    statsRid = 0x2BA;
                    nameRid = 0x2BB;
                    labelStr = 130;
                    break;
                case 3:
                    statsRid = 700;
                    nameRid = 0x2BD;
                    labelStr = 131;
                    break;
                case 4:
                    statsRid = 0x2BE;
                    nameRid = 0x2BF;
                    labelStr = 132;
                    break;
                case 5:
                    statsRid = 0x2C0;
                    nameRid = 0x2C1;
                    labelStr = 133;
                    break;
                case 6:
                    statsRid = 0x2C2;
                    nameRid = 0x2C3;
                    labelStr = 134;
                    break;
                case 7:
                    statsRid = 0x2C4;
                    nameRid = 0x2C5;
                    labelStr = 135;
                    break;
                case 8:
                    statsRid = 0x2C6;
                    nameRid = 0x2C7;
                    labelStr = 136;
                    break;
                case 9:
                    statsRid = 0x2C8;
                    nameRid = 0x2C9;
                    labelStr = 137;
                    break;
                }
                stats.itemIndex = (short) sel;
                game.getDataByte((short) statsRid, (byte) 0);
                stats.typeCode = game.getDataByte((short) statsRid, (byte) 1);
                stats.quantity = game.getDataByte((short) statsRid, (byte) 2);
                // Level is 2*sel - 1 for sel above 0 and 0 for sel 0, so sel 3 gives 5 and sel 9
                // gives 17. It also indexes gv.lowerLimits and gv.upperLimits below, so those
                // arrays need at least 18 entries.
                msg.level = (byte) (stats.itemIndex > 0 ? (stats.itemIndex << 1) - 1 : 0);
                msg.count = (byte) stats.quantity;
                game.getDataByte((short) statsRid, (byte) 3);
                // Bytes 4 to 9 of the stats record are scaled by 250 into coin amounts; a byte of
                // 8 gives 2000. Bytes of the name record are copied unscaled.
                stats.price = game.getDataByte((short) statsRid, (byte) 4) * 250;
                stats.cost1 = game.getDataByte((short) statsRid, (byte) 5) * 250;
                stats.cost2 = game.getDataByte((short) statsRid, (byte) 6) * 250;
                stats.cost3 = game.getDataByte((short) statsRid, (byte) 7) * 250;
                stats.cost4 = game.getDataByte((short) statsRid, (byte) 8) * 250;
                stats.cost5 = game.getDataByte((short) statsRid, (byte) 9) * 250;
                stats.stat0 = game.getDataByte((short) nameRid, (byte) 0);
                stats.stat1 = game.getDataByte((short) nameRid, (byte) 1);
                stats.stat2 = game.getDataByte((short) nameRid, (byte) 2);
                stats.stat3 = game.getDataByte((short) nameRid, (byte) 3);
                stats.stat4 = game.getDataByte((short) nameRid, (byte) 4);
                stats.stat5 = game.getDataByte((short) nameRid, (byte) 5);
                stats.stat6 = game.getDataByte((short) nameRid, (byte) 6);
                stats.stat7 = game.getDataByte((short) nameRid, (byte) 7);
                stats.stat8 = game.getDataByte((short) nameRid, (byte) 8);
                stats.stat9 = game.getDataByte((short) nameRid, (byte) 9);
                // The second confirm reads price and itemIndex from world.currentItem, so the
                // stats are kept there rather than in this screen.
                game.world.currentItem = stats;
                game.world.applyCommand(msg);
                game.setString(0x324, game.texts[labelStr]);
                GameView gv = new GameView(game);
                game.setString(0x302, new Integer(stats.stat0).toString());
                game.setString(0x303, game.formatNumber(stats.price));
                // The range shown is the pair of limits at msg.level, for example entry 5 of each
                // array when sel is 3.
                game.setString(0x304, game.formatNumber(gv.lowerLimits[msg.level]) + " / " + game.formatNumber(gv.upperLimits[msg.level]));
                game.setString(0x306, game.formatNumber(stats.cost1));
                game.setString(0x307, game.formatNumber(stats.cost2));
                game.setString(0x308, game.formatNumber(stats.cost3));
                // This clear pairs with the set of flag 997 in the back key and in onExit.
                game.clearFlag((short) 997);
                return;
            }

            // already owned items are not charged again
            boolean exists = GameActivity.openRecord(TourneyFlow.slotName(game.world.currentItem.itemIndex)) != null;
            if (!exists) {
                // When coins are short, nothing is deducted and event 16 fires. purchasing stays
                // true either way, so later confirms repeat this check until a back key cancels.
                if (game.world.coins < game.world.currentItem.price) {
                    game.world.side = 0;
                    game.fireEventById((short) 16);
                    return;
                }
                // Coins are deducted and saved at once, before event 15 fires.
                game.world.coins -= game.world.currentItem.price;
                game.world.save();
            }
            game.world.side = 0;
            game.fireEventById((short) 15);
            return;
        }
    }

    /**
     * Side 0 fires 1115 and moves to side 1. Side 1 fires 974 and stays; any other side does
     * nothing.
     */
    public final void onLeft() {
        int side = game.world.side;
        if (side == 0) {
            game.fireEventById((short) 1115);
            game.world.side = 1;
        } else if (side == 1) {
            game.fireEventById((short) 974);
        }
    }

    public final void onRight() {
        int side = game.world.side;
        int st = game.world.screenState;
        if (side == 0) {
            game.fireEventById((short) 1114);
            // When screenState is 23 or 24, side stays 0 after event 1114.
            if (st == 24 || st == 23) return;
            game.world.side = 1;
        } else if (side == 1) {
            game.fireEventById((short) 970);
        }
    }
}
