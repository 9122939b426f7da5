/*
 * Models one seat at the table and mirrors its state onto display slots owned by the game context.
 * The constructor picks a fixed set of slot ids from the seat type (0 to 5), and every later
 * method writes through those ids. sit fills the seat with a name, chip count and icon, resetTurn
 * clears cards before a deal, and dealCard draws up to maxCards cards while betting is true.
 * betPlateName and announceAction turn the numeric state into a bet plate image and text. Seat
 * type 0 is handled apart in several places: it takes its icon from the disconnected state and
 * shows extra slots.
 */
package com.meldador.poker.table;

import com.meldador.engine.GameContext;
import com.meldador.game.screen.TableSyncController;

public final class Seat extends ItemLabels {
    /**
     * Starts with two card places, no chips and state 0; startIndex and endIndex are each drawn
     * from CardImages.randomIndex(5). The chained assignment zeroes most slot fields, so a seat
     * type outside 0..5 keeps them at 0; chipLabel and statusLabel stay at their field default,
     * which is also 0.
     */
    public Seat(SeatOwner player, byte type) {
        super(player.context);
        owner = player;
        context = owner.context;
        seatType = type;
        iconIndex = 0;
        hasActed = false;
        actionName = context.menuState[32];
        previousBet = -1;
        folded = false;
        maxCards = 2;
        betting = false;
        occupied = false;
        showing = false;
        pot = 0;
        totalBet = 0;
        turnNumber = 0;
        state = 0;
        chipStack = new ChipStack(context);
        startIndex = (byte) CardImages.randomIndex(5);
        endIndex = (byte) CardImages.randomIndex(5);
        raiseOption = null;
        iconLabel = nameLabel = potLabel = holeCardSlot = cardBackSlot = firstSuitSlot = firstCardImage = firstSuitImage = holeCardSlot2 = cardBackSlot2 = secondSuitSlot = secondCardImage = secondSuitImage = dealerSlot = hideSlot = chipSlot = betSlot = promptSlot = betPlateSlot = clearSlot = raiseSlot = raiseAmountSlot = 0;
        Seat seat = this;
        // Each case assigns the full slot map for one seat type. For seat 0 holeCardSlot and
        // cardBackSlot share one id, as do holeCardSlot2 and cardBackSlot2, so clearing either one
        // clears the same slot.
        switch (seatType) {
            default:
                break;

            case 0: // '\0'
                seat.chipLabel = 585;
                seat.nameLabel = 397;
                seat.potLabel = 396;
                seat.statusLabel = 586;
                seat.iconLabel = 607;
                seat.holeCardSlot = 587;
                seat.cardBackSlot = 587;
                seat.firstSuitSlot = 593;
                seat.firstCardImage = 643;
                seat.firstSuitImage = 592;
                seat.holeCardSlot2 = 594;
                seat.cardBackSlot2 = 594;
                seat.secondSuitSlot = 600;
                seat.secondCardImage = 644;
                seat.secondSuitImage = 599;
                seat.dealerSlot = 166;
                seat.hideSlot = 171;
                seat.chipSlot = 170;
                seat.betSlot = 610;
                seat.promptSlot = 577;
                seat.betPlateSlot = 642;
                seat.clearSlot = 581;
                seat.raiseSlot = 601;
                seat.raiseAmountSlot = 604;
                break;

            case 1: // '\001'
                seat.chipLabel = 429;
                seat.nameLabel = 399;
                seat.potLabel = 398;
                seat.statusLabel = 430;
                seat.iconLabel = 441;
                seat.holeCardSlot = 431;
                seat.cardBackSlot = 492;
                seat.firstSuitSlot = 496;
                seat.firstCardImage = 650;
                seat.firstSuitImage = 495;
                seat.holeCardSlot2 = 436;
                seat.cardBackSlot2 = 497;
                seat.secondSuitSlot = 501;
                seat.secondCardImage = 651;
                seat.secondSuitImage = 500;
                seat.dealerSlot = 428;
                seat.hideSlot = 425;
                seat.chipSlot = 424;
                seat.betSlot = 444;
                seat.promptSlot = 409;
                seat.betPlateSlot = 640;
                seat.clearSlot = 413;
                seat.raiseSlot = 542;
                seat.raiseAmountSlot = 545;
                break;

            case 2: // '\002'
                seat.chipLabel = 344;
                seat.nameLabel = 401;
                seat.potLabel = 400;
                seat.statusLabel = 345;
                seat.iconLabel = 356;
                seat.holeCardSlot = 346;
                seat.cardBackSlot = 502;
                seat.firstSuitSlot = 506;
                seat.firstCardImage = 652;
                seat.firstSuitImage = 505;
                seat.holeCardSlot2 = 351;
                seat.cardBackSlot2 = 507;
                seat.secondSuitSlot = 511;
                seat.secondCardImage = 653;
                seat.secondSuitImage = 510;
                seat.dealerSlot = 343;
                seat.hideSlot = 340;
                seat.chipSlot = 339;
                seat.betSlot = 359;
                seat.promptSlot = 325;
                seat.betPlateSlot = 638;
                seat.clearSlot = 329;
                seat.raiseSlot = 548;
                seat.raiseAmountSlot = 551;
                break;

            case 3: // '\003'
                seat.chipLabel = 302;
                seat.nameLabel = 403;
                seat.potLabel = 402;
                seat.statusLabel = 303;
                seat.iconLabel = 314;
                seat.holeCardSlot = 304;
                seat.cardBackSlot = 532;
                seat.firstSuitSlot = 536;
                seat.firstCardImage = 658;
                seat.firstSuitImage = 535;
                seat.holeCardSlot2 = 309;
                seat.cardBackSlot2 = 537;
                seat.secondSuitSlot = 541;
                seat.secondCardImage = 659;
                seat.secondSuitImage = 540;
                seat.dealerSlot = 301;
                seat.hideSlot = 298;
                seat.chipSlot = 297;
                seat.betSlot = 317;
                seat.promptSlot = 283;
                seat.betPlateSlot = 637;
                seat.clearSlot = 287;
                seat.raiseSlot = 554;
                seat.raiseAmountSlot = 557;
                break;

            case 4: // '\004'
                seat.chipLabel = 386;
                seat.nameLabel = 405;
                seat.potLabel = 404;
                seat.statusLabel = 387;
                seat.iconLabel = 398;
                seat.holeCardSlot = 388;
                seat.cardBackSlot = 512;
                seat.firstSuitSlot = 516;
                seat.firstCardImage = 654;
                seat.firstSuitImage = 515;
                seat.holeCardSlot2 = 393;
                seat.cardBackSlot2 = 517;
                seat.secondSuitSlot = 521;
                seat.secondCardImage = 655;
                seat.secondSuitImage = 520;
                seat.dealerSlot = 385;
                seat.hideSlot = 382;
                seat.chipSlot = 381;
                seat.betSlot = 401;
                seat.promptSlot = 367;
                seat.betPlateSlot = 639;
                seat.clearSlot = 371;
                seat.raiseSlot = 560;
                seat.raiseAmountSlot = 563;
                break;

            case 5: // '\005'
                seat.chipLabel = 472;
                seat.nameLabel = 407;
                seat.potLabel = 406;
                seat.statusLabel = 471;
                seat.iconLabel = 483;
                seat.holeCardSlot = 473;
                seat.cardBackSlot = 522;
                seat.firstSuitSlot = 526;
                seat.firstCardImage = 656;
                seat.firstSuitImage = 525;
                seat.holeCardSlot2 = 478;
                seat.cardBackSlot2 = 527;
                seat.secondSuitSlot = 531;
                seat.secondCardImage = 657;
                seat.secondSuitImage = 530;
                seat.dealerSlot = 470;
                seat.hideSlot = 467;
                seat.chipSlot = 466;
                seat.betSlot = 486;
                seat.promptSlot = 452;
                seat.betPlateSlot = 641;
                seat.clearSlot = 456;
                seat.raiseSlot = 566;
                seat.raiseAmountSlot = 569;
                break;
        }
        // Runs only after the slot map is set, so the seat's own panel is shown at once.
        refreshSeatState();
    }

