/*
 * Abstract base for the screens that follow. Each screen holds an optional ActionMenu and a
 * nextScreen id, and receives enter, exit, key, left and right callbacks; applyTo hands control to
 * the next screen or exits.
 */
package com.meldador.game.screen;

import com.meldador.core.GameContext;
import com.meldador.ui.ActionMenu;

public abstract class BaseScreen {

	public ActionMenu menu = null;
	public short nextScreen;

	public abstract void onEnter();

	public abstract void onExit();

	public void onKey(int keys) {
	}

	public void onTouch(int action) {
	}

	public void onSelect(int x, int y) {
	}

	public abstract void onLeft();

	public abstract void onRight();

	public void onReset() {
	}

	// Passa a nextScreen; se negativo imposta exitFlag e invia l'evento 1032
	public final void applyTo(GameContext engine) {
		if (nextScreen >= 0)
			engine.sendEvent(nextScreen);
		else {
			engine.state.exitFlag = true;
			engine.sendEvent((short) 1032);
		}
	}
}
