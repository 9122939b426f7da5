/*
 * Serves several prompts chosen by mode 0 to 5, each setting texts 628 to 630 and elements on show
 * and handling keys in its own way. In mode 0 with an unnamed profile, show starts a
 * NameCheckRequest and sets busy. onConfirm or onCancel then end the wait, set finished and
 * redraw, and a later confirm key runs validateName. validateName compares stored, player and
 * confirmed names and ids to choose action 6, 7 or 8. onTick runs that check once, as soon as the
 * profile becomes named. Other modes mostly set game.closeRequested or run actions; modes 3 and 5
 * copy Network.input into acceptedInput only when Network.ready.
 */
package com.meldador.screen.menu;

import com.meldador.core.Game;
import com.meldador.core.Network;
import com.meldador.net.NameCheckRequest;
import com.meldador.screen.Profile;

public final class NameEntryScreen extends Screen {
	private Game game;
	private NameCheckRequest lobby;

	private int mode;

	private boolean finished;

	public boolean confirmed = false;

	private boolean validated = false;

	public NameEntryScreen(Game game, int mode) {
		this.game = game;

		// A profile that is already named starts with text 628 blanked.
		if (this.game.profile.named) {
			this.game.setText(628, " ");
		}

		this.mode = mode;
		kind = -1;
		finished = false;
		confirmed = false;
	}

	public final void show() {
		if (this.mode == 0) {
			if (!game.profile.named) {
				game.setText(630, this.game.texts[15]);
				game.runAction((short) 96);

				lobby = new NameCheckRequest(game);

				game.profile.busy = true;

				this.game.showWaiting();
			} else {
				// With a name already present, no request is made: the screen is finished at once,
				// section becomes 1 and the element setup below is skipped.
				game.profile.busy = false;
				finished = true;
				game.profile.section = 1;

				return;
			}
		} else if (this.mode == 1) {
			game.setText(628, this.game.texts[623]);
			game.setText(629, " ");
			game.setText(630, this.game.texts[15]);
			game.runAction((short) 53);
		} else if (this.mode == 2) {
			game.setText(628, this.game.texts[624]);
			game.setText(629, " ");
			game.setText(630, this.game.texts[15]);
		} else if (this.mode == 3) {
			game.setText(629, Network.title.toLowerCase());
			game.setText(630, this.game.texts[15]);
			game.runAction((short) 53);

			// inputDone is cleared before text input starts, so an earlier completion is not read
			// as this one.
			game.inputDone = false;

			Game.startTextInput();
		} else if (this.mode == 4) {
			this.game.setText(628, this.game.texts[385]);
			game.setText(629, this.game.texts[4]);
			game.setText(630, this.game.texts[5]);
		} else if (this.mode == 5) {
			if (Network.ready) {
				game.setText(628, this.game.texts[826]);
				game.setText(629, this.game.texts[831]);
			} else {
				game.setText(628, this.game.texts[830]);
				game.setText(629, " ");
			}

			game.setText(630, this.game.texts[15]);
		}

		if (this.mode != 0 || !game.profile.named) {
			if (this.mode == 3) {
				game.showElement((short) 100);

				if (!Network.ready) {
					game.hideElement((short) 101);
					game.hideElement((short) 103);
					game.hideElement((short) 102);
				}
			} else {
				game.showElement((short) 93);
				game.showElement((short) 94);
				game.showElement((short) 99);

				// Element 98 always shows in mode 4, but in mode 5 only when Network.ready.
				if (this.mode == 5 && Network.ready) {
					game.showElement((short) 98);
				} else if (this.mode == 4) {
					game.showElement((short) 98);
				} else {
					game.hideElement((short) 98);
				}

				refresh();
			}
		}
	}

	public final void onTick() {
		if (this.mode == 0) {
			if (game.profile.named) {
				// validated makes this run once per screen even though onTick keeps firing.
				if (!validated) {
					validated = true;
					validateName(this.game, confirmed);
				}

				return;
			}
		}
	}

	public final void hide() {
		if (lobby != null) {
			lobby = null;

			this.game.hideWaiting();
			game.profile.cancelRequest();
		}

		game.profile.busy = false;
		game.hideElement((short) 93);
		Game.finishScreen();
	}

	public final void onLeft() {
		int where;
		where = game.profile.section;
		if (where == 0) {
			game.runAction((short) 1060);
		}
	}

	public final void onRight() {
		int where;
		where = game.profile.section;
		if (where == 0) {
			game.runAction((short) 1059);
		}
	}

