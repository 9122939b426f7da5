/*
 * Builds a slot list in an ItemGrid with a slider; its header and data handler depend on
 * state.slotType. Type 28 shows the summary for state.slotIndex, type 36 opens a
 * MyRankingsHandler, and every other type opens a SlotMenu. The constructor and rebuild both go
 * through setupPanel, and rebuild then re-runs onEnter. So key presses that change state.variant
 * or state.slotIndex discard the handler, grid and data and build them again. confirm fills the
 * grid from names and values and charges state.credits; cancel shows a message instead.
 */
package com.meldador.game.state;

import com.meldador.core.GameCanvas;
import com.meldador.network.MyRankingsHandler;
import com.meldador.network.SlotMenu;
import com.meldador.ui.ItemGrid;

public final class SlotSelectScreen extends BaseState
{
    private GameCanvas canvas;
    /**
     * Copied once from state.slotType, so later changes there do not affect this screen.
     */
    private int charType;
    private byte slotCount;
    /**
     * names, values and selected are public; this class only clears the arrays here and in
     * rebuild, so they must be filled from outside before confirm reads them.
     */
    public String[] names;
    public String[] values;
    public byte selected;
    private short[] iconIds;
    private short[] labelIds;
    private SlotMenu slotMenu;
    private MyRankingsHandler slotSummary;
    
    public SlotSelectScreen(GameCanvas app)
    {
        canvas = app;
        
        charType = canvas.state.slotType;
        
        if (charType == 28)
        {
            command = 19;
        }
        else
        {
            command = 18;
        }
        
        // Slot count from config entry 745. Entries 0 to 9 are filled unconditionally, so the
        // count must be at least 10; the 11th and 12th ids are added once the count reaches 11 and
        // 12.
        slotCount = (byte)canvas.readConfig((short)745, (byte)0);
        
        iconIds = new short[slotCount];
        iconIds[0] = 759;
        iconIds[1] = 762;
        iconIds[2] = 765;
        iconIds[3] = 768;
        iconIds[4] = 771;
        iconIds[5] = 774;
        iconIds[6] = 777;
        iconIds[7] = 780;
        iconIds[8] = 783;
        iconIds[9] = 786;
        
        if (slotCount >= 11)
        {
            iconIds[10] = 789;
        }
        
        if (slotCount >= 12)
        {
            iconIds[11] = 792;
        }
        
        labelIds = new short[slotCount];
        labelIds[0] = 760;
        labelIds[1] = 763;
        labelIds[2] = 766;
        labelIds[3] = 769;
        labelIds[4] = 772;
        labelIds[5] = 775;
        labelIds[6] = 778;
        labelIds[7] = 781;
        labelIds[8] = 784;
        labelIds[9] = 787;
        
        if (slotCount >= 11)
        {
            labelIds[10] = 790;
        }
        
        if (slotCount >= 12)
        {
            labelIds[11] = 793;
        }
        
        names = null;
        values = null;
        list = null;
        
        setupPanel();
        
        // variant is reset to 0 only here; rebuild keeps its current value.
        canvas.state.variant = 0;
        slotMenu = null;
        slotSummary = null;
    }
    
    private void setupPanel()
    {
        list = new ItemGrid(canvas);
        list.setSelectedColor(175, 247, 104);
        list.setNormalColor(128, 128, 128);
        
        // Both ends of the slider range come from config entry 751; for example, 10 and 60 give a
        // maxOffset of 50.
        short minVal = canvas.readConfig((short)751, (byte)0);
        short maxVal = canvas.readConfig((short)751, (byte)1);
        int maxOffset = maxVal - minVal;
        
        list.setSlider((short)750, maxOffset, (short)752, (short)753);
        // Command 752 is sent here and again at the end of onEnter, so a rebuild sends it twice.
        canvas.send((short)752);
    }
    
    public final void onEnter()
    {
        canvas.resetMenu();
        
        if (charType == 28)
        {
            // Type 28 shows the stored summary for the current slotIndex and widgets 746 and 748;
            // other types show a fixed string and hide them.
            canvas.setText(695, canvas.state.slotSummaries[canvas.state.slotIndex]);
            canvas.show((short)746);
            canvas.show((short)748);
        }
        else
        {
            canvas.setText(695, canvas.strings[379]);
            canvas.hide((short)746);
            canvas.hide((short)748);
        }
        
        // variant 1, 2 and 3 select strings 243, 242 and 241; 0 and any other value get 240.
        switch (canvas.state.variant)
        {
        case 1:
            canvas.setText(723, canvas.strings[243]);
            break;
        case 2:
            canvas.setText(723, canvas.strings[242]);
            break;
        case 3:
            canvas.setText(723, canvas.strings[241]);
            break;
        default:
            canvas.setText(723, canvas.strings[240]);
        }
        
        canvas.setText(721, canvas.strings[234]);
        canvas.setText(722, canvas.strings[19]);
        canvas.hide((short)722);
        canvas.setText(720, canvas.strings[235]);
        canvas.show((short)794);
        
        // Only one handler is created per onEnter; rebuild clears both before calling it again.
        if (charType == 36)
        {
            slotSummary = new MyRankingsHandler(canvas);
        }
        else
        {
            slotMenu = new SlotMenu(canvas);
        }
        
        canvas.state.dialogOpen = true;
        canvas.show((short)744);
        canvas.send((short)752);
    }
    
