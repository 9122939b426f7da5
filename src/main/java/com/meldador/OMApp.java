/*
 * Runs the MIDlet lifecycle and drives the game loop. startApp starts ticking either on its own
 * thread or, when if13Enabled, as one loop pass per Display.callSerially callback that reschedules
 * itself. Changes to started, active and the controller are made while holding GameEngine.lock.
 * Each pass ticks the controller, repaints its canvas and waits for the paint, then sleeps; the
 * loop ends once controller.exiting is set.
 */
package com.meldador;

import com.meldador.engine.GameUtils;
import com.meldador.view.GameEngine;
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
	GameUtils.loadConfig();
	instance = this;
	display = Display.getDisplay(this);
	controller = GameFactory.create();
	active = true;
    }

    public void startApp() {
	try {
	    // A repeated startApp call never starts a second loop; with if103Enabled it calls
	    // pauseGame instead.
	    if (started) {
		if (GameUtils.if103Enabled) {
		    pauseGame();
		}
		return;
	    }
	    synchronized (GameEngine.lock) {
		started = true;
		// In this mode no thread is created, and run does a single pass per callSerially call.
		if (GameUtils.if13Enabled) {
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
	    controller.resume();
	}
    }

    public final void resumeGame() {
	try {
	    synchronized (GameEngine.lock) {
		com.meldador.engine.GameEngine.stopSound();
		active = true;
		controller.pause();
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public void pauseApp() {
	if (GameUtils.if103Enabled) {
	    resumeGame();
	}
    }

    public final boolean isActive() {
	return active;
    }

    public void destroyApp(boolean unconditional) {
	// This path ends the MIDlet without calling controller.exit or clearing started.
	if (GameUtils.if115Enabled) {
	    if (GameUtils.configName != null) {
		try {
		    platformRequest(GameUtils.configName);
		} catch (Exception e) {
		}
	    }
	    notifyDestroyed();
	    return;
	}
	synchronized (GameEngine.lock) {
	    started = false;
	    controller.exit();
	}
    }

    public void run() {
	try {
	    boolean go = false;
	    while (!go) {
		controller.tick();
		// renderable is true only while repaint and serviceRepaints run, and serviceRepaints waits
		// for the paint to finish.
		controller.renderable = true;
		((Canvas) controller.canvas).repaint();
		((Canvas) controller.canvas).serviceRepaints();
		controller.renderable = false;
		long currentTime = System.currentTimeMillis();
		try {
		    if (GameUtils.if2Enabled) {
			Thread.sleep(GameUtils.if2Value);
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
		if (controller.exiting) {
		    go = true;
		}
		if (GameUtils.if13Enabled) {
		    go = true;
		}
	    }

	    // Schedules the next single pass unless the game is exiting.
	    if (!controller.exiting) {
		if (GameUtils.if13Enabled) {
		    Display.getDisplay(this).callSerially(this);
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	// With if115Enabled, an exit runs destroyApp(false) through its platformRequest and
	// notifyDestroyed path.
	if (GameUtils.if115Enabled) {
	    if (controller.exiting) {
		try {
		    destroyApp(false);
		} catch (Exception e) {
		}
	    }
	}
    }
}
