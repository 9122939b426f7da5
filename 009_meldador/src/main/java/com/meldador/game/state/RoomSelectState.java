/*
 * Shows a room list whose selectable length is computed once, in the constructor, from the unlock
 * bits and chips. Confirm then works in two steps. The first loads the chosen room's config rows
 * into a new RoomInfo, set as session.engine, and an AchievementProgress, set as the board, then
 * opens a details popup. The second, while pending, charges the buy-in unless an item for that
 * room already exists, and leaves by command 15, or by 16 when chips are short. Back closes the
 * popup, or leaves with command 14 when no popup is shown.
 */
package com.meldador.game.state;

import com.meldador.achievement.AchievementData;
import com.meldador.achievement.AchievementProgress;
import com.meldador.achievement.RoomInfo;
import com.meldador.buddy.GameSession;
import com.meldador.buddy.PagedMenu;
import com.meldador.grid.GameEngine;
import com.meldador.grid.GameUtil;

/**
 * Room selection menu (action id 14).
 *
 * <p>A room counts as available when its bit is set in the session's unlock
 * mask and, from the fourth room on, the player has at least the room's
 * required chips. The first room is always available.
 *
 * <p>Confirming a room builds a {@link RoomInfo} and an
 * {@link AchievementProgress} from the room's config rows and shows the room's
 * details; confirming again enters the room, paying the buy-in when needed.
 */
public final class RoomSelectState extends BaseMenu {

    /** True while the details of a chosen room are shown. */
    private boolean pending = false;

    private GameEngine context;

    private String[] labels;

    private short[] optionCodes;

    /** Total number of rooms. */
    private byte itemCount;

    /** Number of rooms currently accessible to the player (may be less than itemCount). */
    private byte availableCount;

    /** Number of entries read from config item 1026. */
    private byte optionCount;

    private short[] extraCodes;

    public RoomSelectState(GameEngine engine) {
        context = engine;
        actionId = 14;
        // The room count is read from memory 2 places past item 673's index. Labels and checks
        // exist only for indices 0..9.
        itemCount = (byte) context.memory[context.indexOf(673) + 2];
        labels   = new String[itemCount];

        int mask = context.session.unlockMask;
        int chips = context.session.chips;
        availableCount = 0;

        // availableCount is the number of rooms meeting their test, and show passes it as the list
        // limit. For example, mask 3 with chips below the requirement of rooms 3 and up gives a
        // limit of 3.
        for (char i = 0; i < itemCount; i++) {
            switch (i) {
                case 0:
                    labels[i] = context.strings[128];
                    availableCount++;                 // the first room is always available
                    break;
                case 1:
                    labels[i] = context.strings[129];
                    // (mask & b) >= b holds exactly when bit b is set; room i from 1 on uses bit 1
                    // << (i - 1).
                    if ((mask & 1) >= 1) availableCount++;
                    break;
                case 2:
                    labels[i] = context.strings[130];
                    if ((mask & 2) >= 2) availableCount++;
                    break;
                case 3:
                    labels[i] = context.strings[131];
                    // The required chips are field 4 of the room's config row times 250. For
                    // example, 8 requires 2000 chips. Rows 680..692 in steps of 2 serve rooms
                    // 3..9, and the same field becomes buyIn below.
                    if (chips >= (context.getValue((short) 680, (byte) 4)) * 250
                            && (mask & 4) >= 4) availableCount++;
                    break;
                case 4:
                    labels[i] = context.strings[132];
                    if (chips >= (context.getValue((short) 682, (byte) 4)) * 250
                            && (mask & 8) >= 8) availableCount++;
                    break;
                case 5:
                    labels[i] = context.strings[133];
                    if (chips >= (context.getValue((short) 684, (byte) 4)) * 250
                            && (mask & 16) >= 16) availableCount++;
                    break;
                case 6:
                    labels[i] = context.strings[134];
                    if (chips >= (context.getValue((short) 686, (byte) 4)) * 250
                            && (mask & 32) >= 32) availableCount++;
                    break;
                case 7:
                    labels[i] = context.strings[135];
                    if (chips >= (context.getValue((short) 688, (byte) 4)) * 250
                            && (mask & 64) >= 64) availableCount++;
                    break;
                case 8:
                    labels[i] = context.strings[136];
                    if (chips >= (context.getValue((short) 690, (byte) 4)) * 250
                            && (mask & 128) >= 128) availableCount++;
                    break;
                case 9:
                    labels[i] = context.strings[137];
                    if (chips >= (context.getValue((short) 692, (byte) 4)) * 250
                            && (mask & 256) >= 256) availableCount++;
                    break;
            }
        }

        // In debug builds only the first room is selectable.
        if (GameUtil.debug) {
            availableCount = 1;
        }

        // This is the same option code table ChoiceState2 builds: 1028..1031 plus 1032 when config
        // item 1026 is above 4.
        optionCount = (byte) context.getValue((short) 1026, (byte) 0);
        optionCodes = new short[optionCount];
        optionCodes[0] = 1028;
        optionCodes[1] = 1029;
        optionCodes[2] = 1030;
        optionCodes[3] = 1031;
        if (optionCount > 4) optionCodes[4] = 1032;

        extraCodes = new short[2];
        extraCodes[0] = 1016;
        extraCodes[1] = 1021;

        list = new PagedMenu(context);
        list.enabled = false;
    }

