/*
 * Models one of six table seats, numbered 0 to 5. Each seat holds its player's chips, betting
 * phase and hole cards, and it mirrors every change onto the engine as text, images, visibility or
 * events. The constructor maps the seat number to that seat's set of engine object ids and then
 * plays its turn event. After that, sit fills in the player, reset prepares each hand, addCard
 * deals hole cards, and commitBet shows the bet plate. The shared field phase drives two things:
 * redraw hides the cards when it is 1, and betPlateKey picks the plate from it. Seat 0 also reads
 * its icon from the world and fires extra events.
 */
package com.meldador.achievements;

import com.meldador.casino.state.PokerTableController;
import com.meldador.engine.GameEngine;

public final class PlayerSeat extends BaseWidget
{

    /**
     * Chip count, shown in stackLabelId by redraw and addChips.
     */
    public int stack;
    public int roundBet;
    /**
     * Index passed to iconName for seats other than 0; set in sit.
     */
    public int iconIndex;
    public int lastBet;
    /**
     * Set to 0 by sit and reset and to 1 by fold. betPlateKey maps 1, 3, 4, 6, 7 and 8 to bet
     * plates.
     */
    public int phase;
    public int actionsTaken;
    public int lastAction;

    /**
     * Player type given to sit; the value 2 gives the seat a SidePot.
     */
    public byte actionType;
    /**
     * Seat number from 0 to 5; it selects the object ids, the turn event and the card animation
     * events.
     */
    public byte seatType;
    public byte avatarIndex;
    public byte colorIndex;
    /**
     * Hole cards received this hand; it is also the index of the next free slot in playerCards.
     */
    public byte cardsDealt;
    /**
     * Set to 2 in the constructor. addCard and the clearing loops stop here, although the card
     * arrays hold five entries.
     */
    public byte cardLimit;
    /**
     * Hole card codes, with -1 for no card; redraw shows a card only for codes 0 to 51.
     */
    public byte playerCards[];
    public byte revealed[];
    public byte raiseLevel;
    public byte turnIndex;

    public boolean busted;
    public boolean active;
    public boolean waiting;
    public boolean inactive;
    public boolean acted;
    public boolean showdown;
    public boolean seated;
    public boolean pending;
    public boolean hasTurn;
    public int playerId;

    /**
     * Engine object ids for this seat, assigned by the constructor's switch.
     */
    public short seatFrameId;
    public short stackLabelId;
    public short seatIconId;
    public short seatStateId;
    public short cardOneId;
    public short cardOneBackId;
    public short cardTwoId;
    public short cardTwoBackId;
    public short dealtCardsId;
    public short seatHideA;
    public short seatHideB;
    public short betLabelId;
    public short betTextId;
    public short betButtonId;

