/*
 * Drives one seat of a poker table on the shared GameScreen. The constructor maps seatType 0 to 5
 * onto a fixed set of screen object ids, and the later methods act on the screen through those
 * ids. startTurn begins a turn by resetting per-hand state and redrawing through refreshCards.
 * dealCard then fills hole cards while dealActive is true, markFolded clears them, and placeBet
 * shows a bet plate chosen by betPhase. Seat type 0 is handled apart in several places: its icon
 * comes from gameState rather than currentBet, it dispatches extra events when betting, and it
 * moves different sprite offsets.
 */
package com.meldador.achievements;

import com.meldador.config.GameScreen;
import com.meldador.game.screen.PokerTable;

public final class PlayerSeat extends AchievementBase {
    /**
     * The owning table, whose game object also becomes this seat's screen.
     */
    public HoldemTable tableSeat;
    public byte seatType;
    public String betLabel;
    public byte turnState;
    /**
     * For seats other than 0, refreshCards passes this value to iconName, so it selects the seat's
     * icon, numbered 0 to 12.
     */
    public int currentBet;
    public int lastBetIndex;

    public boolean inHand;
    public boolean dealActive;
    public boolean turnOpen;
    public boolean needsUpdate;

    public byte pendingCard;
    public byte cardLimit;
    public byte cardsDealt;
    /**
     * Has room for five cards, but cardLimit is 2, so dealCard writes only indices 0 and 1; -1
     * marks no card.
     */
    public byte[] holeCards;

    public boolean showdown;
    /**
     * The bet action. refreshCards and betPlateName treat 1 as fold, 3 and 4 as check, and 6 to 8
     * as raise; 0, 2 and 5 give no plate.
     */
    public int betPhase;
    public boolean winner;
    public HandOdds betState;
    public byte[] revealedCards;
    public byte handSlot;
    public int chips;
    public int betTotal;
    public int sideBetCount;
    public int rebuyCount;
    public SidePot sidePot;

    public byte jitterX;
    public byte jitterY;

    public short seatSpriteId;
    private short betLabelId;
    public short chipsLabelId;
    public short seatImageId;
    public short iconId;
    public short cardFaceId1;
    public short cardBackId1;
    public short cardFaceId2;
    public short cardBackId2;
    private short colorBoxId1;
    private short cardImageId1;
    private short suitId1;
    private short colorBoxId2;
    private short cardImageId2;
    private short suitId2;
    private short iconSlot;
    private short hideId1;
    private short hideId2;
    public short turnMarkId;
    public short animId1;
    public short animId2;
    public short labelId;
    public short betTextId;
    public short noticeId;

