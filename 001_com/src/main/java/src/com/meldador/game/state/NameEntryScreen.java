/*
 * Drives a name-entry screen that checks, stores and submits a player name through GameCanvas and
 * its shared state. onEnter sets up the widgets, and onResume later finds the input field's
 * 1-based slot in canvas.dialogs and prefills it once. The inputOpen and confirmed flags pick what
 * a confirm key does: validate and store the typed name, send a follow-up command, or clear the
 * named flag. confirm, cancel and restoreName move these flags and copy the name between
 * playerName and pendingName. onExit tears down any NameDialog still held and saves AppConfig.
 */
package com.meldador.game.state;

import com.meldador.core.GameCanvas;
import com.meldador.core.AppConfig;
import com.meldador.network.NameDialog;
import com.meldador.ui.GameState;

public final class NameEntryScreen extends BaseState
{
    private GameCanvas canvas;
    /**
     * Public flag, set to true only by confirm outside mode 25 and cleared by the third
     * confirm-key branch of onKeyPressed; while it is true, onFocusGained does nothing.
     */
    public boolean confirmed;
    /**
     * True once the name step has finished, whether through confirm, restoreName or the not-named
     * path; cancel sets it back to false, so the next confirm key goes through validation again.
     */
    private boolean inputOpen;
    /**
     * Guards onResume so that the input field is prefilled only once for each screen instance.
     */
    private boolean nameCommitted;
    /**
     * 1-based index into canvas.dialogs. It is -1 before onEnter and 0 until onResume resolves it,
     * which is why every access uses cursorIndex - 1 and treats values at or below 0 as no field.
     */
    private int cursorIndex;
    /**
     * Non-null while a NameDialog is held; each path that drops it calls canvas.closeMenu first.
     */
    private NameDialog nameDialog;
    
    public NameEntryScreen(GameCanvas app)
    {
        canvas = app;
        
        // The command code depends on mode: 17 in mode 25, otherwise -1.
        if (canvas.state.mode == 25)
        {
            command = 17;
        }
        else
        {
            command = -1;
        }
        
        nameDialog = null;
        cursorIndex = -1;
        nameCommitted = false;
        inputOpen = false;
        confirmed = false;
    }
    
    public final void onEnter()
    {
        // busy stays set while the name field is active; onResume only acts while it is true, and
        // onExit clears it.
        canvas.state.busy = true;
        
        canvas.setText(758, canvas.strings[65]);
        canvas.show((short)883);
        canvas.show((short)899);
        canvas.show((short)909);
        canvas.show((short)907);
        canvas.hide((short)910);
        canvas.hide((short)911);
        canvas.setText(762, " ");
        canvas.setText(763, " ");
        canvas.setText(760, canvas.strings[3]);
        
        // Mode 25 shows strings[19] in widget 761 and other modes show strings[15]; confirm,
        // cancel and restoreName make the same choice.
        if (canvas.state.mode == 25)
        {
            canvas.setText(761, canvas.strings[19]);
        }
        else
        {
            canvas.setText(761, canvas.strings[15]);
        }
        
        canvas.show((short)898);
        
        // Set to 0 rather than to a slot, so that onResume looks the slot up from the widget
        // table.
        cursorIndex = 0;
    }
    
    public final void onExit()
    {
        // A dialog that is still held means the screen is leaving mid-confirmation, so the menu is
        // closed and the shared state is reset before the usual cleanup.
        if (nameDialog != null)
        {
            canvas.closeMenu();
            nameDialog = null;
            canvas.state.reset();
        }
        
        canvas.state.busy = false;
        canvas.state.clearName();
        
        canvas.hide((short)883);
        canvas.show((short)908);
        canvas.hide((short)899);
        canvas.hide((short)909);
        canvas.hide((short)907);
        canvas.hide((short)910);
        canvas.hide((short)911);
        canvas.hide((short)898);
        
        // Slot 0 is left alone; any other occupied dialog slot is freed and the index is set back
        // to 0.
        if ((canvas.dialogIndex != 0) && (canvas.dialogs[canvas.dialogIndex] != null))
        {
            canvas.dialogs[canvas.dialogIndex] = null;
            canvas.dialogIndex = 0;
        }
        
        // Saved after clearName, so the stored config reflects the cleared name.
        AppConfig.save();
    }