    public PlayerSeat(HandState2 handState, byte seat)
    {
        super(handState.engine);
        playerCards = new byte[5];
        revealed = new byte[5];
        table = handState;
        engine = table.engine;
        seatType = seat;
        iconIndex = 0;
        busted = false;
        playerName = engine.strings[32];
        lastBet = -1;
        acted = false;
        cardLimit = 2;
        active = false;
        inactive = false;
        waiting = false;
        stack = 0;
        roundBet = 0;
        turnIndex = 0;
        phase = 0;
        hand = new HandState(engine);
        // The avatar and colour indexes are picked at random for each new seat.
        avatarIndex = (byte)CardUtils.randomInt(5);
        colorIndex = (byte)CardUtils.randomInt(5);
        sidePot = null;

        // Every id is zeroed first, so a seat number outside 0 to 5 leaves them all at 0.
        // syncHighlight skips a highlight id of 0.
        seatFrameId = seatIconId = firstCardImageId = firstCardFaceId = firstCardSuitId = seatHideA = seatStateId = nameLabelId = stackLabelId = cardOneId = cardOneBackId = cardTwoId = cardTwoBackId = secondCardImageId = secondCardFaceId = secondCardSuitId = seatHideB = highlightId = finishEventId = betEventId = dealtCardsId = betLabelId = betTextId = betButtonId = 0;

        // Seat 0 uses the same object for a card's front and back id (494 and 501); seats 1 to 5
        // use separate back objects.
        switch(seat)
        {
            case 0:
            {
                seatFrameId = 492;
                nameLabelId = 397;
                stackLabelId = 396;

                seatIconId = 493;
                seatStateId = 508;

                cardOneId = 494;
                cardOneBackId = 494;
                firstCardImageId = 500;
                firstCardFaceId = 643;
                firstCardSuitId = 499;
                cardTwoId = 501;
                cardTwoBackId = 501;
                secondCardImageId = 507;
                secondCardFaceId = 644;
                secondCardSuitId = 506;

                highlightId = 186;
                finishEventId = 191;
                betEventId = 190;
                dealtCardsId = 511;
                betLabelId = 484;
                betTextId = 642;
                betButtonId = 488;
                seatHideA = 600;
                seatHideB = 603;
                break;
            }
            case 1:
            {
                seatFrameId = 419;
                nameLabelId = 399;
                stackLabelId = 398;

                seatIconId = 420;
                seatStateId = 431;

                cardOneId = 421;
                cardOneBackId = 550;
                firstCardImageId = 554;
                firstCardFaceId = 650;
                firstCardSuitId = 553;
                cardTwoId = 426;
                cardTwoBackId = 555;
                secondCardImageId = 559;
                secondCardFaceId = 651;
                secondCardSuitId = 558;

                highlightId = 418;
                finishEventId = 415;
                betEventId = 414;
                dealtCardsId = 434;
                betLabelId = 399;
                betTextId = 640;
                betButtonId = 403;
                seatHideA = 606;
                seatHideB = 609;
                break;
            }
            case 2:
            {
                seatFrameId = 334;
                nameLabelId = 401;
                stackLabelId = 400;

                seatIconId = 335;
                seatStateId = 346;

                cardOneId = 336;
                cardOneBackId = 560;
                firstCardImageId = 564;
                firstCardFaceId = 652;
                firstCardSuitId = 563;
                cardTwoId = 341;
                cardTwoBackId = 565;
                secondCardImageId = 569;
                secondCardFaceId = 653;
                secondCardSuitId = 568;

                highlightId = 333;
                finishEventId = 330;
                betEventId = 329;
                dealtCardsId = 349;
                betLabelId = 315;
                betTextId = 638;
                betButtonId = 319;
                seatHideA = 612;
                seatHideB = 615;
                break;
            }
            case 3:
            {
                seatFrameId = 292;
                nameLabelId = 403;
                stackLabelId = 402;

                seatIconId = 293;
                seatStateId = 304;

                cardOneId = 294;
                cardOneBackId = 590;
                firstCardImageId = 594;
                firstCardFaceId = 658;
                firstCardSuitId = 593;
                cardTwoId = 299;
                cardTwoBackId = 595;
                secondCardImageId = 599;
                secondCardFaceId = 659;
                secondCardSuitId = 598;

                highlightId = 291;
                finishEventId = 288;
                betEventId = 287;
                dealtCardsId = 307;
                betLabelId = 273;
                betTextId = 637;
                betButtonId = 277;
                seatHideA = 618;
                seatHideB = 621;
                break;
            }
            case 4:
            {
                seatFrameId = 376;
                nameLabelId = 405;
                stackLabelId = 404;

                seatIconId = 377;
                seatStateId = 388;

                cardOneId = 378;
                cardOneBackId = 570;
                firstCardImageId = 574;
                firstCardFaceId = 654;
                firstCardSuitId = 573;
                cardTwoId = 383;
                cardTwoBackId = 575;
                secondCardImageId = 579;
                secondCardFaceId = 655;
                secondCardSuitId = 578;

                highlightId = 375;
                finishEventId = 372;
                betEventId = 371;
                dealtCardsId = 391;
                betLabelId = 357;
                betTextId = 639;
                betButtonId = 361;
                seatHideA = 624;
                seatHideB = 627;
                break;
            }
            case 5:
            {
                seatFrameId = 462;
                nameLabelId = 407;
                stackLabelId = 406;
                seatStateId = 473;
                seatIconId = 461;

                cardOneId = 463;
                cardOneBackId = 580;
                firstCardImageId = 584;
                firstCardFaceId = 656;
                firstCardSuitId = 583;
                cardTwoId = 468;
                cardTwoBackId = 585;
                secondCardImageId = 589;
                secondCardFaceId = 657;
                secondCardSuitId = 588;

                highlightId = 460;
                finishEventId = 457;
                betEventId = 456;
                dealtCardsId = 476;
                betLabelId = 442;
                betTextId = 641;
                betButtonId = 446;
                seatHideA = 630;
                seatHideB = 633;
                break;
            }
        }
        // This runs last because it depends on seatType being set.
        showTurn();
    }

