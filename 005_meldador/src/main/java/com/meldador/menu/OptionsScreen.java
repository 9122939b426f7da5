/*
 * Shows a two-column list of names with values as sub-items, fetched by a MatchPicker in mode 36
 * or by a PlayerPicker otherwise, in a type-1 ScrollMenu with a single scroll element. The mode is
 * state.listMode captured at construction; mode 28 also shows the current mode name and lets two
 * key groups cycle state.modeIndex. Changing the mode or state.filter calls refresh, which cancels
 * any pending request, rebuilds the list and runs enter again. onRequestComplete sets up the list
 * from names, values and entryCount.
 */
package com.meldador.menu;

import com.meldador.board.GameState;
import com.meldador.board.ScrollMenu;
import com.meldador.core.GameContext;
import com.meldador.task.MatchPicker;
import com.meldador.task.PlayerPicker;

public final class OptionsScreen extends MenuScreen {
    private GameContext context;
    private int mode;
    private byte rowCount;
    private PlayerPicker playerPicker;
    private MatchPicker matchPicker;
    private short[] nameIds;
    private short[] valueIds;
    public String[] names;
    public String[] values;
    public byte entryCount;

    public OptionsScreen(GameContext gamecontext) {
        context = gamecontext;
        // Fixed for this screen's lifetime: mode 28 goes back to screen 19, every other mode to
        // 18.
        mode = context.state.listMode;
        if(mode == 28) {
            backScreen = 19;
        } else {
            backScreen = 18;
        }
        // The row count is value 0 of element 744; slots 0 to 9 always get ids, slot 10 when it is
        // at least 11, and slot 11 when it is at least 12.
        rowCount = (byte)(context.getValue((short)744, (byte)0));
        nameIds = new short[rowCount];
        nameIds[0] = 758;
        nameIds[1] = 761;
        nameIds[2] = 764;
        nameIds[3] = 767;
        nameIds[4] = 770;
        nameIds[5] = 773;
        nameIds[6] = 776;
        nameIds[7] = 779;
        nameIds[8] = 782;
        nameIds[9] = 785;
        if(rowCount >= 11) {
            nameIds[10] = 788;
        }
        if(rowCount >= 12) {
            nameIds[11] = 791;
        }
        valueIds = new short[rowCount];
        valueIds[0] = 759;
        valueIds[1] = 762;
        valueIds[2] = 765;
        valueIds[3] = 768;
        valueIds[4] = 771;
        valueIds[5] = 774;
        valueIds[6] = 777;
        valueIds[7] = 780;
        valueIds[8] = 783;
        valueIds[9] = 786;
        if(rowCount >= 11) {
        	valueIds[10] = 789;
        }
        if(rowCount >= 12) {
        	valueIds[11] = 792;
        }
        names = null;
        values = null;
        list = null;
        createList();
        context.state.filter = 0;
        playerPicker = null;
        matchPicker = null;
    }

    /**
     * Selected rows are green and others grey; the scroll range is value 1 minus value 0 of
     * element 749, so 30 and 150 give 120. setSingleItem runs before setup, so setup later
     * recomputes the step with the real count.
     */
    private void createList() {
        list = new ScrollMenu(context);
        list.setSelectedColor(175, 247, 104);
        list.setNormalColor(128, 128, 128);
        short start = context.getValue((short)749, (byte)0);
        short end = context.getValue((short)749, (byte)1);
        int range = end - start;
        list.setSingleItem((short)748, range, (short)750, (short)751);
        // The same command that setSingleItem stores as the top command, fired straight away for
        // the fresh list.
        context.trigger((short)750);
    }

    public final void enter() {
        context.showWaiting();
        if(mode == 28) {
            context.setText(695, context.state.modeNames[context.state.modeIndex]);
            context.show((short)745);
            context.show((short)747);
        } else {
            context.setText(695, context.strings[379]);
            context.hide((short)745);
            context.hide((short)747);
        }
        // Filter 0, and any value outside 1 to 3, shows strings[240] as the heading.
        switch(context.state.filter) {
        default:
            context.setText(723, context.strings[240]);
            break;

        case 1:
            context.setText(723, context.strings[243]);
            break;

        case 2:
            context.setText(723, context.strings[242]);
            break;

        case 3:
            context.setText(723, context.strings[241]);
            break;
        }
        context.setText(721, context.strings[234]);
        context.setText(722, context.strings[19]);
        context.hide((short)722);
        context.setText(720, context.strings[235]);
        context.show((short)793);
        // One picker is started per enter, and busy stays set until the request completes or
        // fails.
        if(mode == 36) {
            matchPicker = new MatchPicker(context);
        } else {
            playerPicker = new PlayerPicker(context);
        }
        context.state.busy = true;
        context.show((short)743);
        context.trigger((short)750);
    }