    /**
     * Shows one slot tied to the seat type. Type 5 falls out of the switch and shows 448, and any
     * other type shows nothing.
     */
    public final void refreshSeatState() {
        switch (seatType) {
            default:
                return;

            case 0: // '\0'
                context.show((short) 575);
                return;

            case 1: // '\001'
                context.show((short) 405);
                return;

            case 2: // '\002'
                context.show((short) 321);
                return;

            case 3: // '\003'
                context.show((short) 279);
                return;

            case 4: // '\004'
                context.show((short) 363);
                return;

            case 5: // '\005'
                break;
        }
        context.show((short) 448);
    }

    /**
     * Only phase 2 creates a RaiseOption; any other phase keeps whatever raiseOption already held,
     * which is null after the constructor. The chip count becomes pot, and totalBet restarts at 0.
     */
    public final void sit(String name_, byte phase_, int chips_, int icon_) {
        actionName = name_;
        phase = phase_;
        if (phase == 2)
            raiseOption = new RaiseOption(this);
        pot = chips_;
        totalBet = 0;
        cardCount = 0;
        // Only the first maxCards entries (2 unless changed) are reset to -1, although cardSlots
        // has five.
        for (byte slot_ = 0; slot_ < maxCards; slot_++)
            cardSlots[slot_] = -1;

        occupied = true;
        betting = false;
        state = 0;
        // The three labels are hidden first; render then redraws the name, the pot and the icon.
        context.hide(chipLabel);
        context.hide(statusLabel);
        context.hide(iconLabel);
        // -1 means no icon was given: seat 0 takes the stored one, the others a random one
        if (icon_ == -1) {
            // A primarySeatId of 9999 is treated as unset, and pendingSeatId is used instead.
            if (seatType == 0) {
                if (context.disconnected.primarySeatId != 9999)
                    iconIndex = context.disconnected.primarySeatId;
                else
                    iconIndex = context.disconnected.pendingSeatId;
            } else {
                iconIndex = CardImages.randomIndex(12);
            }
        } else {
            iconIndex = icon_;
        }
        // A forced render clears every card slot whatever the betting state; after it, the bet
        // plate text is blanked.
        render(true);
        context.setText((int) betPlateSlot, new String(""));
        context.show((short) 79);
    }

