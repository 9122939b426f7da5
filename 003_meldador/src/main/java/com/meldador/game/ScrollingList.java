/*
 * Draws a vertical menu onto screen objects owned by a GameScreen. A fixed number of rows shows a
 * window onto a longer label array; the selected item is highlighted and items past a threshold
 * are greyed. setItems must run first, optionally followed by setSecondaryLines, setTitles or
 * setSingleItem. moveUp and moveDown then shift the selection, move marker objects through
 * slotData or dispatch scroll events, and call redraw, which recomputes the window from first_item
 * and active_index.
 */
package com.meldador.game;

import com.meldador.config.GameScreen;

public final class ScrollingList
{
	public ScrollingList(GameScreen screen)
	{
		hilightRed = 255;
		hilightGreen = 255;
		hilightBlue = 0;
		normalRed = 0;
		normalGreen = 0;
		normalBlue = 0;
		hasTitles = false;
		titleFirst = "";
		titleSecond = "";
		renderer = screen;
		labels = null;
		item_ids = null;
		stepper_ids = null;
		item_type = 0;
		hasSecondLine = false;
		second_line = null;
		second_line_ids = null;
		wrapAround = true;
	}
	
	/**
	 * visible_count comes from the first argument, while item_count and max_items both take the
	 * fourth, so every item starts enabled. With stepper_ids, two marker objects are kept and step
	 * is the gap between the first two item objects in slot field +2. Without them, step divides
	 * extent over the items: extent 120 gives 30 for 5 items, 60 for 2 and 120 for 1.
	 */
	public final void setItems(byte item_count, String[] labels, short[] item_ids, byte max_items, short[] stepper_ids)
	{
		hasSecondLine = false;
		visible_count = item_count;
		this.max_items = max_items;
		this.labels = labels;
		this.item_ids = item_ids;
		active_index = 0;
		first_item = 0;
		this.item_count = max_items;
		if(stepper_ids != null)
		{
			item_type = 0;
			this.stepper_ids = stepper_ids;
			renderer.dispatchEventId((short) 934);
			if(this.item_count > 1)
			{
				step = renderer.slotData[renderer.getObjectIndex((int) this.item_ids[1]) + 2] - renderer.slotData[renderer.getObjectIndex((int) this.item_ids[0]) + 2];
			} else
			{
				step = 0;
			}
		} else
		{
			item_type = 1;
			if(this.item_count > 2)
			{
				step = extent / (this.item_count - 1);
			} else if(this.item_count == 2)
			{
				step = extent / 2;
			} else
			{
				step = extent;
			}
		}

		for(int i = 0; i < visible_count; ++i)
		{
			renderer.clearFlagBit(this.item_ids[i]);
		}

		// Rows past the end of the list get their flag bit set, the same call hideArrow uses for
		// the arrows.
		for(int i = 0; i < visible_count; ++i)
		{
			if(i >= this.item_count)
			{
				renderer.setFlagBit(this.item_ids[i]);
			}
		}

		redraw();
	}

