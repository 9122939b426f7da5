/*
 * Runs the room-selection screen. The constructor builds one label per room and counts the rooms
 * the player may enter; open and close set up and tear down the Hud and the screen's fixed
 * elements; onEvent handles input. A first confirm on a room loads its parameter tables into a
 * BasementImage stored in the shared state and shows a detail panel. A second confirm charges the
 * buy-in when needed and starts the table, while back either closes the panel or leaves the
 * screen. The handled flag records which of these two steps is current.
 */
package com.meldador.poker.table;

import com.meldador.core.Context;
import com.meldador.core.Settings;
import com.meldador.poker.Hud;
import com.meldador.poker.game.BasementImage;
import com.meldador.poker.game.ImageRequest;
import com.meldador.poker.game.Panel;

public final class RoomMenu extends Screen
{

    private Context context;
    private String plateLabels[];
    private byte enabledCount;
    private short buttonIds[];
    private byte labelCount;
    private short extraIds[];
    private byte idCount;
    /**
     * True while a room's detail panel is open. It switches confirm from choosing a room to
     * entering it, and keeps back and the Hud keys from acting on the Hud.
     */
    private boolean handled;

    public RoomMenu(Context ctx)
    {
        handled = false;
        context = ctx;
        screenId = 14;
        // The room count comes from entry 660's data. Labels are assigned only for indexes 0 to 9,
        // so any higher index keeps a null label.
        labelCount = (byte)context.data[context.indexOf(660) + 2];
        plateLabels = new String[labelCount];
        int unlocks = context.state.unlockFlags;
        int chips = context.state.chips;
        enabledCount = 0;
        // Room 0 always counts. Rooms 1 and 2 need only their unlock bit, 1 << idx. Rooms 3 to 9
        // also need chips of at least 250 times parameter 4 of the room's table, which is the same
        // value onEvent charges as the buy-in. For example, room 3 with that parameter at 4 needs
        // unlock bit 8 and 1000 chips.
        for(byte idx = 0; idx < labelCount; idx++)
        {
            switch(idx)
            {
            default:
                break;

            case 0: // '\0'
                plateLabels[idx] = context.strings[128];
                enabledCount++;
                break;

            case 1: // '\001'
                plateLabels[idx] = context.strings[129];
                if((unlocks & 1) >= 1)
                    enabledCount++;
                break;

            case 2: // '\002'
                plateLabels[idx] = context.strings[130];
                if((unlocks & 2) >= 2)
                    enabledCount++;
                break;

            case 3: // '\003'
                plateLabels[idx] = context.strings[131];
                if(chips >= context.getParam((short)667, (byte)4) * 250 && (unlocks & 4) >= 4)
                    enabledCount++;
                break;

            case 4: // '\004'
                plateLabels[idx] = context.strings[132];
                if(chips >= context.getParam((short)669, (byte)4) * 250 && (unlocks & 8) >= 8)
                    enabledCount++;
                break;

            case 5: // '\005'
                plateLabels[idx] = context.strings[133];
                if(chips >= context.getParam((short)671, (byte)4) * 250 && (unlocks & 0x10) >= 16)
                    enabledCount++;
                break;

            case 6: // '\006'
                plateLabels[idx] = context.strings[134];
                if(chips >= context.getParam((short)673, (byte)4) * 250 && (unlocks & 0x20) >= 32)
                    enabledCount++;
                break;

            case 7: // '\007'
                plateLabels[idx] = context.strings[135];
                if(chips >= context.getParam((short)675, (byte)4) * 250 && (unlocks & 0x40) >= 64)
                    enabledCount++;
                break;

            case 8: // '\b'
                plateLabels[idx] = context.strings[136];
                if(chips >= context.getParam((short)677, (byte)4) * 250 && (unlocks & 0x80) >= 128)
                    enabledCount++;
                break;

            case 9: // '\t'
                plateLabels[idx] = context.strings[137];
                if(chips >= context.getParam((short)679, (byte)4) * 250 && (unlocks & 0x100) >= 256)
                    enabledCount++;
                break;
            }
        }

        if(Settings.unlockAll)
            enabledCount = 1;
        // Four ids are always written into buttonIds, so idCount, read from parameter table 1013,
        // must be at least 4. A fifth id is written only when idCount is above 4.
        idCount = (byte)context.getParam((short)1013, (byte)0);
        buttonIds = new short[idCount];
        buttonIds[0] = 1015;
        buttonIds[1] = 1016;
        buttonIds[2] = 1017;
        buttonIds[3] = 1018;
        if(idCount > 4)
            buttonIds[4] = 1019;
        extraIds = new short[2];
        extraIds[0] = 1003;
        extraIds[1] = 1008;
        // The Hud stays hidden until open configures it.
        hud = new Hud(context);
        hud.visible = false;
    }

