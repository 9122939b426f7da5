/*
 * Keeps a windowed list of labelled rows in the engine's object data. selectedIndex is the chosen
 * item overall and cursorPos is its row in a window of visibleCount rows; refresh derives the
 * first shown item from the two and recolors the rows. In mode 0 two scroller objects move by
 * itemStep through field 3 of their data, and arrow objects mark items hidden above or below. In
 * mode 1, set by setSingleItem, a single item moves, and singleUp or singleDown fire at the ends.
 * Items below firstVisible, or with their bit set in selectedMask, are enabled; the rest are
 * greyed out, and select returns -1 for them.
 */
package com.meldador.game;

import com.meldador.engine.GameEngine;

public final class ScrollPicker
{
    private GameEngine context;

    /**
     * 0 moves the two scroller objects in scrollIds; 1 moves the single item and fires singleUp
     * and singleDown. load picks the mode from whether scroller ids are given.
     */
    private int mode;

    /**
     * Items with an index below this are enabled regardless of selectedMask.
     */
    private int firstVisible;

    /**
     * Span stored by setSingleItem; mode 1 divides it among the items to get itemStep.
     */
    private int totalLength;
    public String[] labels;
    private short[] labelIds;
    private int visibleCount;
    private short[] singleIds;
    private short singleUp;
    private short singleDown;
    private boolean hasSecondLine;
    private String[] secondLabels;
    private short[] secondLabelIds;
    private boolean hasNames;
    private String nameText;
    private String nameText2;
    private short[] nameIds;
    private int itemCount;
    /**
     * Row of the highlight inside the window, normally 0 to visibleCount - 1.
     */
    private int cursorPos;
    private int selectedIndex;
    /**
     * Bit i enables item i at or above firstVisible. The int shift uses i modulo 32, so bits only
     * distinguish the first 32 items.
     */
    public int selectedMask;
    private int singleItem;
    private short[] scrollIds;
    /**
     * Distance a moving object shifts per item: in mode 0 the difference in field 2 between the
     * first two label objects, in mode 1 a share of totalLength.
     */
    private int itemStep;
    private int focusR;
    private int focusG;
    private int focusB;
    private int textR;
    private int textG;
    private int textB;
    /**
     * When false, moves past the first or last item are ignored instead of wrapping.
     */
    public boolean wrapAround;

    public ScrollPicker(GameEngine ctx)
    {
        selectedMask = 0;
        hasNames = false;
        nameText = "";
        nameText2 = "";
        focusR = 255;
        focusG = 255;
        focusB = 0;
        textR = 0;
        textG = 0;
        textB = 0;
        context = ctx;
        labels = null;
        labelIds = null;
        scrollIds = null;
        mode = 0;
        hasSecondLine = false;
        secondLabels = null;
        secondLabelIds = null;
        wrapAround = true;
    }

    public final void load(byte visible, String[] lbls, short[] ids,
                           byte first, short[] scrollerIds)
    {
        hasSecondLine = false;
        visibleCount = visible;
        firstVisible = first;
        labels = lbls;
        labelIds = ids;
        cursorPos = 0;
        selectedIndex = 0;
        // The same count became firstVisible above, so every loaded item starts enabled until
        // setFirstVisible or setNames lowers it.
        itemCount = first;
        if (scrollerIds != null)
        {
            mode = 0;
            scrollIds = scrollerIds;
            context.handleEvent((short) 1010);
            if (itemCount > 1)
            {
                // Needs at least two items; a single item gets a step of 0.
                itemStep = context.shortData[context.getObjectByIndex(labelIds[1]) + 2] -
                           context.shortData[context.getObjectByIndex(labelIds[0]) + 2];
            }
            else
            {
                itemStep = 0;
            }
        }
        else
        {
            mode = 1;
            if (itemCount > 2)
            {
                // For example, a span of 200 with 5 items gives 50; 2 items give 100, and 1 or 0
                // items get the whole span.
                itemStep = totalLength / (itemCount - 1);
            }
            else if (itemCount == 2)
            {
                itemStep = totalLength / 2;
            }
            else
            {
                itemStep = totalLength;
            }
        }
        // Every row is shown first, then the rows past itemCount are hidden; for example, 5 rows
        // with 3 items hides rows 3 and 4.
        for (char i = 0; i < visibleCount; i++)
        {
            context.showObject(labelIds[i]);
        }
        for (char i = 0; i < visibleCount; i++)
        {
            if (i >= itemCount)
            {
                context.hideObject(labelIds[i]);
            }
        }
        refresh();
        // Touch slots for the two arrows and for each row are registered on every load.
        context.addTouchSlot((short) 1025, (short) 58);
        context.addTouchSlot((short) 1031, (short) 59);
        for (char i = 0; i < visibleCount; i++)
        {
            context.addTouchSlot(labelIds[i], (short) 62);
        }
    }

