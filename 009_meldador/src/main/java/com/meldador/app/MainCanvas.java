/*
 * Drives a ScreenManager stack that begins with a MenuScreen. Each frame advances the stack, lets
 * the current screen step its engine, then advances it again, and rendering paints only the
 * current screen. Key and pointer input skip the stack and go straight to the static
 * GameEngine.initialized, and are dropped while it is null. resetTasks rebuilds the stack through
 * the superclass and then puts a GameScreen on top. Exit stops the current screen, may ask the
 * platform to open GameUtil.exitUrl, then destroys the MIDlet.
 */
package com.meldador.app;

import com.meldador.OMApp;
import com.meldador.game.GameCore;
import com.meldador.grid.GameEngine;
import com.meldador.grid.GameUtil;
import com.meldador.screen.MenuScreen;
import com.meldador.screen.Screen;
import com.meldador.screen.ScreenManager;
import com.meldador.text.BitmapFont;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class MainCanvas extends GameCore {

    public final void onStart() {
        tasks.push(new MenuScreen());
    }

    public final void onRender(Graphics graphics) {
        final ScreenManager tasksL = tasks;
        Graphics gfx = graphics;
        final Screen currentScreen;
        if ((currentScreen = tasksL.current()) != null) {
            currentScreen.paintEngine(gfx);
        }
    }

    public final void onKeyPressed(final int keyCode, int gameAction) {
        if (GameEngine.initialized != null) {
            GameEngine.initialized.onKeyPressed(keyCode, gameAction);
        }
    }

    public final void onKeyReleased(int keyCode) {
        if (GameEngine.initialized != null) {
            // A key release triggers resetTasks on the engine rather than a per-key handler.
            GameEngine.initialized.resetTasks();
        }
    }

    public final void onPointerPressed(final int x, final int y) {
        if (GameEngine.initialized != null) {
            GameEngine.initialized.onPointerPressed(x, y);
        }
    }

    public final void onPointerReleased(final int x, final int y) {
        if (GameEngine.initialized != null) {
            GameEngine
                    .initialized.onPointerReleased(x, y);
        }
    }

    public final void onPointerDragged(final int x, final int y) {
        if (GameEngine.initialized != null) {
            GameEngine.initialized
                    .onPointerDragged(x, y);
        }
    }

    public static void sendEvent(int event, int param1, int param2) {
        if (GameEngine.initialized != null) {
            GameEngine.initialized.handleEvent(
                    7, param1, param2);
        }
    }

    public final void onUpdate() {
        // The stack is updated both before and after the step, so changes the step makes take
        // effect within the same frame.
        tasks.update();
        Screen currentScreen;
        if ((currentScreen = tasks.current()) != null) {
            currentScreen.startEngine();
        }
        tasks.update();
    }

    public final void onExit() {
        // Unlike onRender and onUpdate, this does not check current() for null, so a screen must
        // be on the stack.
        tasks.current().stopEngine();
        if (GameUtil.exitUrl != null) {
            // A failed platform request is swallowed so notifyDestroyed still runs.
            try {
                ((MIDlet) OMApp.instance)
                        .platformRequest(GameUtil.exitUrl);
            } catch (Exception ex) {
            }
        }
        ((MIDlet) OMApp.instance).notifyDestroyed();
    }

    public final void onPause() {
        // Pausing calls the screen's updateEngine, which starts the engine.
        tasks.current().updateEngine();
    }

    public final void onResume() {
        // Resuming calls the screen's suspendEngine, which ticks the engine.
        tasks.current().suspendEngine();
    }

    public final void resetTasks() {
        super.resetTasks();
        // Pushed after the superclass reset, so the GameScreen becomes the current screen.
        tasks.push(new GameScreen());
    }

    private BitmapFont[] fonts;

    public MainCanvas() {
        // Makes this canvas the shared GameCore.instance as soon as it is constructed.
        GameCore.instance = this;
        this.fonts = new BitmapFont[1];
        this.fonts[0] = null;
    }

}
