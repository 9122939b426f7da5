/*
 * Offers a menu of four play options and starts whichever one is confirmed. The constructor fixes
 * the labels and reads how many option elements exist. onEnter hands these to the menu and limits
 * the enabled options by the session score, and onKey scrolls the menu or acts on its selection.
 * The first two options only set session flags and fire a trigger; the last two build a
 * BattleConfig and start a battle, and the fourth also charges 5000 from the score. onLeft and
 * onRight use session.extraMenuIds as a two-state switch that the confirm paths also set.
 */
package com.meldador.game.screen;

import com.meldador.core.GameContext;
import com.meldador.poker.table.BattleConfig;
import com.meldador.ui.ActionMenu;

public final class ModeSelectScreen extends BaseScreen {

    private GameContext context;
    private String[] labels;
    private byte optionCount;
    private short[] optionIds;
    private byte extraCount;
    private short[] extraIds;

    public ModeSelectScreen(GameContext gameContext) {
        context = gameContext;
        nextScreen = 8;
        optionCount = 4;
        labels = new String[optionCount];
        labels[0] = context.texts[126];
        labels[1] = context.texts[127];
        labels[2] = context.texts[410];
        labels[3] = context.texts[431];
        // Element 961 gives the number of option elements. Four ids are written unconditionally,
        // so the count must be at least four, and a fifth id is added when present.
        extraCount = (byte)context.getValue((short)961, (byte)0);
        optionIds = new short[extraCount];
        optionIds[0] = 963;
        optionIds[1] = 964;
        optionIds[2] = 965;
        optionIds[3] = 966;
        if (extraCount > 4) {
            optionIds[4] = 967;
        }

        extraIds = new short[]{951, 956};
        // The menu is created once here and set up again on every onEnter.
        menu = new ActionMenu(context);
    }

    public final void onEnter() {
        menu.setup(extraCount, labels, optionIds, optionCount, extraIds);
        // The fourth option costs 5000 and is only offered when affordable.
        if (context.session.score >= 5000) {
            menu.setEnabledCount(4);
        } else {
            menu.setEnabledCount(3);
        }

        if (context.session.onlineMode) {
            context.setText(758, context.texts[125]);
        } else {
            context.setText(758, context.texts[805]);
        }

        context.show((short) 864);
        context.show((short) 940);
        context.trigger((short)948);
        context.setText(760, context.texts[3]);
        context.setText(761, context.texts[19]);
    }

    /**
     * Undoes onEnter: clears the title and button texts, releases trigger 948 fired there and
     * hides both panels.
     */
    public final void onExit() {
        context.setText(758, "");
        context.release((short)948);
        context.hide((short)864);
        context.hide((short)940);
        context.setText(760, " ");
        context.setText(761, " ");
        GameContext.invalidate();
    }

    public final void onKey(int key) {
        switch (key) {
            case 16384:
            case 536870912:
                menu.scrollForward();
                break;
            case 131072:
            case 8388608:
            case 67108864:
                BattleConfig config;
                switch (menu.getSelection()) {
                    // Options 0 and 1 clear buyIn and quickMatch, which CounterScreen reads when
                    // it is built, set extraMenuIds to 1, and fire triggers 10 and 13.
                    case 0:
                        context.session.buyIn = false;
                        context.session.quickMatch = false;
                        context.session.extraMenuIds = 1;
                        context.trigger((short) 10);
                        return;
                    case 1:
                        context.session.buyIn = false;
                        context.session.quickMatch = false;
                        context.session.extraMenuIds = 1;
                        context.trigger((short) 13);
                        return;
                    // For a quick match, a BattleConfig at stage 0 and difficulty 0 is started and
                    // extraMenuIds returns to 0.
                    case 2:
                        context.session.buyIn = false;
                        context.session.quickMatch = true;
                        config = new BattleConfig(context);
                        config.stage = 0;
                        config.difficulty = 0;
                        context.session.startBattle(config);
                        context.session.extraMenuIds = 0;
                        context.trigger((short) 9);
                        return;
                    case 3:
                        // For a paid entry, the config is marked paid and non-standard with level
                        // 0, difficulty 5 and stage 8. The 5000 is taken after the battle starts
                        // and the session is then saved; the only score check here is the enabled
                        // count set in onEnter.
                        context.session.quickMatch = false;
                        config = new BattleConfig(context);
                        config.paidEntry = true;
                        config.standard = false;
                        config.level = 0;
                        config.difficulty = 5;
                        config.stage = 8;
                        context.session.startBattle(config);
                        context.session.score -= 5000;
                        context.session.save();
                        context.session.extraMenuIds = 0;
                        context.trigger((short) 9);
                        return;
                }
                break;
            case 1048576:
            case 1073741824:
                menu.scrollBack();
                break;
            default:
                break;
        }

    }

    /**
     * State 0 fires 1085 and switches to state 1; state 1 fires 946 without changing state.
     */
    public final void onLeft() {
        if (context.session.extraMenuIds == 0) {
            context.trigger((short)1085);
            context.session.extraMenuIds = 1;
        } else if (context.session.extraMenuIds == 1) {
            context.trigger((short)946);
        }

    }

    /**
     * Uses the same switch as onLeft with triggers 1084 and 942, but leaves state 0 unchanged.
     */
    public final void onRight() {
        if (context.session.extraMenuIds == 0) {
            context.trigger((short)1084);
        } else if (context.session.extraMenuIds == 1) {
            context.trigger((short)942);
        }

    }
}
