/*
 * Builds a list of text ids according to mode and steps through it with two keys, rewriting the
 * header and body texts at each step. Mode 0 has six fixed entries, one more when online and one
 * more when Network.extraLobby is set; modes 1 to 3 have a single entry. show picks the header by
 * mode and shows entry 0. hide clears profile.inLobby, runs the closing actions, clears a display
 * slot and calls Network.reset. show reads ids[0], so mode must be 0 to 3.
 */
package com.meldador.screen.menu;

import com.meldador.core.Game;
import com.meldador.core.Network;

public final class LobbyScreen extends Screen {
	private Game game;

	private int mode;

	private byte count;
	private byte index;

	private short[] ids;

	public LobbyScreen(Game game, int mode) {
		this.game = game;
		kind = 8;
		this.mode = mode;
		index = 0;

		if (this.mode == 1) {
			count = 1;
			ids = new short[count];
			ids[0] = 374;
		} else if (this.mode == 2) {
			count = 1;

			ids = new short[count];
			ids[0] = 409;
		} else if (this.mode == 0) {
			if (game.profile.online) {
				// Text 371 has its placeholder replaced with network text 7 when online or 805
				// otherwise. This happens before the id list, which includes 371, is shown.
				game.setText(371, Network.replace("{Offline Lobby}", Network.getText((short) 7), Network.getText((short) 371)));
			} else {
				game.setText(371, Network.replace("{Offline Lobby}", Network.getText((short) 805), Network.getText((short) 371)));
			}

			// The tally matches the fills below: 368, 369, 370, 371, 373 and 806 make six, plus
			// 372 when online and one connection-dependent id with extraLobby. For example, online
			// with extraLobby gives 8.
			count = 6;

			if (Network.extraLobby) {
				++count;
			}

			if (game.profile.online) {
				++count;
			}

			int x = 0;

			ids = new short[count];

			ids[x++] = 368;
			ids[x++] = 369;
			ids[x++] = 370;
			ids[x++] = 371;

			if (game.profile.online) {
				ids[x++] = 372;
			}

			ids[x++] = 373;
			ids[x++] = 806;

			if (Network.extraLobby) {
				// This last write does not advance x, since it fills the final slot.
				ids[x] = Network.connected ? (short) 824 : (short) 825;
			}
		} else if (this.mode == 3) {
			count = 1;
			ids = new short[count];
			ids[0] = Network.connected ? (short) 826 : (short) 827;
		}
	}

	public final void show() {
		game.hideElement((short) 1053);
		game.hideElement((short) 1054);

		if (this.mode == 0) {
			String header = game.texts[366] + ": " + game.texts[435] + " " + game.texts[436];
			this.game.setText(758, header);
			this.game.showElement((short) 1054);
		} else if (this.mode == 1) {
			this.game.setText(758, this.game.texts[367]);
		} else if (this.mode == 2) {
			this.game.setText(758, this.game.texts[408]);
		} else if (this.mode == 3) {
			this.game.setText(758, Network.title);
			game.profile.inLobby = true;
		}

		this.game.setText(794, this.game.texts[ids[0]]);
		this.game.runAction((short) 1047);

		if (this.mode == 3) {
			this.game.setText(760, Network.connected ? this.game.texts[831] : this.game.texts[4]);
			this.game.setText(761, Network.connected ? this.game.texts[19] : this.game.texts[5]);
		} else {
			this.game.setText(760, " ");
			this.game.setText(761, this.game.texts[19]);
		}
	}

	public final void hide() {
		game.profile.inLobby = false;
		game.runAction((short) 1051);
		game.runAction((short) 1048);
		// The same slot and flag pair is cleared in updateSelection, there inside a try.
		game.slots[game.slotIndex + 1] = null;
		game.slotFlags[game.findElement(1055) + 11] = 0;

		Network.reset();
	}

	public final void onKey(int keyCode) {
		switch (keyCode) {
		case 268435456:
			// index stays within 0 to count-1, so single-entry modes never move.
			if (count > 1 && index > 0) {
				--index;
				updateSelection();
			}
			break;
		case 134217728:
			if (count > 1 && index < count - 1) {
				++index;
				updateSelection();
			}
			break;
		default:
		}
	}

	private void updateSelection() {
		String server = "";

		// Indices 1 to 7 map to texts 437 to 443, and 0 or anything else maps to 436, which is
		// also the server name in show's initial mode-0 header.
		switch (index) {
		case 1:
			server = this.game.texts[437];
			break;
		case 2:
			server = this.game.texts[438];
			break;
		case 3:
			server = this.game.texts[439];
			break;
		case 4:
			server = this.game.texts[440];
			break;
		case 5:
			server = this.game.texts[441];
			break;
		case 6:
			server = this.game.texts[442];
			break;
		case 7:
			server = this.game.texts[443];
			break;
		default:
			server = this.game.texts[436];
			break;
		}

		// Element 1053 shows when the entry is not the first, and 1054 when it is not the last.
		// With count 6 and index 5, 1053 shows and 1054 is hidden.
		if (index > 0 && count > 0) {
			game.showElement((short) 1053);
		} else {
			game.hideElement((short) 1053);
		}

		if (index < count - 1 && count > 0) {
			game.showElement((short) 1054);
		} else {
			game.hideElement((short) 1054);
		}

		String header = game.texts[366] + ": " + game.texts[435] + " " + server;

		game.setText(758, header);
		game.setText(794, this.game.texts[ids[index]]);

		// By this point the header and body texts are already updated, so a failure while clearing
		// leaves the new selection visible.
		try {
			game.slots[game.slotIndex + 1] = null;
			game.slotFlags[game.findElement(1055) + 11] = 0;
		} catch (Exception e) {
			// ignored
		}
	}

	public final void onLeft() {
		int where;
		where = game.profile.section;
		if (where == 0) {
			// At section 0, neither direction does anything.
			;
		} else if (where == 1) {
			game.runAction((short) 1046);
		}
	}

	public final void onRight() {
		int where;

		where = game.profile.section;
		if (where == 0) {
			;
		} else if (where == 1) {
			game.runAction((short) 1042);
		}
	}
}
