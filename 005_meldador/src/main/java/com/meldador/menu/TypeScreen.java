/*
 * Offers four game types in a ScrollMenu and starts the chosen one. The first two set keyMode 1
 * and run events 10 and 13. The third starts free play with a zero stake level and table. The
 * fourth builds a bonus bet at table 5, stake level 8, deducts 5000 chips and saves. The
 * selectable bound passed to the menu rises from three to four once the player holds at least 5000
 * chips, so the fourth entry's cost is always covered when it is chosen.
 */
package com.meldador.menu;

import com.meldador.board.ScrollMenu;
import com.meldador.board.records.BetRecord;
import com.meldador.core.GameContext;

final public class TypeScreen extends MenuScreen {

	private byte size;
	private byte count;
	private String[] labels;
	private short[] codes;
	private short[] values;
	private GameContext game;

	public TypeScreen(GameContext context) {

		this.game = context;

		parentScreen = 8;
		count = 4;
		labels = new String[count];
		labels[0x0] = game.texts[0x7e];
		labels[0x1] = game.texts[0x7f];
		labels[0x2] = game.texts[0x19a];
		labels[0x3] = game.texts[0x1af];
		// Indices 0 to 3 are written unconditionally, so the value read from row 990 must be at
		// least 4.
		size = (byte) (game.readValue((short) 990, (byte) 0x0));

		codes = new short[size];
		codes[0x0] = 992;
		codes[0x1] = 993;
		codes[0x2] = 994;
		codes[0x3] = 995;

		if (size > 4) {
			codes[0x4] = 996;
		}

		values = new short[2];
		values[0] = 980;
		values[1] = 985;

		list = new ScrollMenu(game);
	}

	@Override
	public void enter() {
		list.setup(size, labels, codes, count, values);
		// Below 5000 chips only three entries are selectable, which keeps the 5000-chip deduction
		// below from driving the balance negative.
		if (game.state.chips >= 5000)
			list.setSelectableFrom(0x4);
		else
			list.setSelectableFrom(0x3);

		if (game.state.remoteMode)
			game.setText(758, game.texts[0x7d]);
		else
			game.setText(758, game.texts[0x325]);

		game.showItem((short) 881);
		game.showItem((short) 969);

		game.runEvent((short) 977);

		game.setText(760, game.texts[3]);
		game.setText(761, game.texts[0x13]);
	}

	@Override
	public void leave() {
		game.setText(758, "");

		game.stopEvent((short) 977);

		game.hideItem((short) 881);
		game.hideItem((short) 969);
		game.setText(760, " ");
		game.setText(761, " ");
		GameContext.clearScreen();
	}

	@Override
	public void keyPressed(int key) {
		BetRecord bet = null;

		switch (key) {
		case 16384:
		case 536870912:
			list.selectPrevious();
			return;

		case 1048576:
		case 1073741824:
			list.selectNext();
			return;

		case 131072:
		case 8388608:
		case 67108864:

			switch (list.getSelected()) {
			case 0x0:
				game.state.continuing = false;
				game.state.freePlay = false;
				game.state.keyMode = 1;
				game.runEvent((short) 10);
				return;
			case 0x1:
				game.state.continuing = false;
				game.state.freePlay = false;
				game.state.keyMode = 1;
				game.runEvent((short) 13);
				return;

			case 0x2:

				game.state.continuing = false;
				// Free play replaces any stored bet with a fresh one at stake level 0 and table 0.
				game.state.freePlay = true;
				bet = new BetRecord(game);
				bet.stakeLevel = 0;
				bet.table = 0;

				game.state.setBet(bet);
				game.state.keyMode = 0;
				game.runEvent((short) 9);
				return;

			case 0x3:
				game.state.freePlay = false;
				bet = new BetRecord(game);
				bet.bonus = true;
				bet.active = false;
				bet.kind = 0;

				bet.table = 0x5;
				bet.stakeLevel = 0x8;
				game.state.setBet(bet);
				// The cost is deducted and saved before event 9 runs, so it stays charged even if
				// the game is left early.
				game.state.chips -= 5000;
				game.state.save();

				game.state.keyMode = 0;
				game.runEvent((short) 9);

				return;
			default:
				break;

			}
			return;
		}
	}

	@Override
	public void updateLeftKey() {
		int mode = game.state.keyMode;
		// Mode 0 runs event 1121 once and then switches to mode 1, so the next update uses event
		// 975.
		if (mode == 0) {
			game.runEvent((short) 1121);
			game.state.keyMode = 1;
			return;
		}
		if (mode == 1) {
			game.runEvent((short) 975);
		}
	}

	@Override
	public void updateRightKey() {
		int mode = game.state.keyMode;
		if (mode == 0) {
			game.runEvent((short) 1120);
			return;
		}
		if (mode == 1) {
			game.runEvent((short) 971);
		}
	}

}
