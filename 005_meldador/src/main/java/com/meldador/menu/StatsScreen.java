/*
 * Fills the stats text elements from GameState on enter: the two stat values are formatted through
 * context.format, and the two counts become decimal strings. It then triggers 716 when online or
 * 715 otherwise. exit triggers 714 and calls GameContext.cleanup, and only transition 0 animates
 * entering or leaving.
 */
package com.meldador.menu;

import com.meldador.core.GameContext;

public final class StatsScreen extends MenuScreen {
    private GameContext context;

    public StatsScreen(GameContext gamecontext) {
        context = gamecontext;
        backScreen = 21;
    }

    public final void enter() {
        context.setText(680, context.format(context.state.firstStat));
        context.setText(681, (new Integer(context.state.firstCount)).toString());
        context.setText(675, " ");
        context.show((short)697);
        context.setText(676, context.strings[19]);
        context.setText(682, context.format(context.state.secondStat));
        context.setText(683, (new Integer(context.state.secondCount)).toString());
        if(context.state.online) {
            context.trigger((short)716);
        } else {
            context.trigger((short)715);
        }
    }

    public final void exit() {
        context.trigger((short)714);
        GameContext.cleanup();
    }

    public final void transitionOut() {
        int i = context.state.transition;
        if(i == 0) {
            context.trigger((short)1121);
        }
    }

    public final void transitionIn() {
        int i = context.state.transition;
        if(i == 0) {
            context.trigger((short)1120);
        }
    }
}