    public final void exit() {
        // Each live picker is cancelled, while hiding the waiting indicator and clearing busy
        // happen whether or not one was live.
        if(playerPicker != null) {
            playerPicker = null;
            context.hideWaiting();
            context.state.cancelRequest();
        }
        if(matchPicker != null) {
            matchPicker = null;
            context.hideWaiting();
            context.state.cancelRequest();
        }
        context.hideWaiting();
        context.state.busy = false;
        context.hide((short)743);
        GameContext.cleanup();
    }

    public final void onRequestComplete() {
        context.hideWaiting();
        context.state.busy = false;
        if(entryCount > 0) {
            // Below 20 entries, slotCount drops by the shortfall; 14 entries subtract 6.
            if(entryCount < 20) {
                context.state.slotCount = context.state.slotCount - (20 - entryCount);
            }
            context.hide((short)793);
            // setup must come first, because setSubItems reads the visibleCount and count that it
            // sets.
            list.setup(rowCount, names, nameIds, entryCount, null);
            list.setSubItems(values, valueIds);
            context.show((short)756);
            context.setText(722, context.strings[19]);
        } else {
            // An empty result in mode 28 takes off the full 20 slots and shows strings[239]; other
            // modes leave the waiting text unchanged.
            if(mode == 28) {
                context.state.slotCount = context.state.slotCount - 20;
                context.setText(720, context.strings[239]);
            }
        }
        context.show((short)722);
    }

    public final void onRequestFailed() {
        context.hideWaiting();
        context.state.busy = false;
        context.setText(720, context.strings[238]);
        context.show((short)722);
    }

    public final void onKeyDown(int i) {
        GameState state = context.state;
        switch(i) {
        default:
            break;

        case 16384:
        case 0x20000000:
            list.moveDown();
            break;

        case 0x10000:
        case 0x8000000:
            if(mode == 28) {
                // Mode 28 only: steps modeIndex forward, back to 0 at modeCount.
                state.modeIndex++;
                if(state.modeIndex >= state.modeCount) {
                    state.modeIndex = 0;
                }
                refresh();
            }
            break;

        case 0x20000:
        case 0x800000:
        case 0x4000000:
            // The filter cycles through 0 to 3.
            state.filter++;
            if(state.filter == 4) {
                state.filter = 0;
            }
            refresh();
            break;

        case 0x40000:
        case 0x10000000:
            if(mode == 28) {
                // Mode 28 only: steps modeIndex back, wrapping to modeCount - 1.
                state.modeIndex--;
                if(state.modeIndex < 0) {
                    state.modeIndex = state.modeCount - 1;
                }
                refresh();
            }
            break;

        case 0x100000:
        case 0x40000000:
            list.moveUp();
            break;

        case 16777216:
            // A pending request is cancelled first; mode 28 triggers 19, mode 36 triggers 18, and
            // any other mode triggers nothing.
            if(state.busy) {
                state.cancelRequest();
            }
            state.transition = 0;
            if(mode == 28) {
                context.trigger((short)19);
            } else if(mode == 36) {
                context.trigger((short)18);
            }
            break;
        }
    }

    /**
     * Drops pickers, list and data so that the next onRequestComplete fills a list built for the
     * new mode or filter; createList and enter then start a fresh request.
     */
    private void refresh() {
        if(playerPicker != null) {
            playerPicker = null;
            context.hideWaiting();
            context.state.cancelRequest();
        }
        if(matchPicker != null) {
            matchPicker = null;
            context.hideWaiting();
            context.state.cancelRequest();
        }
        if(list != null) {
            list = null;
        }
        if(names != null) {
            names = null;
        }
        if(values != null) {
            values = null;
        }
        createList();
        enter();
    }

    public final void transitionOut() {
        // Only transition 0 triggers an animation.
        int i = context.state.transition;
        if(i == 0)
            context.trigger((short)1121);
    }

    public final void transitionIn() {
        int i = context.state.transition;
        if(i == 0)
            context.trigger((short)1120);
    }
}
