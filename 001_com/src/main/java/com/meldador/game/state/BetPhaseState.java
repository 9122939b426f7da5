/*
 * Runs the bet-picking screen on the shared GameCanvas. On entry it builds a ReelController over
 * twelve symbol codes, sets up screen items and seeds the reel's target bet from the bet values
 * saved in engine.state. Keys move, hold or stop the reels, and a confirm key copies
 * reels.targetBet into state.curBet. When state.restored is set, confirm opens a ResultPanel and
 * marks state busy until onRequestCompleted or onRequestFailed clears busy, drops the panel and
 * shows a result message; otherwise it records prevBet and moves state to 5.
 */
package com.meldador.game.state;

import com.meldador.core.GameCanvas;
import com.meldador.ui.ReelController;
import com.meldador.network.ResultPanel;

public final class BetPhaseState extends BaseState {
    private GameCanvas engine;
    private ResultPanel resultPanel;
    /**
     * Twelve codes handed to ReelController in onEnter; they are kept here so each new controller
     * gets the same set.
     */
    private short[] symbolCodes;
    /**
     * Once true, a confirm no longer submits a bet and only shows a prompt. It is set by the
     * unrestored confirm and by both request callbacks, and cleared only by the restored confirm.
     */
    private boolean interrupted;
    private int pendingBet;
    private ReelController reels;
    /**
     * Set only by onRequestFailed and never cleared in this class. It picks message 425 on failure
     * and lets a later confirm clear state.restored.
     */
    private boolean cancelRequested;

    public BetPhaseState(GameCanvas engine) {
        this.interrupted = false;
        this.cancelRequested = false;
        this.resultPanel = null;
        this.engine = engine;
        if (this.engine.state.mode == 25) {
            this.command = 17;
        } else {
            this.command = -1;
        }
        // Codes run 932 to 943 in order, so their count equals the 12 passed to ReelController.
        this.symbolCodes = new short[12];
        this.symbolCodes[0] = 932;
        this.symbolCodes[1] = 933;
        this.symbolCodes[2] = 934;
        this.symbolCodes[3] = 935;
        this.symbolCodes[4] = 936;
        this.symbolCodes[5] = 937;
        this.symbolCodes[6] = 938;
        this.symbolCodes[7] = 939;
        this.symbolCodes[8] = 940;
        this.symbolCodes[9] = 941;
        this.symbolCodes[10] = 942;
        this.symbolCodes[11] = 943;
    }

    @Override
    public final void onEnter() {
        // A new controller is built on every entry, so reel position from an earlier visit is not
        // carried over.
        this.reels = new ReelController(this.engine, this.symbolCodes, 12);
        this.engine.setItemText(758, this.engine.strings[63]);
        this.engine.enableItem((short) 883);
        this.engine.enableItem((short) 912);
        this.engine.enableItem((short) 918);
        this.engine.enableItem((short) 931);
        this.engine.enableItem((short) 944);
        this.engine.disableItem((short) 957);
        this.engine.setItemText(760, this.engine.strings[3]);
        if (this.engine.state.mode == 25) {
            this.engine.setItemText(761, this.engine.strings[19]);
        } else {
            this.engine.setItemText(761, this.engine.strings[15]);
        }
        this.engine.enableItem((short) 898);
        final int prevBet = this.engine.state.prevBet;
        final int curBet = this.engine.state.curBet;
        final int storedBet = this.engine.state.storedBet;
        int initialBet;
        final boolean restored = this.engine.state.restored;
        // pick the starting bet from the saved bet values
        if (restored && curBet != 9999) {
            initialBet = curBet;
        }
        else if (restored && curBet == 9999 && storedBet != -1 && storedBet != 9999) {
            initialBet = storedBet;
        }
        else if (prevBet != curBet && curBet != 9999) {
            initialBet = curBet;
        }
        else if (prevBet == 9999 && curBet != 9999) {
            initialBet = curBet;
        }
        else {
            initialBet = 0;
        }
        // The confirm key later reads this same targetBet back as the chosen bet.
        this.reels.targetBet = initialBet;
        this.reels.start();
    }

    @Override
    public final void onExit() {
        // A panel still open on exit is dismissed and state is reset. busy is cleared whether or
        // not a panel was open.
        if (this.resultPanel != null) {
            this.resultPanel = null;
            this.engine.dismissDialog();
            this.engine.state.reset();
        }
        this.engine.state.busy = false;
        this.engine.disableItem((short)883);
        this.engine.disableItem((short)912);
        this.engine.disableItem((short)898);
        GameCanvas.clearCache();
    }

