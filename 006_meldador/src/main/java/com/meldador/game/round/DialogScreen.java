/*
 * A two-step confirm dialog that works on the shared world state. onEnter resets confirmed, sets
 * the header, soft-key and body strings, and fires event 1088. The first key press writes
 * world.toggleA (false for 16777216, true for the three select codes) and calls refresh. If
 * world.pending is still false afterwards, showPrompt moves the dialog to its second step;
 * otherwise finishAction ends it at once. In the second step a press sets pending and the toggles,
 * refreshes, and always finishes.
 */
package com.meldador.game.round;

import com.meldador.engine.GameActivity;

/**
 * 확인/취소 대화상자 화면.
 */
public final class DialogScreen extends Screen {
    private GameActivity game;
    /**
     * False on the first step and true after showPrompt; picks the branch onKey takes, and onEnter
     * resets it.
     */
    private boolean confirmed;

    public DialogScreen(GameActivity activity) {
        this.game = activity;
        this.confirmed = false;
        // A negative actionCode makes Screen.runAction set world.backRequested and fire event 1062
        // instead of firing the code itself.
        this.actionCode = -1;
    }

    public final void onEnter() {
        this.confirmed = false;
        this.game.setString(758, this.game.strings[362]);
        this.game.setString(760, this.game.strings[4]);
        this.game.clearFlag((short)919);
        this.game.setString(761, this.game.strings[5]);
        this.game.clearFlag((short)920);
        this.game.setString(793, this.game.strings[364]);
        this.game.fireEventById((short)1088);
    }

    public final void onExit() {
        this.game.fireEventById((short)1089);
        GameActivity.flushSounds();
    }

    public final void onKey(int keyCode) {
        switch(keyCode) {
        case 16777216:
            if (!this.confirmed) {
                this.game.world.toggleA = false;
                this.game.world.refresh();
                // pending is read after refresh, so whatever refresh leaves there decides between
                // the prompt and finishing.
                if (!this.game.world.pending) {
                    this.showPrompt();
                } else {
                    this.finishAction();
                }
            } else {
                // In the second step the cancel code keeps toggleA as the first press left it and
                // only clears toggleB.
                this.game.world.toggleB = false;
                this.game.world.pending = true;
                this.game.world.refresh();
                this.finishAction();
            }
            break;
        case 131072:
        case 8388608:
        case 67108864:
            if (!this.confirmed) {
                this.game.world.toggleA = true;
                this.game.world.refresh();
                if (!this.game.world.pending) {
                    this.showPrompt();
                } else {
                    this.finishAction();
                }
            } else {
                this.game.world.toggleA = true;
                this.game.world.toggleB = true;
                this.game.world.pending = true;
                this.game.world.refresh();
                this.finishAction();
            }
        }

    }

    private void showPrompt() {
        this.confirmed = true;
        this.game.world.pending = true;
        this.game.world.refresh();
        this.game.setString(758, this.game.strings[363]);
        this.game.setString(793, this.game.strings[365]);
    }

    /**
     * menuState 0 is set before event 5 fires, so the arrow handlers of these screens take their
     * state-0 branch afterwards.
     */
    private void finishAction() {
        this.game.world.menuState = 0;
        this.game.fireEventById((short)5);
    }

    public final void onLeft() {
        int state;
        if ((state = this.game.world.menuState) == 0) {
            this.game.fireEventById((short)1115);
        } else if (state == 1) {
            this.game.fireEventById((short)1094);
        }

    }

    public final void onRight() {
        int state;
        if ((state = this.game.world.menuState) == 0) {
            this.game.fireEventById((short)1114);
        } else if (state == 1) {
            this.game.fireEventById((short)1090);
        }

    }
}
