/*
 * Lists entries from ConfigData on a wheel, lets the user hold one, shows either a points-short
 * notice or a confirmation message, and on a second confirm sends an outgoing CommandMessage for
 * that entry. onEnter shows the hourglass, creates the DialogView and a fresh WheelSelector, and
 * sets track flags. startSearch then fills the wheel, or falls into showEmpty when there are no
 * entries. onKey is a small state machine over selectedIndex, pending and waiting: idle is
 * -1/false/false, waiting means the notice is up, and pending means the confirmation is up. The
 * public per-entry arrays start null and must be filled before a confirm press reaches them.
 */
package com.meldador.game.round;

import com.meldador.engine.GameActivity;
import com.meldador.holdem.CommandMessage;
import com.meldador.holdem.GameView;
import com.meldador.server.DialogView;
import com.meldador.wheel.ConfigData;
import com.meldador.wheel.WheelSelector;

public final class FriendListScreen extends Screen
{
    private GameActivity host;
    private DialogView overlay;
    private ConfigData options;
    /**
     * -1 means no entry is held. The scroll branches and startSearch store the wheel's selection
     * here only briefly and reset it to -1, so idle stays idle.
     */
    private int selectedIndex;
    /**
     * Set once the confirmation text is shown. The next confirm sends the request, and back
     * cancels it.
     */
    private boolean pending;
    /**
     * Set while the points-short notice is shown. The next confirm dismisses it and returns to
     * idle.
     */
    private boolean waiting;
    /**
     * First value of GameView.levels. A required score above it is checked against world.points,
     * and points below it choose event 16 over 9 after sending.
     */
    private int minLevel;
    
    public String[] names;
    private short[] onIds;
    public byte count;
    /**
     * Wheel slot count from data byte 1015. onIds and offIds hold one id per slot, with the fifth
     * and sixth only when size is above four or five.
     */
    private byte size;
    
    private short[] extraIds;
    private short[] offIds;
    
    public String[] targets;
    
    public int[] costs;
    
    public int[] types;
    
    public String[] details;
    
    public int[] scores;
    
    public boolean[] flags;
    
    /**
     * Passed as a byte to setSubLabels, together with offIds and the two label keys.
     */
    public int friendIndex;
    
    public FriendListScreen(GameActivity host)
    {
        this.host = host;
        this.actionCode = 18;
        this.overlay = null;
        GameView view = new GameView(host);
        this.minLevel = view.levels[0];
        this.options = new ConfigData();
        this.selectedIndex = -1;
        this.pending = false;
        
        this.count = this.options.count;
        this.size = (byte) host.getDataByte((short) 1015, (byte) 0);
        this.onIds = new short[this.size];
        this.onIds[0] = 1020;
        this.onIds[1] = 1025;
        this.onIds[2] = 1030;
        this.onIds[3] = 1035;
        if (this.size > 4) this.onIds[4] = 1040;
        if (this.size > 5) this.onIds[5] = 1045;
        
        this.names = new String[this.count];
        for(byte i = 0; i < this.count; i++){
            this.names[i] = this.options.names[i];
        }
        this.extraIds = null;
        this.offIds = new short[this.size];
        this.offIds[0] = 1019;
        this.offIds[1] = 1024;
        this.offIds[2] = 1029;
        this.offIds[3] = 1034;
        if (this.size > 4) this.offIds[4] = 1039;
        if (this.size > 5) this.offIds[5] = 1044;
        
        this.targets = null;
        this.costs = null;
        this.details = null;
        this.types = null;
        this.scores = null;
        this.flags = null;
        
    }
    
