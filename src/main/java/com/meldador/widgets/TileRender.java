package com.meldador.widgets;

import com.meldador.engine.GameEngine;

import javax.microedition.lcdui.Graphics;

/**
 * Draws rows of repeated tiles, with optional start and end cap images on each row.
 */
public final class TileRender extends RenderBase {
	public final void draw(Graphics g, int data_index, GameEngine ge) {
		// Get some data
		short[] data = ge.shortData;
		
		// Make sure the tile element is enabled
		short flag = data[data_index];
		if ((flag & 0x100) != 0) return;
		
		// Get the tile info
		int start_tile = -1;
		int end_tile = -1;
		short mid_width = 0;
		short mid_height = 0;
		
		int tile = data[data_index + 3] - 1;
		// Flag 0x200 enables caps and 0x800 gives an explicit tile size. A size of 0 falls back to
		// the image size.
		if ((flag & 0x200) != 0) {
			start_tile = data[data_index + 6] - 1;
			end_tile = data[data_index + 7] - 1;
		}
		if ((flag & 0x800) != 0) {
			mid_width = data[data_index + 8];
			mid_height = data[data_index + 9];
		}
		
		// Get the default tile size, if necessary
		short default_width = ge.getImageSize(tile);
		if (mid_width == 0) mid_width = default_width;
		if (mid_height == 0) mid_height = ge.imageHeight;
		
		// Use the tile's advance value for the start and end tiles
		int start_advance = ge.getImageWidth(start_tile);
		int end_advance = ge.getImageWidth(end_tile);
		
		// A non-positive tile size would stop rows or columns from advancing, so nothing is drawn.
		if (mid_width <= 0 || mid_height <= 0) {
			return;
		}
		
		// Compute the box boundaries
		int box_x = ge.drawOffsetX + data[data_index + 1];
		int box_y = ge.drawOffsetY + GameEngine.scaleY(data[data_index + 2]);

		// Wrap the position back onto the screen
		if ((flag & 0x400) != 0) {
			// Wrapping steps by two screen sizes until the box lies within one screen size of the
			// origin.
			while (box_x > GameEngine.screenWidth) {
				box_x -= GameEngine.screenWidth<<1;
			}
			while (box_x < -GameEngine.screenWidth) {
				box_x += GameEngine.screenWidth<<1;
			}
			while (box_y > GameEngine.screenHeight) {
				box_y -= GameEngine.screenHeight<<1;
			}
			while (box_y < -GameEngine.screenHeight) {
				box_y += GameEngine.screenHeight<<1;
			}
		}
		
		// Save the current clipping region
		int clip_x = g.getClipX();
		int clip_y = g.getClipY();
		int clip_width = g.getClipWidth();
		int clip_height = g.getClipHeight();
		
		// Find the height covered by the rows
		int rows = data[data_index + 5];
		// The clip keeps the caller's x and width but covers exactly the scaled height of the
		// rows.
		int box = GameEngine.scaleY(rows * mid_height);
		
		// Clip the area we want to draw to
		g.setClip(clip_x, box_y, clip_width, box);
		
		// Find the number of rows needed to cover the drawing area
		if (GameEngine.scaleY(100) > 100) {
			// When scaling enlarges, rows are recounted to fill the scaled clip. For example, 3
			// rows of 16 at 1.5x give a 72-pixel clip and 5 rows.
			rows = box / mid_height + 1;
		}
		
		// Set some values for the tile drawing loop
		int tile_count = data[data_index + 4];
		int tile_x;
		
		// Main drawing loop
		for (int y = 0; y < rows; y++) {
			tile_x = box_x;
			// Rows past the bottom end the loop. Rows above the top are skipped but still advance
			// box_y.
			if (box_y >= GameEngine.screenHeight) {
				// we're beyond the ends of the screen, stop drawing.
				break;
			} else if (box_y + mid_height <= 0) {
				// We haven't reached the screen yet, continue to the next row
			} else {
				// we're on screen, draw a row
				for (int col = 0; col < tile_count && tile_x <= GameEngine.screenWidth; col++) {
					// The first column uses the start cap when present. The last column uses the
					// end cap only when its index is above 0.
					if (col == 0 && start_tile >= 0) {
						// Positions advance even for off-screen tiles, so later columns stay
						// aligned.
						if (tile_x + start_advance > 0) {
							// We're on the screen, draw the start tile
							ge.drawImageAt(g, start_tile, tile_x, box_y);
						}
						// Increment the current tile position, even if we're not drawing
						tile_x += start_advance;
					} else if (col == tile_count-1 && end_tile > 0) {
						if (tile_x + end_advance > 0) {
							// We're on the screen, draw the end tile
							ge.drawImageAt(g, end_tile, tile_x, box_y);
						}
						// Increment the current tile position, even if we're not drawing
						tile_x += end_advance;
					} else {
						if (tile_x + mid_width > 0) {
							// We're on the screen, draw the middle tile
							ge.drawImageAt(g, tile, tile_x, box_y);
						}
						// Increment the current tile position, even if we're not drawing
						tile_x += mid_width;
					}
				}
			}
			// Increment the current row position
			box_y += mid_height;
		}
		
		// Put the clipping back
		g.setClip(clip_x, clip_y, clip_width, clip_height);
	}
}
