/*
 * Builds and runs a two-step spell purchase menu on top of ActionMenu. The constructor reads the
 * spell count from the game table, sets one label per spell and counts the entries that are owned
 * and affordable. enter hands these to the menu and shows the panel, and exit hides it again and
 * saves GameOptions. In onKey, the first confirm fills a SpellData from two table rows, queues an
 * ActionRecord and shows a cost panel. The consumed flag then turns the next confirm into paying
 * for the pending spell, and the next back key into closing that panel.
 */
package com.meldador.screen;

import com.meldador.engine.GameEngine;
import com.meldador.engine.GameOptions;
import com.meldador.game.ActionMenu;
import com.meldador.poker.ActionRecord;
import com.meldador.poker.PlayerData;
import com.meldador.poker.SpellData;

/**
 * Magic spell menu screen
 *
 */
public final class MagicMenuScreen extends GameScreen {

    /**
     * Menu element ids 1031 to 1034, plus 1035 when the table reports more than four entries; the
     * array is sized by idCount.
     */
    private short[] ids;
    /**
     * One text label per spell, indexed by spell position, set in the constructor whether or not
     * the spell passes its checks.
     */
    private String[] labels;
    private short[] extraIds;
    private byte idCount;
    /**
     * Count of entries that pass the ownership and chip checks, with entry 0 always counted; enter
     * passes it to setColumns.
     */
    private byte labelCount;
    /**
     * Number of spells, read two slots past the table position that find(709) returns; it sizes
     * labels and is passed to setItems.
     */
    private byte spellCount;
    private GameEngine game;
    /**
     * False while browsing. The first successful confirm sets it once a spell is pending, and only
     * the back key clears it, so while it is true a confirm pays instead of choosing again.
     */
    private boolean consumed = false;

    public MagicMenuScreen(GameEngine mid) {
        game = mid;
        messageId = 14;

        // Array of magic labels
        int spellId = game.find(709);
        spellCount = (byte) game.table[spellId + 2];
        labels = new String[spellCount];

        // Count entries we have and which are affordable
        int owned = game.state.owned;
        // Chips are compared against each spell's column 4 value times 250, the same costA that a
        // later confirm deducts, so an entry counts here only if paying for it would pass the chip
        // check.
        int chips = game.state.chips;
        labelCount = 0;
        // Only indices 0 to 9 have cases; any further index gets no label and is never counted.
        for (char i = 0; i < spellCount; i++) {
            switch (i) {
                case 0:
                    // First item - always available
                    labels[i] = game.texts[128];
                    labelCount++;
                    break;
                case 1:
                    labels[i] = game.texts[129];
                    // Each case i from 1 onward tests ownership bit 1 << (i - 1) of owned. Masking
                    // and then comparing to the mask is true exactly when that bit is set, so case
                    // 3 tests 0x04.
                    if ((owned & 0x01) >= 0x01) {
                        labelCount++;
                    }
                    break;
                case 2:
                    labels[i] = game.texts[130];
                    if ((owned & 0x02) >= 0x02) {
                        labelCount++;
                    }
                    break;
                case 3:
                    labels[i] = game.texts[131];
                    // Spells 3 to 9 must also be affordable. The threshold comes from column 4 of
                    // row 716 + 2 * (i - 3), so if that cell holds 4, the player needs at least
                    // 1000 chips.
                    if (chips >= game.lookup((short) 716, (byte) 4) * 250
                            && (owned & 0x04) >= 0x04) {
                        labelCount++;
                    }
                    break;
                case 4:
                    labels[i] = game.texts[132];
                    if (chips >= game.lookup((short) 718, (byte) 4) * 250
                            && (owned & 0x08) >= 0x08) {
                        labelCount++;
                    }
                    break;
                case 5:
                    labels[i] = game.texts[133];
                    if (chips >= game.lookup((short) 720, (byte) 4) * 250
                            && (owned & 0x10) >= 0x10) {
                        labelCount++;
                    }
                    break;
                case 6:
                    labels[i] = game.texts[134];
                    if (chips >= game.lookup((short) 722, (byte) 4) * 250
                            && (owned & 0x20) >= 0x20) {
                        labelCount++;
                    }
                    break;
                case 7:
                    labels[i] = game.texts[135];
                    if (chips >= game.lookup((short) 724, (byte) 4) * 250
                            && (owned & 0x40) >= 0x40) {
                        labelCount++;
                    }
                    break;
                case 8:
                    labels[i] = game.texts[136];
                    if (chips >= game.lookup((short) 726, (byte) 4) * 250
                            && (owned & 0x80) >= 0x80) {
                        labelCount++;
                    }
                    break;
                case 9:
                    labels[i] = game.texts[137];
                    if (chips >= game.lookup((short) 728, (byte) 4) * 250
                            && (owned & 0x100) >= 0x100) {
                        labelCount++;
                    }
                    break;
            }
        }

        // With GameOptions.cheat set, the counted total is replaced by 1 before it reaches
        // setColumns.
        if (GameOptions.cheat) {
            labelCount = 1;
        }

        // Read the entry count from the game table
        idCount = (byte) game.lookup((short) 1029, (byte) 0);

        ids = new short[idCount];
        ids[0] = 1031;
        ids[1] = 1032;
        ids[2] = 1033;
        ids[3] = 1034;
        if (idCount > 4) {
            ids[4] = 1035;
        }

        // Array of action menu ids
        extraIds = new short[]{
            1019,
            1024
        };

        // Created disabled; enter configures the items and then calls open.
        buttons = new ActionMenu(game);
        buttons.enabled = false;
    }

