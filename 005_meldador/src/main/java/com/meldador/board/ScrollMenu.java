/*
 * Keeps a scrollable list of text rows shown through a fixed window of visibleCount screen
 * elements held by GameContext, and tracks both the absolute selected index and the cursor's slot
 * in that window. setup must run first: it fixes items, count and step, and picks type 0, where
 * two highlight elements move by step per row, or type 1, where one scroll element moves and top
 * and bottom commands fire at the ends. moveUp and moveDown update selected and cursor, shift
 * elements through offsets in context.elements, then call draw, which derives the top visible row
 * and writes texts and colours. select gives back the index only for a selectable row.
 */
package com.meldador.board;

import com.meldador.core.GameContext;

public final class ScrollMenu {

	/**
	 * Colour of the row under the cursor, yellow by default; draw applies it in its second pass.
	 */
	private int selectedRed = 255;
	private int selectedGreen = 255;
	private int selectedBlue = 0;
	/**
	 * Colour of selectable rows away from the cursor; rows that are not selectable use a fixed
	 * grey of 128,128,128 instead.
	 */
	private int normalRed = 0;
	private int normalGreen = 0;
	private int normalBlue = 0;

	private GameContext context;

	// 0: highlight elements follow the cursor, 1: a single scroll element
	private int type;

	// offset to move per step
	private int step;

	/**
	 * Element id of the type-1 scroll element; the value at offset 3 after its index in
	 * context.elements is moved by step.
	 */
	private int scrollItem;

	/**
	 * Triggered in type 1 instead of moving the scroll element when the selection reaches index 0.
	 */
	private short topCommand;

	private short bottomCommand;

	// size of the scroll range
	private int scrollRange;

	/**
	 * Set by setSubItems; each row then also writes text and colour into a second element.
	 */
	private boolean hasSubItems;
	private boolean hasLabels = false;
	private String enabledLabel = "";
	private String disabledLabel = "";
	/**
	 * One label element per visible slot, showing enabledLabel or disabledLabel for that row.
	 */
	private short[] labelIds;

	/**
	 * Text of every row, indexed by absolute row; itemIds, by contrast, is indexed by window slot
	 * (row - first).
	 */
	public String[] items;

	private String[] subItems;
	private short[] itemIds;
	private short[] subItemIds;
	private short[] scrollItemIds;

	// size of the list
	private int count;
	/**
	 * Rows at or past this index are drawn grey and refused by select unless their bit in
	 * enabledMask is set; setup sets it to count, so every row starts selectable.
	 */
	private int selectableFrom;

	// bit set per item that is selectable regardless of selectableFrom
	public int enabledMask = 0;

	// number of visible rows
	private int visibleCount;
	/**
	 * Slot of the selection inside the visible window, kept between 0 and visibleCount - 1 by the
	 * move methods.
	 */
	private int cursor;
	/**
	 * Absolute index into items, kept between 0 and count - 1.
	 */
	private int selected;
	/**
	 * The two elements that type 0 moves together as the highlight.
	 */
	private short[] highlightIds;

	/**
	 * When false, moves past either end are ignored instead of jumping to the other end.
	 */
	public boolean wrapAround;

	/**
	 * Leaves the menu empty with wrapping on; setup must come before draw or any move, since those
	 * read items and itemIds.
	 */
	public ScrollMenu(GameContext gamecontext) {
		context = gamecontext;
		items = null;
		itemIds = null;
		subItemIds = null;
		highlightIds = null;
		type = 0;
		hasSubItems = false;
		subItems = null;
		wrapAround = true;
	}

	public final void setup(byte visible, String names[], short ids[],
			byte total, short highlights[]) {
		hasSubItems = false;
		visibleCount = visible;
		// Every row starts selectable; setSelectableFrom or setLabels can lower the limit later.
		selectableFrom = total;
		items = names;
		itemIds = ids;
		cursor = 0;
		selected = 0;
		count = total;
		if (highlights != null) {
			type = 0;
			highlightIds = highlights;
			context.trigger((short) 976);
			if (count > 1) {
				// Step is the distance between the first two row elements, read at offset 2 of
				// each, so moving the highlight by step lands on the next row; for example rows at
				// 40 and 58 give step 18.
				step = context.elements[context.indexOf(itemIds[1]) + 2] - context.elements[context.indexOf(itemIds[0]) + 2];
			} else {
				step = 0;
			}
		} else {
			// The scroll range is spread over count - 1 gaps, so range 120 with 7 rows gives step
			// 20; setSingleItem must already have set scrollRange for this to be non-zero.
			type = 1;
			if (count > 2)
				step = scrollRange / (count - 1);
			else if (count == 2)
				step = scrollRange / 2;
			else
				step = scrollRange;
		}

		// All slots are shown first and those past count are then hidden, so with visibleCount 5
		// and count 3 the slots 3 and 4 end up hidden.
		for (char index = '\0'; index < visibleCount; index++)
			context.show(itemIds[index]);

		for (char index = '\0'; index < visibleCount; index++)
			if (index >= count)
				context.hide(itemIds[index]);

		draw();
	}