    /**
     * Does nothing while table state 9 coincides with an ended session on the sync controller; in
     * that state the cast expects canAct.controller to be a TableSyncController.
     */
    public final void render(boolean force_) {
        if (context.disconnected.tableState == 9 && ((TableSyncController) context.disconnected.canAct.controller).sessionEnded)
            return;
        // Cards are cleared when forced, when not betting, or in state 1. Otherwise only hole
        // slots holding a real card (0 to 51) are hidden; -1 or any value of 52 and above leaves
        // that slot as it is.
        if (force_ || !betting || state == 1) {
            context.clear(holeCardSlot);
            context.clear(holeCardSlot2);
            context.clear(cardBackSlot);
            context.clear(cardBackSlot2);
        } else {
            if (cardSlots[0] > -1 && cardSlots[0] < 52)
                context.hide(holeCardSlot);
            if (cardSlots[1] > -1 && cardSlots[1] < 52)
                context.hide(holeCardSlot2);
        }
        context.setText((int) nameLabel, actionName);
        context.setText((int) potLabel, context.formatChips(pot));
        int id_;
        // Seat 0 ignores iconIndex and reads its icon from the disconnected state, with the same
        // 9999 fallback as sit.
        if (seatType == 0) {
            if (context.disconnected.primarySeatId != 9999)
                id_ = context.disconnected.primarySeatId;
            else
                id_ = context.disconnected.pendingSeatId;
        } else {
            id_ = iconIndex;
        }
        context.setImage(iconLabel, iconName(id_));
    }

    /**
     * Updates the dealer marker entries first and then shows this seat's hideSlot.
     */
    public final void hideCards() {
        updateDealerMarker();
        context.show(hideSlot);
    }

    /**
     * Copies raw entries in the context's slot table: for seats other than 0, the entry at
     * slotIndex(dealerSlot) + 1 goes into + 3. Seat 0 instead copies + 3 into + 1 for slot 180,
     * and + 1 into + 3 for slot 181. Nothing happens when dealerSlot is 0, as it is for a seat
     * type outside 0..5.
     */
    private void updateDealerMarker() {
        if (dealerSlot > 0 && seatType != 0)
            context.slots[context.slotIndex((int) dealerSlot) + 3] = context.slots[context.slotIndex((int) dealerSlot) + 1];
        else if (dealerSlot > 0 && seatType == 0) {
            context.slots[context.slotIndex(180) + 1] = context.slots[context.slotIndex(180) + 3];
            context.slots[context.slotIndex(181) + 3] = context.slots[context.slotIndex(181) + 1];
        }
    }

    /**
     * Adds to the seat's chip count and refreshes the pot label. A negative value subtracts, and
     * int addition wraps on overflow.
     */
    public final void addToPot(int value_) {
        pot += value_;
        context.setText((int) potLabel, context.formatChips(pot));
    }

    /**
     * Prepares a new deal: state 1 makes render clear the cards, and betting false makes dealCard
     * ignore cards until betting is set again.
     */
    public final void resetTurn() {
        state = 1;
        betting = false;
        lastCard = -1;
        cardSlots[0] = -1;
        cardSlots[1] = -1;
        // While buyIn is set on the disconnected state, cardCount is kept, so dealCard goes on
        // after the cards already counted.
        if (!context.disconnected.buyIn)
            cardCount = 0;
        context.clear(holeCardSlot);
        context.clear(holeCardSlot2);
        context.clear(cardBackSlot);
        context.clear(cardBackSlot2);
    }

