/*
 * Offers four play choices on a wheel and starts the chosen one by setting world fields and firing
 * an event. The entry texts are fixed in the constructor, and onEnter decides from world.coins how
 * many entries are offered. The confirm keys branch on panel.getSelection. onEnter and onExit set
 * and restore the shared strings 0x2f6, 0x2f8 and 0x2f9, flags 904 and 968, and event 976.
 */
package com.meldador.game.round;

import com.meldador.engine.GameActivity;
import com.meldador.wheel.WheelSelector;
import com.meldador.holdem.CommandMessage;

public final class LevelSelectScreen extends Screen {
    private GameActivity game;
    private String[] labels;
    private byte labelCount;
    private short[] itemIds;
    private short[] valueIds;
    private byte itemCount;

    public LevelSelectScreen(GameActivity g) {
        game = g;
        actionCode = 8;
        labelCount = 4;
        labels = new String[labelCount];
        labels[0] = g.texts[126];
        labels[1] = g.texts[127];
        labels[2] = g.texts[410];
        labels[3] = g.texts[431];

        // Slot count from record 989. It must be at least 4, since four ids are written
        // unconditionally.
        itemCount = (byte) g.getDataByte((short) 989, (byte) 0);
        itemIds = new short[itemCount];
        itemIds[0] = 991;
        itemIds[1] = 992;
        itemIds[2] = 993;
        itemIds[3] = 994;
        if (itemCount > 4) itemIds[4] = 995;
        valueIds = new short[] { 979, 984 };
        panel = new WheelSelector(g);
    }

    public final void onEnter() {
        panel.start(itemCount, labels, itemIds, labelCount, valueIds);
        // Four entries are offered at 5000 coins or more, three otherwise; 5000 is the amount the
        // fourth entry deducts.
        if (game.world.coins >= 5000) panel.setVisibleFrom(4);
        else panel.setVisibleFrom(3);

        game.setString(0x2f6, game.texts[805]);
        game.clearFlag((short) 904);
        game.clearFlag((short) 968);
        game.fireEventById((short) 976);
        game.setString(0x2f8, game.texts[3]);
        game.setString(0x2f9, game.texts[19]);
    }

    public final void onExit() {
        game.setString(0x2f6, "");
        game.clearFixedEvent((short) 976);
        game.setFlag((short) 904);
        game.setFlag((short) 968);
        game.setString(0x2f8, " ");
        game.setString(0x2f9, " ");
        GameActivity.flushSounds();
    }

    public final void onKey(int key) {
        switch (key) {
        case 0x4000:
        case 0x20000000:
            panel.scrollForward();
            return;
        case 0x20000:
        case 0x800000:
        case 0x4000000:
            switch (panel.getSelection()) {
            case 0:
                // Entries 0 and 1 differ only in the event fired, 10 or 13, and both go to side 1.
                game.world.continuing = false;
                game.world.quickMatch = false;
                game.world.side = 1;
                game.fireEventById((short) 10);
                return;
            case 1:
                game.world.continuing = false;
                game.world.quickMatch = false;
                game.world.side = 1;
                game.fireEventById((short) 13);
                return;
            case 2: {
                game.world.continuing = false;
                // Quick match sends a CommandMessage with level 0 and count 0 before event 9.
                game.world.quickMatch = true;
                CommandMessage msg = new CommandMessage(game);
                msg.level = 0;
                msg.count = 0;
                game.world.applyCommand(msg);
                game.world.side = 0;
                game.fireEventById((short) 9);
                return;
            }
            case 3: {
                game.world.quickMatch = false;
                CommandMessage msg = new CommandMessage(game);
                // Paid entry: a command with level 8 and count 5, then 5000 coins are taken and
                // saved. Coins are not rechecked here, only by onEnter's choice of entry count.
                msg.paid = true;
                msg.enabled = false;
                msg.type = 0;
                msg.count = 5;
                msg.level = 8;
                game.world.applyCommand(msg);
                game.world.coins -= 5000;
                game.world.save();
                game.world.side = 0;
                game.fireEventById((short) 9);
                return;
            }
            }
            // Any other selection, including -1, does nothing.
            return;
        case 0x100000:
        case 0x40000000:
            panel.scrollBack();
            return;
        }
    }

    public final void onLeft() {
        int side = game.world.side;
        if (side == 0) {
            game.fireEventById((short) 1115);
            game.world.side = 1;
        } else if (side == 1) {
            game.fireEventById((short) 974);
        }
    }

    public final void onRight() {
        int side = game.world.side;
        if (side == 0) {
            game.fireEventById((short) 1114);
        } else if (side == 1) {
            game.fireEventById((short) 970);
        }
    }
}
