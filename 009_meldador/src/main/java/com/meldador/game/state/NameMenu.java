/*
 * Drives a name check and several prompt screens, chosen by mode. In mode 0 a missing name opens
 * an InitHandler dialog. Otherwise the menu becomes pending and validateName runs either from
 * onEnter or from a confirm key. validateName compares the entered, player and stored names
 * against "No Name" and the session ids to pick action 6, 7 or 8. The other modes fill texts 628
 * to 630 and map keys to actions or to closeRequested. onSkip and onDisable close the dialog and
 * put the menu into the pending state with new texts.
 */
package com.meldador.game.state;

import com.meldador.core.InitHandler;
import com.meldador.buddy.GameSession;
import com.meldador.grid.GameEngine;
import com.meldador.grid.GameUtil;

public final class NameMenu extends BaseMenu {
	private GameEngine game;
	private int mode;
	public boolean forced;
	private boolean pending;
	private InitHandler dialog;
	/**
	 * Makes onEnter call validateName at most once per instance.
	 */
	private boolean validated = false;

	public NameMenu(GameEngine game, int mode) {
		this.game = game;
		if (this.game.session.hasName) {
			this.game.setText(628, " ");
		}
		this.mode = mode;
		this.actionId = -1;
		this.pending = false;
		this.forced = false;
	}

	public final void show() {
		if (this.mode == 0) {
			// The dialog reference is kept so that hide can close it and reset the session.
			if (!this.game.session.hasName) {
				this.game.setText(630, this.game.strings[15]);
				this.game.runAction((short)109);
				this.dialog = new InitHandler(this.game);
				this.game.session.dialogOpen = true;
				this.game.openDialog();
			} else {
				this.game.session.dialogOpen = false;
				// With a name already present, nothing is drawn here: the element block below is
				// skipped, and pending waits for a confirm key.
				this.pending = true;
				this.game.session.navigation = 1;
			}
		} else if (this.mode == 1) {
			this.game.setText(628,
					this.game.strings[623]);
			this.game.setText(629, " ");
			this.game.setText(630,
					this.game.strings[15]);
			this.game.runAction((short)65);
		} else if (this.mode == 2) {
			this.game.setText(628, this.game.strings[624]);
			this.game.setText(629, " ");
			this.game.setText(630,
					this.game.strings[15]);
		} else if (this.mode == 3) {
			// Mode 3 also stops playback and clears the playing flag.
			this.game.setText(629, GameUtil.extraTitle.toLowerCase());
			this.game.setText(630,
					this.game.strings[15]);
			this.game.runAction((short)65);
			this.game.playing = false;
			GameEngine.stopSound();
		} else if (this.mode == 4) {
			this.game.setText(628, this.game.strings[385]);
			this.game.setText(629, this.game.strings[4]);
			this.game.setText(630, this.game.strings[5]);
		} else if (mode == 5) {
			if (GameUtil.offerAvailable) {
				this.game.setText(628,
						this.game.strings[826]);
				this.game.setText(629,
						this.game.strings[831]);
			} else {
				this.game.setText(628,
						this.game.strings[830]);
				this.game.setText(629, " ");
			}
			this.game.setText(630,
					this.game.strings[15]);
		}
		// Skipped only for mode 0 when the session already has a name.
		if ((this.mode != 0) || (!this.game.session.hasName)) {
			if (this.mode == 3) {
				this.game.showElement((short)113);
				if (!GameUtil.offerAvailable) {
					this.game.hideElement((short)114);
					this.game.hideElement((short)116);
					this.game.hideElement((short)115);
				}
			} else {
				this.game.showElement((short)106);
				this.game.showElement((short)107);
				this.game.showElement((short)112);
				// Element 111 is shown in mode 4 always, and in mode 5 only while an offer is
				// available.
				if ((mode == 5) && (GameUtil.offerAvailable)) {
					this.game.showElement((short)111);
				} else if ((mode == 4)) {
					this.game.showElement((short)111);
				} else {
					this.game.hideElement((short)111);
				}
				refreshMenu();
			}
		}
	}

	public final void onEnter() {
		if ((this.mode == 0) && (this.game.session.hasName)) {
			if (!this.validated) {
				this.validated = true;
				validateName(this.game, this.forced);
			}
		}
	}

	public final void hide() {
		// Only non-null when mode 0 opened a dialog. Closing it also resets the session.
		if (this.dialog != null) {
			this.dialog = null;
			this.game.closeDialog();
			this.game.session.reset();
		}
		this.game.session.dialogOpen = false;
		this.game.hideElement((short)106);
		GameEngine.menuClosed();
	}

	public final void onPrev() {
		int action;
		if ((action = this.game.session.navigation) == 0) {
			this.game.runAction((short)1151);
		}
	}

	public final void onNext() {
		int action;
		if ((action = this.game.session.navigation) == 0) {
			this.game.runAction((short)1150);
		}
	}

