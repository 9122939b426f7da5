package com.meldador;

import com.meldador.core.GameSession;
import com.meldador.core.GameConfig;
import com.meldador.engine.GameEngine;
import com.meldador.factory.GameFactory;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class OMApp extends MIDlet implements Runnable {

    private long lastTickTime = 0;
    private static long elapsedTime = 0;
    public Display display;
    public GameEngine controller;
    private Thread gameThread;
    private boolean active;
    public static OMApp instance;
    private boolean started = false;

    public OMApp() {
	GameConfig.init();
	instance = this;
	display = Display.getDisplay(this);
	controller = GameFactory.create();
	active = true;
    }

    public void startApp() {
	try {
	    if (started) {
		if (GameConfig.supportsPause) {
		    pauseGame();
		}
		return;
	    }
	    synchronized (GameEngine.lock) {
		started = true;
		if (GameConfig.useCallSerially) {
		    Display.getDisplay(this).callSerially(this);
		} else {
		    gameThread = new Thread(this);
		    gameThread.start();
		}
		controller.start();
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public final boolean isStarted() {
	if (started) {
	    return true;
	} else {
	    return false;
	}
    }

    public final void pauseGame() {
	synchronized (GameEngine.lock) {
	    active = false;
	    controller.pause();
	}
    }

    public final void resumeGame() {
	try {
	    synchronized (GameEngine.lock) {
		GameSession.refresh();
		active = true;
		controller.resume();
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public void pauseApp() {
	if (GameConfig.supportsPause) {
	    resumeGame();
	}
    }

    public final boolean isActive() {
	return active;
    }

    public void destroyApp(boolean unconditional) {
	if (GameConfig.exitOnDestroy) {
	    if (GameConfig.exitUrl != null) {
		try {
		    platformRequest(GameConfig.exitUrl);
		} catch (Exception e) {
		}
	    }
	    notifyDestroyed();
	    return;
	}
	synchronized (GameEngine.lock) {
	    started = false;
	    controller.destroy();
	}
    }

    public void run() {
	try {
	    boolean go = false;
	    while (!go) {
		controller.tick();
		controller.painting = true;
		((Canvas) controller.canvas).repaint();
		((Canvas) controller.canvas).serviceRepaints();
		controller.painting = false;
		long currentTime = System.currentTimeMillis();
		try {
		    if (GameConfig.useFixedSleep) {
			Thread.sleep(GameConfig.sleepInterval);
		    } else {
			// keep at least 100 ms between ticks
			elapsedTime = currentTime - lastTickTime;
			if (elapsedTime < 100) {
			    Thread.sleep(100 - elapsedTime);
			    currentTime += 100 - elapsedTime;
			} else {
			    Thread.sleep(5);
			}
		    }
		} catch (Exception e) {
		}
		lastTickTime = currentTime;
		if (controller.exitRequested) {
		    go = true;
		}
		if (GameConfig.useCallSerially) {
		    go = true;
		}
	    }

	    if (!controller.exitRequested) {
		if (GameConfig.useCallSerially) {
		    Display.getDisplay(this).callSerially(this);
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	if (GameConfig.exitOnDestroy) {
	    if (controller.exitRequested) {
		try {
		    destroyApp(false);
		} catch (Exception e) {
		}
	    }
	}
    }
}
