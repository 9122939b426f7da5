/*
 * Shows a twelve-entry ChoiceMenu and turns a confirmed entry into either a chip purchase or a
 * phase change. In cash games, confirming records the entry as potSeat, opens a PurchaseOrder and
 * locks the back key. c and d later close that order and show a result text, after which the next
 * confirm leaves the screen. Outside cash games, confirming copies the entry straight to pot and
 * sets phase 5. Mode 25 changes the message id, the soft-key text and the exit target throughout.
 */
package com.meldador.screen;

import com.meldador.billing.PurchaseOrder;
import com.meldador.engine.GameEngine;
import com.meldador.game.ChoiceMenu;

/**
 * Screen with a choice list whose selection may start a purchase.
 */
public final class MenuScreen extends GameScreen {

    private short[] menuIds;
    private PurchaseOrder purchaseOrder = null;
    private ChoiceMenu menu;
    private int savedIndex;
    /**
     * Set by a non-cash confirm, by c and by d; once it is true, the next confirm leaves the
     * screen instead of choosing again.
     */
    private boolean cancelled = false;
    /**
     * Set only by c; a later confirm outside mode 25 then clears cashGame before leaving.
     */
    private boolean backPressed = false;
    private GameEngine game;

    public MenuScreen(GameEngine mid) {
        game = mid;
        if (game.state.mode == 25) {
            messageId = 17;
        } else {
            messageId = -1;
        }
        menuIds = new short[]{
            970,
            971,
            972,
            973,
            974,
            975,
            976,
            977,
            978,
            979,
            980,
            981
        };
    }

    public final void enter() {
        // Create a new menu
        menu = new ChoiceMenu(game, menuIds, menuIds.length);

        game.setText(758, game.texts[63]);
        game.show((short) 920);
        game.show((short) 949);
        game.show((short) 955);
        game.show((short) 969);
        game.show((short) 956);
        game.hide((short) 982);
        game.setText(760, game.texts[3]);
        if (game.state.mode == 25) {
            game.setText(761, game.texts[19]);
        } else {
            game.setText(761, game.texts[15]);
        }
        game.show((short) 935);

        // Pick the initial selection; 9999 marks an unset value
        int initialSelect = 0;
        int pot = game.state.pot;
        int potSeat = game.state.potSeat;
        int lastPot = game.state.lastPot;
        if (game.state.cashGame && potSeat != 9999) {
            initialSelect = potSeat;
        } else if (game.state.cashGame && potSeat == 9999
                && lastPot != -1 && lastPot != 9999) {
            initialSelect = lastPot;
        } else if (pot != potSeat && potSeat != 9999) {
            initialSelect = potSeat;
        } else if (pot == 9999 && potSeat != 9999) {
            initialSelect = potSeat;
        } else {
            initialSelect = 0;
        }
        menu.selected = initialSelect;
        menu.open();
    }

    public final void exit() {
        // An order still open on exit is closed and the game state reset; the lock is released
        // either way.
        if (purchaseOrder != null) {
            purchaseOrder = null;
            game.closePurchase();
            game.state.reset();
        }
        game.state.locked = false;
        game.hide((short) 920);
        game.hide((short) 949);
        game.hide((short) 935);
        GameEngine.clearFocus();
    }

