package com.meldador.game.state;

import com.meldador.buddy.PagedMenu;
import com.meldador.grid.GameEngine;

/**
 * Base for menu states. Subclasses must supply show, hide, onPrev and onNext; the key and event
 * hooks do nothing unless overridden.
 */
public abstract class BaseMenu {
	/** Paged list used by this menu, if any. */
	public PagedMenu list = null;
	/** Action to run on select; a negative value falls back to action 1098. */
	public short actionId;
	
	/** Handler for receiving key event messages. */
	public void onKeyEvent(int evt) {
		// empty handler by default 
	}
	
	/** Handler for receiving key code messages. */
	public void onKeyDown(int key) {
		// empty handler by default 
	}
	
	/** Handler for receiving event messages with data. */
	public void onEvent(int evt, int data) {
		// empty handler by default 
	}
	
	/** Optional hook, empty by default. */
	public void onEnter() {
		// empty handler by default 
	}
 
	/** Method to show the menu elements. */
	public abstract void show();
	
	/** Method to hide/tear down the menu elements. */
	public abstract void hide();
	
	public abstract void onPrev();
	
	public abstract void onNext();
	
	/** Runs this menu's action, or flags the session and runs action 1098 when none is set. */
	public final void sendAction(GameEngine engine) {
		if (actionId >= 0) {
			engine.runAction(actionId);
		} else {
			// A negative actionId marks the session as returning before the fallback action runs.
			// ConfirmMenu and NameMenu set actionId to -1, so they always take this path.
			engine.session.returning = true;
			engine.runAction((short)1098);
		}
	}
}
