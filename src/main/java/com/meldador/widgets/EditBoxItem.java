/*
 * Draws an edit-box record stored in engine.shortData at offset i. The first draw allocates a
 * touch widget and keeps its 1-based handle in slot i+9, and later draws only move the existing
 * widget to the record's current bounds. Either way the box is painted, its handle is recorded on
 * the engine, and the virtual keyboard is shown when that option is enabled.
 */
package com.meldador.widgets;

import com.meldador.engine.GameEngine;
import com.meldador.engine.GameUtils;
import com.meldador.ui.EditBox;
import javax.microedition.lcdui.Graphics;

public final class EditBoxItem extends RenderBase {
    public final void draw(Graphics graphics, int i, GameEngine engine) {
        short[] links = engine.shortData;
        // Bit 256 in the record's first word hides the item, so nothing is drawn.
        if ((links[i] & 256) != 0) return;
        EditBox editBox = null;
        if (links[i + 9] > 0) {
            // The handle is 1-based, so 0 means no widget has been allocated yet.
            editBox = engine.touchWidgets[links[i + 9] - 1];
        }
        // The four insets from object 104 shift and grow the bounds in both branches below.
        short   insetX = engine.getObjectAttribute((short)104, (byte)0);
        short   insetY = engine.getObjectAttribute((short)104, (byte)1);
        short   insetW = engine.getObjectAttribute((short)104, (byte)2);
        short   insetH = engine.getObjectAttribute((short)104, (byte)3);
        if (links[i + 9] != 0 && editBox != null) {
            editBox.setBounds(links[i + 1] + engine.drawOffsetX + insetX, GameEngine.scaleY(links[i + 2]) + engine.drawOffsetY + insetY, links[i + 3] + insetW, GameEngine.scaleY(links[i + 4]) + insetH);
        } else {
            // The colour is joined from two 15-bit halves as links[i+6] | links[i+7] << 15.
            links[i + 9] = engine.addTouchWidget(engine.fontTable[links[i + 5] - 1], 0L, links[i + 6] | links[i + 7] << 15, links[i + 1] + engine.drawOffsetX + insetX, GameEngine.scaleY(links[i + 2]) + engine.drawOffsetY + insetY, links[i + 3] + insetW, GameEngine.scaleY(links[i + 4]) + insetH, links[i + 8]);
            // A handle of 0 means no widget was free, and leaving slot i+9 at 0 makes the next
            // draw try again.
            if (links[i + 9] == 0) {
                System.out.println("Out of edit boxxes!!!!");
                return;
            }
            editBox = engine.touchWidgets[links[i + 9] - 1];
        }
        editBox.paint(graphics);
        engine.widgetCountB = links[i + 9];
        if (GameUtils.if231Enabled) engine.virtualKeyboard.show();
    }
}
