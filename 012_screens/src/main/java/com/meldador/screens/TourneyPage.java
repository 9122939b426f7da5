/*
 * Main menu built once in the constructor, with labels and actionCodes filled side by side.
 * Optional entries depend on extraOptions, compactMode and linkEnabled. enter shows the list. A
 * selection sets transition mode 1, sets cashMode for the two play entries and triggers the
 * entry's action code.
 */
package com.meldador.screens;

import com.meldador.core.GameCanvas;
import com.meldador.core.GameSettings;
import com.meldador.game.ListMenu;

public final class TourneyPage extends BaseState {
    private GameCanvas game;
    private short[] optionIds;
    private short[] actionCodes;
    private byte labelCount;
    private short[] footerIds;
    private byte optionCount;
    private String[] labels;

    public TourneyPage(GameCanvas ctx) {
        game = ctx;
        // Resets the canvas and marks the menu active before any entry is built.
        game.reset();
        game.menuActive = true;
        screenId = -1;
        // Five entries are always present, and each enabled option adds one. With extra options
        // and the link on and compact mode off, the codes run 18, 14, 21, 17, 42, 37, 38, 48,
        // giving eight entries.
        labelCount = 5;
        if (game.session.extraOptions) labelCount++;
        if (GameSettings.linkEnabled) labelCount++;
        if (!GameSettings.compactMode) labelCount++;
        // cursor counts the filled actionCodes. Labels are written at fixed indices in the first
        // branch and at cursor afterwards, which keeps both arrays aligned.
        int cursor = 0;
        labels        = new String[labelCount];
        actionCodes   = new short[labelCount];
        if (game.session.extraOptions) {
            labels[0] = game.texts[6];
            actionCodes[cursor++] = 18;
            labels[1] = game.texts[7];
        } else {
            labels[0] = game.texts[805];
        }
        actionCodes[cursor++] = 14;
        labels[cursor] = game.texts[245];
        actionCodes[cursor++] = 21;
        labels[cursor] = game.texts[221];
        actionCodes[cursor++] = 17;
        if (!GameSettings.compactMode) {
            labels[cursor] = game.texts[408];
            actionCodes[cursor++] = 42;
        }
        labels[cursor] = game.texts[366];
        actionCodes[cursor++] = 37;
        labels[cursor] = game.texts[367];
        actionCodes[cursor++] = 38;
        if (GameSettings.linkEnabled) {
            // The link entry is always last, so cursor is not advanced after it.
            labels[cursor]        = GameSettings.linkLabel;
            actionCodes[cursor]   = 48;
        }
        // The row count comes from layout element 1013; the fifth row id is set only when five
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
        listView.setItems(optionCount, labels, optionIds, labelCount, footerIds);
        game.setText(758, game.texts[8]);
        game.show((short) 884);
        game.show((short) 992);
        game.trigger((short) 1000);
        game.setText(760, game.texts[3]);
        game.show((short) 898);
        game.setText(761, game.texts[430]);
        game.show((short) 899);
        if (GameSettings.compactMode) game.show((short) 887);
    }

    public final void leave() {
        game.setText(758, "");
        game.cancel((short) 1000);
        game.hide((short) 884);
        game.hide((short) 992);
        game.setText(760, " ");
        game.setText(761, " ");
        game.hide((short) 887);
        GameSettings.cleanup();
    }

    public final void onKeyPressed(int action) {
        switch (action) {
        case 16384:
        case 536870912:
            listView.next();
            break;
        case 131072:
        case 8388608:
        case 67108864:
            int cursor = listView.getSelectedIndex();
            game.session.transitionMode = 1;
            // Code 18 selects cash play and code 14 selects chip play, by setting cashMode before
            // the trigger.
            if (actionCodes[cursor] == 18)
                game.session.cashMode = true;
            else if (actionCodes[cursor] == 14)
                game.session.cashMode = false;
            game.trigger(actionCodes[cursor]);
            break;
        case 1048576:
        case 1073741824:
            listView.previous();
            break;
        // This action code bypasses the list and triggers 50 directly.
        case 16777216:
            game.trigger((short) 50);
            break;
        default:
            break;
        }
    }

    public final void onUp() {
        int cfg;
        cfg = game.session.transitionMode;
        if (cfg == 0) {
            game.trigger((short) 1138);
        } else if (cfg == 1) {
            game.trigger((short) 998);
        }
    }

    public final void onDown() {
        int cfg;
        cfg = game.session.transitionMode;
        // When the next state is 38, mode 0 is forced and stored, so 1137 fires whatever the
        // earlier mode was.
        if (game.session.nextState == 38) {
            cfg = 0;
            game.session.transitionMode = 0;
        }
        if (cfg == 0)
            game.trigger((short) 1137);
        else if (cfg == 1)
            game.trigger((short) 994);
    }
}
