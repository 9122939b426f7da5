/*
 * Shows a remote scoreboard list and lets the player submit a score from it in two presses. enter
 * shows a loading message, disables keys and starts a ScoreLoader. reset, showMessage and showIdle
 * each end a wait by stopping the indicator and re-enabling keys, and reset fills the list when
 * scoreCount is above zero. In the list, the first confirm code picks a row and the second creates
 * a ScoreSubmitter for scores[selected], disabling keys again until the next reset. selected and
 * awaiting together hold that two-step state.
 */
package com.meldador.screens;

import com.meldador.core.GameCanvas;
import com.meldador.game.ListMenu;
import com.meldador.tasks.ScoreLoader;
import com.meldador.tasks.ScoreSubmitter;

public final class ScoreboardState extends BaseState {
    private GameCanvas game;

    // async scoreboard access
    private com.meldador.tasks.ScoreLoader loader;

    private com.meldador.tasks.ScoreSubmitter submitter;

    private short[] nameIds;

    /**
     * names, scores and scoreCount are public; reset lists names with scoreCount rows, and scores
     * is indexed by the selected row.
     */
    public String[] names;

    private short[] scoreIds;

    public int[] scores;

    /**
     * Starts at -1; the list keys and the first confirm press act only when it is above zero.
     */
    public byte scoreCount;

    /**
     * The slot count from range 1013 as a byte; it must be between 4 and 127 for the id setup
     * below.
     */
    private byte slotCount;

    private com.meldador.game.SelectionModel selection;

    /**
     * The row picked by the first confirm press, or -1 when none; it is meaningful only while
     * awaiting is true.
     */
    private int selected;

    private boolean awaiting;

    public ScoreboardState(GameCanvas display) {
        game = display;

        screenId = 17;

        // remote scoreboard access
        loader = null;
        submitter = null;
        scores = null;

        // model
        selection = new com.meldador.game.SelectionModel();
        selected = -1;
        awaiting = false;

        scoreCount = -1;

        slotCount = (byte)game.rangeValue((short) 1013, (byte)0);

        // allocate - just use the range max from localization
        nameIds = new short[slotCount];
        nameIds[0] = 1015;
        nameIds[1] = 1016;
        nameIds[2] = 1017;
        nameIds[3] = 1018;
        if (slotCount > 4)
        {
            nameIds[4] = 1019;
        }

        // config key strings to use displayed values
        scoreIds = new short[2];
        scoreIds[0] = 1003;
        scoreIds[1] = 1008;

        // The list is created in enter, so each visit gets a new ListMenu; until then listView is
        // null.
        listView = null;
    }

    public final void enter() {
        // start loading scoreboard - show message; keys disabled
        game.setText(758, game.strings[348]);
        game.setText(760, " ");
        game.setText(761, game.strings[19]);
        game.show((short) 898);
        game.show((short) 899);
        game.setText(759, game.strings[322]);
        game.show((short) 884);
        game.show((short) 896);

        // get data
        game.startWaiting();
        loader = new ScoreLoader(game);

        // disable keys while awaiting
        game.gameState.keysDisabled = true;

        // menu
        listView = new ListMenu(game);
        listView.setTextColor(255, 255, 0);
        listView.setHighlightColor(128, 128, 128);
    }

    public final void leave() {
        // A set loader means leave came before reset, so the wait indicator and held keys are
        // released here.
        if (loader != null) {
            // hide fields
            game.stopWaiting();

            // release handle
            loader = null;

            // release disabled keys
            game.gameState.releaseKeys();

        }

        // clear existing data
        game.setText(758, "");
        game.undoCommand((short) 1000);
        game.hide((short) 884);
        game.hide((short) 992);
        game.setText(760, " ");
        game.setText(761, " ");
        game.runCommand((short) 1084);
        game.hide((short) 896);

        GameCanvas.clearScreen();
    }

