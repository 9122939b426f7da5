/*
 * Lets the player choose one of up to ten rooms and then pay to enter it. The constructor labels
 * each room and counts the selectable ones from state.unlockFlags and chip thresholds read from
 * data rows; onEnter hands that count to a non-wrapping ItemGrid. A first confirm builds a
 * RoomData and a BetRequest from a stats row and a limits row, stores the room in state.room,
 * queues the request and fills preview items, after which roomPicked locks navigation. A second
 * confirm charges room.entryCost unless a tourney record exists for the room. The back keys either
 * prompt or undo the pick.
 */
package com.meldador.game.state;

import com.meldador.core.AppConfig;
import com.meldador.core.GameCanvas;
import com.meldador.ui.GameState;
import com.meldador.ui.ItemGrid;
import com.meldador.poker.table.BetRequest;
import com.meldador.poker.table.ChipValues;
import com.meldador.poker.table.RoomData;

public final class RoomPickerState extends BaseState
{
    private String[] labels;
    private short[] codes;
    private byte labelCount;
    private short[] extraCodes;
    private GameCanvas engine;
    private byte selectionCount;
    /**
     * While true, the grid cannot be moved and confirm acts as the pay-and-enter step for
     * state.room.
     */
    private boolean roomPicked;
    private byte extraCount;
    
    public RoomPickerState(final GameCanvas engine) {
        this.roomPicked = false;
        this.engine = engine;
        this.command = 14;
        // The room count is read from the table entry two past readIndex(659). Indices above 9 get
        // no label because the switch stops at 9.
        this.labelCount = (byte)this.engine.table[this.engine.readIndex(659) + 2];
        this.labels = new String[this.labelCount];
        // Flags and chips are read once here, so later changes are not reflected until a new
        // instance is built.
        final int unlockFlags = this.engine.state.unlockFlags;
        final int chips = this.engine.state.chips;
        this.selectionCount = 0;
        // selectionCount counts qualifying rooms, not positions. For example, room 0 counts
        // always, a locked room 1 adds nothing and an unlocked room 2 adds one, giving 2.
        for (int i = 0; i < this.labelCount; ++i) {
            switch (i) {
                case 0: {
                    this.labels[i] = this.engine.strings[128];
                    ++this.selectionCount;
                    break;
                }
                case 1: {
                    this.labels[i] = this.engine.strings[129];
                    // (flags & 0x1) >= 1 holds exactly when bit 0 is set. Each room k from 1 to 9
                    // tests bit k-1 in the same way.
                    if ((unlockFlags & 0x1) >= 1) {
                        ++this.selectionCount;
                        break;
                    }
                    break;
                }
                case 2: {
                    this.labels[i] = this.engine.strings[130];
                    if ((unlockFlags & 0x2) >= 2) {
                        ++this.selectionCount;
                        break;
                    }
                    break;
                }
                case 3: {
                    this.labels[i] = this.engine.strings[131];
                    // From room 3 on, a room also needs chips of at least column 4 of its stats
                    // row times 250. That is the same value stored as entryCost when the room is
                    // picked; for example, a value of 8 needs 2000 chips.
                    if (chips >= this.engine.readValue((short)666, (byte)4) * 250 && (unlockFlags & 0x4) >= 4) {
                        ++this.selectionCount;
                    }
                    break;
                }
                case 4: {
                    this.labels[i] = this.engine.strings[132];
                    if (chips >= this.engine.readValue((short)668, (byte)4) * 250 && (unlockFlags & 0x8) >= 8) {
                        ++this.selectionCount;
                    }
                    break;
                }
                case 5: {
                    this.labels[i] = this.engine.strings[133];
                    if (chips >= this.engine.readValue((short)670, (byte)4) * 250 && (unlockFlags & 0x10) >= 16) {
                        ++this.selectionCount;
                    }
                    break;
                }
                case 6: {
                    this.labels[i] = this.engine.strings[134];
                    if (chips >= this.engine.readValue((short)672, (byte)4) * 250 && (unlockFlags & 0x20) >= 32) {
                        ++this.selectionCount;
                    }
                    break;
                }
                case 7: {
                    this.labels[i] = this.engine.strings[135];
                    if (chips >= this.engine.readValue((short)674, (byte)4) * 250 && (unlockFlags & 0x40) >= 64) {
                        ++this.selectionCount;
                    }
                    break;
                }
                case 8: {
                    this.labels[i] = this.engine.strings[136];
                    if (chips >= this.engine.readValue((short)676, (byte)4) * 250 && (unlockFlags & 0x80) >= 128) {
                        ++this.selectionCount;
                    }
                    break;
                }
                case 9: {
                    this.labels[i] = this.engine.strings[137];
                    if (chips >= this.engine.readValue((short)678, (byte)4) * 250 && (unlockFlags & 0x100) >= 256) {
                        ++this.selectionCount;
                    }
                    break;
                }
            }
        }
        // In demo mode the count is forced to 1 whatever the flags and chips.
        if (AppConfig.demoMode) {
            this.selectionCount = 1;
        }
        // Same layout as the lobby menu: extraCount from data item 1012 sizes codes, and a fifth
        // code is set only above 4.
        this.extraCount = (byte)this.engine.readValue((short)1012, (byte)0);
        this.codes = new short[this.extraCount];
        this.codes[0] = 1014;
        this.codes[1] = 1015;
        this.codes[2] = 1016;
        this.codes[3] = 1017;
        if (this.extraCount > 4) {
            this.codes[4] = 1018;
        }
        this.extraCodes = new short[2];
        this.extraCodes[0] = 1002;
        this.extraCodes[1] = 1007;
        this.list = new ItemGrid(this.engine);
        // Wrapping is off, so moving past either end of the list does not jump to the other end.
        this.list.wrap = false;
    }
    
