/*
 * Drives one seat at the poker table through the shared GameEngine. The constructor maps seatType
 * 0..5 to a fixed set of widget ids, and later calls show, hide, fill or animate those widgets. A
 * hand goes through seat, which resets the seat and draws it with refresh, then addCard for each
 * hole card, betLabel and commitBet for each action, fold when the seat drops out, and addChips
 * when the stack changes. The state field links these: fold sets it to 1, refresh hides the cards
 * while it is 1, and betLabel picks the bet plate from it. Seat type 0 takes its icon from the
 * session and plays extra animations.
 */
package com.meldador.achievement;

import com.meldador.game.state.PokerTable;
import com.meldador.grid.GameEngine;

public final class PlayerSeat extends AchievementData {
    /**
     * Owning table; its game is the engine every widget call here goes through.
     */
    public Match table;
    /**
     * Selects the widget set 0..5; any other value leaves every widget id at 0 and makes
     * showPrompt do nothing.
     */
    public byte seatType;
    /**
     * Placeholder texts[32] until seat supplies a name.
     */
    public String playerName;
    /**
     * Value 2 makes seat create a SeatView for this seat.
     */
    public byte kind;
    /**
     * Holds an icon index for iconName, not chips: refresh uses it as the icon of every seat but
     * seat type 0.
     */
    public int betAmount;
    public int lastBet;
    public boolean folded;
    public boolean betting;
    public boolean turnActive;
    public boolean showingCards;
    /**
     * Set to -1 by fold.
     */
    public byte pendingAction;
    /**
     * Hole-card limit, 2 from the constructor; holeCardSlots has room for 5 but addCard and seat
     * use only the first maxCards.
     */
    public byte maxCards;
    /**
     * Count of hole cards dealt and the next slot in holeCardSlots to write.
     */
    public byte cardIndex;
    /**
     * Hole-card codes; -1 marks an empty slot, and refresh counts only 0..51 as a card.
     */
    public byte[] holeCardSlots = new byte[5];
    public boolean dealt;
    /**
     * Action state: fold sets 1, seat resets to 0, and betLabel maps 1, 3..4 and 6..8 to bet
     * plates.
     */
    public int state;
    public boolean waiting;
    public BetPlate bettingPlate;
    public byte[] handCards = new byte[5];
    public byte position;
    /**
     * Stack shown on stackWidget through formatAmount.
     */
    public int chipTotal;
    public int betTotal;
    public int streetBet;
    public int sidePot;
    public SeatView seatView;
    public byte xOffset;
    public byte yOffset;
    private short nameWidget;
    public short seatWidget;
    public short stackWidget;
    public short buttonWidget;
    public short betWidget;
    /**
     * For the hidden-deal path of addCard and for refresh, cardOneWidget stands for the first hole
     * card and cardThreeWidget for the second; cardTwoWidget and cardFourWidget are only ever
     * hidden here.
     */
    public short cardOneWidget;
    public short cardTwoWidget;
    private short cardOneValueWidget;
    private short cardOneIconWidget;
    private short cardOneNameWidget;
    public short cardThreeWidget;
    public short cardFourWidget;
    private short cardTwoValueWidget;
    private short cardTwoIconWidget;
    private short cardTwoNameWidget;
    /**
     * Used as a gate (> 0) and, for seats other than 0, as the widgetData record that
     * syncCardWidgets copies within.
     */
    private short chipWidget;
    private short foldWidget;
    private short checkWidget;
    public short actionWidget;
    public short raiseWidget;
    public short raiseValueWidget;
    public short labelWidget;
    public short betLabelWidget;
    public short potWidget;

