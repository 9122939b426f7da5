package com.meldador.ui;

import com.meldador.core.GameCanvas;

public final class ItemGrid
{
    private GameCanvas canvas;
    public String[] labels;
    private short[] itemIds;
    private short[] stepIds;
    private short[] sliderIds;
    private int Count = 0;
    public boolean wrap;
    private int windowSize;
    private int windowPos;
    private boolean hasAltItems;
    private String[] altItems;
    private short[] altItemIds;
    private boolean hasLabels = false;
    private String labelText = "";
    private String altLabelText = "";
    private short[] labelIds;
    private int selectedRed = 255;
    private int selectedGreen = 255;
    private int selectedBlue = 0;
    private int normalRed = 0;
    private int normalGreen = 0;
    private int normalBlue = 0;
    private int cursor;
    private int fixedCount;
    private int mode;
    private int sliderItem;
    private short upItem;
    private short downItem;
    private int sliderStep;
    private int trackHeight;
    public int disabledMask = 0;
    
    public ItemGrid(GameCanvas app)
    {
        canvas = app;
        labels = null;
        itemIds = null;
        stepIds = null;
        mode = 0;
        hasAltItems = false;
        altItems = null;
        altItemIds = null;
        wrap = true;
    }
    
    public final void setItems(byte windowItems, String[] labelArray, short[] ids, byte total, short[] steps)
    {
        hasAltItems = false;
        windowSize = windowItems;
        fixedCount = total;
        labels = labelArray;
        itemIds = ids;
        windowPos = 0;
        cursor = 0;
        Count = total;
        
        if (steps != null)
        {
            mode = 0;
            stepIds = steps;
            canvas.send((short)998);
            if (Count > 1)
            {
                sliderStep = canvas.widgetTable[canvas.indexOf((int)itemIds[1]) + 2] - canvas.widgetTable[canvas.indexOf((int)itemIds[0]) + 2];
            }
            else
            {
                sliderStep = 0;
            }
        }
        else
        {
            mode = 1;
            if (Count > 2)
            {
                sliderStep = trackHeight / (Count - 1);
            }
            else if (Count == 2)
            {
                sliderStep = trackHeight / 2;
            }
            else
            {
                sliderStep = trackHeight;
            }
        }
        
        int index = 0;
        for (char i = '\u0000'; i < windowSize; i++)
        {
            canvas.show((short)(itemIds[i]));
        }
        
        for (char i = '\u0000'; i < windowSize; i++)
        {
            if (i >= Count)
            {
                canvas.hide((short)(itemIds[i]));
            }
        }
        
        redraw();
    }
    