	public final void draw() {
		// The top visible row; in the usual scrolled case it is selected - cursor, so selected 7
		// with cursor 4 shows rows 3 to 7.
		int first = 0;
		if (selected >= visibleCount - 1 && selected == cursor) {
			first = 0 + (selected - (visibleCount - 1));
		} else if (selected > cursor && cursor <= visibleCount - 1) {
			first = 0 + (selected - cursor);
		}
		// Only type 0 uses the edge elements: element 991 is shown when rows lie above the window
		// and element 997 when rows lie below it.
		if (type == 0) {
			if (first > 0)
				playStartEdgeSound((byte) 0);
			else
				playEndEdgeSound((byte) 0);
			// True when rows lie past the window's last slot; with count 10, selected 3, cursor 3
			// and visibleCount 5, 10 > 5 shows the lower element.
			if (count > selected + (visibleCount - cursor))
				playStartEdgeSound((byte) 1);
			else
				playEndEdgeSound((byte) 1);
		}
		for (int row = first; row < first + visibleCount; row++)
			if (row < count) {
				// The text element of a slot is read at offset 8 after the row element's index in
				// context.elements.
				short textId = context.elements[context.indexOf(itemIds[row - first]) + 8];
				context.setText(textId, items[row]);
				if (hasSubItems) {
					short subTextId = context.elements[context.indexOf(subItemIds[row - first]) + 8];
					context.setText(subTextId, subItems[row]);
				}
				// A row counts as disabled when it is at or past selectableFrom and its bit in
				// enabledMask is clear.
				if (row >= selectableFrom && (enabledMask & 1 << row) == 0) {
					context.setColor(128, 128, 128, context.indexOf(itemIds[row - first]));
					if (hasSubItems) {
						context.setColor(128, 128, 128, context.indexOf(subItemIds[row - first]));
					}
					if (hasLabels) {
						context.setText(labelIds[row - first], disabledLabel);
						context.show(labelIds[row - first]);
					}
				} else {
					context.setColor(normalRed, normalGreen, normalBlue, context.indexOf(itemIds[row - first]));
					if (hasSubItems) {
						context.setColor(normalRed, normalGreen, normalBlue, context.indexOf(subItemIds[row - first]));
					}
					if (hasLabels) {
						context.setText(labelIds[row - first], enabledLabel);
						context.show(labelIds[row - first]);
					}
				}
			}
		// The second pass recolours only the cursor slot. A disabled row under the cursor stays
		// grey unless labels are used, in which case it takes the selected colour and its label
		// already reads disabledLabel.
		for (int row = 0; row < visibleCount; row++)
			if (row == cursor || cursor >= visibleCount && cursor == row + 1)
				if (selected >= selectableFrom && (enabledMask & 1 << selected) == 0) {
					if (hasLabels)
						context.setColor(selectedRed, selectedGreen, selectedBlue, context.indexOf(itemIds[row]));
					else
						context.setColor(128, 128, 128, context.indexOf(itemIds[row]));
					if (hasSubItems)
						if (hasLabels)
							context.setColor(selectedRed, selectedGreen, selectedBlue, context.indexOf(subItemIds[row]));
						else
							context.setColor(128, 128, 128, context.indexOf(subItemIds[row]));
				} else {
					context.setColor(selectedRed, selectedGreen, selectedBlue, context.indexOf(itemIds[row]));
					if (hasSubItems) {
						context.setColor(selectedRed, selectedGreen, selectedBlue, context.indexOf(subItemIds[row]));
					}
				}
	}

	/**
	 * Redraws at once so the greying matches the new limit.
	 */
	public final void setSelectableFrom(int from) {
		selectableFrom = from;
		draw();
	}

	/**
	 * Takes effect only on the next draw.
	 */
	public final void setSelectedColor(int red, int green, int blue) {
		selectedRed = red;
		selectedGreen = green;
		selectedBlue = blue;
	}

	public final void setNormalColor(int red, int green, int blue) {
		normalRed = red;
		normalGreen = green;
		normalBlue = blue;
	}

	/**
	 * Also resets selectableFrom. It needs visibleCount and count from setup, and it hides the
	 * labels for slots past count when the list fits in the window.
	 */
	public final void setLabels(byte selectable, short[] labels,
			String enabledText, String disabledText) {
		selectableFrom = selectable;
		enabledLabel = enabledText;
		disabledLabel = disabledText;
		labelIds = labels;
		hasLabels = true;
		for (int i = 0; i < visibleCount; i++)
			context.show(labelIds[i]);

		for (char index = '\0'; index <= visibleCount - 1; index++)
			if (count > visibleCount)
				context.show(labelIds[index]);
			else if (index > count - 1)
				context.hide(labelIds[index]);

		draw();
	}

