/*
 * Offers a free top-up of the cash or chip balance. The constructor picks the screen id from the
 * table type and fixes cashMode for the life of the page. enter shows the current balance, and
 * onReady counts the shown amount up step by step. A key press ends the count and calls settle,
 * which writes the final balance, marks the top-up used and saves the session.
 */
package com.meldador.screens;

import com.meldador.core.GameCanvas;
import com.meldador.core.GameSettings;

public final class CashierPage extends BaseState {
    private boolean cashMode;
    /**
     * Cleared once the count reaches 1000 or a key is pressed; after that, onReady makes no
     * further updates.
     */
    private boolean canTopUp;
    private GameCanvas game;

    public CashierPage(GameCanvas ctx) {
        game = ctx;
        canTopUp = true;
        // Table types other than 18 and 20 through 23 leave screenId at -1.
        switch (game.session.tableType) {
        case 18:
            screenId = 10;
            break;
        case 20:
            screenId = 11;
            break;
        case 21:
            screenId = 14;
            break;
        case 22:
        case 23:
            screenId = 13;
            break;
        default:
            screenId = -1;
            break;
        }
        cashMode = game.session.cashMode;
    }

    public final void enter() {
        int titleId = cashMode ? 148 : 147;
        int bankamt = cashMode ? game.session.cashBalance : game.session.chipBalance;
        int bodyId;
        // Body text 145 is shown while the matching top-up is still unused, and 146 after it has
        // been used.
        if ((cashMode && !game.session.cashTopUpUsed) || (!cashMode && !game.session.chipTopUpUsed))
            bodyId = 145;
        else
            bodyId = 146;
        game.setText(145, game.texts[bodyId]);
        game.setText(677, game.texts[titleId]);
        game.setText(678, game.formatAmount(bankamt));
        game.setText(675, game.texts[3]);
        game.setText(676, game.texts[19]);
        game.show((short) 698);
        game.show((short) 699);
        game.trigger((short) 703);
    }

    public final void leave() {
        game.trigger((short) 704);
        game.reset();
        game.layout[game.findElement(705) + 11] = 0;
        GameSettings.cleanup();
    }

    public final void onReady() {
        int bankamt;
        bankamt = cashMode ? game.session.cashBalance : game.session.chipBalance;
        // A negative balance is treated as 0, both for the limit check and for the display.
        if (bankamt < 0)
            bankamt = 0;
        // counts the balance up to 1000 in steps of 10
        if (bankamt >= 1000 || !canTopUp) {
            return;
        }
        // The session balance grows by 10 on every call that passes the check, but the shown
        // figure is capped. For example, from 995 the session holds 1005 while 1000 is shown and
        // counting stops.
        if (cashMode) {
            game.session.cashBalance += 10;
        } else {
            game.session.chipBalance += 10;
        }
        if ((bankamt + 10) < 1000)
            bankamt += 10;
        else {
            bankamt = 1000;
            canTopUp = false;
        }
        game.setText(678, game.formatAmount(bankamt));
    }

    public final void onKeyPressed(int action) {
        // These three action codes accept the top-up: counting stops, settle(true) applies, and
        // the next screen is 15 when the current game's mode is 2, otherwise 9.
        if (action == 67108864 || action == 8388608 || action == 131072) {
            canTopUp  = false;
            game.session.transitionMode = 0;
            settle(true);
            byte priorAction = game.session.currentGame.mode;
            if (priorAction == 2)
                game.trigger((short) 15);
            else
                game.trigger((short) 9);
        } else if (action == 16777216 || action == 33554432) {
            settle(false);
            game.session.videoAds.player.play(game);
        }
    }

    private void settle(boolean handback) {
        if (cashMode) {
            if (handback)
                game.session.cashBalance = 0;
            else
                game.session.cashBalance = 1000;
            game.session.cashTopUpCount++;
            game.session.cashTopUpUsed = true;
        } else {
            byte kind = game.session.tableType;
            if (kind == 18 || kind == 21) {
                if (handback)
                    game.session.chipBalance = 0;
                else
                    game.session.chipBalance = 1000;
            } else if (kind == 22) {
                // For table type 22 the handback is 1000 minus 250 times layout value 661, so a
                // value of 2 leaves 500.
                if (handback)
                    game.session.chipBalance = 1000 - (byte) game.getValue((short) 661, (byte) 0) * 250;
                else
                    game.session.chipBalance = 1000;
            } else if (kind == 23) {
                if (handback)
                    game.session.chipBalance = 1000 - game.session.tournament.entryFee;
                else
                    game.session.chipBalance = 1000;
                game.session.tournament.settled = true;
            }
            // The chip-mode counter and flag are updated even for table types not matched above,
            // whose balance is left as it was.
            game.session.chipTopUpCount++;
            game.session.chipTopUpUsed = true;
        }
        game.session.save();
    }

    public final void onUp() {
        int screenId;
        screenId = game.session.transitionMode;
        if (screenId == 0) {
            game.trigger((short) 1138);
        }
    }

    public final void onDown() {
        int screenId;
        screenId = game.session.transitionMode;
        if (screenId == 0) {
            game.trigger((short) 1137);
        }
    }
}