    public final void onEnter()
    {
        host.showHourglass();
        host.setString(758, host.texts[321]); 
        host.setString(760, " ");
        host.setString(761, host.texts[19]);
        host.clearFlag((short) 919);
        host.clearFlag((short) 920);
        
        host.setString(759, host.texts[322]);
        host.clearFlag((short) 917);
        
        this.overlay = new DialogView(host);
        
        host.fireEventById((short) 1010);
        
        this.panel = new WheelSelector(this.host);
        
        this.panel.setHighlightColor(255, 255, 0);
        this.panel.setNormalColor(128, 128, 128);
        
        // Track length is the difference of the two bytes at 1047; for example, min 2 and max 7
        // give 5 steps.
        short i_min = host.getDataByte((short) 1047, (byte) 0);
        short i_max = host.getDataByte((short) 1047, (byte) 1);
        int steps = i_max - i_min;
        this.panel.setTrack((short) 1046, steps, (short) 1048, (short) 1049);
        
        host.fireEventById((short) 1048);
        host.setFlag((short) 1046);
        host.setFlag((short) 1052);
        host.setFlag((short) 1053);
        
    }
    
    public final void onExit()
    {
        // overlay is nulled only here. Leaving after onEnter therefore always hides the hourglass
        // and cancels the world request, and a second onExit skips that.
        if (this.overlay != null) {
            this.overlay = null;
            host.hideHourglass();
            host.world.cancelRequest();
        }
        host.setFlag((short) 917);
        host.fireEventById((short) 1011);
        host.clearFlag((short) 919);
        GameActivity.flushSounds();
    }
    
    public final void onKey(int keyCode){
        switch(keyCode){
            case 16384:
            case 536870912:
                // Scrolling needs a non-empty list and no held entry. Flag 919 is cleared when the
                // wheel reports a valid position and set when it reports -1.
                if (this.count > 0 && this.selectedIndex == -1){
                    this.panel.scrollForward();
                    this.selectedIndex = this.panel.getSelection();
                    if (this.selectedIndex >= 0){
                        host.clearFlag((short) 919);
                    }
                    else {
                        host.setFlag((short) 919);
                    }
                    this.selectedIndex = -1;
                    return;
                }
                break;
            case 131072:
            case 8388608:
            case 67108864:
                // While the world is busy, confirm codes are dropped entirely.
                if (host.world.busy){
                    return;
                }
                if (this.selectedIndex == -1 && !this.pending && !this.waiting){
                    if (this.count > 0){
                        this.selectedIndex = this.panel.getSelection();
                        // An entry whose cost is below zero cannot be picked. The press then ends
                        // at the break, with selectedIndex still holding that position.
                        if (this.selectedIndex != -1 && this.costs[this.selectedIndex] > -1){
                            // Both parts must hold. For example, with minLevel 100, a score of 500
                            // and 300 points, the notice is shown; a score of 80 skips the check
                            // even with zero points.
                            if (host.world.points < this.scores[this.selectedIndex] && this.scores[this.selectedIndex] > this.minLevel){
                                this.waiting = true;
                                host.world.busy = false;
                                host.setString(760, host.texts[3]);
                                host.setString(761, " ");
                                host.setString(384, host.texts[342]);
                                host.fireEventById((short) 1060);
                                return;
                            }
                            host.world.busy = false;
                            String msg = this.names[this.selectedIndex]+" "+host.texts[343]+" "+this.details[this.selectedIndex] + " "+host.texts[344]+" "+host.texts[345]+host.formatNumber(this.scores[this.selectedIndex])+". "+host.texts[346];
                            host.setString(761, host.texts[347]);
                            host.setString(384, msg);
                            // selectedIndex is kept so that the next confirm takes the sending
                            // branch below.
                            this.pending = true;
                            host.fireEventById((short) 1056);
                            host.fireEventById((short) 1060);
                            return;
                        }
                    }
                    break;
                }
                else if (this.selectedIndex != -1 && !this.pending && this.waiting){
                    host.setString(760, host.texts[326]);
                    host.setString(761, host.texts[19]);
                    host.fireEventById((short) 1061);
                    this.selectedIndex = -1;
                    this.waiting = false;
                    return;
                }
                else if (this.selectedIndex != -1 && this.pending && !this.waiting){
                    host.world.target = this.targets[this.selectedIndex];
                    host.world.multiplayer = true;
                    CommandMessage msg = new CommandMessage(host);
                    msg.outgoing = true;
                    msg.status = 0;
                    msg.roomType = (byte) this.types[selectedIndex];
                    host.world.send(msg);
                    host.world.state = 0;
                    // Points below minLevel choose event 16, otherwise event 9; event 1061 follows
                    // in both cases.
                    if (host.world.points < this.minLevel){
                        host.fireEventById((short) 16);
                    }
                    else {
                        host.fireEventById((short) 9);
                    }
                    host.fireEventById((short) 1061);
                }
                break;
            case 1048576:
            case 1073741824:
                if (this.count > 0 && this.selectedIndex == -1){
                    this.panel.scrollBack();
                    this.selectedIndex = this.panel.getSelection();
                    if (this.selectedIndex >= 0){
                        host.clearFlag((short) 919);
                    }
                    else {
                        host.setFlag((short) 919);
                    }
                    this.selectedIndex = -1;
                    return;
                }
                break;
            case 16777216:
            case 33554432:
                // Back always clears busy first. In idle state it leaves with state 1 and event
                // 18, in pending state it cancels the confirmation, and in waiting state it does
                // nothing more.
                host.world.busy = false;
                if (this.selectedIndex == -1 && !this.pending && !this.waiting){
                    host.world.state = 1;
                    host.fireEventById((short) 18);
                    host.clearFlag((short) 919);
                    break;
                }
                else if (this.selectedIndex != -1 && this.pending && !this.waiting){
                    host.setString(760, host.texts[326]);
                    host.setString(761, host.texts[19]);
                    host.fireEventById((short) 1061);
                    this.selectedIndex = -1;
                    this.pending = false;
                    return;
                }
                break;
        }
    }
    
