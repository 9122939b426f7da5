package com.meldador.view;

import com.meldador.OMApp;
import com.meldador.engine.GameUtils;
import com.meldador.engine.Stage;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 显示游戏画面和接收用户输入
 */
public final class GameCanvas extends Canvas {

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
			if (GameUtils.isRestartRequested()) {
				pauseApp();
				resumeApp();
				GameUtils.clearRestartRequest();
			}
			// 返回 true 时不绘制游戏画面，保持暂停
			if (GameUtils.paintSuspended(this, g)) {
				if (!engine.paused) {
					pauseApp();
				}
				engine.paused = true;
				return;
			}
			if (needsLayout) {
				needsLayout = false;
				updateBuffer(g);
			}
			if (engine.paused) {
				resumeApp();
			}
			engine.paused = false;
			Graphics gr = g;
			if (backBuffer != null) {
				g = backBuffer.getGraphics();
			}
			if (GameUtils.updateInPaint) {
				engine.updateFrame();
			}
			engine.paintScreen(g);
			if (backBuffer != null) {
				gr.drawImage(backBuffer, 0, 0, 0);
			}

			// 固定尺寸时，将其下方的区域填成黑色
			int cy;
			if (GameUtils.fixedScreenSize && GameUtils.fillBelowScreen
					&& (cy = super.getHeight() - GameUtils.fixedHeight) > 0) {
				gr.setColor(0);
				gr.setClip(0, 0, super.getWidth(), super.getHeight());
				gr.fillRect(0, GameUtils.fixedHeight, super.getWidth(), cy);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private static void resumeApp() {
		try {
			if (OMApp.app.isPaused()) {
				OMApp.app.resumeGame();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private static void pauseApp() {
		try {
			if (!OMApp.app.isPaused() && OMApp.app.isRunning()) {
				OMApp.app.pauseGame();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void updateBuffer(Graphics g) {
		if (GameUtils.fixedScreenSize) {
			GameEngine.width = GameUtils.fixedWidth;
			GameEngine.height = GameUtils.fixedHeight;
		} else if (g != null && GameUtils.useClipSize && GameUtils.clipSizeMode == 1) {
			GameEngine.width = g.getClipWidth();
			GameEngine.height = g.getClipHeight();
		} else {
			GameEngine.width = super.getWidth();
			GameEngine.height = super.getHeight();
		}
		if (GameUtils.doubleBuffered
				&& (backBuffer == null || backBuffer.getWidth() != GameEngine.width
						|| backBuffer.getHeight() != GameEngine.height)) {
			backBuffer = Image.createImage(GameEngine.width, GameEngine.height);
		}
		Stage.screenWidth = (short) GameEngine.width;
		Stage.screenHeight = (short) GameEngine.height;
	}

	protected final void keyPressed(int keycode) {
		if (engine.paused) {
			return;
		}
		try {
			engine.handleKeyPressed(mapKeyCode(keycode), keycode);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 将按键码转换为按键位掩码
	private int mapKeyCode(int keyCode) {
		int key;
		if ((key = GameUtils.translateKeyCode(this, keyCode)) >= Canvas.KEY_NUM0
				&& key <= Canvas.KEY_NUM9) {
			return 4194304 >> key - Canvas.KEY_NUM0;
		}
		if (key == Canvas.KEY_STAR) {
			return 4096;
		}
		if (key == Canvas.KEY_POUND) {
			return 2048;
		}
		if (GameUtils.exitKeyCode != -999
				&& GameUtils.exitKeyCode == key) {
			return 33554432;
		}
		if (key == 1000) {
			return 16777216;
		}
		if (key == 1001) {
			return 8388608;
		}
		try {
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
			engine.handleMenuClose(key);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected final void pointerPressed(int x, int y) {
		if (engine.paused) {
			return;
		}
		try {
			engine.handlePointerPressed(x, y);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected final void pointerReleased(int x, int y) {
		try {
			engine.handlePointerReleased(x, y);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected final void pointerDragged(int x, int y) {
		try {
			engine.handlePointerDragged(x, y);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final void hideNotify() {
		if (!GameUtils.ignoreVisibility) {
			pauseApp();
		}
	}

	public final void showNotify() {
		if (!GameUtils.ignoreVisibility) {
			resumeApp();
		}
	}

}
