/*
 * Lists levels in an ActionMenu and lets the user pick one with two confirm presses, the second
 * opening a LevelDialog for the chosen value. enter sets the screen texts, opens a NameDialog and
 * marks the shared state busy. Confirm input is ignored until reset, showIntro or showNoLevels
 * clears that flag. reset fills the menu from labels and levelCount when levelCount is positive,
 * and otherwise shows the empty view. selectedIndex and selecting change together: -1 with false
 * when nothing is marked, and a menu index with true while confirmation is awaited.
 */
package com.meldador.screen;

import com.meldador.dialog.LevelDialog;
import com.meldador.dialog.NameDialog;
import com.meldador.game.ActionMenu;
import com.meldador.game.LevelList;
import com.meldador.engine.GameEngine;

/**
 * Screen that lists the
 * levels to choose from.
 *
 */
public final class LevelScreen extends GameScreen {
    private GameEngine game;
    private NameDialog nameDialog;
    private LevelDialog levelDialog;
    private LevelList levels;
    public int[] values;
    private int selectedIndex;
    private boolean selecting;
    public String[] labels;
    private short[] labelIds;
    /**
     * Starts at -1, so a reset before the count is set shows the empty view. Up, down and
     * selection only act while it is above zero.
     */
    public byte levelCount;
    private byte rowCount;
    private short[] valueIds;

    public LevelScreen(GameEngine game) {
        this.game = game;
        messageId = 17;
        nameDialog = null;
        levelDialog = null;
        values = null;

        levels = new LevelList();
        selectedIndex = -1;
        selecting = false;

        levelCount = -1;
        // The row count comes from the engine. Four label slots are written unconditionally, so
        // the query must return at least four, and a fifth id is added only when it returns more.
        rowCount = (byte)game.query((short) 1029, (byte) 0);

        labelIds = new short[rowCount];
        labelIds[0] = 1031;
        labelIds[1] = 1032;
        labelIds[2] = 1033;
        labelIds[3] = 1034;
        if(rowCount > 4) labelIds[4] = 1035;

        valueIds = new short[2];
        valueIds[0] = 1019;
        valueIds[1] = 1024;

        buttons = null;
    }

    public final void enter() {
        game.setText(758, game.strings[348]);
        game.setText(760, " ");
        game.setText(761, game.strings[19]);
        game.enable((short) 934);
        game.enable((short) 935);

        game.setText(759, game.strings[322]);
        game.enable((short) 920);
        game.enable((short) 932);
        game.refresh();

        // The dialog reference also tells exit whether reset has run: reset drops it, and exit
        // clears the menu and state only while it is still held.
        nameDialog = new NameDialog(game);
        game.state.busy = true;

        buttons = new ActionMenu(game);
        buttons.setColor(255, 255, 0);
        buttons.setSecondaryColor(128, 128, 128);
    }

    public final void exit() {
        if(nameDialog != null) {
            game.clearMenu();

            nameDialog = null;
            game.state.clearAll();
        }

        game.setText(758, "");
        game.hide((short) 1016);
        game.disable((short) 920);
        game.disable((short) 1008);
        game.setText(760, " ");
        game.setText(761, " ");
        game.post((short) 1101);
        game.disable((short) 932);
        GameEngine.closeScreen();
    }

    public final void onEvent(int event) {
        switch(event) {
				case 16384:
				case 536870912:
            if(levelCount > 0) buttons.moveUp();
            break;
				case 131072:
				case 8388608:
				case 67108864:
            // Confirm events do nothing while the state is busy, which it is from enter until
            // reset or one of the show methods clears it.
            if(game.state.busy) break;

            // First press marks the level, second press confirms it
            if(selectedIndex == -1 && ! selecting && levelCount > 0) {
                selectedIndex = buttons.current();
                selecting = true;

                game.setText(761, game.strings[347]);
                game.setText(384, game.strings[349]);
                game.post((short) 1096);
                game.post((short) 1100);
            } else if(selectedIndex != -1 && selecting) {
                game.setText(760, " ");
                game.setText(761, " ");
                game.setText(384, game.strings[351]);
                // values[selectedIndex] passes the value stored for the marked menu row. busy is
                // then set again until the next reset.
                levelDialog = new LevelDialog(game, levels, values[selectedIndex]);
                game.state.busy = true;
                selectedIndex = -1;
                selecting = false;
            }
            break;

				case 1048576:
				case 1073741824:
            if(levelCount > 0) buttons.moveDown();
            break;

				// When nothing is marked, back events leave the screen by posting the same id as
				// messageId. While a level is marked, they only cancel the mark, restore the hint
				// texts and post the same id that reset posts.
				case 16777216:
				case 33554432:
            if(! selecting) {
                game.state.clearAll();
                game.state.menuCursor = 1;
                game.post((short) 17);
                break;
            }
		    if(selecting) {
                if(levelCount > 0)
                    game.setText(760, game.strings[350]);
                else game.setText(760, " ");
                game.setText(761, game.strings[19]);
                game.post((short) 1101);
                selecting = false;
                selectedIndex = -1;
                break;
            }
        }
    }

    /**
     * Clears busy and the pending mark in both branches, so a half-made selection never survives a
     * reset.
     */
    public final void reset() {
        game.clearMenu();
        game.state.busy = false;

        if(levelCount > 0) {
            selecting = false;
            selectedIndex = -1;

            buttons.setItems(rowCount, labels, labelIds, levelCount, valueIds);

            game.setText(760, game.strings[350]);
            game.setText(761, game.strings[19]);

            game.disable((short) 932);
            game.post((short) 1101);
            game.enable((short) 1008);
            game.post((short) 1016);
        } else {
            selecting = false;
            selectedIndex = -1;
            game.post((short) 1101);
            showNoLevels();
        }

        if(nameDialog != null) {
            nameDialog = null;
        }

        if(levelDialog != null) {
            levelDialog = null;
        }
    }

    public final void showIntro() {
        game.clearMenu();
        game.state.busy = false;

        game.setText(759, game.strings[324]);
        game.setText(760, " ");
        game.setText(761, game.strings[19]);
    }

    public final void showNoLevels() {
        game.clearMenu();
        game.state.busy = false;

        game.disable((short) 1008);
        game.post((short) 1101);
        game.setText(759, game.strings[327]);
        game.enable((short) 932);
        game.setText(760, " ");
        game.setText(761, game.strings[19]);
    }

    /**
     * Only cursor value 1 posts anything; for any other cursor value, both selectPrevious and
     * selectNext do nothing.
     */
    public final void selectPrevious() {
        switch(game.state.menuCursor) {
		case 1:
			game.post((short) 1014);
			break;
		}
    }

    public final void selectNext() {
        switch(game.state.menuCursor) {
		case 1:
			game.post((short) 1010);
			break;
		}
    }
}
