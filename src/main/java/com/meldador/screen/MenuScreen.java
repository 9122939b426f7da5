/*
 * A plain black screen that resets the engine's tasks on its first activate call; every later call
 * does nothing.
 */
package com.meldador.screen;

import com.meldador.view.GameEngine;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends Screen {

	private boolean started;

	public MenuScreen() {
		started = false;
	}

	public final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
	}

	// 第一次更新时进入游戏画面
	public final void activate() {
		if (!started) {
			started = true;
			GameEngine.getInstance().resetTasks();
		}
	}
}
