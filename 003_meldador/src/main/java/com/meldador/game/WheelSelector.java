/*
 * Shows exactly one of a set of screen objects at a time and moves the choice either one item at a
 * time with wraparound or a whole row at a time. The constructor counts the rows so that the row
 * moves know how far to jump.
 */
package com.meldador.game;

import com.meldador.config.GameScreen;

public final class WheelSelector
{
	public WheelSelector(GameScreen screen, short[] item_ids, int item_count)
	{
		this.screen = screen;
		this.item_ids = item_ids;
		this.item_count = item_count;
		this.step = 0;
		this.group_size = 0;
		this.current_index = 0;
		last_index = 0;
		prepare();
	}
	
	// Counts the rows the items are laid out on and derives how many items one row step skips.
	private void prepare()
	{
		render();
		short previous_row = 0;
		
		for(int i = 0; i < item_count; ++i)
		{
			screen.getObjectIndex((int) item_ids[i]);
			short row = screen.slotData[screen.getObjectIndex((int) item_ids[i]) + 3];
			if(previous_row != row)
			{
				previous_row = row;
				++group_size;
			}
		}
		
		// Six items on two rows give group_size 2 and step 3; seven items give step 4.
		step = item_count % group_size == 0 ? item_count / group_size : item_count / group_size + 1;
	}
	
	public final void render()
	{
		for(int i = 0; i < item_count; ++i)
		{
			if(i == current_index)
			{
				screen.clearFlagBit(item_ids[i]);
			} else
			{
				screen.setFlagBit(item_ids[i]);
			}
		}
	}

	/**
	 * With 6 items in 2 rows, index 1 becomes -2 and wraps to 6 - (3 - 1) = 4, the same column one
	 * row down.
	 */
	public final void stepBack()
	{
		last_index = current_index;
		current_index -= step;
		if(current_index < 0)
		{
			current_index = item_count - (item_count / group_size - last_index);
		}

		render();
	}

	/**
	 * With 6 items in 2 rows, index 4 becomes 7 and wraps to 4 % 3 = 1, the same column in the
	 * first row.
	 */
	public final void stepForward()
	{
		last_index = current_index;
		current_index += step;
		if(current_index > item_count - 1)
		{
			current_index = last_index % (item_count / group_size);
		}

		render();
	}

	public final void previous()
	{
		if(item_count == 1)
		{
			return;
		} else
		{
			last_index = current_index;
			--current_index;
			if(current_index < 0)
			{
				current_index = item_count - 1;
			}

			render();
			return;
		}
	}

	public final void next()
	{
		if(item_count == 1)
		{
			return;
		} else
		{
			last_index = current_index;
			++current_index;
			if(current_index > item_count - 1)
			{
				current_index = 0;
			}

			render();
			return;
		}
	}


	private GameScreen screen;
	private int item_count;
	private int step;
	private int group_size;
	private int last_index;
	public int current_index;
	private short[] item_ids;
}