    public final void onExit()
    {
        if (slotMenu != null)
        {
            slotMenu = null;
            canvas.closeMenu();
            canvas.state.reset();
        }
        
        if (slotSummary != null)
        {
            slotSummary = null;
            canvas.closeMenu();
            canvas.state.reset();
        }
        
        canvas.closeMenu();
        canvas.state.dialogOpen = false;
        canvas.hide((short)744);

        GameCanvas.resetAll();
    }

    public final void confirm()
    {
        canvas.closeMenu();
        canvas.state.dialogOpen = false;
        
        // selected 5 takes 15 credits, selected 19 takes 1, and 20 or more takes none. A selection
        // of 0 or less leaves the grid unbuilt and takes a flat 20 credits, but only for type 28.
        if (selected > 0)
        {
            if (selected < 20)
            {
                canvas.state.credits -= (20 - selected);
            }
            
            canvas.hide((short)794);
            list.setItems(slotCount,  names,  iconIds,  selected, (short[])null);
            list.setAltItems(values, labelIds);
            canvas.show((short)757);
            canvas.setText(722, canvas.strings[19]);
        }
        else if (charType == 28)
        {
            canvas.state.credits -= 20;
            canvas.setText(720, canvas.strings[239]);
        }
        
        // Widget 722, hidden in onEnter, is shown on every confirm.
        canvas.show((short)722);
    }

    public final void cancel()
    {
        canvas.closeMenu();
        canvas.state.dialogOpen = false;
        canvas.setText(720, canvas.strings[238]);
        canvas.show((short)722);
    }
    
    public final void onKeyPressed(int keyCode)
    {
        switch (keyCode)
        {
        case 1048576:
        case 1073741824:
            list.moveUp();
            break;
        case 16384:
        case 536870912:
            list.moveDown();
            break;
        case 131072:
        case 8388608:
        case 67108864:
            // Confirm keys cycle variant through 0, 1, 2, 3 and back to 0, then rebuild so the new
            // heading is shown.
            canvas.state.variant += 1;
            
            if (canvas.state.variant == 4)
            {
                canvas.state.variant = 0;
            }
            
            rebuild();
            break;
        case 65536:
        case 134217728:
            if (charType == 28)
            {
                // Only type 28 steps slotIndex, and it wraps: with slotTotal 3, index 2 goes to 0.
                canvas.state.slotIndex += 1;
                
                if (canvas.state.slotIndex >= canvas.state.slotTotal)
                {
                    canvas.state.slotIndex = 0;
                }
                
                rebuild();
            }
            break;
        case 262144:
        case 268435456:
            if (charType == 28)
            {
                // Steps backward with wrap: index 0 goes to slotTotal - 1, which is 2 when
                // slotTotal is 3.
                canvas.state.slotIndex -= 1;
                
                if (canvas.state.slotIndex < 0)
                {
                    canvas.state.slotIndex = canvas.state.slotTotal - 1;
                }
                
                rebuild();
            }
            break;
        case 16777216:
            // Back resets the state only if a dialog is still open, then sends 19 for type 28 or
            // 18 for type 36; other types send no command.
            if (canvas.state.dialogOpen)
            {
                canvas.state.reset();
            }
            
            canvas.state.menuChoice = 0;
            
            if (charType == 28)
            {
                canvas.send((short)19);
            }
            else if (charType == 36)
            {
                canvas.send((short)18);
            }
            break;
        }
    }
    
    private void rebuild()
    {
        // Each held handler is dropped with its menu closed and the state reset, so onEnter starts
        // from a fresh menu.
        if (slotMenu != null)
        {
            slotMenu = null;
            canvas.closeMenu();
            canvas.state.reset();
        }
        
        if (slotSummary != null)
        {
            slotSummary = null;
            canvas.closeMenu();
            canvas.state.reset();
        }
        
        if (list != null)
        {
            list = null;
        }
        
        if (names != null)
        {
            names = null;
        }
        
        if (values != null)
        {
            values = null;
        }
        
        // Recreates the grid and slider, then onEnter opens a new handler and redraws the texts
        // with the current variant and slotIndex.
        setupPanel();
        onEnter();
    }
    
    public final void onFocusGained()
    {
        int choice = canvas.state.menuChoice;
        
        // Only menuChoice 0 sends a command; any other value does nothing, as in onFocusLost.
        if (choice == 0)
        {
            canvas.send((short)1137);
        }
    }
    
    public final void onFocusLost()
    {
        int choice = canvas.state.menuChoice;
        
        if (choice == 0)
        {
            canvas.send((short)1136);
        }
    }
}
