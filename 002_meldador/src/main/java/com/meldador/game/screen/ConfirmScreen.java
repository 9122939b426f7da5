/*
 * Records two boolean answers in the shared state and saves after each answer. The first answer
 * sets primaryOption. If promptShown is still false, showPrompt swaps the texts and the next
 * answer sets secondaryOption. Otherwise finish sets transitionMode 0 and sends event 5.
 */
package com.meldador.game.screen;

import com.meldador.core.GameContext;

public final class ConfirmScreen extends BaseScreen {
	private GameContext engine;
	private boolean confirming;

	public ConfirmScreen(GameContext e) {
		engine = e;
		confirming = false;
		nextScreen = -1;
	}

	public final void onEnter() {
		confirming = false;
		engine.setText(758, engine.texts[362]);
		engine.setText(760, engine.texts[4]);
		engine.show((short) 879);
		engine.setText(761, engine.texts[5]);
		engine.show((short) 880);
		engine.setText(793, engine.texts[364]);
		engine.sendEvent((short) 1058);
	}

	public final void onExit() {
		engine.sendEvent((short) 1059);
		GameContext.releaseScreen();
	}

	public final void onKey(int keys) {
		switch (keys) {
		case 131072:
		case 8388608:
		case 67108864:
			// A key from this group while the follow-up question is showing sets both options and
			// promptShown to true before finishing.
			if (confirming) {
				engine.state.primaryOption = true;
				engine.state.secondaryOption = true;
				engine.state.promptShown = true;
				engine.state.save();
				finish();
			} else {
				engine.state.primaryOption = true;
				engine.state.save();
				// promptShown lives in the shared state, so the follow-up question appears only
				// until it has once been shown; after that, the first answer finishes the screen
				// directly.
				if (!engine.state.promptShown) {
					showPrompt();
				} else {
					finish();
				}
			}
			return;
		// This key stores false for whichever option the current question covers; during the
		// follow-up, primaryOption keeps its earlier answer.
		case 16777216:
			if (confirming) {
				engine.state.secondaryOption = false;
				engine.state.promptShown = true;
				engine.state.save();
				finish();
			} else {
				engine.state.primaryOption = false;
				engine.state.save();
				if (!engine.state.promptShown) {
					showPrompt();
				} else {
					finish();
				}
			}
			return;
		}
	}

	// Passa alla seconda domanda
	private void showPrompt() {
		// promptShown is set and saved as soon as the question is displayed, not when it is
		// answered.
		confirming = true;
		engine.state.promptShown = true;
		engine.state.save();
		engine.setText(758, engine.texts[363]);
		engine.setText(793, engine.texts[365]);
	}

	private void finish() {
		// Mode 0 makes onLeft and onRight send 1085 and 1084 instead of the mode-1 events.
		engine.state.transitionMode = 0;
		engine.sendEvent((short) 5);
	}

	public final void onLeft() {
		int o;
		// Mode 1 sends its own event; any other nonzero mode sends nothing.
		if ((o = engine.state.transitionMode) != 0) {
			if (o == 1) {
				engine.sendEvent((short) 1064);
				return;
			}
			return;
		}
		engine.sendEvent((short) 1085);
	}

	public final void onRight() {
		int o;
		if ((o = engine.state.transitionMode) != 0) {
			if (o == 1) {
				engine.sendEvent((short) 1060);
				return;
			}
			return;
		}
		engine.sendEvent((short) 1084);
	}
}
