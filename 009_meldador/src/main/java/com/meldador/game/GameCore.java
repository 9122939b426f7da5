package com.meldador.game;

import com.meldador.OMApp;
import com.meldador.core.Countdown;
import com.meldador.core.KeyDispatcher;
import com.meldador.core.ObjectList;
import com.meldador.core.Screen;
import com.meldador.core.ScreenManager;

import javax.microedition.lcdui.Graphics;

public abstract class GameCore {
    public static boolean initialized = false;
    public ScreenManager tasks;
    public static final Object lock;
    public static GameCore instance;
    public GameCanvas canvas;
    public boolean renderable;
    public static int screenWidth;
    public static int screenHeight;
    private long lastTime;
    private long elapsed;
    public boolean exiting;
    private boolean halted;
    public boolean inputBlocked;
    private ObjectList timers;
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

    public static GameCore getInstance() {
        return instance;
    }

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
        GameCore.screenWidth = 240;
        GameCore.screenHeight = 298;
        instance = null;
        lock = new Object();
    }

    public GameCore() {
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
        GameCore.instance = this;
        this.canvas = new GameCanvas(this);
        OMApp.instance.display.setCurrent(this.canvas);
        this.lastTime = System.currentTimeMillis();
        final GameCore gameCore = this;
        final int screenWidth = GameCore.screenWidth;
        final int screenHeight = GameCore.screenHeight;
        GameCore.screenWidth = screenWidth;
        GameCore.screenHeight = screenHeight;
        initialized = false;
        gameCore.canvas.setFullScreenMode(true);
        gameCore.canvas.isDoubleBuffered();
        this.onStart();
    }

    public final void render(final Graphics graphics) {
        if (this.halted) {
            return;
        }
        if (this.resumePending) {
            return;
        }
        if (!this.renderable) {
            return;
        }
        synchronized (GameCore.lock) {
            graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            this.onRender(graphics);
        }
    }

    public final void pressKey(final int keyMask, final int keyCode) {
        if (this.halted) {
            return;
        }
        if (keyMask == 0 && keyCode == 0) {
            return;
        }
        synchronized (GameCore.lock) {
            this.onKeyPressed(keyMask, keyCode);
            KeyDispatcher.press(keyMask);
        }
    }

    public final void releaseKey(final int keyCode) {
        if (this.halted) {
            return;
        }
        if (keyCode == 0) {
            return;
        }
        synchronized (GameCore.lock) {
            this.onKeyReleased(keyCode);
            KeyDispatcher.release(keyCode);
            KeyDispatcher.clear();
        }
    }

    public final void pressPointer(final int x, final int y) {
        synchronized (GameCore.lock) {
            this.onPointerPressed(x, y);
        }
    }

    public final void releasePointer(final int x, final int y) {
        synchronized (GameCore.lock) {
            this.onPointerReleased(x, y);
        }
    }

    public final void dragPointer(final int x, final int y) {
        synchronized (GameCore.lock) {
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
            final long currentTimeMillis;
            final int pausedFor = (int) ((currentTimeMillis = System.currentTimeMillis()) - this.pausedAt);
            for (int i = 0; i < this.timers.size(); ++i) {
                final Countdown countdown;
                if (!(countdown = (Countdown) this.timers.get(i)).isDone()) {
                    countdown.shift(-pausedFor);
                }
            }
            this.resumePending = false;
            this.onResume();
        }
        synchronized (GameCore.lock) {
            this.elapsed = System.currentTimeMillis() - this.lastTime;
            if (this.elapsed <= 0L) {
                return;
            }
            this.lastTime = System.currentTimeMillis();
            this.onUpdate();
        }
    }

    public final void pause() {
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
        final GameCore gameCore = this;
        final long currentTimeMillis = System.currentTimeMillis();
        gameCore.lastTime = currentTimeMillis;
    }

    public final void exit() {
        this.pause();
        this.exiting = true;
        this.onExit();
    }

    public void onResume() {
    }
}