    public final void refresh()
    {
        int start = 0;
        // start is the first item shown. For example, with 5 rows, selectedIndex 7 and cursorPos
        // 4, the second test gives start 3, so the rows show items 3 to 7 with the highlight on
        // item 7.
        if ((selectedIndex >= visibleCount - 1) &&
            (selectedIndex == cursorPos))
        {
            start += selectedIndex - (visibleCount - 1);
        }
        else if ((selectedIndex > cursorPos) &&
                 (cursorPos <= visibleCount - 1))
        {
            start += selectedIndex - cursorPos;
        }
        if (mode == 0)
        {
            if (start > 0)
            {
                showArrow((byte) 0);
            }
            else
            {
                hideArrow((byte) 0);
            }
            // The down arrow shows while items remain below the window: with 10 items,
            // selectedIndex 7, cursorPos 4 and 5 rows, 7 + 1 = 8 is below 10.
            if (itemCount > selectedIndex + (visibleCount - cursorPos))
            {
                showArrow((byte) 1);
            }
            else
            {
                hideArrow((byte) 1);
            }
        }
        for (int i = start; i < start + visibleCount; i++)
        {
            // Rows past itemCount keep their old text; load and the setters hide those rows.
            if (i < itemCount)
            {
                short objIdx = context.shortData[context.getObjectByIndex(labelIds[i - start]) + 8];
                context.setEventString(objIdx, labels[i]);
                if (hasSecondLine)
                {
                    objIdx = context.shortData[context.getObjectByIndex(secondLabelIds[i - start]) + 8];
                    context.setEventString(objIdx, secondLabels[i]);
                }
                // Items below firstVisible or flagged in selectedMask are enabled; the rest are greyed out.
                if ((i < firstVisible) || ((selectedMask & 1 << i) != 0))
                {
                    context.setTextColor(textR, textG, textB,
                                         context.getObjectByIndex(labelIds[i - start]));
                    if (hasSecondLine)
                    {
                        context.setTextColor(textR, textG, textB,
                                             context.getObjectByIndex(secondLabelIds[i - start]));
                    }
                    if (hasNames)
                    {
                        context.setImageByName(nameIds[i - start], nameText);
                        context.showObject(nameIds[i - start]);
                    }
                }
                else
                {
                    context.setTextColor(128, 128, 128,
                                         context.getObjectByIndex(labelIds[i - start]));
                    if (hasSecondLine)
                    {
                        context.setTextColor(128, 128, 128,
                                             context.getObjectByIndex(secondLabelIds[i - start]));
                    }
                    if (hasNames)
                    {
                        context.setImageByName(nameIds[i - start], nameText2);
                        context.showObject(nameIds[i - start]);
                    }
                }
            }
        }
        // This second pass paints the highlighted row over the base colors. A disabled highlighted
        // row stays grey unless names are shown, in which case it takes the focus color.
        for (int i = 0; i < visibleCount; i++)
        {
            if ((i == cursorPos) ||
                ((cursorPos >= visibleCount) && (cursorPos == i + 1)))
            {
                if ((selectedIndex < firstVisible) ||
                    ((selectedMask & 1 << selectedIndex) != 0))
                {
                    context.setTextColor(focusR, focusG, focusB,
                                         context.getObjectByIndex(labelIds[i]));
                    if (hasSecondLine)
                    {
                        context.setTextColor(focusR, focusG, focusB,
                                             context.getObjectByIndex(secondLabelIds[i]));
                    }
                }
                else
                {
                    if (hasNames)
                    {
                        context.setTextColor(focusR, focusG, focusB,
                                             context.getObjectByIndex(labelIds[i]));
                    }
                    else
                    {
                        context.setTextColor(128, 128, 128,
                                             context.getObjectByIndex(labelIds[i]));
                    }
                    if (hasSecondLine)
                    {
                        if (hasNames)
                        {
                            context.setTextColor(focusR, focusG, focusB,
                                                 context.getObjectByIndex(secondLabelIds[i]));
                        }
                        else
                        {
                            context.setTextColor(128, 128, 128,
                                                 context.getObjectByIndex(secondLabelIds[i]));
                        }
                    }
                }
            }
        }
    }

