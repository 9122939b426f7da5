/*
 * Bet-size menu. The constructor reads six bet levels and their labels, counts how many the
 * current balance affords and binds an ActionMenu to the shared button components; enter() hands
 * these to the menu. Confirming stores an ActionRecord for the chosen index and, when playerIcon
 * is false, deducts the chosen amount from chatCounter before firing the next trigger. The balance
 * checked is offeredPots when playerIcon is set and chatCounter otherwise.
 */
package com.meldador.screen;

import com.meldador.engine.GameEngine;
import com.meldador.game.ActionMenu;
import com.meldador.poker.ActionRecord;
import com.meldador.poker.PlayerData;

public final class BetScreen extends GameScreen {

	private GameEngine table;

	private String[] labels;
	private int[] amounts;

	private short[] buttonIds;
	private byte enabledCount;
	private short[] subIds;
	private byte buttonCount;

	public BetScreen(GameEngine engine) {
		table = engine;

		if (table.state.tableClosed == 26
				|| table.state.tableClosed == 20) {
			messageId = 18;
		} else {
			messageId = 14;
		}

		int totalChips = table.state.playerIcon ? table.state.offeredPots
				: table.state.chatCounter;

		// create labels; only the amounts the player can afford are enabled
		enabledCount = 0;
		labels = new String[6];
		PlayerData player = new PlayerData(table);
		amounts = new int[6];
		amounts[0] = player.betLevels[0];
		labels[0] = table.texts[21];
		// Level 0 counts as enabled without a balance check; each further level counts only when
		// totalChips reaches it. Only the number is passed to setEnabledCount, not which levels
		// passed.
		enabledCount++;
		amounts[1] = player.betLevels[1];
		labels[1] = table.texts[22];
		if (totalChips >= player.betLevels[1]) {
			enabledCount++;
		}
		amounts[2] = player.betLevels[2];
		labels[2] = table.texts[23];
		if (totalChips >= player.betLevels[2]) {
			enabledCount++;
		}
		amounts[3] = player.betLevels[3];
		labels[3] = table.texts[24];
		if (totalChips >= player.betLevels[3]) {
			enabledCount++;
		}
		amounts[4] = player.betLevels[4];
		labels[4] = table.texts[25];
		if (totalChips >= player.betLevels[4]) {
			enabledCount++;
		}
		amounts[5] = player.betLevels[5];
		labels[5] = table.texts[26];
		if (totalChips >= player.betLevels[5]) {
			enabledCount++;
		}

		// create buttons with no labels yet
		buttonCount = (byte) table.getProperty((short) 1029, (byte) 0);
		// Property 1029 gives the number of menu buttons; ids 1031 to 1034 are set
		// unconditionally, so it must be at least four, and 1035 is added only for a fifth.
		buttonIds = new short[buttonCount];
		buttonIds[0] = 1031;
		buttonIds[1] = 1032;
		buttonIds[2] = 1033;
		buttonIds[3] = 1034;
		if (buttonCount > 4) {
			buttonIds[4] = 1035;
		}
		subIds = new short[2];
		subIds[0] = 1019;
		subIds[1] = 1024;
		buttons = new ActionMenu(table);
	}

	@Override
	public void enter() {
		buttons.setup(buttonCount, labels, buttonIds, (byte) labels.length, subIds);
		buttons.setEnabledCount(enabledCount);

		table.setText(758, table.texts[27]);

		table.show((short) 920);

		table.setText(760, table.texts[3]);
		table.setText(761, table.texts[19]);
		table.show((short) 1008);
		table.trigger((short) 1016);
	}

	@Override
	public void exit() {
		table.release((short) 1016);
		table.hide((short) 920);
		table.setText(760, " ");
		table.setText(761, " ");
		table.hide((short) 1008);
		GameEngine.leaveScreen();
	}

	@Override
	public void onEvent(int key) {
		ActionRecord bet;

		switch (key) {
		case 16384:
		case 536870912:
			buttons.moveDown();
			return;
		case 131072:
		case 8388608:
		case 67108864:
			int i = buttons.getSelectedIndex();
			// -1 means nothing is selected, and the key is then ignored.
			if (i != -1) {
				bet = new ActionRecord(table);
				// choiceOffset is three times the index, e.g. 6 for the third level.
				bet.choiceOffset = (byte) (i * 3);
				bet.choice = (byte) i;
				table.state.recordAction(bet);
				table.state.chatLineCount = false;
				// With playerIcon set but extendedMode off, neither branch runs: only the action
				// record is stored and no trigger fires.
				if (table.state.extendedMode && table.state.playerIcon) {
					table.state.secondaryMenuIds = 1;
					table.trigger((short) 11);
				} else if (!table.state.playerIcon) {
					// The guard compares against the lowest level, amounts[0], then deducts
					// amounts[i] for the chosen level.
					if (table.state.chatCounter < amounts[0]) {
						// not enough chips for the minimum bet
						table.state.secondaryMenuIds = 0;
						table.trigger((short) 16);
					} else {
						table.state.chatCounter -= amounts[i];
						table.state.promptPot();
						table.state.secondaryMenuIds = 0;
						table.trigger((short) 9);
					}
				}
			}
			return;
		case 1048576:
		case 1073741824:
			buttons.moveUp();
			return;
		case 16777216:
			// Back fires 18 or 14 by playerIcon, the same codes OptionsScreen2 uses to set
			// playerIcon true or false.
			if (table.state.playerIcon) {
				table.state.secondaryMenuIds = 1;
				table.trigger((short) 18);
			} else {
				table.state.secondaryMenuIds = 1;
				table.trigger((short) 14);
			}
			return;
		}
	}

	@Override
	public void selectPrevious() {
		// From 0 this fires 1155 and moves to 1, so a second call fires 1014.
		switch (table.state.secondaryMenuIds) {
		case 0:
			table.trigger((short) 1155);
			table.state.secondaryMenuIds = 1;
			break;
		case 1:
			table.trigger((short) 1014);
			break;
		}
	}

	@Override
	public void selectNext() {
		switch (table.state.secondaryMenuIds) {
		case 0:
			table.trigger((short) 1154);
			break;
		case 1:
			table.trigger((short) 1010);
			break;
		}
	}

}
