/*
 * Runs the end-of-round score screen for either the hard or normal track, chosen once from
 * world.hardMode. onEnter shows the current score and labels. Each onHide call raises the stored
 * score by 10 until the shown value reaches 1000. A confirm key stops the rise and records a win,
 * while the other keys record a loss and resume the flow handler. applyResult writes the final
 * score, counts the play and marks the track completed. onExit resets the game and saves the
 * config.
 */
package com.meldador.game.round;

import com.meldador.engine.GameActivity;
import com.meldador.engine.GameConfig;

public final class ScoreBoostScreen extends Screen {
    private boolean hard;

    private boolean canBoost;

    private GameActivity game;

    public ScoreBoostScreen(GameActivity gameActivity) {
        game = gameActivity;
        canBoost = true;
        // Maps the world mode to this screen's action code; unlisted modes get -1.
        switch (game.world.mode) {
            default:
                super.actionCode = -1;
                break;
            case 18:
                super.actionCode = 10;
                break;
            case 20:
                super.actionCode = 11;
                break;
            case 21:
                super.actionCode = 14;
                break;
            case 22:
            case 23:
                super.actionCode = 13;
                break;
        }
        hard = game.world.hardMode;
    }

    public final void onEnter() {
        int n = hard ? 148 : 147;
        int n2 = hard ? game.world.hardScore : game.world.normalScore;
        // Picks text 146 when the current track is already completed and 145 otherwise.
        int n3 = hard && game.world.hardCompleted ? 146 : (hard || !game.world.normalCompleted ? 145 : 146);
        game.setString(145, game.texts[n3]);
        game.setString(677, game.texts[n]);
        game.setString(678, game.formatNumber(n2));
        game.setString(675, game.texts[3]);
        game.setString(676, game.texts[19]);
        game.clearFlag((short) 730);
        game.clearFlag((short) 731);
        game.fireEventById((short) 735);
    }

    public final void onExit() {
        game.fireEventById((short) 736);
        game.reset();
        // Clears field 11 of object 737 after the reset and before the config is saved.
        game.objectData[game.getObjectIndex(737) + 11] = 0;
        GameConfig.save();
    }

    public final void onHide() {
        // The shown value is clamped at 0 but the stored score still gains the full 10. From 995
        // the stored score becomes 1005, the display shows 1000 and canBoost turns off.
        int n = hard ? game.world.hardScore : game.world.normalScore;
        if (n < 0) {
            n = 0;
        }
        if (n < 1000 && canBoost) {
            if (hard) {
                game.world.hardScore += 10;
            } else {
                game.world.normalScore += 10;
            }
            if (n + 10 < 1000) {
                n += 10;
            } else {
                n = 1000;
                canBoost = false;
            }
            game.setString(678, game.formatNumber(n));
        }
    }

    public final void onKey(int n) {
        switch (n) {
            // Any of these three keys counts as a win. State is zeroed before scoring, and the
            // next event depends on whether the session kind is 2.
            case 0x4000000:
            case 0x800000:
            case 0x20000:
                canBoost = false;
                game.world.state = 0;
                applyResult(true);
                if (game.world.session.kind == 2) {
                    game.fireEventById((short) 15);
                    break;
                }
                game.fireEventById((short) 9);
                break;
            case 0x1000000:
            case 0x2000000:
                applyResult(false);
                game.world.flow.handler.resume(game);
                break;
        }
    }

    /**
     * Winning sets the score low and losing sets it to 1000. Hard mode, and normal modes 18 and
     * 21, use 0 for a win. Modes 22 and 23 subtract a deduction from 1000 instead. Any other
     * normal mode keeps its score but still counts the play.
     */
    private void applyResult(boolean win) {
        byte mode;
        if (hard) {
            if (win) {
                game.world.hardScore = 0;
            } else {
                game.world.hardScore = 1000;
            }
            game.world.hardPlays++;
            game.world.hardCompleted = true;
        } else {
            if ((mode = game.world.mode) == 18 || mode == 21) {
                if (win) {
                    game.world.normalScore = 0;
                } else {
                    game.world.normalScore = 1000;
                }
            } else if (mode == 22) {
                if (win) {
                    // A data byte of 2 gives 1000 - 2 * 250 = 500.
                    game.world.normalScore = 1000 - (byte) game.getDataByte((short) 694, (byte) 0) * 250;
                } else {
                    game.world.normalScore = 1000;
                }
            } else if (mode == 23) {
                if (win) {
                    game.world.normalScore = 1000 - game.world.challenge.penalty;
                } else {
                    game.world.normalScore = 1000;
                }
                game.world.challenge.finished = true;
            }
            game.world.normalPlays++;
            game.world.normalCompleted = true;
        }
        game.world.updateResults();
    }

    public final void onLeft() {
        if (game.world.state != 0) {
            return;
        }
        game.fireEventById((short) 1115);
    }

    public final void onRight() {
        if (game.world.state != 0) {
            return;
        }
        game.fireEventById((short) 1114);
    }
}
