/*
 * Shows a list of names fetched by a ModePicker request, in a type-0 ScrollMenu with two highlight
 * elements. enter starts the request and marks state busy, and onRequestComplete or
 * onRequestFailed ends it. The list is set up only on completion, because it needs names and
 * entryCount, public fields this screen never fills itself. Confirming a row stores its index as
 * state.modeIndex and triggers 20, and the back key triggers 18.
 */
package com.meldador.menu;

import com.meldador.board.ScrollMenu;
import com.meldador.core.GameContext;
import com.meldador.task.ModePicker;

public final class ListScreen extends MenuScreen {
    private GameContext context;
    public String[] names;
    private short[] itemIds;
    private short[] highlightIds;
    public int[] values;
    private byte rowCount;
    public byte entryCount;
    private ModePicker modePicker;

    public ListScreen(GameContext gamecontext) {
        context = gamecontext;
        backScreen = 18;
        // The row count is value 0 of element 990; slots 0 to 3 always get ids, and a fifth is
        // added only when the count exceeds 4.
        rowCount = (byte)(context.getValue((short)990, (byte)0));
        itemIds = new short[rowCount];
        itemIds[0] = 992;
        itemIds[1] = 993;
        itemIds[2] = 994;
        itemIds[3] = 995;
        if(rowCount > 4) {
        	itemIds[4] = 996;
        }
        highlightIds = new short[2];
        highlightIds[0] = 980;
        highlightIds[1] = 985;
        // Created empty here; setup waits until the request has delivered names.
        list = new ScrollMenu(context);
        modePicker = null;
        values = null;
        names = null;
    }

    public final void enter() {
        context.showWaiting();
        modePicker = new ModePicker(context);
        context.state.busy = true;
        context.setText(758, context.strings[233]);
        context.show((short)881);
        context.setText(759, context.strings[235]);
        context.show((short)893);
        context.setText(761, context.strings[19]);
        context.show((short)895);
    }

    public final void exit() {
        // Only a started request is cancelled; the picker is dropped and the waiting indicator is
        // removed with it.
        if(modePicker != null) {
            modePicker = null;
            context.hideWaiting();
            context.state.cancelRequest();
        }
        context.stop((short)977);
        context.hide((short)881);
        context.hide((short)969);
        context.hide((short)893);
        context.setText(760, " ");
        context.setText(761, " ");
        GameContext.cleanup();
    }

    public final void onRequestComplete() {
        context.hideWaiting();
        context.state.busy = false;
        context.hide((short)893);
        // rowCount slots show entryCount entries, with highlightIds making the menu type 0.
        list.setup(rowCount, names, itemIds, entryCount, highlightIds);
        context.show((short)969);
        context.setText(760, context.strings[3]);
        context.setText(761, context.strings[19]);
        context.trigger((short)977);
    }

    public final void onRequestFailed() {
        context.hideWaiting();
        context.state.busy = false;
        context.setText(759, context.strings[236]);
    }

    public final void onKeyDown(int i) {
        switch(i) {
        default:
            break;

        case 16384:
        case 0x20000000:
            list.moveDown();
            break;

        case 131072:
        case 8388608:
        case 67108864:
            int j;
            // select gives -1 for a disabled row; otherwise the index becomes modeIndex and
            // transition 0 makes the transitions use 1120 and 1121.
            if((j = list.select()) >= 0) {
                context.state.modeIndex = j;
                context.state.transition = 0;
                context.trigger((short)20);
            }
            break;

        case 0x100000:
        case 0x40000000:
            list.moveUp();
            break;

        case 16777216:
            // Transition 1 makes transitionOut trigger 975 and transitionIn trigger 971.
            context.state.busy = false;
            context.state.transition = 1;
            context.trigger((short)18);
            break;
        }
    }

    public final void transitionOut() {
        // Transition values other than 0 and 1 trigger nothing.
        int i = context.state.transition;
        if(i == 0) {
            context.trigger((short)1121);
        } else if(i == 1) {
            context.trigger((short)975);
            return;
        }
    }

    public final void transitionIn() {
        int i = context.state.transition;
        if(i == 0) {
            context.trigger((short)1120);
        } else if(i == 1) {
            context.trigger((short)971);
            return;
        }
    }
}
