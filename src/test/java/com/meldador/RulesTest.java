/*
 * Builds poker tables on the live engine through Phone's reflection helpers and checks the rules
 * on them. Each test makes a fresh HandState2 with table(), seats players with seat(), lays cards
 * with board() and bets with bets(), then calls the table's own methods under the game lock
 * through p.run and reads the fields they write. The @BeforeClass boot starts the emulator once
 * per JVM and waits for the controller's rules, so every test runs against a live engine. cards()
 * turns text such as "Ah Kd" into the program's card bytes.
 */
package com.meldador;

import static com.meldador.Phone.call;
import static com.meldador.Phone.get;
import static com.meldador.Phone.num;
import static com.meldador.Phone.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The poker rules the jobs rest on, on the running program's own table model (achievements.HandState2 with its
 * seats, HandState and the computer player SidePot), made on the live engine. Cards: "As" = ace of spades;
 * the program's card is suit * 13 + rank, rank 0 = two .. 12 = ace, suits s c h d.
 */
public class RulesTest {
    /**
     * Set once in boot and read by every helper below; all tests share the one running program.
     */
    private static Phone p;

    @BeforeClass
    public static void boot() throws Exception {
        p = Phone.start();
        // Polls world().rules until it is set; waitFor ignores the NullPointerException thrown
        // while the world is not yet built and fails after 10 s.
        p.waitFor("the table rules", () -> get(p.world(), "rules") != null);
    }

    // ------------------------------------------------------------------ hand ranking and odds

    @Test
    public void showdownRanksHandsAndBreaksTies() throws Exception {
        // winner() returns the compare result, which these assertions read as 0 for seat 0, 1 for
        // seat 1 and -1 for a split.
        assertEquals("flush beats straight", 0, winner("Ah 2h", "Kd Qc", "9h 8h Jh Ts 3c"));
        assertEquals("full house beats flush", 1, winner("Ah 2h", "9c 9d", "9h 8h Jh 8s 3h"));
        // Seat 0 makes the wheel A-2-3-4-5 with the board's 3 4 5; seat 1 makes 2-6, so the higher
        // straight must win although it holds no ace.
        assertEquals("six-high straight beats the wheel", 1, winner("Ac 2d", "6c 2s", "3h 4s 5d Kc Kh"));
        assertEquals("ace-high straight beats king-high", 0, winner("Ac 3d", "9c 3s", "Ts Jd Qh Kc 2h"));
        assertEquals("two pair: the kicker decides", 0, winner("Ac 3d", "Qc 3s", "Ts Td 8h 8c 2h"));
        assertEquals("both play the board: split", -1, winner("2c 3d", "2s 4c", "As Ks Qd Jh Tc"));
        assertEquals("steel wheel loses to six-high straight flush", 1, winner("Ah 2d", "6h 7c", "2h 3h 4h 5h Kc"));
        // A single seat with beginTurn evaluates its hand, and the rank is read from the seat's
        // hand object, where 9 is the top rank.
        Object t = table();
        seat(t, 0, "Ah Kh", 100);
        board(t, "Qh Jh Th 2c 3d");
        p.run(t, "beginTurn", 0);
        assertEquals("royal flush", 9, num(seats(t)[0], "hand.rankValue"));
    }

