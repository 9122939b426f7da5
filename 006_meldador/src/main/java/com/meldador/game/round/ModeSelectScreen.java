/*
 * Lets the player pick one of twelve entries on an ItemWheel, store it and submit a request with
 * code 5. The first confirm saves the wheel position as world.selectedIndex and sends the request.
 * The flag submitted then turns confirm into an event that leaves the screen: 17 when gameType is
 * 25, 8 otherwise. showResult and showSummary put the screen into its finished look, and
 * showSummary also copies selectedIndex into savedIndex, which decides where onEnter starts the
 * wheel next time.
 */
package com.meldador.game.round;

import com.meldador.engine.GameActivity;
import com.meldador.game.ItemWheel;
import com.meldador.online.PendingRequest;

public final class ModeSelectScreen extends Screen {
    private ItemWheel controller;
    private GameActivity game;
    private PendingRequest dialog;
    private boolean submitted = false;
    private short[] itemIds;
    private int pendingIndex;
    private boolean finished = false;

    public ModeSelectScreen(GameActivity g) {
        game = g;
        dialog = null;
        // gameType 25 selects event 17 throughout this screen, as actionCode and for both confirm
        // and back; otherwise actionCode is -1.
        if (g.world.gameType == 25) actionCode = 17;
        else actionCode = -1;
        itemIds = new short[] { 942, 943, 944, 945, 946, 947, 948, 949, 950, 951, 952, 953 };
    }

    public final void onEnter() {
        // A new ItemWheel is built on each entry, over the twelve ids 942 to 953.
        controller = new ItemWheel(game, itemIds, 12);
        game.setString(0x2f6, game.texts[63]);
        game.clearFlag((short) 904);
        game.clearFlag((short) 934);
        game.clearFlag((short) 940);
        game.clearFlag((short) 941);
        game.clearFlag((short) 954);
        game.setFlag((short) 967);

        game.setString(0x2f8, game.texts[3]);
        if (game.world.gameType == 25) game.setString(0x2f9, game.texts[19]);
        else game.setString(0x2f9, game.texts[15]);

        game.clearFlag((short) 920);

        // 9999 marks an unset index; start at 0 in that case
        int home = 0;
        int prev = game.world.savedIndex;
        int offset = game.world.selectedIndex;
        // The wheel starts at selectedIndex only when that index is set and differs from
        // savedIndex, otherwise at 0. Saved 3 with selected 5 gives 5; saved 5 with selected 5
        // gives 0; selected 9999 gives 0.
        if (!(prev == offset || offset == 9999)) home = offset;
        else if (prev == 9999 && offset != 9999) home = offset;
        controller.startIndex = home;
        controller.start();
    }

    public final void onExit() {
        game.world.busy = false;
        game.setFlag((short) 904);
        game.setFlag((short) 934);
        game.setFlag((short) 920);
        GameActivity.flushSounds();
    }

    public final void onKey(int key) {
        switch (key) {
        case 0x4000:
        case 0x20000000:
            controller.scrollForward();
            return;
        case 0x10000:
        case 0x8000000:
            controller.scrollBack();
            return;
        case 0x20000:
        case 0x800000:
        case 0x4000000:
            if (!submitted) {
                pendingIndex = controller.startIndex;
                game.world.selectedIndex = pendingIndex;
                game.world.save();
                // submitted is never cleared in this class, so after the first confirm every later
                // confirm on this instance only fires the exit event.
                submitted = true;
                dialog = null;
                game.world.startRequest(5);
                return;
            }
            if (submitted) {
                if (game.world.gameType != 25) game.fireEventById((short) 8);
                else game.fireEventById((short) 17);
            }
            return;
        case 0x40000:
        case 0x10000000:
            controller.confirm();
            return;
        case 0x100000:
        case 0x40000000:
            controller.cancel();
            return;
        case 0x1000000:
        case 0x2000000:
            // Back is ignored while world.busy is true; showResult, showSummary and onExit clear
            // it.
            if (game.world.busy) return;
            if (game.world.gameType != 25) game.fireEventById((short) 43);
            else game.fireEventById((short) 17);
            return;
        }
    }

    public final void showResult() {
        // Both result methods set flags 940, 941 and 954 and clear 967, reversing onEnter. Each
        // puts its own text in string 0x2fc: 427 or 425 here, 426 in showSummary.
        submitted = true;
        finished = true;
        game.world.busy = false;

        if (game.world.gameType == 25) {
            game.setString(0x2f8, game.texts[3]);
            game.setString(0x2f9, game.texts[19]);
        } else {
            game.setString(0x2f8, game.texts[192]);
            game.setString(0x2f9, game.texts[15]);
        }

        game.setFlag((short) 940);
        game.setFlag((short) 941);
        game.setFlag((short) 954);

        if (game.world.gameType == 25) {
            game.setString(0x2fc, game.texts[427]);
        } else if (game.world.gameType != 25 && finished) {
            game.setString(0x2fc, game.texts[425]);
        }

        game.clearFlag((short) 967);
    }

    public final void showSummary() {
        submitted = true;
        game.world.busy = false;
        game.hideHourglass();
        // After this, a later onEnter with an unchanged selection sees savedIndex equal to
        // selectedIndex and starts the wheel at 0.
        game.world.savedIndex = game.world.selectedIndex;
        game.world.save();

        game.setString(0x2f8, game.texts[3]);
        if (game.world.gameType == 25) game.setString(0x2f9, game.texts[19]);
        else game.setString(0x2f9, game.texts[15]);

        game.setFlag((short) 940);
        game.setFlag((short) 941);
        game.setFlag((short) 954);
        game.setString(0x2fc, game.texts[426]);
        game.clearFlag((short) 967);
    }

    public final void onLeft() {
        int side = game.world.side;
        if (side == 0) game.fireEventById((short) 1115);
        else if (side == 1) game.fireEventById((short) 939);
    }

    public final void onRight() {
        int side = game.world.side;
        // screenState 38 forces side 0 and stores it in world, so the right action fires event
        // 1114 in that state.
        if (game.world.screenState == 38) { side = 0; game.world.side = 0; }
        if (side == 0) game.fireEventById((short) 1114);
        else if (side == 1) game.fireEventById((short) 935);
    }
}
