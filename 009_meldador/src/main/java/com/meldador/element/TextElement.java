/*
 * Renders a string element read from the shared short array. It sets the font's default colour and
 * the drawing colour, then turns the alignment bits in slot 9 into TextRenderer wrap flags. It
 * wraps the string to the element width and adds style-104 padding. When a single-line string is
 * too wide, it is drawn inside a narrowed clip and slid back and forth over time. Otherwise it is
 * drawn once, without a line limit.
 */
package com.meldador.element;

import com.meldador.grid.GameEngine;
import com.meldador.text.TextRenderer;

import javax.microedition.lcdui.Graphics;

public class TextElement extends Element {
	public void draw(Graphics g, int data_index, GameEngine ge) {
		short[] data = ge.shorts;
		
		// See if the element is disabled
		short flag = data[data_index];
		if ((flag & 0x100) != 0) return;
		
		// Set the color
		ge.fonts[data[data_index + 5]-1].defaultColor = data[data_index + 10] + 2;
		
		// Get the string to render
		String str = ge.strings[data[data_index + 8]];
		if (str == null) return;
		
		// Build the wrap flags
		int align = data[data_index + 9] & 7;
		int vertical = data[data_index + 9] & 0x38;
		int wrap_flags = 0;
		
		if ((flag & 0x400) != 0) wrap_flags = 256;
		
		switch (align) {
		case 2:
			wrap_flags |= 0x10000;
			break;
		case 4:
			wrap_flags |= 0x80000;
			break;
		default:
			wrap_flags |= 0x40000;
		}
		
		switch (vertical) {
		case 16:
			wrap_flags |= 0x20000;
			break;
		}
		
		// Bit 6 adds wrap flag 4, which also turns off the scrolling below.
		if ((data[data_index + 9] & 0x40) != 0) {
			wrap_flags |= 4;
		}
		
		g.setColor(data[data_index + 6] | (data[data_index + 7] << 15));
		
		// Uses the raw height in slot 4. A height of 40 with an 8-pixel line height gives 40 / 10
		// = 4 lines. The cast to byte cuts results above 127.
		byte MAX_TEXT_LINES = (byte)(data[data_index + 4] / (ge.fonts[data[data_index + 5]-1].getLineHeight() + 2));
		
		int[][] lines = TextRenderer.wrapText(str, ge.fonts[data[data_index + 5]-1], data[data_index + 3], wrap_flags);
		
		// Use padding
		short xoff = ge.getStyleValue((short)104, (byte)0);
		short yoff = ge.getStyleValue((short)104, (byte)1);
		short hoff = ge.getStyleValue((short)104, (byte)2);
		short woff = ge.getStyleValue((short)104, (byte)3);

		int rendY = GameEngine.toPixels(data[data_index + 2]);
		// For the element at index 147, y is measured from slot 3 of the element at index 146: the
		// raw offset between the two is added to the other element's pixel y.
		if (data_index == ge.getIndex(147)) {
			short sel = (short)ge.getIndex(146);
			int screenOffset = data[data_index + 2] - data[sel + 3];
			rendY = GameEngine.toPixels(data[sel + 3]) + screenOffset;
		}

		// Should we scroll the text?
		int scrollw=0;
		
		if ((wrap_flags & 4) == 0 && (wrap_flags & 0x10000) == 0) {
			int txtw = ge.fonts[data[data_index + 5]-1].textWidth(str);
			// Scrolls only if the text is wider than both the padded width and twice the character
			// height.
			if (txtw > data[data_index + 3] + hoff && txtw > ge.fonts[data[data_index + 5]-1].charHeight<<1) {
				// The text is wider then area. Scroll it!
				int dist = txtw - (data[data_index + 3] + hoff);
				int msPerPx = dist < 10 ? 1000 : dist * 100;
				int pauseTime = 750;
				
				long now = System.currentTimeMillis();
				// One cycle lasts pause + 2·msPerPx. pos falls from msPerPx to 0, then climbs
				// again, less 250. With dist = 20, msPerPx = 2000: mod 0 gives scrollw
				// 1750·20/2000 = 17, and mod 2000 gives -250·20/2000 = -2.
				int mod = (int)(now % (pauseTime + (msPerPx * 2)));
				int pos = Math.abs(msPerPx - mod);
				pos = (pos - 250);
				scrollw = (pos * dist) / msPerPx;
				if ((wrap_flags & 0x40000) != 0) {
					scrollw = -scrollw;
				}
				
				int clip_x = g.getClipX();
			    int clip_y = g.getClipY();
			    int clip_w = g.getClipWidth();
			    int clip_h = g.getClipHeight();
			    
			    // Keeps the vertical clip and limits the horizontal clip to the padded box, so the
			    // shifted text is cut at its edges. The old clip is put back afterwards.
			    g.setClip(data[data_index + 1] + ge.originX + xoff, clip_y, data[data_index + 3] + hoff, clip_h);
			    
			    TextRenderer.drawWrapped(ge.fonts[data[data_index + 5]-1], g, str, data[data_index + 1] + ge.originX + xoff + scrollw, rendY + ge.originY + yoff, data[data_index + 3] + hoff, GameEngine.toPixels(data[data_index + 4]) + woff, wrap_flags, lines, MAX_TEXT_LINES);
			    
			    // Set the old clip size
			    g.setClip(clip_x, clip_y, clip_w, clip_h);
			    
				return;
			}
		}
		// Passes 0 lines here, unlike the scrolling call, which passes MAX_TEXT_LINES.
		TextRenderer.drawWrapped(ge.fonts[data[data_index + 5]-1], g, str, data[data_index + 1] + ge.originX + xoff, rendY + ge.originY + yoff, data[data_index + 3] + hoff, GameEngine.toPixels(data[data_index + 4]) + woff, wrap_flags, lines, 0);
	}
}
