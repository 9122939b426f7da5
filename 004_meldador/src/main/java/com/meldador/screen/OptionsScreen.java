/*
 * Shows on/off switches for sound and music, plus auto deal and tips when the state is connected,
 * and flips the flag under the cursor on confirm. Labels are rebuilt on every enter, so a change
 * in connection shows the next time the screen opens. Each toggle writes the flag, calls
 * state.update, swaps the row text and redraws the menu.
 */
package com.meldador.screen;

import com.meldador.game.ActionMenu;
import com.meldador.engine.GameEngine;

/**
 * Screen that handles
 * option switches.
 *
 */
public final class OptionsScreen extends GameScreen {
    private GameEngine game;
    private String[] labels;
    private byte rowCount;
    private byte itemCount;
    private short[] valueIds;
    private short[] labelIds;

    public OptionsScreen(GameEngine game) {
        this.game = game;
        messageId = 17;
        // The engine query gives the number of label slots. Four are always written, so it must be
        // at least four.
        itemCount = (byte)this.game.query((short) 1029, (byte) 0);

        labelIds = new short[itemCount];
        labelIds[0] = 1031;
        labelIds[1] = 1032;
        labelIds[2] = 1033;
        labelIds[3] = 1034;
        if(itemCount > 4) labelIds[4] = 1035;

        valueIds = new short[2];
        valueIds[0] = 1019;
        valueIds[1] = 1024;

        buttons = new ActionMenu(game);
    }

    public final void enter() {
        // Two rows when not connected and four when connected; the label array is sized to match,
        // so rows 2 and 3 only exist online.
        if(! game.state.connected) rowCount = 2;
        else rowCount = 4;

        labels = new String[rowCount];

        if(game.state.soundEnabled) labels[0] = game.strings[358];
        else labels[0] = game.strings[359];
        if(game.state.musicEnabled) labels[1] = game.strings[360];
        else labels[1] = game.strings[361];

        if(game.state.connected) {
            if(game.state.autoDeal) labels[2] = game.strings[317];
            else labels[2] = game.strings[318];
            if(game.state.showTips) labels[3] = game.strings[329];
            else labels[3] = game.strings[330];
        }

        // itemCount is the slot count and rowCount the number of filled rows, for example 2 rows
        // offline in a layout of 4 or 5 slots.
        buttons.setItems(itemCount, labels, labelIds, rowCount, valueIds);

        game.setText(758, game.strings[357]);
        game.enable((short) 920);
        game.enable((short) 1008);
        game.post((short) 1016);

        game.setText(760, game.strings[424]);
        game.setText(761, game.strings[19]);
        game.enable((short) 935);
    }

    public final void exit() {
        game.setText(758, "");
        game.hide((short) 1016);
        game.disable((short) 920);
        game.disable((short) 1008);
        game.setText(760, " ");
        game.setText(761, " ");
        game.disable((short) 1037);
        GameEngine.closeScreen();
    }

    public final void onEvent(int event) {
        switch(event) {
				case 16384:
				case 536870912:
            buttons.moveUp();
            break;

				case 131072:
				case 8388608:
				case 67108864:
            // The cursor index picks the flag: 0 for sound, 1 for music, 2 for auto deal and 3 for
            // tips.
            switch(buttons.current()) {
						case 0: 
                game.state.soundEnabled = ! game.state.soundEnabled;
                if(! game.state.soundEnabled) {
                    // Turning sound off also calls clearSelection before saving; turning it on
                    // does not.
                    GameEngine.clearSelection();
                }
                game.state.update();
                labels[0] = game.state.soundEnabled ? game.strings[358] :
                    game.strings[359];
                buttons.redraw();
                break;

						case 1: 
                game.state.musicEnabled = ! game.state.musicEnabled;
                game.state.update();
                labels[1] = game.state.musicEnabled ? game.strings[360] :
                    game.strings[361];
                buttons.redraw();
                break;

						case 2: 
                // Rows 2 and 3 are also guarded by connected, which matches the two-row layout
                // used offline.
                if(game.state.connected) {
                    game.state.autoDeal = ! game.state.autoDeal;
                    game.state.update();
                    labels[2] = game.state.autoDeal ? game.strings[317] :
                        game.strings[318];
                    buttons.redraw();
                }
                break;

						case 3:
                if(game.state.connected) {
                    game.state.showTips = ! game.state.showTips;
                    game.state.update();
                    labels[3] = game.state.showTips ? game.strings[329] :
                        game.strings[330];
                    buttons.redraw();
                }
                break;
            }
            break;

				case 1048576:
				case 1073741824:
            buttons.moveDown();
            break;

				// Only this back event leaves the screen; 33554432 has no case here. Leaving sets
				// cursor 1 and posts 17, the same id as messageId.
				case 16777216:
            game.state.menuCursor = 1;
            game.post((short) 17);
            break;
        }
    }

    /**
     * Only cursor 1 posts; any other cursor value does nothing.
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
