/*
 * Main options menu built once in the constructor. The flags read there (extendedMode,
 * GameOptions.showCustomEntry, GameOptions.altLayout) decide which entries exist, with labels and
 * trigger codes kept in parallel arrays. enter() binds them to the shared button components.
 * Confirming sets secondaryMenuIds to 1, sets playerIcon for codes 18 and 14, and fires the
 * selected code.
 */
package com.meldador.screen;

import com.meldador.engine.GameEngine;
import com.meldador.engine.GameOptions;
import com.meldador.game.ActionMenu;

public final class OptionsScreen2 extends GameScreen {

	private GameEngine table;

	private String[] labels;

	private short[] buttonIds;
	private byte labelCount;
	private short[] subIds;
	private byte buttonCount;

	private short[] actions;

	public OptionsScreen2(GameEngine engine) {
		table = engine;
		table.reset();
		table.dirty = true;
		messageId = -1;

		// determine the labels to show
		labelCount = 5;
		// Five entries always exist, plus one each for extendedMode, a custom entry and a layout
		// other than altLayout, so there are up to eight. Example: extendedMode only, with
		// altLayout set, gives six.
		if (table.state.extendedMode) {
			labelCount++;
		}
		if (GameOptions.showCustomEntry) {
			labelCount++;
		}
		if (!GameOptions.altLayout) {
			labelCount++;
		}
		labels = new String[labelCount];
		actions = new short[labelCount];
		int i = 0;

		// extendedMode splits the first slot into two entries with codes 18 and 14; otherwise a
		// single entry with another label uses 14.
		if (table.state.extendedMode) {
			labels[i] = table.texts[6];
			actions[i++] = 18;
			labels[i] = table.texts[7];
		} else {
			labels[i] = table.texts[805];
		}
		actions[i++] = 14;
		labels[i] = table.texts[245];
		actions[i++] = 21;
		labels[i] = table.texts[221];
		actions[i++] = 17;
		if (!GameOptions.altLayout) {
			labels[i] = table.texts[408];
			actions[i++] = 42;
		}
		labels[i] = table.texts[366];
		actions[i++] = 37;
		labels[i] = table.texts[367];
		actions[i++] = 38;

		if (GameOptions.showCustomEntry) {
			// This is the last slot, so i is not advanced.
			labels[i] = GameOptions.customEntryLabel;
			actions[i] = 48;
		}

		// create buttons with no labels yet
		buttonCount = (byte) table.getProperty((short) 1029, (byte) 0);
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
		buttons.setup(buttonCount, labels, buttonIds, labelCount, subIds);

		table.setText(758, table.texts[8]);

		table.show((short) 920);

		table.show((short) 1008);
		table.trigger((short) 1016);

		table.setText(760, table.texts[3]);
		table.show((short) 934);

		table.setText(761, table.texts[430]);
		table.show((short) 935);
		if (GameOptions.altLayout) {
			table.show((short) 923);
		}
	}

	@Override
	public void exit() {
		table.setText(758, "");
		table.release((short) 1016);
		table.hide((short) 920);
		table.hide((short) 1008);
		table.setText(760, " ");
		table.setText(761, " ");
		table.hide((short) 923);
		GameOptions.leaveScreen();
	}

	@Override
	public void onEvent(int key) {
		switch (key) {
		case 16384:
		case 536870912:
			buttons.moveDown();
			return;
		case 131072:
		case 8388608:
		case 67108864:
			int pos = buttons.getSelectedIndex();
			table.state.secondaryMenuIds = 1;
			// playerIcon is set before the trigger fires. BetScreen and BuyInScreen read it in
			// their constructors, and BetScreen's back key returns with these same two codes.
			if (actions[pos] == 18) {
				table.state.playerIcon = true;
			} else if (actions[pos] == 14) {
				table.state.playerIcon = false;
			}
			table.trigger(actions[pos]);
			break;
		case 1048576:
		case 1073741824:
			buttons.moveUp();
			return;
		case 16777216:
			table.trigger((short) 50);
			return;
		default:
			break;
		}
	}

	@Override
	public void selectPrevious() {
		switch (table.state.secondaryMenuIds) {
		case 0:
			table.trigger((short) 1155);
			break;
		case 1:
			table.trigger((short) 1014);
			break;
		}
	}

	@Override
	public void selectNext() {
		int mode = table.state.secondaryMenuIds;
		// When menuIds is 38, the selection is forced back to 0, and that value is also stored in
		// state.
		if (table.state.menuIds == 38) {
			mode = 0;
			table.state.secondaryMenuIds = 0;
		}

		switch (mode) {
		case 0:
			table.trigger((short) 1154);
			break;
		case 1:
			table.trigger((short) 1010);
			break;
		}
	}

}
