/*
 * Lists the game's locations in a picker, counts how many are unlocked from the world's won-table
 * bits and games-played total, and opens a detail panel for the chosen location. The first confirm
 * reads the location's two attribute objects into a new CityInfo and BetRecord, stores them in the
 * world and fills the panel's texts. A second confirm while the panel is open pays the location's
 * price when needed and enters it, while back closes the panel. With no panel open, back leaves
 * the screen. The busy flag records which of these two modes the key handler is in.
 */
package com.meldador.game.state;

import com.meldador.casino.state.BaseMenu;
import com.meldador.casino.state.TourneyManager;
import com.meldador.game.ScrollPicker;
import com.meldador.achievements.BaseWidget;
import com.meldador.achievements.BetRecord;
import com.meldador.achievements.CityInfo;
import com.meldador.engine.GameEngine;
import com.meldador.engine.GameUtils;

/**
 * Location picker with a detail panel for the chosen location.
 */
public final class RecapState extends BaseMenu {

    // Map location labels
    private String[] labels;

    // Set while the detail panel of a chosen location is shown
    private boolean busy = false;

    /**
     * Two fixed ids passed to the picker after the labels.
     */
    private short[] extraIds;
    /**
     * Number of location labels, read from object data; only indices 0 to 9 get a label.
     */
    private byte labelCount;
    private byte itemCount;
    private short[] ids;
    /**
     * How many locations pass their unlock test, handed to the picker as its first-visible value;
     * forced to 1 in trial mode.
     */
    private byte enabledCount;
    private GameEngine game;

    public RecapState(GameEngine eng) {
        this.game = eng;
        this.actionCode = 14;
        // The count is read from shortData, two entries past the offset returned for object 672.
        this.labelCount = (byte) this.game.shortData[this.game.getObjectByIndex(672) + 2];
        this.labels = new String[this.labelCount];
        int locked = this.game.world.wonTables;
        int plays = this.game.world.gamesPlayed;
        this.enabledCount = 0;
        boolean needsUnlock;
        // Location 0 is always enabled. Each later location i needs the won-table bit valued 1 <<
        // (i - 1). Locations 3 to 9 also need a games-played total at least equal to their price,
        // which is attribute 4 of object 0x2a7 + 2 * (i - 3) times 250, the same price charged on
        // entry.
        for (char i = 0; i < this.labelCount; i++) {
            switch (i) {
                case 0:
                    this.labels[i] = this.game.strings[0x80];
                    enabledCount++;
                    break;
                case 1:
                    this.labels[i] = this.game.strings[0x81];
                    needsUnlock = (locked & 1) >= 1;
                    if (needsUnlock) {
                        enabledCount++;
                    }
                    break;
                case 2:
                    this.labels[i] = this.game.strings[0x82];
                    needsUnlock = (locked & 2) >= 2;
                    if (needsUnlock) {
                        enabledCount++;
                    }
                    break;
                case 3:
                    this.labels[i] = this.game.strings[0x83];
                    // Example: a won mask of 5 and 1000 games played, with an attribute of 3,
                    // gives a threshold of 750. Location 1 counts because bit 1 is set, and
                    // location 2 does not. Location 3 counts because bit 4 is set and 1000 >= 750,
                    // so with location 0 the total is 3.
                    needsUnlock = plays >= this.game.getObjectAttribute((short) 0x2a7, (byte) 4) * 250;
                    needsUnlock = needsUnlock && (locked & 4) >= 4;
                    if (needsUnlock) {
                        enabledCount++;
                    }
                    break;
                case 4:
                    this.labels[i] = this.game.strings[0x84];
                    needsUnlock = plays >= this.game.getObjectAttribute((short) 0x2a9, (byte) 4) * 250;
                    needsUnlock = needsUnlock && (locked & 8) >= 8;
                    if (needsUnlock) {
                        enabledCount++;
                    }
                    break;
                case 5:
                    this.labels[i] = this.game.strings[0x85];
                    needsUnlock = plays >= this.game.getObjectAttribute((short) 0x2ab, (byte) 4) * 250;
                    needsUnlock = needsUnlock && (locked & 0x10) >= 16;
                    if (needsUnlock) {
                        enabledCount++;
                    }
                    break;
                case 6:
                    this.labels[i] = this.game.strings[0x86];
                    needsUnlock = plays >= this.game.getObjectAttribute((short) 0x2ad, (byte) 4) * 250;
                    needsUnlock = needsUnlock && (locked & 0x20) >= 32;
                    if (needsUnlock) {
                        enabledCount++;
                    }
                    break;
                case 7:
                    this.labels[i] = this.game.strings[0x87];
                    needsUnlock = plays >= this.game.getObjectAttribute((short) 0x2af, (byte) 4) * 250;
                    needsUnlock = needsUnlock && (locked & 0x40) >= 64;
                    if (needsUnlock) {
                        enabledCount++;
                    }
                    break;
                case 8:
                    this.labels[i] = this.game.strings[0x88];
                    needsUnlock = plays >= this.game.getObjectAttribute((short) 0x2b1, (byte) 4) * 250;
                    needsUnlock = needsUnlock && (locked & 0x80) >= 128;
                    if (needsUnlock) {
                        enabledCount++;
                    }
                    break;
                case 9:
                    this.labels[i] = this.game.strings[0x89];
                    needsUnlock = plays >= this.game.getObjectAttribute((short) 0x2b3, (byte) 4) * 250;
                    needsUnlock = needsUnlock && (locked & 0x100) >= 256;
                    if (needsUnlock) {
                        enabledCount++;
                    }
                    break;
                default:
                    break;
            }
        }

        // Trial mode ignores the unlock tests and enables just one location.
        if (GameUtils.trialEnabled) {
            enabledCount = 1;
        }

        // ids has one slot per picker row, sized from attribute 0 of object 1024. The first four
        // ids are set unconditionally, so that value must be at least 4, and a fifth is set only
        // when it is above 4.
        this.itemCount = (byte) this.game.getObjectAttribute((short) 1024, (byte) 0);
        this.ids = new short[this.itemCount];
        this.ids[0] = 1026;
        this.ids[1] = 1027;
        this.ids[2] = 1028;
        this.ids[3] = 1029;
        if (itemCount > 4) {
            this.ids[4] = 1030;
        }

        this.extraIds = new short[2];
        this.extraIds[0] = 1014;
        this.extraIds[1] = 1019;

        this.list = new ScrollPicker(this.game);
        this.list.wrapAround = false;
    }

