package com.meldador.game.screen;

import com.meldador.config.GameScreen;
import com.meldador.game.GameController;
import com.meldador.game.ScrollingList;
import com.meldador.net.LeaderboardListHandler;

/**
 * Lists items fetched by LeaderboardListHandler; confirming stores the chosen index in counterT
 * and dispatches event 20.
 */
public final class ItemSelectScreen extends BaseScreen {

    /** Reference to the main game controller. */
    private GameScreen game;

    /** Request that loads the item list. */
    private LeaderboardListHandler dialog;

    /** Number of displayed items. */
    private byte size;

    /** Labels of the listed items. */
    public String[] labels;

    /** Values of the listed items. */
    public int[] values;

    /** Item type codes for entries. */
    private short[] codes;

    /** Value passed to the list together with the items. */
    public byte count;

    /** Gem costs for the item list. */
    private short[] prices;

    /**
     * Construct a new ItemSelect screen.
     *
     * @param gameScreen reference to the main game controller
     */
    public ItemSelectScreen(GameScreen gameScreen) {
        game = gameScreen;
        screenId = 18;
        // Attribute 948 sets the entry count. The four fixed codes need at least 4 entries, code
        // 954 is set only with 5 or more, and any further entries stay 0.
        size = (byte) game.getAttribute((short) 948, (byte) 0);
        codes = new short[size];
        codes[0] = 950;
        codes[1] = 951;
        codes[2] = 952;
        codes[3] = 953;
        if (size > 4) codes[4] = 954;
        prices = new short[2];
        prices[0] = 938;
        prices[1] = 943;
        menu = new ScrollingList(game);
        dialog = null;
        values = null;
        labels = null;
    }

    /**
     * Activate the screen and initialize state.
     */
    public final void enter() {
        game.hideCursor();
        // Creating the handler starts the request; busy stays set until confirm or retry clears
        // it.
        dialog = new LeaderboardListHandler(game);
        game.gameState.busy = true;
        game.setText(758, game.texts[233]);
        game.clearFlagBit((short) 851);
        game.setText(759, game.texts[235]);
        game.clearFlagBit((short) 864);
        game.setText(761, game.texts[19]);
        game.clearFlagBit((short) 866);
    }

    /**
     * Cleanup on exit.
     */
    public final void exit() {
        // dialog is cleared only here, so after enter has run, exit always restores the cursor and
        // stops the game state.
        if (dialog != null) {
            dialog = null;
            game.showCursor();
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
     * Show items returned by the server.
     */
    public final void confirm() {
        game.showCursor();
        game.gameState.busy = false;
        game.setFlagBit((short) 864);
        // labels and count are public and null or 0 from the constructor; they must be assigned
        // before confirm hands them to the list, while the entry count comes from size.
        menu.setItems(size, labels, codes, count, prices);
        game.clearFlagBit((short) 927);
        game.setText(760, game.texts[3]);
        game.setText(761, game.texts[19]);
        game.dispatchEventId((short) 935);
    }

    /**
     * Show the error text after a failed request.
     */
    public final void retry() {
        game.showCursor();
        game.gameState.busy = false;
        game.setText(759, game.texts[236]);
    }

    /**
     * Respond to menu and confirm input.
     *
     * @param eventType event id
     */
    public final void onEvent(int eventType) {
        int tempSlot;
        GameController controller = game.gameState;
        switch (eventType) {
            // Each pair or triple of key codes maps to one action.
            case 16384:
            case 536870912:
                menu.moveDown();
                return;
            case 131072:
            case 8388608:
            case 67108864:
                // A negative selection means nothing is chosen, and the confirm keys do nothing.
                if ((tempSlot = menu.getSelection()) >= 0) {
                    controller.counterT = tempSlot;
                    controller.subState = 0;
                    game.dispatchEventId((short) 20);
                    return;
                }
                return;
            case 1048576:
            case 1073741824:
                menu.moveUp();
                return;
            case 16777216: //cancel button
                controller.busy = false;
                controller.subState = 1;
                game.dispatchEventId((short) 18);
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
        // Only subStates 0 and 1 dispatch anything; other values ignore the key.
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
        if ((counterIndex = game.gameState.subState) == 0) {
            game.dispatchEventId((short) 1071);
            return;
        }
        if (counterIndex == 1) {
            game.dispatchEventId((short) 929);
        }
    }
}
