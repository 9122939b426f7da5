package com.meldador.element;

import com.meldador.grid.GameEngine;

import javax.microedition.lcdui.Graphics;

public abstract class Element {
	public abstract void draw(Graphics g, int data_index, GameEngine ge);
}
