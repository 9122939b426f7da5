/*
 * Shows itemCount rows and hands the index of the chosen row to the session. onEnter opens a
 * ConfirmDialog and marks the session as spectator while it waits. onRefresh closes the dialog and
 * fills the menu from the public labels and defaultIndex, so those must be set before it runs.
 * onFailure closes the dialog and shows an error text. Confirm stores the row in
 * session.selectedItem and runs action 20, back runs action 18, and onLeft and onRight branch on
 * session.extraMenuIds.
 */
package com.meldador.game.screen;

import com.meldador.core.GameContext;
import com.meldador.dialog.ConfirmDialog;
import com.meldador.ui.ActionMenu;

/**
 * This screen displays a list of items to select from.
 */
public final class ItemListScreen extends BaseScreen {

    private GameContext canvas;
    
    private short[] ids;
    private ConfirmDialog dialog;
    
    public String[] labels;
    public int[] values;
    
    private short[] extraIds;
    private byte itemCount;

    public byte defaultIndex;

    public ItemListScreen(GameContext input) {
        this.canvas = input;
        super.nextScreen = 18;

        // Slots 0 to 3 are always written, so itemCount must be at least 4; a fifth row id is set
        // only when there is room.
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

        // Two fixed extra element ids are passed to setItems with the rows.
        this.extraIds = new short[2];
        this.extraIds[0] = 951;
        this.extraIds[1] = 956;

        this.menu = new ActionMenu(this.canvas);
        dialog = null;
        values = null;
        labels = null;
    }


    public final void onEnter() {
        canvas.openDialog();
        dialog = new ConfirmDialog(canvas);

        canvas.session.spectator = true;
        canvas.setLabel(758, canvas.texts[233]);
        canvas.show((short) 864);
        canvas.setLabel(759, canvas.texts[235]);
        canvas.show((short) 877);
        canvas.setLabel(761, canvas.texts[19]);
        canvas.show((short) 879);
    }


    public final void onExit() {
        // Close the pending dialog
        if (dialog != null) {
            dialog = null;
            canvas.closeDialog();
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
        // Hide listing message
        canvas.closeDialog();
        canvas.session.spectator = false;
        canvas.hide((short) 877);

        this.menu.setItems(itemCount, labels, ids, defaultIndex, extraIds);

        canvas.show((short) 940);
        canvas.setLabel(760, canvas.texts[3]);
        canvas.setLabel(761, canvas.texts[19]);
        canvas.runAction((short) 948);
    }

    public final void onFailure() {
        canvas.closeDialog();
        canvas.session.spectator = false;
        canvas.setLabel(759, canvas.texts[236]);
    }

    public final void onKey(int key) {
        int value = 0;

        switch (key) {
        case 16384:
        case 536870912:
            this.menu.selectPrevious();
            break;

            case 1048576:
            case 1073741824:
                this.menu.selectNext();
                break;

                case 8388608:
                case 67108864:
                case 131072:
                    // A negative result means no row is highlighted, and confirm is then ignored.
                    if ((value = this.menu.getSelected()) >= 0) {
                        canvas.session.selectedItem = value;
                        canvas.session.extraMenuIds = 0;
                        canvas.runAction((short) 20);
                    }
                    break;

                    case 16777216:
                        canvas.session.spectator = false;
                        // Setting extraMenuIds to 1 makes onLeft and onRight use actions 946 and
                        // 942.
                        canvas.session.extraMenuIds = 1;
                        canvas.runAction((short) 18);
                        break;
        }

    }


    public final void onLeft() {
        // This local shadows the extraIds field and holds session.extraMenuIds.
        int extraIds = canvas.session.extraMenuIds;

        if (extraIds == 0) {
            canvas.runAction((short) 1085);
        } else if (extraIds == 1) {
            canvas.runAction((short) 946);
        }
    }

    public final void onRight() {
        int extraIds = canvas.session.extraMenuIds;

        if (extraIds == 0) {
            canvas.runAction((short) 1084);
        } else if (extraIds == 1) {
            canvas.runAction((short) 942);
        }
    }

}
