/*
 * Lists stored entries loaded through GameSettings and opens the chosen one. enter fills
 * GameSettings.entries and builds one label per entry from GameSettings.names[0]. A selection
 * passes that entry to selectEntry and moves the session to its next state. enter must load
 * entries before any key press reads them, and leave hands cleanup back to GameSettings.
 */
package com.meldador.screens;

import com.meldador.OMApp;
import com.meldador.core.GameCanvas;
import com.meldador.core.GameSettings;
import com.meldador.game.ListMenu;

public final class HandHistoryPage extends BaseState {
    private GameCanvas game;
    private short[] optionIds;
    private short[] footerIds;
    private byte labelCount;
    private byte optionCount;
    private String[] labels;

    public HandHistoryPage(GameCanvas ctx) {
        game     = ctx;
        screenId = -1;
        // The row count comes from layout element 1013; the fifth row id is filled only when five
        // rows exist.
        optionCount  = (byte) ctx.getValue((short) 1013, (byte) 0);
        optionIds    = new short[optionCount];
        optionIds[0] = 1015;
        optionIds[1] = 1016;
        optionIds[2] = 1017;
        optionIds[3] = 1018;
        if (optionCount > 4) optionIds[4] = 1019;
        footerIds    = new short[2];
        footerIds[0] = 1003;
        footerIds[1] = 1008;
        listView     = new ListMenu(ctx);
    }

    public final void enter() {
        GameSettings.entries = GameSettings.loadEntries(OMApp.instance);
        labelCount     = (byte) GameSettings.entries.length;
        labels         = new String[labelCount];
        for (int idx = 0; idx < labelCount; idx++) {
            // Each entry value indexes names[0], so label idx is the name of entries[idx].
            labels[idx] = GameSettings.names[0][GameSettings.entries[idx]];
        }
        listView.setItems(optionCount, labels, optionIds, labelCount, footerIds);
        game.setText(758, " ");
        game.show((short) 884);
        game.show((short) 992);
        game.trigger((short) 1000);
        game.setText(760, "ok");
        game.setText(761, " ");
        game.hide((short) 899);
        game.show((short) 898);
    }

    public final void leave() {
        game.setText(758, "");
        game.cancel((short) 1000);
        game.hide((short) 884);
        game.hide((short) 992);
        game.setText(760, " ");
        game.setText(761, " ");
        GameSettings.cleanup();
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
            // The cursor indexes entries directly, so the list order must match the order in which
            // the labels were built.
            game.selectEntry(GameSettings.entries[cursor]);
            // useAlternateState picks next state 34, otherwise 0; applyNextState runs in either
            // case.
            if (game.session.useAlternateState) {
                game.session.nextState = 34;
                game.session.applyNextState();
            } else {
                game.session.nextState = 0;
                game.session.applyNextState();
            }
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
        // transitionMode is forced to 0 before it is read, so onUp always triggers 1138 and onDown
        // always triggers 1137.
        game.session.transitionMode = 0;
        int cfg;
        cfg = game.session.transitionMode;
        if (cfg == 0)
            game.trigger((short) 1138);
        else if (cfg == 1)
            game.trigger((short) 998);
    }

    public final void onDown() {
        game.session.transitionMode = 0;
        int cfg;
        cfg = game.session.transitionMode;
        if (cfg == 0)
            game.trigger((short) 1137);
        else if (cfg == 1)
            game.trigger((short) 994);
    }
}
