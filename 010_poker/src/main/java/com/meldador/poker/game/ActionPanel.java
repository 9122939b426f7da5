/*
 * Drives one seat's on-screen betting panel at the poker table. The constructor binds the seat
 * number (0 to 5) to a fixed set of scene element ids, and the other methods show, hide, label and
 * animate those elements through the shared Context. A hand starts with begin, which clears the
 * hole cards and leaves the panel inactive. Cards then arrive through dealCard, which takes them
 * only while active is true and fewer than maxCards are held. fold, refresh, addAmount and commit
 * change or redraw the state, bet and labels, and plateTextFor turns the action state into a plate
 * image and text. Seat 0 is handled differently in several places: its icon comes from the room
 * values, and its actions run extra cues.
 */
package com.meldador.poker.game;

import com.meldador.core.Context;
import com.meldador.poker.table.TableScreen;

public final class ActionPanel extends Panel
{

    public Table table;
    public HandView handView;
    /**
     * Seat number, 0 to 5. It selects every element id in the constructor and the cue in playCue;
     * any other value leaves all ids at 0.
     */
    public byte seat;
    /**
     * Action state read by refresh and plateTextFor. begin sets it to 0 and fold sets it to 1.
     * States 3 and 4 give the check plate, and 6 to 8 give the raise plate.
     */
    public int state;
    /**
     * Number of hole cards dealt so far, which is also the next free slot in holeCards.
     */
    public byte count;
    /**
     * Card codes 0 to 51, with -1 marking an empty slot; only the first maxCards entries are used.
     */
    public byte[] holeCards;
    public byte[] boardCards;
    public byte position;
    public byte lastIndex;
    public int bet;
    public int stack;
    public int totalBet;
    public boolean active;
    /**
     * Hole card limit checked by dealCard.
     */
    public byte maxCards;
    public byte rankIndex;
    public byte suitIndex;
    public boolean pending;
    public int amount;
    /**
     * Title text written by refresh and replaced by each call to begin.
     */
    public String plateText;
    public boolean checked;
    public boolean raised;
    public boolean visible;
    public boolean waiting;
    public int lastCard;
    public int pot;
    public byte mode;
    public Seat seatInfo;
    public short showId;
    public short betLabelId;
    public short amountLabelId;
    private short titleId;
    public short revealId;
    public short card1Id;
    public short card1AltId;
    private short rankColorId;
    private short colorId2;
    private short rankImageId;
    private short rankImageId2;
    private short suitTextId;
    private short suitTextId2;
    public short card2Id;
    public short card2AltId;
    private short swapId;
    private short endId;
    private short fadeId;
    public short altLabelId;
    public short textId;
    public short seatLabelId;
    public short seatLabelAltId;
    public short plateTextId;
    public short updateId;

