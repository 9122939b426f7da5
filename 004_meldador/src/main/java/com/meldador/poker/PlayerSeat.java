/*
 * Holds the state of one table seat (label, chips, bet, phase, dealt cards) and keeps that seat's
 * on-screen elements in step with it through the engine. The constructor loads the seat's element
 * ids once from its seat type. startRound then sets the label, stack and icon and leaves the seat
 * inactive. resetHand marks it active for a new hand, which dealCard needs before it will accept
 * any card. dealCard, foldHand, refreshSeatView and commitBet then read and change the shared
 * cardsDealt, cardValues, active and phase fields.
 */
package com.meldador.poker;

import com.meldador.engine.GameEngine;
import com.meldador.screen.PokerTable;

public final class PlayerSeat extends PlayerData {

    /**
     * Owning table; it supplies the engine, and commitBet reads its compactLayout and playerCount
     * to choose where the bet plate appears.
     */
    public TableView table;
    /**
     * Selects which id set captureTable loads and which branch the seat-specific switches take;
     * only 0 to 5 have cases, so any other value leaves every id at 0 and makes those switches do
     * nothing.
     */
    public byte seatType;
    public String label;
    public byte mode;
    /**
     * Icon index for seats other than type 0, passed to iconName by refreshSeatView; seat type 0
     * takes its icon from the controller instead.
     */
    public int seatIndex;
    public int lastBet;
    public boolean acted;
    /**
     * Upper bound on cardsDealt and on the loops that clear cardValues; it is 2 here, although
     * cardValues and holeCards have room for 5.
     */
    public byte maxCards;
    /**
     * When false, dealCard refuses cards and refreshSeatView hides the card views; startRound and
     * foldHand clear it, and resetHand sets it.
     */
    public boolean active;
    public boolean dealing;
    public boolean finished;
    public int chips;
    public int bet;
    public int pot;
    public byte roundFlag;
    /**
     * Bet-plate selector for currentPlateLabel: 1 gives fold, 3 or 4 give check, 6 to 8 give
     * raise, and any other value gives no plate; foldHand sets 1, and startRound and resetHand set
     * 0.
     */
    public int phase;
    public BetState betState;
    public byte avatarIndex;
    public byte avatarVariant;
    public BetSequence betSequence;
    public short labelTextId;
    private short stackTextId;
    public short potTextId;
    public short cardViewId;
    public short cardBackId;
    private short cardTextId;
    private short cardIconId;
    private short cardLabelId;
    public short cardFaceId;
    public short cardFaceAltId;
    private short betTextId;
    private short betIconId;
    private short betLabelId;
    private short seatIconId;
    private short seatViewId;
    private short plateViewId;
    public short avatarViewId;
    public short plateTextId;
    public short potLabelId;
    private short betPlateId;
    public short betLabelViewId;
    public short chipViewId;
    /**
     * Dealt card codes, each 0 to 51, or -1 for an empty slot; code / 13 is the suit and code % 13
     * is the rank.
     */
    public byte[] cardValues;
    public short chipLabelId;
    public byte betRound;
    public int highlight;
    public short chipsTextId;
    public short holeTextId;
    /**
     * Five card slots cleared to -1 by resetHand.
     */
    public byte[] holeCards;
    public boolean showdown;
    public boolean waiting;

    /**
     * The arrays are allocated first, the ids are zeroed, and then captureTable overwrites them
     * for the seat type, so an unknown seat type keeps zero ids; showTurnPrompt runs last, once
     * the seat is built.
     */
    public PlayerSeat(final TableView tableView, final byte n) {
        super(tableView.engine);
        this.cardValues = new byte[5];
        this.holeCards = new byte[5];
        this.table = tableView;
        this.engine = this.table.engine;
        this.seatType = n;
        this.seatIndex = 0;
        this.waiting = false;
        this.label = this.engine.texts[32];
        this.lastBet = -1;
        this.acted = false;
        this.maxCards = 2;
        this.active = false;
        this.dealing = false;
        this.finished = false;
        this.chips = 0;
        this.bet = 0;
        this.roundFlag = 0;
        this.phase = 0;
        this.betState = new BetState(this.engine);
        // Two independent draws from RandomUtil.random(5), stored as bytes.
        this.avatarIndex = (byte) RandomUtil.random(5);
        this.avatarVariant = (byte) RandomUtil.random(5);
        this.betSequence = null;
        this.labelTextId = 0;
        this.stackTextId = 0;
        this.potTextId = 0;
        this.cardViewId = 0;
        this.cardBackId = 0;
        this.cardTextId = 0;
        this.cardIconId = 0;
        this.cardLabelId = 0;
        this.cardFaceId = 0;
        this.cardFaceAltId = 0;
        this.betTextId = 0;
        this.betIconId = 0;
        this.betLabelId = 0;
        this.seatIconId = 0;
        this.seatViewId = 0;
        this.plateViewId = 0;
        this.avatarViewId = 0;
        this.plateTextId = 0;
        this.potLabelId = 0;
        this.betPlateId = 0;
        this.betLabelViewId = 0;
        this.chipViewId = 0;
        this.chipLabelId = 0;
        // Must run after seatType is assigned, because it switches on it.
        this.captureTable();
        this.showTurnPrompt();
    }