    public PlayerSeat(HoldemTable table, byte seatType) {
        super(table.game);
        tableSeat = table;
        screen = tableSeat.game;
        this.seatType = seatType;
        currentBet = 0;
        needsUpdate = false;
        // This default label stays until startTurn replaces it.
        betLabel = screen.strings[32];
        lastBetIndex = -1;
        inHand = false;
        cardLimit = 2;
        holeCards = new byte[5];
        dealActive = false;
        turnOpen = false;
        showdown = false;
        chips = 0;
        betTotal = 0;
        handSlot = 0;
        betPhase = 0;
        betState = new HandOdds(screen);
        revealedCards = new byte[5];
        jitterX = (byte)Deck.randomIndex(5);
        jitterY = (byte)Deck.randomIndex(5);
        sidePot = null;
        iconId = 0;
        betLabelId = 0;
        chipsLabelId = 0;
        cardFaceId1 = 0;
        cardBackId1 = 0;
        colorBoxId1 = 0;
        cardImageId1 = 0;
        suitId1 = 0;
        cardFaceId2 = 0;
        cardBackId2 = 0;
        colorBoxId2 = 0;
        cardImageId2 = 0;
        suitId2 = 0;
        iconSlot = 0;
        hideId1 = 0;
        hideId2 = 0;
        turnMarkId = 0;
        labelId = 0;
        noticeId = 0;
        betTextId = 0;
        animId1 = 0;
        animId2 = 0;

	// Each seat type gets its own ids. For type 0, the face and back ids of each card are the same
	// object. A type outside 0 to 5 leaves every id at 0.
	switch (this.seatType) {
                case 0:
                seatSpriteId = 572;
                betLabelId = 397;
                chipsLabelId = 396;
                seatImageId = 573;
                iconId = 594;
                cardFaceId1 = 574;
                cardBackId1 = 574;
                colorBoxId1 = 580;
                cardImageId1 = 643;
                suitId1 = 579;
                cardFaceId2 = 581;
                cardBackId2 = 581;
                colorBoxId2 = 587;
                cardImageId2 = 644;
                suitId2 = 586;
                iconSlot = 153;
                hideId1 = 158;
                hideId2 = 157;
                turnMarkId = 597;
                labelId = 564;
                betTextId = 642;
                noticeId = 568;
                animId1 = 588;
                animId2 = 591;
                break;

                case 1:
                seatSpriteId = 416;
                betLabelId = 399;
                chipsLabelId = 398;
                seatImageId = 417;
                iconId = 428;
                cardFaceId1 = 418;
                cardBackId1 = 479;
                colorBoxId1 = 483;
                cardImageId1 = 650;
                suitId1 = 482;
                cardFaceId2 = 423;
                cardBackId2 = 484;
                colorBoxId2 = 488;
                cardImageId2 = 651;
                suitId2 = 487;
                iconSlot = 415;
                hideId1 = 412;
                hideId2 = 411;
                turnMarkId = 431;
                labelId = 396;
                betTextId = 640;
                noticeId = 400;
                animId1 = 529;
                animId2 = 532;
                break;

                case 2:
                seatSpriteId = 331;
                betLabelId = 401;
                chipsLabelId = 400;
                seatImageId = 332;
                iconId = 343;
                cardFaceId1 = 333;
                cardBackId1 = 489;
                colorBoxId1 = 493;
                cardImageId1 = 652;
                suitId1 = 492;
                cardFaceId2 = 338;
                cardBackId2 = 494;
                colorBoxId2 = 498;
                cardImageId2 = 653;
                suitId2 = 497;
                iconSlot = 330;
                hideId1 = 327;
                hideId2 = 326;
                turnMarkId = 346;
                labelId = 312;
                betTextId = 638;
                noticeId = 316;
                animId1 = 535;
                animId2 = 538;
                break;

                case 3:
                seatSpriteId = 289;
                betLabelId = 403;
                chipsLabelId = 402;
                seatImageId = 290;
                iconId = 301;
                cardFaceId1 = 291;
                cardBackId1 = 519;
                colorBoxId1 = 523;
                cardImageId1 = 658;
                suitId1 = 522;
                cardFaceId2 = 296;
                cardBackId2 = 524;
                colorBoxId2 = 528;
                cardImageId2 = 659;
                suitId2 = 527;
                iconSlot = 288;
                hideId1 = 285;
                hideId2 = 284;
                turnMarkId = 304;
                labelId = 270;
                betTextId = 637;
                noticeId = 274;
                animId1 = 541;
                animId2 = 544;
                break;

                case 4:
                seatSpriteId = 373;
                betLabelId = 405;
                chipsLabelId = 404;
                seatImageId = 374;
                iconId = 385;
                cardFaceId1 = 375;
                cardBackId1 = 499;
                colorBoxId1 = 503;
                cardImageId1 = 654;
                suitId1 = 502;
                cardFaceId2 = 380;
                cardBackId2 = 504;
                colorBoxId2 = 508;
                cardImageId2 = 655;
                suitId2 = 507;
                iconSlot = 372;
                hideId1 = 369;
                hideId2 = 368;
                turnMarkId = 388;
                labelId = 354;
                betTextId = 639;
                noticeId = 358;
                animId1 = 547;
                animId2 = 550;
                break;

                case 5:
                seatSpriteId = 459;
                betLabelId = 407;
                chipsLabelId = 406;
                seatImageId = 458;
                iconId = 470;
                cardFaceId1 = 460;
                cardBackId1 = 509;
                colorBoxId1 = 513;
                cardImageId1 = 656;
                suitId1 = 512;
                cardFaceId2 = 465;
                cardBackId2 = 514;
                colorBoxId2 = 518;
                cardImageId2 = 657;
                suitId2 = 517;
                iconSlot = 457;
                hideId1 = 454;
                hideId2 = 453;
                turnMarkId = 473;
                labelId = 439;
                betTextId = 641;
                noticeId = 443;
                animId1 = 553;
                animId2 = 556;
                break;
            }		
        // Runs after the switch, so the seat's event fires only once its ids are set.
        updateSeatView();
    }

