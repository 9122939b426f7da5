/*
 * Handles a two-stage prompt tracked by paused. In the first stage, confirm sets soundOn to true
 * and back sets it to false. Each then opens the pause menu or resumes, depending on menuOpen. In
 * the second stage, confirm turns sound and music on and back turns music off, both setting
 * menuOpen before resuming. Resuming sets step 0 and dispatches event 5.
 */
package com.meldador.game.screen;

import com.meldador.config.GameScreen;

final public class PauseScreen extends BaseScreen
{
	private GameScreen activity;
	private boolean paused;

	public PauseScreen(GameScreen screen)
	{
		activity = screen;
		paused = false;
		// A negative id sends showHelp down its helpRequested branch.
		screenId = -1;
	}

	public final void enter()
	{		
		// Each entry starts again at the first stage.
		paused = false;
		activity.setText(758, activity.strings[362]);
		activity.setText(760, activity.strings[4]);
		activity.clearFlagBit((short) 866);
		activity.setText(761, activity.strings[5]);
		activity.clearFlagBit((short) 867);
		activity.setText(793, activity.strings[364]);
		activity.dispatchEventId((short) 1045);
	}

	public final void exit()
	{
		activity.dispatchEventId((short) 1046);
		activity.releaseSounds();
	}

	public final void onEvent(final int eventFlag)
	{
		switch(eventFlag)
		{
		case 131072:
		case 8388608:
		case 67108864:
			if (!paused)
			{
				activity.gameState.soundOn = true;
				activity.gameState.refreshMenu();
				// menuOpen already set means the menu was shown before, so the press resumes
				// instead of showing it again.
				if (!activity.gameState.menuOpen)
				{
					showPauseMenu();
				}
				else
				{
					resumeGame();
				}
			}
			else
			{
				activity.gameState.soundOn = true;
				activity.gameState.musicOn = true;
				activity.gameState.menuOpen = true;
				activity.gameState.refreshMenu();
				resumeGame();
			}
			break;
			
		case 16777216:
			if (!paused)
			{
				activity.gameState.soundOn = false;
				activity.gameState.refreshMenu();
				if (!activity.gameState.menuOpen)
				{
					showPauseMenu();
				}
				else
				{
					resumeGame();
				}
			}
			else
			{
				activity.gameState.musicOn = false;
				activity.gameState.menuOpen = true;
				activity.gameState.refreshMenu();
				resumeGame();
			}
			break;
		}

	}
	
	private void showPauseMenu()
	{
		// Setting paused sends the next confirm or back press to the second-stage branch.
		paused = true;
		activity.gameState.menuOpen = true;
		activity.gameState.refreshMenu();
		activity.setText(758, activity.strings[363]);
		activity.setText(793, activity.strings[365]);
	}
	
	private void resumeGame()
	{
		activity.gameState.step = 0;
		activity.dispatchEventId((short) 5);
	}

	public final void onLeft()
	{
		// Step 0 dispatches 1072 and step 1 dispatches 1051; other steps do nothing.
		switch(activity.gameState.step)
		{
		case 0:
			activity.dispatchEventId((short) 1072);
			break;
			
		case 1:
			activity.dispatchEventId((short) 1051);
			break;
		}
	}

	public final void onRight()
	{
		switch(activity.gameState.step)
		{
		case 0:
			activity.dispatchEventId((short) 1071);
			break;
			
		case 1:
			activity.dispatchEventId((short) 1047);
			break;
		}
	}
}