    public void show() {
        // The picker gets its rows first, then the unlocked count and the world's gems value as
        // its selection mask, and is refreshed after both are set.
        this.list.load(this.itemCount, this.labels, this.ids, this.labelCount, this.extraIds);
        this.list.setFirstVisible(this.enabledCount);
        this.list.selectedMask = this.game.world.gems;
        this.list.refresh();

        this.game.setEventString(0x2f6, this.game.strings[0xbe]);

        this.game.showObject((short) 0x37f);
        this.game.showObject((short) 0x3eb);
        this.game.handleEvent((short) 0x3f3);

        String labelA = this.game.strings[0x03];
        this.game.setEventString(0x2f8, labelA);
        String labelB = this.game.strings[0x13];
        this.game.setEventString(0x2f9, labelB);
    }

    /**
     * Clears the texts set by show and also hides the detail panel object 0x408, so leaving the
     * screen while a location is open removes the panel too.
     */
    public void hide() {
        this.game.setEventString(0x2f6, "");
        this.game.triggerSpecialEvent((short) 0x3f3);
        this.game.hideObject((short) 0x37f);
        this.game.hideObject((short) 0x3eb);
        String labelA = " ";
        this.game.setEventString(0x2f8, labelA);
        String labelB = " ";
        this.game.setEventString(0x2f9, labelB);
        this.game.hideObject((short) 0x408);
        GameUtils.runGc();
    }