    // Assigns the element ids that belong to this seat position.
    private void captureTable() {
        // Each case fills the full id set, and within one seat some ids are the same element: seat
        // 0 uses 642 for cardViewId, cardBackId and potLabelId, and 649 for both face ids, so
        // hiding one of these hides the others.
        switch (this.seatType) {
            case 0: {
                this.chipsTextId = 640;
                this.stackTextId = 397;
                this.potTextId = 396;
                this.holeTextId = 641;
                this.labelTextId = 662;
                this.cardViewId = 642;
                this.cardBackId = 642;
                this.cardTextId = 648;
                this.cardIconId = 643;
                this.cardLabelId = 647;
                this.cardFaceId = 649;
                this.cardFaceAltId = 649;
                this.betTextId = 655;
                this.betIconId = 644;
                this.betLabelId = 654;
                this.seatIconId = 181;
                this.seatViewId = 186;
                this.plateViewId = 185;
                this.avatarViewId = 665;
                this.plateTextId = 632;
                this.potLabelId = 642;
                this.betPlateId = 636;
                this.betLabelViewId = 636;
                this.chipViewId = 656;
                this.chipLabelId = 659;
                break;
            }
            case 1: {
                this.chipsTextId = 381;
                this.stackTextId = 399;
                this.potTextId = 398;
                this.holeTextId = 382;
                this.labelTextId = 393;
                this.cardViewId = 383;
                this.cardBackId = 539;
                this.cardTextId = 543;
                this.cardIconId = 650;
                this.cardLabelId = 542;
                this.cardFaceId = 388;
                this.cardFaceAltId = 544;
                this.betTextId = 548;
                this.betIconId = 651;
                this.betLabelId = 547;
                this.seatIconId = 380;
                this.seatViewId = 377;
                this.plateViewId = 376;
                this.avatarViewId = 396;
                this.plateTextId = 358;
                this.potLabelId = 640;
                this.betPlateId = 362;
                this.betLabelViewId = 365;
                this.chipViewId = 589;
                this.chipLabelId = 592;
                break;
            }
            case 2: {
                this.chipsTextId = 290;
                this.stackTextId = 401;
                this.potTextId = 400;
                this.holeTextId = 291;
                this.labelTextId = 302;
                this.cardViewId = 292;
                this.cardBackId = 549;
                this.cardTextId = 553;
                this.cardIconId = 652;
                this.cardLabelId = 552;
                this.cardFaceId = 297;
                this.cardFaceAltId = 554;
                this.betTextId = 558;
                this.betIconId = 653;
                this.betLabelId = 557;
                this.seatIconId = 289;
                this.seatViewId = 286;
                this.plateViewId = 285;
                this.avatarViewId = 305;
                this.plateTextId = 268;
                this.potLabelId = 638;
                this.betPlateId = 272;
                this.betLabelViewId = 275;
                this.chipViewId = 595;
                this.chipLabelId = 598;
                break;
            }
            case 3: {
                this.chipsTextId = 518;
                this.stackTextId = 403;
                this.potTextId = 402;
                this.holeTextId = 519;
                this.labelTextId = 530;
                this.cardViewId = 520;
                this.cardBackId = 579;
                this.cardTextId = 583;
                this.cardIconId = 658;
                this.cardLabelId = 582;
                this.cardFaceId = 525;
                this.cardFaceAltId = 584;
                this.betTextId = 588;
                this.betIconId = 659;
                this.betLabelId = 587;
                this.seatIconId = 517;
                this.seatViewId = 514;
                this.plateViewId = 513;
                this.avatarViewId = 533;
                this.plateTextId = 496;
                this.potLabelId = 637;
                this.betPlateId = 500;
                this.betLabelViewId = 503;
                this.chipViewId = 601;
                this.chipLabelId = 604;
                break;
            }
            case 4: {
                this.chipsTextId = 335;
                this.stackTextId = 405;
                this.potTextId = 404;
                this.holeTextId = 336;
                this.labelTextId = 347;
                this.cardViewId = 337;
                this.cardBackId = 559;
                this.cardTextId = 563;
                this.cardIconId = 654;
                this.cardLabelId = 562;
                this.cardFaceId = 342;
                this.cardFaceAltId = 564;
                this.betTextId = 568;
                this.betIconId = 655;
                this.betLabelId = 567;
                this.seatIconId = 334;
                this.seatViewId = 331;
                this.plateViewId = 330;
                this.avatarViewId = 350;
                this.plateTextId = 313;
                this.potLabelId = 639;
                this.betPlateId = 317;
                this.betLabelViewId = 320;
                this.chipViewId = 607;
                this.chipLabelId = 610;
                break;
            }
            case 5: {
                this.chipsTextId = 427;
                this.stackTextId = 407;
                this.potTextId = 406;
                this.holeTextId = 426;
                this.labelTextId = 438;
                this.cardViewId = 428;
                this.cardBackId = 569;
                this.cardTextId = 573;
                this.cardIconId = 656;
                this.cardLabelId = 572;
                this.cardFaceId = 433;
                this.cardFaceAltId = 574;
                this.betTextId = 578;
                this.betIconId = 657;
                this.betLabelId = 577;
                this.seatIconId = 425;
                this.seatViewId = 422;
                this.plateViewId = 421;
                this.avatarViewId = 441;
                this.plateTextId = 404;
                this.potLabelId = 641;
                this.betPlateId = 408;
                this.betLabelViewId = 411;
                this.chipViewId = 613;
                this.chipLabelId = 616;
                break;
            }
        }
    }

