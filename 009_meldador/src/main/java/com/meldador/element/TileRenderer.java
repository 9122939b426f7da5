package com.meldador.element;

import com.meldador.grid.GameEngine;
import com.meldador.grid.script.ScriptState;

import javax.microedition.lcdui.Graphics;

public final class TileRenderer extends Element {

	public final void draw(Graphics g, int eptr, GameEngine engine) {
		if ((engine.shorts[eptr] & 0x100) != 0)
			return;

		short repeat = 0;
		short ex = 0;
		int ey = 0;
		if ((engine.shorts[eptr] & 0x200) == 0)
			repeat = engine.shorts[eptr + 4];

		ex = engine.shorts[eptr + 2];
		ey = GameEngine.toPixels(engine.shorts[eptr + 3]);

		int x = (ex + engine.offsetX);
		int y = (ey + engine.offsetY);

		int imgx = 0, imgy = 0;
		int index = engine.shorts[eptr + 1] - 1;
		short w = engine.getTileWidth(index), h = engine.tileHeight;
		if (index < engine.tileCount && index >= 0) {
			imgx = engine.shortsU[index << 1];
			imgy = engine.shortsU[(index << 1) + 1];
		}
		// centered
		if ((engine.shorts[eptr] & 0x800) != 0) {
			imgx -= w >> 1;
			imgy -= h >> 1;
		}
		short adjust = ((engine.shorts[eptr] & 0x200) == 0) ? engine.shorts[eptr + 5]
				: 0;
		if (adjust != 0) {
			x += GameEngine.adjustX(adjust, w);
			y += GameEngine.adjustY(adjust, h);
		}

		// check wrap flag
		if ((engine.shorts[eptr] & 0x400) != 0) {
			for (; (x + imgx) > GameEngine.wrapWidth; x -= (GameEngine.wrapWidth << 1))
				;
			for (; (x + imgx) < -GameEngine.wrapWidth; x += (GameEngine.wrapWidth << 1))
				;

			for (; (y + imgy) > GameEngine.wrapHeight; y -= (GameEngine.wrapHeight << 1))
				;
			for (; (y + imgy) < -GameEngine.wrapHeight; y += (GameEngine.wrapHeight << 1))
				;
		}

		if (0 == eptr) {
			// make this as the camera focus
			engine.cameraX = (short) -((x + imgx) - (GameEngine.wrapWidth >> 1)
					- engine.cameraOffset);
		}

		if (w > 0) {
			if ((engine.shorts[eptr] & 0x2000) != 0) {
				// draw the tile mirrored horizontally, one clipped column at a time
				int colpos = x;
				if (x < GameEngine.wrapWidth && y < GameEngine.wrapHeight
						&& x + w > 0 && y + h > 0) {
					x += imgx; // x is now the image draw position

					int xu = x - w + 1;
					int minx = engine.clipX;
					int maxx = engine.clipX + engine.clipW - 1;

					for (int col = 0; col < w; col++) {

						int clipx = col + x;

						if (clipx < minx || clipx > maxx)
							continue;

						g.setClip(clipx, engine.clipY, 1, engine.clipH);
						engine.drawTile(g, index, xu + (col << 1), y + imgy);
					}
					x = colpos; // restore x
					g.setClip(engine.clipX, engine.clipY, engine.clipW,
							engine.clipH);
				}
			} else { // normal scaled image
				if (x + imgx < GameEngine.wrapWidth
						&& y + imgy < GameEngine.wrapHeight
						&& x + imgx + w > 0 && y + imgy + h > 0)
					engine.drawTile(g, index, x + imgx, y + imgy);
			}
		}

		// render the following elements relative to this one's position
		if (repeat > 0) {
			int diffx = x - engine.offsetX;
			int diffy = y - engine.offsetY;

			engine.offsetX += diffx;
			engine.offsetY += diffy;

			for (int ii = 0; ii < repeat; ii++) {
				index = engine.shorts[eptr
						+ ((eptr == 0) ? 0
								: (((engine.shorts[eptr] & 0x200) != 0) ? 4
										: 6)) + ii];
				engine.drawElement(g, ScriptState.toChar((short) index));
			}

			engine.offsetX -= diffx;
			engine.offsetY -= diffy;
		}

	}

}
