/*
 * Lets the player type a name into a text field, checks its length, and either saves it at once
 * when offline or sends it through a NameInput request when online. state.editing gates onShow,
 * which fills the field once with a starting name. The finished and confirmPending flags route the
 * confirm keys through three stages: submit the name, continue after success, or continue after
 * the online confirmation text. Mode 25 returns to screen 17; other modes trigger command 7 or 8
 * depending on the record fields.
 */
package com.meldador.menu;

import com.meldador.board.GameState;
import com.meldador.core.AppFlags;
import com.meldador.core.GameContext;
import com.meldador.task.NameInput;

public final class ProfileScreen extends MenuScreen {
	public boolean confirmPending;
    private GameContext context;
    private boolean finished;
    private NameInput nameInput;
    private int fieldIndex;
    private boolean fieldInitialized;

    public ProfileScreen(GameContext gamecontext) {
        context = gamecontext;
        // Mode 25 goes back to screen 17; -1 is stored for every other mode.
        if(context.state.mode == 25) {
            backScreen = 17;
        }
        else {
            backScreen = -1;
        }
        nameInput = null;
        // -1 until enter sets it to 0; onShow then resolves the real field number.
        fieldIndex = -1;
        fieldInitialized = false;
        finished = false;
        confirmPending = false;
    }

    public final void enter() {
        context.state.editing = true;
        context.setText(758, context.strings[65]);
        context.show((short) 881);
        context.show((short) 897);
        context.show((short) 907);
        context.show((short) 905);
        context.hide((short) 908);
        context.hide((short) 909);
        context.setText(762, " ");
        context.setText(763, " ");
        context.setText(760, context.strings[3]);
        if(context.state.mode == 25)
        {
            context.setText(761, context.strings[19]);
        }
        else
        {
            context.setText(761, context.strings[15]);
        }
        context.show((short) 896);
        // 0 tells onShow to look up the field number from element 907.
        fieldIndex = 0;
    }

    public final void exit() {
    	// Cancels a NameInput still running; the active text field is cleared below only when one
    	// is set.
    	if(nameInput != null) {
            context.hideWaiting();
            nameInput = null;
            context.state.cancelRequest();
        }
        context.state.editing = false;
        context.state.resetInput();
        context.hide((short) 881);
        context.show((short) 906);
        context.hide((short) 897);
        context.hide((short) 907);
        context.hide((short) 905);
        context.hide((short) 908);
        context.hide((short) 909);
        context.hide((short) 896);
        if(context.activeField != 0 && context.textFields[context.activeField] != null) {
            context.textFields[context.activeField] = null;
            context.activeField = 0;
        }
        AppFlags.reset();
    }

    /**
     * Success sets the pending flags. Mode 25 shows strings[429]; other modes set confirmPending,
     * so the next confirm key takes the final branch of onKeyDown.
     */
    public final void onRequestComplete() {
        finished = true;
        confirmPending = false;
        context.state.busy = false;
        context.state.editing = false;
        if(nameInput != null) {
            context.hideWaiting();
            nameInput = null;
        }
        context.hide((short) 907);
        context.hide((short) 906);
        context.hide((short) 905);
        context.hide((short) 908);
        // newName is overwritten with the current playerName before saving.
        context.state.newName = context.state.playerName;
        context.state.save();
        context.setText(760, context.strings[3]);
        context.show((short) 896);
        if(context.state.mode == 25) {
            context.setText(761, context.strings[19]);
            context.setText(763, context.strings[429]);
        } else {
            confirmPending = true;
            context.setText(760, context.strings[192]);
            context.setText(761, context.strings[15]);
            context.setText(763, context.strings[425]);
        }
        context.show((short) 909);
    }

    /**
     * Returns to editing with finished false, so the confirm keys submit the field again.
     */
    public final void onRequestFailed() {
        context.hideWaiting();
        context.setText(760, context.strings[3]);
        if(context.state.mode == 25) {
            context.setText(761, context.strings[19]);
        } else {
            context.setText(761, context.strings[15]);
        }
        finished = false;
        context.state.editing = true;
        context.state.busy = false;
    }

    /**
     * Called by onKeyDown on the offline path: copies newName into playerName, saves, and shows
     * the done text, strings[428].
     */
    public final void confirmName() {
        context.state.playerName = context.state.newName;
        context.state.save();
        context.state.busy = false;
        context.state.editing = false;
        context.hideWaiting();
        finished = true;
        confirmPending = false;
        context.hide((short) 907);
        context.hide((short) 906);
        context.hide((short) 905);
        context.hide((short) 908);
        context.setText(760, context.strings[3]);
        context.setText(762, " ");
        context.show((short) 896);
        if(context.state.mode == 25) {
            context.setText(761, context.strings[19]);
        } else {
            context.setText(761, context.strings[15]);
        }
        context.setText(763, context.strings[428]);
        context.show((short) 909);
    }