    public final void confirm()
    {
        // With inputOpen set and confirmed clear, the next confirm key takes the submit branch of
        // onKeyPressed.
        inputOpen = true;
        confirmed = false;
        canvas.state.dialogOpen = false;
        canvas.state.busy = false;
        
        if (nameDialog != null)
        {
            canvas.closeMenu();
            nameDialog = null;
        }
        
        canvas.hide((short)909);
        canvas.hide((short)908);
        canvas.hide((short)907);
        canvas.hide((short)910);
        
        // Copies playerName into pendingName, the reverse of what restoreName does.
        canvas.state.pendingName = canvas.state.playerName;
        canvas.state.applyName();
        
        canvas.setText(760, canvas.strings[3]);
        canvas.show((short)898);
        
        if (canvas.state.mode == 25)
        {
            canvas.setText(761, canvas.strings[19]);
            canvas.setText(763, canvas.strings[429]);
        }
        else
        {
            // Outside mode 25, confirmed is set, so the next confirm key takes the third branch of
            // onKeyPressed instead of submitting.
            confirmed = true;
            canvas.setText(760, canvas.strings[192]);
            canvas.setText(761, canvas.strings[15]);
            canvas.setText(763, canvas.strings[425]);
        }
        
        canvas.show((short)911);
    }

    public final void cancel()
    {
        canvas.closeMenu();
        
        canvas.setText(760, canvas.strings[3]);
        
        if (canvas.state.mode == 25)
        {
            canvas.setText(761, canvas.strings[19]);
        }
        else
        {
            canvas.setText(761, canvas.strings[15]);
        }
        
        // Clearing inputOpen while busy is set returns the screen to the validation branch of
        // onKeyPressed.
        inputOpen = false;
        canvas.state.busy = true;
        canvas.state.dialogOpen = false;
    }

    public final void restoreName()
    {
        // Puts pendingName back into playerName, then leaves the screen ready to submit as confirm
        // does, but with confirmed false in every mode.
        canvas.state.playerName = canvas.state.pendingName;
        canvas.state.applyName();
        canvas.state.dialogOpen = false;
        canvas.state.busy = false;
        canvas.closeMenu();
        
        inputOpen = true;
        confirmed = false;
        
        canvas.hide((short)909);
        canvas.hide((short)908);
        canvas.hide((short)907);
        canvas.hide((short)910);
        
        canvas.setText(760, canvas.strings[3]);
        canvas.setText(762, " ");
        canvas.show((short)898);
        
        if (canvas.state.mode == 25)
        {
            canvas.setText(761, canvas.strings[19]);
        }
        else
        {
            canvas.setText(761, canvas.strings[15]);
        }
        
        canvas.setText(763, canvas.strings[428]);
        canvas.show((short)911);
    }
    
    public final void onResume()
    {
        if (canvas.state.busy)
        {
            if (cursorIndex <= 0)
            {
                // Resolved lazily from the widget table, using the entry 9 places after the index
                // of widget 909.
                cursorIndex = canvas.widgetTable[canvas.indexOf(909) + 9];
            }
            
            if ((cursorIndex > 0) && (cursorIndex >= 1))
            {
                // nameCommitted makes the prefill run once; later resumes leave the field's text
                // alone.
                if ((!nameCommitted) && (canvas.dialogs[cursorIndex - 1] != null))
                {
                    String savedName = canvas.state.playerName;
                    String pendingName = canvas.state.pendingName;
                    String autoName = canvas.state.altName;
                    String displayName = null;
                    boolean hasName = canvas.state.named;
                    
                    nameCommitted = true;
                    
                    // pick the name to prefill the input field with
                    if ((hasName) && (pendingName.compareTo("No Name") != 0))
                    {
                        // The first matching branch wins. Named with pendingName Bob gives Bob;
                        // named with pendingName "No Name" and altName Cy gives Cy; not named with
                        // playerName Ann and pendingName "No Name" gives Ann; all "No Name" gives
                        // an empty string.
                        displayName = pendingName;
                    }
                    else if ((hasName) && (pendingName.compareTo("No Name") == 0) && (autoName.compareTo("No Name") != 0))
                    {
                        displayName = autoName;
                    }
                    else if ((savedName.compareTo(pendingName) != 0) && (pendingName.compareTo("No Name") != 0))
                    {
                        displayName = pendingName;
                    }
                    else if ((savedName.compareTo("No Name") == 0) && (pendingName.compareTo("No Name") != 0))
                    {
                        displayName = pendingName;
                    }
                    else if (savedName.compareTo("No Name") != 0)
                    {
                        displayName = savedName;
                    }
                    else
                    {
                        displayName = "";
                    }
                    
                    canvas.show((short)909);
                    canvas.dialogs[cursorIndex - 1].setName(displayName);
                    
                    if (canvas.state.mode == 25)
                    {
                        canvas.setText(761, canvas.strings[19]);
                        canvas.show((short)898);
                    }
                }
            }
        }
    }
    
