/*
 * Mode selection menu. enter() rebuilds a label list and a parallel list of trigger codes on each
 * entry, four entries normally and five in extendedMode, and binds them to the shared button
 * components through ActionMenu. Confirming fires the trigger code at the selected index, and the
 * up and down keys move the selection.
 */
package com.meldador.screen;

import com.meldador.engine.GameEngine;
import com.meldador.game.ActionMenu;

public final class ModeScreen extends GameScreen {

	private GameEngine table;

	private String[] labels;
	private short[] values;

	private short[] buttonIds;
	private byte labelCount;
	private short[] subIds;
	private byte buttonCount;

	public ModeScreen(GameEngine engine) {
		table = engine;
		messageId = 8;

		// create buttons with no labels yet
		buttonCount = (byte) table.getProperty((short) 1029, (byte) 0);
		// Same layout as the other menu screens: property 1029 must give at least four buttons,
		// and a fifth id is bound only when it gives more.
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
		if (!table.state.extendedMode) {
			labelCount = 4;
		} else {
			labelCount = 5;
		}
		// The lists are built on entry rather than in the constructor, so a change to extendedMode
		// between visits is picked up.
		labels = new String[labelCount];
		values = new short[labelCount];

		labels[0] = table.texts[219];
		values[0] = 6;
		labels[1] = table.texts[220];
		values[1] = 7;

		labels[2] = table.texts[378];
		values[2] = 39;

		// In extendedMode the entry with code 34 goes at index 3, moving the code 35 entry to
		// index 4.
		if (!table.state.extendedMode) {
			labels[3] = table.texts[357];
			values[3] = 35;
		} else {
			labels[3] = table.texts[348];
			values[3] = 34;

			labels[4] = table.texts[357];
			values[4] = 35;
		}

		buttons.setup(buttonCount, labels, buttonIds, labelCount, subIds);

		table.setText(758, table.texts[221]);

		table.show((short) 920);

		table.show((short) 1008);
		table.trigger((short) 1016);

		table.setText(760, table.texts[3]);

		table.setText(761, table.texts[19]);

		table.show((short) 935);
	}

	@Override
	public void exit() {
		table.setText(758, "");
		table.release((short) 1016);
		table.hide((short) 920);
		table.hide((short) 1008);
		table.setText(760, " ");
		table.setText(761, " ");
		table.hide((short) 1037);
		GameEngine.leaveScreen();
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
			// values runs parallel to labels, so the selected index picks the trigger of the entry
			// shown at that position.
			table.trigger(values[pos]);
			break;
		case 1048576:
		case 1073741824:
			buttons.moveUp();
			return;
		}
	}

	@Override
	public void selectPrevious() {
		// secondaryMenuIds 0 fires nothing here; only 1 fires 1014, or 1010 in selectNext.
		switch (table.state.secondaryMenuIds) {
		case 0:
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
			break;
		case 1:
			table.trigger((short) 1010);
			break;
		}
	}

}
