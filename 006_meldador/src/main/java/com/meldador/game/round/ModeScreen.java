/*
 * Presents a three-label wheel menu and maps the confirmed position to world state 0 plus one of
 * three host events. It uses the same data byte 989, slot ids and extra ids as DifficultyScreen,
 * and sets and restores the same header strings, event 976 and flags 904 and 968 in onEnter and
 * onExit. onKey sends two codes to scrolling and three to confirmation, and the side handlers read
 * world.state.
 */
package com.meldador.game.round;

import com.meldador.engine.GameActivity;
import com.meldador.wheel.WheelSelector;

public final class ModeScreen extends Screen
{
    private GameActivity host;
    private byte itemCount;
    private byte labelCount;
    private String[] labels;
    private short[] ids;
    private short[] extraIds;
    
    public ModeScreen(GameActivity host)
    {
        this.host = host;
        this.actionCode = 8;
        
        this.labelCount = 3;
        // The slot count comes from data 989 and sizes ids; the fifth id is stored only when the
        // count is above four.
        this.itemCount = (byte) host.getDataByte((short) 989, (byte) 0);
        
        this.labels = new String[this.labelCount];
        this.labels[0] = host.texts[248];
        this.labels[1] = host.texts[249];
        this.labels[2] = host.texts[251];
        
        this.ids = new short[this.itemCount];
        this.ids[0] = 991;
        this.ids[1] = 992;
        this.ids[2] = 993;
        this.ids[3] = 994;
        if (this.itemCount > 4) {
            this.ids[4] = 995;
        }
        
        this.extraIds = new short[2];
        this.extraIds[0] = 979;
        this.extraIds[1] = 984;
        
    }
    
    public final void onEnter()
    {
        // A new WheelSelector is made on every entry, so no wheel position carries over from an
        // earlier visit.
        this.panel = new WheelSelector(host);
        this.panel.start(this.itemCount, this.labels, this.ids, this.labelCount, this.extraIds);
        host.setString(758, host.texts[245]);
        host.clearFlag((short) 904);
        host.clearFlag((short) 968);
        host.fireEventById((short) 976);
        host.setString(760, host.texts[3]);
        host.setString(761, host.texts[19]);
    }
    
    public final void onExit()
    {
        host.setString(758, "");
        host.clearFixedEvent((short) 976);
        host.setFlag((short) 904);
        host.setFlag((short) 968);
        host.setString(760, " ");
        host.setString(761, " ");
        GameActivity.flushSounds();
    }
    
    public final void onKey(int keyCode)
    {
        int j;
        
        switch(keyCode){
            case 16384:
            case 536870912:
                this.panel.scrollForward();
                return;
            case 131072:
            case 8388608:
            case 67108864:
                j = this.panel.getSelection();
                // Each of the three choices sets state 0 and fires its own event; any other value
                // returns with nothing changed.
                switch(j){
                    case 0:
                        host.world.state = 0;
                        host.fireEventById((short) 27);
                        return;
                    case 1:
                        host.world.state = 0;
                        host.fireEventById((short) 22);
                        return;
                    case 2:
                        host.world.state = 0;
                        host.fireEventById((short) 25);
                        return;
                }
                return;
            case 1048576:
            case 1073741824:
                this.panel.scrollBack();
                return;
        }
    }
    /**
     * In state 0 a left press fires 1115 and moves to state 1, so the next left press fires 974.
     */
    public final void onLeft(){
        int state = host.world.state;
        if (state == 0){
            host.fireEventById((short) 1115);
            host.world.state = 1;
        } else if (state == 1){
            host.fireEventById((short) 974);
        }
    }

    public final void onRight(){
        int state = host.world.state;
        if (state == 0){
            host.fireEventById((short) 1114);
        } else if (state == 1){
            host.fireEventById((short) 970);
        }
    }
}
