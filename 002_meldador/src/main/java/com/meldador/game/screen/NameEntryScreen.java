package com.meldador.game.screen;

import com.meldador.core.GameContext;
import com.meldador.core.GameUtil;
import com.meldador.dialog.TextInput;
import com.meldador.ui.GameSession;

/**
 * This screen is used to enter a player's name (3 to 7 characters).
 */

public final class NameEntryScreen extends BaseScreen {

	private GameContext canvas;
	/** Dialog opened while the entered name is processed */
	private TextInput input;
	/** One-based slot of the name text field in canvas.dialogs, unassigned while 0 or less */
	private int slot;
	/** Whether the name text field has been filled in */
	private boolean nameSet;

	/** Whether the entered name has been accepted */
	private boolean inputOpen;
	public boolean awaitingConfirm;

	public NameEntryScreen(GameContext canvas) {
		this.canvas = canvas;

		// The next screen depends on the session mode
		if (this.canvas.session.disconnected == 25) {
			super.nextScreen = 17;
		} else {
			super.nextScreen = -1;
		}

		this.input = null;
		this.slot = -1;
		this.nameSet = false;
		this.inputOpen = false;
		this.awaitingConfirm = false;
	}

	public final void onEnter() {
		// Show Name Screen
		canvas.session.playerName = true;
		canvas.setLabel(758, canvas.texts[65]);
		canvas.show((short) 864);
		canvas.show((short) 881);
		canvas.show((short) 891);
		canvas.show((short) 889);
		canvas.hide((short) 892);
		canvas.hide((short) 893);

		// The name text field is filled in later in onReset().
		canvas.setLabel(762, " ");
		canvas.setLabel(763, " ");
		canvas.setLabel(760, canvas.texts[3]);
		if (canvas.session.disconnected == 25) {
			canvas.setLabel(761, canvas.texts[19]);
		} else {
			canvas.setLabel(761, canvas.texts[15]);
		}
		canvas.show((short) 880);
		// Resetting slot to 0 makes onReset look up the text field again.
		slot = 0; // No slot for the text field looked up yet
	}

	public final void onExit() {
		
		// Close the pending dialog
		if (input != null) {
			canvas.closeDialog();
			input = null;
			canvas.session.clearPending();
		}

		// Disable name screen
		canvas.session.playerName = false;

		// Unallocate the text field
		if (slot > 0 && canvas.dialogs[slot - 1] != null) {
			canvas.dialogs[slot - 1] = null;
		}

		canvas.session.refresh();
		
		canvas.hide((short) 864);
		canvas.show((short) 890);
		canvas.hide((short) 881);
		canvas.hide((short) 891);
		canvas.hide((short) 889);
		canvas.hide((short) 892);
		canvas.hide((short) 893);
		canvas.hide((short) 880);

		// Unallocate the active dialog
		if (canvas.activeIndex != 0 && canvas.dialogs[canvas.activeIndex] != null) {
			canvas.dialogs[canvas.activeIndex] = null;
			canvas.activeIndex = 0;
		}
		GameUtil.release();
	}


	/**
	 * Shows the options that follow once the name has been accepted.
	 */
	public final void onRefresh() {
		inputOpen = true;
		awaitingConfirm = false;
		canvas.session.spectator = false;
		canvas.session.playerName = false;
		
		if (input != null) {
			canvas.closeDialog();
			input = null;
		}

		// Hide all options
		canvas.hide((short) 891);
		canvas.hide((short) 890);
		canvas.hide((short) 889);
		canvas.hide((short) 892);

		// This overwrites the entered name with the previous one and commits it. revertName copies
		// in the opposite direction to keep the new name.
		canvas.session.hasPendingRequest = canvas.session.needsReveal;
		
		canvas.session.commit();

		// Player options
		canvas.setLabel(760, canvas.texts[3]);
		canvas.show((short) 880);
		if (canvas.session.disconnected == 25) {
			canvas.setLabel(761, canvas.texts[19]);
			canvas.setLabel(763, canvas.texts[429]);
		} else {
			awaitingConfirm = true;
			canvas.setLabel(760, canvas.texts[192]);
			canvas.setLabel(761, canvas.texts[15]);
			canvas.setLabel(763, canvas.texts[425]);
		}
		canvas.show((short) 893);
	}

