package com.meldador.game.screen;

import com.meldador.core.GameContext;
import com.meldador.core.GameUtil;
import com.meldador.ui.GameSession;
import com.meldador.request.AccountRequest;

public final class NameEntryScreen2 extends BaseScreen {
    /**
     * Non-null only while the mode 0 request is live. onExit and the mode 0 key path check it to
     * know whether dismiss is still needed.
     */
    private AccountRequest matchHandler;
    /**
     * Makes onReset call validateName at most once per screen.
     */
    private boolean promptShown = false;
    /**
     * When true, mode 0 keys go to the confirm branch of onKey instead of abandoning the request.
     */
    private boolean pendingConfirm;
    private int mode;

    /**
     * Only read here. When true, validateName clears offline, and in the confirm branch the keys
     * 16777216 and 33554432 close the screen.
     */
    public boolean confirmed;
    private GameContext context;

    public NameEntryScreen2(GameContext context, int mode) {
        this.context = context;
        // Blanks text 628 when the session has already joined, before any mode sets its own text.
        if (this.context.session.joined) {
            this.context.setText(628, " ");
        }
        this.mode = mode;
        this.nextScreen = -1;
        this.pendingConfirm = false;
        this.confirmed = false;
    }

    public final void onEnter() {
        if (this.mode == 0) {
            if (!this.context.session.joined) {
                this.context.setText(
                        630,
                        this.context.strings[15]);
                this.context
                        .sendEvent((short) 109);
                // The request is kept so that onExit, or a key in onKey, can dismiss it. waiting
                // stays true until onCancel, onDisconnect or onExit.
                this.matchHandler = new AccountRequest(this.context);
                this.context.session.waiting = true;
                this.context.refresh();
            }
            else {
                this.context.session.waiting = false;
                // Already joined, so no request is made and the first confirm key goes straight to
                // validateName.
                this.pendingConfirm = true;
                this.context.session.extraMenuIds = 1;
            }
        }
        else if (this.mode == 1) {
            this.context.setText(628,
                                 this.context.strings[623]);
            this.context.setText(629, " ");
            this.context.setText(
                    630,
                    this.context.strings[15]);
            this.context.sendEvent((short) 65);
        }
        else if (this.mode == 2) {
            this.context.setText(628,
                                 this.context.strings[624]);
            this.context.setText(629, " ");
            this.context.setText(
                    630,
                    this.context.strings[15]);
        }
        else if (this.mode == 3) {
            this.context.setText(629,
                                 GameUtil.playerLabel.toLowerCase());
            this.context.setText(
                    630,
                    this.context.strings[15]);
            this.context.sendEvent((short) 65);
            this.context.pendingClose = false;
            GameContext.finishUp();
        }
        else if (this.mode == 4) {
            this.context.setText(628,
                                 this.context.strings[385]);
            this.context.setText(629,
                                 this.context.strings[4]);
            this.context.setText(
                    630,
                    this.context.strings[5]);
        }
        else if (this.mode == 5) {
            if (GameUtil.inGameMode) {
                this.context.setText(628,
                                     this.context.strings[826]);
                this.context.setText(629,
                                     this.context.strings[831]);
            }
            else {
                this.context.setText(628,
                                     this.context.strings[830]);
                this.context.setText(629, " ");
            }
            this.context.setText(
                    630,
                    this.context.strings[15]);
        }
        // Skipped only for mode 0 once joined. Mode 3 shows control 113 and, outside inGameMode,
        // hides 114 to 116. The other modes show 106, 107 and 112, show 111 only for mode 4 or for
        // mode 5 in inGameMode, and send 109.
        if ((this.mode != 0) || (!this.context.session.joined)) {
            if (this.mode == 3) {
                this.context.showControl((short) 113);
                if (!GameUtil.inGameMode) {
                    this.context.hideControl((short) 114);
                    this.context.hideControl((short) 116);
                    this.context.hideControl((short) 115);
                }
            }
            else {
                this.context.showControl((short) 106);
                this.context.showControl((short) 107);
                this.context.showControl((short) 112);

                if ((mode == 5) && (GameUtil.inGameMode)) {
                    this.context.showControl((short) 111);
                }
                else if (this.mode == 4) {
                    this.context.showControl((short) 111);
                }
                else {
                    this.context.hideControl((short) 111);
                }

                showHint();
            }
        }
    }

    public final void onReset() {
        // Runs only in mode 0 after joining; promptShown stops a second call on later resets.
        if (this.mode == 0) if ((this.context.session.joined)
                                && (!this.promptShown)) {
            this.promptShown = true;
            NameEntryScreen2.validateName(this.context, this.confirmed);
        }
    }