    /**
     * Relies on the labels, ids and counts filled by the constructor. The menu starts on the entry
     * at game.state.level, and then the title text, panels 920 and 1008, element 1016 and the two
     * soft-key texts are set.
     */
    public final void enter() {
        buttons.setItems(
                idCount,
                labels,
                ids,
                spellCount,
                extraIds);
        buttons.setColumns(labelCount);
        buttons.selection = game.state.level;
        buttons.open();

        game.setText(758, game.texts[190]);
        game.show((short) 920);
        game.show((short) 1008);
        game.activate((short) 1016);
        game.setText(760, game.texts[3]);
        game.setText(761, game.texts[19]);
    }

    /**
     * Undoes enter and also hides the cost panel 1037 that a confirm may have left open, then
     * persists GameOptions.
     */
    public final void exit() {
        game.setText(758, "");
        game.deactivate((short) 1016);
        game.hide((short) 920);
        game.hide((short) 1008);
        game.setText(760, " ");
        game.setText(761, " ");
        game.hide((short) 1037);
        GameOptions.save();
    }

    /**
     * Handles two or three key codes per action. Navigation is frozen while consumed is true, and
     * the confirm and back keys each branch on whether a spell is pending.
     */
    public final void onKey(int key) {
        switch (key) {
            case 16384:
            case 536870912:
                // Move up
                if (!consumed) {
                    buttons.moveUp();
                }
                break;
            case 1048576:
            case 1073741824:
                // Move down
                if (!consumed) {
                    buttons.moveDown();
                }
                break;
            case 131072:
            case 8388608:
            case 67108864:
                // Select action
                if (!consumed) {
                    // A result of -1 leaves the screen unchanged and consumed false.
                    int select = buttons.choose();

                    if (select != -1) {
                        consumed = true;

                        // Set up magic choice
                        SpellData spell = new SpellData(game);

                        ActionRecord purchase = new ActionRecord(game);
                        purchase.animate = false;
                        purchase.subtype = 2;

                        // Table rows and label of the chosen entry
                        int rightBase = 0;
                        int leftBase = 0;
                        int choiceLabel = 128;
                        // Spell i maps to table rows 710 + 2i (right) and 711 + 2i (left) and to
                        // text 128 + i; for example, select 4 uses rows 718 and 719 and text 132.
                        // A result outside 0 to 9 keeps both rows at 0 and the label at 128.
                        switch (select) {
                            case 0:
                                rightBase = 710;
                                leftBase = 711;
                                choiceLabel = 128;
                                break;
                            case 1:
                                rightBase = 712;
                                leftBase = 713;
                                choiceLabel = 129;
                                break;
                            case 2:
                                rightBase = 714;
                                leftBase = 715;
                                choiceLabel = 130;
                                break;
                            case 3:
                                rightBase = 716;
                                leftBase = 717;
                                choiceLabel = 131;
                                break;
                            case 4:
                                rightBase = 718;
                                leftBase = 719;
                                choiceLabel = 132;
                                break;
                            case 5:
                                rightBase = 720;
                                leftBase = 721;
                                choiceLabel = 133;
                                break;
                            case 6:
                                rightBase = 722;
                                leftBase = 723;
                                choiceLabel = 134;
                                break;
                            case 7:
                                rightBase = 724;
                                leftBase = 725;
                                choiceLabel = 135;
                                break;
                            case 8:
                                rightBase = 726;
                                leftBase = 727;
                                choiceLabel = 136;
                                break;
                            case 9:
                                rightBase = 728;
                                leftBase = 729;
                                choiceLabel = 137;
                                break;
                        }

                        // Set right base values
                        spell.index = (short) select;
                        game.lookup((short) rightBase, (byte) 0);
                        spell.cap = game.lookup((short) rightBase, (byte) 1);
                        spell.mult = game.lookup((short) rightBase, (byte) 2);

                        // Construct action index and type
                        purchase.index = (spell.index > 0 ? (byte) ((spell.index << 1) - 1) : 0);
                        // The column 2 value stored as mult also becomes the action type.
                        purchase.type = (byte) spell.mult;

                        // Costs are stored in units of 250
                        game.lookup((short) rightBase, (byte) 3);
                        // costA is the price that the next confirm checks and deducts; for
                        // example, a cell value of 3 gives 750 chips.
                        spell.costA = game.lookup((short) rightBase, (byte) 4) * 250;
                        spell.costB = game.lookup((short) rightBase, (byte) 5) * 250;
                        spell.costC = game.lookup((short) rightBase, (byte) 6) * 250;
                        spell.costD = game.lookup((short) rightBase, (byte) 7) * 250;
                        spell.costE = game.lookup((short) rightBase, (byte) 8) * 250;
                        spell.costF = game.lookup((short) rightBase, (byte) 9) * 250;

                        // Copy in left base values
                        spell.firstA = game.lookup((short) leftBase, (byte) 0);
                        spell.firstB = game.lookup((short) leftBase, (byte) 1);
                        spell.firstC = game.lookup((short) leftBase, (byte) 2);
                        spell.firstD = game.lookup((short) leftBase, (byte) 3);
                        spell.firstE = game.lookup((short) leftBase, (byte) 4);
                        spell.firstF = game.lookup((short) leftBase, (byte) 5);
                        spell.firstG = game.lookup((short) leftBase, (byte) 6);
                        spell.firstH = game.lookup((short) leftBase, (byte) 7);
                        spell.firstI = game.lookup((short) leftBase, (byte) 8);
                        spell.firstJ = game.lookup((short) leftBase, (byte) 9);

                        // Store pending spell
                        game.state.pending = spell;
                        game.state.addRecord(purchase);
                        game.setText(804, game.texts[choiceLabel]);

                        // Construct player record to show costs
                        PlayerData player = new PlayerData(game);
                        game.setText(770, Integer.toString(spell.firstA));
                        game.setText(771, game.format(spell.costA));
                        game.setText(772, game.format(player.rates[purchase.index])
                                + " / " + game.format(player.costs[purchase.index]));
                        game.setText(774, game.format(spell.costB));
                        game.setText(775, game.format(spell.costC));
                        game.setText(776, game.format(spell.costD));
                        // Shows the cost panel; the back key or exit hides it.
                        game.show((short) 1037);
                    }
                } else {
                    // Second confirm: if StoreKeys yields a key that findEntry resolves for this
                    // spell, no chips are taken.
                    boolean found = GameEngine.findEntry(StoreKeys.keyFor(game.state.pending.index)) != null;

                    if (!found) {
                        // Check that it's affordable
                        if (game.state.chips < game.state.pending.costA) {
                            game.state.menuState = 0;
                            game.activate((short) 16);
                            break;
                        } else {
                            // Affordable
                            game.state.chips -= game.state.pending.costA;
                            game.state.refresh();
                        }
                    }

                    // Reached after a paid spell or one with a store entry, and activates element
                    // 15 with menuState 0. consumed stays true, so any further confirm repeats
                    // this check.
                    game.state.menuState = 0;
                    game.activate((short) 15);
                }
                break;
            case 16777216:
            case 33554432: {
                // Back without a pending spell leaves via element 14. With one pending, it only
                // closes the cost panel and re-enables navigation, and game.state.pending is left
                // in place.
                if (!consumed) {
                    game.state.menuState = 1;
                    game.activate((short) 14);
                } else {
                    consumed = false;
                    game.state.menuState = 1;
                    game.hide((short) 1037);
                }
            }
            break;
        }
    }

    /**
     * menuState 0 activates 1155 and moves to state 1, and state 1 activates 1014; any other value
     * does nothing.
     */
    public final void selectPrevious() {
        int menuState = game.state.menuState;
        if (menuState == 0) {
            game.activate((short) 1155);
            game.state.menuState = 1;
        } else if (menuState == 1) {
            game.activate((short) 1014);
        }
    }

    /**
     * Like selectPrevious, except that state 0 moves to 1 only when lastKey is neither 23 nor 24,
     * so those keys keep the screen in state 0.
     */
    public final void selectNext() {
        int menuState = game.state.menuState;
        byte lastKey = game.state.lastKey;

        if (menuState == 0) {
            game.activate((short) 1154);

            if (lastKey != 24 && lastKey != 23) {
                game.state.menuState = 1;
            }
        } else if (menuState == 1) {
            game.activate((short) 1010);
        }
    }
}
