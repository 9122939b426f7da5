/*
 * Runs a one- or two-step prompt that records the sound and vibration choices in gameState and
 * then leaves through command 5. enter resets the asked flag and draws the first prompt.
 * onKeyPressed handles each answer. The first answer stores the sound choice and, unless
 * promptShown is already saved, swaps in the second prompt via showPrompt. The next answer, or the
 * first one when promptShown is set, goes to confirm.
 */
package com.meldador.screens;

import com.meldador.core.GameCanvas;

public final class ConfirmState extends BaseState {
    private GameCanvas game;

    /**
     * True once showPrompt has run during this visit; it picks which half of each key case runs.
     */
    private boolean asked;

    public ConfirmState(GameCanvas game) {
        this.game = game;

        asked = false;

        screenId = -1; // dynamic
    }

    public final void enter() {
        // present a prompt
        asked = false;

        game.setText(758, game.strings[362]);
        game.setText(760, game.strings[4]);
        game.show((short) 898);
        game.setText(761, game.strings[5]);
        game.show((short) 899);
        game.setText(793, game.strings[364]);

        game.runCommand((short) 1111);
    }

    public final void leave() {
        // clear out
        game.runCommand((short) 1112);
        GameCanvas.clearScreen();
    }

    public final void onKeyPressed(int keycode) {
        switch (keycode) {
            case 131072:
            case 8388608:
            case 67108864:
                // Example with promptShown false: 16777216 saves soundOn false and shows the
                // prompt, then 131072 saves soundOn and vibrateOn true and confirms.
                if (!asked) {
                    // how to respond?
                    game.gameState.soundOn = true;
                    game.gameState.save();

                    if (!game.gameState.promptShown) {
                        // ask for confirmation
                        showPrompt();
                    } else {
                        // action
                        confirm();
                    }
                } else {
                    game.gameState.soundOn = true;
                    game.gameState.vibrateOn = true;
                    game.gameState.promptShown = true;
                    game.gameState.save();

                    confirm();
                }
                break;

            case 16777216:
                if (!asked) {
                    // how to respond?
                    game.gameState.soundOn = false;
                    game.gameState.save();

                    if (!game.gameState.promptShown) {
                        // ask for confirmation
                        showPrompt();
                    } else {
                        // action
                        confirm();
                    }
                } else {
                    // This branch turns vibration off and leaves soundOn as the first answer saved
                    // it.
                    game.gameState.vibrateOn = false;
                    game.gameState.promptShown = true;
                    game.gameState.save();

                    confirm();
                }
                break;}
    }

    private void showPrompt() {
        asked = true;

        // promptShown is saved here, so on later visits the first answer goes straight to confirm.
        game.gameState.promptShown = true;
        game.gameState.save();

        game.setText(758, game.strings[363]);
        game.setText(793, game.strings[365]);
    }

    private void confirm() {
        // restore menu state
        game.gameState.menuState = 0;

        game.runCommand((short) 5);
    }

    public final void onUp() {
        int state;
        state = game.gameState.menuState;
        // Only menuState 0 and 1 map to a command; any other value ignores the key.
        if (state == 0)
        {
            game.runCommand((short) 1138);
        } else {
            if (state == 1)
            {
                game.runCommand((short) 1117);
            }
        }
    }

    public final void onDown() {
        int state;
        state = game.gameState.menuState;
        if (state == 0)
        {
            game.runCommand((short) 1137);
        } else {
            if (state == 1)
            {
                game.runCommand((short) 1113);
            }
        }
    }
}