    public final void showTurnPrompt() {
        // Activates one element per seat position; for an unknown seat type nothing happens.
        switch (this.seatType) {
            case 0: {
                this.engine.activate((short) 630);
                break;
            }
            case 1: {
                this.engine.activate((short) 354);
                break;
            }
            case 2: {
                this.engine.activate((short) 264);
                break;
            }
            case 3: {
                this.engine.activate((short) 492);
                break;
            }
            case 4: {
                this.engine.activate((short) 309);
                break;
            }
            case 5: {
                this.engine.activate((short) 400);
                break;
            }
        }
    }

    /**
     * Sets the seat up for a new round, with chips as the starting stack; seatIndex -1 means
     * choose an icon here rather than use the caller's index.
     */
    public final void startRound(final String label, final byte mode, final int n, final int seatIndex) {
        this.label = label;
        this.mode = mode;
        // A BetSequence is created only in mode 2; in other modes betSequence keeps its current
        // value, which the constructor sets to null.
        if (this.mode == 2) {
            this.betSequence = new BetSequence(this);
        }
        this.chips = n;
        this.bet = 0;
        this.cardsDealt = 0;
        // Only the first maxCards slots are cleared, so with maxCards 2, slots 2 to 4 keep
        // whatever they held before.
        for (byte b = 0; b < this.maxCards; ++b) {
            this.cardValues[b] = -1;
        }
        this.dealing = true;
        // The seat is left inactive, so dealCard ignores cards until resetHand sets active again.
        this.active = false;
        this.phase = 0;
        this.engine.show(this.chipsTextId);
        this.engine.show(this.holeTextId);
        this.engine.show(this.labelTextId);
        if (seatIndex == -1) {
            if (this.seatType == 0) {
                // 9999 marks that no icon was chosen, so the controller's default icon is used;
                // other seat types draw RandomUtil.random(12).
                if (this.engine.controller.chosenIcon != 9999) {
                    this.seatIndex = this.engine.controller.chosenIcon;
                } else {
                    this.seatIndex = this.engine.controller.defaultIcon;
                }
            } else {
                this.seatIndex = RandomUtil.random(12);
            }
        } else {
            this.seatIndex = seatIndex;
        }
        // Passing true hides every card view while the label, stack and icon are refreshed.
        this.refreshSeatView(true);
        this.engine.setText((int) this.potLabelId, new String(""));
        this.engine.activate((short) 67);
    }

