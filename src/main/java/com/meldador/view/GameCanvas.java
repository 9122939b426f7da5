/*
 * Hosts the engine on a full-screen canvas. Each paint sizes the off-screen buffer, checks
 * GameUtils hooks that can pause the app or block input, lets the engine tick and render into the
 * buffer, and copies the buffer to the screen. Key codes are turned into single-bit masks, and
 * presses are ignored while the engine's inputBlocked flag is set. In this class only paint sets
 * that flag, so a true result from drawRotateHint blocks presses until a later paint sees it
 * return false.
 */
package com.meldador.view;

import com.meldador.OMApp;
import com.meldador.engine.GameUtils;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 显示游戏画面和接收用户输入
 */
public final class GameCanvas extends Canvas {

	/**
	 * firstPaint forces a second sizing pass with a real Graphics, because the constructor had
	 * none. needsLayout forces one more pass after the first paint that gets past the rotate hint.
	 */
	private boolean firstPaint;
	private boolean needsLayout;
	private final GameEngine engine;
	private Image backBuffer;

	public GameCanvas(GameEngine divine) {
		super();
		engine = divine;
		firstPaint = true;
		needsLayout = true;
		backBuffer = null;
		setFullScreenMode(true);
		// Passing null skips the clip-based branch of updateBuffer until paint supplies a
		// Graphics.
		updateBuffer(null);
	}

	protected final void sizeChanged(int w, int h) {
	}

	public final void paint(Graphics g) {
		try {
			if (firstPaint) {
				firstPaint = false;
				updateBuffer(g);
			}
			// 请求时先暂停再恢复应用
			if (GameUtils.checkTimer()) {
				// When the timer check fires, both helpers run back to back. The timer reset keeps
				// this to once per trigger.
				pauseApp();
				resumeApp();
				GameUtils.resetTimer();
			}
			// 返回 true 时不绘制游戏画面，保持暂停
			if (GameUtils.drawRotateHint(this, g)) {
				// pauseApp runs only when entering the blocked state, not on every blocked paint.
				if (!engine.inputBlocked) {
					pauseApp();
				}
				engine.inputBlocked = true;
				return;
			}
			if (needsLayout) {
				needsLayout = false;
				updateBuffer(g);
			}
			if (engine.inputBlocked) {
				// resumeApp likewise runs once, when the blocked state ends.
				resumeApp();
			}
			engine.inputBlocked = false;
			// gr keeps the screen Graphics; without a buffer, the engine draws straight to the
			// screen.
			Graphics gr = g;
			if (backBuffer != null) {
				g = backBuffer.getGraphics();
			}
			if (GameUtils.if12Enabled) {
				engine.tick();
			}
			engine.render(g);
			if (backBuffer != null) {
				gr.drawImage(backBuffer, 0, 0, 0);
			}

			// 固定尺寸时，将其下方的区域填成黑色
			int cy;
			if (GameUtils.if21Enabled && GameUtils.if208Enabled
					&& (cy = super.getHeight() - GameUtils.if21SecondValue) > 0) {
				// Example: with a canvas height of 320 and a fixed height of 300, cy is 20, so a
				// 20-pixel black band is drawn from y 300. The clip is widened first so the band
				// is not cut short.
				gr.setColor(0);
				gr.setClip(0, 0, super.getWidth(), super.getHeight());
				gr.fillRect(0, GameUtils.if21SecondValue, super.getWidth(), cy);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private static void resumeApp() {
		try {
			if (OMApp.instance.isActive()) {
				OMApp.instance.pauseGame();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private static void pauseApp() {
		try {
			if (!OMApp.instance.isActive() && OMApp.instance.isStarted()) {
				OMApp.instance.resumeGame();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void updateBuffer(Graphics g) {
		// Size comes from the fixed values first. Otherwise it comes from the clip when a Graphics
		// exists and if23Value is 1, and otherwise from the canvas size.
		if (GameUtils.if21Enabled) {
			GameEngine.screenWidth = GameUtils.if21FirstValue;
			GameEngine.screenHeight = GameUtils.if21SecondValue;
		} else if (g != null && GameUtils.if23Enabled && GameUtils.if23Value == 1) {
			GameEngine.screenWidth = g.getClipWidth();
			GameEngine.screenHeight = g.getClipHeight();
		} else {
			GameEngine.screenWidth = super.getWidth();
			GameEngine.screenHeight = super.getHeight();
		}
		// A buffer is created only when buffering is on and none exists or its size differs, so
		// same-size calls reuse it.
		if (GameUtils.if1Enabled
				&& (backBuffer == null || backBuffer.getWidth() != GameEngine.screenWidth
						|| backBuffer.getHeight() != GameEngine.screenHeight)) {
			backBuffer = Image.createImage(GameEngine.screenWidth, GameEngine.screenHeight);
		}
		// Values above 32767 wrap when cast to short.
		com.meldador.engine.GameEngine.screenWidth = (short) GameEngine.screenWidth;
		com.meldador.engine.GameEngine.screenHeight = (short) GameEngine.screenHeight;
	}

	protected final void keyPressed(int keycode) {
		if (engine.inputBlocked) {
			return;
		}
		try {
			engine.pressKey(mapKeyCode(keycode), keycode);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 将按键码转换为按键位掩码
	private int mapKeyCode(int keyCode) {
		int key;
		// Digits shift 4194304 right by the digit value: key 0 gives 4194304, and key 9 gives
		// 8192.
		if ((key = GameUtils.mapKey(this, keyCode)) >= Canvas.KEY_NUM0
				&& key <= Canvas.KEY_NUM9) {
			return 4194304 >> key - Canvas.KEY_NUM0;
		}
		if (key == Canvas.KEY_STAR) {
			return 4096;
		}
		if (key == Canvas.KEY_POUND) {
			return 2048;
		}
		// An if288Value of -999 turns this match off.
		if (GameUtils.if288Value != -999
				&& GameUtils.if288Value == key) {
			return 33554432;
		}
		if (key == 1000) {
			return 16777216;
		}
		if (key == 1001) {
			return 8388608;
		}
		try {
			// If getGameAction throws, the switch runs on the key code itself. Any unmatched value
			// yields 0.
			key = super.getGameAction(key);
		} catch (Exception ex) {
		}
		switch (key) {
		case Canvas.LEFT:
			return 268435456;
		case Canvas.RIGHT:
			return 134217728;
		case Canvas.UP:
			return 1073741824;
		case Canvas.DOWN:
			return 536870912;
		case Canvas.FIRE:
			return 67108864;
		default:
			return 0;
		}
	}

	protected final void keyReleased(int key) {
		try {
			// Releases are sent even while input is blocked, and they pass the raw key code, not a
			// mask.
			engine.releaseKey(key);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected final void pointerPressed(int x, int y) {
		if (engine.inputBlocked) {
			return;
		}
		try {
			engine.pressPointer(x, y);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected final void pointerReleased(int x, int y) {
		try {
			engine.releasePointer(x, y);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected final void pointerDragged(int x, int y) {
		try {
			engine.dragPointer(x, y);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final void hideNotify() {
		// When if225Enabled is set, visibility changes call neither helper.
		if (!GameUtils.if225Enabled) {
			pauseApp();
		}
	}

	public final void showNotify() {
		if (!GameUtils.if225Enabled) {
			resumeApp();
		}
	}

}
