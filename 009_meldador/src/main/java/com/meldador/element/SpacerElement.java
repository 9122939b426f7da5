package com.meldador.element;

import com.meldador.grid.GameEngine;

import javax.microedition.lcdui.Graphics;

public final class SpacerElement extends Element {
	public final void draw(Graphics g, int data_index, GameEngine ge) {
		// A spacer draws nothing
	}
}
