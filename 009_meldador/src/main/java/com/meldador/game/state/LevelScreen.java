/*
 * Builds a six-level picker whose goals come from AchievementData.coinGoals and counts how many
 * levels the player's coins reach. The constructor fixes labels, goals and the unlocked count
 * once, using the continue-mode coin total or the normal one, and show() hands the six labels and
 * that count to the list. Confirming a level stores a new AchievementProgress in the game state,
 * then either resumes a saved game, starts a paid game or runs the action for too few coins.
 */
package com.meldador.game.state;

import com.meldador.buddy.PagedMenu;
import com.meldador.achievement.AchievementData;
import com.meldador.achievement.AchievementProgress;
import com.meldador.grid.GameEngine;

// Level screen — lets player select one of six levels, unlocked by coin balance
public final class LevelScreen extends BaseMenu {
    private GameEngine game;
    private String[] labels;
    private short[] keyCodes;
    private short[] footerKeys;
    private byte keyCount;
    private byte unlockedCount;
    private int[] thresholds;

    public LevelScreen(GameEngine game) {
        this.game = game;
        // The back action depends on the screen that came before: 18 after screens 26 or 20,
        // otherwise 14.
        this.actionId = (game.state.previousScreen == 26 || game.state.previousScreen == 20) ? 18 : 14;
        int progressLevel = game.state.continueMode ? game.state.continueCoins : game.state.coins;

        // Each level is tested on its own, so unlockedCount is level 0, counted unconditionally,
        // plus every later goal at or below the progress value; e.g. progress 500 with goals 200,
        // 400, 800, 1600, 3200 for levels 1 to 5 gives 3.
        unlockedCount = 0;
        labels = new String[6];
        AchievementData achievementData = new AchievementData(game);
        thresholds = new int[6];

        // level 0 always unlocked
        thresholds[0] = achievementData.coinGoals[0];
        labels[0] = game.strings[21];  unlockedCount++;

        // level 1 unlocked if progress >= goal
        thresholds[1] = achievementData.coinGoals[1];
        labels[1] = game.strings[22];
        if (progressLevel >= achievementData.coinGoals[1]) unlockedCount++;

        thresholds[2] = achievementData.coinGoals[2];
        labels[2] = game.strings[23];
        if (progressLevel >= achievementData.coinGoals[2]) unlockedCount++;

        thresholds[3] = achievementData.coinGoals[3];
        labels[3] = game.strings[24];
        if (progressLevel >= achievementData.coinGoals[3]) unlockedCount++;

        thresholds[4] = achievementData.coinGoals[4];
        labels[4] = game.strings[25];
        if (progressLevel >= achievementData.coinGoals[4]) unlockedCount++;

        thresholds[5] = achievementData.coinGoals[5];
        labels[5] = game.strings[26];
        if (progressLevel >= achievementData.coinGoals[5]) unlockedCount++;

        keyCount = (byte) game.getElementValue((short) 1026, (byte) 0);
        keyCodes = new short[keyCount];
        keyCodes[0] = 1028; keyCodes[1] = 1029; keyCodes[2] = 1030; keyCodes[3] = 1031;
        if (keyCount > 4) keyCodes[4] = 1032;
        footerKeys = new short[2];
        footerKeys[0] = 1016;
        footerKeys[1] = 1021;
        this.list = new PagedMenu(game);
    }

    // Shows level screen with the levels unlocked by the player's progress
    public final void show() {
        list.setItems(keyCount, labels, keyCodes, (byte) 6, footerKeys);
        // The unlocked count goes in separately from the item count of 6, so all six labels are
        // listed.
        list.showArrow(unlockedCount);
        game.setText(758, game.strings[27]);
        game.showElement((short) 897);
        game.setText(760, game.strings[3]);
        game.setText(761, game.strings[19]);
        game.showElement((short) 1005);
        game.runAction((short) 1013);
    }

    // Hides level screen and clears its UI elements
    public final void hide() {
        game.stopAction((short) 1013);
        game.hideElement((short) 897);
        game.setText(760, " ");
        game.setText(761, " ");
        game.hideElement((short) 1005);
        GameEngine.releaseScreen();
    }

    // Handles key presses: navigation, level selection, and back
    public final void onKeyEvent(int keyCode) {
        int selected = 0;
        switch (keyCode) {
            case 16384:
            case 536870912:
                list.next();
                return;
            case 131072:
            case 8388608:
            case 67108864:
                selected = list.selectCurrent();
                if (selected == -1) break;
                AchievementProgress achievementProgress = new AchievementProgress(game);
                // Tier is three times the list position and phase is the position itself, e.g. the
                // third level (position 2) gives tier 6 and phase 2.
                achievementProgress.tier = (byte)(selected * 3);
                achievementProgress.phase = (byte) selected;
                game.state.setProgress(achievementProgress);
                game.state.roundOver = false;
                // With a saved game in continue mode the game resumes through action 11; continue
                // mode without a saved game falls through to break and does nothing.
                if (game.state.hasSavedGame && game.state.continueMode) {
                    game.state.transition = 1;
                    game.runAction((short) 11);
                    return;
                } else if (!game.state.continueMode) {
                    // Outside continue mode the coins are compared with the first level's goal.
                    // Below it, action 16 runs. Otherwise the chosen level's goal is subtracted,
                    // the state is saved and action 9 runs; e.g. 1000 coins and a chosen goal of
                    // 400 leave 600.
                    if (game.state.coins < thresholds[0]) {
                        game.state.transition = 0;
                        game.runAction((short) 16);
                    } else {
                        game.state.coins -= thresholds[selected];
                        game.state.save();
                        game.state.transition = 0;
                        game.runAction((short) 9);
                    }
                    return;
                } else {
                    break;
                }
            case 1048576:
            case 1073741824:
                list.previous();
                return;
            default:
                return;
            // Back goes to action 18 in continue mode and to 14 otherwise, both with transition 1.
            case 16777216:
                if (game.state.continueMode) {
                    game.state.transition = 1;
                    game.runAction((short) 18);
                    return;
                } else {
                    game.state.transition = 1;
                    game.runAction((short) 14);
                    return;
                }
        }
    }

    public final void onPrev() {
        int w;
        // The first call with transition 0 runs 1151 and switches transition to 1, so later calls
        // run 1011 instead.
        if ((w = game.state.transition) == 0) {
            game.runAction((short) 1151);
            game.state.transition = 1;
        } else {
            if (w == 1) game.runAction((short) 1011);
        }
    }

    public final void onNext() {
        int w;
        if ((w = game.state.transition) == 0) {
            game.runAction((short) 1150);
        } else {
            if (w == 1) game.runAction((short) 1007);
        }
    }
}
