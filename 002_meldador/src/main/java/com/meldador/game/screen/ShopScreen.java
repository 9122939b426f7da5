/*
 * Lists items for purchase and, on confirm, builds a BattleConfig from the session default slot.
 * It then sends the player to action 16 when chips are short, or charges them and runs action 9.
 * onEnter opens a ListDialog and marks the session as spectator, and onRefresh closes it and
 * resets the labels. onKey reads the public costs and selected fields. onLeft and onRight branch
 * on session.extraMenuIds.
 */
package com.meldador.game.screen;

import com.meldador.core.GameContext;
import com.meldador.dialog.ListDialog;
import com.meldador.ui.ActionMenu;
import com.meldador.poker.table.BattleConfig;
import com.meldador.poker.table.ItemLabels;

/**
 * This screen displays a list of items to be purchased.
 * 
 * A warning is displayed when the player does not have enough chips.
 */
public final class ShopScreen extends BaseScreen {

    public GameContext canvas;
    private ListDialog dialog;

    public short[] ids;
    public short[] extraIds;

    public int[] costs;
    public String[] labels;
    /**
     * Confirm proceeds only while this is above zero, so at its initial -1 the confirm keys do
     * nothing.
     */
    public byte selected = -1;
    public byte itemCount;
    
    
    public ShopScreen(GameContext c) {
        this.canvas = c;
        super.nextScreen = 10;

        // Slots 0 to 3 are always written, so itemCount must be at least 4.
        this.itemCount = (byte) this.canvas.readValue((short) 961, (byte) 0);

        // Element ids of the list rows
        this.ids = new short[itemCount];
        this.ids[0] = 963;
        this.ids[1] = 964;
        this.ids[2] = 965;
        this.ids[3] = 966;
        if (itemCount > 4) {
            this.ids[4] = 967;
        }

        this.extraIds = new short[2];
        this.extraIds[0] = 951;
        this.extraIds[1] = 956;

        this.menu = new ActionMenu(this.canvas);
        this.dialog = null;
    }


    public final void onEnter() {
        canvas.openDialog();
        canvas.setLabel(758, canvas.texts[67]);
        canvas.show((short) 864);
        canvas.setLabel(759, canvas.texts[68]);
        canvas.show((short) 877);
        canvas.setLabel(760, "");
        canvas.setLabel(761, canvas.texts[383]);
        this.dialog = new ListDialog(this.canvas);
        canvas.session.spectator = true;
    }


    public final void onExit() {
        // Close the pending dialog
        if (dialog != null) {
            canvas.closeDialog();
            dialog = null;
            canvas.session.clearPending();
        }

        canvas.disable((short) 948);

        // Hide all options
        canvas.hide((short) 864);
        canvas.hide((short) 940);
        canvas.hide((short) 877);
        canvas.setLabel(760, " ");
        canvas.setLabel(761, " ");
        GameContext.clearState();
    }

    public final void onRefresh() {
        canvas.closeDialog();
        canvas.session.spectator = false;
        canvas.setLabel(760, " ");
        canvas.setLabel(761, canvas.texts[19]);
        canvas.setLabel(759, canvas.texts[20]);
    }


    public final void onKey(int key) {
        int value = 0;
        // A new ItemLabels is built on every key press, so its prices are read fresh each time.
        ItemLabels items = new ItemLabels(canvas);
        
        switch (key) {

        case 16384:
        case 536870912:
            menu.selectPrevious();
            break;

            case 1048576:
            case 1073741824:
                menu.selectNext();
                break;

                case 8388608:
                case 67108864:
                case 131072:
                    if (this.selected <= 0) {
                        break;
                    }
                    value = menu.getSelected();
                    // The row index from the menu is used directly to index costs.
                    canvas.session.targetValue = costs[value];

                    BattleConfig p = new BattleConfig(this.canvas);
                    p.active = true;
                    p.phase = 0;
                    p.slot = canvas.session.defaultConfig.slot;
                    canvas.session.setConfig(p);
                    // The check uses seatWinnings[0], but the charge uses seatWinnings[p.slot].
                    // With 500 chips, a threshold of 100 and slot 2 priced at 300, chips fall to
                    // 200.
                    if (canvas.session.chips < items.seatWinnings[0]) {
                        // Not enough chips
                        canvas.session.extraMenuIds = 0;
                        canvas.runAction((short) 16);
                    } else {
                        // Pay for the item
                        canvas.session.chips -= items.seatWinnings[p.slot];
                        // The reduced chip count is committed before action 9 runs.
                        canvas.session.commit();
                        canvas.session.extraMenuIds = 0;
                        canvas.runAction((short) 9);
                    }
                    break;

                    case 16777216:
                        canvas.session.extraMenuIds = 1;
                        canvas.runAction((short) 10);
                        break;
        }

    }


    public final void onLeft() {
        int value = canvas.session.extraMenuIds;

        if (value == 0) {
            canvas.runAction((short) 1085);
        }
        else if (value == 1) {
            canvas.runAction((short) 946);
        }
    }

    public final void onRight() {
        int value = canvas.session.extraMenuIds;

        if (value == 0) {
            canvas.runAction((short) 1084);
        } else if (value == 1) {
            canvas.runAction((short) 942);
        }
    }
}