	/**
	 * Closes the pending dialog and lets the player edit the name again.
	 */
	public final void onFailure() {
		canvas.closeDialog();
		canvas.setLabel(760, canvas.texts[3]);

		if (canvas.session.disconnected == 25) {
			canvas.setLabel(761, canvas.texts[19]);
		} else {
			canvas.setLabel(761, canvas.texts[15]);
		}
		inputOpen = false;
		canvas.session.playerName = true;
		canvas.session.spectator = false;
	}

	
	/**
	 * Keeps the entered name and shows the options that follow.
	 */
	public final void revertName() {

		canvas.session.needsReveal = canvas.session.hasPendingRequest;
		canvas.session.commit();
		canvas.session.spectator = false;

		canvas.session.playerName = false;
		canvas.closeDialog();
		inputOpen = true;
		awaitingConfirm = false;

		// Hide all options
		canvas.hide((short) 891);
		canvas.hide((short) 890);
		canvas.hide((short) 889);
		canvas.hide((short) 892);

		// Player options
		canvas.setLabel(760, canvas.texts[3]);
		canvas.setLabel(762, " ");
		canvas.show((short) 880);
		if (canvas.session.disconnected == 25) {
			canvas.setLabel(761, canvas.texts[19]);
		} else {
			canvas.setLabel(761, canvas.texts[15]);
		}

		canvas.setLabel(763, canvas.texts[428]);
		canvas.show((short) 893);
	}


	public final void onReset() {
		if (!this.canvas.session.playerName) {
			return;
		}
		// Look up the slot of the name text field
		if (slot <= 0) {
			// The stored value is the field's one-based slot. While it is 0 or less the field does
			// not exist yet, and the next onReset tries again.
			slot = this.canvas.slotValues[this.canvas.slotIndex(891) + 9];
		}
		if (slot <= 0) {
			return;
		}

		// Fill the text field once with the name to propose
		if (slot >= 1 && !this.nameSet && this.canvas.dialogs[slot - 1] != null) {
			String name = this.canvas.session.needsReveal;
			String name2 = this.canvas.session.hasPendingRequest;
			String name3 = this.canvas.session.sessionEnded;
			String name4 = null;
			boolean useGivenName = this.canvas.session.useGivenName;
			this.nameSet = true;

			// With useGivenName set, the proposal is the pending name, then the ended-session
			// name, skipping any "No Name". Otherwise a pending name that differs from the
			// revealed one wins, then the revealed name, and "" if all are "No Name". For example,
			// with useGivenName false, revealed "Ann" and pending "No Name", the field shows
			// "Ann".
			if (useGivenName && name2.compareTo("No Name") != 0) {
				name4 = name2;
			} else if (useGivenName && name2.compareTo("No Name") == 0 && name3.compareTo("No Name") != 0) {
				name4 = name3;
			} else if (name.compareTo(name2) != 0 && name2.compareTo("No Name") != 0) {
				name4 = name2;
			} else if (name.compareTo("No Name") == 0 && name2.compareTo("No Name") != 0) {
				name4 = name2;
			} else if (name.compareTo("No Name") != 0) {
				name4 = name;
			} else {
				name4 = "";
			}

			this.canvas.show((short) 891);
			this.canvas.dialogs[slot - 1].setText(name4);
			if (this.canvas.session.disconnected == 25) {
				this.canvas.setLabel(761, this.canvas.texts[19]);
				this.canvas.show((short) 880);
			}
		}
	}


