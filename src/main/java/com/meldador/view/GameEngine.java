/*
 * Base for the game loop. Subclasses override the empty on* hooks, and the final wrappers gate
 * those hooks on the halted, resumePending and renderable flags, running them under the shared
 * static lock. start registers the instance, installs a full-screen GameCanvas and calls onStart.
 * pause marks the engine halted with a resume pending and stamps the time. resume clears halted,
 * and the next tick shifts unfinished timers by the paused time and calls onResume before updates
 * continue.
 */
package com.meldador.view;

import com.meldador.OMApp;
import com.meldador.core.Countdown;
import com.meldador.core.ObjectList;
import com.meldador.screen.Screen;
import com.meldador.screen.ScreenManager;

import javax.microedition.lcdui.Graphics;

public abstract class GameEngine {
    public static boolean initialized = false;
    public ScreenManager tasks;
    /**
     * Held while onRender, onKeyPressed, onKeyReleased, the pointer hooks and onUpdate run, so
     * these never overlap.
     */
    public static final Object lock;
    public static GameEngine instance;
    public GameCanvas canvas;
    public boolean renderable;
    public static int screenWidth;
    public static int screenHeight;
    private long lastTime;
    private long elapsed;
    public boolean exiting;
    public boolean halted;
    public boolean inputBlocked;
    private ObjectList timers;
    /**
     * Set by pause and cleared only by tick after the timer shift; while it is set, render draws
     * nothing.
     */
    private boolean resumePending;
    private long pausedAt;

    public void onStart() {
    }

    public void onKeyPressed(int keyMask, int keyCode) {
    }

    public void onKeyReleased(int key) {
    }

    public void onRender(Graphics g) {
    }

    public void onUpdate() {
    }

    public void onPause() {
    }

    public void onExit() {
    }

    public void onPointerPressed(int x, int y) {
    }

    public void onPointerReleased(int x, int y) {
    }

    public void onPointerDragged(int x, int y) {
    }

    public static GameEngine getInstance() {
        return instance;
    }

    /**
     * Deactivates the active screen, if any, and sets currentIndex to -1 so that no screen is
     * current.
     */
    public void resetTasks() {
        Screen s = this.tasks.current();

        if (s != null) {
            s.deactivate();
        }

        this.tasks.currentIndex = -1;
    }

    public final ObjectList getTimers() {
        if (this.timers == null) {
            this.timers = new ObjectList();
        }
        return this.timers;
    }

    static {
        // Default logical screen size; render clips every frame to it.
        GameEngine.screenWidth = 240;
        GameEngine.screenHeight = 298;
        instance = null;
        lock = new Object();
    }

    public GameEngine() {
        super();
        this.tasks = new ScreenManager();
        this.renderable = false;
        this.halted = false;
        this.resumePending = false;
        this.pausedAt = 0L;
        new String();
        this.inputBlocked = false;
        this.timers = new ObjectList();
    }

    public final void start() {
        GameEngine.instance = this;
        this.canvas = new GameCanvas(this);
        OMApp.instance.display.setCurrent(this.canvas);
        this.lastTime = System.currentTimeMillis();
        initialized = false;
        this.canvas.setFullScreenMode(true);
        this.canvas.isDoubleBuffered();
        this.onStart();
    }

    public final void render(final Graphics graphics) {
        if (this.halted) {
            return;
        }
        // No frame is drawn after resume until tick has shifted the timers and called onResume.
        if (this.resumePending) {
            return;
        }
        if (!this.renderable) {
            return;
        }
        synchronized (GameEngine.lock) {
            graphics.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
            this.onRender(graphics);
        }
    }

    public final void pressKey(final int keyMask, final int keyCode) {
        if (this.halted) {
            return;
        }
        // A zero mask with a zero code carries no key and is ignored.
        if (keyMask == 0 && keyCode == 0) {
            return;
        }
        synchronized (GameEngine.lock) {
            this.onKeyPressed(keyMask, keyCode);
        }
    }

    public final void releaseKey(final int keyCode) {
        if (this.halted) {
            return;
        }
        if (keyCode == 0) {
            return;
        }
        synchronized (GameEngine.lock) {
            this.onKeyReleased(keyCode);
        }
    }

    public final void pressPointer(final int x, final int y) {
        synchronized (GameEngine.lock) {
            this.onPointerPressed(x, y);
        }
    }

    public final void releasePointer(final int x, final int y) {
        synchronized (GameEngine.lock) {
            this.onPointerReleased(x, y);
        }
    }

    public final void dragPointer(final int x, final int y) {
        synchronized (GameEngine.lock) {
            this.onPointerDragged(x, y);
        }
    }

    public final void tick() {
        if (this.halted) {
            return;
        }
        if (this.inputBlocked) {
            return;
        }
        if (this.resumePending) {
            // Shift the running timers by the time spent paused.
            final int pausedFor = (int) (System.currentTimeMillis() - this.pausedAt);
            for (int i = 0; i < this.timers.getSize(); ++i) {
                final Countdown countdown = (Countdown) this.timers.get(i);
                if (!countdown.isDone()) {
                    countdown.shift(-pausedFor);
                }
            }
            this.resumePending = false;
            this.onResume();
        }
        synchronized (GameEngine.lock) {
            this.elapsed = System.currentTimeMillis() - this.lastTime;
            // With no milliseconds elapsed the tick is skipped, so onUpdate runs at most once per
            // clock millisecond and lastTime advances only when it does.
            if (this.elapsed <= 0L) {
                return;
            }
            this.lastTime = System.currentTimeMillis();
            this.onUpdate();
        }
    }

    public final void pause() {
        // A second pause while halted is ignored, so onPause runs once and pausedAt keeps the
        // first pause time.
        if (this.halted) {
            return;
        }
        this.onPause();
        this.halted = true;
        this.resumePending = true;
        this.pausedAt = System.currentTimeMillis();
    }

    public final void resume() {
        if (!this.halted) {
            return;
        }
        this.halted = false;
        // Resetting lastTime measures the next elapsed value from the resume instead of from
        // before the pause.
        this.lastTime = System.currentTimeMillis();
    }

    public final void exit() {
        // Pausing first stops input and rendering before onExit runs; if the engine is already
        // halted, onPause is not called again.
        this.pause();
        this.exiting = true;
        this.onExit();
    }

    public void onResume() {
    }
}