    /**
     * Passes the labels, ids and enabled count to the Hud, then shows the screen's fixed elements
     * and starts cue 1000, which close later stops.
     */
    public final void open()
    {
        hud.setup(idCount, plateLabels, buttonIds, labelCount, extraIds);
        hud.setEnabledCount(enabledCount);
        hud.level = context.state.level;
        hud.refresh();
        context.setText(758, context.strings[190]);
        context.show((short)884);
        context.show((short)992);
        context.run((short)1000);
        context.setText(760, context.strings[3]);
        context.setText(761, context.strings[19]);
    }

    /**
     * Undoes open, also hides the detail panel 1021 in case it is still showing, and saves the
     * settings.
     */
    public final void close()
    {
        context.setText(758, "");
        context.stop((short)1000);
        context.hide((short)884);
        context.hide((short)992);
        context.setText(760, " ");
        context.setText(761, " ");
        context.hide((short)1021);
        Settings.save();
    }

    public final void onEvent(int event)
    {
        switch(event)
        {
        case 131072:
        case 8388608:
        case 67108864:
            // First confirm: picks the highlighted room and fills in its details. Nothing happens
            // when pickIndex returns -1.
            if(!handled)
            {
                int index = hud.pickIndex();
                if(index != -1)
                {
                    handled = true;
                    BasementImage basement = new BasementImage(context);
                    int tableA = 0;
                    int tableB = 0;
                    String name = "basement_image";
                    ImageRequest req;
                    (req = new ImageRequest(context)).cached = false;
                    req.priority = 2;
                    // Room n uses the parameter table pair 661 + 2n and 662 + 2n, plus its own
                    // background image name. For example, index 3 uses tables 667 and 668.
                    switch(index)
                    {
                    default:
                        break;

                    case 0: // '\0'
                        tableA = 661;
                        tableB = 662;
                        name = "basement_image";
                        break;

                    case 1: // '\001'
                        tableA = 663;
                        tableB = 664;
                        name = "local_card_room_image";
                        break;

                    case 2: // '\002'
                        tableA = 665;
                        tableB = 666;
                        name = "dublin_image";
                        break;

                    case 3: // '\003'
                        tableA = 667;
                        tableB = 668;
                        name = "macau_image";
                        break;

                    case 4: // '\004'
                        tableA = 669;
                        tableB = 670;
                        name = "atlantic_city_image";
                        break;

                    case 5: // '\005'
                        tableA = 671;
                        tableB = 672;
                        name = "los_angeles_image";
                        break;

                    case 6: // '\006'
                        tableA = 673;
                        tableB = 674;
                        name = "london_image";
                        break;

                    case 7: // '\007'
                        tableA = 675;
                        tableB = 676;
                        name = "sun_city_image";
                        break;

                    case 8: // '\b'
                        tableA = 677;
                        tableB = 678;
                        name = "monte_carlo_image";
                        break;

                    case 9: // '\t'
                        tableA = 679;
                        tableB = 680;
                        name = "las_vegas_image";
                        break;
                    }
                    byte image = 0;
                    basement.level = (short)index;
                    context.getParam((short)tableA, (byte)0);
                    basement.cardsA = context.getParam((short)tableA, (byte)1);
                    basement.cardsB = context.getParam((short)tableA, (byte)2);
                    // room level n uses stake slot 2n - 1, the first room slot 0
                    if(basement.level > 0)
                        image = (byte)((basement.level << 1) - 1);
                    // slotIndex selects both the stake slot that is requested and the stake pair
                    // shown in the detail panel; for example, level 3 gives slot 5.
                    req.slotIndex = image;
                    req.slotCount = (byte)basement.cardsB;
                    context.getParam((short)tableA, (byte)3);
                    // The buy-in and the later limits are stored as multiples of 250, so a table
                    // value of 4 means 1000 chips.
                    basement.limit0 = context.getParam((short)tableA, (byte)4) * 250;
                    basement.limit1 = context.getParam((short)tableA, (byte)5) * 250;
                    basement.limit2 = context.getParam((short)tableA, (byte)6) * 250;
                    basement.limit3 = context.getParam((short)tableA, (byte)7) * 250;
                    basement.limit4 = context.getParam((short)tableA, (byte)8) * 250;
                    basement.limit5 = context.getParam((short)tableA, (byte)9) * 250;
                    basement.prize0 = context.getParam((short)tableB, (byte)0);
                    basement.prize1 = context.getParam((short)tableB, (byte)1);
                    basement.prize2 = context.getParam((short)tableB, (byte)2);
                    basement.prize3 = context.getParam((short)tableB, (byte)3);
                    basement.prize4 = context.getParam((short)tableB, (byte)4);
                    basement.prize5 = context.getParam((short)tableB, (byte)5);
                    basement.prize6 = context.getParam((short)tableB, (byte)6);
                    basement.prize7 = context.getParam((short)tableB, (byte)7);
                    basement.prize8 = context.getParam((short)tableB, (byte)8);
                    basement.prize9 = context.getParam((short)tableB, (byte)9);
                    // The new basement replaces any previous one in the shared state; the second
                    // confirm reads its level and limit0.
                    if(context.state.basement != null)
                        context.state.basement = null;
                    context.state.basement = basement;
                    context.state.requestImage(req);
                    context.setImage((short)1022, name);
                    Panel stake = new Panel(context);
                    context.setText(770, (new Integer(basement.prize0)).toString());
                    context.setText(771, context.formatNumber(basement.limit0));
                    // The stake name and value are both indexed by slotIndex, so both Panel arrays
                    // must be long enough for the highest room's slot.
                    context.setText(772, new String(context.formatNumber(stake.stakeNames[req.slotIndex]) + " / " + context.formatNumber(stake.stakeValues[req.slotIndex])));
                    context.setText(774, context.formatNumber(basement.limit1));
                    context.setText(775, context.formatNumber(basement.limit2));
                    context.setText(776, context.formatNumber(basement.limit3));
                    context.show((short)1021);
                }
                break;
            }
            // Second confirm: entering costs limit0 only when Context.find returns null for the
            // room level's player. If chips fall short, cue 16 runs instead. Otherwise, for
            // example, 1000 chips with a limit0 of 750 leaves 250 before the state reset.
            boolean hasSeat = Context.find(Player.lookup(context.state.basement.level)) != null;
            if(!hasSeat)
            {
                if(context.state.chips < context.state.basement.limit0)
                {
                    context.state.mode = 0;
                    context.run((short)16);
                    return;
                }
                context.state.chips -= context.state.basement.limit0;
                context.state.reset();
            }
            context.state.mode = 0;
            context.run((short)15);
            return;

        // These events reach the Hud only while no detail panel is open.
        case 1048576:
        case 1073741824:
            if(!handled)
                hud.open();
            break;

        // Back: with no panel open it leaves the screen through cue 14; with a panel open it only
        // closes the panel, so another room can be picked.
        case 16777216:
        case 33554432:
            if(!handled)
            {
                context.state.mode = 1;
                context.run((short)14);
                return;
            } else
            {
                handled = false;
                context.state.mode = 1;
                context.hide((short)1021);
                break;
            }

        case 16384:
        case 536870912:
            if(!handled)
                hud.close();
            break;
        }
    }

    /**
     * Steps by state.mode. From mode 0 it runs cue 1138 and moves to mode 1; in mode 1 it runs cue
     * 998; any other mode does nothing.
     */
    public final void advance()
    {
        int mode = context.state.mode;
        if(mode == 0)
        {
            context.run((short)1138);
            context.state.mode = 1;
        } else
        if(mode == 1)
            context.run((short)998);
    }

    /**
     * Works like advance but with cues 1137 and 994, except that mode 0 stays 0 when the button is
     * 23 or 24.
     */
    public final void retreat()
    {
        int mode = context.state.mode;
        byte button = context.state.button;
        if(mode == 0)
        {
            context.run((short)1137);
            if(button != 24 && button != 23)
                context.state.mode = 1;
        } else
        if(mode == 1)
            context.run((short)994);
    }
}
