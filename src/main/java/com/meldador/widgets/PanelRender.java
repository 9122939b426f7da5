package com.meldador.widgets;

import com.meldador.engine.GameEngine;
import com.meldador.engine.core.EngineBase;

import javax.microedition.lcdui.Graphics;

/**
 * Sets a clip rectangle, draws content_len child handles inside it, then restores the parent clip.
 */
public final class PanelRender extends RenderBase {
	public final void draw(Graphics g, int data_index, GameEngine ge) {
		// Get some data
		short[] data = ge.shortData;
		short flag = data[data_index];
		short content_len = data[data_index+1];
		
		// Do clipping
		if ((flag & 0x800) != 0) {
			// Use full screen for clipping
			ge.clipX = 0;
			ge.clipY = 0;
			ge.clipWidth = GameEngine.screenWidth;
			ge.clipHeight = GameEngine.screenHeight;
			g.setClip(ge.clipX, ge.clipY, ge.clipWidth, ge.clipHeight);
			return;
		}
		// Flag 0x800 resets to full screen, and a clear 0x400 sets a fixed clip. Both return
		// without drawing children.
		if ((flag & 0x400) == 0) {
			// Use fixed clipping values
			ge.clipX = (short)(data[data_index + 2] + ge.drawOffsetX);
			ge.clipY = (short)(GameEngine.scaleY(data[data_index + 3]) + ge.drawOffsetY);
			ge.clipWidth = data[data_index + 4];
			ge.clipHeight = (short)GameEngine.scaleY(data[data_index + 5]);
			g.setClip(ge.clipX, ge.clipY, ge.clipWidth, ge.clipHeight);
			return;
		}
		if ((flag & 0x100) == 0) {
			// Compute the new clipping values
			short x = (short)(data[data_index + 2] + ge.drawOffsetX);
			short y = (short)(GameEngine.scaleY(data[data_index + 3]) + ge.drawOffsetY);
			
			// Save current (parent) clipping values
			// Store them in the UI aray so we don't need to allocate new memory
			data[data_index+6] = ge.clipX;
			// The parent clip is saved in +6..+9 of this record, so each record holds only one
			// saved clip.
			data[data_index+7] = ge.clipY;
			data[data_index+8] = ge.clipWidth;
			data[data_index+9] = ge.clipHeight;
					
			// Set the new clipping values
			if (x > ge.clipX) {
				// Intersects with the parent clip: edges move inward, then the size is capped to
				// the panel's own size.
				ge.clipWidth = (short)(ge.clipWidth - (x - ge.clipX));
				ge.clipX = x;
			}
			if (y > ge.clipY) {
				ge.clipHeight = (short)(ge.clipHeight - (y - ge.clipY));
				ge.clipY = y;
			}
			short width = data[data_index + 4];
			short height = (short)GameEngine.scaleY(data[data_index + 5]);
			if (width < ge.clipWidth) ge.clipWidth = width;
			if (height < ge.clipHeight) ge.clipHeight = height;

			// We may end up with an invalid clipping area
			if (ge.clipWidth > 0 && ge.clipHeight > 0) {
				// Enable the new clipping
				g.setClip(ge.clipX, ge.clipY, ge.clipWidth, ge.clipHeight);
			} else {
				// Invalid clipping area, don't draw any of the children
				content_len = 0;
			}
		}
		
		// Draw the content
		for (int i = 0; i < content_len; i++) {
			// Child handles follow at +10. With 0x100 set, children keep the parent clip
			// unchanged.
			ge.renderHandle(g, EngineBase.toChar(data[data_index+10+i]));
		}

		// Restore the old clipping settings
		if ((flag & 0x100) == 0) {
			ge.clipX = data[data_index + 6];
			ge.clipY = data[data_index + 7];
			ge.clipWidth = data[data_index + 8];
			ge.clipHeight = data[data_index + 9];

			g.setClip(ge.clipX, ge.clipY, ge.clipWidth, ge.clipHeight);
		}
	}
}
