/*
 * Wraps one GameEngine that is built only on demand and loaded from two resource files, sized to
 * the screen dimensions held by GameCore. The first startEngine or paintEngine call builds it, and
 * after that each public method forwards to one engine call. updateEngine and suspendEngine have
 * no null check, so one of those two must have run first.
 */
package com.meldador.app;

import com.meldador.game.GameCore;
import com.meldador.grid.GameEngine;
import com.meldador.screen.Screen;

import javax.microedition.lcdui.Graphics;

public final class GameScreen extends Screen {

    private GameEngine engine = null;

    private void initEngine() {
        // Repeats the callers' check so the engine and its resources are loaded at most once.
        if (this.engine == null) {
            this.engine = new GameEngine();
            final int screenWidth = GameCore.screenWidth;
            final int screenHeight = GameCore.screenHeight;
            final String layoutPath = "/layout.ddl";
            final String strategyPath = "/trans_english.ddl";
            this.engine.load(layoutPath, strategyPath,
                    screenWidth, screenHeight);
        }
    }

    public final void updateEngine() {
        this.engine.start();
    }

    public final void suspendEngine() {
        this.engine.tick();
    }

    public final void startEngine() {
        if (this.engine == null) {
            this.initEngine();
        }
        this.engine.onUpdate();
    }

    public final void paintEngine(Graphics graphics) {
        if (this.engine == null) {
            this.initEngine();
        }
        this.engine.onRender(graphics);
    }

    public final void stopEngine() {
        super.stopEngine();
        // stopEngine can run before any update or paint has built the engine, and pause is called
        // only once a session exists.
        if (this.engine != null && this.engine.session != null) {
            this.engine.pause();
        }
    }
}
