/*
 * Common base for the menu screens. Subclasses must supply enter, exit and the left/right
 * handlers, while the event, scroll, drag and attach hooks default to doing nothing.
 */
package com.meldador.game.screen;

import com.meldador.config.GameScreen;
import com.meldador.game.ScrollingList;

public abstract class BaseScreen
{
	public ScrollingList menu = null;

	public short screenId;
	
	public void attach(GameScreen screen)
	{
		// do nothing
	}

	public abstract void enter();

	public abstract void exit();

	public void onEvent(final int i)
	{
		// do nothing
	}
	
	public void onScroll(int y)
	{
		// do nothing
	}

	public void onDrag(int x, int y)
	{
		//  do nothing
	}

	public abstract void onLeft();
	
	public abstract void onRight();
	
	final public void showHelp(GameScreen screen)
	{
		// A negative screenId, as PauseScreen sets, sets helpRequested and dispatches a fixed
		// event instead of the id itself.
		if (screenId >= 0)
		{
			screen.dispatchEventId(screenId);
		}
		else
		{
			screen.gameState.helpRequested = true;
			screen.dispatchEventId((short) 1019);
		}
	}
}
