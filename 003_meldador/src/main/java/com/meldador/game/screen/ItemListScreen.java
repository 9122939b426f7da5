/*
 * Shows a twelve-entry WheelSelector of fixed ids and places its cursor from the values stored in
 * gameState. On confirm it either opens a PopupDialog, when a save exists, or stores the choice
 * and moves gameState to state 5. The busy and popup fields gate confirm keys. While a popup is
 * open, confirm does nothing. Once busy is set, confirm leaves the screen. showPrompt and
 * showSummary close the popup, set busy and swap the labels, and the next confirm then dispatches
 * onward. gameState.kind 25 selects a different screen id, labels and exit events.
 */
package com.meldador.game.screen;

import com.meldador.config.GameScreen;
import com.meldador.game.WheelSelector;
import com.meldador.net.PopupDialog;

public final class ItemListScreen extends BaseScreen {
    private WheelSelector menu3;
    private short[] ids;
    private int index;
    private boolean busy = false;
    private boolean skipped = false;
    private PopupDialog popup = null;
    private GameScreen context;

    public ItemListScreen(GameScreen context) {
        this.context = context;
        // Kind 25 uses screen id 17. Every other kind gets -1.
        if (this.context.gameState.kind == 25) {
            screenId = 17;
        } else {
            screenId = -1;
        }
        ids = new short[12];
        ids[0] = 901;
        ids[1] = 902;
        ids[2] = 903;
        ids[3] = 904;
        ids[4] = 905;
        ids[5] = 906;
        ids[6] = 907;
        ids[7] = 908;
        ids[8] = 909;
        ids[9] = 910;
        ids[10] = 911;
        ids[11] = 912;
    }

    @Override
    public final void enter() {
        // The wheel is rebuilt on each enter, so its cursor is always set fresh below.
        menu3 = new WheelSelector(context, ids, 12);
        context.setLabel(758, context.strings[63]);
        context.clearFlagBit((short) 851);
        context.clearFlagBit((short) 881);
        context.clearFlagBit((short) 887);
        context.clearFlagBit((short) 900);
        context.clearFlagBit((short) 913);
        context.setFlagBit((short) 926);
        context.setLabel(760, context.strings[3]);
        if (context.gameState.kind == 25) {
            context.setLabel(761, context.strings[19]);
        } else {
            context.setLabel(761, context.strings[15]);
        }
        context.clearFlagBit((short) 867);
        int cursor = 0;
        int prev = context.gameState.prevValue;
        int cur = context.gameState.selectedValue;
        int alt = context.gameState.altValue;
        boolean hasSave = context.gameState.hasSave;
        // 9999 and -1 mark a value that is not set
        if (hasSave && cur != 9999) {
            cursor = cur;
        } else if (hasSave && cur == 9999 && alt != -1 && alt != 9999) {
            cursor = alt;
        } else if (prev != cur && cur != 9999) {
            cursor = cur;
        } else if (prev == 9999 && cur != 9999) {
            cursor = cur;
        } else {
            cursor = 0;
        }
        menu3.cursor = cursor;
        menu3.render();
    }

    @Override
    public final void exit() {
        // An open popup is dropped here, which also restores the cursor and resets gameState.
        if (popup != null) {
            popup = null;
            context.showCursor();
            context.gameState.reset();
        }
        context.gameState.popupOpen = false;
        context.setFlagBit((short) 851);
        context.setFlagBit((short) 881);
        context.setFlagBit((short) 867);
        GameScreen.releaseSounds();
    }

