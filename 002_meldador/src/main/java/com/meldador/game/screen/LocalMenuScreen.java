package com.meldador.game.screen;

import com.meldador.core.GameContext;
import com.meldador.ui.ActionMenu;

public final class LocalMenuScreen extends BaseScreen {
    private short[] optionIds;
    private byte itemCount;
    private String[] options;
    private byte stringCount;

    private short[] titleIds;
    private GameContext context;

    public LocalMenuScreen(GameContext context) {
        this.context = context;
        this.nextScreen = 8;
        if (this.context.session.offline) {
            // The fourth label, strings[246], exists only offline. stringCount must match how many
            // entries of options get filled.
            this.stringCount = 4;
        }
        else {
            this.stringCount = 3;
        }
        // The number of control ids comes from stored value 961, index 0. Ids 963 to 966 are
        // always written, and 967 only when the count exceeds 4.
        this.itemCount = (byte) this.context
                .readValue((short) 961, (byte) 0);
        this.options = new String[this.stringCount];
        this.options[0] = this.context.strings[248];
        this.options[1] = this.context.strings[249];
        if (this.context.session.offline) {
            this.options[2] = this.context.strings[247];
        }
        else {
            this.options[2] = this.context.strings[251];
        }
        if (this.context.session.offline) {
            this.options[3] = this.context.strings[246];
        }
        this.optionIds = new short[this.itemCount];
        this.optionIds[0] = 963;
        this.optionIds[1] = 964;
        this.optionIds[2] = 965;
        this.optionIds[3] = 966;
        if (this.itemCount > 4) {
            this.optionIds[4] = 967;
        }
        this.titleIds = new short[2];
        this.titleIds[0] = 951;
        this.titleIds[1] = 956;
    }

    public final void onEnter() {
        // A fresh ActionMenu is made on every entry, whereas ServerMenuScreen reuses the one built
        // in its constructor.
        this.menu = new ActionMenu(this.context);
        this.menu.setup(this.itemCount, this.options, this.optionIds,
                        this.stringCount, this.titleIds);
        this.context.setText(758,
                             this.context.strings[245]);
        this.context.showControl((short) 864);
        this.context.showControl((short) 940);
        this.context.sendEvent((short) 948);
        this.context.setText(760,
                             this.context.strings[3]);
        this.context.setText(761,
                             this.context.strings[19]);
    }

    public final void onExit() {
        this.context.setText(758, "");
        this.context.clearEvent((short) 948);
        this.context.hideControl((short) 864);
        this.context.hideControl((short) 940);
        this.context.setText(760, " ");
        this.context.setText(761, " ");
        GameContext.clearScreen();
    }

    public final void onKey(int keyCode) {
        switch (keyCode) {
        // Two key codes move up, three confirm and two move down.
        case 16384:
        case 536870912:
            this.menu.moveUp();
            break;

        case 131072:
        case 67108864:
        case 8388608:
            switch (this.menu.selected()) {
            // Each confirm clears extraMenuIds before sending its event, so onLeft and onRight
            // start again from state 0.
            case 0:
                this.context.session.extraMenuIds = 0;
                this.context.sendEvent((short) 27);
                break;
            case 1:
                this.context.session.extraMenuIds = 0;
                this.context.sendEvent((short) 22);
                break;
            case 2:
                this.context.session.extraMenuIds = 0;
                this.context.sendEvent((short) 25);
                break;
            case 3:
                // Option 3 exists only offline; online it is ignored.
                if (this.context.session.offline) {
                    this.context.session.extraMenuIds = 0;
                    this.context.sendEvent((short) 26);
                }
                break;
            }
            break;

        case 1048576:
        case 1073741824:
            this.menu.moveDown();
            break;
        }
    }

    public final void onLeft() {
        int state;

        // State 0 sends 1085 and advances to state 1. State 1 sends 946 and stays there. Any other
        // value does nothing.
        if ((state = this.context.session.extraMenuIds) == 0) {
            this.context.sendEvent((short) 1085);
            this.context.session.extraMenuIds = 1;
        }
        else if (state == 1) {
            this.context.sendEvent((short) 946);
        }
    }

    public final void onRight() {
        int state;

        // Mirrors onLeft with 1084 and 942, but never changes the state.
        if ((state = this.context.session.extraMenuIds) == 0) {
            this.context.sendEvent((short) 1084);
        }
        else if (state == 1) {
            this.context.sendEvent((short) 942);
        }

    }

}
