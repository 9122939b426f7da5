/*
 * Fills the result view with the top and current chip and round totals, then focuses 718 when
 * names are enabled and 717 otherwise. Leaving focuses 716 and clears keys.
 */
package com.meldador.screens;

import com.meldador.engine.GameCanvas;

public final class ResultScreen extends BaseState {

	private GameCanvas host;

	public ResultScreen(GameCanvas host) {
		this.host = host;
		screenId = 21;
	}

	public final void enter() {
		// Chip totals go through host.format, while round counts are shown as plain integers.
		host.setText(680, host.format(host.state.topChips));
		host.setText(681, new Integer(host.state.topRounds).toString());
		host.setText(675, " ");
		host.show((short) 699);
		host.setText(676, host.strings[19]);
		host.setText(682, host.format(host.state.chips));
		host.setText(683, new Integer(host.state.rounds).toString());

		if(host.state.nameEnabled) {
			host.goTo((short) 718);
			return;
		}

		host.goTo((short) 717);
	}

	public final void leave() {
		host.goTo((short) 716);
		GameCanvas.clearKeys();
	}

	public final void onUp() {
		switch(host.state.selection) {
			case 0:
				host.goTo((short) 1138);
				break;

			default: break;
		}
	}

	public final void onDown() {
		switch(host.state.selection) {
			case 0:
				host.goTo((short) 1137);
				break;

			default: break;
		}
	}
}