    public final void setFocusColor(int r, int g, int b)
    {
        focusR = r;
        focusG = g;
        focusB = b;
    }

    public final void setTextColor(int r, int g, int b)
    {
        textR = r;
        textG = g;
        textB = b;
    }

    public final void setFirstVisible(int i)
    {
        firstVisible = i;
        refresh();
    }

    public final void setNames(byte firstVis, short[] ids, String names, String names2)
    {
        firstVisible = firstVis;
        nameText = names;
        nameText2 = names2;
        nameIds = ids;
        hasNames = true;
        for (int i = 0; i < visibleCount; i++)
        {
            context.showObject(nameIds[i]);
        }
        // If items outnumber rows, every name object stays shown; otherwise name objects past the
        // last item are hidden.
        for (char i = 0; i <= visibleCount - 1; i++)
        {
            if (itemCount > visibleCount)
            {
                context.showObject(nameIds[i]);
            }
            else if (i > itemCount - 1)
            {
                context.hideObject(nameIds[i]);
            }
        }
        refresh();
    }

    public final void setSecondLabels(String[] lbls, short[] ids)
    {
        // Must follow load, which resets hasSecondLine to false.
        hasSecondLine = true;
        if (secondLabels != null)
        {
            secondLabels = null;
        }
        secondLabels = lbls;
        if (secondLabelIds != null)
        {
            secondLabelIds = null;
        }
        secondLabelIds = ids;
        for (char i = 0; i < visibleCount; i++)
        {
            context.showObject(secondLabelIds[i]);
        }
        for (char i = 0; i < visibleCount; i++)
        {
            if (i >= itemCount)
            {
                context.hideObject(secondLabelIds[i]);
            }
        }
        refresh();
    }

    public final void setSingleItem(short item, int length, short up,
                                    short down)
    {
        mode = 1;
        singleItem = item;
        singleUp = up;
        singleDown = down;
        if (singleIds != null)
        {
            singleIds = null;
        }
        singleIds = new short[1];
        singleIds[0] = item;
        totalLength = length;
        // Uses whatever itemCount is current; when load runs without scroller ids, it recomputes
        // the step from totalLength once the real count is known.
        if (itemCount > 2)
        {
            itemStep = totalLength / (itemCount - 1);
        }
        else if (itemCount == 2)
        {
            itemStep = totalLength / 2;
        }
        else
        {
            itemStep = totalLength;
        }
    }

    public final void moveUp()
    {
        if ((!wrapAround) && (selectedIndex == 0))
        {
            return;
        }
        cursorPos--;
        selectedIndex--;
        // Wrapping from the top selects the last item and puts the cursor on the last visible row.
        // In mode 0 the scrollers move by the full window (5 rows, 10 items and a step of 20 add
        // 80); mode 1 fires singleDown instead.
        if (selectedIndex < 0)
        {
            selectedIndex = itemCount - 1;
            if (itemCount > visibleCount)
            {
                cursorPos = visibleCount - 1;
            }
            else
            {
                cursorPos = itemCount - 1;
            }
            if (mode == 0)
            {
                for (int i = 0; i < 2; i++)
                {
                    context.shortData[context.getObjectByIndex(scrollIds[i]) + 3] += itemCount > visibleCount
                                                                                          ? (visibleCount - 1) *
                                                                                            itemStep
                                                                                          : (itemCount - 1) * itemStep;
                }
            }
            else if (mode == 1)
            {
                context.handleEvent(singleDown);
            }
        }
        else if (cursorPos < 0)
        {
            // The cursor was already on the top row, so the window scrolls instead. In mode 1 the
            // item moves up one step, or singleUp fires at item 0; mode 0 scrollers stay put.
            cursorPos = 0;
            if (mode == 1)
            {
                if (selectedIndex == 0)
                {
                    context.handleEvent(singleUp);
                }
                else
                {
                    context.shortData[context.getObjectByIndex(singleItem) + 3] -= itemStep;
                }
            }
        }
        else if (mode == 0)
        {
            // The cursor moved within the window, so both scrollers follow by one step.
            for (int i = 0; i < 2; i++)
            {
                context.shortData[context.getObjectByIndex(scrollIds[i]) + 3] -= itemStep;
            }
        }
        else if (mode == 1)
        {
            if (selectedIndex == 0)
            {
                context.handleEvent(singleUp);
            }
            else
            {
                context.shortData[context.getObjectByIndex(singleItem) + 3] -= itemStep;
            }
        }
        refresh();
    }