	/**
	 * A forced call turns online off first, so all id checks below are skipped. Example: offline
	 * with entered, player and stored all "abc", localId 5 and serverId 7 gives action 8. The same
	 * names online give action 7, because localId differs from serverId.
	 */
	private static void validateName(GameEngine engine, boolean forceBlank) {
		GameSession session = engine.session;
		session.navigation = 0;
		if (forceBlank) {
			session.online = false;
		}
		boolean enabled = session.online;
		// Passes unless both names are "No Name", and requires the entered name to equal the
		// stored one, be "No Name", or the session to be offline.
		if (((session.enteredName.compareTo("No Name") != 0) || (session.playerName.compareTo("No Name") != 0))
				&& ((session.enteredName.compareTo(session.storedName) == 0)
						|| (session.enteredName.compareTo("No Name") == 0) || (!enabled))) {
			if (((session.playerName.compareTo(session.storedName) == 0) || (!enabled))) {
				if ((session.playerName.compareTo("No Name") == 0)
						|| (session.storedName.compareTo("No Name") == 0)) {
					engine.runAction((short)6);
				} else {
					session.save();
					// Each of these three id mismatch checks applies only while online and leads
					// to action 7.
					if ((session.pendingId == -1)
							&& (session.localId == 9999) && (enabled)) {
						engine.runAction((short)7);
						return;
					}
					if ((session.pendingId != session.serverId)
							&& (session.pendingId != -1) && (enabled)) {
						engine.runAction((short)7);
						return;
					}
					if (((session.localId != session.serverId) && (enabled))) {
						engine.runAction((short)7);
						return;
					}
					// Action 8 needs both ids to differ from 9999. Otherwise action 7 runs.
					if ((session.localId != 9999) && (session.serverId != 9999)) {
						engine.runAction((short)8);
					} else {
						engine.runAction((short)7);
					}
				}
			} else
				engine.runAction((short)6);
		} else
			engine.runAction((short)6);
	}

	public final void onKeyEvent(int evt) {
		if (this.mode == 0) {
			// Mode 0 pending: the codes 67108864, 8388608 and 131072 validate. In forced mode,
			// 33554432 and 16777216 go offline and request a close. Without forcing, those two
			// codes do nothing.
			if ((this.pending)
					&& ((evt == 131072)
							|| (evt == 16777216)
							|| (evt == 67108864)
							|| (evt == 8388608) || (evt == 33554432))) {
				GameSession session = this.game.session;
				session.navigation = 0;
				if ((evt == 67108864)
						|| (evt == 8388608) || (evt == 131072)) {
					validateName(this.game, this.forced);
				} else if (this.forced) {
					if ((evt == 33554432)
							|| (evt == 16777216)) {
						session.online = false;
						this.game.closeRequested = true;
					}
				} else
					return;
			} else if ((evt == 33554432)
					|| (evt == 16777216)) {
				this.game.hideElement((short)111);
				if (this.dialog != null) {
					this.game.closeDialog();
					this.dialog = null;
				}
				this.game.closeRequested = true;
			}
		} else if (this.mode == 2) {
			if ((evt == 33554432) || (evt == 16777216)) {
				this.game.closeRequested = true;
			} else
				return;
		} else if (this.mode == 1) {
			if ((evt == 33554432) || (evt == 16777216)) {
				this.game.runAction((short)49);
			} else
				return;
		} else if (this.mode == 3) {
			// Mode 3 ignores every key while no offer is available. The confirm codes copy
			// pendingChoice into choice before closing.
			if (GameUtil.offerAvailable) {
				if ((evt == 33554432)
						|| (evt == 16777216)) {
					this.game.closeRequested = true;
				} else if ((evt == 67108864)
						|| (evt == 8388608)
						|| (evt == 131072)) {
					GameUtil.choice = GameUtil.pendingChoice;
					this.game.closeRequested = true;
				}
			}
		} else if (mode == 5) {
			if ((evt == 33554432)
					|| (evt == 16777216)) {
				GameUtil.offerAvailable = false;
				this.game.runAction((short)49);
			} else if (((evt == 67108864)
					|| (evt == 8388608)
					|| (evt == 131072))
					&& (GameUtil.offerAvailable)) {
				GameUtil.choice = GameUtil.pendingChoice;
				this.game.closeRequested = true;
			}
		} else if (this.mode == 4) {
			if ((evt == 33554432)
					|| (evt == 16777216)) {
				this.game.runAction((short)8);
			} else if ((evt == 67108864)
					|| (evt == 8388608)
					|| (evt == 131072)) {
				// Confirming in mode 4 runs action 52 only when licensed with no offer, and action
				// 43 otherwise.
				if ((GameUtil.licensed) && (!GameUtil.offerAvailable))
					this.game.runAction((short)52);
				else
					this.game.runAction((short)43);
			}
		}
	}

	public final void onKeyDown(int key) {
		// Key 54 runs action 49 in mode 1 and requests a close in every other mode.
		if (key == 54)
			switch (this.mode) {
			case 1:
				this.game.runAction((short)49);
				break;
			default:
				this.game.closeRequested = true;
			}
	}

	public final void onSkip() {
		this.game.closeDialog();
		this.game.session.dialogOpen = false;
		this.pending = true;
		// The skip texts are set only when no close has been requested. Text 630 and the menu
		// refresh happen either way.
		if (!this.game.closeRequested) {
			this.game.setText(628,
					this.game.strings[411]);
			this.game.setText(629,
					this.game.strings[3]);
			this.game.showElement((short)111);
		}
		this.game.setText(630, this.game.strings[15]);

		refreshMenu();
	}

	/**
	 * Like onSkip, but also forces the session offline and always shows the disable texts 425 and
	 * 192.
	 */
	public final void onDisable() {
		this.game.closeDialog();
		this.game.session.online = false;
		this.game.session.dialogOpen = false;
		this.pending = true;
		this.game.setText(628, this.game.strings[425]);

		this.game.setText(629,
				this.game.strings[192]);
		this.game.showElement((short)111);
		this.game.setText(630, this.game.strings[15]);

		refreshMenu();
	}

	/**
	 * Runs the same action 109 that mode 0 runs before opening its dialog.
	 */
	private void refreshMenu() {
		this.game.runAction((short)109);
	}
}
