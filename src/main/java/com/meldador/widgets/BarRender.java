/*
 * Draws a text-box element described by a record in engine.shortData. The box is backed by a
 * MenuWidget slot that is allocated on the first draw and referenced by the 1-based handle stored
 * at record offset 11. Each draw re-applies the position and size and rewraps the current string.
 * It then either restarts scrolling when the string changed, or draws the scroll indicators and
 * visible lines. Boxes whose vertical bits at offset 9 equal 8 become tickers that a countdown
 * scrolls one line down at a time, wrapping to the top.
 */
package com.meldador.widgets;

import com.meldador.core.Countdown;
import com.meldador.engine.GameEngine;
import com.meldador.ui.FontResource;
import com.meldador.ui.MenuWidget;
import com.meldador.ui.FontRenderer;

import javax.microedition.lcdui.Graphics;

public final class BarRender extends RenderBase {

	public final void draw(Graphics g, int eptr, GameEngine engine) {
		// Flag 0x100 hides the element.
		if ((engine.shortData[eptr] & 0x100) != 0)
			return;

		MenuWidget text = null;

		FontResource font = engine.fontTable[engine.shortData[eptr + 5] - 1];
		// The spacing is written into the shared font table entry, so every element using this
		// font sees it until the value is set again.
		font.spacing = engine.shortData[eptr + 10] + 2;

		int x = (engine.shortData[eptr + 1] + engine.drawOffsetX);
		int y = (GameEngine.scaleY(engine.shortData[eptr + 2])
				+ engine.drawOffsetY);
		int w = engine.shortData[eptr + 3];
		int h = GameEngine.scaleY(engine.shortData[eptr + 4]);

		short alignment = engine.shortData[eptr + 12];
		short scaleType = engine.shortData[eptr + 13];
		// compensate for the element's size and position by text alignment.
		if (alignment != 0) {
			// size adjustment
			w += GameEngine.anchorX(alignment, (short) w);
			h += GameEngine.anchorY(alignment, (short) h);
		}
		// The position adjustment uses the already adjusted size, so the size step must come
		// first.
		if (scaleType != 0) {
			// position adjustment
			x += GameEngine.anchorX(scaleType, (short) w);
			y += GameEngine.anchorY(scaleType, (short) h);
		}

		int textflags = 0;
		if (engine.shortData[eptr + 11] > 0)
			text = engine.menuWidgets[engine.shortData[eptr + 11] - 1];

		if (engine.shortData[eptr + 11] == 0 || text == null) {
			// not allocated yet
			engine.shortData[eptr + 11] = engine.addMenuWidget();
			if (engine.shortData[eptr + 11] == 0)
				return;

			if ((engine.shortData[eptr] & 0x400) != 0)
				textflags |= 256;

			// horizontal alignment
			int flg;
			// The low three bits pick the horizontal alignment: 2 and 4 map to their own flags,
			// and any other value maps to 0x40000.
			switch ((engine.shortData[eptr + 9] & 7)) {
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
			switch ((engine.shortData[eptr + 9] & 0x38)) {
			// Only the value 32 leaves the vertical flag off; every other value, including 16,
			// sets 0x20000.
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
			if ((engine.shortData[eptr + 9] & 0x40) != 0)
				textflags |= 4;

			// allocate text region
			text = engine.menuWidgets[engine.shortData[eptr + 11] - 1];

			// check if this is for the scrollbar
			if ((engine.shortData[eptr + 9] & 0x38) == 8) {
				// pre-activate multi-line textbox features as scrollbar
				text.topLine = 0;
				text.enabled = true;
				text.autoScroll = false;
				text.circular = true;

				// setup animation event
				text.event = new Countdown(false);
				// cursor stores the reload value passed to reset each time the ticker scrolls or
				// the text changes.
				text.cursor = 400;
				text.event.reset(400);
			}

			// setup multi-line text colors
			text.borderColor = text.selectionEnd = engine.shortData[eptr + 6]
					| (engine.shortData[eptr + 7] << 15);
			// Colors are a 15-bit low half at offset 6 plus offset 7 shifted left by 15; the track
			// color is the bitwise complement of the text color.
			text.selectionColor = text.selectionEnd ^ 0xFFFFFFFF;
			text.selectionStart = 0;

			text.font = font;
			text.textFlags = textflags;
			text.padding = 6;

			// Bounds are set before the text so that wrapping and thumb sizing use the new width
			// and visibleLines; resetBottom is true so the window starts at the first page.
			text.setBounds(x, y, w, h, true);
			text.setText(engine.strings[engine.shortData[eptr + 8]]);
			text.wordWrap = true;
			text.locked = true;
		}
		// focused is set when the string changed on an earlier draw; here it resets the window to
		// the top and makes setBounds recompute bottomLine from visibleLines.
		if (text.focused)
			text.topLine = 0;
		text.setBounds(x, y, w, h, text.focused); // follow the parent (updated
													// size & position)
		text.focused = false;

		text.setText(engine.strings[engine.shortData[eptr + 8]]);
		text.locked = true;

		// locked was just set, so this branch always runs.
		if (text.locked) {
			// hint holds the string seen on the previous draw; a change draws nothing this time
			// and restarts the ticker countdown.
			if (text.hint != null && !text.hint.equals(text.text)) {
				// the text changed: start again from the top
				text.focused = true;
				text.hint = text.text;
				text.topLine = 0;
				if (text.event != null)
					text.event.reset(text.cursor);
			} else {
				text.hint = text.text;
				// When the countdown has run out, it is restarted with cursor and the window moves
				// down one line, wrapping to the top because the ticker is circular.
				if (text.enabled && text.event != null && text.event.remaining() <= 0) {
					text.event.reset(text.cursor);
					text.handleKey(536870912);
				}
				// Indicators appear only when there are more lines than fit, or always for
				// circular boxes.
				if (text.visibleLines < text.lineMetrics[0].length || text.circular) {
					// Allocated boxes set wordWrap and so get a bar; without wordWrap, autoScroll
					// selects small arrows instead.
					if (text.wordWrap) {
						// Allocated boxes use padding 6, so the padding-4 branches apply only to
						// widgets still at the constructor's padding.
						if (text.padding == 4) {
							// track
							g.setColor(text.selectionColor);
							g.fillRect(text.x + text.width - text.padding + 2, text.y, 2, text.height);
							// thumb
							g.setColor(text.borderColor);
							// The thumb is pinned to the bottom on the last page and to the top on
							// the first; otherwise it sits scrollStep * scrollIndex / 100 pixels
							// down, so step 675 at index 3 gives 20.
							if (text.bottomLine == text.lineMetrics[0].length - 1) {
								g.fillRect(text.x + text.width - text.padding + 2,
										text.y + text.height - text.thumbHeight, 2, text.thumbHeight);
							} else if (text.topLine == 0) {
								g.fillRect(text.x + text.width - text.padding + 2, text.y, 2,
										text.thumbHeight);
							} else {
								g.fillRect(text.x + text.width - text.padding + 2,
										text.y + text.scrollStep * text.scrollIndex / 100, 2,
										text.thumbHeight);
							}
						} else if (text.padding == 6) {
							// track
							g.setColor(text.selectionColor);
							g.fillRect(text.x + text.width - text.padding + 2, text.y, 4, text.height);
							// thumb
							g.setColor(text.borderColor);
							if (text.bottomLine == text.lineMetrics[0].length - 1) {
								g.fillRect(text.x + text.width - text.padding + 2,
										text.y + text.height - text.thumbHeight, 4, text.thumbHeight);
							} else if (text.topLine == 0) {
								g.fillRect(text.x + text.width - text.padding + 2, text.y, 4,
										text.thumbHeight);
							} else {
								g.fillRect(text.x + text.width - text.padding + 2,
										text.y + text.scrollStep * text.scrollIndex / 100, 4,
										text.thumbHeight);
							}
						}
					} else if (text.autoScroll) {
						if (text.padding == 4) {
							g.setColor(text.borderColor);
							// up arrow
							if (text.topLine > 0 && text.bottomLine >= text.visibleLines || text.circular) {
								g.drawLine(text.x + (text.width >> 1), text.y + 1,
										text.x + (text.width >> 1), text.y + 2);
								g.drawLine(text.x + (text.width >> 1) - 1, text.y + 2,
										text.x + (text.width >> 1) + 1, text.y + 2);
							}
							// down arrow
							if (text.topLine < text.lineMetrics[0].length - 1
									&& text.bottomLine < text.lineMetrics[0].length - 1 || text.circular) {
								g.drawLine(text.x + (text.width >> 1), text.y + text.height - 2,
										text.x + (text.width >> 1), text.y + text.height - 3);
								g.drawLine(text.x + (text.width >> 1) - 1, text.y + text.height - 3,
										text.x + (text.width >> 1) + 1, text.y + text.height - 3);
							}
						} else if (text.padding == 6) {
							g.setColor(text.borderColor);
							// up arrow
							if (text.topLine > 0 && text.bottomLine >= text.visibleLines || text.circular) {
								g.drawLine(text.x + (text.width >> 1), text.y + 1,
										text.x + (text.width >> 1), text.y + 4);
								g.drawLine(text.x + (text.width >> 1) - 1, text.y + 2,
										text.x + (text.width >> 1) + 1, text.y + 2);
								g.drawLine(text.x + (text.width >> 1) - 2, text.y + 3,
										text.x + (text.width >> 1) + 2, text.y + 3);
								g.drawLine(text.x + (text.width >> 1) - 3, text.y + 4,
										text.x + (text.width >> 1) + 3, text.y + 4);
							}
							// down arrow
							if (text.topLine < text.lineMetrics[0].length - 1
									&& text.bottomLine < text.lineMetrics[0].length - 1 || text.circular) {
								g.drawLine(text.x + (text.width >> 1), text.y + text.height - 2,
										text.x + (text.width >> 1), text.y + text.height - 5);
								g.drawLine(text.x + (text.width >> 1) - 1, text.y + text.height - 3,
										text.x + (text.width >> 1) + 1, text.y + text.height - 3);
								g.drawLine(text.x + (text.width >> 1) - 2, text.y + text.height - 4,
										text.x + (text.width >> 1) + 2, text.y + text.height - 4);
								g.drawLine(text.x + (text.width >> 1) - 3, text.y + text.height - 5,
										text.x + (text.width >> 1) + 3, text.y + text.height - 5);
							}
						}
					}
				}
				g.setColor(text.selectionEnd);
				try {
					// bottomLine + 1 is passed as the end of the line range, and the text is inset
					// by padding on every side; exceptions from drawing are ignored, so a failed
					// layout skips the text for this frame.
					FontRenderer.drawLines(g, text.font, text.text, text.lineMetrics, text.topLine,
							text.bottomLine + 1, text.x + text.padding - 1, text.y + text.padding,
							text.width - (text.padding << 1), text.height - (text.padding << 1),
							text.textFlags);
				} catch (Exception e) {
				}
			}
		}

		// The handle is published on the engine after every draw that gets a slot, including draws
		// that stop after a text change.
		engine.widgetCountA = engine.shortData[eptr + 11];
	}
}
