/*
 * Runs the shop screen: enter shows the headings and starts a ShopItemsRequest with the game
 * marked busy, confirm restores the labels once that request ends, and exit drops a request still
 * in flight. onEvent moves through the scrolling list; a select event stores the chosen amount,
 * installs a new online TableConfig with the current stake level, then checks and charges gems
 * before dispatching event 9, or event 16 when gems are too few.
 */
package com.meldador.game.screen;

import com.meldador.config.GameScreen;
import com.meldador.game.GameController;
import com.meldador.game.ScrollingList;
import com.meldador.achievements.AchievementBase;
import com.meldador.achievements.TableConfig;
import com.meldador.net.ShopItemsRequest;

public final class ShopScreen extends BaseScreen {

    /** Reference to the main game controller. */
    public GameScreen game;

    /** Request that loads the shop inventory. */
    private ShopItemsRequest shop;

    /** Item descriptions loaded from the server. */
    public String[] labels;

    /** Item identifiers used by the shop. */
    public short[] codes;

    /** Gem costs for each shop item. */
    public short[] prices;

    /** Selected shop item index. */
    public byte selected = -1;

    /** Quantity values for shop items. */
    public int[] amounts;

    /** Number of items in the shop. */
    public byte count;

    /**
     * Construct a new Shop screen.
     *
     * @param gameScreen reference to the main game controller
     */
    public ShopScreen(GameScreen gameScreen) {
        game = gameScreen;
        screenId = 10;
        // The list size comes from attribute 948; slots 0 to 3 are always written, so a size below
        // 4 throws ArrayIndexOutOfBoundsException, and slot 4 is set only for a size above 4.
        count = (byte) game.getAttribute((short) 948, (byte) 0);
        codes = new short[count];
        codes[0] = 950;
        codes[1] = 951;
        codes[2] = 952;
        codes[3] = 953;
        if (count > 4) codes[4] = 954;
        prices = new short[2];
        prices[0] = 938;
        prices[1] = 943;
        menu = new ScrollingList(game);
        shop = null;
    }

    /**
     * Activate the screen and initialize state.
     */
    public final void enter() {
        game.hideCursor();
        game.setText(758, game.texts[67]);
        game.clearFlagBit((short) 851);
        game.setText(759, game.texts[68]);
        game.clearFlagBit((short) 864);
        game.setText(760, "");
        game.setText(761, game.texts[383]);
        // The request is created after the labels are set, and busy stays true until confirm.
        shop = new ShopItemsRequest(game);
        game.gameState.busy = true;
    }

    /**
     * Cleanup on exit.
     */
    public final void exit() {
        // Only a request still in flight is stopped.
        if (shop != null) {
            game.showCursor();
            shop = null;
            game.gameState.stop();
        }
        game.removeEventId((short) 935);
        game.setFlagBit((short) 851);
        game.setFlagBit((short) 927);
        game.setFlagBit((short) 864);
        game.setText(760, " ");
        game.setText(761, " ");
        GameScreen.releaseSounds();
    }

    /**
     * Restore the labels once the inventory request has finished.
     */
    public final void confirm() {
        game.showCursor();
        game.gameState.busy = false;
        game.setText(760, " ");
        game.setText(761, game.texts[19]);
        game.setText(759, game.texts[20]);
    }

    /**
     * Respond to shop navigation and purchase flow.
     *
     * @param eventType event id
     */
    public final void onEvent(int eventType) {
        int tempSlot;
        AchievementBase achievementBase = new AchievementBase(game);
        GameController controller = game.gameState;
        switch (eventType) {
            case 16384:
            case 536870912:
                menu.moveDown();
                return;
            case 131072:
            case 8388608:
            case 67108864:
                // Selection does nothing unless selected is above 0; it starts at -1.
                if (selected <= 0) {
                    return;
                }

                tempSlot = menu.getSelection();
                // The amount comes from amounts at the list's selection, so amounts must be filled
                // and the selection in range.
                game.gameState.counterQ = amounts[tempSlot];


                TableConfig netData = new TableConfig(game);

                netData.online = true;
                netData.mode = 0;
                netData.stakeLevel = controller.touchHandler.stakeLevel;

                // The new table config is installed before the gem check, so it stays in place
                // even when event 16 is dispatched.
                controller.setTouchHandler(netData);

                // The check uses the first stake, while the charge uses the stake at stakeLevel.
                // Example: gems 50 with a first stake of 100 gives subState 0 and event 16, and
                // nothing is charged.
                if (controller.gems < achievementBase.stakes[0]) {
                    controller.subState = 0;
                    game.dispatchEventId((short) 16);
                    return;
                }

                controller.gems -= achievementBase.stakes[netData.stakeLevel];
                controller.saveUserInfo();
                controller.subState = 0;
                game.dispatchEventId((short) 9);
                return;
            case 1048576:
            case 1073741824:
                menu.moveUp();
                return;
            // Cancel sets subState 1 and dispatches event 10.
            case 16777216:
                controller.subState = 1;
                game.dispatchEventId((short) 10);
                return;
            default:
                return;
        }
    }

    /**
     * Handles left navigation.
     */
    public final void onLeft() {
        int counterIndex;
        // subState 0 maps left to event 1072 and subState 1 to event 933; any other value does
        // nothing.
        if ((counterIndex = game.gameState.subState) == 0) {
            game.dispatchEventId((short) 1072);
            return;
        }
        if (counterIndex == 1) {
            game.dispatchEventId((short) 933);
        }

    }

    /**
     * Handles right navigation.
     */
    public final void onRight() {
        int counterIndex;
        // subState 0 maps right to event 1071 and subState 1 to event 929.
        if ((counterIndex = game.gameState.subState) == 0) {
            game.dispatchEventId((short) 1071);
            return;
        }
        if (counterIndex == 1) {
            game.dispatchEventId((short) 929);
        }
    }
}
