package com.meldador.core;

import com.meldador.view.GameEngine;

public final class Countdown {
    private long endTime;

    public Countdown(boolean pausable) {
        this.endTime = 0L;
        // a pausable countdown is kept by the app core, which shifts it by the time spent paused
        if (pausable && GameEngine.getInstance() != null)
            GameEngine.getInstance().getTimers().add(this);
    }

    /**
     * Sets the deadline at now plus millis.
     */
    public final void reset(int millis) {
        this.endTime = System.currentTimeMillis() + millis;
    }

    /**
     * Negative once expired. The long difference is cut to int, so only spans under about 24 days
     * stay exact.
     */
    public final int remaining() {
        return (int) (this.endTime - System.currentTimeMillis());
    }

    public final boolean isDone() {
        return this.remaining() <= 0;
    }

    public final void shift(int millis) {
        this.endTime -= millis;
    }
}
