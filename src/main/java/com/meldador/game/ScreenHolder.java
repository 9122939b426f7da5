package com.meldador.game;

import com.meldador.casino.state.BaseMenu;

import java.util.Vector;

/**
 * Keeps track of the screen currently being displayed.
 */
public final class ScreenHolder {

    private Vector screens = new Vector(32);

    public BaseMenu current = null;
    public BaseMenu controller = null;

    /**
     * Define the screen currently being displayed by the Manager
     * 
     * @param screen The screen to display.
     */
    public final void setScreen(BaseMenu screen) {
        // Leave the current screen.
        if (this.current != null) {
            // The old screen is hidden before the new one is shown, so the two are never shown
            // together.
            this.current.hide();
            this.current = null;
            this.controller = null;
        }

        // Replace the first stored screen, or store it if there is none yet.
        if (screens.size() > 0) {
            // Only slot 0 is ever written, so this method keeps the vector at a single entry.
            screens.setElementAt(screen, 0);
        } else {
            screens.addElement(screen);
        }

        // Set the new screen as current
        this.current = screen;
        this.controller = this.current;
        // A null screen throws here, after the old screen has already been hidden.
        this.current.show();
    }

}