    public final void redraw()
    {
        // index of the first item shown in the window
        int offset = 0;
        if ((cursor >= windowSize - 1) && (cursor == windowPos))
        {
            offset += (cursor - (windowSize - 1));
        }
        else if ((cursor > windowPos) && (windowPos <= windowSize - 1))
        {
            offset += (cursor - windowPos);
        }
        if (mode == 0)
        {
            if (offset > 0)
            {
                startLoopSound((byte)0);
            }
            else
            {
                stopLoopSound((byte)0);
            }
            if (Count > cursor + (windowSize - windowPos))
            {
                startLoopSound((byte)1);
            }
            else
            {
                stopLoopSound((byte)1);
            }
        }
        
        for (int i1 = offset; i1 < offset + windowSize; i1++)
        {
            if (i1 < Count)
            {
                short txtId1 = canvas.widgetTable[canvas.indexOf((int)itemIds[i1 - offset]) + 8];
                canvas.setText((int)txtId1, labels[i1]);
                
                if (hasAltItems)
                {
                    short txtId2 = canvas.widgetTable[canvas.indexOf((int)altItemIds[i1 - offset]) + 8];
                    canvas.setText((int)txtId2, altItems[i1]);
                }
                
                if ((i1 >= fixedCount) && ((disabledMask & 1 << i1) == 0))
                {
                    canvas.setColor(128, 128, 128, canvas.indexOf((int)itemIds[i1 - offset]));
                    if (hasAltItems)
                    {
                        canvas.setColor(128, 128, 128, canvas.indexOf((int)altItemIds[i1 - offset]));
                    }
                    if (hasLabels)
                    {
                        canvas.setText(labelIds[i1 - offset], altLabelText);
                        canvas.show(labelIds[i1 - offset]);
                    }
                }
                else
                {
                    canvas.setColor(normalRed, normalGreen, normalBlue, canvas.indexOf((int)itemIds[i1 - offset]));
                    if (hasAltItems)
                    {
                        canvas.setColor(normalRed, normalGreen, normalBlue, canvas.indexOf((int)altItemIds[i1 - offset]));
                    }
                    if (hasLabels)
                    {
                        canvas.setText(labelIds[i1 - offset], labelText);
                        canvas.show(labelIds[i1 - offset]);
                    }
                }
            }
        }
        
        for (int i = 0; i < windowSize; i++)
        {
            if ((i == windowPos) || ((windowPos >= windowSize) && (windowPos == i + 1)))
            {
                if ((cursor >= fixedCount) && ((disabledMask & 1 << cursor) == 0))
                {
                    if (hasLabels)
                    {
                        canvas.setColor(selectedRed, selectedGreen, selectedBlue, canvas.indexOf((int)itemIds[i]));
                    }
                    else
                    {
                        canvas.setColor(128, 128, 128, canvas.indexOf((int)itemIds[i]));
                    }
                    if (hasAltItems)
                    {
                        if (hasLabels)
                        {
                            canvas.setColor(selectedRed, selectedGreen, selectedBlue, canvas.indexOf((int)altItemIds[i]));
                        }
                        else
                        {
                            canvas.setColor(128, 128, 128, canvas.indexOf((int)altItemIds[i]));
                        }
                    }
                }
                else
                {
                    canvas.setColor(selectedRed, selectedGreen, selectedBlue, canvas.indexOf((int)itemIds[i]));
                    if (hasAltItems)
                    {
                        canvas.setColor(selectedRed, selectedGreen, selectedBlue, canvas.indexOf((int)altItemIds[i]));
                    }
                }
            }
        }
    }
    
    public final void setSelectedColor(int r, int g, int b)
    {
        selectedRed = r;
        selectedGreen = g;
        selectedBlue = b;
    }
    
    public final void setNormalColor(int r, int g, int b)
    {
        normalRed = r;
        normalGreen = g;
        normalBlue = b;
    }
    
    public final void setFixedCount(int count)
    {
        fixedCount = count;
        redraw();
    }
    
    public final void setLabels(byte count, short[] ids, String selectedLabel, String normalLabel)
    {
        fixedCount = count;
        labelText = selectedLabel;
        altLabelText = normalLabel;
        labelIds = ids;
        hasLabels = true;
        
        for (int m = 0; m < windowSize; m++)
        {
            canvas.show((short)(labelIds[m]));
        }
        
        for (char i = '\u0000'; i <= windowSize - 1; i++)
        {
            if (Count > windowSize)
            {
                canvas.show((short)(labelIds[i]));
            }
            else if (i > Count - 1)
            {
                canvas.hide((short)(labelIds[i]));
            }
        }
        redraw();
    }
    
    public final void setAltItems(String[] altArray, short[] altIds)
    {
        hasAltItems = true;
        
        if (altItems != null)
        {
            altItems = null;
        }
        altItems = altArray;
        
        if (altItemIds != null)
        {
            altItemIds = null;
        }
        altItemIds = altIds;
        
        int index = 0;
        for (char i = '\u0000'; i < windowSize; i++)
        {
            canvas.show((short)(altItemIds[i]));
        }
        
        for (char i = '\u0000'; i < windowSize; i++)
        {
            if (i >= Count)
            {
                canvas.hide((short)(altItemIds[i]));
            }
        }
        
        redraw();
    }
    
    public final void setSlider(short sliderId, int height, short up, short down)
    {
        mode = 1;
        sliderItem = sliderId;
        upItem = up;
        downItem = down;
        if (sliderIds != null)
        {
            sliderIds = null;
        }
        sliderIds = new short[1];
        sliderIds[0] = sliderId;
        trackHeight = height;
        
        if (Count > 2)
        {
            sliderStep = trackHeight / (Count - 1);
        }
        else if (Count == 2)
        {
            sliderStep = trackHeight / 2;
        }
        else
        {
            sliderStep = trackHeight;
        }
    }
    
