/*
 * Fills a summary screen with the world's games played, stars, online chips and badges, formatting
 * the two larger counts with formatNumber, then fires event 730 or 729 depending on hasAccount.
 * hide fires event 728 and clears the image cache; onUp and onDown act only in subState 0.
 */
package com.meldador.casino.state;

import com.meldador.engine.GameEngine;

public final class SummaryState extends BaseMenu
{
    private GameEngine ctx;

    public SummaryState(GameEngine ctx)
    {
        this.ctx = ctx;
        actionCode = 21;
    }

    public final void show()
    {
        ctx.setEventString(680,
                           ctx.formatNumber(ctx.world.gamesPlayed));

        // Stars and badges are shown as plain integers, without formatNumber.
        ctx.setEventString(681, new Integer(ctx.world.stars).toString());
        ctx.setEventString(675, " ");
        ctx.showObject((short) 711);
        ctx.setEventString(676, ctx.strings[19]);
        ctx.setEventString(682,
                           ctx.formatNumber(ctx.world.onlineChips));

        ctx.setEventString(683, new Integer(ctx.world.badges).toString());
        if (ctx.world.hasAccount)
        {
            ctx.handleEvent((short) 730);
        }
        else
        {
            ctx.handleEvent((short) 729);
        }
    }

    public final void hide()
    {
        ctx.handleEvent((short) 728);
        GameEngine.clearImageCache();
    }

    public final void onUp()
    {
        int subState = ctx.world.subState;
        if (subState == 0)
        {
            ctx.handleEvent((short) 1149);
        }
    }

    public final void onDown()
    {
        int subState = ctx.world.subState;
        if (subState == 0)
        {
            ctx.handleEvent((short) 1148);
        }
    }
}