    public final void refreshSeatView(final boolean visible) {
        // While screen 9 is showing and its PokerTable is paused, nothing is updated at all,
        // including the label, stack and icon.
        if (this.engine.controller.screenId == 9 && ((PokerTable) this.engine.controller.screenSlot.screen).paused) {
            return;
        }
        // Cards are shown only when visible is false, the seat is active and it has not folded
        // (phase 1); in every other case all four card views are hidden.
        if (visible || !this.active || this.phase == 1) {
            this.engine.hide(this.cardViewId);
            this.engine.hide(this.cardFaceId);
            this.engine.hide(this.cardBackId);
            this.engine.hide(this.cardFaceAltId);
        } else {
            // Only the two front views are shown, each only when its slot holds a card in 0 to 51;
            // the back views stay as they were.
            if (this.cardValues[0] > -1 && this.cardValues[0] < 52) {
                this.engine.show(this.cardViewId);
            }
            if (this.cardValues[1] > -1 && this.cardValues[1] < 52) {
                this.engine.show(this.cardFaceId);
            }
        }
        this.engine.setText((int) this.stackTextId, this.label);
        this.engine.setText((int) this.potTextId, this.engine.formatNumber(this.chips));
        int n;
        // Seat type 0 uses the controller's icon with the same 9999 fallback as startRound, so
        // seatIndex is not used for that seat here.
        if (this.seatType == 0) {
            if (this.engine.controller.chosenIcon != 9999) {
                n = this.engine.controller.chosenIcon;
            } else {
                n = this.engine.controller.defaultIcon;
            }
        } else {
            n = this.seatIndex;
        }
        this.engine.setImage(this.labelTextId, iconName(n));
    }

    public final void endTurn() {
        // The element data is copied first and then seatViewId is activated.
        this.updateHighlight();
        this.engine.activate(this.seatViewId);
    }

    private void updateHighlight() {
        // Both branches need a non-zero seatIconId, which captureTable provides for seat types 0
        // to 5. Other seats copy slot +1 of their seat icon element into slot +3. Seat 0 instead
        // works on the fixed elements 195 and 196, copying in opposite directions.
        if (this.seatIconId > 0 && this.seatType != 0) {
            this.engine.elementData[this.engine.elementIndex((int) this.seatIconId) + 3] = this.engine.elementData[this
                    .engine.elementIndex((int) this.seatIconId) + 1];
        } else if (this.seatIconId > 0 && this.seatType == 0) {
            this.engine.elementData[this.engine.elementIndex(195) + 1] = this.engine.elementData[this
                    .engine.elementIndex(195) + 3];
            this.engine.elementData[this.engine.elementIndex(196) + 3] = this.engine.elementData[this
                    .engine.elementIndex(196) + 1];
        }
    }

    public final void addChips(final int n) {
        // n may be negative to take chips away; there is no bound check, and the stack text is
        // refreshed straight after.
        this.chips += n;
        this.engine.setText((int) this.potTextId, this.engine.formatNumber(this.chips));
    }

    public final void resetHand() {
        // Setting active is what lets dealCard accept cards for the new hand.
        this.active = true;
        this.finished = false;
        this.waiting = false;
        this.betRound = 0;
        this.bet = 0;
        this.showdown = false;
        this.pot = 0;
        // -1 is the starting value for highlight at the start of a hand.
        this.highlight = -1;
        for (byte b = 0; b < this.maxCards; ++b) {
            this.cardValues[b] = -1;
        }
        for (byte b2 = 0; b2 < 5; ++b2) {
            this.holeCards[b2] = -1;
        }
        this.engine.hide(this.avatarViewId);
        this.engine.hide(this.cardViewId);
        this.engine.hide(this.cardBackId);
        this.engine.hide(this.cardFaceId);
        this.engine.hide(this.cardFaceAltId);
        this.cardsDealt = 0;
        this.roundFlag = 0;
        this.phase = 0;
        for (byte b3 = 0; b3 < 5; ++b3) {
            this.holeCards[b3] = -1;
        }
        // Elements 197 and 230 are fixed ids, not per-seat ids, so resetting any seat hides them.
        this.engine.hide((short) 197);
        this.engine.hide((short) 230);
        this.engine.hide(this.chipViewId);
        this.engine.hide(this.chipLabelId);
        // A new BetState replaces the old one on every reset, so no bet state carries over from
        // the previous hand.
        if (this.betState != null) {
            this.betState = null;
        }
        this.betState = new BetState(this.engine);
    }

