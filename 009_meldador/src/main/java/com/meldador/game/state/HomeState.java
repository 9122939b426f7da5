/*
 * Shows a list screen that first puts up a loading view and a wait text and marks the session
 * busy. Entries appear once refresh runs with enter and exit assigned, or showMessage swaps the
 * wait text for another. Selecting an entry stores its index in the session with transition 0 and
 * starts action 20. Back sets transition 1 and starts action 18, and onLeft and onRight choose
 * their action from that transition value.
 */
package com.meldador.game.state;

public final class HomeState
        extends BaseMenu {

    private com.meldador.grid.GameEngine context;
    public String[] enter;
    public int[] values;
    private byte itemCount;
    private short[] keyIds;
    private short[] altKeyIds;
    public byte exit;
    private com.meldador.core.SubMenuView subMenuView;

    public HomeState(com.meldador.grid.GameEngine ctx) {
        context = ctx;
        actionId = 18;
        // Slots 0 to 3 are written unconditionally, so layout entry 1026 must give at least four.
        itemCount = (byte) context.getLayoutValue((short) 1026, (byte) 0);
        keyIds = new short[itemCount];
        keyIds[0] = 1028;
        keyIds[1] = 1029;
        keyIds[2] = 1030;
        keyIds[3] = 1031;
        if (itemCount > 4) keyIds[4] = 1032;
        altKeyIds = new short[]{1016, 1021};
        list = new com.meldador.buddy.PagedMenu(context);
        // refresh passes enter and exit to the list, so both must be assigned before it runs.
        subMenuView = null;
        values = null;
        enter = null;
    }

    public final void show() {
        context.showLoading();
        subMenuView = new com.meldador.core.SubMenuView(context);
        // busy stays true until refresh or showMessage clears it.
        context.session.busy = true;
        context.setText(758, context.texts[233]);
        context.showElement((short) 897);
        context.setText(759, context.texts[235]);
        context.showElement((short) 909);
        context.setText(761, context.texts[19]);
        context.showElement((short) 911);
    }

    public final void hide() {
        // A held view means a request may still be pending, so it is cancelled; dropping the view
        // stops a repeated hide from cancelling twice.
        if (subMenuView != null) {
            subMenuView = null;
            context.hideLoading();
            context.session.cancelRequest();
        }
        context.stopAction((short) 1013);
        context.hideElement((short) 897);
        context.hideElement((short) 1005);
        context.hideElement((short) 909);
        context.setText(760, " ");
        context.setText(761, " ");
        com.meldador.grid.GameEngine.releaseResources();
    }

    public final void refresh() {
        context.hideLoading();
        context.session.busy = false;
        context.hideElement((short) 909);
        list.setItems(
                itemCount,
                enter,
                keyIds,
                exit,
                altKeyIds);
        context.showElement((short) 1005);
        context.setText(760, context.texts[3]);
        context.setText(761, context.texts[19]);
        context.startAction((short) 1013);
    }

    public final void showMessage() {
        context.hideLoading();
        context.session.busy = false;
        context.setText(759, context.texts[236]);
    }

    public final void onKeyEvent(int eventType) {
        int selectedIdx;
        switch (eventType) {
            case 131072:
            case 67108864:
            case 8388608:
                // Only a non-negative index is stored; a negative return leaves the session
                // untouched.
                if ((selectedIdx = list.selectCurrent()) >= 0) {
                    context.session.selectedIndex = selectedIdx;
                    context.session.transition = 0;
                    context.startAction((short) 20);
                    return;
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
            case 16777216:
                // Back clears busy and sets transition 1 before action 18, so onLeft and onRight
                // then take the 1011/1007 path.
                context.session.busy = false;
                context.session.transition = 1;
                context.startAction((short) 18);
        }
    }

    public final void onLeft() {
        int idx = context.session.transition;
        if (idx == 0) {
            context.startAction((short) 1151);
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