    public ActionPanel(Table tbl, byte seatIndex)
    {
        super(tbl.context);
        // Each array has five slots, but maxCards limits the hole cards actually used to 2.
        holeCards = new byte[5];
        boardCards = new byte[5];
        table = tbl;
        context = table.context;
        seat = seatIndex;
        amount = 0;
        visible = false;
        plateText = context.strings[32];
        lastCard = -1;
        raised = false;
        maxCards = 2;
        active = false;
        pending = false;
        checked = false;
        bet = 0;
        pot = 0;
        position = 0;
        state = 0;
        seatInfo = new Seat(context);
        rankIndex = (byte)CardFormat.randomIndex(5);
        suitIndex = (byte)CardFormat.randomIndex(5);
        handView = null;
        amountLabelId = 0;
        titleId = 0;
        betLabelId = 0;
        card1Id = 0;
        card1AltId = 0;
        rankColorId = 0;
        rankImageId = 0;
        suitTextId = 0;
        card2Id = 0;
        card2AltId = 0;
        colorId2 = 0;
        rankImageId2 = 0;
        suitTextId2 = 0;
        swapId = 0;
        endId = 0;
        fadeId = 0;
        altLabelId = 0;
        textId = 0;
        plateTextId = 0;
        updateId = 0;
        seatLabelId = 0;
        seatLabelAltId = 0;
        // Picks this seat's element ids. A seat outside 0 to 5 keeps every id at 0, so later show,
        // hide and text calls all target id 0.
        switch(seat)
        {
        default:
            break;

        case 0: // '\0'
            showId = 457;
            titleId = 397;
            betLabelId = 396;
            revealId = 458;
            amountLabelId = 473;
            card1Id = 459;
            card1AltId = 459;
            rankColorId = 465;
            rankImageId = 643;
            suitTextId = 464;
            card2Id = 466;
            card2AltId = 466;
            colorId2 = 472;
            rankImageId2 = 644;
            suitTextId2 = 471;
            swapId = 151;
            endId = 156;
            fadeId = 155;
            altLabelId = 476;
            textId = 449;
            plateTextId = 642;
            updateId = 453;
            seatLabelId = 565;
            seatLabelAltId = 568;
            break;

        case 1: // '\001'
            showId = 384;
            titleId = 399;
            betLabelId = 398;
            revealId = 385;
            amountLabelId = 396;
            card1Id = 386;
            card1AltId = 515;
            rankColorId = 519;
            rankImageId = 650;
            suitTextId = 518;
            card2Id = 391;
            card2AltId = 520;
            colorId2 = 524;
            rankImageId2 = 651;
            suitTextId2 = 523;
            swapId = 383;
            endId = 380;
            fadeId = 379;
            altLabelId = 399;
            textId = 364;
            plateTextId = 640;
            updateId = 368;
            seatLabelId = 571;
            seatLabelAltId = 574;
            break;

        case 2: // '\002'
            showId = 299;
            titleId = 401;
            betLabelId = 400;
            revealId = 300;
            amountLabelId = 311;
            card1Id = 301;
            card1AltId = 525;
            rankColorId = 529;
            rankImageId = 652;
            suitTextId = 528;
            card2Id = 306;
            card2AltId = 530;
            colorId2 = 534;
            rankImageId2 = 653;
            suitTextId2 = 533;
            swapId = 298;
            endId = 295;
            fadeId = 294;
            altLabelId = 314;
            textId = 280;
            plateTextId = 638;
            updateId = 284;
            seatLabelId = 577;
            seatLabelAltId = 580;
            break;

        case 3: // '\003'
            showId = 257;
            titleId = 403;
            betLabelId = 402;
            revealId = 258;
            amountLabelId = 269;
            card1Id = 259;
            card1AltId = 555;
            rankColorId = 559;
            rankImageId = 658;
            suitTextId = 558;
            card2Id = 264;
            card2AltId = 560;
            colorId2 = 564;
            rankImageId2 = 659;
            suitTextId2 = 563;
            swapId = 256;
            endId = 253;
            fadeId = 252;
            altLabelId = 272;
            textId = 238;
            plateTextId = 637;
            updateId = 242;
            seatLabelId = 583;
            seatLabelAltId = 586;
            break;

        case 4: // '\004'
            showId = 341;
            titleId = 405;
            betLabelId = 404;
            revealId = 342;
            amountLabelId = 353;
            card1Id = 343;
            card1AltId = 535;
            rankColorId = 539;
            rankImageId = 654;
            suitTextId = 538;
            card2Id = 348;
            card2AltId = 540;
            colorId2 = 544;
            rankImageId2 = 655;
            suitTextId2 = 543;
            swapId = 340;
            endId = 337;
            fadeId = 336;
            altLabelId = 356;
            textId = 322;
            plateTextId = 639;
            updateId = 326;
            seatLabelId = 589;
            seatLabelAltId = 592;
            break;

        case 5: // '\005'
            showId = 427;
            titleId = 407;
            betLabelId = 406;
            revealId = 426;
            amountLabelId = 438;
            card1Id = 428;
            card1AltId = 545;
            rankColorId = 549;
            rankImageId = 656;
            suitTextId = 548;
            card2Id = 433;
            card2AltId = 550;
            colorId2 = 554;
            rankImageId2 = 657;
            suitTextId2 = 553;
            swapId = 425;
            endId = 422;
            fadeId = 421;
            altLabelId = 441;
            textId = 407;
            plateTextId = 641;
            updateId = 411;
            seatLabelId = 595;
            seatLabelAltId = 598;
            break;
        }
        // Runs the seat's cue once all ids are set.
        playCue();
    }

