/*
 * Menu of four or five bonus actions shown through a ListMenu. The constructor fixes the on-screen
 * row ids. enter builds labels and the matching actionCodes, whose length depends on
 * session.extraOptions, and onKeyPressed triggers the code at the selected index. Because of this,
 * labels and actionCodes must keep the same length and order.
 */
package com.meldador.screens;

import com.meldador.core.GameCanvas;
import com.meldador.game.ListMenu;

public final class BonusPage extends BaseState {
    private GameCanvas game;
    private short[] optionIds;
    private short[] actionCodes;
    private byte labelCount;
    private short[] footerIds;
    private byte optionCount;
    private String[] labels;

    public BonusPage(GameCanvas ctx) {
        game     = ctx;
        screenId = 8;
        // The row count is read from layout element 1013; only the fifth row id depends on it.
        optionCount  = (byte) ctx.getValue((short) 1013, (byte) 0);
        optionIds    = new short[optionCount];
        optionIds[0] = 1015;
        optionIds[1] = 1016;
        optionIds[2] = 1017;
        optionIds[3] = 1018;
        if (optionCount > 4) {
            optionIds[4] = 1019;
        }
        footerIds    = new short[2];
        footerIds[0] = 1003;
        footerIds[1] = 1008;
        listView     = new ListMenu(ctx);
    }

    public final void enter() {
        // labels and actionCodes are rebuilt on every enter, so a change to extraOptions appears
        // the next time the page opens.
        if (!game.session.extraOptions)
            labelCount = 4;
        else
            labelCount = 5;

        labels      = new String[labelCount];
        actionCodes = new short[labelCount];

        labels[0]      = game.texts[219];
        actionCodes[0] = 6;

        labels[1]      = game.texts[220];
        actionCodes[1] = 7;

        labels[2]      = game.texts[378];
        actionCodes[2] = 39;

        if (!game.session.extraOptions) {
            labels[3]      = game.texts[357];
            actionCodes[3] = 35;
        } else {
            labels[3]      = game.texts[348];
            actionCodes[3] = 34;
            labels[4]      = game.texts[357];
            actionCodes[4] = 35;
        }

        // Hands the list optionCount visible rows, labelCount items and the two footer element
        // ids.
        listView.setItems(optionCount, labels, optionIds, labelCount, footerIds);
        game.setText(758, game.texts[221]);
        game.show((short) 884);
        game.show((short) 992);
        game.trigger((short) 1000);
        game.setText(760, game.texts[3]);
        game.setText(761, game.texts[19]);
        game.show((short) 899);
    }

    public final void leave() {
        game.setText(758, "");
        game.cancel((short) 1000);
        game.hide((short) 884);
        game.hide((short) 992);
        game.setText(760, " ");
        game.setText(761, " ");
        game.hide((short) 1021);
        GameCanvas.freeResources();
    }

    public final void onKeyPressed(int action) {
        int cursor = 0;
        switch (action) {
        case 16384:
        case 536870912:
            listView.next();
            break;

        case 131072:
        case 8388608:
        case 67108864:
            cursor = listView.getSelectedIndex();
            // The selected index goes straight into actionCodes, so it must be below labelCount.
            game.trigger(actionCodes[cursor]);
            break;

        case 1048576:
        case 1073741824:
            listView.previous();
            break;

        default:
            break;
        }
    }

    public final void onUp() {
        int cfg;
        cfg = game.session.transitionMode;
        // Mode 0 does nothing here; only mode 1 triggers 998, and onDown mirrors this with 994.
        if (cfg != 0) {
            if (cfg == 1)
                game.trigger((short) 998);
        }
    }

    public final void onDown() {
        int cfg;
        cfg = game.session.transitionMode;
        if (cfg != 0) {
            if (cfg == 1)
                game.trigger((short) 994);
        }
    }
}
