/*
 * Shows a score counter for the session and records the player's decision about it. The
 * constructor picks the follow-up screen from the game mode and, from session.buyIn, decides
 * whether the buy-in fields or the regular score fields are used; every later method reads that
 * choice. onEnter draws the current value and onReset counts it up. onKey ends counting, writes
 * the outcome through applyResult, which saves the session, and then moves on.
 */
package com.meldador.game.screen;

import com.meldador.core.GameContext;
import com.meldador.core.GameUtil;

public final class CounterScreen extends BaseScreen {

    private GameContext context;
    /**
     * Copied from session.buyIn. It selects buyInScore, buyInFinished and buyInRounds over score,
     * finished and rounds.
     */
    private boolean useAltCounter;
    /**
     * Cleared once the displayed value reaches 1000 or a confirm key is pressed; onReset adds
     * nothing after that.
     */
    private boolean canIncrement;

    public CounterScreen(GameContext gameContext) {
        context = gameContext;
        canIncrement = true;
        // Modes 18, 20, 21, 22 and 23 lead to a fixed next screen; every other mode sets -1.
        switch (context.session.gameMode) {
            case 18:
                nextScreen = 10;
                break;
            case 19:
            case 24:
            case 25:
            default:
                nextScreen = -1;
                break;
            case 20:
                nextScreen = 11;
                break;
            case 21:
                nextScreen = 14;
                break;
            case 22:
            case 23:
                nextScreen = 13;
                break;
        }

        useAltCounter = context.session.buyIn;
    }

    public final void onEnter() {
        int textIndex = useAltCounter ? 148 : 147;
        int value = useAltCounter ? context.session.buyInScore : context.session.score;
        // Picks text 146 when the relevant finished flag (buyInFinished or finished) is set, and
        // 145 otherwise.
        int statusIndex = useAltCounter && context.session.buyInFinished ? 146 : (useAltCounter || !context.session.finished ? 145 : 146);
        context.setText(145, context.texts[statusIndex]);
        context.setText(677, context.texts[textIndex]);
        context.setText(678, context.formatNumber(value));
        context.setText(675, context.texts[3]);
        context.setText(676, context.texts[19]);
        context.show((short)691);
        context.show((short)692);
        context.trigger((short)696);
    }

    public final void onExit() {
        context.trigger((short)697);
        context.clearAnimation();
        context.elementData[context.indexOf(698) + 11] = 0;
        GameUtil.cleanup();
    }

    /**
     * Each call adds 10 to the stored field and to the displayed value. From 990, the stored value
     * becomes 1000 and value + 10 is not below 1000, so the display is capped at 1000 and
     * canIncrement is cleared.
     */
    public final void onReset() {
        // A negative stored value is displayed as counting up from 0.
        int value = useAltCounter ? context.session.buyInScore : context.session.score;
        if (value < 0) {
            value = 0;
        }

        // Counts up in steps of 10 until 1000 is reached.
        if (value < 1000 && canIncrement) {
            if (useAltCounter) {
                context.session.buyInScore += 10;
            } else {
                context.session.score += 10;
            }

            if (value + 10 < 1000) {
                value += 10;
            } else {
                value = 1000;
                canIncrement = false;
            }

            context.setText(678, context.formatNumber(value));
        }
    }

    public final void onKey(int key) {
        // Three key codes confirm: counting stops, extraMenuIds is reset, and the confirmed result
        // is applied; then trigger 15 or 9 follows, depending on config.kind. Two other codes
        // apply the unconfirmed result and hand control to the session's back handler. All other
        // keys are ignored.
        if (key != 67108864 && key != 8388608 && key != 131072) {
            if (key == 16777216 || key == 33554432) {
                applyResult(false);
                context.session.handlers.backHandler.handle(context);
            }
        } else {
            canIncrement = false;
            context.session.extraMenuIds = 0;
            applyResult(true);
            if (context.session.config.kind == 2) {
                context.trigger((short) 15);
            } else {
                context.trigger((short) 9);
            }
        }
    }

    /**
     * Writes the round outcome to the session and always saves it. A buy-in and modes 18 and 21
     * set the field to 0 when confirmed and to 1000 otherwise. Every path counts one round and
     * sets the matching finished flag.
     */
    private void applyResult(boolean confirmed) {
        byte mode;
        if (useAltCounter) {
            if (confirmed) {
                context.session.buyInScore = 0;
            } else {
                context.session.buyInScore = 1000;
            }

            context.session.buyInRounds++;
            context.session.buyInFinished = true;
        } else if (((mode = context.session.gameMode) == 18) || (mode == 21)) {
            if (confirmed) {
                context.session.score = 0;
            } else {
                context.session.score = 1000;
            }

            context.session.rounds++;
            context.session.finished = true;
        } else if (mode == 22) {
            if (confirmed) {
                // The byte value of element 655 times 250 is subtracted from 1000; for example, 2
                // gives 500.
                context.session.score = 1000 - (byte) context.getValue((short) 655, (byte) 0) * 250;
            } else {
                context.session.score = 1000;
            }

            context.session.rounds++;
            context.session.finished = true;
        } else if (mode == 23) {
            if (confirmed) {
                // Mode 23 subtracts the challenge cost instead and also marks the challenge
                // completed.
                context.session.score = 1000 - context.session.challenge.cost;
            } else {
                context.session.score = 1000;
            }

            context.session.challenge.completed = true;
            context.session.rounds++;
            context.session.finished = true;
        } else {
            context.session.rounds++;
            context.session.finished = true;
        }

        context.session.save();
    }

    public final void onLeft() {
        if (context.session.extraMenuIds == 0) {
            context.trigger((short)1085);
        }

    }

    public final void onRight() {
        if (context.session.extraMenuIds == 0) {
            context.trigger((short)1084);
        }

    }
}
