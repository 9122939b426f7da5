/*
 * Shows a result for the current game kind, with one balance, coin or normal, chosen once when the
 * screen is constructed. Each attach call counts that balance up by 10 toward 1000. A confirm key
 * stops the count and settles the result as won, then dispatches to the next screen. A back key
 * settles it as lost and reshows the navigator's current screen. applyResult sets the final
 * balance from the kind and the outcome, counts the round and refreshes gameState.
 */
package com.meldador.game.screen;

import com.meldador.config.GameConfig;
import com.meldador.config.GameScreen;

public final class TimerScreen extends BaseScreen {
    private boolean active;
    private boolean isCoinMode;
    private GameScreen context;

    public TimerScreen(GameScreen context) {
        this.context = context;
        active = true;
        // Kinds 22 and 23 share screen id 13. Unlisted kinds get -1.
        switch (this.context.gameState.kind) {
            case 18:
                screenId = 10;
                break;
            case 20:
                screenId = 11;
                break;
            case 21:
                screenId = 14;
                break;
            case 22:
            case 23:
                screenId = 13;
                break;
            default:
                screenId = -1;
        }
        // Captured once, so later changes to coinMode do not switch the balance this screen
        // handles.
        isCoinMode = this.context.gameState.coinMode;
    }

    @Override
    public final void enter() {
        int labelId = isCoinMode ? 148 : 147;
        int balance = isCoinMode
                ? context.gameState.coinBalance
                : context.gameState.balance;
        // 146 is shown when the chosen mode's done flag is set, and 145 otherwise.
        int stateId = isCoinMode
                ? (context.gameState.coinDone ? 146 : 145)
                : (context.gameState.done ? 146 : 145);
        context.setLabel(145, context.strings[stateId]);
        context.setLabel(677, context.strings[labelId]);
        context.setLabel(678, context.formatNumber(balance));
        context.setLabel(675, context.strings[3]);
        context.setLabel(676, context.strings[19]);
        context.clearFlagBit((short) 678);
        context.clearFlagBit((short) 679);
        context.dispatchEventId((short) 683);
    }

    @Override
    public final void exit() {
        context.dispatchEventId((short) 684);
        context.clearEffects();
        int idx = context.getObjectIndex(685);
        // Clears slot 11 of object 685 in the shared slot array.
        context.slots[idx + 11] = 0;
        GameConfig.runGc();
    }

    @Override
    public final void attach(GameScreen owner) {
        // Runs on every attach call while the count is active.
        int balance = isCoinMode
                ? context.gameState.coinBalance
                : context.gameState.balance;
        // A negative balance is shown as 0, but the stored value is still raised from its own
        // value. For example, -30 is stored as -20 while the screen shows 10.
        if (balance < 0) {
            balance = 0;
        }
        // counts the balance up in steps of 10 until it reaches 1000
        if (balance < 1000 && active) {
            if (isCoinMode) {
                context.gameState.coinBalance += 10;
            } else {
                context.gameState.balance += 10;
            }
            // Example: a balance of 990 is stored as 1000 and shown as 1000, and counting stops.
            if (balance + 10 < 1000) {
                balance += 10;
            } else {
                balance = 1000;
                active = false;
            }
            context.setLabel(678, context.formatNumber(balance));
        }
    }

    @Override
    public final void onEvent(int key) {
        if (key == 67108864
                || key == 8388608
                || key == 131072) {
            // Confirm stops the count first, so later attach calls leave the balance alone. Rules
            // level 2 leads to event 15 and any other level to 9.
            active = false;
            context.gameState.phase = 0;
            applyResult(true);
            int level = context.gameState.rules.level;
            if (level == 2) {
                context.dispatchEventId((short) 15);
            } else {
                context.dispatchEventId((short) 9);
            }
        } else if (key == 16777216 || key == 33554432) {
            // The back keys do not clear active, and control returns to the navigator's current
            // screen.
            applyResult(false);
            context.gameState.navigator.current.show(context);
        }
    }

    /**
     * A win zeroes the balance and a loss sets it to 1000, except that kind 22 keeps 1000 minus
     * 250 per bet unit and kind 23 keeps 1000 minus stats.maxValue. For example, a bet of 2 leaves
     * 500. Other normal kinds, such as 20, keep their balance but still count a round and set
     * done.
     */
    private void applyResult(boolean won) {
        if (isCoinMode) {
            if (won) {
                context.gameState.coinBalance = 0;
            } else {
                context.gameState.coinBalance = 1000;
            }
            ++context.gameState.coinRounds;
            context.gameState.coinDone = true;
        } else {
            byte kind = context.gameState.kind;
            if (kind == 18 || kind == 21) {
                if (won) {
                    context.gameState.balance = 0;
                } else {
                    context.gameState.balance = 1000;
                }
            } else if (kind == 22) {
                if (won) {
                    // The bet is the byte in slot 0 of attribute 642.
                    int bet = (byte) context.getAttribute((short) 642, (byte) 0);
                    context.gameState.balance = 1000 - bet * 250;
                } else {
                    context.gameState.balance = 1000;
                }
            } else if (kind == 23) {
                if (won) {
                    context.gameState.balance = 1000 - context.gameState.stats.maxValue;
                } else {
                    context.gameState.balance = 1000;
                }
                // Kind 23 marks its stats finished on both outcomes.
                context.gameState.stats.finished = true;
            }
            ++context.gameState.rounds;
            context.gameState.done = true;
        }
        context.gameState.refresh();
    }

    @Override
    public final void onLeft() {
        int phase = context.gameState.phase;
        if (phase == 0) {
            // Both side handlers act only in phase 0.
            context.dispatchEventId((short) 1072);
        }
    }

    @Override
    public final void onRight() {
        int phase = context.gameState.phase;
        if (phase == 0) {
            context.dispatchEventId((short) 1071);
        }
    }
}
