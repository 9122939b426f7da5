/*
 * Hosts the game's screens on one canvas. Drawing goes to the screen manager's current screen,
 * while key and pointer input skips the screens and goes to the static GameEngine instance
 * whenever one exists. Lifecycle calls such as pause, resume, hide and exit act on the current
 * screen, and startGame and showMainMenu replace that screen. The constructor publishes this
 * object through the static BaseCanvas.instance field.
 */
package com.meldador.ui;

import com.meldador.OMApp;
import com.meldador.config.GameConfig;
import com.meldador.config.GameEngine;
import com.meldador.screen.ScreenManager;
import com.meldador.screen.Screen;
import com.meldador.screen.MenuScreen;
import com.meldador.canvas.BaseCanvas;
import com.meldador.layer.Layer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * 游戏画布实现类
 * 管理各游戏屏幕，并把输入事件转发给游戏引擎
 */
public final class AppCanvas extends BaseCanvas {

    private Layer[] layers;

    public AppCanvas() {
        //让BaseCanvas的实例指向此对象
        BaseCanvas.instance = this;
        //只有一个空位的图层数组
        layers = new Layer[1];
        // The single slot starts empty, so no layer is installed when the canvas is built.
        layers[0] = null;
    }

    /**
     * 开始游戏（切换到菜单屏幕）
     */
    public final void startGame() {
        screenManager.setScreen(new MenuScreen());
    }

    /**
     * 渲染画面
     * @param g 渲染的对象
     */
    public final void renderFrame(Graphics g) {
        ScreenManager ScreenManager = screenManager;
        Graphics g2 = g;
        ScreenManager ScreenManager2 = ScreenManager;
        Screen screen;

        // Nothing is drawn while no screen is set, for example before startGame has run.
        if ((screen = ScreenManager.getCurrentScreen()) != null) {
            screen.renderEngine(g2);
        }
    }

    /**
     * 将按键事件转发给游戏引擎
     * @param keyCode 某键
     * @param gameKeyCode 功能键
     */
    public final void keyPressed(int keyCode, int gameKeyCode) {
        // Input that arrives before the engine instance exists is dropped rather than queued.
        if (GameEngine.instance != null)
            GameEngine.instance.keyPressed(keyCode, gameKeyCode);
    }

    /**
     * 通知游戏引擎取消指针操作
     * @param keyCode 某键
     */
    public final void onKeyReleased(int keyCode) {
        // The released key code is ignored, and any key release cancels the current pointer
        // action.
        if (GameEngine.instance != null)
            GameEngine.instance.cancelPointer();
    }

    /**
     * 指针拖动，转发给游戏引擎
     * @param x x坐标
     * @param y y坐标
     */
    public final void onPointerDragged(int x, int y) {
        if (GameEngine.instance != null)
            GameEngine.instance.pointerDragged(x, y);
    }

    /**
     * 指针释放，转发给游戏引擎
     * @param x x坐标
     * @param y y坐标
     */
    public final void onPointerReleased(int x, int y) {
        if (GameEngine.instance != null)
            GameEngine.instance.pointerReleased(x, y);
    }

    /**
     * 指针移动，转发给游戏引擎
     * @param x x坐标
     * @param y y坐标
     */
    public final void pointerMoved(int x, int y) {
        if (GameEngine.instance != null)
            GameEngine.instance.pointerMoved(x, y);
    }

    /**
     * 向游戏引擎发送事件，事件类型固定为7
     * @param type 事件类型（未使用）
     * @param x x坐标
     * @param y y坐标
     */
    public static void sendEvent(int type, int x, int y) {
        if (GameEngine.instance != null)
            GameEngine.instance.sendEvent(7, x, y);
    }

    /**
     * 调用屏幕管理器并更新当前屏幕
     */
    public final void pauseGame() {
        // The order is: pause all screens, update the current screen once, then pause all screens
        // again.
        ScreenManager ScreenManager;
        (ScreenManager = screenManager).pauseAll();

        Screen screen;

        if ((screen = ScreenManager.getCurrentScreen()) != null) {
            screen.updateEngine();
        }

        ScreenManager.pauseAll();
    }

    /**
     * 切换到游戏屏幕
     */
    public final void showMainMenu() {
        super.showMainMenu();
        screenManager.setScreen(new com.meldador.ui.GameScreen());
    }

    /**
     * 退出游戏
     */
    public final void exitApp() {
        // The current screen's engine is released before the platform request and before
        // notifyDestroyed, which assumes a screen has been set.
        screenManager.getCurrentScreen().releaseEngine();
        // The config name is handed to platformRequest only when it is set, and any exception is
        // swallowed so notifyDestroyed still runs.
        if (GameConfig.configName != null) {
            try {
                ((MIDlet)OMApp.midlet).platformRequest(GameConfig.configName);
            }
            catch (Exception e) {
            }
        }
        ((MIDlet)OMApp.midlet).notifyDestroyed();
    }

    /**
     * 恢复当前屏幕
     */
    public final void resumeScreen() {
        // With no current screen set, this call throws a NullPointerException.
        screenManager.getCurrentScreen().resumeEngine();

    }

    /**
     * 暂停当前屏幕
     */
    public final void hideScreen() {
        // Like resumeScreen, this needs a current screen to be set.
        screenManager.getCurrentScreen().pauseEngine();

    }
}
