/*
 * Builds a six-entry list whose costs come from AchievementBase thresholds. It counts how many
 * entries the current balance can afford, using premium coins when premium is unlocked and coins
 * otherwise, and passes that count to setFirstVisible. Confirming a row applies an ArenaConfig for
 * it. Advanced play with premium then moves on through event 11, and non-premium play either
 * charges the row's cost and dispatches event 9 or dispatches event 16 when coins fall short. The
 * back event picks its target by premium state.
 */
package com.meldador.game.screen;

import com.meldador.config.GameScreen;
import com.meldador.game.ScrollingList;
import com.meldador.achievements.AchievementBase;
import com.meldador.game.achievements.ArenaConfig;

final public class CharacterSelectScreen extends BaseScreen
{
	private GameScreen activity;

	private String[] labels;
	/**
	 * Cost of each entry, in the same order as labels.
	 */
	private int[] costs;
	
	private short[] valueIds;
	
	private short[] secondaryIds;

	private byte optionCount;
	
	/**
	 * Entries the balance can afford; entry 0 always counts.
	 */
	private byte unlockedCount;
	
	public CharacterSelectScreen(GameScreen screen)
	{
		activity = screen;
		// Character types 26 and 20 give screen id 18, and any other type gives 14. These are also
		// the two events the back handler dispatches.
		if (screen.gameState.characterType == 26 || screen.gameState.characterType == 20)
		{
			screenId = 18;
		}
		else
		{
			screenId = 14;
		}
		
		int balance = 0;
		
		if (activity.gameState.premiumUnlocked)
		{
			balance = activity.gameState.premiumCoins;
		}
		else
		{
			balance = activity.gameState.coins;
		}
		
		unlockedCount = 0;
		labels = new String[6];
		
		AchievementBase table = new AchievementBase(activity);
		costs = new int[6];
		
		costs[0] = table.thresholds[0];
		labels[0] = screen.strings[21];
		// Example: with a balance of 250 and thresholds 0, 100, 200, 300, 400, 500, entry 0 counts
		// unconditionally and entries 1 and 2 pass, giving 3.
		unlockedCount++;
		
		costs[1] = table.thresholds[1];
		labels[1] = screen.strings[22];
		if (balance >= table.thresholds[1])
		{
			unlockedCount++;
		}
		
		costs[2] = table.thresholds[2];
		labels[2] = screen.strings[23];
		if (balance >= table.thresholds[2])
		{
			unlockedCount++;
		}

		costs[3] = table.thresholds[3];
		labels[3] = screen.strings[24];
		if (balance >= table.thresholds[3])
		{
			unlockedCount++;
		}
		
		costs[4] = table.thresholds[4];
		labels[4] = screen.strings[25];
		if (balance >= table.thresholds[4])
		{
			unlockedCount++;
		}
		
		costs[5] = table.thresholds[5];
		labels[5] = screen.strings[26];
		if (balance >= table.thresholds[5])
		{
			unlockedCount++;
		}
		
		// The count from attribute 948 sizes valueIds. The fifth id is written only when the count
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
		// All six entries go to the list, whatever the balance.
		menu.setItems(optionCount, labels, valueIds, (byte) 6, secondaryIds);
		menu.setFirstVisible(unlockedCount);

		activity.setText(758, activity.strings[27]);
		activity.clearFlagBit((short) 851);
		activity.setText(760, activity.strings[3]);
		activity.setText(761, activity.strings[19]);
		activity.clearFlagBit((short) 927);
		
		activity.dispatchEventId((short) 935);
	}
	
	public final void exit()
	{
		activity.removeEventId((short) 935);
		activity.setFlagBit((short) 851);

		activity.setText(760, " ");
		activity.setText(761, " ");
		activity.setFlagBit((short) 927);

		activity.releaseSounds();
	}

	public final void onEvent(final int eventFlag)
	{
		ArenaConfig config = null;
		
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
			// A selection of -1 means no row is highlighted, and the press is ignored.
			if (selection != -1)
			{
				config = new ArenaConfig(activity);
				// Three opponents per row index. For example, row 2 gives 6.
				config.opponents = (byte)(selection * 3);
				config.index = (byte)selection;
				activity.gameState.applyConfig(config);
	
				activity.gameState.choiceMade = false;
				// When advanced is set without premium, neither inner branch runs and only the
				// config and choiceMade changes remain.
				if (activity.gameState.advanced && activity.gameState.premiumUnlocked) 
				{
					activity.gameState.step = 1;
					activity.dispatchEventId((short) 11);
				} 
				else
				{
					if (!activity.gameState.premiumUnlocked)
					{
						// Only the first entry's cost is compared here. Otherwise the selected
						// row's cost is deducted: for example, 300 coins minus a cost of 200
						// leaves 100 before the menu refresh and event 9.
						if (activity.gameState.coins < costs[0])
						{
							activity.gameState.step = 0;
							activity.dispatchEventId((short) 16);
						}
						else
						{
							activity.gameState.coins -= costs[selection];
							activity.gameState.refreshMenu();
							activity.gameState.step = 0;
							activity.dispatchEventId((short) 9);
						}
					}
				}
			}
			break;
			
		case 16777216:
			// Both branches set step 1; only the event differs, 18 with premium and 14 without.
			if (activity.gameState.premiumUnlocked)
			{
				activity.gameState.step = 1;
				activity.dispatchEventId((short) 18);
			}
			else
			{
				activity.gameState.step = 1;
				activity.dispatchEventId((short) 14);
			}
			break;
		}
	}
	
	public final void onLeft()
	{
		// At step 0, a left press dispatches 1072 and moves to step 1, so the next left press
		// dispatches 933.
		switch(activity.gameState.step)
		{
		case 0:
			activity.dispatchEventId((short) 1072);
			activity.gameState.step = 1;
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
			activity.dispatchEventId((short) 1071);
			break;

		case 1:
			activity.dispatchEventId((short) 929);
			break;
		}
	}

}
