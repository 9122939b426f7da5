/*
 * Drives a stack of screens kept in the inherited tasks manager. Rendering, pausing and exit go to
 * the current screen, while key and pointer input is forwarded to the static
 * com.meldador.engine.GameEngine instance when one is set. Starting pushes a menu screen, and
 * resetTasks pushes a game screen after the parent reset. Exit destroys the current screen, may
 * issue a platform request, and then ends the midlet.
 */
package com.meldador.control;

import com.meldador.OMApp;
import com.meldador.engine.GameUtils;
import com.meldador.ui.FontResource;
import com.meldador.screen.MenuScreen;
import com.meldador.screen.Screen;
import com.meldador.screen.ScreenManager;
import com.meldador.view.GameEngine;

import javax.microedition.lcdui.Graphics;

/**
 * 控制所有画面和用户输入
 */
public final class GameController extends GameEngine {

	// 屏幕
	private FontResource[] screens;

	public GameController() {
		// Publishes this object through the instance field; the one-slot screens array starts with
		// a null entry.
		instance = this;
		screens = new FontResource[1];
		screens[0] = null;
	}

	// 显示菜单列表
	public final void onStart() {
		tasks.push(new MenuScreen());
	}

	public final void onRender(Graphics g) {
		Screen s = super.tasks.current();
		if (s != null) {
			s.paint(g);
		}
	}

	public final void onKeyPressed(int key, int rawKeyCode) {
		// Each input handler does nothing until the engine-side instance exists, so earlier input
		// is dropped.
		if (com.meldador.engine.GameEngine.instance != null) {
			com.meldador.engine.GameEngine.instance.onKeyPress(key, rawKeyCode);
		}
	}

	public final void onKeyReleased(int key) {
		if (com.meldador.engine.GameEngine.instance != null) {
			com.meldador.engine.GameEngine.instance.onKeyRelease();
		}
	}

	public final void onPointerPressed(int x, int y) {
		if (com.meldador.engine.GameEngine.instance != null) {
			com.meldador.engine.GameEngine.instance.onPointerPressed(x, y);
		}
	}

	public final void onPointerReleased(int x, int y) {
		if (com.meldador.engine.GameEngine.instance != null) {
			com.meldador.engine.GameEngine.instance.onPointerReleased(x, y);
		}
	}

	public final void onPointerDragged(int x, int y) {
		if (com.meldador.engine.GameEngine.instance != null) {
			com.meldador.engine.GameEngine.instance.onPointerDragged(x, y);
		}
	}

	public static void handleEvent(int eventID, int arg1, int arg2) {
		if (com.meldador.engine.GameEngine.instance != null) {
			// The dispatched code is 7 whatever eventID holds; only arg1 and arg2 are passed on.
			com.meldador.engine.GameEngine.instance.dispatchEventPointer(7, arg1, arg2);
		}
	}

	// 关闭当前画面
	public final void onUpdate() {
		ScreenManager screenManager = super.tasks;
		// The first pop uncovers a screen, which is activated; the second pop then removes that
		// same screen too.
		screenManager.pop();
		Screen s = screenManager.current();
		if (s != null) {
			s.activate();
		}
		screenManager.pop();
	}

	// 开始游戏
	public final void resetTasks() {
		// The parent reset runs first, so the game screen is pushed onto the freshly reset stack.
		super.resetTasks();
		super.tasks.push(new GameScreen());
	}

	// 结束游戏
	public final void onExit() {
		Screen s = super.tasks.current();
		if (s != null) {
			s.destroy();
		}
		if (GameUtils.configName != null) {
			// Any exception from the platform request is swallowed, so notifyDestroyed still runs.
			try {
				OMApp.instance.platformRequest(GameUtils.configName);
			} catch (Exception ex) {
			}
		}
		OMApp.instance.notifyDestroyed();
	}

	public final void onPause() {
		Screen s = super.tasks.current();
		if (s != null) {
			s.pause();
		}
	}

	public final void onResume() {
		super.tasks.current().resume();
	}
}
