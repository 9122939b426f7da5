/*
 * Offers six purchase entries priced by a GameView and charges the chosen price. The constructor
 * copies the six prices and labels and counts how many entries the current balance covers; the
 * balance is bonusCoins when bonusEnabled, else coins. It also picks actionCode 18 for game modes
 * 26 and 20, and 14 otherwise. onEnter starts the wheel with six entries and passes that count to
 * setVisibleFrom. A select press builds a CommandMessage for the chosen slot and applies it to the
 * world. Outside bonus mode it then either deducts the price and fires event 9, or fires 16 when
 * coins are below the first price.
 */
package com.meldador.game.round;

import com.meldador.engine.GameActivity;
import com.meldador.wheel.WheelSelector;
import com.meldador.holdem.CommandMessage;
import com.meldador.holdem.GameView;

public final class PurchaseScreen extends Screen {
    private GameActivity game;
    private String[] labels;
    private short[] labelIds;
    private byte itemCount;
    private short[] valueIds;
    private byte enabledCount;
    private int[] prices;

    public PurchaseScreen(GameActivity activity) {
        this.game = activity;
        if (activity.world.gameMode != 26 && activity.world.gameMode != 20) {
            this.actionCode = 14;
        } else {
            this.actionCode = 18;
        }

        // The balance is read once here, so enabledCount reflects the coins at construction, not
        // at onEnter.
        int balance = activity.world.bonusEnabled ? activity.world.bonusCoins : activity.world.coins;
        this.enabledCount = 0;
        this.labels = new String[6];
        GameView view = new GameView(activity);
        this.prices = new int[6];
        this.prices[0] = view.prices[0];
        this.labels[0] = activity.strings[21];
        // Entry 0 is always counted. Each later entry adds 1 when the balance covers its price.
        // For example, a balance of 250 with prices[1..5] of 50, 200, 400, 800 and 1600 gives
        // enabledCount 3.
        ++this.enabledCount;
        this.prices[1] = view.prices[1];
        this.labels[1] = activity.strings[22];
        if (balance >= view.prices[1]) {
            ++this.enabledCount;
        }

        this.prices[2] = view.prices[2];
        this.labels[2] = activity.strings[23];
        if (balance >= view.prices[2]) {
            ++this.enabledCount;
        }

        this.prices[3] = view.prices[3];
        this.labels[3] = activity.strings[24];
        if (balance >= view.prices[3]) {
            ++this.enabledCount;
        }

        this.prices[4] = view.prices[4];
        this.labels[4] = activity.strings[25];
        if (balance >= view.prices[4]) {
            ++this.enabledCount;
        }

        this.prices[5] = view.prices[5];
        this.labels[5] = activity.strings[26];
        if (balance >= view.prices[5]) {
            ++this.enabledCount;
        }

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
        this.panel.start(this.itemCount, this.labels, this.labelIds, (byte)6, this.valueIds);
        this.panel.setVisibleFrom(this.enabledCount);
        this.game.setString(758, this.game.strings[27]);
        this.game.clearFlag((short)904);
        this.game.setString(760, this.game.strings[3]);
        this.game.setString(761, this.game.strings[19]);
        this.game.clearFlag((short)968);
        this.game.fireEventById((short)976);
    }

    public final void onExit() {
        this.game.clearFixedEvent((short)976);
        this.game.setFlag((short)904);
        this.game.setString(760, " ");
        this.game.setString(761, " ");
        this.game.setFlag((short)968);
        GameActivity.flushSounds();
    }

    public final void onKey(int keyCode) {
        switch(keyCode) {
        case 16384:
        case 536870912:
            this.panel.scrollForward();
            break;
        case 131072:
        case 8388608:
        case 67108864:
            int selection;
            // A selection of -1 skips the whole purchase.
            if ((selection = this.panel.getSelection()) != -1) {
                CommandMessage message;
                (message = new CommandMessage(this.game)).offset = (byte)(selection * 3);
                message.slot = (byte)selection;
                this.game.world.apply(message);
                this.game.world.rebuyFlag = false;
                // world.apply and the rebuyFlag reset have run by this point in bonus mode too;
                // only the coin handling below is skipped.
                if (!this.game.world.bonusEnabled) {
                    // Compares current coins with prices[0] before any deduction. For example, 80
                    // coins with prices[0] at 100 sets menuState 0, fires 16 and deducts nothing.
                    if (this.game.world.coins < this.prices[0]) {
                        this.game.world.menuState = 0;
                        this.game.fireEventById((short)16);
                        return;
                    }

                    // For example, 500 coins buying slot 2 priced at 200 leaves 300 before
                    // refresh.
                    this.game.world.coins -= this.prices[selection];
                    this.game.world.refresh();
                    this.game.world.menuState = 0;
                    this.game.fireEventById((short)9);
                }
            }
            break;
        case 1048576:
        case 1073741824:
            this.panel.scrollBack();
            break;
        case 16777216:
            // Back sets menuState 1 in both cases and chooses event 18 or 14 from bonusEnabled at
            // the time of the press.
            if (this.game.world.bonusEnabled) {
                this.game.world.menuState = 1;
                this.game.fireEventById((short)18);
                return;
            }

            this.game.world.menuState = 1;
            this.game.fireEventById((short)14);
        }

    }

    public final void onLeft() {
        int state;
        if ((state = this.game.world.menuState) == 0) {
            // Unlike the right arrow, the left arrow in state 0 also moves menuState to 1 after
            // firing 1115.
            this.game.fireEventById((short)1115);
            this.game.world.menuState = 1;
            return;
        }

        if (state == 1) {
            this.game.fireEventById((short)974);
        }

    }

    public final void onRight() {
        int state;
        if ((state = this.game.world.menuState) == 0) {
            this.game.fireEventById((short)1114);
            return;
        }

        if (state == 1) {
            this.game.fireEventById((short)970);
        }

    }
}
