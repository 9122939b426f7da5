/*
 * Shows the end-of-round balance for either the bonus track or the normal track, chosen once from
 * bonusMode in the constructor and kept in flag. open writes the titles and starting amount, and
 * update raises the stored balance by 10 per call up to 1000 while canAddTime holds. handleKey
 * settles the round through applyOutcome, which rewrites gold by mode, updates counters and saves.
 * It then hands off to a sequence or to the session's result handler.
 */
package com.meldador.screen.menu;

import com.meldador.core.GameMain;
import com.meldador.core.Platform;

public final class ResultScreen extends Screen {
    private GameMain host;
    /**
     * Copy of bonusMode taken at construction. Every method reads it rather than the live flag, so
     * later changes to bonusMode do not switch tracks.
     */
    private boolean flag;
    /**
     * Lets update keep counting. It is cleared when the shown amount reaches 1000 or when a
     * confirm key skips ahead.
     */
    private boolean canAddTime;

    public ResultScreen(GameMain gameMain) {
        host = gameMain;
        canAddTime = true;

        // Only modes 18, 20, 21, 22 and 23 get a kind; every other mode uses -1.
        switch (host.state.mode) {
            case 18:
                kind = 10;
                break;
            case 20:
                kind = 11;
                break;
            case 21:
                kind = 14;
                break;
            case 22:
            case 23:
                kind = 13;
                break;
            default:
                kind = -1;
                break;
        }

        flag = host.state.bonusMode;
    }

    @Override
    public void open() {
        int year;
        int idx;
        int titleIdx;

        // year holds the balance to show and idx its label text: 148 with bonusGold, or 147 with
        // gold.
        idx = 148;
        year = host.state.bonusGold;

        if (!flag) {
            idx = 147;
            year = host.state.gold;
        }

        // The title uses text 145 while the active track is unfinished and text 146 once it is
        // finished.
        if ((flag && !host.state.bonusFinished)
                || (!flag && !host.state.finished)) {
            titleIdx = 145;
        } else {
            titleIdx = 146;
        }

        host.setText(145, host.texts[titleIdx]);

        host.setText(677, host.texts[idx]);

        host.setText(678, host.formatNumber(year));

        host.setText(675, host.texts[3]);

        host.setText(676, host.texts[19]);

        host.showElement((short) 678);

        host.showElement((short) 679);

        host.startSequence((short) 683);
    }

    @Override
    public void close() {
        host.startSequence((short) 684);
        host.reset();
        // After sequence 684 starts and the host resets, the value 11 past element 685's offset is
        // zeroed.
        host.elementData[host.getElementOffset(685) + 11] = 0;

        Platform.onScreenClosed();
    }

    @Override
    public void update() {
        // Called repeatedly. Each call made while the balance is under 1000 and canAddTime holds
        // adds 10 to the active track's stored balance and shows the new amount.
        int amount;
        if (flag) {
            amount = host.state.bonusGold;
        } else {
            amount = host.state.gold;
        }

        // A negative balance counts as 0 for the check and the display, though 10 is still added
        // to the stored value.
        if (amount < 0) {
            amount = 0;
        }

        if (amount < 1000 && canAddTime) {
            if (flag) {
                host.state.bonusGold += 10;
            } else {
                host.state.gold += 10;
            }

            // Stop adding when we reach the limit
            if (amount + 10 < 1000) {
                // Example: from 980, both the stored value and the display become 990. The next
                // call brings the stored value to 1000, shows 1000 and stops counting.
                amount += 10;
            } else {
                amount = 1000;
                canAddTime = false;
            }
            host.setText(678, host.formatNumber(amount));
        }
    }

    @Override
    public void handleKey(int keyCode) {
        switch (keyCode) {
            case 16777216:
            case 33554432:
                // Both back keys settle with won false, which sets the active balance to 1000 in
                // the handled modes. They then pass control to the session's handler instead of
                // starting a sequence.
                applyOutcome(false);
                host.state.session.resultHandler.handle(host);
                break;

            case 67108864:
            case 8388608:
            case 131072:
                // Stop adding if they skip ahead
                canAddTime = false;

                // Store context
                host.state.context = 0;

                // Confirm settles with won true, then starts sequence 15 when the world queue's
                // selected world is 2 and sequence 9 otherwise.
                applyOutcome(true);

                byte wS = host.state.worldQueue.selectedWorld;

                if (wS == 2) {
                    host.startSequence((short) 15);
                } else {
                    host.startSequence((short) 9);
                }
                break;
        }
    }

    /**
     * Rewrites the active balance, marks its track finished and saves. On the bonus track, won
     * gives 0 and a loss gives 1000, and bonusPlayCount rises. On the normal track, modes 18 and
     * 21 give 0 or 1000. Mode 22 gives 1000 minus 250 times element 642's first value when won,
     * e.g. a value of 2 gives 500. Mode 23 gives 1000 minus the challenge penalty and marks the
     * challenge completed either way. Other modes keep gold, but playCount and finished still
     * change.
     */
    private void applyOutcome(boolean won) {
        if (flag) {
            if(won) {
                host.state.bonusGold = 0;
            } else {
                host.state.bonusGold = 1000;
            }
            host.state.bonusPlayCount++;
            host.state.bonusFinished = true;
        } else {
            switch (host.state.mode) {
                case 18:
                case 21:
                    if(won) {
                        host.state.gold = 0;
                    } else {
                        host.state.gold = 1000;
                    }
                    break;
                case 22:
                    if(won) {
                        host.state.gold = 1000 - ((byte) host.getElementValue((short) 642, (byte) 0) * 250);
                    } else {
                        host.state.gold = 1000;
                    }
                    break;
                case 23:
                    if(won) {
                        host.state.gold = 1000 - host.state.challenge.penalty;
                    } else {
                        host.state.gold = 1000;
                    }
                    host.state.challenge.completed = true;
                    break;
            }
            host.state.playCount++;
            host.state.finished = true;
        }

        host.state.save();
    }

    @Override
    public void playOpenTransition() {
        if (host.state.context == 0) {
            host.startSequence((short) 1060);
        }
    }

    @Override
    public void playCloseTransition() {
        if (host.state.context == 0) {
            host.startSequence((short) 1059);
        }
    }
}