    @Override
    public final void onEnter() {
        this.list.setItems(this.extraCount, this.labels, this.codes, this.labelCount, this.extraCodes);
        this.list.setFixedCount(this.selectionCount);
        // The grid's disabled mask is taken straight from state.tier on every entry.
        this.list.disabledMask = this.engine.state.tier;
        this.list.redraw();
        this.engine.setItemText(758, this.engine.strings[190]);
        this.engine.enableItem((short)883);
        this.engine.enableItem((short)991);
        this.engine.showPrompt((short)999);
        this.engine.setItemText(760, this.engine.strings[3]);
        this.engine.setItemText(761, this.engine.strings[19]);
    }
    
    @Override
    public final void onExit() {
        this.engine.setItemText(758, "");
        this.engine.hidePrompt((short)999);
        this.engine.disableItem((short)883);
        this.engine.disableItem((short)991);
        this.engine.setItemText(760, " ");
        this.engine.setItemText(761, " ");
        this.engine.disableItem((short)1020);
        AppConfig.reset();
    }
    
    @Override
    public final void onKeyPressed(final int keyCode) {
        switch (keyCode) {
            case 16384:
            case 536870912: {
                // Navigation keys are ignored once a room is picked, until a back key clears
                // roomPicked.
                if (!this.roomPicked) {
                    this.list.moveDown();
                    break;
                }
                break;
            }
            case 1048576:
            case 1073741824:{
                if (!this.roomPicked) {
                    this.list.moveUp();
                    break;
                }
                break;
            }
            case 131072:
            case 8388608:
            case 67108864:{
                if (!this.roomPicked) {
                    final int selectedIndex = this.list.getSelectedIndex();
                    // A selected index of -1 does nothing and leaves roomPicked false.
                    if (selectedIndex != -1) {
                        this.roomPicked = true;
                        final RoomData room = new RoomData(this.engine);
                        final BetRequest betRequest = new BetRequest(this.engine);
                        betRequest.practice = false;
                        betRequest.gameType = 2;
                        // For index k the stats row is 660 + 2k and the limits row is the next
                        // one; for example, index 3 uses 666 and 667. The defaults of 0 and
                        // basement_image apply only to indices outside 0 to 9.
                        short statsRow = 0;
                        short limitsRow = 0;
                        String imageKey = "basement_image";
                        switch (selectedIndex) {
                            case 0: {
                                statsRow = 660;
                                limitsRow = 661;
                                imageKey = "basement_image";
                                break;
                            }
                            case 1: {
                                statsRow = 662;
                                limitsRow = 663;
                                imageKey = "local_card_room_image";
                                break;
                            }
                            case 2: {
                                statsRow = 664;
                                limitsRow = 665;
                                imageKey = "dublin_image";
                                break;
                            }
                            case 3: {
                                statsRow = 666;
                                limitsRow = 667;
                                imageKey = "macau_image";
                                break;
                            }
                            case 4: {
                                statsRow = 668;
                                limitsRow = 669;
                                imageKey = "atlantic_city_image";
                                break;
                            }
                            case 5: {
                                statsRow = 670;
                                limitsRow = 671;
                                imageKey = "los_angeles_image";
                                break;
                            }
                            case 6: {
                                statsRow = 672;
                                limitsRow = 673;
                                imageKey = "london_image";
                                break;
                            }
                            case 7: {
                                statsRow = 674;
                                limitsRow = 675;
                                imageKey = "sun_city_image";
                                break;
                            }
                            case 8: {
                                statsRow = 676;
                                limitsRow = 677;
                                imageKey = "monte_carlo_image";
                                break;
                            }
                            case 9: {
                                statsRow = 678;
                                limitsRow = 679;
                                imageKey = "las_vegas_image";
                                break;
                            }
                        }
                        room.index = (short)selectedIndex;
                        this.engine.readValue(statsRow, (byte)0);
                        room.seats = this.engine.readValue(statsRow, (byte)1);
                        room.rounds = this.engine.readValue(statsRow, (byte)2);
                        byte stakeIndex;
                        // The stake is 2 × index − 1 above index 0, so rooms 1, 2 and 9 use stakes
                        // 1, 3 and 17, and room 0 uses 0.
                        if (room.index > 0) {
                            stakeIndex = (byte)((room.index << 1) - 1);
                        }
                        else {
                            stakeIndex = 0;
                        }
                        betRequest.stakeIndex = stakeIndex;
                        betRequest.roundCount = (byte)room.rounds;
                        this.engine.readValue(statsRow, (byte)3);
                        // Entry cost and antes are stored in units of 250; a column value of 4
                        // becomes 1000 chips.
                        room.entryCost = this.engine.readValue(statsRow, (byte)4) * 250;
                        room.anteA = this.engine.readValue(statsRow, (byte)5) * 250;
                        room.anteB = this.engine.readValue(statsRow, (byte)6) * 250;
                        room.anteC = this.engine.readValue(statsRow, (byte)7) * 250;
                        room.anteD = this.engine.readValue(statsRow, (byte)8) * 250;
                        room.anteE = this.engine.readValue(statsRow, (byte)9) * 250;
                        // Limits are taken from the limits row as read, without the 250 scaling.
                        room.limitA = this.engine.readValue(limitsRow, (byte)0);
                        room.limitB = this.engine.readValue(limitsRow, (byte)1);
                        room.limitC = this.engine.readValue(limitsRow, (byte)2);
                        room.limitD = this.engine.readValue(limitsRow, (byte)3);
                        room.limitE = this.engine.readValue(limitsRow, (byte)4);
                        room.limitF = this.engine.readValue(limitsRow, (byte)5);
                        room.limitG = this.engine.readValue(limitsRow, (byte)6);
                        room.limitH = this.engine.readValue(limitsRow, (byte)7);
                        room.limitI = this.engine.readValue(limitsRow, (byte)8);
                        room.limitJ = this.engine.readValue(limitsRow, (byte)9);
                        final GameState state = this.engine.state;
                        // The new room replaces any earlier one in state. The second confirm reads
                        // its index and entryCost from there.
                        if (state.room != null) {
                            state.room = null;
                        }
                        state.room = room;
                        this.engine.state.queueBet(betRequest);
                        // Preview items: 1021 gets the image key, 770 limitA, 771 the entry cost,
                        // 772 the stake's denomination and count joined by " / ", and 774 to 776
                        // the first three antes.
                        this.engine.setItemText((short)1021, imageKey);
                        final ChipValues chipValues = new ChipValues(this.engine);
                        this.engine.setItemText(770, new Integer(room.limitA).toString());
                        this.engine.setItemText(771, this.engine.formatChips(room.entryCost));
                        this.engine.setItemText(772, new StringBuffer().append(this.engine.formatChips(chipValues.denominations[betRequest.stakeIndex])).append(" / ").append(this.engine.formatChips(chipValues.counts[betRequest.stakeIndex])).toString());
                        this.engine.setItemText(774, this.engine.formatChips(room.anteA));
                        this.engine.setItemText(775, this.engine.formatChips(room.anteB));
                        this.engine.setItemText(776, this.engine.formatChips(room.anteC));
                        // Item 1020 stays enabled until a back key undoes the pick or onExit runs.
                        this.engine.enableItem((short)1020);
                        break;
                    }
                }
                else {
                    // Second confirm: entry is free when GameCanvas.findRecord finds a record
                    // under the room's tourney key; otherwise chips must cover entryCost.
                    boolean hasRecord = false;
                    final String key = TourneyController.tourneyKey(this.engine.state.room.index);
                    if (GameCanvas.findRecord(key) != null) {
                        hasRecord = true;
                    }
                    if (!hasRecord) {
                        // With too few chips, phase becomes 0 and prompt 16 is shown. Nothing is
                        // deducted and roomPicked stays true.
                        if (this.engine.state.chips < this.engine.state.room.entryCost) {
                            this.engine.state.phase = 0;
                            this.engine.showPrompt((short)16);
                            break;
                        }
                        final GameState state = this.engine.state;
                        // For example, 3000 chips with an entryCost of 2000 leave 1000 before the
                        // refresh and prompt 15.
                        state.chips -= this.engine.state.room.entryCost;
                        this.engine.state.refresh();
                    }
                    this.engine.state.phase = 0;
                    this.engine.showPrompt((short)15);
                    break;
                }
                break;
            }
            case 16777216:
            case 33554432:{
                // Without a pick, a back key sets phase 1 and shows prompt 14.
                if (!this.roomPicked) {
                    this.engine.state.phase = 1;
                    this.engine.showPrompt((short)14);
                    break;
                }
                // Undoing a pick unlocks navigation and hides item 1020; state.room and the queued
                // BetRequest are not cleared here.
                this.roomPicked = false;
                this.engine.state.phase = 1;
                this.engine.disableItem((short)1020);
                break;
            }
        }
    }
    
    /**
     * Phase 0 shows prompt 1137 and advances to phase 1, so the next focus gain shows 997.
     */
    public final void onFocusGained() {
        final int phase = this.engine.state.phase;
        if (phase == 0) {
            this.engine.showPrompt((short)1137);
            this.engine.state.phase = 1;
        }
        else if (phase == 1) {
            this.engine.showPrompt((short)997);
        }
    }
    
    public final void onFocusLost() {
        final int phase = this.engine.state.phase;
        final byte lastKey = this.engine.state.lastKey;
        if (phase == 0) {
            this.engine.showPrompt((short)1136);
            // In phase 0, a lastKey of 23 or 24 keeps phase at 0 after prompt 1136; any other key
            // moves it to 1.
            if (lastKey == 24 || lastKey == 23) {
                return;
            }
            this.engine.state.phase = 1;
        }
        else if (phase == 1) {
            this.engine.showPrompt((short)993);
        }
    }
}
