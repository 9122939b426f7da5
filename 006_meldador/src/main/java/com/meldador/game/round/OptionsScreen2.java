/*
 * Shows a ranking list that is filled in later. onEnter puts up the hourglass, marks world busy
 * and creates a LeaderboardHandler, or a MyRankingsHandler when mode is 36. confirm or cancel then
 * ends the wait, and confirm also loads titles and descriptions into the wheel and adjusts
 * world.quota. Mode 28 also lets the player step through boards, and any mode can cycle through
 * four filters. Each change goes through reset, which drops the handler and the wheel and runs
 * initLayout and onEnter again.
 */
package com.meldador.game.round;

import com.meldador.engine.GameActivity;
import com.meldador.wheel.WheelSelector;
import com.meldador.server.LeaderboardHandler;
import com.meldador.server.MyRankingsHandler;

public final class OptionsScreen2 extends Screen {
    private GameActivity game;
    private int mode;
    private short[] minValues;
    private byte optionCount;
    private short[] maxValues;
    public byte selected;
    public String[] titles;
    public String[] descriptions;
    private LeaderboardHandler panelA;
    private MyRankingsHandler panelB;

    public OptionsScreen2(GameActivity g) {
        game = g;
        // mode is read once, so an instance keeps its mode across resets. 28 maps to actionCode 19
        // and any other value to 18.
        mode = g.world.screenMode;
        if (mode == 28) actionCode = 19;
        else actionCode = 18;

        // Row count from record 779. Ten ids are written unconditionally, so it must be at least
        // 10; rows 11 and 12 are added only when the count reaches them.
        optionCount = (byte) g.getDataByte((short) 779, (byte) 0);
        minValues = new short[optionCount];
        // Row ids step by 3 from 793, and maxValues uses the id one above each. Both arrays are
        // handed to the panel in confirm.
        minValues[0] = 793;
        minValues[1] = 796;
        minValues[2] = 799;
        minValues[3] = 802;
        minValues[4] = 805;
        minValues[5] = 808;
        minValues[6] = 811;
        minValues[7] = 814;
        minValues[8] = 817;
        minValues[9] = 820;
        if (optionCount >= 11) minValues[10] = 823;
        if (optionCount >= 12) minValues[11] = 826;

        maxValues = new short[optionCount];
        maxValues[0] = 794;
        maxValues[1] = 797;
        maxValues[2] = 800;
        maxValues[3] = 803;
        maxValues[4] = 806;
        maxValues[5] = 809;
        maxValues[6] = 812;
        maxValues[7] = 815;
        maxValues[8] = 818;
        maxValues[9] = 821;
        if (optionCount >= 11) maxValues[10] = 824;
        if (optionCount >= 12) maxValues[11] = 827;

        titles = null;
        descriptions = null;
        panel = null;
        initLayout();
        // filterIndex is reset only here, so the chosen filter survives reset() when the list is
        // reloaded.
        g.world.filterIndex = 0;
        panelA = null;
        panelB = null;
    }

    private void initLayout() {
        panel = new WheelSelector(game);
        panel.setHighlightColor(0xAF, 0xF7, 0x68);
        panel.setNormalColor(0x80, 0x80, 0x80);
        // Track length is byte 1 minus byte 0 of record 785; bytes of 10 and 40 give 30.
        short y0 = game.getDataByte((short) 785, (byte) 0);
        short y1 = game.getDataByte((short) 785, (byte) 1);
        panel.setTrack((short) 784, y1 - y0, (short) 786, (short) 787);
        game.fireEventById((short) 786);
    }

    public final void onEnter() {
        game.showHourglass();
        if (mode == 28) {
            game.setString(0x2b7, game.world.boardNames[game.world.boardIndex]);
            game.clearFlag((short) 780);
            game.clearFlag((short) 782);
        } else {
            game.setString(0x2b7, game.texts[379]);
            game.setFlag((short) 780);
            game.setFlag((short) 782);
        }

        // Filters 1 to 3 select texts 243 down to 241; 0 or any other value falls back to 240.
        switch (game.world.filterIndex) {
        case 1:
            game.setString(0x2d3, game.texts[243]);
            break;
        case 2:
            game.setString(0x2d3, game.texts[242]);
            break;
        case 3:
            game.setString(0x2d3, game.texts[241]);
            break;
        default:
            game.setString(0x2d3, game.texts[240]);
            break;
        }

        game.setString(0x2d1, game.texts[234]);
        game.setString(0x2d2, game.texts[19]);
        game.setFlag((short) 722);
        game.setString(0x2d0, game.texts[235]);
        game.clearFlag((short) 828);

        // Any mode other than 36 gets a LeaderboardHandler, mode 28 included.
        if (mode == 36) panelB = new MyRankingsHandler(game);
        else panelA = new LeaderboardHandler(game);

        game.world.busy = true;
        game.clearFlag((short) 778);
        game.fireEventById((short) 786);
    }

