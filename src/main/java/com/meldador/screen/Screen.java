/*
 * Screens must paint and activate; pause, resume, destroy and deactivate default to doing nothing.
 */
package com.meldador.screen;

import javax.microedition.lcdui.Graphics;

public abstract class Screen {

	public abstract void paint(Graphics g);

	// 每帧调用一次
	public abstract void activate();

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}

	public void deactivate() {
	}
}