    /**
     * Ends the hourglass wait and fills the wheel with names and slot ids. It sets string 760 from
     * the first position and clears the track flags onEnter set only when there are two or more
     * entries.
     */
    public final void startSearch() {

        host.hideHourglass();
        host.world.busy = false;
        
        if (this.count > 0){
            this.panel.start(this.size, this.names, this.onIds, this.count, null);
            this.panel.setSubLabels((byte) this.friendIndex, this.offIds, "friend_online", "friend_offline");
            host.setFlag((short) 917);
            host.clearFlag((short) 1004);
            host.fireEventById((short) 1014);
            this.selectedIndex = this.panel.getSelection();
            if (this.selectedIndex >= 0){
                host.setString(760, host.texts[326]);
                host.clearFlag((short) 919);
            }
            else {
                host.setString(760, "");
            }
            if (this.count > 1){
                host.clearFlag((short) 1046);
                host.clearFlag((short) 1052);
                host.clearFlag((short) 1053);
            }
            // As in onKey, the selection was read only to choose string 760 and flag 919, so the
            // screen goes back to idle.
            this.selectedIndex = -1;
            return;
        }
        showEmpty();
    }
    
    /**
     * Reads overlay.code, so it must run between onEnter and onExit. Code 111 gives title 615,
     * code 156 gives 327, and any other code keeps 324; event 1010 is then fired again.
     */
    public final void showEmpty()
    {
        host.hideHourglass();
        
        host.world.busy = false;
        
        // pick the title text from the dialog's code
        int titleIndex = 324;
        if (this.overlay.code == 111) {
            titleIndex = 615;
        } else if (this.overlay.code == 156) {
            titleIndex = 327;
        }
        
        host.setString(759, host.texts[titleIndex]);
        
        host.fireEventById((short) 1010);
    }
    /**
     * Neither side handler changes world.state; state 0 fires 1115 or 1114, and state 1 fires 1009
     * or 1005.
     */
    public final void onLeft(){
        int state = host.world.state;
        if (state == 0){
            host.fireEventById((short) 1115);
        } else if (state == 1){
            host.fireEventById((short) 1009);
        }
    }

    public final void onRight(){
        int state = host.world.state;
        if (state == 0){
            host.fireEventById((short) 1114);
        } else if (state == 1){
            host.fireEventById((short) 1005);
        }
    }
}
