/*
 * Shows twelve labelled statistics from a ScoreTable in a scrollable ActionMenu. The constructor
 * loads the table for the given type, formats every value as a decimal string and sets the scroll
 * range from two engine queries. For type 1, enter fills the menu at once. For any other type,
 * enter opens a MenuDialog and leaves the menu empty until rebuild fills it, while refresh
 * switches back to the dialog view. Up and down are ignored until the menu has been filled, which
 * ready tracks.
 */
package com.meldador.screen;

import com.meldador.dialog.MenuDialog;
import com.meldador.game.ActionMenu;
import com.meldador.engine.GameEngine;
import com.meldador.poker.ScoreTable;

/**
 * Screen that shows
 * personal stats.
 *
 */
public final class StatsScreen extends GameScreen {
    private GameEngine game;
    private ScoreTable stats;
    /**
     * True for any type other than 1; it decides whether enter fills the menu or opens a
     * MenuDialog.
     */
    private boolean isFinal;
    private MenuDialog menu;
    private short[] labelIds;
    private short[] valueIds;
    public String[] values;
    public String[] labels;
    private byte itemCount;
    private boolean ready;
    public byte rowCount;

    public StatsScreen(GameEngine game, int type) {
        this.game = game;
        messageId = 21;
        ready = false;
        menu = null;

        if(type == 1) {
            stats = new ScoreTable(1);
            isFinal = false;
        } else {
            stats = new ScoreTable(0);
            isFinal = true;
        }

        // rowCount is the fixed number of statistics shown, while itemCount, which comes from the
        // engine, is the number of on-screen slots.
        rowCount = 12;
        itemCount = (byte)this.game.query((short) 864, (byte) 0);

        // Ten slots are always written, so the queried count must be at least ten. Slots 10 to 12
        // get ids only when the count reaches 11, 12 or 13.
        labelIds = new short[itemCount];
        labelIds[0] = 865;
        labelIds[1] = 866;
        labelIds[2] = 867;
        labelIds[3] = 868;
        labelIds[4] = 869;
        labelIds[5] = 870;
        labelIds[6] = 871;
        labelIds[7] = 872;
        labelIds[8] = 873;
        labelIds[9] = 874;
        if(itemCount >= 11) labelIds[10] = 875;
        if(itemCount >= 12) labelIds[11] = 876;
        if(itemCount >= 13) labelIds[12] = 877;

        valueIds = new short[itemCount];
        valueIds[0] = 878;
        valueIds[1] = 879;
        valueIds[2] = 880;
        valueIds[3] = 881;
        valueIds[4] = 882;
        valueIds[5] = 883;
        valueIds[6] = 884;
        valueIds[7] = 885;
        valueIds[8] = 886;
        valueIds[9] = 887;
        if(itemCount >= 11) valueIds[10] = 888;
        if(itemCount >= 12) valueIds[11] = 889;
        if(itemCount >= 13) valueIds[12] = 890;

        labels = new String[rowCount];
        labels[0] = this.game.strings[252];
        labels[1] = this.game.strings[254];
        labels[2] = this.game.strings[255];
        labels[3] = this.game.strings[256];
        labels[4] = this.game.strings[257];
        labels[5] = this.game.strings[258];
        labels[6] = this.game.strings[259];
        labels[7] = this.game.strings[260];
        labels[8] = this.game.strings[261];
        labels[9] = this.game.strings[262];
        labels[10] = this.game.strings[263];
        labels[11] = this.game.strings[264];

        values = new String[rowCount];
        // Each value is turned into plain decimal text, such as "42" for 42.
        values[0] = new Integer(stats.first).toString();
        values[1] = new Integer(stats.second).toString();
        values[2] = new Integer(stats.third).toString();
        values[3] = new Integer(stats.fourth).toString();
        values[4] = new Integer(stats.fifth).toString();
        values[5] = new Integer(stats.sixth).toString();
        values[6] = new Integer(stats.seventh).toString();
        values[7] = new Integer(stats.eighth).toString();
        values[8] = new Integer(stats.ninth).toString();
        values[9] = new Integer(stats.tenth).toString();
        values[10] = new Integer(stats.eleventh).toString();
        values[11] = new Integer(stats.twelfth).toString();

        buttons = new ActionMenu(this.game);
        buttons.setColor(175, 247, 104);
        buttons.setSecondaryColor(192, 192, 192);

        short start, end;
        // The same query with 0 and with 1 gives the start and the end, and only their difference
        // is passed as the range length; for example, start 10 and end 40 give 30.
        start = this.game.query((short) 857, (byte) 0);
        end = this.game.query((short) 857, (byte) 1);
        buttons.setRange((short) 856,
        		 end-start, (short) 858, (short) 859);
        this.game.post((short) 858);
    }

    public final void enter() {
        game.setText(724, game.strings[251]);
        game.setText(727, game.strings[19]);
        game.enable((short) 854);
        game.disable((short) 853);
        game.enable((short) 848);

        if(! isFinal) {
            // Value ids are supplied separately through setValues, so setItems receives null for
            // them.
            buttons.setItems(itemCount, labels, labelIds, rowCount, null);
            buttons.setValues(values, valueIds);
            game.enable((short) 863);
            ready = true;
        } else {
            // In this mode the menu stays unfilled and ready stays false until rebuild runs.
            menu = new MenuDialog(game);

            game.refresh();
            game.setText(725, game.strings[265]);
            game.enable((short) 852);
        }
    }

    public final void exit() {
        // menu is only created for types other than 1, so the menu and state are cleared here only
        // in that case.
        if(menu != null) {
            menu = null;
            game.clearMenu();

            game.state.clearAll();
        }

        game.setText(727, " ");
        game.disable((short) 854);
        game.disable((short) 848);
        game.disable((short) 863);
        game.disable((short) 852);

        GameEngine.closeScreen();
    }

    public final void onEvent(int event) {
        switch(event) {
		case 16384:
		case 536870912:
            if(ready) {
                buttons.moveUp();
            }
            break;

		case 1048576:
		case 1073741824:
            if(ready) {
                buttons.moveDown();
            }
            break;

        // Back sets cursor 0 and posts 21, the same id as messageId.
        case 16777216:
            game.state.menuCursor = 0;
            game.post((short) 21);
            break;
        }
    }

    /**
     * Switches to the dialog view by disabling 863 and enabling 852. ready is not reset here.
     */
    public final void refresh() {
        game.clearMenu();

        game.setText(725, game.strings[266]);
        game.disable((short) 863);
        game.enable((short) 852);
    }

    /**
     * Refills the menu from the stored labels and values, swaps 852 back to 863 and allows
     * scrolling.
     */
    public final void rebuild() {
        game.clearMenu();

        buttons.setItems(itemCount, labels, labelIds, rowCount, null);
        buttons.setValues(values, valueIds);

        game.disable((short) 852);
        game.enable((short) 863);

        ready = true;
    }

    /**
     * Only cursor 0 posts; any other value does nothing.
     */
    public final void selectPrevious() {
        switch(game.state.menuCursor) {
		case 0:
			game.post((short) 1155);
			break;
		}
    }

    public final void selectNext() {
        switch(game.state.menuCursor) {
		case 0:
			game.post((short) 1154);
			break;
		}
    }
}