	/**
	 * Call after setup, since it reads visibleCount and count; names are indexed by absolute row,
	 * while ids are indexed by window slot.
	 */
	public final void setSubItems(String[] names,
			short[] ids) {
		hasSubItems = true;
		if (subItems != null)
			subItems = null;
		subItems = names;
		if (subItemIds != null)
			subItemIds = null;
		subItemIds = ids;
		for (char index = '\0'; index < visibleCount; index++)
			context.show(subItemIds[index]);

		for (char index = '\0'; index < visibleCount; index++)
			if (index >= count)
				context.hide(subItemIds[index]);

		draw();
	}

	/**
	 * Step uses the current count; when this runs before setup, count is 0, so step equals the
	 * whole range until setup recomputes it.
	 */
	public final void setSingleItem(short item, int range, short top, short bottom) {
		type = 1;
		scrollItem = item;
		topCommand = top;
		bottomCommand = bottom;
		if (scrollItemIds != null)
			scrollItemIds = null;
		scrollItemIds = new short[1];
		scrollItemIds[0] = item;
		scrollRange = range;
		if (count > 2)
			step = scrollRange / (count - 1);
		else if (count == 2)
			step = scrollRange / 2;
		else
			step = scrollRange;
	}

	public final void moveUp() {
		// With wrapping off, pressing up at index 0 does nothing, not even a redraw.
		if (wrapAround || selected != 0) {
			cursor--;
			selected--;

			// Wrapping to the last row puts the cursor on the last slot and pushes the highlight
			// down by the slots it crosses; with visibleCount 5, count 9 and step 18 it moves by
			// 72. Type 1 fires bottomCommand instead.
			if (selected < 0) {
				selected = count - 1;
				cursor = count <= visibleCount ? count - 1 : visibleCount - 1;
				if (type == 0) {
					for (int i = 0; i < 2; i++)
						context.elements[context.indexOf(highlightIds[i]) + 3] += count <= visibleCount ? (count - 1) * step
								: (visibleCount - 1) * step;

				} else if (type == 1)
					context.trigger(bottomCommand);
			} else if (cursor < 0) {
				// The cursor was already on the top slot, so the window scrolls up one row through
				// draw while the highlight stays where it is.
				cursor = 0;
				if (type == 1)
					if (selected == 0)
						context.trigger(topCommand);
					else
						context.elements[context.indexOf(scrollItem) + 3] -= step;
			} else if (type == 0) {
				// Normal case: both highlight elements move up one row.
				for (int i = 0; i < 2; i++)
					context.elements[context.indexOf(highlightIds[i]) + 3] -= step;

			} else if (type == 1)
				if (selected == 0)
					context.trigger(topCommand);
				else
					context.elements[context.indexOf(scrollItem) + 3] -= step;
			draw();
		}
	}

	public final void moveDown() {
		// With wrapping off, pressing down on the last row is ignored.
		if (wrapAround || selected != count - 1) {
			cursor++;
			selected++;

			// Wrapping to row 0 pulls the highlight back by the same distance that the upward wrap
			// adds.
			if (selected >= count) {
				cursor = 0;
				selected = 0;
				if (type == 0) {
					for (int i = 0; i < 2; i++)
						context.elements[context.indexOf(highlightIds[i]) + 3] -= count <= visibleCount ? (count - 1) * step
								: (visibleCount - 1) * step;

				} else if (type == 1)
					context.trigger(topCommand);
			} else if (cursor > visibleCount - 1) {
				// The cursor is clamped to the last slot, so the window scrolls instead of the
				// highlight.
				cursor = visibleCount - 1;
				if (type == 1)
					if (selected < count - 1)
						context.elements[context.indexOf(scrollItem) + 3] += step;
					else
						context.trigger(bottomCommand);
			} else if (type == 0) {
				// Normal case: both highlight elements move down one row.
				for (int i = 0; i < 2; i++)
					context.elements[context.indexOf(highlightIds[i]) + 3] += step;

			} else if (type == 1)
				if (selected < count - 1)
					context.elements[context.indexOf(scrollItem) + 3] += step;
				else
					context.trigger(bottomCommand);
			draw();
		}
	}

	/**
	 * A disabled row gives -1 with no trigger; otherwise command 65 fires and the row index is
	 * returned.
	 */
	public final int select() {
		if (selected < selectableFrom || (enabledMask & 1 << selected) != 0) {
			context.trigger((short) 65);
			return selected;
		} else {
			return -1;
		}
	}

	/**
	 * Shows element 991 for argument 0 and element 997 for any other argument.
	 */
	private void playStartEdgeSound(byte byte0) {
		if (byte0 == 0) {
			context.show((short) 991);
		} else {
			context.show((short) 997);
		}
	}

	/**
	 * Hides the same element that playStartEdgeSound shows for that argument.
	 */
	private void playEndEdgeSound(byte byte0) {
		if (byte0 == 0) {
			context.hide((short) 991);
		} else {
			context.hide((short) 997);
		}
	}
}