    public final void onExit() {
        // A request is cancelled only while a handler is still held; the hourglass is hidden in
        // any case.
        if (panelA != null) { panelA = null; game.hideHourglass(); game.world.cancelRequest(); }
        if (panelB != null) { panelB = null; game.hideHourglass(); game.world.cancelRequest(); }
        game.hideHourglass();
        game.world.busy = false;
        game.setFlag((short) 778);
        GameActivity.flushSounds();
    }

    /**
     * selected is passed where the other screens pass their entry count. confirm hands titles and
     * descriptions straight to the panel, and this class only ever nulls them, so they must be
     * filled in from outside before confirm runs with selected above 0.
     */
    public final void confirm() {
        game.hideHourglass();
        game.world.busy = false;

        if (selected > 0) {
            // Quota falls by 20 minus selected when selected is below 20: 15 costs 5, and 20 or
            // more costs nothing.
            if (selected < 20) game.world.quota -= 20 - selected;

            game.setFlag((short) 828);
            panel.start(optionCount, titles, minValues, selected, null);
            panel.setSecondaryItems(descriptions, maxValues);
            game.clearFlag((short) 791);
            game.setString(0x2d2, game.texts[19]);
        } else {
            // With selected at 0, mode 28 takes the full 20 and shows text 239; other modes leave
            // quota unchanged.
            if (mode == 28) {
                game.world.quota -= 20;
                game.setString(0x2d0, game.texts[239]);
            }
        }

        game.clearFlag((short) 722);
    }

    public final void cancel() {
        game.hideHourglass();
        game.world.busy = false;
        game.setString(0x2d0, game.texts[238]);
        game.clearFlag((short) 722);
    }

    public final void onKey(int key) {
        switch (key) {
        case 0x4000:
        case 0x20000000:
            panel.scrollForward();
            return;
        case 0x10000:
        case 0x8000000:
            if (mode == 28) {
                // Boards wrap in both directions: boardCount - 1 goes to 0 here, and 0 goes to
                // boardCount - 1 below. Only mode 28 responds to these keys.
                game.world.boardIndex = game.world.boardIndex + 1;
                if (game.world.boardIndex >= game.world.boardCount) game.world.boardIndex = 0;
                reset();
            }
            return;
        case 0x20000:
        case 0x800000:
        case 0x4000000:
            // Filters cycle 0, 1, 2, 3 and wrap, so 3 goes back to 0. Each step reloads the list.
            game.world.filterIndex++;
            if (game.world.filterIndex == 4) game.world.filterIndex = 0;
            reset();
            return;
        case 0x40000:
        case 0x10000000:
            if (mode == 28) {
                game.world.boardIndex = game.world.boardIndex - 1;
                if (game.world.boardIndex < 0) game.world.boardIndex = game.world.boardCount - 1;
                reset();
            }
            return;
        case 0x100000:
        case 0x40000000:
            panel.scrollBack();
            return;
        case 0x1000000:
            // A pending request is cancelled before leaving. Mode 28 fires 19, mode 36 fires 18,
            // and other modes fire nothing.
            if (game.world.busy) game.world.cancelRequest();
            game.world.side = 0;
            if (mode == 28) game.fireEventById((short) 19);
            else if (mode == 36) game.fireEventById((short) 18);
            return;
        }
    }

    /**
     * Drops the current handler, cancelling its request, and clears the wheel and its text arrays.
     * It then rebuilds them through initLayout and onEnter, leaving world.filterIndex and
     * boardIndex as the keys set them.
     */
    private void reset() {
        if (panelA != null) { panelA = null; game.hideHourglass(); game.world.cancelRequest(); }
        if (panelB != null) { panelB = null; game.hideHourglass(); game.world.cancelRequest(); }
        if (panel != null) panel = null;
        if (titles != null) titles = null;
        if (descriptions != null) descriptions = null;
        initLayout();
        onEnter();
    }

    /**
     * Only side 0 reacts here, firing 1115; onRight does the same with 1114.
     */
    public final void onLeft() {
        int side = game.world.side;
        if (side == 0) game.fireEventById((short) 1115);
    }

    public final void onRight() {
        int side = game.world.side;
        if (side == 0) game.fireEventById((short) 1114);
    }
}