    /**
     * Runs the seat-specific cue; a seat outside 0 to 5 runs nothing.
     */
    public final void playCue()
    {
        switch(seat)
        {
        case 0: // '\0'
            context.run((short)447);
            break;

        case 1: // '\001'
            context.run((short)360);
            break;

        case 2: // '\002'
            context.run((short)276);
            break;

        case 3: // '\003'
            context.run((short)234);
            break;

        case 4: // '\004'
            context.run((short)318);
            break;

        case 5: // '\005'
            context.run((short)403);
            break;
        }
    }

    /**
     * Resets the panel for a new hand. A startAmount of -1 means the icon value is chosen here:
     * seat 0 takes roomA, or roomB when roomA holds 9999, and other seats take
     * CardFormat.randomIndex(12). Mode 2 also builds a new HandView; other modes keep the previous
     * one.
     */
    public final void begin(String plate, byte newMode, int startBet, int startAmount)
    {
        plateText = plate;
        mode = newMode;
        if(mode == 2)
            handView = new HandView(this);
        bet = startBet;
        // The chained assignment clears both count and pot. count must be 0 before dealCard starts
        // filling holeCards from slot 0.
        pot = count = 0;
        for(byte idx = 0; idx < maxCards; idx++)
            holeCards[idx] = -1;

        pending = true;
        // active stays false here, so dealCard refuses cards until some other step sets it.
        active = false;
        state = 0;
        context.show(showId);
        context.show(revealId);
        context.show(amountLabelId);
        if(startAmount == -1)
        {
            if(seat == 0)
            {
                if(context.state.roomA != 9999)
                    amount = context.state.roomA;
                else
                    amount = context.state.roomB;
            } else
            {
                amount = CardFormat.randomIndex(12);
            }
        } else
        {
            amount = startAmount;
        }
        // A forced refresh hides all card elements, since no cards are held yet.
        refresh(true);
        // Clears the plate text left over from the previous hand's action.
        context.setText(plateTextId, new String(""));
        context.run((short)67);
    }

    /**
     * Redraws the cards, title, bet and icon, and does nothing while the table screen (screen type
     * 9) has its menu open. Cards are hidden when the call is forced, the seat is inactive, or it
     * has folded (state 1). Otherwise each of the two card elements is shown only if its slot
     * holds a valid code 0 to 51, so a slot still at -1 keeps its current visibility.
     */
    public final void refresh(boolean force)
    {
        if(context.state.screenType == 9 && ((TableScreen)context.state.holder.screen).inMenu)
            return;
        if(force || !active || state == 1)
        {
            context.hide(card1Id);
            context.hide(card2Id);
            context.hide(card1AltId);
            context.hide(card2AltId);
        } else
        {
            if(holeCards[0] > -1 && holeCards[0] < 52)
                context.show(card1Id);
            if(holeCards[1] > -1 && holeCards[1] < 52)
                context.show(card2Id);
        }
        context.setText(titleId, plateText);
        context.setText(betLabelId, context.formatNumber(bet));
        int value = amount;
        // Seat 0 ignores amount and shows the room value instead, using roomB when roomA holds
        // 9999; this is the same rule begin applies.
        if(seat == 0)
            if(context.state.roomA != 9999)
                value = context.state.roomA;
            else
                value = context.state.roomB;
        context.setImage(amountLabelId, iconName(value));
    }

    /**
     * Ends the seat's turn by doing the data swap first and then running the seat's end cue.
     */
    public final void finish()
    {
        swapCards();
        context.run(endId);
    }

