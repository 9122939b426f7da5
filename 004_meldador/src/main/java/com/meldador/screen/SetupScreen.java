/*
 * List of option entries. enter() refreshes GameOptions.entryIds from OMApp.context and labels
 * each entry from the first row of GameOptions.entryNames. Confirming fires the selected entry id
 * as a trigger, then sets menuIds from pendingAllIn and calls state.exit(). The button layout is
 * the same as in the other menu screens.
 */
package com.meldador.screen;

import com.meldador.OMApp;
import com.meldador.engine.GameEngine;
import com.meldador.engine.GameOptions;
import com.meldador.game.ActionMenu;

public final class SetupScreen extends GameScreen {

	private GameEngine table;

	private String[] labels;

	private short[] buttonIds;
	private byte labelCount;
	private short[] subIds;
	private byte buttonCount;

	public SetupScreen(GameEngine engine) {
		table = engine;
		messageId = -1;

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
		// determine the labels to show
		GameOptions.entryIds = GameOptions.getEntryIds(OMApp.context);
		// The ids are re-read on every entry, so the labels and the confirm handler use the same
		// ids.
		labelCount = (byte) GameOptions.entryIds.length;
		labels = new String[labelCount];
		for (int i = 0; i < labelCount; i++) {
			// Each entry id serves both as the column into entryNames[0] and, in onEvent(), as the
			// trigger code.
			labels[i] = GameOptions.entryNames[0][GameOptions.entryIds[i]];
		}
		buttons.setup(buttonCount, labels, buttonIds, labelCount, subIds);

		table.setText(758, " ");

		table.show((short) 920);

		table.show((short) 1008);
		table.trigger((short) 1016);

		table.setText(760, "ok");

		table.setText(761, " ");

		// Component 935, which ModeScreen and OptionsScreen2 show, is hidden here.
		table.hide((short) 935);

		table.show((short) 934);
	}

	@Override
	public void exit() {
		table.setText(758, "");
		table.release((short) 1016);
		table.hide((short) 920);
		table.hide((short) 1008);
		table.setText(760, " ");
		table.setText(761, " ");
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
			table.trigger(GameOptions.entryIds[pos]);

			// pendingAllIn decides whether menuIds becomes 34 or 0 before the state exits.
			if (table.state.pendingAllIn) {
				table.state.menuIds = 34;
				table.state.exit();
			} else {
				table.state.menuIds = 0;
				table.state.exit();
			}

			break;
		case 1048576:
		case 1073741824:
			buttons.moveUp();
			return;
		}
	}

	@Override
	public void selectPrevious() {
		// secondaryMenuIds is reset to 0 just before the switch, so only case 0 runs and fires
		// 1155, or 1154 in selectNext.
		table.state.secondaryMenuIds = 0;
		switch (table.state.secondaryMenuIds) {
		case 0:
			table.trigger((short) 1155);
			return;
		case 1:
			table.trigger((short) 1014);
			return;
		default:
			return;
		}
	}

	@Override
	public void selectNext() {
		table.state.secondaryMenuIds = 0;
		switch (table.state.secondaryMenuIds) {
		case 0:
			table.trigger((short) 1154);
			return;
		case 1:
			table.trigger((short) 1010);
			return;
		default:
			return;
		}
	}

}
