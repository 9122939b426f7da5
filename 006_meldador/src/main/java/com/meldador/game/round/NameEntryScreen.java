/*
 * Runs a prompt screen whose title (628), button labels (629, 630), flags and key handling depend
 * on a mode from 0 to 5. Each branch ends in host events, host.paused, or changes to GameConfig
 * offer fields. In mode 0, when the world already has a profile, no dialog is opened: onEnter
 * marks the screen ready with state 1, and validateProfile runs either on a confirm code or once
 * from onHide. showPrompt and showError end an hourglass wait, mark the screen ready and reopen
 * the panel through event 123. validateProfile picks event 6, 7 or 8 from the world names and the
 * loaded rank and rating.
 */
package com.meldador.game.round;

import com.meldador.engine.GameActivity;
import com.meldador.engine.GameConfig;
import com.meldador.wheel.GameState;

public final class NameEntryScreen extends Screen
{
    private GameActivity host;
    private int mode;
    /**
     * In mode 0, confirm and back codes get the full handling only after this is set by onEnter's
     * profile path, showPrompt or showError.
     */
    private boolean ready;
    /**
     * Public flag; when true, validateProfile and the mode 0 back path mark the world
     * disconnected.
     */
    public boolean flagged;
    /**
     * Makes the validation in onHide happen at most once per instance.
     */
    private boolean done;
    
    public NameEntryScreen(GameActivity host, int mode)
    {
        this.done = false;
        
        this.host = host;
        
        if (this.host.world.hasProfile){
            this.host.setString(628, " ");
        }
        
        this.mode = mode;
        this.actionCode = -1;
        this.ready = false;
        this.flagged = false;
    }
    
    public final void onEnter() 
    {
        if (this.mode == 0) {
            if (!host.world.hasProfile){
                host.setString(630, host.texts[15]);
                host.fireEventById((short) 123);
            } else {
                host.world.busy = false;
                this.ready = true;
                host.world.state = 1;
            }
        } else if (this.mode == 1) {
            host.setString(628, host.texts[623]);
            host.setString(629, " ");
            host.setString(630, host.texts[15]);
            host.fireEventById((short) 53);
        } else if (this.mode == 2) {
            host.setString(628, host.texts[624]);
            host.setString(629, " ");
            host.setString(630, host.texts[15]);
        } else if (this.mode == 3){
            host.setString(629, GameConfig.title.toLowerCase());
            host.setString(630, host.texts[15]);
            host.fireEventById((short) 53);
            // Mode 3 also turns sound off and stops current playback.
            host.soundOn = false;
            GameActivity.stopSound();
        } else if (this.mode == 4){
            host.setString(628, host.texts[385]);
            host.setString(629, host.texts[4]);
            host.setString(630, host.texts[5]);
        } else if (this.mode == 5){
            if (GameConfig.confirmRequired){
                host.setString(628, host.texts[826]);
                host.setString(629, host.texts[831]);
            } else {
                host.setString(628, host.texts[830]);
                host.setString(629, " ");
            }
            
            host.setString(630, host.texts[15]);
        }
        // Skipped only for mode 0 with a profile. Mode 3 clears 127 and sets 128 to 130 unless
        // confirmation is required. Every other mode clears 120, 121 and 126, clears 125 for mode
        // 4 or a confirming mode 5 and sets it otherwise, then opens the panel.
        if (this.mode != 0 || !host.world.hasProfile) {
            if (this.mode == 3){
                host.clearFlag((short) 127);
                if (!GameConfig.confirmRequired){
                    host.setFlag((short) 128);
                    host.setFlag((short) 130);
                    host.setFlag((short) 129);
                }
            } else {
                host.clearFlag((short) 120);
                host.clearFlag((short) 121);
                host.clearFlag((short) 126);
                if (this.mode == 5 && GameConfig.confirmRequired){
                    host.clearFlag((short) 125);
                } else if (this.mode == 4){
                    host.clearFlag((short) 125);
                } else {
                    host.setFlag((short) 125);
                }
                openPanel();
            }
            
        }
    }
    
    public final void onHide() {
        // Runs the same validation as a confirm press when the screen is hidden first; the done
        // flag blocks a second call.
        if (this.mode == 0 && host.world.hasProfile && !this.done) {
            this.done = true;
            validateProfile(this.host, this.flagged);
        }
    }
    
    public final void onExit() 
    {
        host.world.busy = false;
        host.setFlag((short) 120);
        GameActivity.flushSounds();
    }
    
    public final void onLeft(){
        int state = host.world.state;
        if (state == 0){
            host.fireEventById((short) 1115);
        }
    }

    public final void onRight(){
        int state = host.world.state;
        if (state == 0){
            host.fireEventById((short) 1114);
        }
    }
    