    /**
     * Every optional widget id starts at 0 before the switch, so an unknown seatType ends with ids
     * of 0.
     */
    public PlayerSeat(Match table, byte seatType) {
        super(table.game);
        this.table = table;
        this.game = this.table.game;
        this.seatType = seatType;
        this.betAmount = 0;
        this.showingCards = false;
        this.playerName = this.game.texts[32];
        this.lastBet = -1;
        this.folded = false;
        this.maxCards = 2;
        this.betting = false;
        this.turnActive = false;
        this.dealt = false;
        this.chipTotal = 0;
        this.betTotal = 0;
        this.position = 0;
        this.state = 0;
        this.bettingPlate = new BetPlate(this.game);
        // Offsets come from Deck.randomInt(5) at construction and are not read again in this
        // class.
        this.xOffset = (byte) Deck.randomInt(5);
        this.yOffset = (byte) Deck.randomInt(5);
        this.seatView = null;
        this.betWidget = 0;
        this.nameWidget = 0;
        this.stackWidget = 0;
        this.cardOneWidget = 0;
        this.cardTwoWidget = 0;
        this.cardOneValueWidget = 0;
        this.cardOneIconWidget = 0;
        this.cardOneNameWidget = 0;
        this.cardThreeWidget = 0;
        this.cardFourWidget = 0;
        this.cardTwoValueWidget = 0;
        this.cardTwoIconWidget = 0;
        this.cardTwoNameWidget = 0;
        this.chipWidget = 0;
        this.foldWidget = 0;
        this.checkWidget = 0;
        this.actionWidget = 0;
        this.potWidget = 0;
        this.labelWidget = 0;
        this.betLabelWidget = 0;
        this.raiseWidget = 0;
        this.raiseValueWidget = 0;
        // Fixed widget ids per seat position, 0 through 5; each case assigns the full set.
        switch (this.seatType) {
            case 0:
                this.seatWidget = 470;
                this.nameWidget = 397;
                this.stackWidget = 396;
                this.buttonWidget = 471;
                this.betWidget = 486;
                this.cardOneWidget = 472;
                this.cardTwoWidget = 472;
                this.cardOneValueWidget = 478;
                this.cardOneIconWidget = 643;
                this.cardOneNameWidget = 477;
                this.cardThreeWidget = 479;
                this.cardFourWidget = 479;
                this.cardTwoValueWidget = 485;
                this.cardTwoIconWidget = 644;
                this.cardTwoNameWidget = 484;
                this.chipWidget = 164;
                this.foldWidget = 169;
                this.checkWidget = 168;
                this.actionWidget = 489;
                this.labelWidget = 462;
                this.betLabelWidget = 642;
                this.potWidget = 466;
                this.raiseWidget = 578;
                this.raiseValueWidget = 581;
                break;
            case 1:
                this.seatWidget = 397;
                this.nameWidget = 399;
                this.stackWidget = 398;
                this.buttonWidget = 398;
                this.betWidget = 409;
                this.cardOneWidget = 399;
                this.cardTwoWidget = 528;
                this.cardOneValueWidget = 532;
                this.cardOneIconWidget = 650;
                this.cardOneNameWidget = 531;
                this.cardThreeWidget = 404;
                this.cardFourWidget = 533;
                this.cardTwoValueWidget = 537;
                this.cardTwoIconWidget = 651;
                this.cardTwoNameWidget = 536;
                this.chipWidget = 396;
                this.foldWidget = 393;
                this.checkWidget = 392;
                this.actionWidget = 412;
                this.labelWidget = 377;
                this.betLabelWidget = 640;
                this.potWidget = 381;
                this.raiseWidget = 584;
                this.raiseValueWidget = 587;
                break;
            case 2:
                this.seatWidget = 312;
                this.nameWidget = 401;
                this.stackWidget = 400;
                this.buttonWidget = 313;
                this.betWidget = 324;
                this.cardOneWidget = 314;
                this.cardTwoWidget = 538;
                this.cardOneValueWidget = 542;
                this.cardOneIconWidget = 652;
                this.cardOneNameWidget = 541;
                this.cardThreeWidget = 319;
                this.cardFourWidget = 543;
                this.cardTwoValueWidget = 547;
                this.cardTwoIconWidget = 653;
                this.cardTwoNameWidget = 546;
                this.chipWidget = 311;
                this.foldWidget = 308;
                this.checkWidget = 307;
                this.actionWidget = 327;
                this.labelWidget = 293;
                this.betLabelWidget = 638;
                this.potWidget = 297;
                this.raiseWidget = 590;
                this.raiseValueWidget = 593;
                break;
            case 3:
                this.seatWidget = 270;
                this.nameWidget = 403;
                this.stackWidget = 402;
                this.buttonWidget = 271;
                this.betWidget = 282;
                this.cardOneWidget = 272;
                this.cardTwoWidget = 568;
                this.cardOneValueWidget = 572;
                this.cardOneIconWidget = 658;
                this.cardOneNameWidget = 571;
                this.cardThreeWidget = 277;
                this.cardFourWidget = 573;
                this.cardTwoValueWidget = 577;
                this.cardTwoIconWidget = 659;
                this.cardTwoNameWidget = 576;
                this.chipWidget = 269;
                this.foldWidget = 266;
                this.checkWidget = 265;
                this.actionWidget = 285;
                this.labelWidget = 251;
                this.betLabelWidget = 637;
                this.potWidget = 255;
                this.raiseWidget = 596;
                this.raiseValueWidget = 599;
                break;
            case 4:
                this.seatWidget = 354;
                this.nameWidget = 405;
                this.stackWidget = 404;
                this.buttonWidget = 355;
                this.betWidget = 366;
                this.cardOneWidget = 356;
                this.cardTwoWidget = 548;
                this.cardOneValueWidget = 552;
                this.cardOneIconWidget = 654;
                this.cardOneNameWidget = 551;
                this.cardThreeWidget = 361;
                this.cardFourWidget = 553;
                this.cardTwoValueWidget = 557;
                this.cardTwoIconWidget = 655;
                this.cardTwoNameWidget = 556;
                this.chipWidget = 353;
                this.foldWidget = 350;
                this.checkWidget = 349;
                this.actionWidget = 369;
                this.labelWidget = 335;
                this.betLabelWidget = 639;
                this.potWidget = 339;
                this.raiseWidget = 602;
                this.raiseValueWidget = 605;
                break;
            case 5:
                this.seatWidget = 440;
                this.nameWidget = 407;
                this.stackWidget = 406;
                this.buttonWidget = 439;
                this.betWidget = 451;
                this.cardOneWidget = 441;
                this.cardTwoWidget = 558;
                this.cardOneValueWidget = 562;
                this.cardOneIconWidget = 656;
                this.cardOneNameWidget = 561;
                this.cardThreeWidget = 446;
                this.cardFourWidget = 563;
                this.cardTwoValueWidget = 567;
                this.cardTwoIconWidget = 657;
                this.cardTwoNameWidget = 566;
                this.chipWidget = 438;
                this.foldWidget = 435;
                this.checkWidget = 434;
                this.actionWidget = 454;
                this.labelWidget = 420;
                this.betLabelWidget = 641;
                this.potWidget = 424;
                this.raiseWidget = 608;
                this.raiseValueWidget = 611;
        }
        // Plays the seat's prompt animation once the widget ids are known.
        showPrompt();
    }