    public final void onShow() {
        if (!context.state.editing) {
        	return;
        }

        // The field number is read at offset 9 after element 907's index; while it stays at 0 or
        // below, onShow returns and tries again on the next call. textFields is indexed by
        // fieldIndex - 1.
        if(fieldIndex <= 0) {
            fieldIndex = context.elements[context.indexOf(907) + 9];
        }
        if(fieldIndex <= 0) {
            return;
        }
        // fieldInitialized makes the starting text be set only once.
        if(fieldIndex >= 1 && !fieldInitialized && context.textFields[fieldIndex - 1] != null) {
            String current = context.state.playerName;
            String entered = context.state.newName;
            String stored = context.state.storedName;
            boolean online = context.state.online;
            fieldInitialized = true;
            String s;
            // choose the name the text field starts with
            if(online && entered.compareTo("No Name") != 0) {
                s = entered;
            } else if(online && entered.compareTo("No Name") == 0 && stored.compareTo("No Name") != 0) {
                s = stored;
            } else if(current.compareTo(entered) != 0 && entered.compareTo("No Name") != 0) {
                s = entered;
            } else if(current.compareTo("No Name") == 0 && entered.compareTo("No Name") != 0) {
                s = entered;
            } else if(current.compareTo("No Name") != 0) {
                s = current;
            } else {
                s = "";
            }
            context.show((short) 907);
            context.textFields[fieldIndex - 1].setText(s);
            if(context.state.mode == 25) {
                context.setText(761, context.strings[19]);
                context.show((short) 896);
                return;
            }
        }
    }

    public final void onKeyDown(int keyCode) {
        GameState state = context.state;
        // Keys are ignored until onShow has resolved a text field.
        if(fieldIndex <= 0 || context.textFields[fieldIndex - 1] == null) {
            return;
        }
        if(keyCode == 0x800000 || keyCode == 0x4000000 || keyCode == 0x20000) {
            // First stage: the name has not yet been accepted and no confirmation is open.
            if(!finished && !confirmPending) {
                context.textFields[fieldIndex - 1].commit();
                String s1;
                state.editing = false;
                // The length is checked before trimming and must be 3 to 7; "ab" shows
                // strings[222] and keeps editing, while " abc " passes and is saved as "abc".
                if((s1 = context.textFields[fieldIndex - 1].getText()).length() < 3 || s1.length() > 7) {
                    context.setText(762, context.strings[222]);
                    context.show((short) 908);
                    state.editing = true;
                    return;
                }
                state.newName = context.textFields[fieldIndex - 1].getText().trim();
                state.save();
                state.editing = false;
                // Offline there is no request, so confirmName finishes at once.
                if(!context.state.online) {
                    finished = true;
                    confirmName();
                    return;
                }
                if(nameInput != null) {
                    context.hideWaiting();
                    nameInput = null;
                }
                // Online: starts the NameInput request, shows waiting and busy, and blanks both
                // soft-key texts until the result arrives.
                nameInput = new NameInput(context);
                context.showWaiting();
                context.state.busy = true;
                context.setText(762, context.strings[66]);
                context.setText(760, "");
                context.setText(761, "");
                context.show((short) 908);
                return;
            }
            // After success: mode 25 triggers 17. Other modes trigger 8 only when the saved and
            // last records are equal and neither is 9999; while online, a missing online record
            // (-1) with saved 9999, or an online record that differs from the last, forces 7.
            if(finished && !confirmPending) {
                state.transition = 1;
                if(state.mode != 25) {
                    if(state.onlineRecord == -1 && state.savedRecord == 9999 && state.online) {
                        context.trigger((short) 7);
                        return;
                    }
                    if(state.onlineRecord != state.lastRecord && state.online) {
                        context.trigger((short) 7);
                        return;
                    }
                    if(state.savedRecord != state.lastRecord) {
                        context.trigger((short) 7);
                        return;
                    }
                    if(state.savedRecord != 9999 && state.lastRecord != 9999) {
                        context.trigger((short) 8);
                        return;
                    } else {
                        context.trigger((short) 7);
                        return;
                    }
                } else {
                    context.trigger((short) 17);
                    return;
                }
            }
            // After the online confirmation text: the online flag is cleared, and then 8 fires
            // only when both records are known (not 9999) and equal.
            if(finished && confirmPending) {
                confirmPending = false;
                context.state.online = false;
                if(state.savedRecord == 9999 || state.lastRecord == 9999 || state.lastRecord != state.savedRecord) {
                    context.trigger((short) 7);
                    return;
                } else {
                    context.trigger((short) 8);
                    return;
                }
            }
        } else if((keyCode == 0x1000000 || keyCode == 0x2000000) && !context.state.busy) {
            // Back keys are ignored while busy; mode 25 triggers 17 with transition 1, and other
            // modes trigger 43.
            if(context.state.mode == 25) {
                state.transition = 1;
                context.trigger((short) 17);
                return;
            } else {
                context.trigger((short) 43);
                return;
            }
        }
    }

    public final void transitionOut() {
        // While the confirmation text is open, no leaving animation runs.
        if(confirmPending) {
            return;
        }
        int i = context.state.transition;
        if(i == 0) {
            context.trigger((short) 1121);
        } else if(i == 1) {
            context.trigger((short) 904);
            return;
        }
    }

    public final void transitionIn() {
        int i = context.state.transition;
        int j = context.state.previousScreen;
        // Arriving from screen 38 forces transition 0, overwriting the stored value too.
        if(j == 38) {
            i = 0;
            context.state.transition = 0;
        }
        if(i == 0) {
            context.trigger((short) 1120);
        } else if(i == 1) {
            context.trigger((short) 900);
            return;
        }
    }
}