    /**
     * Fires this seat's turn event; a seat number outside 0 to 5 fires nothing.
     */
    public final void showTurn()
    {
        switch(seatType)
        {

            case 0:
            {
                engine.handleEvent((short)482);
                break;
            }
            case 1:
            {
                engine.handleEvent((short)395);
                break;
            }
            case 2:
            {
                engine.handleEvent((short)311);
                break;
            }
            case 3:
            {
                engine.handleEvent((short)269);
                break;
            }
            case 4:
            {
                engine.handleEvent((short)353);
                break;
            }
            case 5:
            {
                engine.handleEvent((short)438);
                break;
            }
        }
    }

    /**
     * Seats a player: stores the name, type and chips, clears the hole cards and shows the seat's
     * frame, icon and state objects. The bet argument chooses the icon rather than a chip amount.
     */
    public final void sit(String capName, byte playerType, int stack, int bet)
    {
        playerName = capName;
        actionType = playerType;
        // Only type 2 gets a SidePot; other types keep the one already held, which the constructor
        // sets to null.
        if(actionType == 2)
            sidePot = new SidePot(this);
        this.stack = stack;
        roundBet = 0;
        cardsDealt = 0;
        for(byte index = 0; index < cardLimit; index++)
            playerCards[index] = -1;

        // With active false, addCard ignores cards until reset sets active to true for a hand.
        inactive = true;
        active = false;
        phase = 0;
        engine.showObject(seatFrameId);
        engine.showObject(seatIconId);
        engine.showObject(seatStateId);
        // A value of -1 means the icon is chosen here; any other value is used directly as the
        // icon index.
        if(bet == -1)
        {
            // For seat 0, the value 9999 in savedIcon means there is no saved icon, so chosenIcon
            // is used instead.
            if(seatType == 0)
                if(engine.world.savedIcon != 9999)
                    iconIndex = engine.world.savedIcon;
                else
                    iconIndex = engine.world.chosenIcon;
            else
            {
                iconIndex = CardUtils.randomInt(12);
            }
        } else
        {
            iconIndex = bet;
        }
        // Forcing the hide keeps a newly seated player's card objects hidden.
        redraw(true);
        engine.setEventString(betTextId, new String(""));
        engine.handleEvent((short)79);
    }

    /**
     * Refreshes the card visibility, the name, the stack and the icon. Passing true hides the
     * cards no matter what the seat state is.
     */
    public final void redraw(boolean forceHide)
    {
        // Nothing is redrawn while the world is in state 9 and the table controller is sitting
        // out. Because of the short-circuit, the controller cast is only evaluated in state 9.
        if((engine.world.currentState != 9) || (!((PokerTableController)engine.world.menuHolder.controller).sittingOut))
        {
            // Cards are hidden when forced, when the seat is not active, or after a fold, which
            // sets phase to 1.
            if(forceHide || (!active) || (phase == 1))
            {
                engine.hideObject(cardOneId);
                engine.hideObject(cardTwoId);
                engine.hideObject(cardOneBackId);
                engine.hideObject(cardTwoBackId);
            } else
            {
                // Only the front objects are shown, and only for codes 0 to 51; empty slots (-1)
                // stay hidden.
                if((playerCards[0] > -1) && (playerCards[0] < 52))
                    engine.showObject(cardOneId);
                if((playerCards[1] > -1) && (playerCards[1] < 52))
                    engine.showObject(cardTwoId);
            }
            engine.setEventString(nameLabelId, playerName);
            engine.setEventString(stackLabelId, engine.formatNumber(stack));
            int i;
            // Seat 0 ignores iconIndex and reads the world's icon on every redraw.
            if(seatType == 0)
            {
                if(engine.world.savedIcon != 9999)
                    i = engine.world.savedIcon;
                else
                    i = engine.world.chosenIcon;
            } else
            {
                i = iconIndex;
            }
            engine.setImageByName(seatStateId, iconName(i));
        }
    }

    /**
     * syncHighlight must run before the finish event plays.
     */
    public final void finishHand()
    {
        syncHighlight();
        engine.handleEvent(finishEventId);
    }

    // Copies the highlight cell state between the seat's display slots
    private void syncHighlight()
    {
        // For seats 1 to 5, the value at offset 1 of the highlight object's record is copied to
        // offset 3. Seat 0 instead copies offset 3 to offset 1 for object 200, and offset 1 to
        // offset 3 for object 201.
        if(highlightId > 0 && seatType != 0)
            engine.shortData[engine.getObjectByIndex(highlightId) + 3] = engine.shortData[engine.getObjectByIndex(highlightId) + 1];
        else
            if(highlightId > 0 && seatType == 0)
            {
                engine.shortData[engine.getObjectByIndex(200) + 1] = engine.shortData[engine.getObjectByIndex(200) + 3];
                engine.shortData[engine.getObjectByIndex(201) + 3] = engine.shortData[engine.getObjectByIndex(201) + 1];
            }
    }

