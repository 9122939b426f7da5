/*
 * Runs a two-step settings prompt where the first answer sets sound and, while setup is not yet
 * done, a second question sets vibration. show resets the step flag and fills the texts,
 * onKeyEvent routes each answer by the current step, showConfirm moves to step two, and
 * closeDialog leaves through action 5. Each answer is written to the session and saved at once.
 */
package com.meldador.game.state;

import com.meldador.grid.GameEngine;

public final class ConfirmMenu extends BaseMenu {
	private GameEngine game;
	private boolean confirming;

	public ConfirmMenu(GameEngine game) {
		this.game = game;
		this.confirming = false;
		// A negative action id makes sendAction flag the session as returning and run action 1098
		// instead.
		this.actionId = -1;
	}

	public final void show() {
		// Reset on every show, so a reopened prompt always starts at the sound question.
		this.confirming = false;
		this.game.setText(758, this.game.strings[362]);

		this.game.setText(760, this.game.strings[4]);
		this.game.showElement((short)911);
		this.game.setText(761, this.game.strings[5]);

		this.game.showElement((short)912);
		this.game.setText(793,
				this.game.strings[364]);

		this.game.runAction((short)1124);
	}

	public final void hide() {
		this.game.runAction((short)1125);
		GameEngine.menuClosed();
	}

	public final void onKeyEvent(int evt) {
		switch (evt) {
		case 131072:
		case 8388608:
		case 67108864:
			if (!this.confirming) {
				this.game.session.soundEnabled = true;
				this.game.session.save();
				// setupDone is already true once step two has been reached, even if it was never
				// answered, so later runs ask only about sound and close.
				if (!this.game.session.setupDone) {
					showConfirm();
				} else {
					closeDialog();
				}
			} else {
				this.game.session.vibrationEnabled = true;
				this.game.session.setupDone = true;
				this.game.session.save();
				closeDialog();
			}
			break;
		// Same two-step flow as the codes above, but stores false instead of true.
		case 16777216:
			if (!this.confirming) {
				this.game.session.soundEnabled = false;
				this.game.session.save();
				if (!this.game.session.setupDone) {
					showConfirm();
				} else {
					closeDialog();
				}
			} else {
				this.game.session.vibrationEnabled = false;
				this.game.session.setupDone = true;
				this.game.session.save();
				closeDialog();
			}
			break;
		}
	}

	private void showConfirm() {
		this.confirming = true;
		// setupDone is saved before the second answer arrives.
		this.game.session.setupDone = true;
		this.game.session.save();
		this.game.setText(758, this.game.strings[363]);

		this.game.setText(793,
				this.game.strings[365]);
	}

	private void closeDialog() {
		// With navigation reset to 0, onPrev and onNext run actions 1151 and 1150 afterwards.
		this.game.session.navigation = 0;
		this.game.runAction((short)5);
	}

	/**
	 * Navigation values other than 0 and 1 do nothing here.
	 */
	public final void onPrev() {
		int action;
		if ((action = this.game.session.navigation) == 0) {
			this.game.runAction((short)1151);
		} else if (action == 1) {
			this.game.runAction((short)1130);
		}
	}

	public final void onNext() {
		int action;
		if ((action = this.game.session.navigation) == 0) {
			this.game.runAction((short)1150);
		} else if (action == 1) {
			this.game.runAction((short)1126);
		}
	}
}
