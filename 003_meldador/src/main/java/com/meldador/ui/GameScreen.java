package com.meldador.ui;

import com.meldador.config.GameEngine;
import com.meldador.screen.Screen;
import com.meldador.canvas.BaseCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * 游戏主屏幕，持有并驱动游戏引擎
 * 引擎在第一次更新或渲染时创建
 */
public final class GameScreen extends Screen {

    private GameEngine engine = null;

    private void initEngine() {
        if (engine == null) {
            this.engine = new GameEngine();

            int width = BaseCanvas.canvasWidth;
            int height = BaseCanvas.canvasHeight;

            engine.initScript("/layout.ddl", "/trans_english.ddl", width, height);
        }
    }

    public final void resumeEngine() {
        engine.pauseGame();
    }

    public final void pauseEngine() {
        engine.resumeGame();
    }

    public final void updateEngine() {
        if (this.engine == null) {
            this.initEngine();
        }

        engine.update();
    }

    /**
     * @param g 渲染的对象
     */
    public final void renderEngine(Graphics g) {
        if (this.engine == null) {
            this.initEngine();
        }
        engine.paint(g);
    }

    /**
     * 释放屏幕，引擎存在且有游戏状态时发送重启事件
     */
    public final void releaseEngine() {
        super.releaseEngine();

        if (engine != null) {
            if (engine.gameState != null) {
                engine.sendRestartEvent();
            }
        }
    }
}