	/**
	 * Section is reset to 0 first. A true unique forces online off, and unauth copies online
	 * afterwards, so with unique every early return is skipped. The name checks return 6 and the
	 * id checks return 7, but only when online. Offline with player name "No Name" reaches the
	 * final else and gets 6. Online with equal names and ids 12, 12 and 12 gets 8.
	 */
	private static void validateName(Game game, boolean unique) {
		Profile profile = game.profile;
		profile.section = 0;

		if (unique) {
			profile.online = false;
		}
		
		boolean unauth = profile.online;

		if (profile.storedName.compareTo("No Name") == 0 && profile.playerName.compareTo("No Name") == 0) {
			if (unauth) {
				game.runAction((short) 6);
				return;
			}
		}

		if (profile.storedName.compareTo(profile.confirmedName) != 0 && profile.storedName.compareTo("No Name") != 0) {
			if (unauth) {
				game.runAction((short) 6);
				return;
			}
		}

		if (profile.playerName.compareTo(profile.confirmedName) != 0) {
			if (unauth) {
				game.runAction((short) 6);
				return;
			}
		}

		if (profile.playerName.compareTo("No Name") != 0 && profile.confirmedName.compareTo("No Name") != 0) {
			profile.loadIds();

			// loadIds must run first, since every check below compares the ids it loads.
			if (profile.storedId == -1 && profile.playerId == 9999) {
				if (unauth) {
					game.runAction((short) 7);
					return;
				}
			}

			if (profile.storedId != profile.confirmedId) {
				if (profile.storedId != -1) {
					if (unauth) {
						game.runAction((short) 7);
						return;
					}
				}
			}

			if (profile.playerId != profile.confirmedId) {
				if (unauth) {
					game.runAction((short) 7);
					return;
				}
			}

			// Reaching here, either id being 9999 gives 7, even offline.
			if (profile.playerId != 9999 && profile.confirmedId != 9999) {
				game.runAction((short) 8);
			} else {
				game.runAction((short) 7);
			}
		} else {
			game.runAction((short) 6);
			return;
		}
	}

	public final void onKey(int keyCode) {
		if (this.mode == 0) {
			if (finished) {
				// Once finished, confirm keys validate, while back keys close only when confirmed
				// is set, after first turning online off.
				if (keyCode == 67108864 || keyCode == 131072 || keyCode == 8388608 || keyCode == 16777216 || keyCode == 33554432) {
					Profile profile = game.profile;
					profile.section = 0;

					if (keyCode == 67108864 || keyCode == 8388608 || keyCode == 131072) {
						validateName(game, confirmed);
					} else if (confirmed) {
						if (keyCode == 16777216 || keyCode == 33554432) {
							profile.online = false;
							game.closeRequested = true;
						}
					}
				}
			} else {
				if (keyCode == 33554432 || keyCode == 16777216) {
					game.hideElement((short) 98);

					// Only the local reference is dropped here, so hide later sees no request and
					// skips cancelRequest.
					if (lobby != null) {
						this.game.hideWaiting();

						lobby = null;
					}
					game.closeRequested = true;
				}
			}
			
			return;
		} else if (this.mode == 2) {
			if (keyCode == 33554432 || keyCode == 16777216) {
				game.closeRequested = true;
			}
			return;
		} else if (this.mode == 1) {
			if (keyCode == 33554432 || keyCode == 16777216) {
				game.runAction((short) 49);
			}
			return;
		} else if (this.mode == 3) {
			// Mode 3 ignores every key until Network.ready.
			if (Network.ready) {
				if (keyCode == 33554432 || keyCode == 16777216) {
					game.closeRequested = true;
				} else if (keyCode == 67108864 || keyCode == 8388608 || keyCode == 131072) {
					Network.acceptedInput = Network.input;
					game.closeRequested = true;
				}
			}

			return;
		} else if (this.mode == 5) {
			// In mode 5, back clears ready, and confirm accepts input only while ready.
			if (keyCode == 33554432 || keyCode == 16777216) {
				Network.ready = false;
				game.runAction((short) 49);
			} else if (keyCode == 67108864 || keyCode == 8388608 || keyCode == 131072) {
				if (Network.ready) {
					Network.acceptedInput = Network.input;
					game.closeRequested = true;
				}
			}
			return;
		} else if (this.mode == 4) {
			if (keyCode == 33554432 || keyCode == 16777216) {
				game.runAction((short) 8);
				return;
			} else if (keyCode == 67108864 || keyCode == 8388608 || keyCode == 131072) {
				// In mode 4, a confirm while connected but not ready runs 52; otherwise it runs
				// 43.
				if (Network.connected) {
					if (!Network.ready) {
						game.runAction((short) 52);
						return;
					}
				}

				game.runAction((short) 43);
			}

			return;
		}
	}

	public final void onKeyUp(int keyCode) {
		// Key 54 runs 49 in mode 1 and requests a close in every other mode.
		if (keyCode == 54) {
			switch (this.mode) {
			case 1:
				game.runAction((short) 49);
				break;
			default:
				game.closeRequested = true;
			}
		}
	}

	public final void onConfirm() {
		this.game.hideWaiting();

		game.profile.busy = false;

		finished = true;
		// The result texts and element 98 are skipped when a close was already requested, but 630
		// and the redraw always happen.
		if (!game.closeRequested) {
			game.setText(628, this.game.texts[411]);
			game.setText(629, this.game.texts[3]);

			game.showElement((short) 98);
		}

		game.setText(630, this.game.texts[15]);

		refresh();
	}

	public final void onCancel() {
		this.game.hideWaiting();

		// Turning online off here means a later validateName takes none of its online-only early
		// returns.
		game.profile.online = false;

		game.profile.busy = false;

		finished = true;
		game.setText(628, this.game.texts[425]);
		game.setText(629, this.game.texts[192]);

		game.showElement((short) 98);

		game.setText(630, this.game.texts[15]);

		refresh();
	}

	private void refresh() {
		game.runAction((short) 96);
	}
}