    public final void updateSeatView() {
	// Dispatches one event per seat type; an unknown type dispatches nothing.
	switch (seatType) {
	case 0:
            screen.dispatchEventId((short)562);
            break;

	case 3:
            screen.dispatchEventId((short)266);
            break;

	case 4:
            screen.dispatchEventId((short)350);
            break;

	case 2:
            screen.dispatchEventId((short)308);
            break;

	case 1:
            screen.dispatchEventId((short)392);
            break;

	case 5:
            screen.dispatchEventId((short)435);
            break;
	}
    }

    public final void startTurn(String labelText, byte state, int chipsAmount, int betAmount) {
	betLabel = labelText;
	turnState = state;
	// Only state 2 creates a new SidePot; other states keep any earlier one.
	if (turnState == 2) {
	    sidePot = new SidePot(this);
	}
	chips = chipsAmount;
	betTotal = 0;
	cardsDealt = 0;	
	// Only the first cardLimit entries are cleared, which covers every index dealCard can write.
	for (byte j = 0; j < cardLimit; j++) {
	    holeCards[j] = -1;
	}
	turnOpen = true;
	// While dealActive is false, dealCard returns at once and refreshCards takes its branch that
	// sets all four card flags.
	dealActive = false;
	betPhase = 0;
	screen.clearFlagBit(seatSpriteId);
	screen.clearFlagBit(seatImageId);
	screen.clearFlagBit(iconId);
	// A value of -1 asks for an automatic icon. Seat 0 uses gameState.playerSeat unless it equals
	// 9999, and then falls back to fallbackSeat; other seats take Deck.randomIndex(12). Any other
	// value is stored as given.
	if (betAmount == -1) {
	    if (seatType == 0) {
		if (screen.gameState.playerSeat != 9999) {
		    currentBet = screen.gameState.playerSeat;
		} else {
		    currentBet = screen.gameState.fallbackSeat;
		}
	    } else {
		currentBet = Deck.randomIndex(12);
	    }
	} else {
	    currentBet = betAmount;
	}
	// Passing true sets all four card flag bits before the labels are rewritten.
	refreshCards(true);
	screen.setText((int)betTextId, new String(""));
	screen.dispatchEventId((short)67);	
    }

    public final void refreshCards(boolean redraw) {
	int icon = 0;
	// Nothing is redrawn while phase is 9 and the current PokerTable screen has a hand in
	// progress.
	if (screen.gameState.phase == 9 && 
	    		((PokerTable)screen.gameState.screenRef.screen).handActive) {
	    return;
	}
	// All four card flags are set on a redraw, when no deal is active, or when folded (betPhase
	// 1). Otherwise only the face flag of a valid card, 0 to 51, is cleared, and a -1 entry leaves
	// its flag as it was.
	if (redraw || !dealActive || betPhase == 1) {
	    screen.setFlagBit(cardFaceId1);
	    screen.setFlagBit(cardFaceId2);
	    screen.setFlagBit(cardBackId1);
	    screen.setFlagBit(cardBackId2);
	} else {
	    if (holeCards[0] > -1 && holeCards[0] < 52) {
		screen.clearFlagBit(cardFaceId1);
	    }
	    if (holeCards[1] > -1 && holeCards[1] < 52) {
		screen.clearFlagBit(cardFaceId2);
	    }
	}
	screen.setText((int)betLabelId, betLabel);
	screen.setText((int)chipsLabelId, screen.formatNumber(chips));
	// The player seat reads the same gameState choice as startTurn, so its icon follows any later
	// change there; other seats show currentBet.
	if (seatType == 0) {
	    if (screen.gameState.playerSeat != 9999) {
		icon = screen.gameState.playerSeat;
	    } else {
		icon = screen.gameState.fallbackSeat;
	    }
	} else {
	    icon = currentBet;
	}
	screen.setText(iconId, iconName(icon));
    }

    public final void finishTurn() {
	// Sprite offsets are adjusted before hideId1 is dispatched.
	updateSideCards();
	screen.dispatchEventId(hideId1);
    }
    