    public final void moveUp()
    {
        if ((wrap || cursor != 0))
        {
            windowPos--;
            cursor--;
            
            if (cursor < 0)
            {
                cursor = Count - 1;
                if (Count > windowSize)
                {
                    windowPos = windowSize - 1;
                }
                else
                {
                    windowPos = Count - 1;
                }
                if (mode == 0)
                {
                    for (int i = 0; i < 2; i++)
                    {
                        if (Count > windowSize)
                        {
                            canvas.widgetTable[canvas.indexOf((int)stepIds[i]) + 3] += ((windowSize - 1) * sliderStep);
                        }
                        else
                        {
                            canvas.widgetTable[canvas.indexOf((int)stepIds[i]) + 3] += ((Count - 1) * sliderStep);
                        }
                    }
                }
                else if (mode == 1)
                {
                    canvas.send(downItem);
                }
            }
            else if (windowPos < 0)
            {
                windowPos = 0;
                if (mode == 1)
                {
                    if (cursor == 0)
                    {
                        canvas.send(upItem);
                    }
                    else
                    {
                        canvas.widgetTable[canvas.indexOf(sliderItem) + 3] -= sliderStep;
                    }
                }
            }
            else
            {
                if (mode == 0)
                {
                    for (int i = 0; i < 2; i++)
                    {
                        canvas.widgetTable[canvas.indexOf((int)stepIds[i]) + 3] -= sliderStep;
                    }
                }
                else if (mode == 1)
                {
                    if (cursor == 0)
                    {
                        canvas.send(upItem);
                    }
                    else
                    {
                        canvas.widgetTable[canvas.indexOf(sliderItem) + 3] -= sliderStep;
                    }
                }
            }
            redraw();
        }
    }
    
    public final void moveDown()
    {
        if ((wrap || cursor != Count - 1))
        {
            cursor++;
            windowPos++;
            
            if (cursor >= Count)
            {
                cursor = 0;
                windowPos = 0;
                if (mode == 0)
                {
                    for (int i = 0; i < 2; i++)
                    {
                        if (Count > windowSize)
                        {
                            canvas.widgetTable[canvas.indexOf((int)stepIds[i]) + 3] -= ((windowSize - 1) * sliderStep);
                        }
                        else
                        {
                            canvas.widgetTable[canvas.indexOf((int)stepIds[i]) + 3] -= ((Count - 1) * sliderStep);
                        }
                    }
                }
                else if (mode == 1)
                {
                    canvas.send(upItem);
                }
            }
            else if (windowPos > windowSize - 1)
            {
                windowPos = windowSize - 1;
                if (mode == 1)
                {
                    if (cursor < Count - 1)
                    {
                        canvas.widgetTable[canvas.indexOf(sliderItem) + 3] += sliderStep;
                    }
                    else
                    {
                        canvas.send(downItem);
                    }
                }
            }
            else
            {
                if (mode == 0)
                {
                    for (int i = 0; i < 2; i++)
                    {
                        canvas.widgetTable[canvas.indexOf((int)stepIds[i]) + 3] += sliderStep;
                    }
                }
                else if (mode == 1)
                {
                    if (cursor < Count - 1)
                    {
                        canvas.widgetTable[canvas.indexOf(sliderItem) + 3] += sliderStep;
                    }
                    else
                    {
                        canvas.send(downItem);
                    }
                }
            }
            redraw();
        }
    }
    
    public final int getSelectedIndex()
    {
        if ((cursor >= fixedCount) && (disabledMask & 1 << cursor) == 0)
        {
            return -1;
        }
        canvas.send((short)65);
        return cursor;
    }
    
    private void startLoopSound(byte channel)
    {
        if (channel == 0)
        {
            canvas.show((short)1013);
        }
        else
        {
            canvas.show((short)1019);
        }
    }
    
    private void stopLoopSound(byte channel)
    {
        if (channel == 0)
        {
            canvas.hide((short)1013);
        }
        else
        {
            canvas.hide((short)1019);
        }
    }
}
