package com.meldador.ui;

import com.meldador.game.screen.BaseScreen;

import java.util.Vector;

/**
 * Keeps track of the screen currently being displayed.
 */
public final class ScreenManager {

    private Vector screens = new Vector(32);

    public BaseScreen current = null;

    /**
     * Define the screen currently being displayed by the Manager
     * 
     * @param screen The screen to display.
     */
    public final void showScreen(BaseScreen screen) {
        // Leave the current screen.
        if (this.current != null) {
            this.current.onExit();
            this.current = null;
        }

        // Replace the first stored screen, or store it if there is none yet.
        if (screens.size() > 0) {
            screens.setElementAt(screen, 0);
        } else {
            screens.addElement(screen);
        }

        // Set the new screen as current
        this.current = screen;
        this.current.onEnter();
    }

}
