/*
 * Menu of entries whose ids are loaded from the app config each time it is entered. `onEnter`
 * stores the ids in `AppConfig.selectedIds`, builds labels from the first label table and fills
 * the shared `ItemGrid`. Confirming runs the selected id as a command, records `lastAction` and
 * saves the game. Up and down move the selection, and `onExit` clears the texts and closes the
 * menu.
 */
package com.meldador.game.state;

import com.meldador.OMApp;
import com.meldador.core.AppConfig;
import com.meldador.core.GameCanvas;
import com.meldador.ui.ItemGrid;

public final class ModeMenu extends BaseState {
    private byte count;
    private short[] codes;
    private short[] actionCodes;
    private String[] labels;
    private GameCanvas host;
    private byte size;

    public ModeMenu(GameCanvas host) {
        this.host = host;
         this.command = -1;
        // Visible row count from host value 1012; `codes` indices 0 to 3 are always written, so it
        // must be at least 4.
        this.size = (byte) host.readValue((short) 1012, (byte) 0);
        this.codes = new short[this.size];
        this.codes[0] = (short) 1014;
        this.codes[1] = (short) 1015;
        this.codes[2] = (short) 1016;
        this.codes[3] = (short) 1017;
        if (this.size > 4) {
            this.codes[4] = (short) 1018;
        }
        this.actionCodes = new short[2];
        this.actionCodes[0] = (short) 1002;
        this.actionCodes[1] = (short) 1007;
        this.list = new ItemGrid(host);
    }

    public void onEnter() {
        // The ids go into a static field that `onKeyPressed` reads, so `onEnter` must run before
        // any confirm key.
        AppConfig.selectedIds = AppConfig.loadIds(OMApp.config);
        // The entry count is cast to a byte, so it follows the loaded id array length only up to
        // 127.
        count = (byte) AppConfig.selectedIds.length;
        labels = new String[count];
        for (int i = 0; i < count; i++) {
            labels[i] = AppConfig.labelTable[0][AppConfig.selectedIds[i]];
        }
        list.setItems(size, labels, codes, count, actionCodes);
        host.setText(758, " ");
        host.show((short) 883);
        host.show((short) 991);
        host.runCommand((short) 999);
        host.setText(760, "ok");
        host.setText(761, " ");
        host.hide((short) 898);
        host.show((short) 897);
    }

    public void onExit() {
        host.setText(758, "");
        host.unbind((short) 999);
        host.hide((short) 883);
        host.hide((short) 991);
        host.setText(760, " ");
        host.setText(761, " ");
        AppConfig.closeMenu();
    }

    public void onKeyPressed(int keyCode) {
        switch (keyCode) {
            case 131072:
            case 8388608:
            case 67108864:
                int index = list.getSelectedIndex();
                // The selected position indexes the id array directly, and that id is run as the
                // command.
                host.runCommand(AppConfig.selectedIds[index]);
                // `lastAction` becomes 34 when a fold is pending, otherwise 0, and is saved in
                // both cases.
                if (host.game.foldPending) {
                    host.game.lastAction = 34;
                    host.game.save();
                    break;
                }
                host.game.lastAction = 0;
                host.game.save();
                break;
            case 1048576:
            case 1073741824:
                list.moveUp();
                break;
            case 16384:
            case 536870912:
                list.moveDown();
                break;
        }
    }

    public void onFocusGained() {
        // State is set to 0 before the switch, so focus gain always runs 0x471.
        host.game.state = 0;
        switch (host.game.state) {
            case 0:
                host.runCommand((short) 0x471);
                return;
            case 1:
                host.runCommand((short) 0x3e5);
                return;
            default:
                return;
        }
    }

    public void onFocusLost() {
        // As in focus gain, forcing state 0 makes this always run 0x470.
        host.game.state = 0;
        switch (host.game.state) {
            case 0:
                host.runCommand((short) 0x470);
                return;
            case 1:
                host.runCommand((short) 0x3e1);
                return;
            default:
                return;
        }
    }
}
