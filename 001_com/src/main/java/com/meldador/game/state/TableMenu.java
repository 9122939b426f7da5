/*
 * Main table menu. The constructor resets and locks the host, then builds parallel label and
 * state-code arrays whose entries depend on the premium flag, `AppConfig.hasBonus` and
 * `AppConfig.allowFold`. Confirming sets game state 1, sets the tourney flag for codes 0x12 and
 * 0xe, and runs the selected code. The back key runs 0x32. Focus changes run commands by game
 * state, and losing focus after `lastAction` 0x26 is treated as state 0.
 */
package com.meldador.game.state;

import com.meldador.core.AppConfig;
import com.meldador.core.GameCanvas;
import com.meldador.ui.ItemGrid;

public final class TableMenu extends BaseState {
    private String[] labels;
    private short[] codes;
    private byte count;
    private short[] actionCodes;
    private short[] stateCodes;
    private GameCanvas host;
    private byte size;

    public TableMenu(GameCanvas host) {
        this.host = host;
		host.reset();
        host.locked = true;
        this.command = -1;
        // Five entries are always present (0xe, 0x15, 0x11, 0x25, 0x26), plus one for each flag.
        // For example, premium with a bonus and fold not allowed gives 8.
        this.count = 5;
        if (host.game.premium) {
            this.count++;
        }
        if (AppConfig.hasBonus) {
            this.count++;
        }
        if (!AppConfig.allowFold) {
            this.count++;
        }
        int idx = 0;
        this.labels = new String[this.count];
        this.stateCodes = new short[this.count];
        // Premium players get a tourney entry (text 6, 0x12) followed by a cash entry (text 7);
        // others get only one entry with text 805. Both cases store code 0xe at the current `idx`
        // on the next line.
        if (host.game.premium) {
            this.labels[0] = host.textTable[6];
            this.stateCodes[idx++] = 0x12;
            this.labels[1] = host.textTable[7];
        } else {
            this.labels[0] = host.textTable[805];
        }
        this.stateCodes[idx++] = 0xe;
        this.labels[idx] = host.textTable[245];
        this.stateCodes[idx++] = 0x15;
        this.labels[idx] = host.textTable[221];
        this.stateCodes[idx++] = 0x11;
        // The entry with code 0x2a appears only when folding is not allowed.
        if (!AppConfig.allowFold) {
            this.labels[idx] = host.textTable[408];
            this.stateCodes[idx++] = 0x2a;
        }
        this.labels[idx] = host.textTable[366];
        this.stateCodes[idx++] = 0x25;
        this.labels[idx] = host.textTable[367];
        this.stateCodes[idx++] = 0x26;
        // The bonus entry is always last, so `idx` is not advanced after it.
        if (AppConfig.hasBonus) {
            this.labels[idx] = AppConfig.extraLabel;
            this.stateCodes[idx] = 0x30;
        }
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
        // The arrays built in the constructor are reused on every enter, so flag changes after
        // construction are not reflected.
        list.setItems(size, labels, codes, count, actionCodes);
        host.setText(758, host.textTable[8]);
        host.show((short) 883);
        host.show((short) 991);
        host.runCommand((short) 999);
        host.setText(760, host.textTable[3]);
        host.show((short) 897);
        host.setText(761, host.textTable[430]);
        host.show((short) 898);
        // Element 886 is shown only when folding is allowed, and `onExit` hides it in every case.
        if (AppConfig.allowFold) {
            host.show((short) 886);
        }
    }

    public void onExit() {
        host.setText(758, "");
        host.unbind((short) 999);
        host.hide((short) 883);
        host.hide((short) 991);
        host.setText(760, " ");
        host.setText(761, " ");
        host.hide((short) 886);
        AppConfig.closeMenu();
    }

    public void onKeyPressed(int keyCode) {
        switch (keyCode) {
            case 131072:
            case 8388608:
            case 67108864:
                int index = list.getSelectedIndex();
                // State and tourney flag are set before the command runs, so the target already
                // sees the chosen mode.
                host.game.state = 1;
                if (stateCodes[index] == 0x12) {
                    host.game.tourney = true;
                } else if (stateCodes[index] == 0xe) {
                    host.game.tourney = false;
                }
                host.runCommand(stateCodes[index]);
                break;
            case 1048576:
            case 1073741824:
                  list.moveUp();
                break;
            case 16384:
            case 536870912:
                  list.moveDown();
                break;
            case 16777216:
                // The back key runs command 0x32.
                host.runCommand((short) 0x32);
                break;
        }
    }

    public void onFocusGained() {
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
        int state = host.game.state;
        // If the last action was 0x26, the game state is forced to 0 so that 0x470 runs.
        if (host.game.lastAction == 0x26) {
            host.game.state = 0;
            state = host.game.state;
        }
        switch (state) {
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