    /**
     * Plays one animation chosen by seatType; values outside 0..5 play nothing.
     */
    public final void showPrompt() {
        switch (this.seatType) {
            case 0:
                this.game.playAnimation((short) 460);
                break;
            case 1:
                this.game.playAnimation((short) 373);
                break;
            case 2:
                this.game.playAnimation((short) 289);
                break;
            case 3:
                this.game.playAnimation((short) 247);
                break;
            case 4:
                this.game.playAnimation((short) 331);
                break;
            case 5:
                this.game.playAnimation((short) 416);
        }
    }

    /**
     * Seats a player: stores name, kind and chips, clears the bet total and hole cards, marks the
     * turn active and not betting, state 0, then shows the seat widgets and draws the seat.
     */
    public final void seat(String name, byte kind, int chips, int bet) {
        this.playerName = name;
        this.kind = kind;
        if (this.kind == 2) {
            this.seatView = new SeatView(this);
        }
        this.chipTotal = chips;
        this.betTotal = 0;
        this.cardIndex = 0;
        // Clears only the first maxCards slots, the ones addCard can fill.
        for (byte i = 0; i < this.maxCards; i = (byte) (i + 1)) {
            this.holeCardSlots[i] = -1;
        }
        this.turnActive = true;
        this.betting = false;
        this.state = 0;
        this.game.showWidget(this.seatWidget);
        this.game.showWidget(this.buttonWidget);
        this.game.showWidget(this.betWidget);
        // A bet of -1 means choose an icon: the local seat (type 0) uses the session's icon,
        // others a random one; any other value is used as the icon index directly.
        if (bet == -1) {
            if (this.seatType == 0) {
                // 9999 is the session's "no icon selected" value, which falls back to defaultIcon.
                if (this.game.session.selectedIcon != 9999) {
                    this.betAmount = this.game.session.selectedIcon;
                } else {
                    this.betAmount = this.game.session.defaultIcon;
                }
            } else {
                this.betAmount = Deck.randomInt(12);
            }
        } else {
            this.betAmount = bet;
        }
        // Forced refresh so the hole-card widgets start hidden even though betting is false
        // anyway.
        refresh(true);
        this.game.setText(this.betLabelWidget, new String(""));
        this.game.playAnimation((short) 79);
    }

