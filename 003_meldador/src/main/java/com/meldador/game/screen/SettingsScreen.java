/*
 * Shows a toggle list of two settings, or four in advanced mode. Each label is chosen from a pair
 * of strings by the matching gameState flag. A confirm press flips the flag for the selected row,
 * refreshes menu state, rewrites that row's label and redraws the list. Rows 2 and 3 change
 * nothing outside advanced mode. The back event sets step 1 and dispatches event 17.
 */
package com.meldador.game.screen;

import com.meldador.config.GameScreen;
import com.meldador.game.ScrollingList;

final public class SettingsScreen extends BaseScreen
{
	private GameScreen activity;
	
	private String[] labels;
	
	private short[] valueIds;
	
	private short[] secondaryIds;
	
	private byte itemCount;
	
	private byte optionCount;
	
	public SettingsScreen(GameScreen screen)
	{
		activity = screen;
		screenId = 17;
		
		// The count from attribute 948 sizes valueIds; the fifth id is written only when it
		// exceeds four.
		optionCount = (byte)activity.getAttribute((short) 948, (byte) 0);
		valueIds = new short[optionCount];
		valueIds[0] = 950;
		valueIds[1] = 951;
		valueIds[2] = 952;
		valueIds[3] = 953;
		if (optionCount > 4) valueIds[4] = 954;
		
		secondaryIds = new short[2];
		secondaryIds[0] = 938;
		secondaryIds[1] = 943;

		menu = new ScrollingList(activity);
	}

	public final void enter()
	{
		// Rows 0 and 1 are sound and music. Advanced mode adds rows 2 and 3 for effects and hints.
		if (!activity.gameState.advanced)
		{
			itemCount = 2;
		}
		else
		{
			itemCount = 4;
		}
		
		labels = new String[itemCount];
		// Each label reflects the flag's current value. For example, soundOn false picks string
		// 359 instead of 358.
		if (activity.gameState.soundOn)
		{
			labels[0] = activity.strings[358];
		}
		else
		{
			labels[0] = activity.strings[359];
		}
		
		if (activity.gameState.musicOn)
		{
			labels[1] = activity.strings[360];
		}
		else
		{
			labels[1] = activity.strings[361];
		}
		
		if (activity.gameState.advanced)
		{
			if (activity.gameState.effectsOn)
			{
				labels[2] = activity.strings[317];
			}
			else
			{
				labels[2] = activity.strings[318];
			}
			if (activity.gameState.hintsOn)
			{
				labels[3] = activity.strings[329];
			}
			else
			{
				labels[3] = activity.strings[330];
			}
		}
		
		// The list is rebuilt on every entry, so labels match any flag changes made elsewhere.
		menu.setItems(optionCount, labels, valueIds, itemCount, secondaryIds);
		activity.setText(758, activity.strings[357]);
		activity.clearFlagBit((short) 851);
		activity.clearFlagBit((short) 927);
		activity.dispatchEventId((short) 935);
		activity.setText(760, activity.strings[424]);
		activity.setText(761, activity.strings[19]);
		activity.clearFlagBit((short) 867);
		
	}

	public final void exit()
	{
		activity.setText(758, "");
		
		activity.removeEventId((short) 935);

		activity.setFlagBit((short) 851);
		activity.setFlagBit((short) 927);
		
		activity.setText(760, " ");
		activity.setText(761, " ");
		activity.setFlagBit((short) 956);

		activity.releaseSounds();
	}

	public final void onEvent(final int eventFlag)
	{
		switch(eventFlag)
		{
		case 16384:
		case 536870912:
			menu.moveDown();
			break;

		case 1048576:
		case 1073741824:
			menu.moveUp();
			break;
			
		case 131072:
		case 8388608:
		case 67108864:
		
			int selection = menu.getSelection();
			
			switch (selection)
			{
			case 0:
				activity.gameState.soundOn = !activity.gameState.soundOn;
				// stopSounds runs only when sound has just been turned off, before the menu state
				// is refreshed.
				if (!activity.gameState.soundOn)
				{
					activity.stopSounds();
				}
				activity.gameState.refreshMenu();
				if (activity.gameState.soundOn)
				{
					// Only the toggled row's label is rewritten; redraw then updates the list.
					labels[0] = activity.strings[358];
				}
				else
				{
					labels[0] = activity.strings[359];
				}
				menu.redraw();
				return;
	
			case 1:
				activity.gameState.musicOn = !activity.gameState.musicOn;
				activity.gameState.refreshMenu();
				if (activity.gameState.musicOn)
				{
					labels[1] = activity.strings[360];
				}
				else
				{
					labels[1] = activity.strings[361];
				}
				menu.redraw();
				return;
	
			case 2:
				// Outside advanced mode, rows 2 and 3 are not built, so these presses return
				// without changes.
				if (activity.gameState.advanced)
				{
					activity.gameState.effectsOn = !activity.gameState.effectsOn;
					activity.gameState.refreshMenu();
					if (activity.gameState.effectsOn)
					{
						labels[2] = activity.strings[317];
					}
					else
					{
						labels[2] = activity.strings[318];
					}
					menu.redraw();
					return;
				}
				return;
				
			case 3:
				if (activity.gameState.advanced)
				{
					activity.gameState.hintsOn = !activity.gameState.hintsOn;
					activity.gameState.refreshMenu();
					if (activity.gameState.hintsOn)
					{
						labels[3] = activity.strings[329];
					}
					else
					{
						labels[3] = activity.strings[330];
					}
					menu.redraw();
					return;
				}
				return;
				
			// Every inner case returns, so a confirm press never falls through into the back case
			// below.
			default:
				return;
			}
		
		case 16777216:
			// Step 1 is set before leaving through event 17.
			activity.gameState.step = 1;
			activity.dispatchEventId((short) 17);
			break;
		}
	}

	public final void onLeft()
	{
		// Only step 1 dispatches an event; step 0 and other values do nothing.
		switch(activity.gameState.step)
		{
		case 0:
			break;

		case 1:
			activity.dispatchEventId((short) 933);
			break;
		}
	}
	
	public final void onRight()
	{
		switch(activity.gameState.step)
		{
		case 0:
			break;

		case 1:
			activity.dispatchEventId((short) 929);
			break;
		}
	}
}
