/*
 * Presents an eight-entry list whose selection is kept in the shared world state, and moves on
 * only after a two-press confirm. show() builds the list, restores the last saved index from
 * world.listSelection and registers eight touch slots. confirm() maps a touch on one of those
 * slots to a list index. onKey() moves the cursor and runs the confirm: the first select press
 * stores and saves the choice and swaps the on-screen objects, and the second fires event 17 with
 * subState 1. onUp() and onDown() act only when world.subState is 1.
 */
package com.meldador.casino.state;

import com.meldador.engine.GameEngine;
import com.meldador.game.ListView;

public final class ChoiceMenu extends BaseMenu {
	private ListView list3;
	/**
	 * Object ids for the eight list entries in order; show() passes them to ListView with a count
	 * of 8.
	 */
	private short[] keyIds;
	private int selected;

	private GameEngine game;
	/**
	 * False until the first select press; it decides which half of the two-press confirm onKey()
	 * runs.
	 */
	private boolean stage;

	public ChoiceMenu(GameEngine game) {
		this.game = game;

		actionCode = 17;

		stage = false;

		keyIds = new short[8];
		keyIds[0] = 986;
		keyIds[1] = 987;
		keyIds[2] = 988;
		keyIds[3] = 989;
		keyIds[4] = 990;
		keyIds[5] = 991;
		keyIds[6] = 992;
		keyIds[7] = 993;
	}

	public final void show() {
		list3 = new ListView(game, keyIds, 8);
		game.setEventString(758, game.strings[375]);

		game.showObject((short) 895);
		game.showObject((short) 970);
		game.showObject((short) 976);
		game.showObject((short) 985);
		game.showObject((short) 994);

		game.setEventString(760, game.strings[3]);
		game.setEventString(761, game.strings[19]);

		// Setting the saved index before refresh() makes the list open on the entry chosen last
		// time.
		list3.selected = game.world.listSelection;
		list3.refresh();

		game.setEventString(761, game.strings[19]);

		game.showObject((short) 909);
		game.showObject((short) 910);

		// touch areas for the eight list entries
		game.addTouchSlot((short) 977, (short) 57);
		game.addTouchSlot((short) 978, (short) 57);
		game.addTouchSlot((short) 979, (short) 57);
		game.addTouchSlot((short) 980, (short) 57);
		game.addTouchSlot((short) 981, (short) 57);
		game.addTouchSlot((short) 982, (short) 57);
		game.addTouchSlot((short) 983, (short) 57);
		game.addTouchSlot((short) 984, (short) 57);
	}

	public final void hide() {
		game.hideObject((short) 895);
		game.hideObject((short) 907);

		game.hideObject((short) 970);
		game.hideObject((short) 910);

		GameEngine.clearImageCache();
	}

	public final void onKey(int code) {
		switch (code) {
		case 16384:
		case 536870912:
			list3.moveDown();
			break;

		case 65536:
		case 134217728:
			list3.pageDown();
			break;

		case 1048576:
		case 1073741824:
			list3.moveUp();
			break;

		case 262144:
		case 268435456:
			list3.pageUp();
			break;

		// select
		case 131072:
		case 8388608:
		case 67108864:
			if (!stage) {

				selected = list3.selected;
				game.world.listSelection = selected;

				// Saved on the first press, before the second press is needed to leave the menu.
				game.world.saveUserInfo();

				game.hideObject((short) 976);
				game.hideObject((short) 985);
				game.hideObject((short) 994);

				game.setEventString(759, game.strings[377]);
				game.showObject((short) 907);
				game.setEventString(760, game.strings[3]);
				game.setEventString(761, game.strings[19]);

				stage = true;
			} else {
				// Cleared before leaving so the next select press after a later show() starts at
				// the first stage again.
				stage = false;

				game.world.subState = 1;
				game.handleEvent((short) 17);
			}
			break;
		}
	}

	public final void confirm() {
		int i = 0;
		short keyCode = 0;

		// Slots 977 to 984 map in order to indices 0 to 7; a touch on no listed slot leaves i at
		// 0, so the first entry gets selected.
		keyCode = game.findTouchAt(game.touchX, game.touchY);

		switch (keyCode) {
		case 977:
			i = 0;
			break;

		case 978:
			i = 1;
			break;

		case 979:
			i = 2;
			break;

		case 980:
			i = 3;
			break;

		case 981:
			i = 4;
			break;

		case 982:
			i = 5;
			break;

		case 983:
			i = 6;
			break;

		case 984:
			i = 7;
			break;
		}

		list3.selected = i;
		list3.refresh();
	}

	public final void onUp() {
		int phase = game.world.subState;

		// Phase 0 does nothing; only phase 1 fires an event.
		if (phase == 0) {
		} else if (phase == 1) {
			game.handleEvent((short) 975);
		}
	}

	public final void onDown() {
		int phase = game.world.subState;

		if (phase == 0) {
		} else if (phase == 1) {
			game.handleEvent((short) 971);
		}
	}
}