    @Override
    public final void onKeyPressed(final int keyCode) {
        // Each case groups two or three key codes that share one action. Codes not listed are
        // ignored.
        switch (keyCode) {
            case 16384:
            case 536870912:
            {
                reels.stepForward();
                break;
            }
            case 65536:
            case 134217728:
            {
                reels.stepBack();
                break;
            }
            case 262144:
            case 268435456:
            {
                reels.hold();
                break;
            }
            case 1048576:
            case 1073741824:
            {
                reels.stopAll();
                break;
            }
            case 16777216:
            case 33554432:
            {
                // While state.busy is set this key does nothing. Otherwise the prompt shown
                // depends on whether mode is 25.
                if (this.engine.state.busy) {
                    break;
                }
                if (this.engine.state.mode == 25) {
                    this.engine.showPrompt((short)17);
                    break;
                }
                this.engine.showPrompt((short)43);
                break;
            }
            case 131072:
            case 8388608:
            case 67108864:
            {
                // First confirm: the reel's bet becomes curBet and state is refreshed before the
                // path is chosen by state.restored.
                if (this.resultPanel == null && !this.interrupted) {
                    this.pendingBet = reels.targetBet;
                    this.engine.state.curBet = this.pendingBet;
                    this.engine.state.refresh();
                    // Restored path: three items are disabled, 957 and message 764 are shown,
                    // items 760 and 761 are blanked, and a ResultPanel is opened with busy set.
                    // interrupted stays false, so until a callback arrives a second confirm
                    // reaches the else branch with a panel open and does nothing.
                    if (this.engine.state.restored) {
                        this.engine.disableItem((short) 918);
                        this.engine.disableItem((short) 931);
                        this.engine.disableItem((short) 944);
                        this.engine.setItemText(764, this.engine.strings[64]);
                        this.engine.enableItem((short) 957);
                        this.engine.setItemText(760, "");
                        this.engine.setItemText(761, "");
                        if (this.resultPanel != null) {
                            this.engine.dismissDialog();
                            this.resultPanel = null;
                        }
                        this.resultPanel = new ResultPanel(this.engine);
                        this.engine.state.busy = true;
                        this.engine.repaint();
                        this.interrupted = false;
                        break;
                    }
                    // Unrestored path: prevBet is made equal to curBet. On a later unrestored
                    // onEnter with curBet unchanged, the equal values make the starting bet 0.
                    this.interrupted = true;
                    this.engine.state.prevBet = this.engine.state.curBet;
                    if (this.resultPanel != null) {
                        this.engine.dismissDialog();
                        this.resultPanel = null;
                    }
                    this.engine.state.transition(5);
                    break;
                } else {
                    // Reached with a panel open or interrupted set. Only the interrupted case
                    // shows a prompt. Outside mode 25, a prior failure also clears state.restored
                    // before prompt 8.
                    if (this.interrupted) {
                        if (this.engine.state.mode == 25) {
                            this.engine.showPrompt((short) 17);
                        } else {
                            if (this.cancelRequested && this.engine.state.restored) {
                                this.engine.state.restored = false;
                            }
                            this.engine.showPrompt((short) 8);
                        }
                        return;
                    }
                    return;
                }
            }
        }
    }

    /**
     * Failure callback: it ends the busy period, drops any panel, blocks further submits and shows
     * item 957 with a message in 764.
     */
    public final void onRequestFailed() {
        this.interrupted = true;
        this.cancelRequested = true;
        this.engine.state.busy = false;
        if (this.resultPanel != null) {
            this.engine.dismissDialog();
            this.resultPanel = null;
        }
        if (this.engine.state.mode == 25) {
            this.engine.setItemText(760, this.engine.strings[3]);
            this.engine.setItemText(761, this.engine.strings[19]);
        } else {
            this.engine.setItemText(760, this.engine.strings[192]);
            this.engine.setItemText(761, this.engine.strings[15]);
        }
        this.engine.disableItem((short) 918);
        this.engine.disableItem((short) 931);
        this.engine.disableItem((short) 944);
        // resultPanel was set to null just above, so mode 25 shows message 427. Any other mode
        // shows 425, because cancelRequested was just set.
        if ((this.resultPanel != null && this.resultPanel.code > 0 && this.resultPanel.code != 111) || (this.resultPanel == null && this.engine.state.mode == 25)) {
            this.engine.setItemText(764, this.engine.strings[427]);
        } else if (this.engine.state.mode != 25 && this.cancelRequested) {
            this.engine.setItemText(764, this.engine.strings[425]);
        }
        this.engine.enableItem((short) 957);
    }

    /**
     * Success counterpart of onRequestFailed. It dismisses the dialog even when no panel is held
     * and shows message 426 in item 764.
     */
    public final void onRequestCompleted() {
        this.interrupted = true;
        this.engine.state.busy = false;
        this.engine.dismissDialog();
        if (this.resultPanel != null) {
            this.resultPanel = null;
        }
        // Only a restored bet copies curBet into prevBet here; the unrestored confirm has already
        // done so before its transition.
        if (this.engine.state.restored) {
            this.engine.state.prevBet = this.engine.state.curBet;
            this.engine.state.refresh();
        }
        this.engine.setItemText(760, this.engine.strings[3]);
        if (this.engine.state.mode == 25) {
            this.engine.setItemText(761, this.engine.strings[19]);
        } else {
            this.engine.setItemText(761, this.engine.strings[15]);
        }
        this.engine.disableItem((short) 918);
        this.engine.disableItem((short) 931);
        this.engine.disableItem((short) 944);
        this.engine.setItemText(764, this.engine.strings[426]);
        this.engine.enableItem((short) 957);
    }
    
    public final void onFocusGained() {
        final int phase = this.engine.state.phase;
        // Phases other than 0 and 1 show no prompt.
        if (phase == 0) {
            this.engine.showPrompt((short)1137);
        }
        else if (phase == 1) {
            this.engine.showPrompt((short)917);
        }
    }
    
    public final void onFocusLost() {
        int phase = this.engine.state.phase;
        // A lastKey of 38 resets phase to 0 in state as well as locally, so prompt 1136 is shown.
        if (this.engine.state.lastKey == 38) {
            phase = (this.engine.state.phase = 0);
        }
        if (phase == 0) {
            this.engine.showPrompt((short)1136);
        }
        else if (phase == 1) {
            this.engine.showPrompt((short)913);
        }
    }
}
