/*
 * Renderer for elements that draw nothing; draw ignores all its arguments.
 */
package com.meldador.widgets;

import com.meldador.engine.GameEngine;

import javax.microedition.lcdui.Graphics;

public final class IconRender extends RenderBase {
	public final void draw(Graphics g, int data_index, GameEngine ge) {
		// Empty implementation
	}
}
