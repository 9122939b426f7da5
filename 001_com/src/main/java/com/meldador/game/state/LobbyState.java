/*
 * Shows a four-entry menu in an ItemGrid and turns the chosen entry into GameState changes.
 * Entries 0 and 1 clear paused and betPending, set phase 1 and show a prompt. Entries 2 and 3
 * queue a BetRequest, set phase 0 and show prompt 9. Entry 3 also subtracts 5000 chips, and
 * onEnter passes the grid a fixed count of 4 instead of 3 only when state.chips is at least 5000.
 * onEnter and onExit enable, then disable, the same screen items.
 */
package com.meldador.game.state;

import com.meldador.core.GameCanvas;
import com.meldador.ui.GameState;
import com.meldador.ui.ItemGrid;
import com.meldador.poker.table.BetRequest;

public final class LobbyState extends BaseState
{
    private byte labelCount;
    private GameCanvas engine;
    private String[] labels;
    private short[] codes;
    
    private byte extraCount;
    private short[] extraCodes;
    
    public LobbyState(final GameCanvas engine) {
        this.engine = engine;
        this.command = 8;
        this.labelCount = 4;
        (this.labels = new String[this.labelCount])[0] = this.engine.strings[126];
        this.labels[1] = this.engine.strings[127];
        this.labels[2] = this.engine.strings[410];
        this.labels[3] = this.engine.strings[431];
        // extraCount comes from data item 1012 and sizes codes. A fifth code is stored only when
        // extraCount exceeds 4.
        this.extraCount = (byte)this.engine.readValue((short)1012, (byte)0);
        this.codes = new short[this.extraCount];
        this.codes[0] = 1014;
        this.codes[1] = 1015;
        this.codes[2] = 1016;
        this.codes[3] = 1017;
        if (this.extraCount > 4) {
            this.codes[4] = 1018;
        }
        this.extraCodes = new short[2];
        this.extraCodes[0] = 1002;
        this.extraCodes[1] = 1007;
        this.list = new ItemGrid(this.engine);
    }
    
    @Override
    public final void onEnter() {
        this.list.setItems(this.extraCount, this.labels, this.codes, this.labelCount, this.extraCodes);
        // The fixed count rises from 3 to 4 at 5000 chips, the same amount entry 3 subtracts.
        if (this.engine.state.chips >= 5000) {
            this.list.setFixedCount(4);
        }
        else {
            this.list.setFixedCount(3);
        }
        // Title item 758 takes one of two strings depending on state.restored.
        if (this.engine.state.restored) {
            this.engine.setItemText(758, this.engine.strings[125]);
        }
        else {
            this.engine.setItemText(758, this.engine.strings[805]);
        }
        this.engine.enableItem((short)883);
        this.engine.enableItem((short)991);
        this.engine.showPrompt((short)999);
        this.engine.setItemText(760, this.engine.strings[3]);
        this.engine.setItemText(761, this.engine.strings[19]);
    }
    
    @Override
    public final void onExit() {
        this.engine.setItemText(758, "");
        this.engine.hidePrompt((short)999);
        this.engine.disableItem((short)883);
        this.engine.disableItem((short)991);
        this.engine.setItemText(760, " ");
        this.engine.setItemText(761, " ");
        GameCanvas.clearCache();
    }
    
    @Override
    public final void onKeyPressed(final int keyCode) {
        // Only the listed key codes act; any other code leaves the menu unchanged.
        switch (keyCode) {
            case 16384:
            case 536870912: {
                this.list.moveDown();
                break;
            }
            case 1048576:
            case 1073741824:{
                this.list.moveUp();
                break;
            }
            case 131072:
            case 8388608:
            case 67108864:{
                BetRequest betRequest = null;
                // An index outside 0 to 3 falls to default and changes nothing.
                switch (this.list.getSelectedIndex()) {
                    default: {
                        break;
                    }
                    case 0: {
                        this.engine.state.paused = false;
                        this.engine.state.betPending = false;
                        this.engine.state.phase = 1;
                        this.engine.showPrompt((short)10);
                        break;
                    }
                    // Same state changes as entry 0; only the prompt differs.
                    case 1: {
                        this.engine.state.paused = false;
                        this.engine.state.betPending = false;
                        this.engine.state.phase = 1;
                        this.engine.showPrompt((short)13);
                        break;
                    }
                    // Entry 2 sets betPending and queues a request with stakeIndex 0 and
                    // roundCount 0, then switches to phase 0.
                    case 2: {
                        this.engine.state.paused = false;
                        this.engine.state.betPending = true;
                        (betRequest = new BetRequest(this.engine)).stakeIndex = 0;
                        betRequest.roundCount = 0;
                        this.engine.state.queueBet(betRequest);
                        this.engine.state.phase = 0;
                        this.engine.showPrompt((short)9);
                        break;
                    }
                    case 3: {
                        // Unlike the other entries, paused is not cleared here.
                        this.engine.state.betPending = false;
                        (betRequest = new BetRequest(this.engine)).highStakes = true;
                        betRequest.practice = false;
                        betRequest.gameType = 0;
                        betRequest.roundCount = 5;
                        betRequest.stakeIndex = 8;
                        this.engine.state.queueBet(betRequest);
                        final GameState state = this.engine.state;
                        state.chips -= 5000;
                        this.engine.state.refresh();
                        this.engine.state.phase = 0;
                        this.engine.showPrompt((short)9);
                        break;
                    }
                }

                break;
            }
        }
    }
    
    /**
     * Phase 0 shows prompt 1137 and advances phase to 1, so the next focus gain shows 997 instead.
     */
    public final void onFocusGained() {
        final int phase = this.engine.state.phase;
        if (phase == 0) {
            this.engine.showPrompt((short)1137);
            this.engine.state.phase = 1;
        }
        else if (phase == 1) {
            this.engine.showPrompt((short)997);
        }
    }
    
    /**
     * Unlike onFocusGained, this leaves phase unchanged.
     */
    public final void onFocusLost() {
        final int phase = this.engine.state.phase;
        if (phase == 0) {
            this.engine.showPrompt((short)1136);
        }
        else if (phase == 1) {
            this.engine.showPrompt((short)993);
        }
    }
}
