/*
 * Offers four fixed mode labels in a ScrollPicker and hands each choice to the engine as an event.
 * The picker is created once in the constructor and reloaded on every show(), while hide() blanks
 * the strings and objects show() set. A select sets world.multiplayer, true only for the first
 * entry, and world.subState before firing the event for that entry. onUp() and onDown() dispatch
 * on world.subState.
 */
package com.meldador.casino.state;

import com.meldador.engine.GameEngine;
import com.meldador.game.ScrollPicker;

public final class GameModeMenu extends BaseMenu {
	private String[] labels;
	private short[] keyIds, altKeyIds;
	private byte labelCount, keyCount;
	private GameEngine game;

	public GameModeMenu(GameEngine game) {
		this.game = game;

		actionCode = 8;

		// The slot count comes from attribute 0 of object 1024; the four unconditional writes
		// below need at least 4, and a fifth id is added only above 4.
		keyCount = (byte) this.game.getObjectAttribute(
				(short) 1024, (byte) 0);

		labelCount = 4;

		labels = new String[labelCount];
		labels[0] = this.game.strings[432];
		labels[1] = this.game.strings[232];
		labels[2] = this.game.strings[379];
		labels[3] = this.game.strings[325];

		keyIds = new short[keyCount];
		keyIds[0] = 1026;
		keyIds[1] = 1027;
		keyIds[2] = 1028;
		keyIds[3] = 1029;
		if (keyCount > 4) {
			keyIds[4] = 1030;
		}

		altKeyIds = new short[2];
		altKeyIds[0] = 1014;
		altKeyIds[1] = 1019;

		list = new ScrollPicker(this.game);
	}

	public final void show() {
		list.load(keyCount, labels, keyIds, labelCount, altKeyIds);

		game.setEventString(758,
				game.strings[231]);

		game.showObject((short) 895);
		game.showObject((short) 1003);

		game.handleEvent((short) 1011);
		game.setEventString(760,
				game.strings[3]);
		game.setEventString(761,
				game.strings[19]);
	}

	public final void hide() {
		game.setEventString(758, "");
		game.triggerSpecialEvent((short) 1011);

		game.hideObject((short) 895);
		game.hideObject((short) 1003);
		game.setEventString(760, " ");
		game.setEventString(761, " ");

		GameEngine.clearImageCache();
	}

	public final void onKey(int command) {
		int i = 0;

		switch (command) {
		case 16384:
		case 536870912:
			list.moveDown();
			break;

		case 1048576:
		case 1073741824:
			list.moveUp();
			break;

		// select
		case 131072:
		case 8388608:
		case 67108864:
			i = list.select();
			// Index to event: 0 fires 10 online, 1 fires 19, 2 fires 41 with subState 0, 3 fires
			// 31; any other index does nothing.
			switch (i) {
			case 0:
				game.world.multiplayer = true;
				game.world.subState = 1;
				game.handleEvent((short) 10);
				break;

			case 1:
				game.world.multiplayer = false;
				game.world.subState = 1;
				game.handleEvent((short) 19);
				break;

			case 2:
				game.world.multiplayer = false;
				game.world.subState = 0;
				game.handleEvent((short) 41);
				break;

			case 3:
				game.world.multiplayer = false;
				game.world.subState = 1;
				game.handleEvent((short) 31);
				break;
			}

			break;
		}
	}

	public final void onUp() {

		int phase = game.world.subState;

		// In phase 0 subState moves to 1 after the event, so the next onUp() takes the phase 1
		// branch.
		if (phase == 0) {
			game.handleEvent((short) 1149);
			game.world.subState = 1;
		} else if (phase == 1) {
			game.handleEvent((short) 1009);
		}
	}

	public final void onDown() {
		int phase = game.world.subState;

		if (phase == 0) {
			game.handleEvent((short) 1148);
		} else if (phase == 1) {
			game.handleEvent((short) 1005);
		}
	}
}
