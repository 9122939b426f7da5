/*
 * Shows a ranking list in a ScrollPicker. show starts a ScoreBoard fetch, or a MyRankings fetch in
 * mode 36, with world.busy and a loading indicator set; onConfirm fills the picker when
 * selectedCount is above 0, and both it and onCancel end the wait. mode is the world's
 * currentState at construction. In mode 28 the screen also shows names[counter] and lets two key
 * pairs step counter through 0 to attempts - 1. rankOffset cycles 0 to 3 and picks a header text;
 * changing counter or rankOffset calls rebuild, which drops the views and picker and runs
 * buildPicker and show again.
 */
package com.meldador.casino.state;

import com.meldador.engine.GameEngine;
import com.meldador.game.GameController;
import com.meldador.game.ScrollPicker;
import com.meldador.leaderboard.MyRankings;
import com.meldador.leaderboard.ScoreBoard;

public final class SlotListState
    extends BaseMenu
{
  private GameEngine ctx;
    private int mode;
  /**
   * Number of picker rows, read from attribute 0 of object 758; it sizes itemIds and
   * secondItemIds.
   */
  private byte count;
  /**
   * Passed to load as both the item count and firstVisible, so every loaded item starts enabled.
   */
  public byte selectedCount;
    /**
     * Never filled in this class. onConfirm hands both arrays to the picker, so by then they must
     * hold at least selectedCount entries.
     */
    public String[] labels;
    public String[] secondLabels;
  private short[] itemIds;
    private short[] secondItemIds;
    private ScoreBoard listView;
    private MyRankings detailView;

    public SlotListState(GameEngine ctx)
    {
        this.ctx = ctx;
        mode = this.ctx.world.currentState;
        if (mode == 28)
        {
            actionCode = 19;
        }
        else
        {
            actionCode = 18;
        }
        count =
                (byte) this.ctx.getObjectAttribute((short) 758,
                                                   (byte) 0);
        // Indices 0 to 9 are written unconditionally, so count must be at least 10. The optional
        // ids cover 11 and 12 rows, and any further entries stay 0.
        itemIds = new short[count];
        itemIds[0] = 772;
        itemIds[1] = 775;
        itemIds[2] = 778;
        itemIds[3] = 781;
        itemIds[4] = 784;
        itemIds[5] = 787;
        itemIds[6] = 790;
        itemIds[7] = 793;
        itemIds[8] = 796;
        itemIds[9] = 799;
        if (count >= 11)
        {
            itemIds[10] = 802;
        }
        if (count >= 12)
        {
            itemIds[11] = 805;
        }
        secondItemIds = new short[count];
        secondItemIds[0] = 773;
        secondItemIds[1] = 776;
        secondItemIds[2] = 779;
        secondItemIds[3] = 782;
        secondItemIds[4] = 785;
        secondItemIds[5] = 788;
        secondItemIds[6] = 791;
        secondItemIds[7] = 794;
        secondItemIds[8] = 797;
        secondItemIds[9] = 800;
        if (count >= 11)
        {
            secondItemIds[10] = 803;
        }
        if (count >= 12)
        {
            secondItemIds[11] = 806;
        }
        labels = null;
        secondLabels = null;
        list = null;
        buildPicker();
        this.ctx.world.rankOffset = 0;
        listView = null;
        detailView = null;
    }

    private void buildPicker()
    {
        list = new ScrollPicker(ctx);
        list.setFocusColor(175, 247, 104);
        list.setTextColor(128, 128, 128);
        short top =
                ctx.getObjectAttribute((short) 764,
                                       (byte) 0);
        short bottom =
                ctx.getObjectAttribute((short) 764,
                                       (byte) 1);
        // Travel span of the single scroll item: for example, attributes 40 and 240 give 200,
        // which setSingleItem stores for load to divide into per-item steps.
        int length = bottom - top;
        list.setSingleItem((short) 763, length, (short) 765,
                           (short) 766);
        ctx.handleEvent((short) 765);
    }

    public final void show()
    {
        ctx.showLoadingIndicator();
        if (mode == 28)
        {
            ctx.setEventString(695,
                               ctx.world.names[ctx.world.
                               counter]);
            ctx.showObject((short) 759);
            ctx.showObject((short) 761);
        }
        else
        {
            ctx.setEventString(695, ctx.strings[379]);
            ctx.hideObject((short) 759);
            ctx.hideObject((short) 761);
        }
        // Header text per rankOffset: 1, 2 and 3 pick strings 243, 242 and 241, and 0 or any other
        // value falls to string 240.
        switch (ctx.world.rankOffset)
        {
            default:
                ctx.setEventString(723, ctx.strings[240]);
                break;
            case 1:
                ctx.setEventString(723, ctx.strings[243]);
                break;
            case 2:
                ctx.setEventString(723, ctx.strings[242]);
                break;
            case 3:
                ctx.setEventString(723, ctx.strings[241]);
        }
        ctx.setEventString(721, ctx.strings[234]);
        ctx.setEventString(722, ctx.strings[19]);
        ctx.hideObject((short) 722);
        ctx.setEventString(720, ctx.strings[235]);
        ctx.showObject((short) 807);
        // Only one of the two views is created; hide and rebuild drop whichever exists and reset
        // the world.
        if (mode == 36)
        {
            detailView = new MyRankings(ctx);
        }
        else
        {
            listView = new ScoreBoard(ctx);
        }
        // busy stays set until onConfirm or onCancel runs, or until the back key resets the world.
        ctx.world.busy = true;
        ctx.showObject((short) 757);
        ctx.handleEvent((short) 765);
    }

    public final void hide()
    {
        if (listView != null)
        {
            listView = null;
            ctx.hideLoadingIndicator();
            ctx.world.reset();
        }
        if (detailView != null)
        {
            detailView = null;
            ctx.hideLoadingIndicator();
            ctx.world.reset();
        }
        ctx.hideLoadingIndicator();
        ctx.world.busy = false;
        ctx.hideObject((short) 757);
        GameEngine.clearImageCache();
    }

    public final void onConfirm()
    {
        ctx.hideLoadingIndicator();
        ctx.world.busy = false;
        if (selectedCount > 0)
        {
            // Retries are charged 20 minus the count: 15 entries cost 5, and 20 or more cost
            // nothing.
            if (selectedCount < 20)
            {
                ctx.world.retries -= 20 - selectedCount;
            }
            ctx.hideObject((short) 807);
            // load must follow buildPicker's setSingleItem, because its mode-1 step divides the
            // stored span by the count. setSecondLabels must follow load, because load clears
            // hasSecondLine.
            list.load(count, labels, itemIds, selectedCount, null);
            list.setSecondLabels(secondLabels, secondItemIds);
            ctx.showObject((short) 770);
            ctx.setEventString(722, ctx.strings[19]);
        }
        else if (mode == 28)
        {
            // An empty result in mode 28 costs the full 20 retries and shows a message instead of
            // a list.
            ctx.world.retries -= 20;
            ctx.setEventString(720, ctx.strings[239]);
        }
        ctx.showObject((short) 722);
    }

    public final void onCancel()
    {
        ctx.hideLoadingIndicator();
        ctx.world.busy = false;
        ctx.setEventString(720, ctx.strings[238]);
        ctx.showObject((short) 722);
    }

    public final void onKey(int keyPress)
    {
        switch (keyPress)
        {
            case 16384:
            case 536870912:
                list.moveDown();
                break;
            case 1048576:
            case 1073741824:
                list.moveUp();
                break;
            case 65536:
            case 134217728:
                // These keys page through names only in mode 28, with wrapping: with attempts 4,
                // counter 3 steps to 0, and 0 steps back to 3.
                if (mode == 28)
                {
                    GameController world =
                            this.ctx.world;
                    world.counter++;
                    if (ctx.world.counter >= ctx.world.attempts)
                    {
                        ctx.world.counter = 0;
                    }
                    rebuild();
                }
                break;
            case 262144:
            case 268435456:
                if (mode == 28)
                {
                    GameController world =
                            this.ctx.world;
                    world.counter -= 1;
                    if (ctx.world.counter < 0)
                    {
                        ctx.world.counter = (ctx.world.attempts - 1);
                    }
                    rebuild();
                }
                break;
            case 16777216:
                // A fetch still running is reset before leaving. Mode 28 fires event 19, mode 36
                // fires event 18, and any other mode only clears subState.
                if (ctx.world.busy)
                {
                    ctx.world.reset();
                }
                ctx.world.subState = 0;
                if (mode == 28)
                {
                    ctx.handleEvent((short) 19);
                }
                else if (mode == 36)
                {
                    ctx.handleEvent((short) 18);
                }
                break;
            case 8388608:
            case 67108864:
            case 131072:
                // Cycles 0, 1, 2, 3, 0 and fetches again through rebuild.
                ctx.world.rankOffset += 1;
                if (ctx.world.rankOffset == 4)
                {
                    ctx.world.rankOffset = 0;
                }
                rebuild();
                break;
        }
    }

    private void rebuild()
    {
        // Views, picker and label arrays are all dropped before buildPicker and show rebuild them
        // and start a new fetch, so the labels must be filled again before the next onConfirm.
        if (listView != null)
        {
            listView = null;
            ctx.hideLoadingIndicator();
            ctx.world.reset();
        }
        if (detailView != null)
        {
            detailView = null;
            ctx.hideLoadingIndicator();
            ctx.world.reset();
        }
        if (list != null)
        {
            list = null;
        }
        if (labels != null)
        {
            labels = null;
        }
        if (secondLabels != null)
        {
            secondLabels = null;
        }
        buildPicker();
        show();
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
