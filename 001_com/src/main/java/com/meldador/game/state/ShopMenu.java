/*
 * Shop list with four entries, or five for premium players, built on each enter. Each label is
 * paired with a command code, and confirming runs the code at the selected position. Up and down
 * move the `ItemGrid` selection, and `onExit` clears the texts, hides the elements and pops the
 * screen.
 */
package com.meldador.game.state;

import com.meldador.core.GameCanvas;
import com.meldador.ui.ItemGrid;

public final class ShopMenu extends BaseState {
    private byte count;
    private short[] codes;
    private short[] actionCodes;
    /**
     * Command codes parallel to `labels`; `onKeyPressed` passes the selected one to `runCommand`.
     */
    private short[] icons;
    private String[] labels;
    private GameCanvas host;
    /**
     * Visible row count from host value 1012; at least 4 are needed because `codes` indices 0 to 3
     * are always set.
     */
    private byte size;

    public ShopMenu(GameCanvas host) {
        this.host = host;
        this.command = 8;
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
        // Premium is checked again when filling entries, so the count and the array contents stay
        // in step.
        if (!host.game.premium) {
            count = 4;
        } else {
            count = 5;
        }
        labels = new String[count];
        icons = new short[count];
        labels[0] = host.textTable[219];
        icons[0] = 6;
        labels[1] = host.textTable[220];
        icons[1] = 7;
        labels[2] = host.textTable[378];
        icons[2] = 39;

        // Non-premium puts text 357 (code 35) at position 3. Premium inserts text 348 (code 34)
        // there and moves 357 to position 4.
        if (!host.game.premium) {
            labels[3] = host.textTable[357];
            icons[3] = 35;
        } else {
            labels[3] = host.textTable[348];
            icons[3] = 34;
            labels[4] = host.textTable[357];
            icons[4] = 35;
        }

        list.setItems(size, labels, codes, count, actionCodes);
        host.setText(758, host.textTable[221]);
        host.show((short) 883);
        host.show((short) 991);
        host.runCommand((short) 999);
        host.setText(760, host.textTable[3]);
        host.setText(761, host.textTable[19]);
        host.show((short) 898);
    }

    public void onExit() {
        host.setText(758, "");
        host.unbind((short) 999);
        host.hide((short) 883);
        host.hide((short) 991);
        host.setText(760, " ");
        host.setText(761, " ");
        host.hide((short) 1020);
        GameCanvas.popScreen();
    }

    public void onKeyPressed(int keyCode) {
        switch (keyCode) {
            case 131072:
            case 8388608:
            case 67108864:
                int index = list.getSelectedIndex();
                // The selected position indexes `icons` directly to pick the command.
                host.runCommand(icons[index]);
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
        // Only state 1 reacts to focus changes here; every other state does nothing.
        switch (host.game.state) {
            case 1:
                host.runCommand((short) 0x3e5);
                break;
        }
    }

    public void onFocusLost() {
        switch (host.game.state) {
            case 1:
                host.runCommand((short) 0x3e1);
                break;
        }
    }
}
