/*
 * Lets the user pick one of eight choices shown as elements 988 to 995, through a CyclicSelector.
 * The selector is rebuilt on each show and starts at the session's mapIndex. Key events step by
 * item or by group. The first select saves the choice into the session and shows a message, and
 * the second leaves with transition 1 through action 17. refresh moves the selection to whichever
 * of elements 979 to 986 is under the pointer, and onLeft and onRight act only when the transition
 * value is 1.
 */
package com.meldador.game.state;

import com.meldador.buddy.CyclicSelector;

public final class MapState
        extends BaseMenu {

    private com.meldador.grid.GameEngine context;
    /**
     * Element ids for the eight choices, handed to the selector in this order, so position equals
     * choice index.
     */
    private short[] exit;
    private CyclicSelector enter;
    /**
     * True between the first and second select, while the choice is saved but the screen is still
     * open.
     */
    private boolean pending;
    private int selectedValue;

    public MapState(com.meldador.grid.GameEngine ctx) {
        pending = false;
        actionId = 17;
        context = ctx;
        exit = new short[]
        {
            988, 989, 990, 991, 992, 993, 994, 995
        };
    }

    public final void show() {
        enter = new com.meldador.buddy.CyclicSelector(context, exit, 8);
        context.setText(758, context.texts[375]);
        context.showElement((short) 897);
        context.showElement((short) 972);
        context.showElement((short) 978);
        context.showElement((short) 987);
        context.showElement((short) 996);
        context.setText(760, context.texts[3]);
        context.setText(761, context.texts[19]);
        // Setting mapIndex before refresh makes the selector show the last saved choice.
        enter.selected = context.session.mapIndex;
        enter.refresh();
        context.setText(761, context.texts[19]);
        context.showElement((short) 911);
        context.showElement((short) 912);
        // All eight pointer targets start on frame 57.
        context.setElementFrame((short) 979, (short) 57);
        context.setElementFrame((short) 980, (short) 57);
        context.setElementFrame((short) 981, (short) 57);
        context.setElementFrame((short) 982, (short) 57);
        context.setElementFrame((short) 983, (short) 57);
        context.setElementFrame((short) 984, (short) 57);
        context.setElementFrame((short) 985, (short) 57);
        context.setElementFrame((short) 986, (short) 57);
    }

    public final void hide() {
        context.hideElement((short) 897);
        context.hideElement((short) 909);
        context.hideElement((short) 972);
        context.hideElement((short) 912);
        com.meldador.grid.GameEngine.releaseResources();
    }

    public final void onKeyEvent(int type) {
        switch (type) {
            case 65536:
            case 134217728:
                enter.nextItem();
                break;
            case 16384:
            case 536870912:
                enter.nextGroup();
                break;
            case 262144:
            case 268435456:
                enter.previousItem();
                break;
            case 1048576:
            case 1073741824:
                enter.previousGroup();
                break;
            case 131072:
            case 8388608:
            case 67108864:
                // First press stores the choice, the second one leaves the screen
                if (!pending) {
                    // The choice is saved on this first press; the second press only clears
                    // pending and starts action 17.
                    selectedValue = enter.selected;
                    context.session.mapIndex = selectedValue;
                    context.session.save();
                    context.hideElement((short) 978);
                    context.hideElement((short) 987);
                    context.hideElement((short) 996);
                    context.setText(759, context.texts[377]);
                    context.showElement((short) 909);
                    context.setText(760, context.texts[3]);
                    context.setText(761, context.texts[19]);
                    pending = true;
                    break;
                }
                pending = false;
                context.session.transition = 1;
                context.startAction((short) 17);
        }
    }

    public final void refresh() {
        // Maps the element under the pointer to its choice index
        short val = context.elementAt(context.pointerX, context.pointerY);
        // Elements outside 979 to 986 fall through with selIdx 0, so pointing anywhere else
        // selects the first choice; for example, element 983 gives index 4.
        byte selIdx = 0;
        switch (val) {
            case 979:
                selIdx = 0;
                break;
            case 980:
                selIdx = 1;
                break;
            case 981:
                selIdx = 2;
                break;
            case 982:
                selIdx = 3;
                break;
            case 983:
                selIdx = 4;
                break;
            case 984:
                selIdx = 5;
                break;
            case 985:
                selIdx = 6;
                break;
            case 986:
                selIdx = 7;
        }

        enter.selected = selIdx;
        enter.refresh();
    }

    public final void onLeft() {
        int idx = context.session.transition;
        // The condition reduces to idx equal to 1; transition 0 starts nothing here.
        if (idx != 0 && idx == 1) {
            context.startAction((short) 977);
        }
    }

    public final void onRight() {
        int idx = context.session.transition;
        // As in onLeft, only transition 1 starts an action.
        if (idx != 0) {
            if (idx == 1) context.startAction((short) 973);
        }
    }

}
