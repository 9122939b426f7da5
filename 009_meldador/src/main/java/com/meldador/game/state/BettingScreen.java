package com.meldador.game.state;

import com.meldador.core.DeleteFriendsHandler;
import com.meldador.core.ItemPicker;
import com.meldador.buddy.BuddyList;
import com.meldador.buddy.PagedMenu;
import com.meldador.grid.GameEngine;

// List screen: an entry is chosen, then confirmed, which opens a dialog for it
public final class BettingScreen extends BaseMenu {
    private GameEngine game;
    private ItemPicker tableView;           // created while the screen is shown
    private DeleteFriendsHandler betDialog; // dialog opened for the confirmed entry
    private BuddyList betState;             // passed to the dialog
    private int selectedSeat;               // index of the chosen entry, -1 = none selected
    private boolean seatPending;            // true while a chosen entry waits for confirmation
    public String[] labels;                 // entry labels
    public int[] values;                    // value passed to the dialog for each entry
    private short[] itemIds;                // element ids of the visible list rows
    public byte count;                      // number of entries (-1 = none loaded yet)
    private short[] keyBindings;            // element ids handed to the list with the rows
    private byte keyCount;                  // number of visible list rows

    public BettingScreen(GameEngine game) {
        this.game = game;
        this.actionId = 17;
        tableView = null;
        betDialog = null;
        values = null;
        betState = new BuddyList();
        selectedSeat = -1;                                                              // no entry chosen yet
        seatPending = false;
        count = -1;                                                                     // no entries loaded yet
        keyCount = (byte) game.getElementValue((short) 1026, (byte) 0);
        itemIds = new short[keyCount];
        itemIds[0] = 1028; itemIds[1] = 1029; itemIds[2] = 1030; itemIds[3] = 1031;
        if (keyCount > 4) itemIds[4] = 1032;
        keyBindings = new short[2];
        keyBindings[0] = 1016;
        keyBindings[1] = 1021;
        this.list = null;
    }

    // Shows the screen and creates the list
    public final void show() {
        game.setText(758, game.strings[348]);
        game.setText(760, " ");
        game.setText(761, game.strings[19]);
        game.showElement((short) 911);
        game.showElement((short) 912);
        game.setText(759, game.strings[322]);
        game.showElement((short) 897);
        game.showElement((short) 909);
        game.openDialog();
        tableView = new ItemPicker(game);
        game.state.dialogOpen = true;
        this.list = new PagedMenu(game);
        this.list.setSelectColor(255, 255, 0);
        this.list.setTextColor(128, 128, 128);
    }

    // Hides the screen and clears its UI elements
    public final void hide() {
        if (tableView != null) { game.closeDialog(); tableView = null; game.state.clearPending(); }
        game.setText(758, "");
        game.stopAction((short) 1013);
        game.hideElement((short) 897);
        game.hideElement((short) 1005);
        game.setText(760, " ");
        game.setText(761, " ");
        game.runAction((short) 1097);
        game.hideElement((short) 909);
        GameEngine.releaseScreen();
    }

    // Handles key presses: navigation, choosing and confirming an entry, and cancel
    public final void onKeyEvent(int keyCode) {
        switch (keyCode) {
            case 16384:
            case 536870912:
                if (count <= 0) break;
                list.next();
                return;
            case 131072:
            case 8388608:
            case 67108864: {
                if (game.state.dialogOpen) return;                 // ignore while a dialog is open
                if (selectedSeat == -1 && !seatPending && count > 0) {
                    selectedSeat = list.selectCurrent();
                    seatPending = true;                           // now waiting for confirmation
                    game.setText(761, game.strings[347]);
                    game.setText(384, game.strings[349]);
                    game.runAction((short) 1096);
                    return;
                }
                if (selectedSeat != -1 && seatPending) {
                    game.setText(760, " ");
                    game.setText(761, " ");
                    game.setText(384, game.strings[351]);
                    betDialog = new DeleteFriendsHandler(game, betState, values[selectedSeat]);
                    game.state.dialogOpen = true;
                    selectedSeat = -1;
                    seatPending = false;
                    break;
                }
            }
            break;
            case 1048576:
            case 1073741824:
                if (count <= 0) break;
                list.previous();
                return;
            case 16777216:
            case 33554432:
                if (!seatPending) {
                    game.state.clearPending();
                    game.state.transition = 1;
                    game.runAction((short) 17);
                } else if (seatPending) {
                    if (count > 0) game.setText(760, game.strings[350]);
                    else game.setText(760, " ");
                    game.setText(761, game.strings[19]);
                    game.runAction((short) 1097);
                    seatPending = false;
                    selectedSeat = -1;
                }
                return;
        }
    }

    // Called when the dialog finishes — refreshes the list or shows the empty prompt
    public final void submitBet() {
        game.closeDialog();
        game.state.dialogOpen = false;
        if (count > 0) {
            seatPending = false;
            selectedSeat = -1;
            list.setItems(keyCount, labels, itemIds, count, keyBindings);
            game.setText(760, game.strings[350]);
            game.setText(761, game.strings[19]);
            game.hideElement((short) 909);
            game.runAction((short) 1097);
            game.showElement((short) 1005);
            game.runAction((short) 1013);
        } else {
            seatPending = false;
            selectedSeat = -1;
            game.runAction((short) 1097);
            resetPrompt();
        }
        if (tableView != null) tableView = null;
        if (betDialog != null) betDialog = null;
    }

    // Closes the dialog and shows the result prompt
    public final void showResult() {
        game.closeDialog();
        game.state.dialogOpen = false;
        game.setText(759, game.strings[324]);
        game.setText(760, " ");
        game.setText(761, game.strings[19]);
    }

    // Closes the dialog and shows the prompt used when there are no entries
    public final void resetPrompt() {
        game.closeDialog();
        game.state.dialogOpen = false;
        game.hideElement((short) 1005);
        game.runAction((short) 1097);
        game.setText(759, game.strings[327]);
        game.showElement((short) 909);
        game.setText(760, " ");
        game.setText(761, game.strings[19]);
    }

    public final void onPrev() {
        int w; if ((w = game.state.transition) == 0) {} else if (w == 1) game.runAction((short) 1011);
    }

    public final void onNext() {
        int w; if ((w = game.state.transition) == 0) {} else if (w == 1) game.runAction((short) 1007);
    }
}