    /**
     * Resets state to 0 and, if flagged, disconnects. Event 6 fires when either userName or
     * displayName is "No Name". Otherwise the profile is loaded and event 7 fires when rank or
     * rating equals 9999, else event 8; for example, rank 12 with rating 9999 gives event 7.
     */
    private static void validateProfile(GameActivity host, boolean bFlag)
    {
        GameState world = host.world;
        world.state = 0;
        if (bFlag) {
            world.connected = false;
        }
        // the results of these comparisons are not used
        if (world.storedName.compareTo("No Name") == 0 && world.userName.compareTo("No Name") == 0) {
        }
        if (world.storedName.compareTo(world.displayName) != 0 && world.storedName.compareTo("No Name") == 0) {
        }
        world.userName.compareTo(world.displayName);
        if (world.userName.compareTo("No Name") == 0 || world.displayName.compareTo("No Name") == 0) {
            host.fireEventById((short) 6);
        }
        else {
            // Rank and rating are read right after loadProfile, so they reflect the freshly loaded
            // profile.
            world.loadProfile();
            if (world.rank == 9999 || world.rating == 9999) {
                host.fireEventById((short) 7);
            }
            else {
                host.fireEventById((short) 8);
            }
        }
    }

    public final void onKey(int keyCode) {
        if (this.mode == 0) {
            if (this.ready && (keyCode == 67108864 || keyCode == 131072 || keyCode == 8388608 || keyCode == 16777216 || keyCode == 33554432)) {
                GameState world = host.world;
                // Every one of the five handled codes resets state to 0 before branching.
                world.state = 0;
                
                // Back codes act only when flagged, by disconnecting and pausing; the three
                // confirm codes validate the profile.
                if (keyCode != 67108864 && keyCode != 8388608 && keyCode != 131072) {
                    if (this.flagged && (keyCode == 16777216 || keyCode == 33554432)) {
                        world.connected = false;
                        host.paused = true;
                    }
                } else {
                    validateProfile(host, this.flagged);
                }
            }
            else if (keyCode == 33554432 || keyCode == 16777216) {
                host.setFlag((short) 125);
                host.paused = true;
            }
        }
        else if (this.mode == 2) {
            if (keyCode == 33554432 || keyCode == 16777216) {
                host.paused = true;
            }
        }
        else if (this.mode == 1) {
            if (keyCode == 33554432 || keyCode == 16777216) {
                host.fireEventById((short) 49);
            }
        }
        else if (mode == 3){
            // Mode 3 ignores keys unless confirmation is required; confirming copies offerId to
            // acceptedOfferId, and both answers pause.
            if (GameConfig.confirmRequired){
                if (keyCode == 33554432 || keyCode == 16777216){
                    host.paused = true;
                } else if (keyCode == 67108864 || keyCode == 8388608 || keyCode == 131072) {
                    GameConfig.acceptedOfferId = GameConfig.offerId;
                    host.paused = true;
                }
            }
        }
        else if (mode == 5){
            if (keyCode == 33554432 || keyCode == 16777216){
                // Back in mode 5 drops the confirmation requirement before firing 49, and confirm
                // accepts the offer only while confirmation is required.
                GameConfig.confirmRequired = false;
                host.fireEventById((short) 49);
            } else if (keyCode == 67108864 || keyCode == 8388608 || keyCode == 131072){
                if (GameConfig.confirmRequired){
                    GameConfig.acceptedOfferId = GameConfig.offerId;
                    host.paused = true;
                }
            }
        }
        else if (this.mode == 4) {
            if (keyCode == 33554432 || keyCode == 16777216){
                host.fireEventById((short) 8);
            } else if (keyCode == 67108864 || keyCode == 8388608 || keyCode == 131072){
                // Event 52 fires only for a subscribed user with no confirmation pending,
                // otherwise 43.
                if (GameConfig.subscribed && !GameConfig.confirmRequired) {
                    host.fireEventById((short) 52);
                } else {
                    host.fireEventById((short) 43);
                }        
            }
        }
    }
    
    public final void onKeyUp(int keyCode)
    {
        // Only key-up code 54 is handled: mode 1 fires 49, and every other mode pauses.
        if (keyCode == 54) {
            switch (mode) {
                case 1:
                    host.fireEventById((short) 49);
                    return;
                default:
                    host.paused = true;
            }
        }
    }
    
    public final void showPrompt() {
        host.hideHourglass();
        host.world.busy = false;
        this.ready = true;
        // The title and string 629 are rewritten only when not paused; string 630 and the panel
        // are always refreshed.
        if (!host.paused){
            host.setString(628, host.texts[411]);
            host.setString(629, host.texts[3]);
            host.clearFlag((short) 125);
        }
        host.setString(630, host.texts[15]);
        openPanel();
    }
    
    public final void showError() {
        host.hideHourglass();
        // Unlike showPrompt, an error disconnects the world and always clears flag 125.
        host.world.connected = false;
        host.world.busy = false;
        this.ready = true;
        host.setString(628, host.texts[425]);
        host.setString(629, host.texts[192]);
        host.clearFlag((short) 125);
        host.setString(630, host.texts[15]);
        openPanel();
    }
    
    /**
     * Fires the same event 123 that mode 0 fires directly when no profile exists.
     */
    private void openPanel()
    {
        host.fireEventById((short) 123);
    }
}
