/*
 * Offers an end-of-game menu whose entries map one-to-one to event ids. enter builds three
 * entries, or four in advanced mode, and hands them to the scrolling list. A confirm press
 * dispatches the event stored at the selected index.
 */
package com.meldador.game.screen;

import com.meldador.config.GameScreen;
import com.meldador.game.ScrollingList;

final public class GameOverScreen extends BaseScreen
{
	private GameScreen activity;
	
	private String[] labels;
	
	private byte count;
	
	private short[] eventIds;
	
	private short[] valueIds;
	
	private short[] secondaryIds;
	
	private byte optionCount;
	
	public GameOverScreen(GameScreen screen)
	{
		activity = screen;
		screenId = 8;
		
		// The count from attribute 948 sizes valueIds; the fifth id is written only above four.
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
		if (!activity.gameState.advanced)
		{
			count = 4;
		}
		else
		{
			count = 5;
		}
		// The decrement leaves 3 entries normally and 4 in advanced mode, for example 5 - 1 = 4
		// with indexes 0 to 3.
		count--;

		labels = new String[count];
		eventIds = new short[count];
		labels[0] = activity.strings[219];
		eventIds[0] = 6;
		
		labels[1] = activity.strings[220];
		eventIds[1] = 7;
		
		// The last entry always dispatches event 35. Advanced mode inserts an event-34 entry
		// before it.
		if (!activity.gameState.advanced)
		{		
			labels[2] = activity.strings[357];
			eventIds[2] = 35;
		}
		else
		{
			labels[2] = activity.strings[348];
			eventIds[2] = 34;
			
			labels[3] = activity.strings[357];
			eventIds[3] = 35;
		}

		menu.setItems(optionCount, labels, valueIds, count, secondaryIds);
		
		activity.setText(758, activity.strings[221]);
		activity.clearFlagBit((short) 851);
		activity.clearFlagBit((short) 927);
		activity.dispatchEventId((short) 935);
		activity.setText(760, activity.strings[3]);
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
		
			// The selection indexes eventIds directly, so labels and eventIds must stay in the
			// same order.
			activity.dispatchEventId(eventIds[selection]);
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
