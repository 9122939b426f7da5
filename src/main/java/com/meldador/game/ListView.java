/*
 * Shows one of count script objects at a time and hides the rest through the engine. The selection
 * moves one item at a time with wraparound, or one group at a time. Groups come from the value at
 * offset 3 of each object's record in shortData.
 */
package com.meldador.game;

import com.meldador.engine.GameEngine;

public final class ListView { private GameEngine display; private int count; private short[] items;
	
	private int groupCount;
	private int groupSize;
	
	public int selected;
	private int previous;
	
	public ListView(GameEngine display, short[] actors, int count)
	{
		this.display = display;
		this.items = actors;
		this.count = count;
		
		groupSize = 0;
		groupCount = 0;
		
		this.selected = 0;
		previous = 0;
		
		this.initGroups();
	}
	
	private void initGroups()
	{
		this.refresh();
		
		// count the groups of consecutive items
		int lastGroup = 0;
		int index = 0;
		for (;index< count; ++index)
		{
			display.getObjectByIndex(items[index]);
			short group = display.shortData[display.getObjectByIndex(items[index]) + 3]; // groupIndex
			if (lastGroup != group) // new group
			{
				lastGroup = group;
				groupCount++;
			}
		}
		
		groupSize = ( count % groupCount == 0 ? ( count / groupCount ) : (( count / groupCount) + 1));
	}
	
	public final void refresh()
	{
		for (int index = 0; index < count; ++index)
		{
			if (index == selected)
				display.showObject(items[index]);
			else
				display.hideObject(items[index]);
		}
	}
	
	public final void previousGroup()
	{
		previous = selected;
		
		selected -= groupSize;
		if (selected < 0)
			selected = count - ((count / groupCount) - previous);
		
		this.refresh();
	}
	
	public final void nextGroup()
	{
		previous = selected;
		
		selected += groupSize;
		if (selected > count - 1)
			selected = previous % (count / groupCount);
		
		this.refresh();
	}
	
	public final void previousItem()
	{
		if (count == 1) return;
		
		previous = selected;
		
		selected--;
		if (selected < 0)
			selected = count - 1;
		
		this.refresh();
	}
	
	public final void nextItem()
	{
		if (count == 1) return;
		
		previous = selected;
		
		selected++;
		if (selected > count - 1)
			selected = 0;
		
		this.refresh();
	}

	public final void moveDown()
	{
		this.nextItem();
	}
	
	public final void scrollUp()
	{
		this.nextItem();
	}
	
	public final void moveUp()
	{
		this.previousItem();
	}
	
	public final void scrollDown()
	{
		this.previousItem();
	}
	
	public final void pageDown()
	{
		this.nextGroup();
	}
	
	public final void scrollLeft()
	{
		this.nextGroup();
	}
	
	public final void pageUp()
	{
		this.previousGroup();
	}
	
	public final void scrollRight()
	{
		this.previousGroup();
	}
}