    public final void moveDown()
    {
        if ((!wrapAround) && (selectedIndex == itemCount - 1))
        {
            return;
        }
        cursorPos++;
        selectedIndex++;
        if (selectedIndex >= itemCount)
        {
            // Wrapping past the last item returns to item 0 and row 0, taking off the same
            // full-window offset that moveUp's wrap adds.
            cursorPos = 0;
            selectedIndex = 0;
            if (mode == 0)
            {
                for (int i = 0; i < 2; i++)
                {
                    context.shortData[context.getObjectByIndex(scrollIds[i]) + 3] -= itemCount > visibleCount
                                                                                          ? (visibleCount - 1) *
                                                                                            itemStep
                                                                                          : (itemCount - 1) * itemStep;
                }
            }
            else if (mode == 1)
            {
                context.handleEvent(singleUp);
            }
        }
        else if (cursorPos > visibleCount - 1)
        {
            // The cursor is pinned to the bottom row while the window scrolls. In mode 1 the item
            // moves one step, or singleDown fires on the last item.
            cursorPos = visibleCount - 1;
            if (mode == 1)
            {
                if (selectedIndex < itemCount - 1)
                {
                    context.shortData[context.getObjectByIndex(singleItem) + 3] += itemStep;
                }
                else
                {
                    context.handleEvent(singleDown);
                }
            }
        }
        else if (mode == 0)
        {
            for (int i = 0; i < 2; i++)
            {
                context.shortData[context.getObjectByIndex(scrollIds[i]) + 3] += itemStep;
            }
        }
        else if (mode == 1)
        {
            if (selectedIndex < itemCount - 1)
            {
                context.shortData[context.getObjectByIndex(singleItem) + 3] += itemStep;
            }
            else
            {
                context.handleEvent(singleDown);
            }
        }
        refresh();
    }

    public final int select()
    {
        // Disabled items return -1 without firing event 77; enabled ones fire it and return their
        // index.
        if ((selectedIndex >= firstVisible) &&
            ((selectedMask & 1 << selectedIndex) == 0))
        {
            return -1;
        }
        context.handleEvent((short) 77);
        return selectedIndex;
    }

    private void showArrow(byte dir)
    {
        if (dir == 0)
        {
            context.showObject((short) 1025);
        }
        else
        {
            context.showObject((short) 1031);
        }
    }

    private void hideArrow(byte dir)
    {
        if (dir == 0)
        {
            context.hideObject((short) 1025);
        }
        else
        {
            context.hideObject((short) 1031);
        }
    }

    public final void focusCurrent()
    {
        // Matches the widget under the touch point against the visible rows; a touch outside every
        // row does nothing.
        short currentWidget = context.findTouchAt(context.touchX, context.touchY);
        for (char i = 0; i < visibleCount; i++)
        {
            if (labelIds[i] != currentWidget)
            {
                continue;
            }
            if (cursorPos == i)
            {
                // Tapping the highlighted row sends key code 67108864 through onKeyPress instead
                // of moving.
                context.onKeyPress(67108864, 0);
                return;
            }
            // Otherwise the cursor steps one row at a time toward the tap: cursor 1 and tapped row
            // 3 give dir -1 and dist 2, so moveDown runs twice.
            int dir = cursorPos - i > 0 ? 1 : -1;
            int dist = Math.abs(cursorPos - i);
            if (dist != 0)
            {
                for (char i2 = 0; i2 < dist; i2++)
                {
                    if (dir == -1)
                    {
                        moveDown();
                    }
                    else if (dir == 1)
                    {
                        moveUp();
                    }
                }
                return;
            }
        }
    }
}
