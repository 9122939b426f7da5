/*
 * Lets the player pick one of twelve items in a scrolling list and commits the choice, locally or
 * through a PendingAction when the session is online. onEnter builds the ItemScroller over the
 * twelve row elements, restores an earlier choice and binds the rows for tapping, while onTap and
 * the scroll keys move scroller.selected. A confirm key stores the choice. Offline it is confirmed
 * at once and the session changes state; online the screen waits until onDisconnect or onCancel
 * ends the wait. The transitioning, showHint and pending fields carry this state between calls.
 */
package com.meldador.game.screen;

import com.meldador.service.PendingAction;
import com.meldador.core.GameContext;
import com.meldador.ui.ItemScroller;

public final class ItemListScreen2 extends BaseScreen {

    /**
     * Element ids of the twelve list rows in item order, so index i here is item i.
     */
    private short[] ingredientIds;
    private ItemScroller scroller;
    private int selectedIndex;
    private GameContext context;
    /**
     * Set once a choice is committed offline or a wait has ended; confirm keys then leave the
     * screen instead of choosing again.
     */
    private boolean transitioning;
    /**
     * Set only by onDisconnect. It selects text 425 there, and outside mode 25 it makes the next
     * confirm drop online mode.
     */
    private boolean showHint;
    /**
     * Non-null while an online commit is awaited; each place that drops it also calls endWaiting.
     */
    private PendingAction pending;

    public ItemListScreen2(GameContext gameContext) {
        transitioning = false;
        showHint = false;
        pending = null;
        context = gameContext;
        // Only mode 25 has a follow-up screen; other modes set -1.
        if (context.session.gameMode == 25) {
            nextScreen = 17;
        } else {
            nextScreen = -1;
        }

        ingredientIds = new short[12];
        ingredientIds[0] = 914;
        ingredientIds[1] = 915;
        ingredientIds[2] = 916;
        ingredientIds[3] = 917;
        ingredientIds[4] = 918;
        ingredientIds[5] = 919;
        ingredientIds[6] = 920;
        ingredientIds[7] = 921;
        ingredientIds[8] = 922;
        ingredientIds[9] = 923;
        ingredientIds[10] = 924;
        ingredientIds[11] = 925;
    }

    public final void onEnter() {
        // A new scroller is built on each entry, so no scroll position carries over from an
        // earlier visit.
        scroller = new ItemScroller(context, ingredientIds, 12);
        context.setText(758, context.texts[63]);
        context.show((short)864);
        context.show((short)894);
        context.show((short)900);
        context.show((short)913);
        context.show((short)926);
        context.hide((short)939);
        context.setText(760, context.texts[3]);
        // Mode 25 labels the second button with text 19 and other modes use text 15, the same
        // split onDisconnect and onCancel keep.
        if (context.session.gameMode == 25) {
            context.setText(761, context.texts[19]);
        } else {
            context.setText(761, context.texts[15]);
        }

        context.show((short)880);
        // 9999 marks an item that has not been chosen.
        int selection = 0;
        int confirmed = context.session.confirmedItem;
        int chosen = context.session.chosenItem;
        int fallback = context.session.fallbackItem;
        // Online, a chosen item wins, then a fallback that is neither -1 nor 9999. Otherwise a
        // chosen item is used only when it differs from the confirmed one. Example: offline with
        // confirmed and chosen both 3, no branch matches and the list starts at item 0.
        if (context.session.onlineMode && chosen != 9999) {
            selection = chosen;
        } else if (context.session.onlineMode && chosen == 9999 && fallback != -1 && fallback != 9999) {
            selection = fallback;
        } else if (confirmed != chosen && chosen != 9999) {
            selection = chosen;
        } else if (confirmed == 9999 && chosen != 9999) {
            selection = chosen;
        }

        scroller.selected = selection;
        scroller.update();
        // The twelve tap targets 901..912 are all bound to 57, and onTap maps them back to item
        // indexes.
        context.bind((short) 901, (short) 57);
        context.bind((short) 902, (short) 57);
        context.bind((short) 903, (short) 57);
        context.bind((short) 904, (short) 57);
        context.bind((short) 905, (short) 57);
        context.bind((short) 906, (short) 57);
        context.bind((short) 907, (short) 57);
        context.bind((short) 908, (short) 57);
        context.bind((short) 909, (short) 57);
        context.bind((short) 910, (short) 57);
        context.bind((short) 911, (short) 57);
        context.bind((short) 912, (short) 57);
    }

    public final void onExit() {
        // Drops an outstanding online commit by stopping the wait and clearing the session's
        // pending record before leaving.
        if (pending != null) {
            pending = null;
            context.endWaiting();
            context.session.clearPending();
        }

        context.session.spectator = false;
        context.hide((short) 864);
        context.hide((short)894);
        context.hide((short)880);
        context.restoreView();
        GameContext.invalidate();
    }

    public final void onTap() {
        // Any non-negative hit changes the selection; ids outside 901..912 fall to the default and
        // select item 0.
        short hit = context.hitTest(context.pointerX, context.pointerY);
        if (hit >= 0) {
            // Tapped element 901..912 selects item 0..11.
            int index;
            switch (hit) {
                case 901:
                    index = 0;
                    break;
                case 902:
                    index = 1;
                    break;
                case 903:
                    index = 2;
                    break;
                case 904:
                    index = 3;
                    break;
                case 905:
                    index = 4;
                    break;
                case 906:
                    index = 5;
                    break;
                case 907:
                    index = 6;
                    break;
                case 908:
                    index = 7;
                    break;
                case 909:
                    index = 8;
                    break;
                case 910:
                    index = 9;
                    break;
                case 911:
                    index = 10;
                    break;
                case 912:
                    index = 11;
                    break;
                default:
                    index = 0;
                    break;
            }
            scroller.selected = index;
            scroller.update();
        }
    }

