/*
 * Offers six priced items from a PriceTable and enables as many entries as the player's balance
 * covers. On confirm it records a Purchase, then either charges and saves or routes to another
 * sequence. All pricing happens in the constructor against bonusGold or gold, depending on
 * bonusMode, so the enabled count is fixed when the screen is built. open hands the labels and
 * that count to the MenuController. The back key returns to sequence 18 or 14, the codes
 * MainMenuScreen confirms with bonusMode set and cleared.
 */
package com.meldador.screen.menu;

import com.meldador.core.GameMain;
import com.meldador.screen.MenuController;
import com.meldador.screen.data.PriceTable;
import com.meldador.screen.data.Purchase;

public final class PurchaseScreen extends Screen {

    private String[] labels;
    private short[] labelCodes;
    /**
     * Here itemCount holds the label-slot count from element 936, and valueCount the number of
     * enabled entries.
     */
    private byte itemCount;
    private short[] itemCodes;
    private byte valueCount;
    private GameMain host;
    /**
     * Price of each entry, copied from costs 0 to 5 so that handleKey can charge the chosen one.
     */
    private int[] prices;

    public PurchaseScreen(GameMain gameMain) {
        host = gameMain;

        // kind is 18 in modes 26 and 20, and 14 in every other mode.
        if(host.state.mode == 26 || host.state.mode == 20) {
            kind = 18;
        } else {
            kind = 14;
        }

        int playerGold;

        // The affordability checks below compare against this balance, so bonusMode decides which
        // balance gates the entries.
        if(host.state.bonusMode) {
            playerGold = host.state.bonusGold;
        } else {
            playerGold = host.state.gold;
        }

        valueCount = 0;

        labels = new String[6];

        PriceTable costTable = new PriceTable(host);
        int i = 0; // price index
        prices = new int[6];

        // Entry 0 counts as enabled whatever its price.
        prices[0] = costTable.costs[i];
        labels[0] = host.texts[21];
        // The first option is always available
        valueCount++;

        i++;

        prices[1] = costTable.costs[i];
        labels[1] = host.texts[22];
        // Each later entry adds one to valueCount when the balance covers its cost. E.g. a balance
        // of 300 with costs 100, 200, 400, 800 and 1600 for entries 1 to 5 gives valueCount 1 + 2
        // = 3.
        if (playerGold >= costTable.costs[i]) {
            valueCount++;
        }

        i++;

        prices[2] = costTable.costs[i];
        labels[2] = host.texts[23];
        if (playerGold >= costTable.costs[i]) {
            valueCount++;
        }

        i++;

        prices[3] = costTable.costs[i];
        labels[3] = host.texts[24];
        if (playerGold >= costTable.costs[i]) {
            valueCount++;
        }

        i++;

        prices[4] = costTable.costs[i];
        labels[4] = host.texts[25];
        if (playerGold >= costTable.costs[i]) {
            valueCount++;
        }

        i++;

        prices[5] = costTable.costs[i];
        labels[5] = host.texts[26];
        if (playerGold >= costTable.costs[i]) {
            valueCount++;
        }

        // Slot count from element 936. The four fixed codes below require at least 4.
        itemCount = (byte) host.getElementValue((short) 936, (byte) 0);
        labelCodes = new short[itemCount];
        labelCodes[0] = 938;
        labelCodes[1] = 939;
        labelCodes[2] = 940;
        labelCodes[3] = 941;
        if(itemCount > 4)
        {
            labelCodes[4] = 942;
        }

        itemCodes = new short[2];
        itemCodes[0] = 926;
        itemCodes[1] = 931;

        this.controller = new MenuController(host);
    }

    @Override
    public void open() {
        // labels.length is 6, so all six entries are listed, while setEnabledCount limits how many
        // can be chosen.
        controller.setup(itemCount, labels, labelCodes, (byte) labels.length, itemCodes);

        controller.setEnabledCount(valueCount);

        host.setText(758, host.texts[27]);
        host.showElement((short) 851);

        host.setText(760, host.texts[3]);
        host.setText(761, host.texts[19]);
        host.showElement((short) 915);
        host.startSequence((short) 923);
    }

    @Override
    public void close() {
        host.stopSequence((short) 923);
        host.hideElement((short) 851);
        host.setText(760, " ");
        host.setText(761, " ");
        host.hideElement((short) 915);
        GameMain.cleanUp();

    }

    @Override
    public void handleKey(int keyCode) {
        int selection = 0;
        Purchase purchase = null;

        switch (keyCode) {
            case 131072:
            case 8388608:
            case 67108864:
                // A result of -1 means no entry was taken, and the key does nothing.
                if ((selection = controller.select()) != -1) {
                    purchase = new Purchase(host);
                    // cost stores three times the index as a byte, e.g. entry 2 gives 6, kept
                    // apart from the gold price in prices.
                    purchase.cost = (byte) (selection * 3);
                    purchase.index = (byte) selection;

                    host.state.addPurchase(purchase);

                    // We don't upgrade in the buy menu, so turn
                    // the upgrade option off
                    host.state.upgradeEnabled = false;

                    // With storyMode and bonusMode both set, no gold is taken, and sequence 11
                    // starts with context 1.
                    if (host.state.storyMode && host.state.bonusMode) {
                        host.state.context = 1;
                        host.startSequence((short) 11);
                    } else {
                        // Take the cost from the players total and store
                        if (!host.state.bonusMode) {
                            // If the balance is below entry 0's price, sequence 16 starts and
                            // nothing is charged. Otherwise the chosen entry's price is taken and
                            // the state saved before sequence 9.
                            if (host.state.gold < prices[0]) {
                                // Not even the cheapest option is affordable
                                host.state.context = 0;
                                host.startSequence((short) 16);
                            } else {
                                host.state.gold -= prices[selection];

                                host.state.save();
                                host.state.context = 0;
                                host.startSequence((short) 9);
                            }
                        }
                    }
                }
                break;

            case 16384:
            case 536870912:
                controller.moveUp();
                break;

            case 1048576:
            case 1073741824:
                controller.moveDown();
                break;

            case 16777216:
                // Both branches leave with context 1, so the close transition plays 917.
                if (host.state.bonusMode) {
                    host.state.context = 1;
                    host.startSequence((short) 18);
                } else {
                    host.state.context = 1;
                    host.startSequence((short) 14);
                }
                break;
        }
    }

    @Override
    public void playOpenTransition() {
        // Context 0 plays the entry sequence and then becomes 1, as in OptionsScreen.
        if (host.state.context == 0) {
            host.startSequence((short) 1060);
            host.state.context = 1;
        } else if (host.state.context == 1) {
            host.startSequence((short) 921);
        }
    }

    @Override
    public void playCloseTransition() {
        if (host.state.context == 0) {
            host.startSequence((short) 1059);
        } else if (host.state.context == 1) {
            host.startSequence((short) 917);
        }
    }
}