    public final void onKeyPressed(int keycode) {
        switch (keycode) {
            case 16384:
            case 536870912:
                if (scoreCount > 0)
                {
                    listView.previous();
                }
                break;

            case 1048576:
            case 1073741824:
                if (scoreCount > 0)
                {
                    listView.next();
                }
                break;

            case 16777216:
            case 33554432:
                // main menu
                if (!awaiting)
                {
                    game.gameState.releaseKeys();
                    game.gameState.menuState = 1;
                    game.runCommand((short) 17);
                }
                else
                {
                    if (awaiting)
                    {
                        // cancel selection
                        if (scoreCount > 0)
                        {
                            // Text 760 goes back to the list hint when rows exist and is blanked
                            // otherwise.
                            game.setText(760, game.strings[350]);
                        }
                        else
                        {
                            game.setText(760, " ");
                        }
                        game.setText(761, game.strings[19]);
                        game.runCommand((short) 1084);

                        awaiting = false;
                        selected = -1;
                    }
                }
                break;

            case 131072:
            case 8388608:
            case 67108864:
                // The early return keeps a confirm press from picking or submitting while a load
                // or submit has keys disabled.
                if (game.gameState.keysDisabled) {
                    return;
                }

                // first key press picks the entry; the second one submits it
                if ((selected == -1) && (!awaiting) && (scoreCount > 0))
                {
                    // ready to wait on user to confirm selection
                    selected = listView.getSelectedIndex();

                    awaiting = true;
                    game.setText(761, game.strings[347]);
                    game.setText(384, game.strings[349]);
                    game.runCommand((short) 1083);

                }
                else
                if ((selected != -1) && awaiting)
                {
                    // off to submit the score
                    game.setText(760, " ");
                    game.setText(761, " ");
                    game.setText(384, game.strings[351]);
                    // The submitter gets the selection model and the chosen score; reset drops the
                    // reference again.
                    submitter = new ScoreSubmitter(game, selection, scores[selected]);

                    game.gameState.keysDisabled = true; // suppress keys until a response is received

                    // revert to new state
                    selected = -1;
                    awaiting = false;
                }
                break;
        }
    }

    /**
     * Ends a load or submit wait: it re-enables keys, then either fills the list from names and
     * scoreCount or falls back to showIdle, and finally drops both helper references.
     */
    public final void reset() {
        game.stopWaiting();

        // free disabled keys
        game.gameState.keysDisabled = false;

        if (scoreCount > 0)
        {
            // Both branches clear the pending pick, so an old selected index cannot be submitted
            // after a reload.
            awaiting = false;
            selected = -1;

            listView.setItems(slotCount, names, nameIds, scoreCount, scoreIds);

            game.setText(760, game.strings[350]);
            game.setText(761, game.strings[19]);
            game.hide((short) 896);
            game.runCommand((short) 1084);
            game.show((short) 992);
            game.runCommand((short) 1000);
        }
        else
        {
            // nothing to list
            awaiting = false;
            selected = -1;

            game.runCommand((short) 1084);

            showIdle();
        }

        // clear out
        if (loader != null) // remove helper
        {
            loader = null;
        }
        if (submitter != null) // remove helper
        {
            submitter = null;
        }
    }

    /**
     * Keeps the loader and the selection state; it only replaces the message text and re-enables
     * keys.
     */
    public final void showMessage() {
        game.stopWaiting();

        // free disabled keys
        game.gameState.keysDisabled = false;

        game.setText(759, game.strings[324]);
        game.setText(760, " ");
        game.setText(761, game.strings[19]);
    }

    public final void showIdle() {
        game.stopWaiting();

        // free disabled keys
        game.gameState.keysDisabled = false;

        // Hides the list item 992 and shows the message item 896, which reset hides when rows
        // exist.
        game.hide((short) 992);
        game.runCommand((short) 1084);

        game.setText(759, game.strings[327]);
        game.show((short) 896);
        game.setText(760, " ");
        game.setText(761, game.strings[19]);
    }

    public final void onUp() {
        // only react in the second menu state
        int state;
        state = game.gameState.menuState;
        // Only menuState 1 runs a command; 0 and any other value do nothing.
        if (state == 0)
        {
        }
        else
        if (state == 1)
        {
            game.runCommand((short) 998);
        }
    }

    public final void onDown() {
        // only react in the second menu state
        int state;
        state = game.gameState.menuState;
        if (state == 0)
        {
        }
        else
        if (state == 1)
        {
            game.runCommand((short) 994);
        }
    }
}
