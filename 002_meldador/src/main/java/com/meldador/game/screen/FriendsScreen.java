/*
 * Shows a scrollable list of friends taken from a ChoiceBuffer and lets the player pick a row to
 * buy into, after a chip check. onEnter builds the ActionMenu and its scrollbar. onRefresh fills
 * the menu, or falls back to onFailure when the list is empty. onKey runs a small state machine
 * over selectedIndex, purchasePending and insufficientFunds: a first confirm shows either a price
 * warning or a purchase prompt, a second confirm dismisses the warning or commits the purchase,
 * and back cancels. onLeft and onRight pick an action from session.extraMenuIds.
 */
package com.meldador.game.screen;

import com.meldador.core.GameContext;
import com.meldador.dialog.ChoiceDialog;
import com.meldador.ui.ActionMenu;
import com.meldador.ui.ChoiceBuffer;
import com.meldador.poker.table.BattleConfig;
import com.meldador.poker.table.ItemLabels;

/**
 * This screen displays the player's list of friends.
 */

public final class FriendsScreen extends BaseScreen {

	private GameContext canvas;

	/* Element ids of the list rows */
	private short[] ids;
	private short[] altIds;
	private short[] extraIds;

	private ChoiceBuffer slots;

	public String[] names;
	public String[] titles;
	public String[] owners;

	public int[] requirements;

	public int[] tiers;

	public boolean[] flags;

	/** True if the player does not have enough chips for the selected entry */
	private boolean insufficientFunds;

	/** True while a purchase awaits confirmation */
	private boolean purchasePending;

	private ChoiceDialog selector;

	/** Number of list rows */
	private byte menuSize;
	public byte count;

	/** Row selected by the user, -1 if none */
	private int selectedIndex;
	public int rank;
	/** Price of the first item, compared against the player's chips */
	private int minCost;
	public int[] costs;

	public FriendsScreen(GameContext c) {
		this.canvas = c;
		super.nextScreen = 18;

		selector = null;
		// Entry price of the first item, used both as the warning threshold and as the chip floor
		// checked when a purchase is committed.
		minCost = new ItemLabels(canvas).seatWinnings[0];

		slots = new ChoiceBuffer();
		selectedIndex = -1;
		purchasePending = false;
		// count and names are copied from the buffer once, here, so later buffer changes do not
		// reach this screen.
		count = slots.count;

		menuSize = (byte) this.canvas.readValue((short) 987, (byte) 0);

		// Slots 0 to 3 are always written, so menuSize must be at least 4. Row ids step by 5, and
		// each altIds entry is one below its row id.
		ids = new short[menuSize];
		ids[0] = 992;
		ids[1] = 997;
		ids[2] = 1002;
		ids[3] = 1007;
		if (menuSize > 4) {
			ids[4] = 1012;
		}
		if (menuSize > 5) {
			ids[5] = 1017;
		}

		names = new String[count];
		for (byte i = 0; i < count; i++) {
			names[i] = slots.labels[i];
		}

		extraIds = null;

		altIds = new short[menuSize];
		altIds[0] = 991;
		altIds[1] = 996;
		altIds[2] = 1001;
		altIds[3] = 1006;
		if (menuSize > 4) {
			altIds[4] = 1011;
		}
		if (menuSize > 5) {
			altIds[5] = 1016;
		}

		titles = null;
		requirements = null;
		owners = null;
		tiers = null;
		costs = null;
		flags = null;

	}

	public final void onEnter() {
		canvas.openDialog();
		canvas.setLabel(758, canvas.texts[321]);
		canvas.setLabel(760, " ");
		canvas.setLabel(761, canvas.texts[19]);
		canvas.show((short) 879);
		canvas.show((short) 880);
		canvas.setLabel(759, canvas.texts[322]);
		canvas.show((short) 877);

		selector = new ChoiceDialog(this.canvas);

		canvas.runAction((short) 982);

		// Prepare the list and its scrollbar
		this.menu = new ActionMenu(this.canvas);
		this.menu.setSelectionColor(255, 255, 0);
		this.menu.setTextColor(128, 128, 128);
		short scrollId = this.canvas.readValue((short) 1019, (byte) 0);
		short moverId = this.canvas.readValue((short) 1019, (byte) 1);
		// Difference of the two values read from element 1019; for example, reads of 100 and 140
		// give a pageSize of 40.
		int pageSize = moverId - scrollId;
		this.menu.setScrollbar((short) 1018, pageSize, (short) 1020, (short) 1021);
		this.canvas.runAction((short) 1020);
		this.canvas.hide((short) 1018);
		this.canvas.hide((short) 1024);
		this.canvas.hide((short) 1025);
	}

	public final void onExit() {
		// Close the pending dialog
		if (selector != null) {
			selector = null;
			canvas.closeDialog();
			canvas.session.clearPending();
		}

		canvas.hide((short) 877);
		canvas.runAction((short) 983);
		canvas.show((short) 879);
		GameContext.clearState();
	}