    /**
     * Redraws name, stack and icon. Card widgets are hidden when forced, when not betting or when
     * folded (state 1); otherwise each hole card with a code in 0..51 is shown.
     */
    public final void refresh(boolean force) {
        // While screen 9 is up and its PokerTable controller is suspended, nothing is redrawn. On
        // screen 9 the controller must be a PokerTable, or the cast throws.
        if ((this.game.session.screenId == 9) && (((PokerTable) this.game.session.screen.controller).suspended)) {
            return;
        }
        if ((force) || (!this.betting) || (this.state == 1)) {
            this.game.hideWidget(this.cardOneWidget);
            this.game.hideWidget(this.cardThreeWidget);
            this.game.hideWidget(this.cardTwoWidget);
            this.game.hideWidget(this.cardFourWidget);
        } else {
            // A card slot counts only if it holds 0..51, so -1 from seat or fold keeps the widget
            // unchanged.
            if ((this.holeCardSlots[0] > -1) && (this.holeCardSlots[0] < 52)) {
                this.game.showWidget(this.cardOneWidget);
            }
            if ((this.holeCardSlots[1] > -1) && (this.holeCardSlots[1] < 52)) {
                this.game.showWidget(this.cardThreeWidget);
            }
        }
        this.game.setText(this.nameWidget, this.playerName);
        this.game.setText(this.stackWidget, this.game.formatAmount(this.chipTotal));
        int iconIndex;
        // Same icon rule as seat: session icon for type 0 (9999 meaning use defaultIcon),
        // betAmount for the others.
        if (this.seatType == 0) {
            if (this.game.session.selectedIcon != 9999) {
                iconIndex = this.game.session.selectedIcon;
            } else {
                iconIndex = this.game.session.defaultIcon;
            }
        } else {
            iconIndex = this.betAmount;
        }
        this.game.setImage(this.betWidget, iconName(iconIndex));
    }

    /**
     * Copies the widget data as syncCardWidgets does, then plays the fold widget's animation.
     */
    public final void finishTurn() {
        syncCardWidgets();
        this.game.playAnimation(this.foldWidget);
    }

    /**
     * Copies between slots of a widget's widgetData record: for seats other than 0 slot +1 goes to
     * +3 of chipWidget. For seat 0 slot +3 goes to +1 of widget 178 and slot +1 to +3 of widget
     * 179. A chipWidget of 0 (unknown seatType) skips both.
     */
    private void syncCardWidgets() {
        if ((this.chipWidget > 0) && (this.seatType != 0)) {
            this.game.widgetData[(this.game.widgetIndex(this.chipWidget) + 3)] = this.game.widgetData[(this.game.widgetIndex(this.chipWidget) + 1)];
        } else if ((this.chipWidget > 0) && (this.seatType == 0)) {
            this.game.widgetData[(this.game.widgetIndex(178) + 1)] = this.game.widgetData[(this.game.widgetIndex(178) + 3)];
            this.game.widgetData[(this.game.widgetIndex(179) + 3)] = this.game.widgetData[(this.game.widgetIndex(179) + 1)];
        }
    }

