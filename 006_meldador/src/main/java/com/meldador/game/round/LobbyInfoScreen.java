/*
 * Shows one of four text-page views chosen by mode. The constructor fills labelIds with text
 * indices for the pages: six or seven for mode 0 and one for modes 1 to 3. onEnter writes the
 * header (758), the first page text (794) and strings 760 and 761. Only when count is above one do
 * two key codes move selected through the pages, and updateLabel then rewrites the header status,
 * the page text and the two edge flags 1108 and 1109. onExit clears infoShown, drops the layer
 * above the active one, zeroes a field of object 1110 and resets GameConfig.
 */
package com.meldador.game.round;

import com.meldador.engine.GameActivity;
import com.meldador.engine.GameConfig;

public final class LobbyInfoScreen extends Screen
{
    private GameActivity host;
    private int mode;
    private short[] labelIds;
    private byte count;
    /**
     * Index into labelIds, kept within 0 to count-1 by onKey.
     */
    private byte selected;
    
    public LobbyInfoScreen(GameActivity host, int mode)
    {
        this.host = host;
        this.actionCode = 8;
        
        this.mode = mode;
        this.selected = 0;
        short labelIndex;
        
        if (this.mode == 1) {
            this.count = 1;
            this.labelIds = new short[this.count];
            labelIndex = 374;
            this.labelIds[0] = labelIndex;
        } else if (this.mode == 2) {
            this.count = 1;
            this.labelIds = new short[this.count];
            labelIndex = 409;
            this.labelIds[0] = labelIndex;
        } else if (this.mode == 0) {
            // Text 371 is rewritten through GameConfig.substitute before it is shown as the fourth
            // page.
            host.setString(371, GameConfig.substitute("{Offline Lobby}", GameConfig.getText((short) 805), GameConfig.getText((short) 371)));
            this.count = 6;
            // The seventh page exists only when extraEnabled is on, and subscribed chooses text
            // 824 or 825 for it.
            if (GameConfig.extraEnabled) this.count++;
            this.labelIds = new short[this.count];
            this.labelIds[0] = 368;
            this.labelIds[1] = 369;
            this.labelIds[2] = 370;
            this.labelIds[3] = 371;
            this.labelIds[4] = 373;
            this.labelIds[5] = 806;
            if (GameConfig.extraEnabled) this.labelIds[6] = (GameConfig.subscribed) ? (short) 824 : (short) 825;
        } else if (this.mode == 3){
            this.count = 1;
            this.labelIds = new short[this.count];
            labelIndex = (GameConfig.subscribed) ? (short) 826 : (short) 827;
            this.labelIds[0] = labelIndex;
        }
    }
    
    public final void onEnter() 
    {
        // Both edge flags start set. Mode 0 clears 1109 because page 0 has pages after it, while
        // 1108 stays set because there is no earlier page.
        host.setFlag((short) 1108);
        host.setFlag((short) 1109);
        if (this.mode == 0) {
            String t = new StringBuffer().append(host.texts[366]).append(": ").append(host.texts[435]).append(" ").append(host.texts[436]).toString();
            host.setString(758, t);
            host.clearFlag((short) 1109);
        } else if (this.mode == 1) {
            host.setString(758, host.texts[367]);
        } else if (this.mode == 2) {
            host.setString(758, host.texts[408]);
        } else if (this.mode == 3){
            host.setString(758, GameConfig.title);
            // Marks the info view as shown; onExit clears it again.
            host.world.infoShown = true;
        }
        host.setString(794, host.texts[this.labelIds[0]]);
        host.fireEventById((short) 1102);
        
        // Only mode 3 takes strings 760 and 761 from the subscription state.
        if (this.mode == 3){
            host.setString(760, (GameConfig.subscribed) ? host.texts[831] : host.texts[4]);
            host.setString(761, (GameConfig.subscribed) ? host.texts[19] : host.texts[5]);
        }
        else {
            host.setString(760, " ");
            host.setString(761, host.texts[19]);
        }
    }
    
    public final void onExit() 
    {
        host.world.infoShown = false;
        host.fireEventById((short) 1106);
        host.fireEventById((short) 1103);
        // Clears the layer one above the active one and zeroes the field at offset 11 of object
        // 1110's data; updateLabel repeats the same reset on every page change.
        host.layers[host.activeLayer + 1] = null;
        int index = host.getObjectIndex(1110);
        host.objectData[index + 11] = 0;
        GameConfig.reset();
    }
    
    public final void onKey(int keyCode) 
    {
        switch(keyCode){
            case 134217728:
                // Forward stops at the last page; for example, with count 7 and selected 6 the
                // press is ignored.
                if (this.count > 1 && this.selected < this.count - 1){
                    this.selected++;
                    updateLabel();
                }
                break;
            case 268435456:
                if (this.count > 1 && this.selected > 0){
                    this.selected--;
                    updateLabel();
                }
                break;
        }
    }
    
    private void updateLabel(){
        // Page 0 keeps status text 436, and pages 1 to 7 map to texts 437 to 443.
        String status = host.texts[436];
        switch(this.selected){
            case 1:
                status = host.texts[437];
                break;
            case 2:
                status = host.texts[438];
                break;
            case 3:
                status = host.texts[439];
                break;
            case 4:
                status = host.texts[440];
                break;
            case 5:
                status = host.texts[441];
                break;
            case 6:
                status = host.texts[442];
                break;
            case 7:
                status = host.texts[443];
                break;
        }
        
        // 1108 is cleared when an earlier page exists, and 1109 when a later one does; for
        // example, count 6 and selected 5 clear 1108 and set 1109.
        if (this.selected > 0 && this.count > 0){
            host.clearFlag((short) 1108);
        } else {
            host.setFlag((short) 1108);
        }
        
        if (this.selected < this.count - 1 && this.count > 0){
            host.clearFlag((short) 1109);
        } else {
            host.setFlag((short) 1109);
        }
        
        String t = new StringBuffer().append(host.texts[366]).append(": ").append(host.texts[435]).append(" ").append(status).toString();
        host.setString(758, t);
        host.setString(794, host.texts[this.labelIds[this.selected]]);
        
        // Any exception from the reset is swallowed, and the header and page text have already
        // been written.
        try {
            host.layers[host.activeLayer + 1] = null;
            int index = host.getObjectIndex(1110);
            host.objectData[index + 11] = 0;
        } catch(Exception ex){}

    }
    /**
     * Both side handlers act only in state 1 and never change the state.
     */
    public final void onLeft(){
        int state = host.world.state;
        if (state == 1){
            host.fireEventById((short) 1101);
        }
    }

    public final void onRight(){
        int state = host.world.state;
        if (state == 1){
            host.fireEventById((short) 1097);
        }
    }
}
