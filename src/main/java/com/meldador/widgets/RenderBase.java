/*
 * Common type for element renderers; draw paints the record at data_index.
 */
package com.meldador.widgets;

import com.meldador.engine.GameEngine;

import javax.microedition.lcdui.Graphics;

public abstract class RenderBase {
	public abstract void draw(Graphics g, int data_index, GameEngine ge);
}