    public final void onKeyPressed(int keyCode)
    {
        GameState state = canvas.state;
        
        // Key presses are ignored until onResume has resolved a slot that holds a dialog.
        if ((cursorIndex <= 0) || (canvas.dialogs[cursorIndex - 1] == null))
        {
            return;
        }
        
        // Any of these three key codes acts as confirm; inputOpen and confirmed decide which
        // branch runs.
        if ((keyCode == 8388608) || (keyCode == 67108864) || (keyCode == 131072))
        {
            if ((!inputOpen) && (!confirmed))
            {
                // Shows the input field and reads its text.
                canvas.dialogs[cursorIndex - 1].show();
                state.busy = false;
                
                String inputText = canvas.dialogs[cursorIndex - 1].getText();
                
                // Only lengths 3 to 7 pass. A two-letter entry shows strings[222] with widget 910
                // and sets busy again, so the user can try again.
                if ((inputText.length() < 3) || (inputText.length() > 7))
                {
                    canvas.setText(762, canvas.strings[222]);
                    canvas.show((short)910);
                    state.busy = true;
                    return;
                }
                
                state.pendingName = canvas.dialogs[cursorIndex - 1].getText().trim();
                state.applyName();
                state.busy = false;
                
                // If state.named is false after applying, restoreName completes the step at once
                // and no NameDialog is opened.
                if (!canvas.state.named)
                {
                    inputOpen = true;
                    restoreName();
                    return;
                }
                
                if (nameDialog != null)
                {
                    canvas.closeMenu();
                    nameDialog = null;
                }
                
                // Any earlier dialog was closed just above, so at most one NameDialog is held;
                // dialogOpen then makes the back keys below do nothing.
                nameDialog = new NameDialog(canvas);
                
                canvas.resetMenu();
                canvas.state.dialogOpen = true;
                
                canvas.setText(762, canvas.strings[66]);
                canvas.setText(760, "");
                canvas.setText(761, "");
                canvas.show((short)910);
                return;
            }
            
            if ((inputOpen) && (!confirmed))
            {
                // Second confirm after the name step: menuChoice 1 is recorded and a command is
                // sent.
                state.menuChoice = 1;
                
                if (state.mode == 25)
                {
                    canvas.send((short)17);
                    return;
                }
                
                // Command 8 goes out only when currentSeat equals maxBet (or the player is not
                // named), minBet equals maxBet, and neither equals 9999. For example, seat 5 with
                // minBet 5 and maxBet 5 while named sends 8, while minBet 4 sends 7.
                if ((state.currentSeat == -1) && (state.minBet == 9999) && (state.named))
                {
                    canvas.send((short)7);
                }
                else if ((state.currentSeat == state.maxBet) || (!state.named))
                {
                    if (state.minBet != state.maxBet)
                    {
                        canvas.send((short)7);
                    }
                    else if ((state.minBet == 9999) || (state.maxBet == 9999))
                    {
                        canvas.send((short)7);
                    }
                    else
                    {
                        canvas.send((short)8);
                    }
                }
                else
                {
                    canvas.send((short)7);
                }
                return;
            }
            
            if ((inputOpen) && (confirmed))
            {
                // Reached only after confirm outside mode 25; this branch clears confirmed and
                // state.named. Afterward the next confirm key takes the second branch.
                confirmed = false;
                canvas.state.named = false;
                
                if ((state.minBet == 9999) || (state.maxBet == 9999))
                {
                    canvas.send((short)7);
                }
                else if (state.maxBet == state.minBet)
                {
                    canvas.send((short)8);
                }
                else
                {
                    canvas.send((short)7);
                }
            }
        }
        else if ((keyCode == 16777216) || (keyCode == 33554432))
        {
            // While a dialog is open these keys do nothing. Otherwise mode 25 records menuChoice 1
            // and sends 17, and other modes send 43.
            if (!canvas.state.dialogOpen)
            {
                if (canvas.state.mode == 25)
                {
                    state.menuChoice = 1;
                    canvas.send((short)17);
                }
                else
                {
                    canvas.send((short)43);
                }
            }
        }
    }
    
    public final void onFocusGained()
    {
        // Skipped while confirmed is set; otherwise menuChoice 0 or 1 selects the command, and any
        // other value sends nothing.
        if (confirmed)
        {
            return;
        }
        
        int choice = canvas.state.menuChoice;
        
        if (choice == 0)
        {
            canvas.send((short)1137);
        }
        else if (choice == 1)
        {
            canvas.send((short)906);
        }
    }
    
    public final void onFocusLost()
    {
        int choice = canvas.state.menuChoice;
        
        // Coming from lastScreen 38 forces choice 0 and writes it back to the shared state, so the
        // 1136 path runs.
        if (canvas.state.lastScreen == 38)
        {
            choice = 0;
            canvas.state.menuChoice = 0;
        }
        
        if (choice == 0)
        {
            canvas.send((short)1136);
        }
        else if (choice == 1)
        {
            canvas.send((short)902);
        }
    }
}
