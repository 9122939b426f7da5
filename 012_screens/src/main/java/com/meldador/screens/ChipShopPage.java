/*
 * Lets the player buy one of six priced tiers from Scoring, paying with chips, or hands off to
 * other screens in cash mode. The constructor reads the prices and the current balance once to
 * decide how many list entries are enabled. enter shows the list. A selection records the chosen
 * tier on the session, then either takes the cash path or deducts the price and saves.
 */
package com.meldador.screens;

import com.meldador.core.GameCanvas;
import com.meldador.game.ListMenu;
import com.meldador.game.model.Record;
import com.meldador.game.model.Scoring;

public final class ChipShopPage extends BaseState {
    private GameCanvas game;
    private short[] optionIds;
    private short[] footerIds;
    private byte labelCount;
    /**
     * Prices copied from Scoring, indexed the same way as labels and the list cursor.
     */
    private int[] tiers;
    private byte visibleCount;
    private String[] labels;

    public ChipShopPage(GameCanvas ctx) {
        int balance;
        game = ctx;
        if (game.session.tableType == 26 || game.session.tableType == 20)
            screenId = 18;
        else
            screenId = 14;
        // The balance is read only here, so visibleCount reflects the balance when the page was
        // built, not when it is entered.
        balance = game.session.cashMode ? game.session.cashBalance : game.session.chipBalance;
        // only the tiers the current balance can pay for are selectable
        visibleCount = 0;
        labels = new String[6];
        Scoring scoreCalc = new Scoring(game);
        tiers = new int[6];
        tiers[0]  = scoreCalc.prices[0];
        // Tier 0 is always counted, and each later tier adds one when the balance covers its
        // price. With prices 100, 200 and 500 and a balance of 300, the first three tiers give a
        // count of 2.
        labels[0] = game.texts[21];
        visibleCount++;
        tiers[1]  = scoreCalc.prices[1];
        labels[1] = game.texts[22];
        if (balance >= scoreCalc.prices[1])
            visibleCount++;
        tiers[2]  = scoreCalc.prices[2];
        labels[2] = game.texts[23];
        if (balance >= scoreCalc.prices[2])
            visibleCount++;
        tiers[3]  = scoreCalc.prices[3];
        labels[3] = game.texts[24];
        if (balance >= scoreCalc.prices[3])
            visibleCount++;
        tiers[4]  = scoreCalc.prices[4];
        labels[4] = game.texts[25];
        if (balance >= scoreCalc.prices[4])
            visibleCount++;
        tiers[5]  = scoreCalc.prices[5];
        labels[5] = game.texts[26];
        if (balance >= scoreCalc.prices[5])
            visibleCount++;
        // Here labelCount is the number of on-screen rows from layout element 1013, while enter
        // hands six items to the list.
        labelCount = (byte) ctx.getValue((short) 1013, (byte) 0);
        optionIds    = new short[labelCount];
        optionIds[0] = 1015;
        optionIds[1] = 1016;
        optionIds[2] = 1017;
        optionIds[3] = 1018;
        if (labelCount > 4)
            optionIds[4] = 1019;
        footerIds    = new short[2];
        footerIds[0] = 1003;
        footerIds[1] = 1008;
        listView = new ListMenu(ctx);
    }

    public final void enter() {
        listView.setItems(labelCount, labels, optionIds, (byte) 6, footerIds);
        listView.setEnabledCount(visibleCount);
        game.setText(758, game.texts[27]);
        game.show((short) 884);
        game.setText(760, game.texts[3]);
        game.setText(761, game.texts[19]);
        game.show((short) 992);
        game.trigger((short) 1000);
    }

    public final void leave() {
        game.cancel((short) 1000);
        game.hide((short) 884);
        game.setText(760, " ");
        game.setText(761, " ");
        game.hide((short) 992);
        GameCanvas.freeResources();
    }

    public final void onKeyPressed(int action) {
        int cursor = 0;
        Record record = null;
        switch (action) {
        case 16384:
        case 536870912:
            listView.next();
            break;

        case 131072:
        case 8388608:
        case 67108864:
            cursor = listView.getSelectedIndex();
            // A cursor of -1 means nothing is selected, and the press is ignored.
            if (cursor != -1) {
                record = new Record(game);
                // Each tier takes three slots, so cursor 2 records slotOffset 6 and slotIndex 2.
                record.slotOffset = (byte) (cursor * 3);
                record.slotIndex = (byte) cursor;
                game.session.setPurchase(record);
                game.session.purchaseLocked = false;
                // Cash mode with extra options goes to screen 11; cash mode without them stops
                // after recording the purchase.
                if (game.session.extraOptions && game.session.cashMode) {
                    game.session.transitionMode = 1;
                    game.trigger((short) 11);
                    break;
                }
                if (!game.session.cashMode) {
                    // The check is against the cheapest tier, tiers[0]. If even that is out of
                    // reach, screen 16 opens; otherwise the chosen tier's price is deducted, the
                    // session is saved and screen 9 opens.
                    if (game.session.chipBalance < tiers[0]) {
                        game.session.transitionMode = 0;
                        game.trigger((short) 16);
                        break;
                    }
                    game.session.chipBalance -= tiers[cursor];
                    game.session.save();
                    game.session.transitionMode = 0;
                    game.trigger((short) 9);
                }
            }
            break;

        case 1048576:
        case 1073741824:
            listView.previous();
            break;

        case 16777216:
            // This code opens screen 18 in cash mode and screen 14 otherwise, both with transition
            // mode 1.
            if (game.session.cashMode) {
                game.session.transitionMode = 1;
                game.trigger((short) 18);
                break;
            }
            game.session.transitionMode = 1;
            game.trigger((short) 14);
            break;

        default:
            break;
        }
    }

    public final void onUp() {
        int cfg;
        cfg = game.session.transitionMode;
        // Mode 0 triggers 1138 and switches to mode 1, so the next onUp triggers 998; onDown only
        // reads the mode.
        if (cfg == 0) {
            game.trigger((short) 1138);
            game.session.transitionMode = 1;
        } else if (cfg == 1) {
            game.trigger((short) 998);
        }
    }

    public final void onDown() {
        int cfg;
        cfg = game.session.transitionMode;
        if (cfg == 0)
            game.trigger((short) 1137);
        else if (cfg == 1)
            game.trigger((short) 994);
    }
}
