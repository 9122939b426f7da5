/*
 * Shows a list of options in an ItemGrid after an OptionPicker step, then passes the chosen index
 * on with a command. onEnter opens the picker and sets dialogOpen; confirm closes it and fills the
 * grid from optionLabels and the fixed id tables, while cancel only closes it and shows a message.
 * Key presses move the grid selection, submit it through state.slotIndex with command 20, or go
 * back with command 18.
 */
package com.meldador.game.state;

import com.meldador.core.GameCanvas;
import com.meldador.network.OptionPicker;
import com.meldador.ui.ItemGrid;

public final class SettingsScreen extends BaseState
{
    private GameCanvas canvas;
    private OptionPicker picker;
    /**
     * optionLabels, optionValues and selectedOption are public, and this class assigns them only
     * in the constructor (the arrays to null, selectedOption left at 0), so they must be filled
     * from outside before confirm reads them.
     */
    public String[] optionLabels;
    public int[] optionValues;
    public byte selectedOption;
    private byte optionCount;
    private short[] optionIds;
    private short[] valueIds;
    
    public SettingsScreen(GameCanvas app)
    {
        canvas = app;
        command = 18;
        
        // The option count comes from config entry 1012. Slots 0 to 3 are filled unconditionally,
        // so the count must be at least 4, and a fifth id is added only when it is above 4.
        optionCount = (byte)canvas.readConfig((short)1012, (byte)0);
        
        optionIds = new short[optionCount];
        optionIds[0] = 1014;
        optionIds[1] = 1015;
        optionIds[2] = 1016;
        optionIds[3] = 1017;
        
        if (optionCount > 4)
        {
            optionIds[4] = 1018;
        }
        
        // Two fixed value ids passed to the grid together with the option ids.
        valueIds = new short[2];
        valueIds[0] = 1002;
        valueIds[1] = 1007;
        
        list = new ItemGrid(canvas);
        picker = null;
        optionValues = null;
        optionLabels = null;
    }
    
    public final void onEnter()
    {
        canvas.resetMenu();
        
        picker = new OptionPicker(canvas);
        canvas.state.dialogOpen = true;
        
        canvas.setText(758, canvas.strings[233]);
        canvas.show((short)883);
        canvas.setText(759, canvas.strings[235]);
        canvas.show((short)895);
        canvas.setText(761, canvas.strings[19]);
        canvas.show((short)897);
    }
    
    public final void onExit()
    {
        // picker is not cleared by confirm or cancel, so any exit after onEnter closes the menu
        // and resets the shared state here.
        if (picker != null)
        {
            picker = null;
            canvas.closeMenu();
            canvas.state.reset();
        }
        
        canvas.closeScreen((short)999);
        canvas.hide((short)883);
        canvas.hide((short)991);
        canvas.hide((short)895);
        canvas.setText(760, " ");
        canvas.setText(761, " ");
        GameCanvas.resetAll();
    }
    
    public final void confirm()
    {
        canvas.closeMenu();
        canvas.state.dialogOpen = false;
        canvas.hide((short)895);
        
        // The grid is built from the current labels, option ids, selectedOption and value ids,
        // then shown before command 999 is sent; onExit closes screen 999.
        list.setItems(optionCount, optionLabels, optionIds, selectedOption, valueIds);
        canvas.show((short)991);
        
        canvas.setText(760, canvas.strings[3]);
        canvas.setText(761, canvas.strings[19]);
        canvas.send((short)999);
    }
    
    public final void cancel()
    {
        canvas.closeMenu();
        canvas.state.dialogOpen = false;
        canvas.setText(759, canvas.strings[236]);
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
            int currentChoice;
            // A negative selected index means no row is chosen, and the key is ignored.
            if ((currentChoice = list.getSelectedIndex()) >= 0)
            {
                // The chosen row is passed on through state.slotIndex, and menuChoice 0 makes the
                // focus handlers send 1137 and 1136.
                canvas.state.slotIndex = currentChoice;
                canvas.state.menuChoice = 0;
                canvas.send((short)20);
            }
            break;
        case 16777216:
            // Back clears dialogOpen and sets menuChoice 1, which makes the focus handlers send
            // 997 and 993.
            canvas.state.dialogOpen = false;
            canvas.state.menuChoice = 1;
            canvas.send((short)18);
            break;
        }
    }
    
    public final void onFocusGained()
    {
        int choice = canvas.state.menuChoice;
        
        if (choice == 0)
        {
            canvas.send((short)1137);
        }
        else if (choice == 1)
        {
            canvas.send((short)997);
        }
    }
    
    public final void onFocusLost()
    {
        int choice = canvas.state.menuChoice;
        
        if (choice == 0)
        {
            canvas.send((short)1136);
        }
        else if (choice == 1)
        {
            canvas.send((short)993);
        }
    }
}