    /**
     * Copies one word of an element's data entry onto another. Seats other than 0 copy offset 1
     * into offset 3 of their own swapId entry. Seat 0 instead copies offset 3 into offset 1 of
     * entry 165, and offset 1 into offset 3 of entry 166. A swapId of 0, which an unknown seat
     * has, skips both branches.
     */
    private void swapCards()
    {
        if(swapId > 0 && seat != 0)
            context.data[context.indexOf((int)swapId) + 3] = context.data[context.indexOf((int)swapId) + 1];
        else
        if(swapId > 0 && seat == 0)
        {
            context.data[context.indexOf(165) + 1] = context.data[context.indexOf(165) + 3];
            context.data[context.indexOf(166) + 3] = context.data[context.indexOf(166) + 1];
        }
    }

    /**
     * Adds to the bet with no upper bound and relabels it; a negative value lowers the bet.
     */
    public final void addAmount(int add)
    {
        bet += add;
        context.setText(betLabelId, context.formatNumber(bet));
    }

    /**
     * Marks the seat folded (state 1) and inactive, which makes refresh hide its cards and
     * dealCard ignore new ones. count resets only when keepSeat is off; otherwise it keeps the
     * number already dealt.
     */
    public final void fold()
    {
        state = 1;
        active = false;
        lastIndex = -1;
        holeCards[0] = holeCards[1] = -1;
        if(!context.state.keepSeat)
            count = 0;
        context.hide(card1Id);
        context.hide(card2Id);
        context.hide(card1AltId);
        context.hide(card2AltId);
    }

    /**
     * Stores the next hole card and draws its rank, color and suit into the first or second card
     * slot, chosen by count after the increment. For example, card 27 gives rank 1 and suit 2, so
     * it gets the heart image and red color. show set to true plays the seat's two reveal cues for
     * that card; false shows both card elements at once.
     */
    public final void dealCard(int card, boolean show)
    {
        short show_id1 = 0;
        short show_id2 = 0;
        // Extra cards, and cards for an inactive or folded seat, are dropped without error.
        if(count >= maxCards || !active)
            return;
        holeCards[count++] = (byte)card;
        // cards are numbered 0..51: rank = card % 13, suit = card / 13
        byte rank = (byte)(card % 13);
        int suit = (byte)(card / 13);
        // Suits 0 and 1 (spade, club) are drawn black and suits 2 and 3 red. A code of 52 or more
        // gives suit 4, which sets no suit image.
        boolean is_black = suit == 0 || suit == 1;
        if(count == 1)
        {
            context.setText(rankImageId, CardFormat.cardImage(rank, context));
            if(is_black)
                context.setColor(0, 0, 0, context.indexOf((int)rankColorId));
            else
                context.setColor(255, 0, 0, context.indexOf((int)rankColorId));
            switch(suit)
            {
            case 0: // '\0'
                context.setImage(suitTextId, "spade");
                break;

            case 1: // '\001'
                context.setImage(suitTextId, "club");
                break;

            case 2: // '\002'
                context.setImage(suitTextId, "heart");
                break;

            case 3: // '\003'
                context.setImage(suitTextId, "diamond");
                break;
            }
        } else
        if(count >= 2)
        {
            context.setText(rankImageId2, CardFormat.cardImage(rank, context));
            if(is_black)
                context.setColor(0, 0, 0, context.indexOf((int)colorId2));
            else
                context.setColor(255, 0, 0, context.indexOf((int)colorId2));
            switch(suit)
            {
            case 0: // '\0'
                context.setImage(suitTextId2, "spade");
                break;

            case 1: // '\001'
                context.setImage(suitTextId2, "club");
                break;

            case 2: // '\002'
                context.setImage(suitTextId2, "heart");
                break;

            case 3: // '\003'
                context.setImage(suitTextId2, "diamond");
                break;
            }
        }
        // Picks the cue pair for this seat and card: the first card gets the lower pair of ids and
        // the second card the higher pair. An unknown seat leaves both ids at 0.
        switch(seat)
        {
        case 0: // '\0'
            show_id1 = (short)(count != 1 ? 469 : 462);
            show_id2 = (short)(count != 1 ? 470 : 463);
            break;

        case 1: // '\001'
            show_id1 = (short)(count != 1 ? 394 : 389);
            show_id2 = (short)(count != 1 ? 395 : 390);
            break;

        case 2: // '\002'
            show_id1 = (short)(count != 1 ? 309 : 304);
            show_id2 = (short)(count != 1 ? 310 : 305);
            break;

        case 3: // '\003'
            show_id1 = (short)(count != 1 ? 267 : 262);
            show_id2 = (short)(count != 1 ? 268 : 263);
            break;

        case 4: // '\004'
            show_id1 = (short)(count != 1 ? 351 : 346);
            show_id2 = (short)(count != 1 ? 352 : 347);
            break;

        case 5: // '\005'
            show_id1 = (short)(count != 1 ? 436 : 431);
            show_id2 = (short)(count != 1 ? 437 : 432);
            break;
        }
        if(!active)
            return;
        if(show)
        {
            context.run(show_id1);
            context.run(show_id2);
            return;
        } else
        {
            context.show(card1Id);
            context.show(card2Id);
            return;
        }
    }

