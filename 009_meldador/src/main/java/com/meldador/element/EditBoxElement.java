/*
 * Draws an edit-box element whose fields sit in the engine's shared short array starting at
 * data_index. Slot 9 holds a 1-based index into ge.editBoxes. When that slot is positive and names
 * an existing box, each draw only moves and resizes the box, with padding from style 104 added.
 * Otherwise a box is created and its handle is written back into slot 9, so the next draw takes
 * the update path. The box is then drawn and its handle becomes the engine's active edit box.
 */
package com.meldador.element;

import com.meldador.grid.GameEngine;
import com.meldador.grid.Settings;
import com.meldador.text.EditBox;

import javax.microedition.lcdui.Graphics;

public final class EditBoxElement extends Element {
	public final void draw(Graphics g, int data_index, GameEngine ge) {
		// Get some data
		short[] data = ge.shorts;
		
		// Make sure the edit box is enabled
		short flag = data[data_index];
		if ((flag & 0x100) != 0) return;
		
		EditBox eb = null;
		if (data[data_index + 9] > 0) {
			eb = ge.editBoxes[data[data_index + 9] - 1];
		}
		if (data[data_index + 9] != 0 && eb != null) {
			// Update the position and size of the existing edit box
			eb.setBounds(data[data_index + 1] + ge.originX + ge.getStyleValue((short)104, (byte)0), GameEngine.toPixels(data[data_index + 2]) + ge.originY + ge.getStyleValue((short)104, (byte)1), data[data_index + 3] + ge.getStyleValue((short)104, (byte)2), GameEngine.toPixels(data[data_index + 4]) + ge.getStyleValue((short)104, (byte)3));
		} else {
			
			// Apply padding
			short xoff = ge.getStyleValue((short)104, (byte)0);
			short yoff = ge.getStyleValue((short)104, (byte)1);
			short hoff = ge.getStyleValue((short)104, (byte)2);
			short woff = ge.getStyleValue((short)104, (byte)3);

			// Slot 5 is a 1-based font index. The colour joins the low 15 bits from slot 6 with
			// slot 7 shifted left by 15, so slot 6 = 0x7FFF and slot 7 = 1 give 0xFFFF. A returned
			// handle of 0 means no box was made.
			data[data_index + 9] = (short)ge.createEditBox(ge.fonts[data[data_index + 5]-1], 0L, (data[data_index + 6] | (data[data_index + 7] << 15)), (data[data_index + 1] + ge.originX + xoff), (GameEngine.toPixels(data[data_index + 2]) + ge.originY + yoff), (data[data_index + 3] + hoff), (GameEngine.toPixels(data[data_index + 4]) + woff), data[data_index + 8]);
			if (data[data_index + 9] == 0) {
				System.out.println("Out of edit boxxes!!!!");
				return;
			}
			// A fresh handle is 1-based, so it is shifted down by one to index the array.
			eb = ge.editBoxes[data[data_index + 9] - 1];
		}
		eb.draw(g);
		ge.activeEditBox = (short)(data[data_index + 9]);
		
		if (Settings.debug) ge.screen.refresh();
	}
}