	public final void onKey(int key) {
		GameSession cp = canvas.session;

		if (slot > 0 && canvas.dialogs[slot - 1] != null) {

			// Confirmation keys
			if (key == 8388608 || key == 67108864 || key == 131072) {
				// Not open and not awaiting means the player is editing. Open and not awaiting
				// means the name is accepted. Open and awaiting means confirmation is needed after
				// onRefresh outside mode 25.
				if (!inputOpen && !awaitingConfirm){
					canvas.dialogs[slot - 1].close();
					cp.playerName = false;

					// Name must be between 3 and 7 chars...
					String name = canvas.dialogs[slot - 1].getText();
					// The length is checked before trimming, from 3 to 7 characters inclusive. The
					// trimmed text is what gets stored.
					if (name.length() < 3 || name.length() > 7) {
						canvas.setLabel(762, canvas.texts[222]);
						canvas.show((short) 892);
						cp.playerName = true;
						return;
					}
					cp.hasPendingRequest = canvas.dialogs[slot - 1].getText().trim();
					cp.commit();
					cp.playerName = false;
					
					// Without useGivenName the name is accepted locally. Otherwise a TextInput
					// waits for onRefresh or onFailure, and spectator blocks the back keys until
					// then.
					if (!canvas.session.useGivenName) {
						inputOpen = true;
						revertName();
						return;
					}

					if (this.input != null) {
						canvas.closeDialog();
						input = null;
					}
					this.input = new TextInput(canvas);
					canvas.openDialog();

					canvas.session.spectator = true;
					canvas.setLabel(762, canvas.texts[66]);
					canvas.setLabel(760, ""); // Hide confirmation options
					canvas.setLabel(761, "");
					canvas.show((short) 892);
					return;
				}
				
				// Name accepted, leave the screen
				if (inputOpen && !awaitingConfirm) {
					cp.extraMenuIds = 1;

					if (cp.disconnected == 25) {
						canvas.runAction((short) 17);
						return;
					}

					// Action 8 runs only when seatA equals seatB, neither is 9999, and the earlier
					// useGivenName checks did not apply. Every other case runs action 7.
					if (cp.seatC == -1 && cp.seatA == 9999 && cp.useGivenName) {
						canvas.runAction((short) 7);
						return;
					}
					if (cp.seatC != cp.seatB && cp.useGivenName) {
						canvas.runAction((short) 7);
						return;
					}

					if (cp.seatA == cp.seatB) {
						if (cp.seatA == 9999 || cp.seatB == 9999) {
							canvas.runAction((short) 7);
						} else {
							canvas.runAction((short) 8);
						}
						return;
					}

					canvas.runAction((short) 7);
					return;
				}

				// Name has been selected, player is asked to confirm it.
				if (inputOpen && awaitingConfirm) {

					awaitingConfirm = false;
					// useGivenName is cleared before routing, so later screens see it off.
					canvas.session.useGivenName = false;

					if (cp.seatA == 9999 || cp.seatB == 9999) {
						canvas.runAction((short) 7);
						return;
					}
					if (cp.seatA != cp.seatB) {
						canvas.runAction((short) 7);
						return;
					}

					canvas.runAction((short) 8);
					return;
				} // end( if(inputOpen && awaitingConfirm) )
			} else if ((key == 16777216 || key == 33554432) && !canvas.session.spectator) {
				// Back keys
				if (canvas.session.disconnected == 25) {
					cp.extraMenuIds = 1;
					canvas.runAction((short) 17);
					return;
				}
				canvas.runAction((short) 43);
			}
		}
	}

	public final void onLeft() {
		// Left does nothing while a confirmation is awaited.
		if (awaitingConfirm) {
			return;
		} // Disabled

		int value = canvas.session.extraMenuIds;

		if (value == 0) {
			canvas.runAction((short) 1085);
		} else if (value == 1) {
			canvas.runAction((short) 888);
		}
	}

	public final void onRight() {
		// Disable input
		canvas.hide((short) 891);
		canvas.session.playerName = false;
		if (slot > 0 && canvas.dialogs[slot - 1] != null) {
			// The stored slot value is zeroed with the field, so a later lookup does not return
			// the freed entry.
			canvas.slotValues[canvas.slotIndex(891) + 9] = 0;
			canvas.dialogs[slot - 1] = null;
		}
		slot = 0;

		int value = canvas.session.extraMenuIds;

		// menuIcons 38 forces the extraMenuIds 0 route and stores that value.
		if (canvas.session.menuIcons == 38) {
			value = 0;
			canvas.session.extraMenuIds = 0;
		}

		if (value == 0) {
			canvas.runAction((short) 1084);
		} else if (value == 1) {
			canvas.runAction((short) 884);
		}
	}
}
