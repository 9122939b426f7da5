/*
 * Shows a twelve-row statistics list of labels with values from a StatTracker's counters. The
 * constructor picks the tracker by type and decides when the list appears. For type 1, enter fills
 * the list at once. For any other type, enter creates a LeaderboardStatsHandler, hides the cursor
 * and leaves the list empty until onResume fills it; onPause shows a message instead. ready gates
 * up/down scrolling, and the back event sets step 0 and dispatches event 21.
 */
package com.meldador.game.screen;

import com.meldador.config.GameScreen;
import com.meldador.game.ScrollingList;
import com.meldador.achievements.StatTracker;
import com.meldador.net.LeaderboardStatsHandler;

final public class SetupScreen extends BaseScreen
{

	private GameScreen activity;
	
	private StatTracker menuView;
	
	private LeaderboardStatsHandler dialog;
	
	/**
	 * False means enter fills the list directly; true means it waits for onResume.
	 */
	private boolean soundOn;
	
	/**
	 * Set only once the list has been filled, by enter or onResume.
	 */
	private boolean ready;
	
	public String[] labels;
	
	public String[] values;
	
	private short[] valueIds;
	
	private short[] labelIds;
	
	public byte itemCount;
	
	private byte optionCount;

	public SetupScreen(GameScreen screen, int type)
	{
		activity = screen;
		screenId = 21;
		
		ready = false;
		dialog = null;
		
		if (type == 1)
		{
			menuView = new StatTracker(1);
			soundOn = false;
		}
		else
		{
			menuView = new StatTracker(0);
			soundOn = true;
		}
		
		itemCount = 12;
		
		// The count from attribute 795 sizes both id arrays. The first ten slots are always
		// written, and slots 10, 11 and 12 only when the count reaches 11, 12 and 13.
		optionCount = (byte)activity.getAttribute((short) 795, (byte) 0);
		valueIds = new short[optionCount];
		valueIds[0] = 796;
		valueIds[1] = 797;
		valueIds[2] = 798;
		valueIds[3] = 799;
		valueIds[4] = 800;
		valueIds[5] = 801;
		valueIds[6] = 802;
		valueIds[7] = 803;
		valueIds[8] = 804;
		valueIds[9] = 805;
		if (optionCount >= 11) valueIds[10] = 806;
		if (optionCount >= 12) valueIds[11] = 807;
		if (optionCount >= 13) valueIds[12] = 808;
		
		labelIds = new short[optionCount];
		labelIds[0] = 809;
		labelIds[1] = 810;
		labelIds[2] = 811;
		labelIds[3] = 812;
		labelIds[4] = 813;
		labelIds[5] = 814;
		labelIds[6] = 815;
		labelIds[7] = 816;
		labelIds[8] = 817;
		labelIds[9] = 818;
		if (optionCount >= 11) labelIds[10] = 819;
		if (optionCount >= 12) labelIds[11] = 820;
		if (optionCount >= 13) labelIds[12] = 821;
		
		labels = new String[itemCount];
		labels[0] = activity.strings[252];
		labels[1] = activity.strings[254];
		labels[2] = activity.strings[255];
		labels[3] = activity.strings[256];
		labels[4] = activity.strings[257];
		labels[5] = activity.strings[258];
		labels[6] = activity.strings[259];
		labels[7] = activity.strings[260];
		labels[8] = activity.strings[261];
		labels[9] = activity.strings[262];
		labels[10] = activity.strings[263];
		labels[11] = activity.strings[264];

		values = new String[itemCount];
		// Each counter becomes decimal text in the same order as the labels above.
		values[0] = new Integer(menuView.foldCount).toString();
		values[1] = new Integer(menuView.callCount).toString();
		values[2] = new Integer(menuView.raiseCount).toString();
		values[3] = new Integer(menuView.allInCount).toString();
		values[4] = new Integer(menuView.showdownCount).toString();
		values[5] = new Integer(menuView.winCount).toString();
		values[6] = new Integer(menuView.loseCount).toString();
		values[7] = new Integer(menuView.splitPotCount).toString();
		values[8] = new Integer(menuView.bluffCount).toString();
		values[9] = new Integer(menuView.handCount).toString();
		values[10] = new Integer(menuView.chipCount).toString();
		values[11] = new Integer(menuView.timeoutCount).toString();
		
		menu = new ScrollingList(activity);
		menu.setHighlightColor(0xAF, 0xF7, 0x68);
		menu.setNormalColor(0xC0, 0xC0, 0xC0);
		
		short start = activity.getAttribute((short) 788, (byte) 0);
		short end = activity.getAttribute((short) 788, (byte) 1);
		// Example: a start of 20 and an end of 80 give a range of 60 for the single item.
		int range = end - start;
		menu.setSingleItem((short) 787, range, (short) 789, (short) 790);

		activity.dispatchEventId((short) 789);
	}
	
	public final void enter()
	{	
		activity.setText(724, activity.strings[251]);
		activity.setText(727, activity.strings[19]);
		activity.clearFlagBit((short) 785);
		activity.setFlagBit((short) 784);
		activity.clearFlagBit((short) 779);
		
		if (!soundOn)
		{		
			// The null last argument differs from the other screens, which pass two secondary ids;
			// values and labelIds supply the second line instead.
			menu.setItems(optionCount, labels, valueIds, itemCount, null);
			menu.setSecondaryLines(values, labelIds);
			activity.clearFlagBit((short) 794);
			ready = true;
		}
		else
		{
			// The list stays empty and ready stays false, so scrolling is ignored until onResume
			// runs.
			dialog = new LeaderboardStatsHandler(activity);
			activity.hideCursor();
			activity.setText(725, activity.strings[265]);
			activity.clearFlagBit((short) 783);
		}
	}

	public final void exit()
	{
		// dialog is non-null only when enter created a handler. Only then are the cursor and game
		// state restored.
		if (dialog != null)
		{
			dialog = null;
			activity.showCursor();
			activity.gameState.reset();
		}
		activity.setText(727, " ");
		activity.setFlagBit((short) 785);
		activity.setFlagBit((short) 779);
		activity.setFlagBit((short) 794);
		activity.setFlagBit((short) 783);

		activity.releaseSounds();
	}

	public final void onEvent(final int eventFlag)
	{
		switch(eventFlag)
		{

		case 16384:
		case 536870912:
			if (ready) menu.moveDown();
			break;
		case 1048576:
		case 1073741824:
			if (ready) menu.moveUp();
			break;

		case 16777216:
			// The back event is handled whether or not the list is ready.
			activity.gameState.step = 0;
			activity.dispatchEventId((short) 21);
			break;

		default:
			break;
		}
	}

	/**
	 * Shows a message in place of the list. The list stays unfilled and ready keeps its value.
	 */
	public final void onPause()
	{
		activity.showCursor();
		activity.setText(725, activity.strings[266]);
		activity.setFlagBit((short) 794);
		activity.clearFlagBit((short) 783);
	}

	/**
	 * Fills the list, swaps the message for it and sets ready so scrolling starts working.
	 */
	public final void onResume()
	{
		activity.showCursor();
		menu.setItems(optionCount, labels, valueIds, itemCount, null);
		menu.setSecondaryLines(values, labelIds);
		activity.setFlagBit((short) 783);
		activity.clearFlagBit((short) 794);
		ready = true;
	}

	public final void onLeft()
	{
		// Only step 0 is handled; any other step ignores the press.
		switch(activity.gameState.step)
		{
		case 0:
			activity.dispatchEventId((short) 1072);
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
		}
	}

}