	public final void redraw()
	{
		// index of the item shown in the first visible row
		int offset = 0;
		
		// first_item is the selected item and active_index is its row, so the window normally
		// starts at first_item - active_index. With 4 rows and item 6 on row 3, offset is 3 and
		// the rows show items 3 to 6.
		if(first_item >= visible_count - 1 && first_item == active_index)
		{
			offset += first_item - (visible_count - 1);
		} else if(first_item > active_index && active_index <= visible_count - 1)
		{
			offset += first_item - active_index;
		}

		if(item_type == 0)
		{
			if(offset > 0)
			{
				showArrow((byte) 0);
			} else
			{
				hideArrow((byte) 0);
			}

			// The down arrow shows while items remain below the last row: with 8 items and item 6
			// on row 3 of 4, 6 + 1 = 7 is less than 8.
			if(item_count > first_item + (visible_count - active_index))
			{
				showArrow((byte) 1);
			} else
			{
				hideArrow((byte) 1);
			}
		}

		for(int i = offset; i < offset + visible_count; ++i)
		{
			if(i < item_count)
			{
				short text_slot = renderer.slotData[renderer.getObjectIndex((int) item_ids[i - offset]) + 8];
				renderer.setSlotText((int) text_slot, labels[i]);
				if(hasSecondLine)
				{
					short second_text_slot = renderer.slotData[renderer.getObjectIndex((int) second_line_ids[i - offset]) + 8];
					renderer.setSlotText((int) second_text_slot, second_line[i]);
				}

				// Items from max_items on are greyed and get titleSecond unless their bit in
				// selected_item_bits is set. 1 << i uses only the low five bits of i, so only
				// indices below 32 have a bit of their own.
				if(i >= max_items && (selected_item_bits & 1 << i) == 0)
				{
					renderer.setColor(128, 128, 128, renderer.getObjectIndex((int) item_ids[i - offset]));
					if(hasSecondLine)
					{
						renderer.setColor(128, 128, 128, renderer.getObjectIndex((int) second_line_ids[i - offset]));
					}

					if(hasTitles)
					{
						renderer.setObjectText(titles_ids[i - offset], titleSecond);
						renderer.clearFlagBit(titles_ids[i - offset]);
					}
				} else
				{
					renderer.setColor(normalRed, normalGreen, normalBlue, renderer.getObjectIndex((int) item_ids[i - offset]));
					if(hasSecondLine)
					{
						renderer.setColor(normalRed, normalGreen, normalBlue, renderer.getObjectIndex((int) second_line_ids[i - offset]));
					}

					if(hasTitles)
					{
						renderer.setObjectText(titles_ids[i - offset], titleFirst);
						renderer.clearFlagBit(titles_ids[i - offset]);
					}
				}
			}
		}

		for(int row = 0; row < visible_count; ++row)
		{
			// The cursor row takes the highlight colour. If the selected item is locked, the row
			// is grey instead unless titles are in use.
			if(row == active_index || active_index >= visible_count && active_index == row + 1)
			{
				if(first_item >= max_items && (selected_item_bits & 1 << first_item) == 0)
				{
					if(hasTitles)
					{
						renderer.setColor(hilightRed, hilightGreen, hilightBlue, renderer.getObjectIndex((int) item_ids[row]));
					} else
					{
						renderer.setColor(128, 128, 128, renderer.getObjectIndex((int) item_ids[row]));
					}

					if(hasSecondLine)
					{
						if(hasTitles)
						{
							renderer.setColor(hilightRed, hilightGreen, hilightBlue, renderer.getObjectIndex((int) second_line_ids[row]));
						} else
						{
							renderer.setColor(128, 128, 128, renderer.getObjectIndex((int) second_line_ids[row]));
						}
					}
				} else
				{
					renderer.setColor(hilightRed, hilightGreen, hilightBlue, renderer.getObjectIndex((int) item_ids[row]));
					if(hasSecondLine)
					{
						renderer.setColor(hilightRed, hilightGreen, hilightBlue, renderer.getObjectIndex((int) second_line_ids[row]));
					}
				}
			}
		}

	}

	
	
	/**
	 * Must follow setItems, which sets visible_count and item_count. lines is indexed by item,
	 * like labels, and item_ids by row.
	 */
	public final void setSecondaryLines(String[] lines, short[] item_ids)
	{
		hasSecondLine = true;
		if(second_line != null)
		{
			second_line = null;
		}

		second_line = lines;
		if(second_line_ids != null)
		{
			second_line_ids = null;
		}

		second_line_ids = item_ids;
		int i = 0;
		
		while(i < visible_count)
		{
			renderer.clearFlagBit(second_line_ids[i]);
			++i;
		}

		for(i = 0; i < visible_count; ++i)
		{
			if(i >= item_count)
			{
				renderer.setFlagBit(second_line_ids[i]);
			}
		}

		redraw();
	}

	
	