    @Override
    public final void onEvent(int key) {
        switch (key) {
            case 16384:
            case 536870912:
                menu3.previous();
                return;
            case 65536:
            case 134217728:
                menu3.stepForward();
                return;
            case 262144:
            case 268435456:
                menu3.stepBack();
                return;
            case 1048576:
            case 1073741824:
                menu3.next();
                return;
            case 131072:
            case 8388608:
            case 67108864:
                // The first confirm with no popup and busy false records the selection.
                if (popup == null && !busy) {
                    index = menu3.cursor;
                    context.gameState.selectedValue = index;
                    context.gameState.refresh();
                    if (context.gameState.hasSave) {
                        context.setFlagBit((short) 887);
                        context.setFlagBit((short) 900);
                        context.setFlagBit((short) 913);
                        context.setLabel(764, context.strings[64]);
                        context.clearFlagBit((short) 926);
                        context.setLabel(760, "");
                        context.setLabel(761, "");
                        if (popup != null) {
                            context.showCursor();
                            popup = null;
                        }
                        popup = new PopupDialog(context);
                        context.gameState.popupOpen = true;
                        context.hideCursor();
                        // busy stays false while the popup is open. The next confirm then matches
                        // neither branch and is ignored until showPrompt or showSummary runs.
                        busy = false;
                    } else {
                        busy = true;
                        // prevValue equals selectedValue after this. On the next enter without a
                        // save, that prev == cur case puts the cursor at 0.
                        context.gameState.prevValue = context.gameState.selectedValue;
                        if (popup != null) {
                            context.showCursor();
                            popup = null;
                        }
                        context.gameState.goTo(5);
                    }
                } else if (busy) {
                    if (context.gameState.kind != 25) {
                        // skipped is set only by showPrompt. With a save, that path clears hasSave
                        // before event 8 is dispatched.
                        if (skipped && context.gameState.hasSave) {
                            context.gameState.hasSave = false;
                        }
                        context.dispatchEventId((short) 8);
                    } else {
                        context.dispatchEventId((short) 17);
                    }
                }
                return;
            case 16777216:
            case 33554432:
                // Back keys are ignored while a popup is open.
                if (!context.gameState.popupOpen) {
                    if (context.gameState.kind != 25) {
                        context.dispatchEventId((short) 43);
                    } else {
                        context.dispatchEventId((short) 17);
                    }
                }
                return;
            default:
        }
    }

    /**
     * Called from outside to finish the popup flow. It marks the screen busy and skipped, so the
     * next confirm leaves the screen.
     */
    public final void showPrompt() {
        busy = true;
        skipped = true;
        context.gameState.popupOpen = false;
        if (popup != null) {
            context.showCursor();
            popup = null;
        }
        if (context.gameState.kind == 25) {
            context.setLabel(760, context.strings[3]);
            context.setLabel(761, context.strings[19]);
        } else {
            context.setLabel(760, context.strings[192]);
            context.setLabel(761, context.strings[15]);
        }
        context.setFlagBit((short) 887);
        context.setFlagBit((short) 900);
        context.setFlagBit((short) 913);
        // popup has already been set to null above, so kind 25 picks strings[427]. Any other kind
        // picks strings[425], because skipped was just set.
        if ((popup != null && popup.code > 0 && popup.code != 111)
                || (popup == null && context.gameState.kind == 25)) {
            context.setLabel(764, context.strings[427]);
        } else if (context.gameState.kind != 25 && skipped) {
            context.setLabel(764, context.strings[425]);
        }
        context.clearFlagBit((short) 926);
    }

    /**
     * Like showPrompt, except skipped is left unchanged. With a save, the chosen value is also
     * copied to prevValue and refreshed.
     */
    public final void showSummary() {
        busy = true;
        context.gameState.popupOpen = false;
        context.showCursor();
        if (popup != null) {
            popup = null;
        }
        if (context.gameState.hasSave) {
            context.gameState.prevValue = context.gameState.selectedValue;
            context.gameState.refresh();
        }
        context.setLabel(760, context.strings[3]);
        if (context.gameState.kind == 25) {
            context.setLabel(761, context.strings[19]);
        } else {
            context.setLabel(761, context.strings[15]);
        }
        context.setFlagBit((short) 887);
        context.setFlagBit((short) 900);
        context.setFlagBit((short) 913);
        context.setLabel(764, context.strings[426]);
        context.clearFlagBit((short) 926);
    }

    @Override
    public final void onLeft() {
        int phase = context.gameState.phase;
        if (phase == 0) {
            context.dispatchEventId((short) 1072);
        } else if (phase == 1) {
            context.dispatchEventId((short) 886);
        }
    }

    @Override
    public final void onRight() {
        int phase = context.gameState.phase;
        // A last key of 38 resets phase to 0, in the field as well, so 1071 is dispatched rather
        // than 882.
        if (context.gameState.lastKey == 38) {
            phase = 0;
            context.gameState.phase = 0;
        }
        if (phase == 0) {
            context.dispatchEventId((short) 1071);
        } else if (phase == 1) {
            context.dispatchEventId((short) 882);
        }
    }
}