    /**
     * A negative amount removes chips, and nothing stops the stack from going below zero.
     */
    public final void addChips(int i)
    {
        stack += i;
        engine.setEventString(stackLabelId, engine.formatNumber(stack));
    }

    /**
     * Prepares the seat for a new hand. It marks the seat active so addCard accepts cards, clears
     * the hole and revealed cards, hides the card and seat objects, and replaces the hand
     * evaluator.
     */
    public final void reset()
    {
        active = true;
        waiting = false;
        busted = false;
        raiseLevel = 0;
        roundBet = 0;
        showdown = false;
        actionsTaken = 0;
        lastAction = -1;
        for(byte index = 0; index < cardLimit; index++)
            playerCards[index] = -1;

        for(byte index = 0; index < 5; index++)
            revealed[index] = -1;

        engine.hideObject(dealtCardsId);
        engine.hideObject(cardOneId);
        engine.hideObject(cardOneBackId);
        engine.hideObject(cardTwoId);
        engine.hideObject(cardTwoBackId);
        cardsDealt = 0;
        turnIndex = 0;
        phase = 0;
        for(byte index = 0; index < 5; index++)
            revealed[index] = -1;

        engine.hideObject((short)202);
        engine.hideObject((short)235);
        engine.hideObject(seatHideA);
        engine.hideObject(seatHideB);
        if(hand != null)
            hand = null;
        // Each hand starts with a new HandState, so nothing carries over from the previous hand.
        hand = new HandState(engine);
    }

    /**
     * Phase 1 makes redraw keep the cards hidden and makes betPlateKey choose the fold plate.
     * Setting active to false stops addCard from dealing any more cards.
     */
    public final void fold()
    {
        phase = 1;
        active = false;
        raiseLevel = -1;
        playerCards[0] = -1;
        playerCards[1] = -1;
        // While the world is busy, cardsDealt keeps its count even though the card codes are
        // cleared.
        if(!engine.world.busy)
            cardsDealt = 0;
        engine.hideObject(cardOneId);
        engine.hideObject(cardTwoId);
        engine.hideObject(cardOneBackId);
        engine.hideObject(cardTwoBackId);
    }

    /**
     * Ignored when the seat is full or inactive. The first card fills the first display slot, and
     * later cards fill the second. Example: code 40 gives rank 1 and suit 3, so the suit image is
     * "diamond" with red text.
     */
    public final void addCard(int card, boolean animate)
    {
        if((cardsDealt >= cardLimit) || (!active))
            return;
        playerCards[cardsDealt++] = (byte)card;
        int rankSource = card;
        byte rank = (byte)(card % 13);
        int suitSource = card;
        byte suit = (byte)(card / 13);
        if(cardsDealt == 1)
        {
            engine.setEventString(firstCardFaceId, CardUtils.rankName(rank, engine));
            if((suit == 1) || (suit == 0))
                engine.setTextColor(0, 0, 0, engine.getObjectByIndex(firstCardImageId));
            else
                engine.setTextColor(255, 0, 0, engine.getObjectByIndex(firstCardImageId));
            switch(suit)
            {
                case 0:
                    engine.setImageByName(firstCardSuitId, "spade");
                    break;

                case 1:
                    engine.setImageByName(firstCardSuitId, "club");
                    break;

                case 2:
                    engine.setImageByName(firstCardSuitId, "heart");
                    break;

                case 3:
                    engine.setImageByName(firstCardSuitId, "diamond");
                    break;
            }
        } else
            if(cardsDealt >= 2)
            {
                engine.setEventString(secondCardFaceId, CardUtils.rankName(rank, engine));
                if((suit == 1) || (suit == 0))
                    engine.setTextColor(0, 0, 0, engine.getObjectByIndex(secondCardImageId));
                else
                    engine.setTextColor(255, 0, 0, engine.getObjectByIndex(secondCardImageId));
                switch(suit)
                {
                    case 0:
                        engine.setImageByName(secondCardSuitId, "spade");
                        break;

                    case 1:
                        engine.setImageByName(secondCardSuitId, "club");
                        break;

                    case 2:
                        engine.setImageByName(secondCardSuitId, "heart");
                        break;

                    case 3:
                        engine.setImageByName(secondCardSuitId, "diamond");
                        break;
                }
            }
        // These are the seat's two animation events: one pair plays after the first card and
        // another pair after later cards.
        int obj1Id = 0;
        int obj2Id = 0;
        switch(seatType)
        {
            case 0:
            {
                obj1Id = cardsDealt != 1 ? 504 : 497;
                obj2Id = cardsDealt != 1 ? 505 : 498;
                break;
            }
            case 1:
            {
                obj1Id = cardsDealt != 1 ? 429 : 424;
                obj2Id = cardsDealt != 1 ? 430 : 425;
                break;
            }
            case 2:
            {
                obj1Id = cardsDealt != 1 ? 344 : 339;
                obj2Id = cardsDealt != 1 ? 345 : 340;
                break;
            }
            case 3:
            {
                obj1Id = cardsDealt != 1 ? 302 : 297;
                obj2Id = cardsDealt != 1 ? 303 : 298;
                break;
            }
            case 4:
            {
                obj1Id = cardsDealt != 1 ? 386 : 381;
                obj2Id = cardsDealt != 1 ? 387 : 382;
                break;
            }
            case 5:
            {
                obj1Id = cardsDealt != 1 ? 471 : 466;
                obj2Id = cardsDealt != 1 ? 472 : 467;
                break;
            }
        }
        if(!active)
            return;
        // Without animation, both front objects are shown at once.
        if(animate)
        {
            engine.handleEvent((short)obj1Id);
            engine.handleEvent((short)obj2Id);
        } else
        {
            engine.showObject(cardOneId);
            engine.showObject(cardTwoId);
        }
    }

