/*
 * Asks two yes/no questions in turn and records the answers in the shared state. The first answer
 * sets sound; if hints were not yet enabled a second prompt follows, otherwise the screen
 * finishes. The second answer sets music and marks hints enabled, then finishes by posting 5 with
 * cursor 0.
 */
package com.meldador.screen;

import com.meldador.engine.GameEngine;

/**
 * Screen that
 * displays prompts.
 *
 */
public final class PromptScreen extends GameScreen {
    private GameEngine game;
    private boolean pending;

    public PromptScreen(GameEngine game) {
        this.game = game;
        pending = false;
        // A negative messageId makes GameScreen.sendMessage request a reload and post 1102 instead
        // of a screen message.
        messageId = -1;
    }

    public final void enter() {
        pending = false;
        game.setText(758, game.strings[362]);
        game.setText(760, game.strings[4]);
        game.enable((short) 934);
        game.setText(761, game.strings[5]);
        game.enable((short) 935);

        game.setText(793, game.strings[364]);
        game.post((short) 1128);
    }

    public final void exit() {
        game.post((short) 1129);
        GameEngine.closeScreen();
    }

    public final void onEvent(int event) {
        switch(event) {
				case 131072:
				case 8388608:
				case 67108864:
            // pending is false while the first prompt is showing; confirm saves sound as on before
            // choosing between the second prompt and finishing.
            if(! pending) {
                game.state.soundEnabled = true;
                game.state.update();
                if(! game.state.hintsEnabled) showPrompt();
                else finish();
            } else {
                game.state.soundEnabled = true;
                game.state.musicEnabled = true;
                game.state.hintsEnabled = true;
                game.state.update();
                finish();
            }
            break;

				// On the second prompt, back leaves sound as already set and only turns music off.
				case 16777216:
            if(! pending) {
                game.state.soundEnabled = false;
                game.state.update();
                if(! game.state.hintsEnabled) showPrompt();
                else finish();
            } else {
                game.state.musicEnabled = false;
                game.state.hintsEnabled = true;
                game.state.update();
                finish();
            }
            break;
        }
    }

    private void showPrompt() {
        pending = true;
        // hintsEnabled is set here so that a later first answer finishes at once instead of asking
        // again.
        game.state.hintsEnabled = true;
        game.state.update();
        game.setText(758, game.strings[363]);
        game.setText(793, game.strings[365]);
    }

    private void finish() {
        game.state.menuCursor = 0;
        game.post((short) 5);
    }

    /**
     * Cursor 0 and cursor 1 each post their own id; any other value does nothing.
     */
    public final void selectPrevious() {
        switch(game.state.menuCursor) {
		case 0:
			game.post((short) 1155);
			break;
		case 1:
			game.post((short) 1134);
			break;
		}
    }

    public final void selectNext() {
        switch(game.state.menuCursor) {
		case 0:
			game.post((short) 1154);
			break;
		case 1:
			game.post((short) 1130);
			break;
		}
    }
}