	/**
	 * Items at or after the given index become greyed, and getSelection returns -1 for them unless
	 * they are enabled in selected_item_bits.
	 */
	public final void setFirstVisible(int item_count)
	{
		max_items = item_count;
		redraw();
	}

	public final void setTitles(byte max_items, short[] title_ids, String titleFirst, String titleSecond)
	{
		this.max_items = max_items;
		this.titleFirst = titleFirst;
		this.titleSecond = titleSecond;
		titles_ids = title_ids;
		hasTitles = true;
		for(int i = 0; i < visible_count; ++i)
		{
			renderer.clearFlagBit(titles_ids[i]);
		}

		int row = 0;
		
		// All title objects stay shown when the list is longer than the window; otherwise rows
		// without an item are hidden before redraw fills the rest.
		for(row = 0; row <= visible_count - 1; ++row)
		{
			if(item_count > visible_count)
			{
				renderer.clearFlagBit(titles_ids[row]);
			} else if(row > item_count - 1)
			{
				renderer.setFlagBit(titles_ids[row]);
			}
		}

		redraw();
	}

	/**
	 * Colour changes take effect at the next redraw; neither setter calls it.
	 */
	public final void setHighlightColor(int red, int green, int blue)
	{
		hilightRed = red;
		hilightGreen = green;
		hilightBlue = blue;
	}

	public final void setNormalColor(int red, int green, int blue)
	{
		normalRed = red;
		normalGreen = green;
		normalBlue = blue;
	}

	/**
	 * Switches to a single marker object, moved by step through slot field +3, and to two event
	 * ids dispatched at the ends of the list. step is computed from the current item_count in the
	 * same way setItems does it.
	 */
	public final void setSingleItem(short single, int extent, short scrollup, short scrolldown)
	{
		item_type = 1;
		singlestepper_id = single;
		scrollUpDispatch = scrollup;
		scrollDownDispatch = scrolldown;
		if(single_stepper_ids != null)
		{
			single_stepper_ids = null;
		}

		single_stepper_ids = new short[1];
		single_stepper_ids[0] = single;
		this.extent = extent;
		if(item_count > 2)
		{
			step = extent / (item_count - 1);
		} else if(item_count == 2)
		{
			step = extent / 2;
		} else
		{
			step = extent;
		}

	}




	/**
	 * The selected item and its row both move up one. Past the top, the selection wraps to the
	 * last item with the cursor on the last row, or on the last item if the list is shorter, and
	 * type 0 markers jump down by that many steps. When the cursor is already on the top row, the
	 * window scrolls instead: type 0 markers stay put, and the type 1 marker still moves or fires
	 * scrollUpDispatch at item 0.
	 */
	public final void moveUp()
	{
		// With wrapAround off, item 0 is a hard stop and nothing is redrawn.
		if(!wrapAround && first_item == 0)
		{
			return;
		} else
		{
			--active_index;
			--first_item;
			if(first_item < 0)
			{
				first_item = item_count - 1;
				active_index = item_count > visible_count ? visible_count - 1 : item_count - 1;
				if(item_type == 0)
				{
					for(int i = 0; i < 2; ++i)
					{
						renderer.slotData[renderer.getObjectIndex((int) stepper_ids[i]) + 3] += item_count > visible_count ? (visible_count - 1) * step : (item_count - 1) * step;
					}
				} else if(item_type == 1)
				{
					renderer.dispatchEventId(scrollDownDispatch);
				}
			} else if(active_index < 0)
			{
				active_index = 0;
				if(item_type == 1)
				{
					if(first_item == 0)
					{
						renderer.dispatchEventId(scrollUpDispatch);
					} else
					{
						renderer.slotData[renderer.getObjectIndex(singlestepper_id) + 3] -= step;
					}
				}
			} else if(item_type == 0)
			{
				for(int i = 0; i < 2; ++i)
				{
					renderer.slotData[renderer.getObjectIndex((int) stepper_ids[i]) + 3] -= step;
				}
			} else if(item_type == 1)
			{
				if(first_item == 0)
				{
					renderer.dispatchEventId(scrollUpDispatch);
				} else
				{
					renderer.slotData[renderer.getObjectIndex(singlestepper_id) + 3] -= step;
				}
			}

			redraw();
		}
	}

