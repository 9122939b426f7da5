package com.meldador.achievements;

public final class SidePot
{

    public SidePot(PlayerSeat playerSeat)
    {
        seat = playerSeat;
    }

    // Pre-flop decision: -1 folds, 0 checks, otherwise the chips to put in now
    public final int capAmount()
    {
        HandState2 table = seat.table;
        int toCall = table.amountToCall(seat.seatType);
        byte first = seat.playerCards[0];
        byte second = seat.playerCards[1];
        // A negative byte in either card slot skips the hand evaluation and goes straight to fold,
        // which checks when there is nothing to call.
        if((first < 0) || (second < 0))
            return fold(toCall);
        // Rank is the card modulo 13 and suit is the card divided by 13. For example, cards 26 and
        // 39 are both rank 0, so they form a pair.
        int high = first % 13;
        int low = second % 13;
        if(low > high)
        {
            int swap = high;
            high = low;
            low = swap;
        }
        // Example: ranks 12 and 11 of one suit give 24+11 = 35, plus 2 for suited and 1 for
        // connected, making 38, which raises. A pair of rank 2 gives 6+20+2 = 28, which calls.
        int strength = high * 2 + low;
        if(high == low)
            strength += 20 + low;
        if(first / 13 == second / 13)
            strength += 2;
        if(high - low == 1)
            strength++;
        if(strength >= 35)
            return raise(toCall, table.bigBlind * 2);
        // A medium hand calls only while the call costs at most a quarter of the stack.
        if((strength >= 24) && (toCall * 4 <= seat.stack))
            return toCall;
        return fold(toCall);
    }

    // Decision after the flop, from the hand the table evaluated for this seat
    public final int capAmountAlt()
    {
        HandState2 table = seat.table;
        int toCall = table.amountToCall(seat.seatType);
        int rank = seat.hand.rankValue;
        // The raise size is half the high bet, at least one big blind, rounded down to whole big
        // blinds. With a big blind of 100, a high bet of 350 gives 100 and a high bet of 500 gives
        // 200.
        int extra = table.highBet / 2;
        if(extra < table.bigBlind)
            extra = table.bigBlind;
        extra -= extra % table.bigBlind;
        if(rank >= 3)
            return raise(toCall, extra);
        if(rank == 2)
        {
            if(toCall == 0)
                return raise(toCall, extra);
            return toCall;
        }
        // A single-rank hand calls only when the call is at most a third of the high bet.
        if((rank == 1) && (toCall * 3 <= table.highBet))
            return toCall;
        if((toCall > 0) && (toCall * 3 <= table.highBet) && (table.board.cardCount == 3))
        {
            // a flush or straight draw on the flop is worth a small call
            byte cards[] = new byte[5];
            cards[0] = seat.playerCards[0];
            cards[1] = seat.playerCards[1];
            cards[2] = table.board.cards[0];
            cards[3] = table.board.cards[1];
            cards[4] = table.board.cards[2];
            HandState odds = new HandState(table.engine);
            if((odds.flushOdds(cards, 1) >= 30000) || (odds.straightOdds(cards, 1, false) >= 30000))
                return toCall;
        }
        return fold(toCall);
    }

    private int fold(int toCall)
    {
        if(toCall > 0)
            return -1;
        return 0;
    }

    // Raises by extra chips above the call, once per betting round; the table rounds
    // raises down to whole big blinds, so a raise it would refuse becomes a call
    private int raise(int toCall, int extra)
    {
        HandState2 table = seat.table;
        // In phases 6 and 7 any raise is turned into a call.
        if((seat.phase == 6) || (seat.phase == 7))
            return toCall;
        int amount = toCall + extra;
        if(amount >= seat.stack)
            return seat.stack;
        // Only the part above this round's bet is rounded, and only when it exceeds one big blind.
        // Example: roundBet 50, amount 370, big blind 100 gives 320, then 300, then 350. The
        // unrounded amount is what gets returned.
        int rounded = amount - seat.roundBet;
        if(rounded > table.bigBlind)
            rounded -= rounded % table.bigBlind;
        rounded += seat.roundBet;
        if((rounded <= table.resultAmount) || (rounded < table.pot))
            return toCall;
        return amount;
    }

    private PlayerSeat seat;
}