    public final void foldHand() {
        // Phase 1 makes refreshSeatView keep the cards hidden and makes currentPlateLabel choose
        // the fold plate.
        this.phase = 1;
        this.active = false;
        this.betRound = -1;
        this.cardValues[0] = -1;
        this.cardValues[1] = -1;
        // When the controller's keepCardCount is set, cardsDealt keeps its count; dealCard still
        // refuses cards because active is now false.
        if (!this.engine.controller.keepCardCount) {
            this.cardsDealt = 0;
        }
        this.engine.hide(this.cardViewId);
        this.engine.hide(this.cardFaceId);
        this.engine.hide(this.cardBackId);
        this.engine.hide(this.cardFaceAltId);
    }

    public final void dealCard(final int n, final boolean b) {
        // A card is dropped without effect when the seat already holds maxCards cards or is not
        // active.
        if (this.cardsDealt >= this.maxCards || !this.active) {
            return;
        }
        // cardsDealt is advanced before the display branch, so the first card takes the
        // cardIconId/cardTextId/cardLabelId elements and any later card takes the
        // betIconId/betTextId/betLabelId elements.
        this.cardValues[this.cardsDealt++] = (byte) n;
        // Worked example: n = 40 gives suit 40 / 13 = 3 (diamond, drawn red) and rank 40 % 13 = 1;
        // suits 0 and 1 (spade, club) are drawn black.
        final int n2 = n / 13;
        final int n3 = n % 13;
        if (this.cardsDealt == 1) {
            // The rank text goes to cardIconId, the color is applied to cardTextId and the suit
            // image goes to cardLabelId.
            this.engine.setText((int) this.cardIconId, RandomUtil
                    .rankName(n3, this.engine));
            if (n2 == 0 || n2 == 1) {
                this.engine.setColor(0, 0, 0, this.engine.elementIndex((int) this.cardTextId));
            } else {
                this.engine.setColor(255, 0, 0, this.engine.elementIndex((int) this.cardTextId));
            }
            switch (n2) {
                case 0: {
                    this.engine.setImage(this.cardLabelId, "spade");
                    break;
                }
                case 1: {
                    this.engine.setImage(this.cardLabelId, "club");
                    break;
                }
                case 2: {
                    this.engine.setImage(this.cardLabelId, "heart");
                    break;
                }
                case 3: {
                    this.engine.setImage(this.cardLabelId, "diamond");
                    break;
                }
            }
        } else if (this.cardsDealt >= 2) {
            this.engine.setText((int) this.betIconId, RandomUtil.rankName(n3,
                    this.engine));
            if (n2 == 0 || n2 == 1) {
                this.engine.setColor(0, 0, 0, this.engine.elementIndex((int) this.betTextId));
            } else {
                this.engine.setColor(255, 0, 0, this.engine.elementIndex((int) this.betTextId));
            }
            switch (n2) {
                case 0: {
                    this.engine.setImage(this.betLabelId, "spade");
                    break;
                }
                case 1: {
                    this.engine.setImage(this.betLabelId, "club");
                    break;
                }
                case 2: {
                    this.engine.setImage(this.betLabelId, "heart");
                    break;
                }
                case 3: {
                    this.engine.setImage(this.betLabelId, "diamond");
                    break;
                }
            }
        }
        // Picks the seat-specific pair of elements for the slot just filled: for seat 0, the first
        // card uses 645 and 646, and later cards use 652 and 653.
        int n4 = 0;
        int n5 = 0;
        switch (this.seatType) {
            case 0: {
                n4 = ((this.cardsDealt == 1) ? 645 : 652);
                n5 = ((this.cardsDealt == 1) ? 646 : 653);
                break;
            }
            case 1: {
                n4 = ((this.cardsDealt == 1) ? 386 : 391);
                n5 = ((this.cardsDealt == 1) ? 387 : 392);
                break;
            }
            case 2: {
                n4 = ((this.cardsDealt == 1) ? 295 : 300);
                n5 = ((this.cardsDealt == 1) ? 296 : 301);
                break;
            }
            case 3: {
                n4 = ((this.cardsDealt == 1) ? 523 : 528);
                n5 = ((this.cardsDealt == 1) ? 524 : 529);
                break;
            }
            case 4: {
                n4 = ((this.cardsDealt == 1) ? 340 : 345);
                n5 = ((this.cardsDealt == 1) ? 341 : 346);
                break;
            }
            case 5: {
                n4 = ((this.cardsDealt == 1) ? 431 : 436);
                n5 = ((this.cardsDealt == 1) ? 432 : 437);
                break;
            }
        }
        if (!this.active) {
            return;
        }
        // When b is true the pair is activated; otherwise the two front card views are shown
        // directly.
        if (b) {
            this.engine.activate((short) n4);
            this.engine.activate((short) n5);
        } else {
            this.engine.show(this.cardViewId);
            this.engine.show(this.cardFaceId);
        }
    }

