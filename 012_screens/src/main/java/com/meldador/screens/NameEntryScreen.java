/*
 * Drives entry of the player's name through one text input slot and, when host.state.nameEnabled
 * is set, a NameKeyboard panel. enter opens input, and onReady finds the slot and pre-fills it
 * once. The confirm key checks the length, stores the name, and either finishes at once or opens
 * the keyboard. submit accepts the name and cancel reopens input; once finished is set, the next
 * confirm routes to screen 17, 7 or 8 based on the scores. Variant 25 uses screen id 17 and its
 * own softkey text, while other variants pass through an extra waiting step after submit.
 */
package com.meldador.screens;

import com.meldador.engine.GameCanvas;
import com.meldador.engine.GameSettings;
import com.meldador.game.GameState;
import com.meldador.widgets.NameKeyboard;

public final class NameEntryScreen extends BaseState {

	private GameCanvas host;
	private NameKeyboard nameKeyboard;

	/**
	 * Holds the input's index in host.inputs plus one; zero or less means no slot is known yet.
	 */
	private int slot;
	/**
	 * Set once the name field has been pre-filled
	 */
	private boolean nameSubmitted;
	/**
	 * Set once the name has been stored and accepted; together with waiting, it picks which
	 * confirm branch runs.
	 */
	private boolean finished;
	/**
	 * Set while the message shown after a successful submit waits for a key press
	 */
	public boolean waiting;

	public NameEntryScreen(GameCanvas host) {
		this.host = host;

		// Variant 25 maps to screen id 17, and other variants get -1.
		if(this.host.state.variant == 25) {
			screenId = 17;
		} else {
			screenId = -1;
		}

		nameKeyboard = null;
		slot = -1;
		nameSubmitted = false;

		finished = false;
		waiting = false;
	}

	/**
	 * Display sub-components and open the name field for input
	 */
	public final void enter() {
		host.state.inputOpen = true;

		host.setText(758, host.strings[65]);
		host.show((short) 884);
		host.show((short) 900);
		host.show((short) 910);
		host.show((short) 908);
		host.hide((short) 911);
		host.hide((short) 912);

		host.setText(762, " ");
		host.setText(763, " ");

		// softkeys
		host.setText(760, host.strings[3]);
		// The right softkey reads strings[19] for variant 25 and strings[15] otherwise, the same
		// choice that submit, cancel and finishEntry repeat.
		String altKey;
		if(host.state.variant == 25) {
			altKey = host.strings[19];
		} else {
			altKey = host.strings[15];
		}
		host.setText(761, altKey);
		host.show((short) 899);

		// Setting this to zero makes onReady look the slot up again.
		slot = 0;
	}

	public final void leave() {
		if(nameKeyboard != null) {
			host.closePanel();
			nameKeyboard = null;
			host.state.release();
		}

		host.state.inputOpen = false;
		host.state.reset();

		host.hide((short) 884);
		host.show((short) 909);
		host.hide((short) 900);
		host.hide((short) 910);
		host.hide((short) 908);
		host.hide((short) 911);
		host.hide((short) 912);
		host.hide((short) 899);

		// Clears the active input entry only when its index is non-zero and the entry is set.
		if(host.activeInput != 0) {
			if(host.inputs[host.activeInput] != null) {
				host.inputs[host.activeInput] = null;
				host.activeInput = 0;
			}
		}

		GameSettings.save();
	}

	/**
	 * Called once the entered name has been accepted
	 */
	public final void submit() {
		finished = true;
		waiting = false;
		host.state.panelOpen = false;
		host.state.inputOpen = false;

		if(nameKeyboard != null) {
			host.closePanel();
			nameKeyboard = null;
		}

		host.hide((short) 910);
		host.hide((short) 909);
		host.hide((short) 908);
		host.hide((short) 911);
		// Restores name from savedName before saving, the reverse of the copy that finishEntry
		// makes.
		host.state.name = host.state.savedName;
		host.state.save();

		host.setText(760, host.strings[3]);
		host.show((short) 899);
		// Only variants other than 25 set waiting, so their next confirm takes the waiting branch
		// of onKeyPressed.
		if(host.state.variant == 25) {
			host.setText(761, host.strings[19]);
			host.setText(763, host.strings[429]);
		} else {
			waiting = true;
			host.setText(760, host.strings[192]);
			host.setText(761, host.strings[15]);
			host.setText(763, host.strings[425]);
		}
		host.show((short) 912);
	}

	/**
	 * Called when the entered name was not accepted; lets the player enter it again
	 */
	public final void cancel() {
		host.closePanel();

		host.setText(760, host.strings[3]);
		if(host.state.variant == 25) {
			host.setText(761, host.strings[19]);
		} else {
			host.setText(761, host.strings[15]);
		}

		finished = false;
		host.state.inputOpen = true;
		host.state.panelOpen = false;
	}

	/**
	 * Display final-entry prompts and wait for the player to exit
	 */
	public final void finishEntry() {
		// When called from onKeyPressed, this runs just after the typed name is stored, so
		// savedName takes the new name.
		host.state.savedName = host.state.name;
		host.state.save();

		host.state.panelOpen = false;
		host.state.inputOpen = false;
		host.closePanel();

		finished = true;
		waiting = false;

		host.hide((short) 910);
		host.hide((short) 909);
		host.hide((short) 908);
		host.hide((short) 911);
		host.setText(760, host.strings[3]);
		host.setText(762, " ");
		host.show((short) 899);
		if(host.state.variant == 25) {
			host.setText(761, host.strings[19]);
		} else {
			host.setText(761, host.strings[15]);
		}
		host.setText(763, host.strings[428]);
		host.show((short) 912);
	}

