/*
 * Shows a menu of three or four entries. The fourth entry, and a different third label, appear
 * only when the session's extendedMenu flag is set at construction. show builds a new PagedMenu
 * and starts action 1013, and hide stops it. Selecting an entry sets transition 0 and starts an
 * action chosen by the index, and onLeft and onRight then read that transition.
 */
package com.meldador.game.state;

public final class OptionState
        extends BaseMenu {

    private com.meldador.grid.GameEngine context;
    private String[] exit;
    private short[] keyIds;
    private short[] altIds;
    private byte optionCount;
    private byte count;

    public OptionState(com.meldador.grid.GameEngine ctx) {
        context = ctx;
        actionId = 8;
        // extendedMenu is read once here to size the labels; the index-3 case in onKeyEvent checks
        // it again.
        if (context.session.extendedMenu) {
            count = 4;
        } else {
            count = 3;
        }
        optionCount = (byte) context.getLayoutValue((short) 1026, (byte) 0);
        exit = new String[count];
        exit[0] = context.texts[248];
        exit[1] = context.texts[249];
        if (context.session.extendedMenu) {
            exit[2] = context.texts[247];
        } else {
            exit[2] = context.texts[251];
        }
        if (context.session.extendedMenu) {
            exit[3] = context.texts[246];
        }
        // Slots 0 to 3 are written unconditionally, so layout entry 1026 must give at least four.
        keyIds = new short[optionCount];
        keyIds[0] = 1028;
        keyIds[1] = 1029;
        keyIds[2] = 1030;
        keyIds[3] = 1031;
        if (optionCount > 4) keyIds[4] = 1032;
        altIds = new short[]{1016, 1021};
    }

    public final void show() {
        list = new com.meldador.buddy.PagedMenu(context);
        list.setItems(
                optionCount,
                exit,
                keyIds,
                count,
                altIds);
        context.setText(758, context.texts[245]);
        context.showElement((short) 897);
        context.showElement((short) 1005);
        context.startAction((short) 1013);
        context.setText(760, context.texts[3]);
        context.setText(761, context.texts[19]);
    }

    public final void hide() {
        context.setText(758, "");
        context.stopAction((short) 1013);
        context.hideElement((short) 897);
        context.hideElement((short) 1005);
        context.setText(760, " ");
        context.setText(761, " ");
        com.meldador.grid.GameEngine.releaseResources();
    }

    public final void onKeyEvent(int type) {
        int i;
        switch (type) {
            case 131072:
            case 67108864:
            case 8388608:
                i = list.selectCurrent();
                // Index 0 starts 27, index 1 starts 22, and index 2 starts 25 whichever third
                // label is shown. Index 3 starts 26 only with extendedMenu. Every handled index
                // sets transition 0 first.
                switch (i) {
                    case 1:
                        context.session.transition = 0;
                        context.startAction((short) 22);
                        break;
                    case 0:
                        context.session.transition = 0;
                        context.startAction((short) 27);
                        break;
                    case 3:
                        if (context.session.extendedMenu) {
                            context.session.transition = 0;
                            context.startAction((short) 26);
                        }

                        break;
                    case 2:
                        context.session.transition = 0;
                        context.startAction((short) 25);

                }

                return;
            case 16384:
            case 536870912:
                list.next();
                return;
            case 1048576:
            case 1073741824:
                list.previous();
                return;
        }
    }

    /**
     * Transition 0 starts 1151 and moves the value to 1, so the next call starts 1011.
     */
    public final void onLeft() {
        int idx = context.session.transition;
        if (idx == 0) {
            context.startAction((short) 1151);
            context.session.transition = 1;
        } else if (idx == 1) {
            context.startAction((short) 1011);
        }
    }

    public final void onRight() {
        int idx = context.session.transition;
        if (idx == 0) {
            context.startAction((short) 1150);
        } else if (idx == 1) {
            context.startAction((short) 1007);
        }
    }
}