    public final void commitBet(final int n) {
        // currentPlateLabel also writes the pot label text as a side effect; a null result means
        // the phase has no plate, and then nothing is drawn.
        final String currentPlateLabel = this.currentPlateLabel(n);
        if (currentPlateLabel != null) {
            GameEngine.getInstance().setImage(this.plateTextId, currentPlateLabel);
            // Seat type 0 skips the highlight copy here.
            if (this.seatType != 0) {
                this.updateHighlight();
            }
            this.engine.activate(this.plateViewId);
            // Compact layouts and tables of at most two players use betLabelViewId, and other
            // tables use betPlateId; for seat 0 both are 636.
            if (this.table.compactLayout || this.table.playerCount <= 2) {
                this.engine.activate(this.betLabelViewId);
            } else {
                this.engine.activate(this.betPlateId);
            }
        }
    }

    /**
     * Returns the plate image for the current phase and also sets potLabelId text, so calling it
     * alone still changes the screen.
     */
    public final String currentPlateLabel(final int n) {
        String s = null;
        switch (this.phase) {
            case 1: {
                s = "fold_bet_plate";
                // A fold shows texts[12] instead of an amount; seat type 0 also activates element
                // 64.
                this.engine.setText((int) this.potLabelId, this.engine.texts[12]);
                if (this.seatType == 0) {
                    this.engine.activate((short) 64);
                    break;
                }
                break;
            }
            case 3:
            case 4: {
                s = "check_bet_plate";
                if (this.seatType == 0) {
                    this.engine.activate((short) 61);
                }
                // A check amount of zero or less shows texts[10], so n = 0 shows that text and n =
                // 50 shows formatNumber(50).
                if (n <= 0) {
                    this.engine.setText((int) this.potLabelId, this.engine.texts[10]);
                    break;
                }
                this.engine.setText((int) this.potLabelId, this.engine.formatNumber(n));
                break;
            }
            case 6:
            case 7:
            case 8: {
                s = "raise_bet_plate";
                if (this.seatType == 0) {
                    this.engine.activate((short) 68);
                }
                // The raise amount is always shown as a number, even when n is zero.
                this.engine.setText((int) this.potLabelId, this.engine.formatNumber(n));
                break;
            }
        }
        return s;
    }

    // Maps an icon index to its image name.
    public static String iconName(final int n) {
        String s = null;
        // Index 0 and every index without a case (negative, above 12, or 9999) give
        // "diamond_icon".
        switch (n) {
            default: {
                s = "diamond_icon";
                break;
            }
            case 0: {
                s = "diamond_icon";
                break;
            }
            case 1: {
                s = "club_icon";
                break;
            }
            case 2: {
                s = "heart_icon";
                break;
            }
            case 3: {
                s = "spade_icon";
                break;
            }
            case 4: {
                s = "biohazard_icon";
                break;
            }
            case 5: {
                s = "nuclear_icon";
                break;
            }
            case 6: {
                s = "seven_icon";
                break;
            }
            case 7: {
                s = "pig_icon";
                break;
            }
            case 8: {
                s = "lightning_icon";
                break;
            }
            case 9: {
                s = "eightball_icon";
                break;
            }
            case 10: {
                s = "chip_icon";
                break;
            }
            case 11: {
                s = "clover_icon";
                break;
            }
            case 12: {
                s = "phil_player_icon";
                break;
            }
        }
        return s;
    }

    /**
     * Number of cards dealt to this seat in the current hand, and the next free slot in
     * cardValues; startRound and resetHand reset it, and foldHand resets it only when
     * keepCardCount is off.
     */
    public byte cardsDealt;
}
