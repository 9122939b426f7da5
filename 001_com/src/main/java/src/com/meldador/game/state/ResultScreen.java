/*
 * Fills result labels with score totals and game counts from the shared state, then sends a
 * follow-up command chosen by whether the player is named; exiting sends 715 and resets the whole
 * canvas.
 */
package com.meldador.game.state;

import com.meldador.core.GameCanvas;

public final class ResultScreen extends BaseState
{
    private GameCanvas canvas;
    
    public ResultScreen(GameCanvas app)
    {
        canvas = app;
        command = 21;
    }
    
    public final void onEnter()
    {
        // Scores go through formatNumber, while the game counts are shown as plain decimal
        // strings.
        canvas.setText(680, canvas.formatNumber(canvas.state.scoreTotal));
        canvas.setText(681, new Integer(canvas.state.gamesPlayed).toString());
        canvas.setText(675, " ");
        canvas.show((short)698);
        canvas.setText(676, canvas.strings[19]);
        canvas.setText(682, canvas.formatNumber(canvas.state.scoreBest));
        canvas.setText(683, new Integer(canvas.state.gamesWon).toString());
        
        // A named player gets command 717, otherwise 716.
        if (canvas.state.named)
        {
            canvas.send((short)717);
        }
        else
        {
            canvas.send((short)716);
        }
    }
    
    public final void onExit()
    {
        canvas.send((short)715);
        GameCanvas.resetAll();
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