    /**
     * Shows the bet plate only when betPlateKey returns a key; other phases do nothing at all.
     */
    public final void commitBet(int amount)
    {
        String key;
        if((key = betPlateKey(amount)) != null)
        {
            GameEngine.getInstance().setImageByName(betLabelId, key);
            // Seat 0 skips the highlight sync here.
            if(seatType != 0)
                syncHighlight();
            engine.handleEvent(betEventId);
            engine.handleEvent(betButtonId);
        }
    }

    /**
     * Returns the plate image key for the current phase, or null for any other phase. As side
     * effects it writes the bet text and, for seat 0, fires a phase event.
     */
    public final String betPlateKey(int amount)
    {
        String key = null;
        switch(phase)
        {
            case 1:
                key = "fold_bet_plate";
                engine.setEventString(betTextId, engine.strings[12]);
                if(seatType == 0)
                    engine.handleEvent((short)76);
                break;
            case 3:
            case 4:
                key = "check_bet_plate";
                if(seatType == 0)
                    engine.handleEvent((short) 73);
                // Example: 250 is shown as the formatted amount, while 0 shows engine string 10.
                if (amount > 0) {
                    engine.setEventString(betTextId, engine.formatNumber(amount));
                    break;
                } else {
                    engine.setEventString(betTextId, engine.strings[10]);
                    break;
                }
            case 6:
            case 7:
            case 8:
                key = "raise_bet_plate";
                if(seatType == 0)
                    engine.handleEvent((short)80);
                engine.setEventString(betTextId, engine.formatNumber(amount));
                break;
        }
        return key;
    }

    /**
     * Maps an icon index from 0 to 12 to an image name; any other value falls back to
     * "diamond_icon", the same as index 0. For example, 7 maps to "pig_icon".
     */
    public static String iconName(int i)
    {
        String s = null;
        switch(i)
        {
            case 0:
                s = "diamond_icon";
                break;

            case 1:
                s = "club_icon";
                break;

            case 2:
                s = "heart_icon";
                break;

            case 3:
                s = "spade_icon";
                break;

            case 4:
                s = "biohazard_icon";
                break;

            case 5:
                s = "nuclear_icon";
                break;

            case 6:
                s = "seven_icon";
                break;

            case 7:
                s = "pig_icon";
                break;

            case 8:
                s = "lightning_icon";
                break;

            case 9:
                s = "eightball_icon";
                break;

            case 10:
                s = "chip_icon";
                break;

            case 11:
                s = "clover_icon";
                break;

            case 12:
                s = "phil_player_icon";
                break;

            default:
                s = "diamond_icon";
                break;
        }
        return s;
    }

    /**
     * Table passed to the constructor; the seat takes its engine from it.
     */
    public HandState2 table;
    private short nameLabelId;
    private short firstCardImageId;
    private short firstCardFaceId;
    private short firstCardSuitId;
    private short secondCardImageId;
    private short secondCardFaceId;
    private short secondCardSuitId;
    private short highlightId;
    private short finishEventId;
    private short betEventId;
    /**
     * Stays null unless sit was called with player type 2.
     */
    public SidePot sidePot;
    /**
     * Set to engine string 32 until sit supplies a name.
     */
    public String playerName;
    public HandState hand;
}