    @Test
    public void trainerOddsAndStartingHandAdvice() throws Exception {
        // HandState's static methods are called on the class itself, since Phone.call uses the
        // Class when given one.
        Class<?> hs = p.cls("com.meldador.achievements.HandState");
        assertEquals(446, adv(hs, "As Ah"));
        assertEquals(447, adv(hs, "As Ks"));
        assertEquals(448, adv(hs, "As Kd"));
        assertEquals(614, adv(hs, "2s 2d"));
        // Two -1 bytes mean no hole cards dealt.
        assertEquals("no cards yet", 380, ((Number) call(hs, "startingHandIndex", (Object) new byte[] {-1, -1})).intValue());
        // formatPercent takes thousandths of a percent: 100000 is 100%, 12500 (12.5%) rounds to
        // "13%", and 4 is shown as "<1%" while only exactly 0 gives "0%".
        assertEquals("100%", call(hs, "formatPercent", 100000));
        assertEquals("13%", call(hs, "formatPercent", 12500));
        assertEquals("<1%", call(hs, "formatPercent", 4));
        assertEquals("0%", call(hs, "formatPercent", 0));
        // An odds object is built with the engine as its one constructor argument; odds() passes
        // the cards and round 1.
        Object odds = p.make("com.meldador.achievements.HandState", p.engine());
        assertEquals("a made flush", 100000, odds(odds, "flushOdds", "Ah 2h 9h 8h Jh", 1));
        assertEquals("a pair in hand", 100000, odds(odds, "onePairOdds", "Ah Ad 9h 8c Jc", 1));
    }

    // ------------------------------------------------------------------ pots and side pots

    @Test
    public void allInsMakeSidePotsAndOddChipsGoAfterTheDealer() throws Exception {
        // Stacks of 0 make all three seats all-in for their bets.
        Object t = table();
        seat(t, 0, "As Ad", 0);                         // all-in for 100: best hand
        seat(t, 1, "Ks Kd", 0);                         // all-in for 300
        seat(t, 2, "2c 7d", 0);                         // all-in for 300: worst hand
        board(t, "Qh 9h 5c 4s 3d");
        bets(t, 100, 300, 300);
        p.run(t, "collectBets");
        // With bets 100, 300, 300 the main pot is 3 x 100 = 300 and the side pot is 2 x 200 = 400,
        // which only seats 1 and 2 can win.
        int[] pots = (int[]) get(t, "seatPots");
        assertEquals("main pot", 300, pots[0]);
        assertEquals("side pot", 400, pots[1]);
        p.run(t, "awardPots");
        // Seat 0's aces take only the main pot; seat 1's kings beat seat 2 for the side pot.
        assertEquals(300, won(t, 0));
        assertEquals(400, won(t, 1));
        assertEquals(0, won(t, 2));

        t = table();                                    // a split pot with an odd chip
        seat(t, 0, "As 2d", 50);
        seat(t, 1, "Ac 2h", 50);
        seat(t, 2, "7c 8d", 50);
        board(t, "Kh Qh Jc 9s 3d");
        bets(t, 101, 101, 105);
        set(t, "dealer", (byte) 0);
        // Only 101 is matched, so seat 2 gets 4 of its 105 back: 50 + 4 = 54.
        p.run(t, "collectBets");
        assertEquals("chips above the matched bet go back", 54, num(seats(t)[2], "stack"));
        p.run(t, "awardPots");
        // Pot 3 x 101 = 303 is split between the two ace-high hands: 151 each plus the odd chip to
        // seat 1, the first winner after the dealer in seat 0.
        assertEquals(151, won(t, 0));
        assertEquals("the odd chip: the first winner after the dealer", 152, won(t, 1));
        assertEquals(0, won(t, 2));
    }

    // ------------------------------------------------------------------ blinds and the dealer button