    /**
     * Adds chips to the stack and redraws it; a negative amount subtracts, with no lower bound
     * here.
     */
    public final void addChips(int chips) {
        this.chipTotal += chips;
        this.game.setText(this.stackWidget, this.game.formatAmount(this.chipTotal));
    }

    /**
     * Drops the seat from the hand: state 1, not betting, hole-card slots cleared and every card
     * widget hidden.
     */
    public final void fold() {
        this.state = 1;
        this.betting = false;
        this.pendingAction = -1;
        this.holeCardSlots[0] = -1;
        this.holeCardSlots[1] = -1;
        // With the session's keepCards set, cardIndex keeps its count, so addCard still sees the
        // cards already dealt.
        if (!this.game.session.keepCards) {
            this.cardIndex = 0;
        }
        this.game.hideWidget(this.cardOneWidget);
        this.game.hideWidget(this.cardThreeWidget);
        this.game.hideWidget(this.cardTwoWidget);
        this.game.hideWidget(this.cardFourWidget);
    }

    /**
     * Deals one hole card; it is ignored unless the seat is betting and fewer than maxCards cards
     * are held.
     */
    public final void addCard(int card, boolean show) {
        if ((this.cardIndex >= this.maxCards) || (!this.betting)) {
            return;
        }
        byte rank;
        byte suit;
        // Example: card 38 goes into the current slot, then rank 38 % 13 = 12 and suit 38 / 13 =
        // 2, the heart.
        this.holeCardSlots[(this.cardIndex++)] = (byte) card;
        rank = (byte) (card % 13);
        suit = (byte) (card / 13);
        // After the increment, 1 means the first card, which fills the card-one widgets; 2 or more
        // fills the card-two widgets.
        if (this.cardIndex == 1) {
            this.game.setText(this.cardOneIconWidget, Deck.rankLabel(rank, this.game));
            // Suits 0 and 1 get color 0,0,0 and suits 2 and 3 get 255,0,0, as on the board.
            if ((suit == 0) || (suit == 1)) {
                this.game.setColor(0, 0, 0, this.game.widgetIndex(this.cardOneValueWidget));
            } else {
                this.game.setColor(255, 0, 0, this.game.widgetIndex(this.cardOneValueWidget));
            }
            switch (suit) {
                case 0:
                    this.game.setImage(this.cardOneNameWidget, "spade");
                    break;
                case 1:
                    this.game.setImage(this.cardOneNameWidget, "club");
                    break;
                case 2:
                    this.game.setImage(this.cardOneNameWidget, "heart");
                    break;
                case 3:
                    this.game.setImage(this.cardOneNameWidget, "diamond");
            }
        } else if (this.cardIndex >= 2) {
            this.game.setText(this.cardTwoIconWidget, Deck.rankLabel(rank, this.game));
            if ((suit == 0) || (suit == 1)) {
                this.game.setColor(0, 0, 0, this.game.widgetIndex(this.cardTwoValueWidget));
            } else {
                this.game.setColor(255, 0, 0, this.game.widgetIndex(this.cardTwoValueWidget));
            }
            switch (suit) {
                case 0:
                    this.game.setImage(this.cardTwoNameWidget, "spade");
                    break;
                case 1:
                    this.game.setImage(this.cardTwoNameWidget, "club");
                    break;
                case 2:
                    this.game.setImage(this.cardTwoNameWidget, "heart");
                    break;
                case 3:
                    this.game.setImage(this.cardTwoNameWidget, "diamond");
            }
        }

        // Picks this seat's two animation widgets for the first or the second card; a seatType
        // outside 0..5 leaves both at 0.
        int prevCardSlot = 0;
        int midCardWidget = 0;
        switch (this.seatType) {
            case 0:
                prevCardSlot = this.cardIndex == 1 ? 475 : 482;
                midCardWidget = this.cardIndex == 1 ? 476 : 483;
                break;
            case 1:
                prevCardSlot = this.cardIndex == 1 ? 402 : 407;
                midCardWidget = this.cardIndex == 1 ? 403 : 408;
                break;
            case 2:
                prevCardSlot = this.cardIndex == 1 ? 317 : 322;
                midCardWidget = this.cardIndex == 1 ? 318 : 323;
                break;
            case 3:
                prevCardSlot = this.cardIndex == 1 ? 275 : 280;
                midCardWidget = this.cardIndex == 1 ? 276 : 281;
                break;
            case 4:
                prevCardSlot = this.cardIndex == 1 ? 359 : 364;
                midCardWidget = this.cardIndex == 1 ? 360 : 365;
                break;
            case 5:
                prevCardSlot = this.cardIndex == 1 ? 444 : 449;
                midCardWidget = this.cardIndex == 1 ? 445 : 450;
        }

        if (!this.betting) {
            return;
        }
        // A shown card plays both animations; a hidden one just shows cardOneWidget and
        // cardThreeWidget, whatever the card count.
        if (show) {
            this.game.playAnimation((short) prevCardSlot);
            this.game.playAnimation((short) midCardWidget);
        } else {
            this.game.showWidget(this.cardOneWidget);
            this.game.showWidget(this.cardThreeWidget);
        }
    }