    public void onKey(int key) {
        switch (key) {
            case 0x00004000:
            case 0x20000000:
                // Moving through the list is ignored while the detail panel is open.
                if (!busy) {
                    this.list.moveDown();
                    return;
                }
                break;
            case 0x00020000:
            case 0x00800000:
            case 0x04000000:
                if (!busy) {
                    // A result of -1 means no row is chosen, and the key then does nothing.
                    int selected = this.list.select();
                    if (selected != -1) {
                        this.busy = true;

                        CityInfo record = new CityInfo(this.game);
                        BetRecord loader = new BetRecord(this.game);
                        loader.online = false;
                        loader.tableKind = 2;

                        // Each location has two attribute objects, rentValueIndex = 0x2a1 + 2 *
                        // selected and rentsIndex one higher, plus a background image name.
                        // Example: selection 3 gives 0x2a7, 0x2a8 and the Macau image. A selection
                        // outside 0 to 9 keeps both indices at 0 and the basement image.
                        int rentValueIndex = 0;
                        int rentsIndex = 0;
                        String bgName = "basement_image";
                        switch (selected) {
                            case 0:
                                rentValueIndex = 0x2a1;
                                rentsIndex = 0x2a2;
                                bgName = "basement_image";
                                break;
                            case 1:
                                rentValueIndex = 0x2a3;
                                rentsIndex = 0x2a4;
                                bgName = "local_card_room_image";
                                break;
                            case 2:
                                rentValueIndex = 0x2a5;
                                rentsIndex = 0x2a6;
                                bgName = "dublin_image";
                                break;
                            case 3:
                                rentValueIndex = 0x2a7;
                                rentsIndex = 0x2a8;
                                bgName = "macau_image";
                                break;
                            case 4:
                                rentValueIndex = 0x2a9;
                                rentsIndex = 0x2aa;
                                bgName = "atlantic_city_image";
                                break;
                            case 5:
                                rentValueIndex = 0x2ab;
                                rentsIndex = 0x2ac;
                                bgName = "los_angeles_image";
                                break;
                            case 6:
                                rentValueIndex = 0x2ad;
                                rentsIndex = 0x2ae;
                                bgName = "london_image";
                                break;
                            case 7:
                                rentValueIndex = 0x2af;
                                rentsIndex = 0x2b0;
                                bgName = "sun_city_image";
                                break;
                            case 8:
                                rentValueIndex = 0x2b1;
                                rentsIndex = 0x2b2;
                                bgName = "monte_carlo_image";
                                break;
                            case 9:
                                rentValueIndex = 0x2b3;
                                rentsIndex = 0x2b4;
                                bgName = "las_vegas_image";
                                break;
                            default:
                                break;
                        }

                        record.tableIndex = (short) selected;
                        this.game.getObjectAttribute((short) rentValueIndex, (byte) 0);
                        record.buyIn = this.game.getObjectAttribute((short) rentValueIndex, (byte) 1);
                        record.variantId = this.game.getObjectAttribute((short) rentValueIndex, (byte) 2);

                        // weight is 2 * tableIndex - 1, or 0 for the first location, and it
                        // indexes the primary and secondary arrays shown below. Example: location
                        // 3 gives weight 5, and location 1 gives 1.
                        loader.weight = record.tableIndex > 0 ? (byte) ((record.tableIndex << 1) - 1) : 0;
                        loader.variant = (byte) record.variantId;
                        this.game.getObjectAttribute((short) rentValueIndex, (byte) 3);
                        // Money values are stored in units of 250, so an attribute of 3 yields a
                        // price of 750.
                        record.price = this.game.getObjectAttribute((short) rentValueIndex, (byte) 4) * 250;
                        record.rewardBase =
                                this.game.getObjectAttribute((short) rentValueIndex, (byte) 5) * 250;
                        record.bonus1 =
                                this.game.getObjectAttribute((short) rentValueIndex, (byte) 6) * 250;
                        record.bonus2 =
                                this.game.getObjectAttribute((short) rentValueIndex, (byte) 7) * 250;
                        record.bonus3 =
                                this.game.getObjectAttribute((short) rentValueIndex, (byte) 8) * 250;
                        record.bonus4 =
                                this.game.getObjectAttribute((short) rentValueIndex, (byte) 9) * 250;

                        // The second object holds five seat counts at attributes 0 to 4 and five
                        // stage limits at 5 to 9.
                        record.seatCount0 = this.game.getObjectAttribute((short) rentsIndex, (byte) 0);
                        record.seatCount1 = this.game.getObjectAttribute((short) rentsIndex, (byte) 1);
                        record.seatCount2 = this.game.getObjectAttribute((short) rentsIndex, (byte) 2);
                        record.seatCount3 = this.game.getObjectAttribute((short) rentsIndex, (byte) 3);
                        record.seatCount4 = this.game.getObjectAttribute((short) rentsIndex, (byte) 4);
                        record.stageLimit0 = this.game.getObjectAttribute((short) rentsIndex, (byte) 5);
                        record.stageLimit1 = this.game.getObjectAttribute((short) rentsIndex, (byte) 6);
                        record.stageLimit2 = this.game.getObjectAttribute((short) rentsIndex, (byte) 7);
                        record.stageLimit3 = this.game.getObjectAttribute((short) rentsIndex, (byte) 8);
                        record.stageLimit4 = this.game.getObjectAttribute((short) rentsIndex, (byte) 9);
                        // The record stays in the world so that the second confirm can read its
                        // table index and price after this handler returns.
                        this.game.world.loader = record;
                        this.game.world.addRecord(loader);

                        int imageId = 0x409;
                        this.game.setImageByName((short) imageId, bgName);

                        BaseWidget saver = new BaseWidget(this.game);
                        // The panel's texts show only the first seat count, the price, the
                        // primary/secondary pair for the weight, the reward base and the first two
                        // bonuses.
                        this.game.setEventString(0x302, new Integer(record.seatCount0).toString());
                        this.game.setEventString(0x303, this.game.formatNumber(record.price));
                        // Each of the two numbers goes through the engine's formatter, and they
                        // are joined by " / ".
                        String serialized = new StringBuffer().append(this.game.formatNumber(
                                                saver.primary[loader.weight])).append(" / ").append(this.game.formatNumber(
                                                                                                                saver.secondary[loader.weight]))
                                                              .toString();
                        this.game.setEventString(0x304, serialized);
                        this.game.setEventString(0x306, this.game.formatNumber(record.rewardBase));
                        this.game.setEventString(0x307, this.game.formatNumber(record.bonus1));
                        this.game.setEventString(0x308, this.game.formatNumber(record.bonus2));

                        // Showing the panel ends this press; busy stays set, so the next confirm
                        // runs the entry code below.
                        this.game.showObject((short) 0x408);
                        return;
                    }
                    break;
                }
                // The chosen location is only paid for when no stored entry exists for it
                int success = GameEngine.openRecordStream(
                        TourneyManager.getTableLabel(this.game.world.loader.tableIndex)) != null ? 1 : 0;
                // With no stored entry, the price is deducted from games played. With 1000 played
                // and a price of 750, 250 remain and the user info is saved. With fewer games than
                // the price, sub-state 0 and event 0x10 are sent and nothing is deducted.
                if (success == 0) {
                    if (this.game.world.gamesPlayed < this.game.world.loader.price) {
                        this.game.world.subState = 0;
                        this.game.handleEvent((short) 0x10);
                        return;
                    }
                    this.game.world.gamesPlayed -= this.game.world.loader.price;
                    this.game.world.saveUserInfo();
                }
                // This path ends by resetting the sub-state to 0 and sending event 15.
                this.game.world.subState = 0;
                this.game.handleEvent((short) 15);
                return;
            case 0x00100000:
            case 0x40000000:
                if (!busy) {
                    this.list.moveUp();
                    return;
                }
                break;
            case 0x01000000:
            case 0x02000000:
                // Back with no panel open leaves the screen through event 14. With the panel open,
                // it only clears busy and closes the panel, staying on the list.
                if (!busy) {
                    this.game.world.subState = 1;
                    this.game.handleEvent((short) 14);
                    return;
                }
                this.busy = false;
                this.game.world.subState = 1;
                this.game.hideObject((short) 0x408);
                break;
            default:
                break;
        }
    }

    public void onUp() {
        // Sub-state 0 sends event 0x47d and moves to sub-state 1, and sub-state 1 sends event
        // 1009; other values do nothing.
        if (this.game.world.subState == 0) {
            this.game.handleEvent((short) 0x47d);
            this.game.world.subState = 1;
        } else if (this.game.world.subState == 1) {
            this.game.handleEvent((short) 1009);
        }
    }

    public void onDown() {
        // The requested state is read before event 0x47c is handled. When that earlier value is 23
        // or 24, the sub-state is left at 0.
        byte saved = this.game.world.requestedState;
        if (this.game.world.subState == 0) {
            this.game.handleEvent((short) 0x47c);
            if (saved == 24 || saved == 23) {
                return;
            }
            this.game.world.subState = 1;
        } else if (this.game.world.subState == 1) {
            this.game.handleEvent((short) 1005);
        }
    }
}
