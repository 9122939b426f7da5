package com.meldador.widgets;

import com.meldador.engine.GameEngine;

import javax.microedition.lcdui.Graphics;

/**
 * Draws a shape element whose kind is flag >> 11: 0-4 map to Graphics primitives, 5 draws gradient
 * rows, 6 gradient columns and 7 sheared gradient rows.
 */
public final class ButtonRender extends RenderBase {
	public final void draw(Graphics g, int data_index, GameEngine ge) {
		// Get some data
		short[] data = ge.shortData;
		
		// Make sure the shape element is enabled
		short flag = data[data_index];
		if ((flag & 0x100) != 0) return;
		
		// Get the dimensions
		int x1 = ge.drawOffsetX + data[data_index + 1];
		int y1 = GameEngine.scaleY(data[data_index + 2]) + ge.drawOffsetY;
		int x2 = ge.drawOffsetX + data[data_index + 3];
		int y2 = GameEngine.scaleY(data[data_index + 4]) + ge.drawOffsetY;
		
		// See if the shape is within the drawaing area, if not, don't draw it
		if ((flag >> 11) == 7) {
			// account for the horizontal shift
			int start = data[data_index+7];
			// For kind 7 the shear in +7 can move the shape either way, so culling widens by its
			// absolute value.
			if (start < 0) start = -start;
			
			if (x1 - start > GameEngine.screenWidth || x2 + start < 0) return;
		} else {
			if (x1 > GameEngine.screenWidth || x2 < 0) return;
		}
		
		// Calculate the width and height
		int width = x2-x1;
		int height = y2-y1;
		
		// Set the color for the shape
		g.setColor(data[data_index + 5] | (data[data_index + 6] << 15));
		
		switch(flag >> 11) {
		case 0:
			g.drawLine(x1, y1, x2, y2);
			break;
		case 1:
			g.drawRect(x1, y1, width, height);
			break;
		case 2:
			g.fillRect(x1, y1, width, height);
			break;
		case 3:
			g.drawArc(x1, y1, width, height, data[data_index + 7], data[data_index + 8]);
			break;
		case 4:
			g.fillArc(x1, y1, width, height, data[data_index + 7], data[data_index + 8]);
			break;
		case 5:
		case 6:
		case 7:
		{
			// Gradient start color, one channel per component
			int start_color = data[data_index + 5] | (data[data_index + 6] << 15);
			// Each 8-bit channel is moved to bits 23-30, leaving 23 fraction bits for the per-step
			// increments. For example, red 0x80 becomes 0x40000000.
			int start_red = (start_color << 7) & 0x7f800000;
			int start_green = (start_color << 15) & 0x7f800000;
			int start_blue = (start_color << 23) & 0x7f800000;
			
			// Gradient details
			int end_color = data[data_index + 9] | (data[data_index + 10] << 15);
			int end_red = (end_color << 7) & 0x7f800000;
			int end_green = (end_color << 15) & 0x7f800000;
			int end_blue = (end_color << 23) & 0x7f800000;
			
			int steps;
			if (((flag >> 11) == 5) || ((flag >> 11) == 7)) {
				// Steps count both end pixels, so a zero height still divides by 1.
				steps = height + 1;
			} else {
				steps = width + 1;
			}
			
			int diff_red = (end_red - start_red) / steps;
			int diff_green = (end_green - start_green) / steps;
			int diff_blue = (end_blue - start_blue) / steps;
			
			if (((flag >> 11) == 5) || ((flag >> 11) == 7)) {
				short a = 0;
				short b = 0;
				if ((flag >> 11) == 7) {
					a = data[data_index + 7];
					b = data[data_index + 8];
				}
				
				// Horizontal shift per line in 16.16 fixed point
				int a_offset = (height != 0) ? (a << 16) / height : 0;
				int prev_right_x = 0;
				
				// The bottom is clamped to the screen before b extends it.
				if (y2 > GameEngine.screenHeight) {
					y2 = GameEngine.screenHeight;
				}
				if (b > 0) {
					y2 += b;
				}
				
				for (int y = y1; y <= y2; y++) {
					// Set the color for the current line. Bit shift it over to place it in the correct place.
					g.setColor((start_red & 0x7f800000) >> 7 | (start_green & 0x7f800000) >> 15 | (start_blue & 0x7f800000) >> 23);
					
					start_red += diff_red;
					start_green += diff_green;
					start_blue += diff_blue;
					
					// Take care of the offset
					int r_off = prev_right_x >> 16;
					prev_right_x += a_offset;
					
					// Each row slopes down by b pixels and is offset by the accumulated shear.
					g.drawLine(x1 + r_off, y, x2 + r_off, y + b);
				}
			} else {
				// Columns stop at the screen's right edge, so the colour never reaches its end
				// value on clipped columns.
				if (x2 > GameEngine.screenWidth) {
					x2 = GameEngine.screenWidth;
				}
				for (int x = x1; x <= x2; x++) {
					g.setColor((start_red & 0x7f800000) >> 7 | (start_green & 0x7f800000) >> 15 | (start_blue & 0x7f800000) >> 23);

					start_red += diff_red;
					start_green += diff_green;
					start_blue += diff_blue;
		
					g.drawLine(x, y1, x, y2);
				}
			}
			break;
		}
		default:
			break;
		}
	}
}