    /**
     * Shows the action plate for the current state. When plateTextFor returns null, for a state
     * with no plate, nothing else happens. Otherwise the plate image is set, seats other than 0
     * run the data swap, and then the fade and update cues run in that order.
     */
    public final void commit(int amt)
    {
        String image;
        if((image = plateTextFor(amt)) != null)
        {
            Context.instance().setImage(textId, image);
            if(seat != 0)
                swapCards();
            context.run(fadeId);
            context.run(updateId);
        }
    }

    /**
     * Chooses the plate image for the current state and writes the plate text as a side effect,
     * which commit then displays. In check states, an amt of 0 or less shows strings[10] instead
     * of a number: state 3 with amt 0 shows that text, while amt 200 shows the formatted 200.
     * Raise states always show the amount, and seat 0 also runs a cue for each action.
     */
    public final String plateTextFor(int amt)
    {
        String image = null;
        switch(state)
        {
        // States with no plate return null and leave the plate text unchanged.
        default:
            return image;

        case 1: // '\001'
            image = "fold_bet_plate";
            context.setText(plateTextId, context.strings[12]);
            if(seat == 0)
                context.run((short)64);
            return image;

        case 3: // '\003'
        case 4: // '\004'
            image = "check_bet_plate";
            if(seat == 0)
                context.run((short)61);
            if(amt <= 0)
            {
                context.setText(plateTextId, context.strings[10]);
                return image;
            }
            break;

        case 6: // '\006'
        case 7: // '\007'
        case 8: // '\b'
            image = "raise_bet_plate";
            if(seat == 0)
                context.run((short)68);
            break;
        }
        context.setText(plateTextId, context.formatNumber(amt));
        return image;
    }

    /**
     * Maps a value from 0 to 12 to an icon name; any other value falls back to the same icon as 0.
     */
    public static String iconName(int i)
    {
        String icon = null;
        switch(i)
        {
        case 0: // '\0'
            icon = "diamond_icon";
            break;

        case 1: // '\001'
            icon = "club_icon";
            break;

        case 2: // '\002'
            icon = "heart_icon";
            break;

        case 3: // '\003'
            icon = "spade_icon";
            break;

        case 4: // '\004'
            icon = "biohazard_icon";
            break;

        case 5: // '\005'
            icon = "nuclear_icon";
            break;

        case 6: // '\006'
            icon = "seven_icon";
            break;

        case 7: // '\007'
            icon = "pig_icon";
            break;

        case 8: // '\b'
            icon = "lightning_icon";
            break;

        case 9: // '\t'
            icon = "eightball_icon";
            break;

        case 10: // '\n'
            icon = "chip_icon";
            break;

        case 11: // '\013'
            icon = "clover_icon";
            break;

        case 12: // '\f'
            icon = "phil_player_icon";
            break;

        default:
            icon = "diamond_icon";
            break;
        }
        return icon;
    }
}