    public final void onExit() {
        // Only a live request is dismissed and its session cleaned up; waiting is cleared either
        // way.
        if (this.matchHandler != null) {
            this.matchHandler = null;
            this.context.dismiss();
            this.context.session.cleanup();
        }
        this.context.session.waiting = false;
        this.context.hideControl((short) 106);
        GameContext.clearScreen();
    }

    /**
     * Sends 1085 only in state 0 and, unlike the menu screens, leaves the state unchanged.
     */
    public final void onLeft() {
        int state;

        if ((state = this.context.session.extraMenuIds) == 0) {
            this.context.sendEvent((short) 1085);
        }
    }

    public final void onRight() {
        int state;

        if ((state = this.context.session.extraMenuIds) == 0) {
            this.context.sendEvent((short) 1084);
        }
    }

    // Picks the follow-up screen from the stored names and the seat values of the session.
    private static void validateName(GameContext context, boolean confirmed) {
        // Every call clears extraMenuIds and then sends exactly one of events 6, 7 or 8, whether
        // online or offline.
        GameSession gameSession;

        (gameSession = context.session).extraMenuIds = 0;
        // confirmed forces the online branches below, whatever the session flag said.
        if (confirmed) {
            gameSession.offline = false;
        }

        boolean offline = gameSession.offline;
        // Both names still "No Name" while offline sends 6 at once.
        if ((gameSession.name.compareTo("No Name") == 0)
                && (gameSession.opponentName.compareTo("No Name") == 0)
                && (offline)) {
            context.sendEvent((short) 6);
        }
        else if ((gameSession.name
                .compareTo(gameSession.hasPendingRequest) == 0)
                || (gameSession.name.compareTo("No Name") == 0)
                || (!offline)) {
            // Offline, the opponent name must also equal hasPendingRequest to go further; a
            // mismatch sends 6.
            if ((gameSession.opponentName
                    .compareTo(gameSession.hasPendingRequest) == 0) || (!offline)) {
                // Reached online whatever the names are. A "No Name" opponent or hasPendingRequest
                // sends 6 here, online included.
                if ((gameSession.opponentName.compareTo("No Name") != 0)
                        && (gameSession.hasPendingRequest
                            .compareTo("No Name") != 0)) {
                    gameSession.recalc();
                    // lowSeat -1 with seatPosition 9999 sends 7 offline. Online this test fails
                    // and the next branch is always taken, giving 8 when seatPosition and
                    // seatLimit both differ from 9999 and 7 otherwise.
                    if ((gameSession.lowSeat == -1)
                            && (gameSession.seatPosition == 9999)
                            && (offline)) {
                        context.sendEvent((short) 7);
                    }
                    else if ((gameSession.lowSeat == gameSession.seatLimit)
                                    || (gameSession.lowSeat == -1)
                                    || (!offline)) {
                        // Offline, event 8 also needs seatPosition equal to seatLimit. For
                        // example, seatLimit 3, lowSeat -1 and seatPosition 3 send 8, while
                        // seatPosition 2 sends 7.
                        if ((gameSession.seatPosition != gameSession.seatLimit)
                                && (offline)) {
                            context.sendEvent((short) 7);
                        }
                        else if ((gameSession.seatPosition != 9999)
                                 && (gameSession.seatLimit != 9999)) {
                            context.sendEvent((short) 8);
                        }
                        else {
                            context.sendEvent((short) 7);
                        }
                    }
                    else if (offline) {
                        // Offline with lowSeat equal to neither -1 nor seatLimit sends 7.
                        context.sendEvent((short) 7);
                    }
                }
                else {
                    context.sendEvent((short) 6);
                }
            }
            else if (offline) {
                context.sendEvent((short) 6);
            }
        }
        else if (offline) {
            context.sendEvent((short) 6);
        }
    }

