/*
 * Fills the statistics labels from session values on entry, then runs action 711 or 710 depending
 * on useGivenName. onExit runs action 709 and clears shared state. onLeft and onRight act only
 * when extraMenuIds is 0.
 */
package com.meldador.game.screen;

import com.meldador.core.GameContext;

/**
 * This screen displays some statistics about the player, read from the
 * session each time the screen is displayed.
 */
public final class StatsScreen extends BaseScreen {

	private GameContext canvas;
	
	public StatsScreen(GameContext canvas) {
        this.canvas = canvas;
		super.nextScreen = 21;
	}
	
	public final void onEnter() {
		canvas.setLabel(680, canvas.format(canvas.session.seatWinnings));
		// Counts are shown as plain decimal strings, while chip amounts go through canvas.format.
		canvas.setLabel(681, (new Integer(canvas.session.totalHands)).toString());
		canvas.setLabel(675, " ");
		canvas.show((short) 692);
		canvas.setLabel(676, canvas.texts[19]);
		canvas.setLabel(682, canvas.format(canvas.session.chips));
		canvas.setLabel(683, (new Integer(canvas.session.totalRounds)).toString());
		if (canvas.session.useGivenName) {
			canvas.runAction((short) 711);
			return;
		}
		canvas.runAction((short) 710);
	}


	public final void onExit() {
		canvas.runAction((short) 709);

		GameContext.clearState();
	}


	public final void onLeft() {
		int value = canvas.session.extraMenuIds;
		if (value == 0) {
			canvas.runAction((short) 1085);
		}
	}


	public final void onRight() {
		int value = canvas.session.extraMenuIds;
		if (value == 0) {
			canvas.runAction((short) 1084);
		}
	}

}