    /**
     * Stores and draws the card only while betting is true and fewer than maxCards cards are held;
     * otherwise the call is ignored. The first card goes into the first rank and suit slots, any
     * later card into the second ones. Example: card 40 gives suit 3 and rank 1, so the suit slot
     * turns red and gets the diamond image.
     */
    public final void dealCard(int card_, boolean startTurn_) {
        if (cardCount >= maxCards || !betting)
            return;
        int showSlot_ = 0;
        int showSlot2_ = 0;
        cardSlots[cardCount++] = (byte) card_;
        byte hue_ = (byte) (card_ % 13);
        byte suit_ = (byte) (card_ / 13);
        if (cardCount == 1) {
            context.setText((int) firstCardImage, CardImages.imageFor(hue_, context));
            switch (suit_) {
                case 2: // '\002'
                case 3: // '\003'
                default:
                    context.setColor(255, 0, 0, context.slotIndex((int) firstSuitSlot));
                    break;

                case 0: // '\0'
                case 1: // '\001'
                    context.setColor(0, 0, 0, context.slotIndex((int) firstSuitSlot));
                    break;
            }
            switch (suit_) {
                case 0: // '\0'
                    context.setImage(firstSuitImage, "spade");
                    break;

                case 1: // '\001'
                    context.setImage(firstSuitImage, "club");
                    break;

                case 2: // '\002'
                    context.setImage(firstSuitImage, "heart");
                    break;

                case 3: // '\003'
                    context.setImage(firstSuitImage, "diamond");
                    break;
            }
        } else if (cardCount >= 2) {
            context.setText((int) secondCardImage, CardImages.imageFor(hue_, context));
            switch (suit_) {
                case 2: // '\002'
                case 3: // '\003'
                default:
                    context.setColor(255, 0, 0, context.slotIndex((int) secondSuitSlot));
                    break;

                case 0: // '\0'
                case 1: // '\001'
                    context.setColor(0, 0, 0, context.slotIndex((int) secondSuitSlot));
                    break;
            }
            switch (suit_) {
                case 0: // '\0'
                    context.setImage(secondSuitImage, "spade");
                    break;

                case 1: // '\001'
                    context.setImage(secondSuitImage, "club");
                    break;

                case 2: // '\002'
                    context.setImage(secondSuitImage, "heart");
                    break;

                case 3: // '\003'
                    context.setImage(secondSuitImage, "diamond");
                    break;
            }
        }
        // Picks the pair of slots to reveal from the seat type and from whether this was the first
        // card; for seat 2 the second card uses 354 and 355. An unknown seat type leaves both at
        // 0.
        switch (seatType) {
            default:
                break;

            case 0: // '\0'
                if (cardCount == 1) {
                    showSlot_ = 590;
                    showSlot2_ = 591;
                } else {
                    showSlot_ = 597;
                    showSlot2_ = 598;
                }
                break;

            case 1: // '\001'
                if (cardCount == 1) {
                    showSlot_ = 434;
                    showSlot2_ = 435;
                } else {
                    showSlot_ = 439;
                    showSlot2_ = 440;
                }
                break;

            case 2: // '\002'
                if (cardCount == 1) {
                    showSlot_ = 349;
                    showSlot2_ = 350;
                } else {
                    showSlot_ = 354;
                    showSlot2_ = 355;
                }
                break;

            case 3: // '\003'
                if (cardCount == 1) {
                    showSlot_ = 307;
                    showSlot2_ = 308;
                } else {
                    showSlot_ = 312;
                    showSlot2_ = 313;
                }
                break;

            case 4: // '\004'
                if (cardCount == 1) {
                    showSlot_ = 391;
                    showSlot2_ = 392;
                } else {
                    showSlot_ = 396;
                    showSlot2_ = 397;
                }
                break;

            case 5: // '\005'
                if (cardCount == 1) {
                    showSlot_ = 476;
                    showSlot2_ = 477;
                } else {
                    showSlot_ = 481;
                    showSlot2_ = 482;
                }
                break;
        }
        if (!betting)
            return;
        // startTurn_ reveals the card's pair of slots; otherwise both hole slots are hidden, so
        // the card stays covered.
        if (startTurn_) {
            context.show((short) showSlot_);
            context.show((short) showSlot2_);
        } else {
            context.hide(holeCardSlot);
            context.hide(holeCardSlot2);
        }
    }