    public final void show() {
        list.setItems(optionCount, labels, optionCodes, itemCount, extraCodes);
        list.setLimit(availableCount);
        // The session's chosen bits are handed to the list before redrawing.
        list.mask = context.session.chosen;
        list.redraw();

        context.setText(758, context.strings[190]);
        context.queueCommand((short) 897);
        context.queueCommand((short) 1005);
        context.sendCommand((short) 1013);
        context.setText(760, context.strings[3]);
        context.setText(761, context.strings[19]);
    }

    public final void hide() {
        context.setText(758, "");
        context.hideItem((short) 1013);
        context.cancelCommand((short) 897);
        context.cancelCommand((short) 1005);
        context.setText(760, " ");
        context.setText(761, " ");
        // Cancelling 1034 also removes the room details popup if it is still open.
        context.cancelCommand((short) 1034);
        GameUtil.reset();
    }

    public final void onKeyEvent(int keyCode) {
        RoomInfo room  = null;
        AchievementProgress progress  = null;
        AchievementData data  = null;

        switch (keyCode) {
            case 0x4000:
            case 0x20000000:
                // Navigation is ignored while the room details are shown.
                if (!pending) list.next();
                break;

            case 0x20000:
            case 0x800000:
            case 0x4000000:
                if (pending) {
                    // If an item already exists under the current room's key, the room is entered
                    // through 15 without charging the buy-in again.
                    boolean gameStarted = GameEngine.findItem(Lookup.keyFor(context.session.engine.index)) != null;
                    if (!gameStarted) {
                        // Pay the buy-in, or leave when there are not enough chips
                        if (context.session.chips < context.session.engine.buyIn) {
                            context.session.subState = 0;
                            context.sendCommand((short) 16);
                        } else {
                            context.session.chips -= context.session.engine.buyIn;
                            context.session.saveUserInfo();
                            context.session.subState = 0;
                            context.sendCommand((short) 15);
                        }
                    } else {
                        context.session.subState = 0;
                        context.sendCommand((short) 15);
                    }
                } else {
                    // When selecting a room, show the room-details popup.
                    int selection;
                    // A result of -1 from selectCurrent opens nothing and leaves pending false.
                    if ((selection = list.selectCurrent()) != -1) {
                        pending = true;
                        room = new RoomInfo(context);
                        progress = new AchievementProgress(context);
                        progress.changed = false;
                        progress.mode    = 2;

                        int paramIdx  = 0;
                        int infoIdx   = 0;
                        String imgName  = "basement_image";

                        // Room n uses parameter row 674 + 2n and info row 675 + 2n, plus an image
                        // name for command 1035. A selection above 9 keeps rows 0 and the basement
                        // image.
                        switch (selection) {
                            case 0:
                                paramIdx = 674; infoIdx = 675; imgName = "basement_image";
                                break;
                            case 1:
                                paramIdx = 676; infoIdx = 677; imgName = "local_card_room_image";
                                break;
                            case 2:
                                paramIdx = 678; infoIdx = 679; imgName = "dublin_image";
                                break;
                            case 3:
                                paramIdx = 680; infoIdx = 681; imgName = "macau_image";
                                break;
                            case 4:
                                paramIdx = 682; infoIdx = 683; imgName = "atlantic_city_image";
                                break;
                            case 5:
                                paramIdx = 684; infoIdx = 685; imgName = "los_angeles_image";
                                break;
                            case 6:
                                paramIdx = 686; infoIdx = 687; imgName = "london_image";
                                break;
                            case 7:
                                paramIdx = 688; infoIdx = 689; imgName = "sun_city_image";
                                break;
                            case 8:
                                paramIdx = 690; infoIdx = 691; imgName = "monte_carlo_image";
                                break;
                            case 9:
                                paramIdx = 692; infoIdx = 693; imgName = "las_vegas_image";
                                break;
                        }

                        // Populate RoomInfo from the room's two config rows (fields 0..9 each).
                        room.index = (short) selection;
                        context.getValue((short) paramIdx, (byte) 0);
                        room.count = context.getValue((short) paramIdx, (byte) 1);
                        room.seats = context.getValue((short) paramIdx, (byte) 2);
                        // Index into the goal tables: 0 for the first room, otherwise index * 2 - 1.
                        progress.tier = room.index > 0 ? (byte) ((room.index << 1) - 1) : (byte) 0;
                        progress.phase = (byte) room.seats;
                        context.getValue((short) paramIdx, (byte) 3);
                        // Money fields are stored in units of 250. For example, field 4 holding 4
                        // gives a buy-in of 1000.
                        room.buyIn    = context.getValue((short) paramIdx, (byte) 4) * 250;
                        room.maxChips = context.getValue((short) paramIdx, (byte) 5) * 250;
                        room.ante     = context.getValue((short) paramIdx, (byte) 6) * 250;
                        room.limitA   = context.getValue((short) paramIdx, (byte) 7) * 250;
                        room.limitB   = context.getValue((short) paramIdx, (byte) 8) * 250;
                        room.limitC   = context.getValue((short) paramIdx, (byte) 9) * 250;
                        room.value0   = context.getValue((short) infoIdx,  (byte) 0);
                        room.value1   = context.getValue((short) infoIdx,  (byte) 1);
                        room.value2   = context.getValue((short) infoIdx,  (byte) 2);
                        room.value3   = context.getValue((short) infoIdx,  (byte) 3);
                        room.value4   = context.getValue((short) infoIdx,  (byte) 4);
                        room.value5   = context.getValue((short) infoIdx,  (byte) 5);
                        room.value6   = context.getValue((short) infoIdx,  (byte) 6);
                        room.value7   = context.getValue((short) infoIdx,  (byte) 7);
                        room.value8   = context.getValue((short) infoIdx,  (byte) 8);
                        room.value9   = context.getValue((short) infoIdx,  (byte) 9);

                        // Assign the room to the session (drops the old one first).
                        GameSession session = context.session;
                        RoomInfo roomCopy = room;
                        GameSession target = session;
                        if (session.engine != null) target.engine = null;
                        target.engine = roomCopy;

                        // Set the progress, then show the room image.
                        context.session.setBoard(progress);
                        context.sendCommand((short) 1035, imgName);

                        // Show room details on the section popup preview.
                        data = new AchievementData(context);
                        // Item 770 shows value0 as a decimal string, and 771 shows the buy-in.
                        context.setText(770, new Integer(room.value0).toString());
                        context.setText(771, context.format(room.buyIn));
                        context.setText(772,
                                new StringBuffer()
                                    .append(context.format(data.chipGoals[progress.tier]))
                                    .append(" / ")
                                    .append(context.format(data.scoreGoals[progress.tier]))
                                    .toString());
                        context.setText(774, context.format(room.maxChips));
                        context.setText(775, context.format(room.ante));
                        context.setText(776, context.format(room.limitA));

                        // Queuing 1034 opens the details popup that the back keys and hide cancel.
                        context.queueCommand((short) 1034);
                    }
                }
                break;

            case 0x100000:
            case 0x40000000:
                if (!pending) list.previous();
                break;

            case 0x1000000:
            case 0x2000000: {
                // Without details shown, back sets subState 1 and leaves through command 14; with
                // details shown, it only closes the popup and returns to the list.
                if (!pending) {
                    context.session.subState = 1;
                    context.sendCommand((short) 14);
                } else {
                    // Close the room-preview popup; return to the room list.
                    pending = false;
                    context.session.subState = 1;
                    context.cancelCommand((short) 1034);
                }
                break;
            }
        }
    }

    public final void onPrev() {
        switch (context.session.subState) {
            case 0:
                context.sendCommand((short) 1151);
                context.session.subState = 1;
                break;
            case 1:
                context.sendCommand((short) 1011);
                break;
        }
    }

    public final void onNext() {
        int substate = context.session.subState;
        byte next = context.session.nextState;
        switch (substate) {
            case 0:
                context.sendCommand((short) 1150);
                // From subState 0, onNext moves to subState 1 unless the next state is 23 or 24,
                // which keep subState 0.
                if (next != 24 && next != 23) {
                    context.session.subState = 1;
                }
                break;
            case 1:
                context.sendCommand((short) 1007);
                break;
        }
    }
}
