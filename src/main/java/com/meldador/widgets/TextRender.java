/*
 * Draws an image element from a shortData record, then draws its child elements relative to it.
 * The image position comes from the record, an optional anchor and the image's stored offsets, and
 * can be wrapped back toward the screen. The record at index 0 also recenters the camera. Children
 * are drawn through renderHandle with the engine's draw offset moved to this element's position,
 * then restored.
 */
package com.meldador.widgets;

import com.meldador.engine.GameEngine;
import com.meldador.engine.core.EngineBase;

import javax.microedition.lcdui.Graphics;

public final class TextRender extends RenderBase {

	public final void draw(Graphics g, int eptr, GameEngine engine) {
		if ((engine.shortData[eptr] & 0x100) != 0)
			return;

		short repeat = 0;
		short ex = 0;
		int ey = 0;
		// Flag 0x200 marks a short record with no child count or anchor; repeat stays 0, so no
		// children are drawn.
		if ((engine.shortData[eptr] & 0x200) == 0)
			repeat = engine.shortData[eptr + 4];

		ex = engine.shortData[eptr + 2];
		ey = GameEngine.scaleY(engine.shortData[eptr + 3]);

		int x = (ex + engine.drawOffsetX);
		int y = (ey + engine.drawOffsetY);

		int imgx = 0, imgy = 0;
		int index = engine.shortData[eptr + 1] - 1;
		short w = engine.getImageSize(index), h = engine.imageHeight;
		// Out-of-range indices keep zero offsets.
		if (index < engine.imageCount && index >= 0) {
			imgx = engine.imageOffsets[index << 1];
			imgy = engine.imageOffsets[(index << 1) + 1];
		}
		// centered
		if ((engine.shortData[eptr] & 0x800) != 0) {
			imgx -= w >> 1;
			imgy -= h >> 1;
		}
		short adjust = ((engine.shortData[eptr] & 0x200) == 0) ? engine.shortData[eptr + 5]
				: 0;
		if (adjust != 0) {
			x += GameEngine.anchorX(adjust, w);
			y += GameEngine.anchorY(adjust, h);
		}

		// check wrap flag
		if ((engine.shortData[eptr] & 0x400) != 0) {
			// Steps of twice the screen size bring x + imgx into -screenWidth..screenWidth; for
			// example, on a 240-wide screen 600 becomes 120.
			for (; (x + imgx) > GameEngine.screenWidth; x -= (GameEngine.screenWidth << 1))
				;
			for (; (x + imgx) < -GameEngine.screenWidth; x += (GameEngine.screenWidth << 1))
				;

			for (; (y + imgy) > GameEngine.screenHeight; y -= (GameEngine.screenHeight << 1))
				;
			for (; (y + imgy) < -GameEngine.screenHeight; y += (GameEngine.screenHeight << 1))
				;
		}

		// originX shifts so the element lands at the screen center; for example, x + imgx = 150 on
		// a 240-wide screen lowers originX by 30.
		if (0 == eptr) {
			// make this as the camera focus
			engine.originX = (short) -((x + imgx) - (GameEngine.screenWidth >> 1)
					- engine.originX);
		}

		if (w > 0) {
			if ((engine.shortData[eptr] & 0x2000) != 0) {
				// draw the tile mirrored horizontally, one clipped column at a time
				int colpos = x;
				if (x < GameEngine.screenWidth && y < GameEngine.screenHeight
						&& x + w > 0 && y + h > 0) {
					x += imgx; // x is now the image draw position

					// Screen column x + col is clipped to one pixel and the image is drawn at xu +
					// 2*col, so that column shows image column w - 1 - col, mirroring the tile.
					int xu = x - w + 1;
					int minx = engine.clipX;
					int maxx = engine.clipX + engine.clipWidth - 1;

					for (int col = 0; col < w; col++) {

						int clipx = col + x;

						// Columns outside the engine clip are skipped.
						if (clipx < minx || clipx > maxx)
							continue;

						g.setClip(clipx, engine.clipY, 1, engine.clipHeight);
						engine.drawImageAt(g, index, xu + (col << 1), y + imgy);
					}
					// x returns to the anchored position so that children are offset from it
					// rather than from the image's draw position.
					x = colpos; // restore x
					g.setClip(engine.clipX, engine.clipY, engine.clipWidth,
							engine.clipHeight);
				}
			} else { // normal scaled image
				if (x + imgx < GameEngine.screenWidth
						&& y + imgy < GameEngine.screenHeight
						&& x + imgx + w > 0 && y + imgy + h > 0)
					engine.drawImageAt(g, index, x + imgx, y + imgy);
			}
		}

		// render the following elements relative to this one's position
		if (repeat > 0) {
			// diffx and diffy make drawOffset equal this element's x and y while the children
			// draw.
			int diffx = x - engine.drawOffsetX;
			int diffy = y - engine.drawOffsetY;

			engine.drawOffsetX += diffx;
			engine.drawOffsetY += diffy;

			for (int ii = 0; ii < repeat; ii++) {
				index = engine.shortData[eptr
						+ ((eptr == 0) ? 0
								: (((engine.shortData[eptr] & 0x200) != 0) ? 4
										: 6)) + ii];
				engine.renderHandle(g, EngineBase.toChar((short) index));
			}

			engine.drawOffsetX -= diffx;
			engine.drawOffsetY -= diffy;
		}

	}

}
