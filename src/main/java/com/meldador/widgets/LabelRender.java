package com.meldador.widgets;

import com.meldador.engine.GameEngine;

import javax.microedition.lcdui.Graphics;

/**
 * Draws a number with digit images. The image at tile_start + d must show digit d.
 */
public final class LabelRender extends LabelItem {
	public final void draw(Graphics g, int data_index, GameEngine ge) {
		// Get some data
		short[] data = ge.shortData;
		
		// Make sure the number element is enabled
		short flag = data[data_index];
		if ((flag & 0x100) != 0) return;

		// Retrieve the number valie from the data array.
		int number = data[data_index + 13] | (data[data_index + 14] << 15);
		
		// Initialize a bunch of variables
		int tile_start = data[data_index + 5] - 1;
		int tile_x = data[data_index + 1] + ge.drawOffsetX;
		int tile_y = data[data_index + 2] + ge.drawOffsetY;
		short tile_adv = data[data_index + 11];
		short tile_inc = data[data_index + 12];
		
		// Digits advance by at least 1 pixel beyond their image width.
		if (tile_adv < 1) tile_adv = 1;
		
		// Initialize the digit array
		int[] digits = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		
		//unpack the value into a digit array
		// We ALWAYS have a 10 digit native int in Java
		int mul = 1000000000;
		int p_digit = 9;
		
		// Leading zeros are skipped. For 305 drawing starts at digit 7, and for 0 only the last
		// digit is drawn.
		for (int i = 0; i < 10; i++) {
			digits[i] = number / mul;
			number -= digits[i] * mul;
			
			if (digits[i] > 0 && p_digit == 9) p_digit = i;
			
			mul /= 10;
		}
		
		// Render the digits
		for (int i = p_digit; i < 10; i++) {
			ge.drawImageAt(g, tile_start+digits[i], tile_x, tile_y);
			tile_x += tile_adv + ge.getImageWidth(tile_start + digits[i]);
			tile_y += tile_inc;
		}
	}
}