    private void updateSideCards() {
	// Non-player seats copy offset +1 of iconSlot into offset +3. Seat 0 ignores iconSlot and
	// instead copies +3 into +1 for object 167, and +1 into +3 for object 168. iconSlot is nonzero
	// for every type 0 to 5, so only other types skip both branches.
	if (iconSlot > 0 && seatType != 0) {
	    screen.spriteOffsets[screen.getObjectIndex(iconSlot) + 3] = 
		    screen.spriteOffsets[screen.getObjectIndex(iconSlot) + 1];
	} else if (iconSlot > 0 && seatType == 0) {
	    screen.spriteOffsets[screen.getObjectIndex(167) + 1] = 
		    screen.spriteOffsets[screen.getObjectIndex(167) + 3];
	    screen.spriteOffsets[screen.getObjectIndex(168) + 3] = 
		    screen.spriteOffsets[screen.getObjectIndex(168) + 1];
	}
    }
	
    public final void addChips(int chips) {
	// Adds a signed amount and shows the new total at once; a negative argument lowers chips.
	this.chips += chips;
	screen.setText((int)chipsLabelId, screen.formatNumber(this.chips));
    }

    public final void markFolded() {
	// betPhase 1 makes refreshCards keep the cards flagged and makes betPlateName return the fold
	// plate.
	betPhase = 1;
	inHand = false;
	pendingCard = -1;
	holeCards[0] = -1;
	holeCards[1] = -1;
	// Once the game has finished, cardsDealt keeps its value; otherwise it restarts at 0.
	if (!screen.gameState.finished) {
	    cardsDealt = 0;
	}
	screen.setFlagBit(cardFaceId1);
	screen.setFlagBit(cardFaceId2);
	screen.setFlagBit(cardBackId1);
	screen.setFlagBit(cardBackId2);		

    }
    
    public final void dealCard(int cardIndex, boolean open) {
	// Cards beyond cardLimit, or cards dealt while no deal is active, are dropped without error.
	if (cardsDealt >= cardLimit || !dealActive) {
	    return;
	}
	holeCards[cardsDealt++] = (byte)cardIndex;
	// For example, index 40 gives suit 3 and faceValue 1, which means a red box and the text
	// diamond.
	byte suit = (byte)(cardIndex / 13);
	byte faceValue = (byte)(cardIndex % 13);
	int cardActionEvent = 0, suitActionEvent = 0;
	// cardsDealt has already been incremented, so 1 means this is the first card and fills the
	// first card's objects; later cards go to the second card's objects.
	if (cardsDealt == 1) {
	    screen.setImage(cardImageId1, Deck.cardImage(faceValue, screen));
	    if (suit == 0 || suit == 1) {
		screen.setColor(0, 0, 0, screen.getObjectIndex(colorBoxId1));
	    } else {
		screen.setColor(255, 0, 0, screen.getObjectIndex(colorBoxId1));
	    }

	    switch (suit) {
	    case 0: // '\0'
		screen.setText(suitId1, "spade");
		break;

	    case 1: // '\001'
		screen.setText(suitId1, "club");
		break;

	    case 2: // '\002'
		screen.setText(suitId1, "heart");
		break;

	    case 3: // '\003'
		screen.setText(suitId1, "diamond");
		break;
	    }
	} else if (cardsDealt >= 2) {
	    screen.setImage(cardImageId2, Deck.cardImage(faceValue, screen));
       	    if (suit == 0 || suit == 1) {
        	screen.setColor(0, 0, 0, screen.getObjectIndex(colorBoxId2));
            } else {
        	screen.setColor(255, 0, 0, screen.getObjectIndex(colorBoxId2));
            }
            switch (suit) {
            case 0: // '\0'
        	screen.setText(suitId2, "spade");
                break;

            case 1: // '\001'
                screen.setText(suitId2, "club");
                break;

            case 2: // '\002'
                screen.setText(suitId2, "heart");
                break;

            case 3: // '\003'
                screen.setText(suitId2, "diamond");
                break;
            }	    
	}
	// Picks the seat's two events for the card just dealt, with the second value of each pair used
	// for the first card. For example, seat 3 uses 294 and 295 for the first card and 299 and 300
	// after it.
	switch (seatType) {
        case 0:
            cardActionEvent = cardsDealt != 1 ? 584 : 577;
            suitActionEvent = cardsDealt != 1 ? 585 : 578;
            break;

        case 3:
            cardActionEvent = cardsDealt != 1 ? 299 : 294;
            suitActionEvent = cardsDealt != 1 ? 300 : 295;
            break;

        case 4:
            cardActionEvent = cardsDealt != 1 ? 383 : 378;
            suitActionEvent = cardsDealt != 1 ? 384 : 379;
            break;

        case 2:
            cardActionEvent = cardsDealt != 1 ? 341 : 336;
            suitActionEvent = cardsDealt != 1 ? 342 : 337;
            break;

        case 1:
            cardActionEvent = cardsDealt != 1 ? 426 : 421;
            suitActionEvent = cardsDealt != 1 ? 427 : 422;
            break;

        case 5:
            cardActionEvent = cardsDealt != 1 ? 468 : 463;
            suitActionEvent = cardsDealt != 1 ? 469 : 464;
            break;
	}
	if (!dealActive) {
	    return;
	}
	// When open is true, the two events are dispatched; otherwise both face flags are cleared,
	// even when only the first card has been dealt.
	if (open) {
                screen.dispatchEventId((short)cardActionEvent);
                screen.dispatchEventId((short)suitActionEvent);
        } else {
                        screen.clearFlagBit(cardFaceId1);
                        screen.clearFlagBit(cardFaceId2);
        }
    }
    
