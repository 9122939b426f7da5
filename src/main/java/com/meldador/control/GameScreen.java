/*
 * Wraps a GameEngine in a screen and builds it lazily, so the first activate or paint call creates
 * it with the layout and translation resources and the view's screen size. Later, activate updates
 * that same engine and paint renders it. The pause and resume methods call the engine directly, so
 * they need it to exist already.
 */
package com.meldador.control;

import com.meldador.engine.GameEngine;
import com.meldador.screen.Screen;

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

            // The size is read from the view's static fields when the engine is created, so later
            // changes to those fields do not reach it.
            int width = com.meldador.view.GameEngine.screenWidth;
            int height = com.meldador.view.GameEngine.screenHeight;

            engine.init("/layout.ddl", "/trans_english.ddl", width, height);
        }
    }

    public final void pause() {
        engine.pause();
    }

    public final void resume() {
        engine.resume();
    }

    public final void activate() {
        if (this.engine == null) {
            this.initEngine();
        }

        engine.update();
    }

    /**
     * @param g 渲染的对象
     */
    public final void paint(Graphics g) {
        if (this.engine == null) {
            this.initEngine();
        }
        engine.render(g);
    }

    /**
     * 释放屏幕，引擎存在且有游戏状态时发送重启事件
     */
    public final void destroy() {
        super.destroy();

        // The refresh runs only for an engine that was created and has a world.
        if (engine != null) {
            if (engine.world != null) {
                engine.refresh();
            }
        }
    }
}