	public final void onReady() {
		String name;

		if(!host.state.inputOpen) {
			return;
		}

		// The slot is read from host.slotIndex at nine past the index of 910.
		if(slot <= 0) {
			slot = host.slotIndex[host.indexOf(910) + 9];
		}
		// still not assigned; nothing to edit
		if(slot <= 0) {
			return;
		}

		if(slot >= 1) {
			// pre-fill the name entry field
			if(!nameSubmitted) {
				if(host.inputs[slot - 1] != null) {
					String saveName = host.state.savedName;
					String enteredName = host.state.name;
					String changedName = host.state.lastName;

					boolean enabled = host.state.nameEnabled;

					nameSubmitted = true;

					// Picks the pre-fill, treating "No Name" as unset. An enabled, set entered
					// name wins; next comes an enabled lastName when the entered name is unset;
					// then an entered name that differs from savedName; then savedName if set;
					// otherwise the field starts empty. For example, with names disabled and both
					// savedName and name at "No Name", the result is "".
					if(enabled && enteredName.compareTo("No Name") != 0) {
						name = enteredName;
					} else {
						if(enabled && enteredName.compareTo("No Name") == 0 && changedName.compareTo("No Name") != 0) {
							name = changedName;
						} else {
							if(saveName.compareTo(enteredName) != 0 && enteredName.compareTo("No Name") != 0) {
								name = enteredName;
							} else {
								if(saveName.compareTo("No Name") == 0 && enteredName.compareTo("No Name") != 0) {
									name = enteredName;
								} else {
									if(saveName.compareTo("No Name") != 0) {
										name = saveName;
									} else {
										name = "";
									}
								}
							}
						}
					}

					host.show((short) 910);
					host.inputs[slot - 1].setText(name);
					if(host.state.variant == 25) {
						host.setText(761, host.strings[19]);
						host.show((short) 899);
					}
				}
			}
		}
	}

	public final void onKeyPressed(int key) {
		String name;
		GameState state = host.state;

		if(slot <= 0) {
			return;
		}

		if(host.inputs[slot - 1] == null) {
			return;
		}

		switch(key) {
			case 131072:
			case 8388608:
			case 67108864:

				// When not finished and not waiting, this confirm validates and stores the typed
				// name.
				if(!finished && !waiting) {
					host.inputs[slot - 1].clear();
					state.inputOpen = false;

					// names must be 3 to 7 characters long
					name = host.inputs[slot - 1].getText();
					// The length is checked before trimming, so spaces around the name count
					// toward it. A failure shows strings[222] and reopens input.
					if(name.length() < 3 || name.length() > 7) {
						host.setText(762, host.strings[222]);
						host.show((short) 911);
						state.inputOpen = true;
						return;
					}

					state.name = host.inputs[slot - 1].getText().trim();
					state.save();
					state.inputOpen = false;

					// With names disabled, entry ends at once in finishEntry without opening the
					// keyboard.
					if(!host.state.nameEnabled) {
						finished = true;
						finishEntry();
						return;
					}

					// Any previous keyboard is closed before a new one is made, and the softkeys
					// stay blank while it is open.
					if(nameKeyboard != null) {
						host.closePanel();
						nameKeyboard = null;
					}

					nameKeyboard = new NameKeyboard(host);
					host.refresh();

					host.state.panelOpen = true;

					host.setText(762, host.strings[66]);
					host.setText(760, "");
					host.setText(761, "");
					host.show((short) 911);
				} else {
					// Variant 25 returns to 17. Otherwise, screen 8 is reached only when lastScore
					// equals prevScore, neither is 9999, and the best-score tests above do not
					// fire; every other case goes to 7.
					if(finished && !waiting) {
						state.selection = 1;

						if(state.variant == 25) {
							host.goTo((short) 17);
							return;
						}

						if(state.bestScore == -1 && state.lastScore == 9999 && state.nameEnabled) {
							host.goTo((short) 7);
							return;
						}

						if(state.bestScore != state.prevScore && state.nameEnabled) {
							host.goTo((short) 7);
							return;
						}

						if(state.lastScore != state.prevScore) {
							host.goTo((short) 7);
							return;
						}

						if(state.lastScore != 9999 && state.prevScore != 9999) {
							host.goTo((short) 8);
							return;
						}

						host.goTo((short) 7);
						return;
					}

					// After the waiting message, names are switched off; equal scores that are not
					// 9999 lead to 8, and anything else leads to 7.
					if(finished && waiting) {
						waiting = false;
						host.state.nameEnabled = false;

						if(state.lastScore != 9999 && state.prevScore != 9999 && state.prevScore == state.lastScore) {
							host.goTo((short) 8);
							return;
						}

						host.goTo((short) 7);
						return;
					}
				}

				break;

			case 16777216:
			case 33554432:

				// The back codes are ignored while the keyboard panel is open.
				if(host.state.panelOpen) {
					break;
				}

				if(host.state.variant == 25) {
					state.selection = 1;
					host.goTo((short) 17);
					return;
				}

				host.goTo((short) 43);

				break;

			default: break;
		}
	}

	public final void onUp() {

		if(waiting) {
			return;
		}

		// Does nothing while waiting; otherwise selection 0 goes to 1138 and selection 1 goes to
		// 907.
		switch(host.state.selection) {
			case 0:
				host.goTo((short) 1138);
				break;

			case 1:
				host.goTo((short) 907);
				break;

			default: break;
		}
	}

	public final void onDown() {
		int next;

		next = host.state.selection;
		// Mode 38 forces selection 0, so focus moves to 1137.
		if(host.state.mode == 38) {
			host.state.selection = 0;
			next = 0;
		}

		switch(next) {
			case 0:
				host.goTo((short) 1137);
				break;

			case 1:
				host.goTo((short) 903);
				break;

			default: break;
		}
	}
}
