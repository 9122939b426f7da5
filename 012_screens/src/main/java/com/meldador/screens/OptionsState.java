/*
 * Shows a toggle list of settings stored in gameState: two rows normally and four in intro mode.
 * The constructor fixes the layout ids and creates one ListMenu. enter builds the labels from the
 * current flags and fills the list. onKeyPressed flips the selected flag, saves, and rewrites that
 * row's label. The 16777216 code sets menuState 1 and runs command 17, the same value as screenId.
 */
package com.meldador.screens;

import com.meldador.core.GameCanvas;
import com.meldador.game.ListMenu;

public final class OptionsState extends BaseState {
    private GameCanvas game;

    private short[] labelIds;

    private short[] ids;

    private String[] labels;

    /**
     * The number of rows actually listed: 2 outside intro mode and 4 inside; it is also the length
     * of labels.
     */
    private byte rowCount;

    /**
     * The slot count read from range 1013 and cast to byte; it must be between 4 and 127, or the
     * array setup below throws.
     */
    private byte itemCount;

    public OptionsState(GameCanvas game) {
        this.game = game;

        screenId = 17;

        itemCount = (byte)game.rangeValue((short) 1013, (byte)0);

        // allocate - just use the range max from localization
        labelIds = new short[itemCount];
        labelIds[0] = 1015;
        labelIds[1] = 1016;
        labelIds[2] = 1017;
        labelIds[3] = 1018;
        // A fifth id is set only when there are more than four slots; any slot past the fifth
        // keeps id 0.
        if (itemCount > 4)
        {
            labelIds[4] = 1019;
        }

        // config key strings to use displayed values
        ids = new short[2];
        ids[0] = 1003;
        ids[1] = 1008;

        listView = new ListMenu(this.game);
    }

    public final void enter() {
        // item count
        if (!game.gameState.introMode)
        {
            rowCount = 2;
        }
        else
        {
            rowCount = 4;
        }

        // actual labels
        labels = new String[rowCount];
        if (game.gameState.soundOn)
        {
            labels[0] = game.strings[358];
        }
        else
        {
            labels[0] = game.strings[359];
        }
        if (game.gameState.vibrateOn)
        {
            labels[1] = game.strings[360];
        }
        else
        {
            labels[1] = game.strings[361];
        }
        if (game.gameState.introMode)
        {
            if (game.gameState.thirdOptionOn)
            {
                labels[2] = game.strings[317];
            }
            else
            {
                labels[2] = game.strings[318];
            }
            if (game.gameState.fourthOptionOn)
            {
                labels[3] = game.strings[329];
            }
            else
            {
                labels[3] = game.strings[330];
            }
        }

        // show options
        listView.setItems(itemCount, labels, labelIds, rowCount, ids);

        // menu screen
        game.setText(758, game.strings[357]);

        game.show((short) 884);

        game.show((short) 992);

        // leave reverses command 1000 with undoCommand and hides the items shown here.
        game.runCommand((short) 1000);
        game.setText(760, game.strings[424]);
        game.setText(761, game.strings[19]);
        game.show((short) 899);
    }

    public final void leave() {
        // hide the title
        game.setText(758, "");

        // hide stuff
        game.undoCommand((short) 1000);
        game.hide((short) 884);
        game.hide((short) 992);
        game.setText(760, " ");
        game.setText(761, " ");
        game.hide((short) 1021);

        // clear out
        GameCanvas.clearScreen();
    }

    public final void onKeyPressed(int keycode) {
        switch (keycode) {
            case 16384:
            case 536870912:
                listView.previous();
                break;

            case 131072:
            case 8388608:
            case 67108864:
                // adjust the indicated setting by toggling
                int selectedrow;
                selectedrow = listView.getSelectedIndex();
                // The selected index is the row: 0 flips soundOn, 1 vibrateOn, and 2 and 3 the two
                // intro-only flags; each flip is followed at once by save.
                switch (selectedrow) {
                    case 0 :
                        game.gameState.soundOn = !game.gameState.soundOn;

                        // kill sound playback if it's in progress
                        if (!game.gameState.soundOn)
                        {
                            GameCanvas.stopSound();
                        }

                        game.gameState.save();

                        // show the new state
                        labels[0] = ((game.gameState.soundOn) ? game.strings[358] :
                            game.strings[359]);
                        listView.refresh();
                        break;

                    case 1 :
                        game.gameState.vibrateOn = !game.gameState.vibrateOn;
                        game.gameState.save();

                        // show the new state
                        labels[1] = ((game.gameState.vibrateOn) ? game.strings[360] :
                            game.strings[361]);
                        listView.refresh();
                        break;

                    case 2 :
                        // The intro check keeps labels[2] and labels[3] in range, since outside
                        // intro mode labels has only two entries.
                        if (game.gameState.introMode)
                        {
                            game.gameState.thirdOptionOn = !game.gameState.thirdOptionOn;
                            game.gameState.save();

                            // show the new state
                            labels[2] = ((game.gameState.thirdOptionOn) ? game.strings[317] :
                                game.strings[318]);
                            listView.refresh();
                        }
                        break;

                    case 3 :
                        if (game.gameState.introMode)
                        {
                            game.gameState.fourthOptionOn = !game.gameState.fourthOptionOn;
                            game.gameState.save();

                            // show the new state
                            labels[3] = ((game.gameState.fourthOptionOn) ? game.strings[329] :
                                game.strings[330]);
                            listView.refresh();
                        }
                        break;}
                break;

            case 1048576:
            case 1073741824:
                listView.next();
                break;

            case 16777216:
                // menuState 1 is the state in which onUp and onDown run commands 998 and 994.
                game.gameState.menuState = 1;
                game.runCommand((short) 17);
                break;}
    }

    public final void onUp() {
        // only react in the second menu state
        int state;
        state = game.gameState.menuState;
        // menuState 0, and any value other than 1, leave the key unhandled.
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