    @Test
    public void blindsAndButtonMoveToTheNextSeatWithChips() throws Exception {
        Object t = table();
        seat(t, 0, "2c 3c", 500);
        seat(t, 1, "2d 3d", 500);
        seat(t, 2, "2h 3h", 500);
        seat(t, 4, "2s 3s", 500);                       // seat 3 is empty
        set(t, "bigBlindSeat", (byte) 1);
        // From big blind 1: big blind 2, small blind 1, dealer 0.
        p.run(t, "rotateBlinds");
        assertEquals(2, num(t, "bigBlindSeat"));
        assertEquals(1, num(t, "smallBlindSeat"));
        assertEquals(0, num(t, "dealer"));
        p.run(t, "rotateBlinds");
        // The next seat with chips after 2 is 4, seat 3 being empty.
        assertEquals("the empty seat is skipped", 4, num(t, "bigBlindSeat"));
        assertEquals(2, num(t, "smallBlindSeat"));
        assertEquals(1, num(t, "dealer"));
        set(seats(t)[0], "stack", 0);                   // broke: no blind, no button
        p.run(t, "rotateBlinds");
        // From big blind 4 the search wraps past seat 0, now broke, to seat 1.
        assertEquals(1, num(t, "bigBlindSeat"));
        assertEquals(4, num(t, "smallBlindSeat"));
        assertEquals(2, num(t, "dealer"));
        // With two players the button stays with the small blind, so dealer and small blind are
        // the same seat.
        t = table();                                    // heads-up: the small blind has the button
        seat(t, 0, "2c 3c", 500);
        seat(t, 1, "2d 3d", 500);
        set(t, "bigBlindSeat", (byte) 0);
        p.run(t, "rotateBlinds");
        assertEquals(1, num(t, "bigBlindSeat"));
        assertEquals(0, num(t, "smallBlindSeat"));
        assertEquals(0, num(t, "dealer"));
    }

    // ------------------------------------------------------------------ bets

    @Test
    public void aRaiseOnTopOfOwnBetRaisesTheBetToMatch() throws Exception {
        Object t = table();
        seat(t, 1, "2d 3d", 1000);
        // The bet amounts are multiples of the table's own big blind, so the test holds for any
        // blind size.
        int bb = num(t, "bigBlind");
        set(seats(t)[1], "roundBet", 2 * bb);           // in for 2 big blinds, facing a raise to 4
        set(t, "resultAmount", 4 * bb);
        set(t, "pot", 2 * bb);                          // the smallest raise
        // applyBet returns true and raises resultAmount by the amount added to the seat's round
        // bet: 2 bb already in plus 4 bb gives 6 bb.
        assertTrue((Boolean) p.run(t, "applyBet", 1, 4 * bb));
        assertEquals("4 more on top of 2 is a raise to 6", 6 * bb, num(t, "resultAmount"));
    }

    // ------------------------------------------------------------------ the computer player

    @Test
    public void computerPlayerRaisesStrongHandsAndFoldsTrash() throws Exception {
        Object t = table();
        seat(t, 0, "2c 3c", 1000);
        Object bot = seat(t, 1, "As Ah", 1000);
        Object trash = seat(t, 2, "7d 2s", 1000);
        set(bot, "actionType", (byte) 2);
        set(trash, "actionType", (byte) 2);
        // Each computer player is built over one seat; actionType 2 is set on both seats first.
        Object brainA = p.make("com.meldador.achievements.SidePot", bot);
        Object brainT = p.make("com.meldador.achievements.SidePot", trash);
        int bb = num(t, "bigBlind");
        set(t, "resultAmount", bb);                     // facing the big blind before the flop
        set(t, "pot", bb);
        // capAmount is the pre-flop choice: above the bet means a raise, -1 a fold and 0 a check,
        // as these assertions read it.
        assertTrue("aces raise", ((Number) p.run(brainA, "capAmount")).intValue() > bb);
        assertEquals("seven-deuce folds to a bet", -1, ((Number) p.run(brainT, "capAmount")).intValue());
        set(t, "resultAmount", 0);
        assertEquals("seven-deuce checks for free", 0, ((Number) p.run(brainT, "capAmount")).intValue());
        board(t, "Ad 7h 2h");                           // after the flop: trips for the aces
        set(t, "highBet", 4 * bb);
        set(t, "resultAmount", 2 * bb);
        // beginTurn re-evaluates both seats' hands with the three board cards before capAmountAlt,
        // the post-flop choice, is asked.
        p.run(t, "beginTurn", 1);
        p.run(t, "beginTurn", 2);
        assertTrue("trips raise", ((Number) p.run(brainA, "capAmountAlt")).intValue() > 2 * bb);
        set(trash, "playerCards", cards("9c Tc"));
        set(trash, "hand", p.make("com.meldador.achievements.HandState", p.engine()));
        // The seat gets new cards and a new hand object, so this beginTurn rates 9c Tc alone on
        // the board.
        p.run(t, "beginTurn", 2);
        assertEquals("nothing folds to a bet", -1, ((Number) p.run(brainT, "capAmountAlt")).intValue());
    }