    public final void onKey(int keyCode) {
        if (this.mode == 0) {
            // In the confirm state each listed key first clears extraMenuIds. The
            // 67108864/8388608/131072 group then runs validateName. 16777216 and 33554432 close
            // the screen only when confirmed, and otherwise do nothing further.
            if (this.pendingConfirm) {
                switch (keyCode) {
                case 8388608:
                case 16777216:
                case 33554432:
                case 67108864:
                case 131072:
                    GameSession gameSession;
                    (gameSession = this.context.session).extraMenuIds = 0;
                    if ((keyCode == 67108864)
                            || (keyCode == 8388608)
                            || (keyCode == 131072)) {
                        NameEntryScreen2.validateName(this.context,
                                this.confirmed);
                    }
                    else if ((this.confirmed)
                            && ((keyCode == 16777216)
                            || (keyCode == 33554432))) {
                        gameSession.offline = false;
                        this.context.requestClose = true;
                    }
                }
            }
            else if ((keyCode == 33554432)
                    || (keyCode == 16777216)) {
                // Before a result arrives, 33554432 or 16777216 abandon the request. Dismiss runs
                // here and matchHandler is cleared, so onExit skips its own dismiss and session
                // cleanup.
                this.context.hideControl((short) 111);
                if (this.matchHandler != null) {
                    this.context.dismiss();
                    this.matchHandler = null;
                }
                this.context.requestClose = true;
            }

        }
        else if (this.mode == 2) {
            if ((keyCode == 33554432)
                    || (keyCode == 16777216)) {
                this.context.requestClose = true;
            }
        }
        else if (this.mode == 1) {
            if ((keyCode == 33554432)
                    || (keyCode == 16777216)) {
                this.context
                        .sendEvent((short) 49);
            }
        }
        else if (this.mode == 3) {
            // Both key groups in mode 3 act only while inGameMode, because the else-if belongs to
            // the inner test. The 67108864 group stores currentMode as savedMode before closing.
            if (GameUtil.inGameMode) if ((keyCode == 33554432)
                    || (keyCode == 16777216)) {
                this.context.requestClose = true;
            }
            else if ((keyCode == 67108864)
                     || (keyCode == 8388608)
                     || (keyCode == 131072)) {
                GameUtil.savedMode = GameUtil.currentMode;
                this.context.requestClose = true;
            }
        }
        else if (this.mode == 5) {
            if ((keyCode == 33554432)
                    || (keyCode == 16777216)) {
                // The 33554432 pair leaves inGameMode before sending 49. The confirm group closes
                // the screen only in inGameMode and is otherwise ignored.
                GameUtil.inGameMode = false;
                this.context.sendEvent((short) 49);
            }
            else if (((keyCode != 67108864) && (keyCode != 8388608)
                            && (keyCode != 131072)) || (!GameUtil.inGameMode)) {
            }
            else {
                GameUtil.savedMode = GameUtil.currentMode;
                this.context.requestClose = true;
            }
        }
        else if (this.mode == 4) {
            if ((keyCode == 33554432)
                    || (keyCode == 16777216)) {
                this.context.sendEvent((short) 8);
            }
            else if ((keyCode == 67108864)
                             || (keyCode == 8388608)
                             || (keyCode == 131072)) {
                // A confirm key in mode 4 sends 52 only when altMode is set outside inGameMode,
                // and 43 in every other case.
                if ((GameUtil.altMode) && (!GameUtil.inGameMode)) {
                    this.context.sendEvent((short) 52);
                }
                else {
                    this.context.sendEvent((short) 43);
                }
            }
        }
    }

    public final void onTouch(int keyCode) {
        // Only code 54 acts: mode 1 sends 49, and every other mode asks to close.
        if (keyCode == 54) {
            switch (this.mode) {
            case 1:
                this.context.sendEvent((short) 49);
                break;
            default:
                this.context.requestClose = true;
            }
        }

    }

    /**
     * Ends the wait, and pendingConfirm routes later mode 0 keys to the confirm branch. Texts 628,
     * 629 and control 111 are set only when no close has been requested yet.
     */
    public final void onCancel() {
        this.context.dismiss();
        this.context.session.waiting = false;
        this.pendingConfirm = true;
        if (!this.context.requestClose) {
            this.context.setText(628,
                                 this.context.strings[411]);
            this.context.setText(629,
                                 this.context.strings[3]);
            this.context.showControl((short) 111);
        }
        this.context.setText(
                630,
                this.context.strings[15]);
        showHint();
    }

    public final void onDisconnect() {
        this.context.dismiss();
        // A lost connection also clears offline, so a following validateName takes the online
        // branches.
        this.context.session.offline = false;
        this.context.session.waiting = false;
        this.pendingConfirm = true;
        this.context.setText(628,
                             this.context.strings[425]);
        this.context.setText(629,
                             this.context.strings[192]);
        this.context.showControl((short) 111);
        this.context.setText(
                630,
                this.context.strings[15]);
        showHint();
    }

    /**
     * Sends 109, the same event onEnter sends in mode 0 when it starts the request.
     */
    private void showHint() {
        this.context.sendEvent((short) 109);
    }
}