	public final void onKey(int key) {
		switch (key) {

		case 16384:
		case 536870912:
			// Navigation works only in the idle state, with no warning or prompt open.
			if (count > 0 && selectedIndex == -1) {
				menu.selectPrevious();
				// selectedIndex is borrowed only to decide whether 879 is shown, then set back to
				// -1 so the idle state is kept.
				selectedIndex = menu.getSelected();
				if (selectedIndex >= 0) {
					canvas.show((short) 879);
				} else {
					canvas.hide((short) 879);
				}
				selectedIndex = -1;
			}
			break;

			case 1048576:
			case 1073741824:
				if (count > 0 && selectedIndex == -1) {
					menu.selectNext();
					selectedIndex = menu.getSelected();
					if (selectedIndex >= 0) {
						canvas.show((short) 879);
					} else {
						canvas.hide((short) 879);
					}
					selectedIndex = -1;
				}
				break;

				case 131072:
				case 8388608:
				case 67108864:
					if (canvas.session.spectator) {
						return;
					}
					// Show the selected entry or the price warning
					if (selectedIndex == -1 && !purchasePending && !insufficientFunds) {
						if (count > 0) {
							selectedIndex = menu.getSelected();
							// Rows whose requirement is -1 are not purchasable and fall through to
							// the reset below.
							if (selectedIndex != -1 && requirements[selectedIndex] > -1) {

								// Not enough chips for this entry
								if (canvas.session.chips < this.costs[selectedIndex] && this.costs[selectedIndex] > this.minCost) {
									insufficientFunds = true;
									canvas.session.spectator = false;
									canvas.setLabel(760, canvas.texts[3]);
									canvas.setLabel(761, " ");
									canvas.setLabel(384, canvas.texts[342]);
									canvas.runAction((short) 1030);
									return;
								}

								String message = null;
								canvas.session.spectator = false;

								message = names[selectedIndex] + " " + canvas.texts[343] + " " + owners[selectedIndex] + " " + canvas.texts[344]
										+ " " + canvas.texts[345] + canvas.format(costs[selectedIndex]) + ". "
										+ canvas.texts[346];
								canvas.setLabel(761, canvas.texts[347]);
								canvas.setLabel(384, message);
								// selectedIndex stays set together with purchasePending, so the
								// next confirm reaches the commit branch.
								purchasePending = true;
								canvas.runAction((short) 1030);
								return;
							}
							// Nothing to show for this row
							selectedIndex = -1;
						}
					}
					// Dismiss the price warning
					else if (selectedIndex != -1 && !purchasePending && insufficientFunds)
					{
						canvas.setLabel(760, canvas.texts[326]);
						canvas.setLabel(761, canvas.texts[19]);
						canvas.runAction((short) 1031);
						selectedIndex = -1;
						insufficientFunds = false;
					}
					// Confirm purchase attempt
					else if (selectedIndex != -1 && this.purchasePending && !insufficientFunds) {
						canvas.session.mySeat = titles[selectedIndex];
						canvas.session.targetValue = requirements[selectedIndex];

						canvas.session.buyIn = true;
						BattleConfig p = new BattleConfig(this.canvas);
						p.active = true;
						p.phase = 0;
						p.slot = (byte) this.tiers[selectedIndex];
						canvas.session.setConfig(p);

						canvas.session.extraMenuIds = 0;
						if (canvas.session.chips < minCost) {
							canvas.runAction((short) 16);
						} else {
							canvas.runAction((short) 9);
						}
						canvas.runAction((short) 1031);
					}

					break;

					case 16777216:
					case 33554432:
						// While the price warning is shown, back only clears spectator; confirm is
						// what dismisses the warning.
						canvas.session.spectator = false;

						// In the idle state back leaves the screen, and extraMenuIds is set to 1
						// so onLeft and onRight use their second set of actions.
						if (selectedIndex == -1 && !purchasePending && !insufficientFunds) {
							canvas.session.extraMenuIds = 1;
							canvas.runAction((short) 18);
							canvas.show((short) 879);
							return;
						}

						// Quit the pending purchase
						else if (selectedIndex != -1 && purchasePending && !insufficientFunds)
						{
							canvas.setLabel(760, canvas.texts[326]);
							canvas.setLabel(761, canvas.texts[19]);
							canvas.runAction((short) 1031);
							selectedIndex = -1;
							purchasePending = false;
						}
						break;
		}
	}

	public final void onRefresh() {
		canvas.closeDialog();
		canvas.session.spectator = false;

		if (count > 0) {
			menu.setItems(menuSize, names, ids, count, null);

			menu.setIcons((byte) rank, altIds, "friend_online", "friend_offline");
			canvas.hide((short) 877);
			canvas.show((short) 976);
			canvas.runAction((short) 986);

			// As in onKey, the selection is read only to choose the label, then reset to -1.
			selectedIndex = this.menu.getSelected();
			if (selectedIndex >= 0) {
				canvas.setLabel(760, canvas.texts[326]);
				canvas.show((short) 879);
			} else
			{
				canvas.setLabel(760, "");
			}

			// Show the scrollbar only for more than one row
			if (count > 1) {
				canvas.show((short) 1018);
				canvas.show((short) 1024);
				canvas.show((short) 1025);
			} // end if

			selectedIndex = -1;
		} // end if
		else {
			onFailure();
		}
	}

	public final void onFailure() {
		canvas.closeDialog();
		canvas.session.spectator = false;

		// Message depends on the status of the request
		int textId = 324;

		// Status 111 maps to text 615, 156 to text 327, and any other status keeps the default
		// text 324.
		if (selector.status == 111) {
			textId = 615;
		}
		else if (selector.status == 156) {
			textId = 327;
		}

		canvas.setLabel(759, canvas.texts[textId]);

		canvas.runAction((short) 982);
	}


	public final void onLeft() {
		// Only the values 0 and 1 trigger an action; any other value does nothing.
		int value = canvas.session.extraMenuIds;

		if (value == 0)
		{
			canvas.runAction((short) 1085);
		}
		else if (value == 1) {
			canvas.runAction((short) 981);
		}
	}

	public final void onRight() {
		int value = canvas.session.extraMenuIds;

		if (value == 0)
		{
			canvas.runAction((short) 1084);
		}
		else if (value == 1) {
			canvas.runAction((short) 977);
		}
	}
}