    // ------------------------------------------------------------------ helpers

    private static Object table() throws Exception {
        // A new table for each use, so seats and pots never carry over between tests.
        return p.make("com.meldador.achievements.HandState2", p.engine());
    }

    private static Object[] seats(Object t) throws Exception {
        return (Object[]) get(t, "seats");
    }

    /** Seats a player in the hand (seated: inactive = true; in the hand: active = true) with cards and chips. */
    private static Object seat(Object t, int i, String hole, int stack) throws Exception {
        // The table's own seat objects are changed in place and returned so a test can set more
        // fields on them.
        Object s = seats(t)[i];
        set(s, "inactive", true);
        set(s, "active", true);
        set(s, "stack", stack);
        set(s, "playerCards", cards(hole));
        set(s, "cardsDealt", (byte) 2);
        return s;
    }

    private static void board(Object t, String cs) throws Exception {
        // The board always has five slots; unused ones stay -1 and cardCount tells how many are
        // real, 3 for a flop.
        byte[] b = {-1, -1, -1, -1, -1};
        byte[] c = cards(cs);
        System.arraycopy(c, 0, b, 0, c.length);
        set(get(t, "board"), "cards", b);
        set(get(t, "board"), "cardCount", c.length);
    }

    /** The bets of seats 0, 1, 2 .. this round; the second highest is the highest one matched. */
    private static void bets(Object t, int... bets) throws Exception {
        // Needs at least two bets for the second-highest lookup.
        int total = 0;
        for (int i = 0; i < bets.length; i++) {
            set(seats(t)[i], "roundBet", bets[i]);
            total += bets[i];
        }
        // Example: bets 100, 300, 300 sort to 100, 300, 300, so roundStart is 300 and highBet is
        // set to the total, 700.
        int[] sorted = bets.clone();
        java.util.Arrays.sort(sorted);
        set(t, "roundStart", sorted[sorted.length - 2]);
        set(t, "highBet", total);
    }

    private static int won(Object t, int i) throws Exception {
        // awardPots leaves each seat's winnings in actionsTaken, as these tests read it.
        return num(seats(t)[i], "actionsTaken");
    }

    private static int winner(String a, String b, String boardCards) throws Exception {
        Object t = table();
        seat(t, 0, a, 100);
        seat(t, 1, b, 100);
        board(t, boardCards);
        // compare gets the two seat numbers as bytes and true as its third argument.
        return ((Number) p.run(t, "compare", (byte) 0, (byte) 1, true)).intValue();
    }

    private static int adv(Class<?> hs, String hole) throws Exception {
        return ((Number) call(hs, "startingHandIndex", (Object) cards(hole))).intValue();
    }

    private static int odds(Object odds, String method, String cs, int round) throws Exception {
        return ((Number) p.run(odds, method, cards(cs), round)).intValue();
    }

    /**
     * Ranks index "23456789TJQKA" and suits "schd": "Ah" is 2 x 13 + 12 = 38 and "2s" is 0; "--"
     * gives -1 for an empty slot.
     */
    static byte[] cards(String s) {
        String[] parts = s.trim().split("\\s+");
        byte[] b = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].equals("--")) {
                b[i] = -1;
                continue;
            }
            int rank = "23456789TJQKA".indexOf(parts[i].charAt(0));
            int suit = "schd".indexOf(parts[i].charAt(1));
            b[i] = (byte) (suit * 13 + rank);
        }
        return b;
    }
}
