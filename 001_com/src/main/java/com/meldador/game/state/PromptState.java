/*
 * Asks two yes/no questions in turn, on sound and then vibration, and saves each answer to the
 * game state. The prompted flag tracks which question is open. Once settingsConfirmed is set, a
 * sound answer alone ends the prompt, so the vibration question is asked only on a first run.
 * Ending always sets menuLevel 0 and runs command 5.
 */
package com.meldador.game.state;

import com.meldador.core.GameCanvas;

public final class PromptState extends BaseState {

    private GameCanvas screen;

    private boolean prompted;

    public PromptState(GameCanvas screen) {
        this.screen = screen;
        prompted = false;
        command = -1;
    }

    public final void onEnter() {
        // Each entry starts at the sound question with its title, button and body texts.
        prompted = false;
        screen.setText(758, screen.texts[362]);
        screen.setText(760, screen.texts[4]);
        screen.show((short) 897);
        screen.setText(761, screen.texts[5]);
        screen.show((short) 898);
        screen.setText(793, screen.texts[364]);
        screen.execute((short) 1110);
    }

    public final void onExit() {
        screen.execute((short) 1111);
        GameCanvas.releaseResources();
    }

    public final void onKeyPressed(int keyCode) {
        switch (keyCode) {
            case 131072:
            case 8388608:
            case 67108864:
                // Confirm answers yes. Before prompting it sets sound, then either moves to the
                // vibration question or ends if settings were confirmed before.
                if (!prompted) {
                    screen.gameState.soundEnabled = true;
                    screen.gameState.save();
                    if (!screen.gameState.settingsConfirmed) {
                        finishPromptSetup();
                    } else {
                        finishPrompt();
                    }
                } else {
                    screen.gameState.vibrationEnabled = true;
                    screen.gameState.settingsConfirmed = true;
                    screen.gameState.save();
                    finishPrompt();
                }
                break;

            // This key answers no, along the same path as confirm.
            case 16777216:
                if (!prompted) {
                    screen.gameState.soundEnabled = false;
                    screen.gameState.save();
                    if (!screen.gameState.settingsConfirmed) {
                        finishPromptSetup();
                    } else {
                        finishPrompt();
                    }
                } else {
                    screen.gameState.vibrationEnabled = false;
                    screen.gameState.settingsConfirmed = true;
                    screen.gameState.save();
                    finishPrompt();
                }
                break;
        }
    }

    /**
     * settingsConfirmed is saved here already, so if the screen is left before the second answer,
     * the next visit ends after the sound question.
     */
    private void finishPromptSetup() {
        prompted = true;
        screen.gameState.settingsConfirmed = true;
        screen.gameState.save();
        screen.setText(758, screen.texts[363]);
        screen.setText(793, screen.texts[365]);
    }

    private void finishPrompt() {
        screen.gameState.menuLevel = 0;
        screen.execute((short) 5);
    }

    /**
     * Level 0 runs 1137 on gain and 1136 on loss. Level 1 runs 1116 and 1112.
     */
    public final void onFocusGained() {
        int menuLevel = screen.gameState.menuLevel;
        if (menuLevel == 0) {
            screen.execute((short) 1137);
        } else if (menuLevel == 1) {
            screen.execute((short) 1116);
        }
    }

    public final void onFocusLost() {
        int menuLevel = screen.gameState.menuLevel;
        if (menuLevel == 0) {
            screen.execute((short) 1136);
        } else if (menuLevel == 1) {
            screen.execute((short) 1112);
        }
    }


}
