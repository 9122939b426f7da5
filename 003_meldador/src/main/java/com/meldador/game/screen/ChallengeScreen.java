/*
 * Runs a challenge picker. Entering creates a FriendsListHandler, hides the cursor and marks the
 * game state busy. confirm later fills the list from labels, targetIds and itemCount, public
 * fields this class does not fill apart from itemCount's starting value. The first confirm press
 * remembers the highlighted row and asks for confirmation, and the second starts a MatchJoiner for
 * that row's target id. The back events either leave through event 17 or, while a choice is
 * pending, cancel it.
 */
package com.meldador.game.screen;

import com.meldador.config.GameScreen;
import com.meldador.game.HandTracker;
import com.meldador.game.ScrollingList;
import com.meldador.net.FriendsListHandler;
import com.meldador.net.MatchJoiner;

final public class ChallengeScreen extends BaseScreen
{
	private GameScreen activity;

	private FriendsListHandler friends;
	
	private MatchJoiner matchJoiner;
	
	private HandTracker handTracker;
	
	/**
	 * Row index chosen by the first confirm press, or -1 when no row is chosen.
	 */
	private int selected;
		
	/**
	 * True between the first and second confirm presses.
	 */
	private boolean pending;
	
	public String[] labels;
	
	public int[] targetIds;
	
	private short[] labelIds;
	
	/**
	 * Starts at -1, so every navigation and selection check, which needs a value above zero, is
	 * skipped until itemCount is set.
	 */
	public byte itemCount;

	private short[] valueIds;

	private byte labelCount;
	
	public ChallengeScreen(GameScreen screen)
	{
		activity = screen;
		screenId = 17;
		
		friends = null;
		matchJoiner = null;
		targetIds = null;
		handTracker = new HandTracker();
		selected = -1;
		pending = false;
		itemCount = (byte) -1;
		
		// The count from attribute 948 sizes labelIds. The first four slots are always written,
		// and the fifth only when the count exceeds four.
		labelCount = (byte)activity.getAttribute((short) 948, (byte) 0);
		labelIds = new short[labelCount];
		labelIds[0] = 950;
		labelIds[1] = 951;
		labelIds[2] = 952;
		labelIds[3] = 953;
		if (labelCount > 4) labelIds[4] = 954;
		
		valueIds = new short[2];
		valueIds[0] = 938;
		valueIds[1] = 943;

		menu = null;
	}
	
	public final void enter()
	{
		activity.setText(758, activity.strings[348]);		
		activity.setText(760, " ");
		activity.setText(761, activity.strings[19]);
		activity.clearFlagBit((short) 866);
		activity.clearFlagBit((short) 867);
		activity.setText(759, activity.strings[322]);
		activity.clearFlagBit((short) 851);
		activity.clearFlagBit((short) 864);
		
		activity.hideCursor();

		// busy stays set until confirm, showTitle or showCancel clears it, so confirm presses are
		// ignored meanwhile.
		friends = new FriendsListHandler(activity);
		activity.gameState.busy = true;
		
		menu = new ScrollingList(activity);
		menu.setHighlightColor(0xFF, 0xFF, 0x00);
		menu.setNormalColor(0x80, 0x80, 0x80);
	}
	
	public final void exit()
	{
		// confirm drops friends, so this branch runs only when the screen is left before confirm
		// ran. Only then are the cursor and game state restored.
		if (friends != null)
		{
			activity.showCursor();
			
			friends = null;
			activity.gameState.reset();
		}

		activity.setText(758, "");
		
		activity.removeEventId((short) 935);

		activity.setFlagBit((short) 851);
		activity.setFlagBit((short) 927);
		
		activity.setText(760, " ");
		activity.setText(761, " ");
		activity.dispatchEventId((short) 1018);
		activity.setFlagBit((short) 864);

		activity.releaseSounds();
	}

	public final void onEvent(final int eventFlag)
	{
		switch(eventFlag)
		{
		case 16384:
		case 536870912:
			if (itemCount > 0) menu.moveDown();
			break;

		case 1048576:
		case 1073741824:
			if (itemCount > 0) menu.moveUp();
			break;
			
		case 131072:
		case 8388608:
		case 67108864:
			// Blocks selection while a lookup or join is in progress.
			if (activity.gameState.busy) return;
			
			// First press: the highlighted row is stored and a confirmation prompt is shown.
			if (selected == -1 && !pending && itemCount > 0)
			{
				selected = menu.getSelection();
				pending = true;
				activity.setText(761, activity.strings[347]);	
				activity.setText(384, activity.strings[349]);
				activity.dispatchEventId((short) 1017);
			}
				
			else if (selected != -1 && pending)
			{
				activity.setText(760, " ");	
				activity.setText(761, " ");	
				activity.setText(384, activity.strings[351]);
				// targetIds is indexed by row. For example, confirming row 2 joins with
				// targetIds[2]. busy is set again until confirm or a cancel runs.
				matchJoiner = new MatchJoiner(activity, handTracker, targetIds[selected]);
				activity.gameState.busy = true;
				selected = -1;
				pending = false;
			}
			break;
			
		case 16777216:
		case 33554432:
			// With nothing pending, back resets the game state, sets step 1 and dispatches event
			// 17. With a choice pending, it only cancels that choice.
			if (!pending)
			{
				activity.gameState.reset();
				activity.gameState.step = 1;
				activity.dispatchEventId((short) 17);
			}
			else if (pending)
			{
				if (itemCount > 0)
				{
					// The hint text comes back only when the list has rows.
					activity.setText(760, activity.strings[350]);
				}
				else
				{
					activity.setText(760, " ");
				}
				activity.setText(761, activity.strings[19]);	
				activity.dispatchEventId((short) 1018);
				pending = false;
				selected = -1;
			}
			break;
		}
	}
	
	/**
	 * With rows, confirm loads them into the list and shows it through event 935. With none, it
	 * falls back to showCancel. Both paths clear the pending choice and drop the handler
	 * references.
	 */
	public final void confirm()
	{
		activity.showCursor();
		activity.gameState.busy = false;
		
		if (itemCount > 0)
		{
			pending = false;
			selected = -1;
			menu.setItems(labelCount, labels, labelIds, itemCount, valueIds);
			activity.setText(760, activity.strings[350]);
			activity.setText(761, activity.strings[19]);		
			activity.setFlagBit((short) 864);
			activity.dispatchEventId((short) 1018);
			activity.clearFlagBit((short) 927);
			activity.dispatchEventId((short) 935);
		}
		else
		{
			pending = false;
			selected = -1;
			activity.dispatchEventId((short) 1018);
			showCancel();
		}
		
		if (friends != null)
		{
			friends = null;
		}
		
		if (matchJoiner != null)
		{
			matchJoiner = null;
		}
	}

	public final void showTitle()
	{
		activity.showCursor();
		activity.gameState.busy = false;
		activity.setText(759, activity.strings[324]);
		activity.setText(760, " ");
		activity.setText(761, activity.strings[19]);
	}

	public final void showCancel()
	{
		activity.showCursor();
		activity.gameState.busy = false;
		activity.setFlagBit((short) 927);
		activity.dispatchEventId((short) 1018);
		activity.setText(759, activity.strings[327]);
		activity.clearFlagBit((short) 864);
		activity.setText(760, " ");
		activity.setText(761, activity.strings[19]);
	}
	
	public final void onLeft()
	{
		// Only step 1 dispatches an event; step 0 and any other value do nothing.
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
