/*
 * Shows four options in a MenuController whose enabled count depends on gold. On confirm it sets
 * the upgrade and bonus flags, may record a Purchase and starts the next sequence. The first two
 * options only set context 1 and start sequence 10 or 13. The other two add a Purchase, set
 * context 0 and start sequence 9, and the fourth also takes 5000 gold and saves.
 * playOpenTransition moves context from 0 to 1 after its entry sequence.
 */
package com.meldador.screen.menu;

import com.meldador.core.GameMain;
import com.meldador.screen.MenuController;
import com.meldador.screen.data.Purchase;

public final class OptionsScreen extends Screen {
    private String[] labels;
    private short[] labelCodes;
    private byte itemCount;
    private short[] itemCodes;
    private byte valueCount;
    private GameMain host;

    public OptionsScreen(GameMain gameMain) {
        host = gameMain;
        kind = 8;
        // Fixed at four. Labels 0 to 3 are filled below in the order that select() indexes them.
        itemCount = 4;

        labels = new String[itemCount];

        labels[0] = host.texts[126];
        labels[1] = host.texts[127];
        labels[2] = host.texts[410];

        labels[3] = host.texts[431];

        // Label slots read from element 936, as in MainMenuScreen. A value under 4 makes the four
        // fixed assignments throw ArrayIndexOutOfBoundsException.
        valueCount = (byte) host.getElementValue((short) 936, (byte) 0);
        labelCodes = new short[valueCount];
        labelCodes[0] = 938;
        labelCodes[1] = 939;
        labelCodes[2] = 940;
        labelCodes[3] = 941;
        if(valueCount > 4)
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
        controller.setup(valueCount, labels, labelCodes, itemCount, itemCodes);

        // The last option needs 5000 gold
        if (host.state.gold >= 5000) {
            // The count is 4 or 3, so the fourth option is enabled only while gold is at least
            // 5000, the amount that case 3 takes.
            controller.setEnabledCount(4);
        } else {
            controller.setEnabledCount(3);
        }

        // The title text differs between story mode and other modes.
        if (host.state.storyMode) {
            host.setText(758, host.texts[125]);
        } else {
            host.setText(758, host.texts[805]);
        }
        host.showElement((short) 851);

        host.showElement((short) 915);
        host.startSequence((short) 923);

        host.setText(760, host.texts[3]);
        host.setText(761, host.texts[19]);
    }

    @Override
    public void close() {
        host.setText(758, "");
        host.stopSequence((short) 923);
        host.hideElement((short) 851);
        host.hideElement((short) 915);
        host.setText(760, " ");
        host.setText(761, " ");

        GameMain.cleanUp();
    }

    @Override
    public void handleKey(int keyCode) {
        int selected = 0;
        Purchase purchase = null;

        switch (keyCode) {
            case 16384:
            case 536870912:
                controller.moveUp();
                break;
            case 131072:
            case 8388608:
            case 67108864:

                // The case is the option index. Every case clears upgradeEnabled except option 2,
                // which sets it.
                switch (selected = controller.select()) {
                    case 0:
                        host.state.bonusMode = false;
                        host.state.upgradeEnabled = false;

                        // Return here
                        host.state.context = 1;

                        host.startSequence((short) 10);
                        break;
                    case 1:
                        host.state.bonusMode = false;
                        host.state.upgradeEnabled = false;

                        // Return here
                        host.state.context = 1;

                        host.startSequence((short) 13);
                        break;
                    case 2:
                        host.state.bonusMode = false;
                        host.state.upgradeEnabled = true;

                        // Option 2 records a Purchase with index 0 and cost 0 and uses context 0,
                        // so the close transition plays 1059.
                        purchase = new Purchase(host);
                        purchase.index = 0;
                        purchase.cost = 0;

                        host.state.addPurchase(purchase);
                        host.state.context = 0;
                        host.startSequence((short) 9);
                        break;
                    case 3:
                        host.state.upgradeEnabled = false;

                        // Unlike the other three options, option 3 leaves bonusMode as it is.
                        purchase = new Purchase(host);
                        purchase.free = true;
                        purchase.flag = false;
                        purchase.amount = 0;
                        purchase.index = 5;
                        purchase.cost = 8;

                        host.state.addPurchase(purchase);
                        // Gold is reduced after the purchase is added and before save(), so the
                        // saved state holds both changes.
                        host.state.gold -= 5000;

                        host.state.save();

                        host.state.context = 0;
                        host.startSequence((short) 9);
                        break;
                }
                break;
            case 1048576:
            case 1073741824:
                controller.moveDown();
                break;
        }
    }

    @Override
    public void playOpenTransition() {
        // Context 0 plays the entry sequence and then becomes 1, so closing without a confirm
        // plays 917 rather than 1059.
        if (host.state.context == 0) {
            host.startSequence((short) 1060);
            // return here
            host.state.context = 1;
        } else if (host.state.context == 1) {
            host.startSequence((short) 921);
        }
    }

    @Override
    public void playCloseTransition() {
        // Context 0 closes with 1059 and context 1 with 917, matching the sequences the confirm
        // cases chose context for.
        if (host.state.context == 0) {
            host.startSequence((short) 1059);
        } else if (host.state.context == 1) {
            host.startSequence((short) 917);
        }
    }
}
