package com.meldador.element;

import com.meldador.timer.Countdown;
import com.meldador.grid.GameEngine;
import com.meldador.text.BitmapFont;
import com.meldador.text.ScrollableText;
import com.meldador.text.TextRenderer;

import javax.microedition.lcdui.Graphics;

public final class ScrollBarRenderer extends Element {

	public final void draw(Graphics g, int eptr, GameEngine engine) {
		if ((engine.shorts[eptr] & 0x100) != 0)
			return;

		ScrollableText text = null;

		BitmapFont font = engine.fonts[engine.shorts[eptr + 5] - 1];
		font.spacing = engine.shorts[eptr + 10] + 2;

		int x = (engine.shorts[eptr + 1] + engine.offsetX);
		int y = (GameEngine.toPixels(engine.shorts[eptr + 2])
				+ engine.offsetY);
		int w = engine.shorts[eptr + 3];
		int h = GameEngine.toPixels(engine.shorts[eptr + 4]);

		short alignment = engine.shorts[eptr + 12];
		short scaleType = engine.shorts[eptr + 13];
		// compensate for the element's size and position by text alignment.
		if (alignment != 0) {
			// size adjustment
			w += GameEngine.adjustX(alignment, (short) w);
			h += GameEngine.adjustY(alignment, (short) h);
		}
		if (scaleType != 0) {
			// position adjustment
			x += GameEngine.adjustX(scaleType, (short) w);
			y += GameEngine.adjustY(scaleType, (short) h);
		}

		int textflags = 0;
		if (engine.shorts[eptr + 11] > 0)
			text = engine.textBoxes[engine.shorts[eptr + 11] - 1];

		if (engine.shorts[eptr + 11] == 0 || text == null) {
			// not allocated yet
			engine.shorts[eptr + 11] = engine.allocateText();
			if (engine.shorts[eptr + 11] == 0)
				return;

			if ((engine.shorts[eptr] & 0x400) != 0)
				textflags |= 256;

			// horizontal alignment
			int flg;
			switch ((engine.shorts[eptr + 9] & 7)) {
			case 2:
				flg = textflags | 0x10000;
				break;
			case 4:
				flg = textflags | 0x80000;
				break;

			default:
				flg = textflags | 0x40000;
				break;
			}

			// vertical alignment
			switch ((engine.shorts[eptr + 9] & 0x38)) {
			case 16:
				flg |= 0x20000;
				break;
			case 32:
				break;

			default:
				flg |= 0x20000;
				break;
			}
			textflags = flg;

			// single line flag
			if ((engine.shorts[eptr + 9] & 0x40) != 0)
				textflags |= 4;

			// allocate text region
			text = engine.textBoxes[engine.shorts[eptr + 11] - 1];

			// check if this is for the scrollbar
			if ((engine.shorts[eptr + 9] & 0x38) == 8) {
				// pre-activate multi-line textbox features as scrollbar
				text.topLine = 0;
				text.enabled = true;
				text.autoScroll = false;
				text.circular = true;

				// setup animation event
				text.event = new Countdown(false);
				text.cursor = 400;
				text.event.reset(400);
			}

			// setup multi-line text colors
			text.borderColor = text.selectionEnd = engine.shorts[eptr + 6]
					| (engine.shorts[eptr + 7] << 15);
			text.selectionColor = text.selectionEnd ^ 0xFFFFFFFF;
			text.selectionStart = 0;

			text.font = font;
			text.textFlags = textflags;
			text.padding = 6;

			text.setBounds(x, y, w, h, true);
			text.setText(engine.strings[engine.shorts[eptr + 8]]);
			text.showScrollBar = true;
			text.locked = true;
		}
		if (text.focused)
			text.topLine = 0;
		text.setBounds(x, y, w, h, text.focused); // follow the parent (updated
													// size & position)
		text.focused = false;

		text.setText(engine.strings[engine.shorts[eptr + 8]]);
		text.locked = true;

		if (text.locked) {
			if (text.previousText != null && !text.previousText.equals(text.currentText)) {
				// the text changed: start again from the top
				text.focused = true;
				text.previousText = text.currentText;
				text.topLine = 0;
				if (text.event != null)
					text.event.reset(text.cursor);
			} else {
				text.previousText = text.currentText;
				if (text.enabled && text.event != null && text.event.remaining() <= 0) {
					text.event.reset(text.cursor);
					text.advance(536870912);
				}
				if (text.visibleLines < text.lines[0].length || text.circular) {
					if (text.showScrollBar) {
						if (text.padding == 4) {
							// track
							g.setColor(text.selectionColor);
							g.fillRect(text.left + text.width - text.padding + 2, text.top, 2, text.height);
							// thumb
							g.setColor(text.borderColor);
							if (text.bottomLine == text.lines[0].length - 1) {
								g.fillRect(text.left + text.width - text.padding + 2,
										text.top + text.height - text.thumbHeight, 2, text.thumbHeight);
							} else if (text.topLine == 0) {
								g.fillRect(text.left + text.width - text.padding + 2, text.top, 2,
										text.thumbHeight);
							} else {
								g.fillRect(text.left + text.width - text.padding + 2,
										text.top + text.trackLength * text.scrollPercent / 100, 2,
										text.thumbHeight);
							}
						} else if (text.padding == 6) {
							// track
							g.setColor(text.selectionColor);
							g.fillRect(text.left + text.width - text.padding + 2, text.top, 4, text.height);
							// thumb
							g.setColor(text.borderColor);
							if (text.bottomLine == text.lines[0].length - 1) {
								g.fillRect(text.left + text.width - text.padding + 2,
										text.top + text.height - text.thumbHeight, 4, text.thumbHeight);
							} else if (text.topLine == 0) {
								g.fillRect(text.left + text.width - text.padding + 2, text.top, 4,
										text.thumbHeight);
							} else {
								g.fillRect(text.left + text.width - text.padding + 2,
										text.top + text.trackLength * text.scrollPercent / 100, 4,
										text.thumbHeight);
							}
						}
					} else if (text.autoScroll) {
						if (text.padding == 4) {
							g.setColor(text.borderColor);
							// up arrow
							if (text.topLine > 0 && text.bottomLine >= text.visibleLines || text.circular) {
								g.drawLine(text.left + (text.width >> 1), text.top + 1,
										text.left + (text.width >> 1), text.top + 2);
								g.drawLine(text.left + (text.width >> 1) - 1, text.top + 2,
										text.left + (text.width >> 1) + 1, text.top + 2);
							}
							// down arrow
							if (text.topLine < text.lines[0].length - 1
									&& text.bottomLine < text.lines[0].length - 1 || text.circular) {
								g.drawLine(text.left + (text.width >> 1), text.top + text.height - 2,
										text.left + (text.width >> 1), text.top + text.height - 3);
								g.drawLine(text.left + (text.width >> 1) - 1, text.top + text.height - 3,
										text.left + (text.width >> 1) + 1, text.top + text.height - 3);
							}
						} else if (text.padding == 6) {
							g.setColor(text.borderColor);
							// up arrow
							if (text.topLine > 0 && text.bottomLine >= text.visibleLines || text.circular) {
								g.drawLine(text.left + (text.width >> 1), text.top + 1,
										text.left + (text.width >> 1), text.top + 4);
								g.drawLine(text.left + (text.width >> 1) - 1, text.top + 2,
										text.left + (text.width >> 1) + 1, text.top + 2);
								g.drawLine(text.left + (text.width >> 1) - 2, text.top + 3,
										text.left + (text.width >> 1) + 2, text.top + 3);
								g.drawLine(text.left + (text.width >> 1) - 3, text.top + 4,
										text.left + (text.width >> 1) + 3, text.top + 4);
							}
							// down arrow
							if (text.topLine < text.lines[0].length - 1
									&& text.bottomLine < text.lines[0].length - 1 || text.circular) {
								g.drawLine(text.left + (text.width >> 1), text.top + text.height - 2,
										text.left + (text.width >> 1), text.top + text.height - 5);
								g.drawLine(text.left + (text.width >> 1) - 1, text.top + text.height - 3,
										text.left + (text.width >> 1) + 1, text.top + text.height - 3);
								g.drawLine(text.left + (text.width >> 1) - 2, text.top + text.height - 4,
										text.left + (text.width >> 1) + 2, text.top + text.height - 4);
								g.drawLine(text.left + (text.width >> 1) - 3, text.top + text.height - 5,
										text.left + (text.width >> 1) + 3, text.top + text.height - 5);
							}
						}
					}
				}
				g.setColor(text.selectionEnd);
				try {
					TextRenderer.drawText(g, text.font, text.currentText, text.lines, text.topLine,
							text.bottomLine + 1, text.left + text.padding - 1, text.top + text.padding,
							text.width - (text.padding << 1), text.height - (text.padding << 1),
							text.textFlags);
				} catch (Exception e) {
				}
			}
		}

		engine.lastTextIndex = engine.shorts[eptr + 11];
	}
}