    public final void placeBet(int amount) {
	String betplate;
	// Only phases that yield a plate name update the label and dispatch hideId2 and noticeId,
	// though betPlateName may already have changed the betTextId text. The label is set through
	// GameScreen.getInstance() rather than screen.
	if ((betplate = betPlateName(amount)) != null) {
	    GameScreen.getInstance().setText(labelId, betplate);
	    if (seatType != 0) {
		updateSideCards();
	    }
	    screen.dispatchEventId(hideId2);
	    screen.dispatchEventId(noticeId);
	}
    }

    /**
     * Returns the plate name for betPhase and, as a side effect, writes the bet text and, for seat
     * 0, dispatches an action event. For example, betPhase 4 with amount 0 returns check_bet_plate
     * and shows strings[10], while betPhase 7 with amount 500 shows formatNumber(500) and returns
     * raise_bet_plate.
     */
    public final String betPlateName(int amount) {
	String betplate = null;
	switch (betPhase) {
	case 1: // '\001'
            betplate = "fold_bet_plate";
            screen.setText((int)betTextId, screen.strings[12]);
            if (seatType == 0) {
        	screen.dispatchEventId((short)64);
            }
            break;

	case 3: // '\003'
	case 4: // '\004'
            betplate = "check_bet_plate";
            if (seatType == 0) {
        	screen.dispatchEventId((short)61);
            }
            if (amount <= 0) {
        	screen.setText((int)betTextId, screen.strings[10]);
                break;
            }
            screen.setText((int)betTextId, screen.formatNumber(amount));
            break;

	case 6: // '\006'
	case 7: // '\007'
	case 8: // '\b'
            betplate = "raise_bet_plate";
            if (seatType == 0) {
                screen.dispatchEventId((short)68);
            }
            screen.setText((int)betTextId, screen.formatNumber(amount));
            break;

	case 2: // '\002'
	case 5: // '\005'
	default:
            break;
	}
	return betplate;
    }
    
    /**
     * Maps icon numbers 0 to 12 to image names; any other number gives diamond_icon, the same as
     * 0. It is static, so it needs no seat.
     */
    public static String iconName(int icon) {
	String s = null;
	switch (icon) {
	case 0: // '\0'
	    s = "diamond_icon";
	    break;

	case 1: // '\001'
	    s = "club_icon";
	    break;

	case 2: // '\002'
	    s = "heart_icon";
	    break;

	case 3: // '\003'
	    s = "spade_icon";
	    break;

	case 5: // '\005'
	    s = "nuclear_icon";
	    break;

	case 4: // '\004'
	    s = "biohazard_icon";
	    break;

	case 6: // '\006'
	    s = "seven_icon";
	    break;

	case 7: // '\007'
	    s = "pig_icon";
	    break;

	case 9: // '\t'
	    s = "eightball_icon";
	    break;

	case 8: // '\b'
	    s = "lightning_icon";
	    break;

	case 10: // '\n'
	    s = "chip_icon";
	    break;

	case 11: // '\013'
	    s = "clover_icon";
	    break;

	case 12: // '\f'
	    s = "phil_player_icon";
	    break;

	default:
	    s = "diamond_icon";
	    break;
	}
	return s;
    }
}