    /**
     * Does nothing when betPlateName returns null, which happens for any state without a plate.
     * The prompt image is set through GameContext.getInstance(). Seats other than 0 also refresh
     * the dealer marker before chipSlot and clearSlot are shown.
     */
    public final void announceAction(int position_) {
        String imageName_;
        if ((imageName_ = betPlateName(position_)) == null)
            return;
        GameContext.getInstance().setImage(promptSlot, imageName_);
        if (seatType != 0)
            updateDealerMarker();
        context.show(chipSlot);
        context.show(clearSlot);
    }

    /**
     * Maps state to a plate image name and, as a side effect, writes matching text to
     * betPlateSlot. State 1 gives the fold plate with menuState[12]. States 3 and 4 give the check
     * plate, with menuState[10] when bet_ is 0 or less and the formatted amount otherwise. States
     * 6 to 8 give the raise plate with the formatted amount. Any other state returns null and
     * writes nothing. Seat 0 also shows slot 76, 73 or 80 for the three plates.
     */
    public final String betPlateName(int bet_) {
        String plate_ = null;
        switch (state) {
            case 1: // '\001'
                plate_ = "fold_bet_plate";
                context.setText((int) betPlateSlot, context.menuState[12]);
                if (seatType == 0)
                    context.show((short) 76);
                return plate_;

            case 3: // '\003'
            case 4: // '\004'
                plate_ = "check_bet_plate";
                if (seatType == 0)
                    context.show((short) 73);
                if (bet_ <= 0) {
                    context.setText((int) betPlateSlot, context.menuState[10]);
                    return plate_;
                }
                break;

            case 6: // '\006'
            case 7: // '\007'
            case 8: // '\b'
                plate_ = "raise_bet_plate";
                if (seatType == 0)
                    context.show((short) 80);
                break;

            default:
                return plate_;
        }
        context.setText((int) betPlateSlot, context.formatChips(bet_));
        return plate_;
    }

    /**
     * Ids 1 to 12 each map to their own icon name; 0 and any id outside 0..12 fall back to
     * diamond_icon.
     */
    public static String iconName(int icon_) {
        switch (icon_) {
            case 0: // '\0'
            default:
                return "diamond_icon";

            case 1: // '\001'
                return "club_icon";

            case 2: // '\002'
                return "heart_icon";

            case 3: // '\003'
                return "spade_icon";

            case 4: // '\004'
                return "biohazard_icon";

            case 5: // '\005'
                return "nuclear_icon";

            case 6: // '\006'
                return "seven_icon";

            case 7: // '\007'
                return "pig_icon";

            case 8: // '\b'
                return "lightning_icon";

            case 9: // '\t'
                return "eightball_icon";

            case 10: // '\n'
                return "chip_icon";

            case 11: // '\013'
                return "clover_icon";

            case 12: // '\f'
                return "phil_player_icon";
        }
    }

    public SeatOwner owner;
    public byte seatType;
    public String actionName;
    public byte phase;
    public int iconIndex;
    public int previousBet;
    public boolean folded;
    public boolean betting;
    public boolean occupied;
    public boolean hasActed;
    public byte lastCard;
    public byte maxCards;
    public byte cardCount;
    /**
     * Sized five, but sit and dealCard fill only the first maxCards entries; -1 marks an empty
     * place.
     */
    public byte cardSlots[] = new byte[5];
    public boolean showing;
    /**
     * Read by render, where 1 forces the cards to clear, and by betPlateName, where 1, 3 to 4 and
     * 6 to 8 choose a plate.
     */
    public int state;
    public boolean marked;
    public ChipStack chipStack;
    public byte holeCards[] = new byte[5];
    public byte turnNumber;
    /**
     * The seat's chip count as shown on potLabel; sit sets it and addToPot changes it.
     */
    public int pot;
    public int totalBet;
    public int minBet;
    public int maxBet;
    public RaiseOption raiseOption;
    public byte startIndex;
    public byte endIndex;
    private short nameLabel;
    public short chipLabel;
    public short potLabel;
    public short statusLabel;
    public short iconLabel;
    public short holeCardSlot;
    public short cardBackSlot;
    private short firstSuitSlot;
    private short firstCardImage;
    private short firstSuitImage;
    public short holeCardSlot2;
    public short cardBackSlot2;
    private short secondSuitSlot;
    private short secondCardImage;
    private short secondSuitImage;
    private short dealerSlot;
    private short hideSlot;
    private short chipSlot;
    public short betSlot;
    public short raiseSlot;
    public short raiseAmountSlot;
    public short promptSlot;
    public short betPlateSlot;
    public short clearSlot;
}