    public final void onRight() {
        int menuState = context.session.extraMenuIds;
        // Arriving from screen 38 forces the menu state back to 0 before choosing between triggers
        // 1084 and 895.
        if (context.session.previousScreen == 38) {
            menuState = 0;
            context.session.extraMenuIds = 0;
        }

        if (menuState == 0) {
            context.trigger((short)1084);
        } else if (menuState == 1) {
            context.trigger((short)895);
        }

    }

    public final void onLeft() {
        if (context.session.extraMenuIds == 0) {
            context.trigger((short)1085);
        } else if (context.session.extraMenuIds == 1) {
            context.trigger((short)899);
        }

    }

    public final void onKey(int key) {
        switch (key) {
            case 0x4000:
            case 0x20000000:
                scroller.scrollForward();
                return;
            case 0x10000:
            case 0x8000000:
                scroller.pageForward();
                return;
            case 0x20000:
            case 0x800000:
            case 0x4000000:
                // While an online commit is pending and not yet ended, confirm keys are ignored.
                // Once transitioning, outside mode 25 the key fires trigger 8, first dropping
                // online mode if a disconnect was shown; in mode 25 it breaks out to trigger 17.
                if (pending != null || transitioning) {
                    if (!transitioning)
                        return;

                    if (context.session.gameMode != 25) {
                        if (showHint && context.session.onlineMode) {
                            context.session.onlineMode = false;
                        }

                        context.trigger((short)8);
                        return;
                    }
                    break;
                } else {
                    // On the first confirm, the scroller's selection is recorded as the chosen
                    // item and saved before the commit path is picked.
                    selectedIndex = scroller.selected;
                    context.session.chosenItem = selectedIndex;

                    context.session.save();
                    // Online, the rows are hidden and replaced by text 64 in element 939, the
                    // buttons are blanked, and a PendingAction starts with the session in
                    // spectator mode. transitioning stays false, so further confirms are ignored
                    // until onDisconnect or onCancel.
                    if (context.session.onlineMode) {
                        context.hide((short) 900);
                        context.hide((short) 913);
                        context.hide((short) 926);
                        context.setText(764, context.texts[64]);
                        context.show((short) 939);
                        context.setText(760, "");
                        context.setText(761, "");
                        if (pending != null) {
                            context.endWaiting();
                            pending = null;
                        }

                        pending = new PendingAction(context);
                        context.session.spectator = true;
                        context.beginWaiting();
                        transitioning = false;
                        return;
                    }

                    // Offline, the choice is confirmed immediately and the session moves to state
                    // 5.
                    transitioning = true;
                    context.session.confirmedItem = context.session.chosenItem;
                    if (pending != null) {
                        context.endWaiting();
                        pending = null;
                    }

                    context.session.changeState(5);
                    return;
                }
            case 0x40000:
            case 0x10000000:
                scroller.pageBack();
                return;
            case 0x100000:
            case 0x40000000:
                scroller.scrollBack();
                return;
            case 0x1000000:
            case 0x2000000:
                // Ignored while spectating an online commit; otherwise fires trigger 43, or
                // trigger 17 in mode 25.
                if (!context.session.spectator) {
                    if (context.session.gameMode != 25) {
                        context.trigger((short) 43);
                        return;
                    }
                    break;
                }
                return;
            default:
                return;
        }

        // Reached only from the two mode 25 breaks above.
        context.trigger((short)17);
    }

    /**
     * Ends an online wait. transitioning and showHint make the next confirm leave the screen, and
     * the buttons are relabelled per mode. Since pending is cleared first, the message becomes
     * text 427 in mode 25 and text 425 otherwise.
     */
    public final void onDisconnect() {
        transitioning = true;
        showHint = true;
        context.session.spectator = false;
        if (pending != null) {
            context.endWaiting();
            pending = null;
        }

        if (context.session.gameMode == 25) {
            context.setText(760, context.texts[3]);
            context.setText(761, context.texts[19]);
        } else {
            context.setText(760, context.texts[192]);
            context.setText(761, context.texts[15]);
        }

        context.hide((short) 900);
        context.hide((short) 913);
        context.hide((short) 926);
        if (pending != null && pending.status > 0 && pending.status != 111 || pending == null && context.session.gameMode == 25) {
            context.setText(764, context.texts[427]);
        } else if (context.session.gameMode != 25 && showHint) {
            context.setText(764, context.texts[425]);
        }

        context.show((short)939);
    }

    /**
     * Ends an online wait by cancellation. An online session still confirms and saves the chosen
     * item before text 426 replaces the rows, and transitioning makes the next confirm leave the
     * screen.
     */
    public final void onCancel() {
        transitioning = true;
        context.session.spectator = false;
        context.endWaiting();
        if (pending != null) {
            pending = null;
        }

        if (context.session.onlineMode) {
            context.session.confirmedItem = context.session.chosenItem;
            context.session.save();
        }

        context.setText(760, context.texts[3]);
        if (context.session.gameMode == 25) {
            context.setText(761, context.texts[19]);
        } else {
            context.setText(761, context.texts[15]);
        }

        context.hide((short) 900);
        context.hide((short) 913);
        context.hide((short) 926);
        context.setText(764, context.texts[426]);
        context.show((short) 939);
    }
}
