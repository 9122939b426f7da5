package com.meldador.game.screen;

import com.meldador.config.GameScreen;

/**
 * Shows coin, gem and bonus totals, then dispatches 698 for registered players or 697 otherwise.
 */
public final class ResultScreen extends BaseScreen {

    /** Reference to the main game controller. */
    private GameScreen game;

    /**
     * Construct a new Result screen.
     *
     * @param gameScreen reference to the main game controller
     */
    public ResultScreen(GameScreen gameScreen) {
        game = gameScreen;
        screenId = 21;
    }

    /**
     * Activate the screen: populate stats and dispatch events.
     */
    public final void enter() {
        game.setText(680, game.formatNumber(game.gameState.coins));
        // Bonuses are shown as plain integers; coins and gems go through formatNumber.
        game.setText(681, new Integer(game.gameState.bonusA).toString());
        game.setText(675, " ");
        game.clearFlagBit((short) 679);
        game.setText(676, game.texts[19]);

        game.setText(682, game.formatNumber(game.gameState.gems));
        game.setText(683, new Integer(game.gameState.bonusB).toString());
        if (game.gameState.registered) {
            game.dispatchEventId((short) 698);
            return;
        }
        game.dispatchEventId((short) 697);
    }

    /**
     * Deactivate the screen and clean up sounds.
     */
    public final void exit() {
        game.dispatchEventId((short) 696);
        GameScreen.releaseSounds();
    }

    /**
     * Handles left navigation.
     */
    public final void onLeft() {
        // Only subState 0 reacts to navigation on this screen.
        int counterIndex;
        if ((counterIndex = game.gameState.subState) == 0) {
            game.dispatchEventId((short) 1072);
            return;
        }
    }

    /**
     * Handles right navigation.
     */
    public final void onRight() {
        int counterIndex;
        if ((counterIndex = game.gameState.subState) == 0) {
            game.dispatchEventId((short) 1071);
            return;
        }
    }
}
