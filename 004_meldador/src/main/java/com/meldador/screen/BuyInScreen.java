/*
 * Buy-in screen that counts a chip balance up to 1000 and then applies the buy-in. cashMode, fixed
 * at construction from playerIcon, picks offeredPots or chatCounter as the balance for enter(),
 * onUpdate() and applyBuyIn(). onUpdate() adds 10 per call while canAddChips holds. A confirm or
 * cancel key calls applyBuyIn(), which sets the final balance per mode, marks the buy-in as taken
 * and calls promptPot().
 */
package com.meldador.screen;

import com.meldador.engine.GameEngine;
import com.meldador.engine.GameOptions;

public final class BuyInScreen extends GameScreen {

	private GameEngine table;
	private boolean canAddChips;
	private boolean cashMode;

	public BuyInScreen(GameEngine engine) {
		table = engine;
		canAddChips = true;

		switch (table.state.tableClosed) {
		case 18:
			messageId = 10;
			break;
		case 20:
			messageId = 11;
			break;
		case 21:
			messageId = 14;
			break;
		case 22:
		case 23:
			messageId = 13;
			break;
		default:
			messageId = -1;
			break;
		}
		cashMode = table.state.playerIcon;
	}

	@Override
	public void enter() {
		// which cash mode
		int szResId = cashMode ? 148 : 147;
		int balance = cashMode ? table.state.offeredPots : table.state.chatCounter;

		// Title 145 shows while the active mode's buy-in flag is false (actionCountdown for cash,
		// turnPending otherwise); applyBuyIn() sets that flag, so later entries show 146.
		int title = cashMode
				&& !table.state.actionCountdown
				|| !cashMode
				&& !table.state.turnPending ? 145
				: 146;
		table.setText(145, table.texts[title]);
		table.setText(677, table.texts[szResId]);

		table.setText(678, table.formatChips(balance));
		table.setText(675, table.texts[3]);
		table.setText(676, table.texts[19]);
		table.show((short) 746);
		table.show((short) 747);
		table.trigger((short) 751);
	}

	@Override
	public void exit() {
		table.trigger((short) 752);
		table.reset();
		table.componentData[table.componentIndex(753) + 11] = 0;
		GameOptions.leaveScreen();
	}

	@Override
	public void onUpdate() {
		int totalChips;
		totalChips = cashMode ? table.state.offeredPots : table.state.chatCounter;
		// A negative balance displays as 0; the stored value is left as it is.
		if (totalChips < 0) {
			totalChips = 0;
		}

		// count the balance up to 1000 in steps of 10
		if (totalChips < 1000 && canAddChips) {
			if (cashMode) {
				table.state.offeredPots += 10;
			} else {
				table.state.chatCounter += 10;
			}
			// Example: a balance of 990 is stored and shown as 1000, and canAddChips is cleared so
			// later updates stop.
			if (totalChips + 10 < 1000) {
				totalChips += 10;
			} else {
				totalChips = 1000;
				canAddChips = false;
			}
			table.setText(678,
					table.formatChips(totalChips));
		}
	}

	@Override
	public void onEvent(int key) {
		switch (key) {
		case 67108864:
		case 8388608:
		case 131072:
			// Clearing canAddChips first keeps onUpdate() from adding to the balance after the
			// buy-in is applied.
			canAddChips = false;
			table.state.secondaryMenuIds = 0;
			applyBuyIn(true);
			byte mode;
			if ((mode = table.state.chatTextIds.mode) == 2) {
				table.trigger((short) 15);
			} else {
				table.trigger((short) 9);
			}
			break;
		case 16777216:
		case 33554432:
			applyBuyIn(false);
			table.state.parent.listener.onCancel(table);
			break;
		}
	}

	private void applyBuyIn(boolean forRealMode) {
		byte mode;
		if (cashMode) {
			if (forRealMode) {
				table.state.offeredPots = 0;
			} else {
				table.state.offeredPots = 1000;
			}

			table.state.online++;
			table.state.actionCountdown = true;
		} else {
			if ((mode = table.state.tableClosed) == 18
					|| mode == 21) {
				if (forRealMode) {
					table.state.chatCounter = 0;
				} else {
					table.state.chatCounter = 1000;
				}
			} else if (mode == 22) {
				if (forRealMode) {
					// Mode 22 deducts 250 per unit of property 710, e.g. a value of 2 leaves 500.
					table.state.chatCounter = 1000 - (byte) table.getProperty(
							(short) 710, (byte) 0)
							* 250;
				} else {
					table.state.chatCounter = 1000;
				}
			} else if (mode == 23) {
				if (forRealMode) {
					table.state.chatCounter = 1000 - table.state.potSlots.amount;
				} else {
					table.state.chatCounter = 1000;
				}
				// potSlots.used is set in mode 23 whichever argument is passed.
				table.state.potSlots.used = true;
			}

			// Table modes other than 18, 21, 22 and 23 leave chatCounter unchanged but still count
			// a claimed pot and set turnPending.
			table.state.claimedPots++;
			table.state.turnPending = true;
		}
		table.state.promptPot();
	}

	@Override
	public void selectPrevious() {
		switch (table.state.secondaryMenuIds) {
		case 0:
			table.trigger((short) 1155);
			break;
		}
	}

	@Override
	public void selectNext() {
		switch (table.state.secondaryMenuIds) {
		case 0:
			table.trigger((short) 1154);
			break;
		}
	}

}