	/**
	 * Works like moveUp in the other direction. Past the last item the selection returns to item 0
	 * on row 0, and on the bottom row the window scrolls. Reaching the last item with a type 1
	 * marker fires scrollDownDispatch instead of moving the marker.
	 */
	public final void moveDown()
	{
		if(!wrapAround && first_item == item_count - 1)
		{
			return;
		} else
		{
			++active_index;
			++first_item;
			if(first_item >= item_count)
			{
				active_index = 0;
				first_item = 0;
				if(item_type == 0)
				{
					for(int i = 0; i < 2; ++i)
					{
						renderer.slotData[renderer.getObjectIndex((int) stepper_ids[i]) + 3] -= item_count > visible_count ? (visible_count - 1) * step : (item_count - 1) * step;
					}
				} else if(item_type == 1)
				{
					renderer.dispatchEventId(scrollUpDispatch);
				}
			} else if(active_index > visible_count - 1)
			{
				active_index = visible_count - 1;
				if(item_type == 1)
				{
					if(first_item < item_count - 1)
					{
						renderer.slotData[renderer.getObjectIndex(singlestepper_id) + 3] += step;
					} else
					{
						renderer.dispatchEventId(scrollDownDispatch);
					}
				}
			} else if(item_type == 0)
			{
				for(int i = 0; i < 2; ++i)
				{
					renderer.slotData[renderer.getObjectIndex((int) stepper_ids[i]) + 3] += step;
				}
			} else if(item_type == 1)
			{
				if(first_item < item_count - 1)
				{
					renderer.slotData[renderer.getObjectIndex(singlestepper_id) + 3] += step;
				} else
				{
					renderer.dispatchEventId(scrollDownDispatch);
				}
			}

			redraw();
		}
	}

	/**
	 * Returns -1 for a greyed item that lacks its enable bit; otherwise it dispatches event 65 and
	 * returns the selected item index.
	 */
	public final int getSelection()
	{
		if(first_item >= max_items && (selected_item_bits & 1 << first_item) == 0)
		{
			return -1;
		} else
		{
			renderer.dispatchEventId((short) 65);
			return first_item;
		}
	}

	private void showArrow(byte arrow_type)
	{
		if(arrow_type == 0)
		{
			renderer.clearFlagBit((short) 949);
		} else
		{
			renderer.clearFlagBit((short) 955);
		}
	}

	private void hideArrow(byte aup_or_adown)
	{
		if(aup_or_adown == 0)
		{
			renderer.setFlagBit((short) 949);
		} else
		{
			renderer.setFlagBit((short) 955);
		}
	}

    // items at or above max_items are only enabled when their bit is set here
    public int selected_item_bits = 0;
    /**
     * When false, moveUp and moveDown stop at the ends of the list instead of wrapping.
     */
    public boolean wrapAround;

	private GameScreen renderer;
    private int normalRed;
    private int normalGreen;
    private int normalBlue;
    private int hilightRed;
    private int hilightGreen;
    private int hilightBlue;
    private int extent;
    private int item_type;
    private int first_item;
    private int visible_count;
    private int active_index;
    private int item_count;
    private int max_items;
    private int step;
    private boolean hasTitles = false; 	
    private short[] titles_ids;
    private boolean hasSecondLine;
    private short[] second_line_ids;
    private short scrollUpDispatch;
    private short scrollDownDispatch;
    private int singlestepper_id;
    private short[] single_stepper_ids;
    private String[] second_line;
    private String titleFirst = "";
    private String titleSecond = "";
    private short[] stepper_ids;
    private short[] item_ids;
    public String[] labels;
}
