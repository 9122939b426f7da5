package com.meldador.control;

import com.meldador.OMApp;
import com.meldador.engine.GameUtils;
import com.meldador.engine.Stage;
import com.meldador.resource.FontResource;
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
		instance = this;
		screens = new FontResource[1];
		screens[0] = null;
	}

	// 显示菜单列表
	public final void showMenu() {
		screenManager.push(new MenuScreen());
	}

	public final void paintContent(Graphics g) {
		Screen s = super.screenManager.current();
		if (s != null) {
			s.paint(g);
		}
	}

	public final void dispatchKeyPressed(int key, int rawKeyCode) {
		if (Stage.inputHandler != null) {
			Stage.inputHandler.onKeyPress(key, rawKeyCode);
		}
	}

	public final void dispatchKeyReleased(int key) {
		if (Stage.inputHandler != null) {
			Stage.inputHandler.onKeyRelease();
		}
	}

	public final void dispatchPointerPressed(int x, int y) {
		if (Stage.inputHandler != null) {
			Stage.inputHandler.onPointerPressed(x, y);
		}
	}

	public final void dispatchPointerReleased(int x, int y) {
		if (Stage.inputHandler != null) {
			Stage.inputHandler.onPointerReleased(x, y);
		}
	}

	public final void dispatchPointerDragged(int x, int y) {
		if (Stage.inputHandler != null) {
			Stage.inputHandler.onPointerDragged(x, y);
		}
	}

	public static void handleEvent(int eventID, int arg1, int arg2) {
		if (Stage.inputHandler != null) {
			Stage.inputHandler.handlePointerAction(7, arg1, arg2);
		}
	}

	// 关闭当前画面
	public final void closeScreen() {
		ScreenManager screenManager = super.screenManager;
		screenManager.pop();
		Screen s = screenManager.current();
		if (s != null) {
			s.activate();
		}
		screenManager.pop();
	}

	// 开始游戏
	public final void showGame() {
		super.showGame();
		super.screenManager.push(new GameScreen());
	}

	// 结束游戏
	public final void exitApp() {
		Screen s = super.screenManager.current();
		s.destroy();
		if (GameUtils.returnEntryUrl != null) {
			try {
				OMApp.app.platformRequest(GameUtils.returnEntryUrl);
			} catch (Exception ex) {
			}
		}
		OMApp.app.notifyDestroyed();
	}

	public final void pauseScreen() {
		super.screenManager.current().pause();
	}

	public final void resumeScreen() {
		super.screenManager.current().resume();
	}
}