    public final void onKey(int key) {
        switch (key) {
            case 131072:
            case 8388608:
            case 67108864:
                // While an order is open and not cancelled, confirm does nothing. After
                // cancellation, it leaves to element 17 in mode 25 or to 8 otherwise.
                if (purchaseOrder != null || cancelled) {
                    if (cancelled) {
                        if (game.state.mode == 25) {
                            game.activate((short) 17);
                        } else {
                            if (backPressed && game.state.cashGame == true) {
                                game.state.cashGame = false;
                            }
                            game.activate((short) 8);
                        }
                    }
                } else {
                    savedIndex = menu.selected;
                    game.state.potSeat = savedIndex;
                    game.state.refresh();
                    // Cash games hide the choice panels, show text 64 in panel 982, blank the soft
                    // keys and lock the back key until c or d runs.
                    if (game.state.cashGame) {
                        game.hide((short) 955);
                        game.hide((short) 969);
                        game.hide((short) 956);
                        game.setText(764, game.texts[64]);
                        game.show((short) 982);
                        game.setText(760, "");
                        game.setText(761, "");
                        if (purchaseOrder != null) {
                            game.closePurchase();
                            purchaseOrder = null;
                        }
                        purchaseOrder = new PurchaseOrder(game);
                        game.state.locked = true;
                        game.updateView();
                        cancelled = false;
                    } else {
                        // A non-cash confirm takes effect at once: pot takes the chosen seat and
                        // phase 5 is set, and the next confirm leaves.
                        cancelled = true;
                        game.state.pot = game.state.potSeat;
                        if (purchaseOrder != null) {
                            game.closePurchase();
                            purchaseOrder = null;
                        }
                        game.state.setPhase(5);
                    }
                }
                break;
            case 16384:
            case 536870912:
                // Move up
                menu.moveUp();
                break;
            case 65536:
            case 134217728:
                menu.moveLeft();
                break;
            case 262144:
            case 268435456:
                menu.moveRight();
                break;
            case 1048576:
            case 1073741824:
                // Move down
                menu.moveDown();
                break;
            case 16777216:
            case 33554432:
                // Back
                if (!game.state.locked) {
                    if (game.state.mode == 25) {
                        game.activate((short) 17);
                    } else {
                        game.activate((short) 43);
                    }
                }
                break;
        }
    }

    /**
     * Closes any open order, unlocks, restores the soft keys and shows a result text in panel 982.
     */
    public final void c() {
        cancelled = true;
        backPressed = true;

        game.state.locked = false;
        if (purchaseOrder != null) {
            game.closePurchase();
            purchaseOrder = null;
        }
        if (game.state.mode == 25) {
            game.setText(760, game.texts[3]);
            game.setText(761, game.texts[19]);
        } else {
            game.setText(760, game.texts[192]);
            game.setText(761, game.texts[15]);
        }
        game.hide((short) 955);
        game.hide((short) 969);
        game.hide((short) 956);
        // purchaseOrder is already null here, so mode 25 shows text 427, and other modes show 425
        // because backPressed was just set.
        if ((purchaseOrder != null && (purchaseOrder.amount > 0 && purchaseOrder.amount != 111))
                || (purchaseOrder == null && game.state.mode == 25)) {

            game.setText(764, game.texts[427]);

        } else if (game.state.mode != 25 && backPressed) {

            game.setText(764, game.texts[425]);
        }
        game.show((short) 982);
    }

    /**
     * Closes the order and, in cash games, copies potSeat to pot, then shows text 426 in panel
     * 982. Unlike c, it leaves backPressed untouched.
     */
    public final void d() {
        cancelled = true;

        game.state.locked = false;
        game.closePurchase();
        if (purchaseOrder != null) {
            purchaseOrder = null;
        }
        if (game.state.cashGame) {
            game.state.pot = game.state.potSeat;
            game.state.refresh();
        }
        game.setText(760, game.texts[3]);
        if (game.state.mode == 25) {
            game.setText(761, game.texts[19]);
        } else {
            game.setText(761, game.texts[15]);
        }
        game.hide((short) 955);
        game.hide((short) 969);
        game.hide((short) 956);
        game.setText(764, game.texts[426]);
        game.show((short) 982);
    }

    public final void selectPrevious() {
        int menuState = game.state.menuState;
        if (menuState == 0) {
            game.activate((short) 1155);
        } else if (menuState == 1) {
            game.activate((short) 954);
        }
    }

    /**
     * lastKey 38 forces menuState back to 0, both locally and in game state, before the dispatch.
     */
    public final void selectNext() {
        int menuState = game.state.menuState;
        int lastKey = game.state.lastKey;
        if (lastKey == 38) {
            menuState = 0;
            game.state.menuState = 0;
        }
        if (menuState == 0) {
            game.activate((short) 1154);
        } else if (menuState == 1) {
            game.activate((short) 950);
        }
    }
}
