/*
 * Shows a list of text ids one item at a time. The constructor builds the id list for the given
 * mode, show draws the first item and the arrows, and the two step key codes move the selection
 * through updateSelection. Mode 0 builds the lobby list, whose length depends on the online and
 * extra flags, while modes 1 to 3 hold a single item. hide clears the slot and element data and
 * resets GameUtil.
 */
package com.meldador.game.state;

import com.meldador.grid.GameEngine;
import com.meldador.grid.GameUtil;

public final class LobbyMenu extends BaseMenu {
	private GameEngine game;
	private short[] itemIds;
	private byte selected;
	private byte itemCount;
	private int mode;

	public LobbyMenu(GameEngine game, int mode) {
		this.game = game;
		// sendAction runs action 8 for this menu.
		this.actionId = 8;
		this.mode = mode;
		this.selected = 0;
		if (this.mode == 1) {
			this.itemCount = 1;
			this.itemIds = new short[this.itemCount];
			this.itemIds[0] = 374;
		} else if (this.mode == 2) {
			this.itemCount = 1;
			this.itemIds = new short[this.itemCount];
			this.itemIds[0] = 409;
		} else if (this.mode == 0) {
			if (this.game.session.online) {
				// Text 371 is rebuilt through GameUtil.replace from the placeholder "{Offline
				// Lobby}", string 7 when online or 805 otherwise, and string 371.
				this.game.setText(371, GameUtil.replace("{Offline Lobby}", GameUtil.getString((short)7), GameUtil.getString((short)371)));
			} else {
				this.game.setText(371, GameUtil.replace("{Offline Lobby}", GameUtil.getString((short)805), GameUtil.getString((short)371)));
			}
			// Six base items, plus one each for the extra and online flags, so there are 6 to 8
			// items. With both flags set: 368, 369, 370, 371, 372, 373, 806, then the extra id,
			// which makes 8.
			this.itemCount = 6;
			if (GameUtil.extraEnabled) {
				this.itemCount++;
			}
			if (this.game.session.online) {
				this.itemCount++;
			}
			int at = 0;
			this.itemIds = new short[this.itemCount];
			this.itemIds[at++] = 368;
			this.itemIds[at++] = 369;
			this.itemIds[at++] = 370;
			this.itemIds[at++] = 371;
			if (this.game.session.online) {
				this.itemIds[at++] = 372;
			}
			this.itemIds[at++] = 373;
			this.itemIds[at++] = 806;
			if (GameUtil.extraEnabled) {
				// The extra id is always the last slot, so the index is not advanced.
				this.itemIds[at] = GameUtil.licensed ? (short)824 : (short)825;
			}
		} else if (this.mode == 3) {
			this.itemCount = 1;
			this.itemIds = new short[this.itemCount];
			this.itemIds[0] = GameUtil.licensed ? (short)826 : (short)827;
		}
	}

	public final void show() {
		this.game.hideElement((short)1144);
		this.game.hideElement((short)1145);
		if (this.mode == 0) {
			// This header matches the one updateSelection builds for index 0 (string 436).
			String ui = new StringBuffer().append(this.game.strings[366])
					.append(": ").append(this.game.strings[435]).append(" ")
					.append(this.game.strings[436]).toString();
			this.game.setText(758, ui);
			// Only mode 0 shows the next arrow at once, because only mode 0 has more than one
			// item.
			this.game.showElement((short)1145);
		} else if (this.mode == 1) {
			this.game.setText(758, this.game.strings[367]);
		} else if (this.mode == 2) {
			this.game.setText(758, this.game.strings[408]);
		} else if (this.mode == 3) {
			this.game.setText(758, GameUtil.extraTitle);
			// offerShown stays true until hide clears it.
			this.game.session.offerShown = true;
		}
		this.game.setText(794, this.game.strings[this.itemIds[0]]);
		this.game.runAction((short) 1138);
		if (this.mode == 3) {
			// In mode 3 both soft-key labels depend on the licensed flag.
			this.game.setText(760, GameUtil.licensed ? this.game.strings[831] : this.game.strings[4]);
			this.game.setText(761, GameUtil.licensed ? this.game.strings[19] : this.game.strings[5]);
		} else {
			this.game.setText(760, " ");
			this.game.setText(761, this.game.strings[19]);
		}
		this.game.bindKey((short)1144, (short)60);
		this.game.bindKey((short)1145, (short)61);
	}

	public final void hide() {
		this.game.session.offerShown = false;
		this.game.runAction((short)1142);
		this.game.runAction((short)1139);
		// Clears the slot after slotIndex and zeroes entry 11 past element 1146's offset, the same
		// clearing updateSelection does on each move.
		this.game.slots[this.game.slotIndex + 1] = null;
		this.game.elementData[this.game
				.elementOffset(1146) + 11] = 0;
		GameUtil.reset();
	}

	public final void onKeyEvent(int evt) {
		switch (evt) {
		case 134217728:
			// Keeps selected within 0 to itemCount-1. Single-item modes ignore both keys.
			if (this.itemCount > 1 && this.selected < this.itemCount - 1) {
				this.selected++;
				updateSelection();
			}
			break;
		case 268435456:
			if (this.itemCount > 1 && this.selected > 0) {
				this.selected--;
				updateSelection();
			}
			break;
		}
	}

	private void updateSelection() {
		String name;
		// The heading name depends only on the position, not on which id holds that position.
		// Index 0 falls to the default, string 436.
		switch (this.selected) {
		case 1:
			name = this.game.strings[437];
			break;
		case 2:
			name = this.game.strings[438];
			break;
		case 3:
			name = this.game.strings[439];
			break;
		case 4:
			name = this.game.strings[440];
			break;
		case 5:
			name = this.game.strings[441];
			break;
		case 6:
			name = this.game.strings[442];
			break;
		case 7:
			name = this.game.strings[443];
			break;
		default:
			name = this.game.strings[436];
			break;
		}
		// For example, with 6 items and selected at 5, the previous arrow 1144 is shown and the
		// next arrow 1145 is hidden.
		if (this.selected > 0 && this.itemCount > 0) {
			this.game.showElement((short)1144);
		} else {
			this.game.hideElement((short)1144);
		}
		if (this.selected < this.itemCount - 1 && this.itemCount > 0) {
			this.game.showElement((short)1145);
		} else {
			this.game.hideElement((short)1145);
		}
		String ui = new StringBuffer().append(this.game.strings[366])
				.append(": ").append(this.game.strings[435]).append(" ")
				.append(name).toString();
		this.game.setText(758, ui);
		this.game.setText(794, this.game.strings[this.itemIds[this.selected]]);
		// Any exception from the clearing is swallowed, so the selection update still completes.
		try {
			this.game.slots[this.game.slotIndex + 1] = null;
			this.game.elementData[this.game
					.elementOffset(1146) + 11] = 0;
		} catch (Exception localException) {
		}
	}

	/**
	 * Only navigation 1 triggers an action.
	 */
	public final void onPrev() {
		int action;
		if ((action = this.game.session.navigation) == 1) {
			this.game.runAction((short)1137);
		}
	}

	public final void onNext() {
		int action;
		if ((action = this.game.session.navigation) == 1) {
			this.game.runAction((short)1133);
		}
	}
}