    /**
     * Shows the plate for the current state with the amount, then plays the check and pot
     * animations; states without a plate change nothing.
     */
    public final void commitBet(int chips) {
        String betPlate;
        // betLabel has already set the bet text and any seat-0 animation before this image is set.
        if ((betPlate = betLabel(chips)) != null) {
            GameEngine.getInstance().setImage(this.labelWidget, betPlate);
            // Seat 0 skips the widget-data copy here.
            if (this.seatType != 0) {
                syncCardWidgets();
            }
            this.game.playAnimation(this.checkWidget);
            this.game.playAnimation(this.potWidget);
        }
    }

    /**
     * Returns the plate image name for the current state and, as a side effect, sets the bet text
     * and, for seat 0, plays a state animation. Any state other than 1, 3, 4, 6, 7 or 8 returns
     * null with no effect.
     */
    public final String betLabel(int chips) {
        String ret = null;
        switch (this.state) {
            case 1:
                ret = "fold_bet_plate";
                this.game.setText(this.betLabelWidget, this.game.texts[12]);
                if (this.seatType == 0) {
                    this.game.playAnimation((short) 76);
                }
                break;
            case 3:
            case 4:
                ret = "check_bet_plate";
                if (this.seatType == 0) {
                    this.game.playAnimation((short) 73);
                }
                // A check or call of 0 or less shows texts[10] instead of an amount.
                if (chips <= 0) {
                    this.game.setText(this.betLabelWidget, this.game.texts[10]);
                    break;
                }
                this.game.setText(this.betLabelWidget, this.game.formatAmount(chips));
                break;
            case 6:
            case 7:
            case 8:
                ret = "raise_bet_plate";
                if (this.seatType == 0) {
                    this.game.playAnimation((short) 80);
                }
                // Example: state 7 with chips 250 returns "raise_bet_plate" and shows
                // formatAmount(250).
                this.game.setText(this.betLabelWidget, this.game.formatAmount(chips));
        }
        return ret;
    }

    /**
     * Maps an icon index 0..12 to an image name.
     */
    public static String iconName(int betAmount) {
        Object unused = null;
        String iconId;
        switch (betAmount) {
            case 0:
                iconId = "diamond_icon";
                break;
            case 1:
                iconId = "club_icon";
                break;
            case 2:
                iconId = "heart_icon";
                break;
            case 3:
                iconId = "spade_icon";
                break;
            case 4:
                iconId = "biohazard_icon";
                break;
            case 5:
                iconId = "nuclear_icon";
                break;
            case 6:
                iconId = "seven_icon";
                break;
            case 7:
                iconId = "pig_icon";
                break;
            case 8:
                iconId = "lightning_icon";
                break;
            case 9:
                iconId = "eightball_icon";
                break;
            case 10:
                iconId = "chip_icon";
                break;
            case 11:
                iconId = "clover_icon";
                break;
            case 12:
                iconId = "phil_player_icon";
                break;
            // Any index outside 0..12 falls back to the same image as 0.
            default:
                iconId = "diamond_icon";
        }
        return iconId;
    }
}
