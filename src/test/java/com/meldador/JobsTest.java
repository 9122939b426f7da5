package com.meldador;

import static com.meldador.Phone.DOWN;
import static com.meldador.Phone.FIRE;
import static com.meldador.Phone.LEFT;
import static com.meldador.Phone.RIGHT;
import static com.meldador.Phone.RIGHT_SOFT;
import static com.meldador.Phone.UP;
import static com.meldador.Phone.call;
import static com.meldador.Phone.flag;
import static com.meldador.Phone.get;
import static com.meldador.Phone.num;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The program's 14 jobs, each driven through the running program (OMApp in MicroEmulator) with the phone's keys,
 * in the order a person meets them: one program run, so the first test sees the first start. Behind the trial
 * (C2M-Demo is not set): a table ends after three hands, statistics are not kept, tournament saves are off.
 * States are game/GameController's.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {
    private static Phone p;

    @BeforeClass
    public static void boot() throws Exception {
        p = Phone.start();
    }

    // ------------------------------------------------------------------ 1. start

    @Test
    public void j01_firstStartAsksLanguageAndSoundThenFallsBackOffline() throws Exception {
        p.settle(43);                                   // the language list
        p.press(FIRE);
        p.settle(34);
        assertEquals(p.text(362), p.text(758));         // "Sound"
        p.press(FIRE);                                  // yes
        assertTrue(flag(p.world(), "soundEnabled"));
        assertEquals(p.text(363), p.text(758));         // then "ask at every start?"
        p.press(FIRE);
        p.settle(0);                                    // the sign-in check
        String expected = p.text(Phone.serverAtStart ? 411 : 425);
        p.waitFor("the sign-in outcome", () -> expected.equals(p.text(628)));
        if (!Phone.serverAtStart) {
            assertFalse("no server: offline", flag(p.world(), "online"));
        }
        p.press(FIRE);
        p.settle(2);                                    // first run: no name yet
        editing();
        p.type("Ann");
        p.press(FIRE);
        p.waitFor("the name", () -> "Ann".equals(get(p.world(), "playerName")));
        p.press(FIRE);
        p.settle(3);                                    // then the icon
        p.press(FIRE);
        iconTaken();
        p.press(FIRE);
        p.settle(4);                                    // the main menu
        Phone.UserInfo u = p.userInfo();
        assertEquals("Ann", u.playerName);
        assertTrue(u.sound);
        assertTrue(u.askAtStart);
    }

    // ------------------------------------------------------------------ 2. help, about, info pages and dialogs

    @Test
    public void j02_helpAboutCreditsNoticeAndQuitQuestion() throws Exception {
        home();
        pick(366);                                      // Help
        p.settle(6);
        assertEquals(p.text(368), p.text(794));
        assertTrue("a page clipped below its first line draws the lines after it alone", clippedLinesMatch(p.text(368)));
        p.press(RIGHT);
        assertEquals(p.text(369), p.text(794));         // page 2
        assertTrue(p.text(758).endsWith(p.text(437)));
        p.press(LEFT);
        assertEquals(p.text(368), p.text(794));
        p.press(RIGHT_SOFT);
        p.settle(4);
        pick(367);                                      // About
        p.settle(7);
        assertTrue(p.text(794), p.text(794).contains("Version 1.0.0"));
        p.press(RIGHT_SOFT);
        p.settle(4);
        // credits (37) and the yes / no notice (40) are not on the trial's menu: their layout events
        p.event(42);
        p.settle(37);
        assertEquals(p.text(409), p.text(794));
        p.press(RIGHT_SOFT);
        p.settle(4);
        p.event(48);
        p.settle(40);
        assertEquals(p.text(826), p.text(794));
        p.press(RIGHT_SOFT);                            // closes the notice, the program goes on
        p.press(RIGHT_SOFT);
        p.settle(4);
        assertFalse(flag(p.engine(), "quit"));
        p.press(RIGHT_SOFT);                            // back on the main menu: the quit question
        p.settle(42);
        assertEquals(p.text(385), p.text(628));
        p.press(RIGHT_SOFT);                            // no
        p.settle(4);
    }

    // ------------------------------------------------------------------ 3. offline cash table

    @Test
    public void j03_cashTableAgainstComputerPlayersEndsAfterThreeTrialHands() throws Exception {
        home();
        pick(805, 7);                                   // Play (offline)
        p.settle(21);
        pick(126);                                      // Cash game
        p.settle(18);
        String stake = ((String[]) get(p.screen(), "labels"))[0];
        int buyIn = ((int[]) get(p.screen(), "thresholds"))[0];
        Phone.set(p.world(), "gamesPlayed", Integer.valueOf(buyIn + 5));
        p.press(FIRE);                                  // the lowest stake
        p.settle(9);
        assertEquals("the buy-in is paid", 5, num(p.world(), "gamesPlayed"));
        Object table = get(p.screen(), "table");
        Object[] seats = (Object[]) get(table, "seats");
        assertEquals("the buy-in is my stack", buyIn, num(seats[0], "stack") + num(seats[0], "roundBet"));
        int opponents = 0;
        for (int i = 1; i < 6; i++) {
            opponents += flag(seats[i], "inactive") && num(seats[i], "actionType") == 2 ? 1 : 0;
        }
        assertTrue("computer players sit down", opponents >= 2);
        boolean oddsSeen = false;
        long end = System.currentTimeMillis() + 240000;
        while (p.state() == 9 && System.currentTimeMillis() < end) {
            table = get(p.screen(), "table");
            if (myTurn()) {
                if (!oddsSeen) {
                    p.press(RIGHT);                     // the trainer's odds
                    assertTrue(p.shown(740));
                    oddsSeen = true;
                }
                // check or call a small bet, fold a large one: three hands cannot then empty the stack
                p.press(num(table, "resultAmount") > 2 * num(table, "bigBlind") ? DOWN : LEFT);
            } else {
                p.waitFor("the hand to go on (hand " + num(table, "handCount") + ", stage " + num(table, "stage")
                        + ")", () -> moved(), 30000);
            }
        }
        assertTrue("I had a turn", oddsSeen);
        p.settle(44);                                   // after three hands: the trial's end notice (event 52)
        assertEquals(p.text(830), p.text(628));
        assertEquals("three hands were played", 4, num(table, "handCount"));
        assertTrue("the stake says its buy-in: " + stake,
                stake.contains((String) p.run(p.engine(), "formatNumber", buyIn)));
    }

    // ------------------------------------------------------------------ 4. heads-up with Phil

    @Test
    public void j04_headsUpWithPhil() throws Exception {
        home();
        Phone.set(p.world(), "gamesPlayed", Integer.valueOf(6000));   // a bankroll that pays the $5,000 seat
        pick(805, 7);                                   // Play (offline)
        p.settle(21);
        pick(431);                                      // Heads-up with Phil
        p.settle(9);
        assertEquals(1000, num(p.world(), "gamesPlayed"));
        Object table = get(p.screen(), "table");
        Object[] seats = (Object[]) get(table, "seats");
        assertEquals(5000, num(seats[0], "stack") + num(seats[0], "roundBet"));
        assertEquals("Phil", 5000, num(seats[3], "stack") + num(seats[3], "roundBet"));
        assertEquals("heads-up", 2, ((Number) p.run(table, "countActive")).intValue());
        p.waitFor("the first hand", () -> num(get(p.screen(), "table"), "stage") >= 4, 30000);
    }

    // ------------------------------------------------------------------ 5. tournament

    @Test
    public void j05_tournamentAtTheFirstVenue() throws Exception {
        home();
        Phone.set(p.world(), "gamesPlayed", Integer.valueOf(1000));
        pick(805, 7);                                   // Play (offline)
        p.settle(21);
        pick(127);                                      // Tournament
        p.settle(22);
        p.press(DOWN);
        assertEquals("Down steps to the second venue", 1, num(p.screen(), "list.selectedIndex"));
        p.press(UP);
        p.press(FIRE);                                  // the first venue: its details
        int fee = num(p.world(), "loader.price");
        assertTrue(fee > 0 && fee <= 1000);
        p.press(FIRE);                                  // enter, paying the fee
        p.settle(23);
        assertEquals(1000 - fee, num(p.world(), "gamesPlayed"));
        Object tm = p.screen();
        assertEquals("TourneyManager", tm.getClass().getSimpleName());
        int players = 0;
        Object names = get(tm, "playerNames");
        for (int i = 0; i < Array.getLength(names); i++) {
            players += Array.get(names, i) != null ? 1 : 0;
        }
        assertEquals(30, players);
        p.waitFor("the first table", () -> get(p.screen(), "currentRound") != null, 10000);
        home();                                         // leave it
        assertEquals("the trial refuses to resume a tournament", Boolean.FALSE,
                Phone.call(p.cls("com.meldador.casino.state.TourneyManager"), "hasSaveFile", "tdone"));
    }

    // ------------------------------------------------------------------ 6. broke refill

    @Test
    public void j06_brokeRefillCountsUpToAThousand() throws Exception {
        home();
        Phone.set(p.world(), "gamesPlayed", Integer.valueOf(0));
        pick(805, 7);                                   // Play (offline)
        p.settle(21);
        pick(126);
        p.settle(18);
        p.press(FIRE);
        p.settle(24);
        String thousand = (String) p.run(p.engine(), "formatNumber", 1000);
        p.waitFor("the count to reach 1,000", () -> thousand.equals(p.text(678)), 20000);
        assertEquals(1000, num(p.world(), "gamesPlayed"));
        p.press(RIGHT_SOFT);                            // keep the chips, back to the stakes
        p.settle(18);
        assertEquals(1000, num(p.world(), "gamesPlayed"));
        assertEquals("the trial keeps no bankroll", 0, p.userInfo().bankroll);
    }

    // ------------------------------------------------------------------ 7. profile: name, icon, summary

    @Test
    public void j07_profileNameIconAndSummary() throws Exception {
        home();
        pick(221);                                      // Extras
        p.settle(25);
        pick(219);                                      // Change name
        p.settle(2);
        editing();
        for (int i = 0; i < 7; i++) {
            p.press(LEFT);                              // delete
        }
        p.type("Bob");
        p.press(FIRE);
        p.waitFor("the new name", () -> "Bob".equals(get(p.world(), "playerName")));
        assertEquals("Bob", p.userInfo().playerName);
        p.press(FIRE);
        p.settle(25);
        pick(220);                                      // Change icon
        p.settle(3);
        int before = num(p.world(), "chosenIcon");
        p.press(DOWN);
        int cell = num(p.screen(), "picker.selected");
        assertTrue(cell != before);
        p.press(FIRE);
        iconTaken();
        assertEquals(cell, p.userInfo().chosenIcon);
        p.press(FIRE);
        p.settle(25);
        home();
        pick(245);                                      // My profile
        p.settle(10);
        pick(249);                                      // Bankroll
        p.settle(11);
        assertEquals(p.run(p.engine(), "formatNumber", num(p.world(), "gamesPlayed")), p.text(680));
        p.press(RIGHT_SOFT);
        p.settle(10);
    }

    // ------------------------------------------------------------------ 8. statistics, local and online

    @Test
    public void j08_statisticsLocal() throws Exception {
        home();
        pick(245);                                      // My profile
        p.settle(10);
        pick(251);                                      // Statistics
        p.settle(29);
        Object screen = p.screen();
        String[] values = (String[]) get(screen, "values");
        assertEquals(p.text(252), ((String[]) get(screen, "labels"))[0]);
        for (String v : values) {
            assertEquals("the trial keeps no statistics", "0", v);
        }
        p.press(RIGHT_SOFT);
        p.settle(10);
    }

    @Test
    public void j08b_statisticsOnline() throws Exception {
        signIn();
        pick(245);                                      // My profile
        p.settle(10);
        pick(246);                                      // Online statistics
        p.settle(30);
        p.waitFor("the statistics from the server", () -> "120".equals(((String[]) get(p.screen(), "values"))[0]));
        p.press(RIGHT_SOFT);
        p.settle(10);
    }

    // ------------------------------------------------------------------ 9. achievements

    @Test
    public void j09_achievementsAreListed() throws Exception {
        home();
        pick(245);                                      // My profile
        p.settle(10);
        pick(248);                                      // Achievements
        p.settle(16);
        assertEquals(p.text(316), p.text(724));
        String first = p.text(784);
        assertTrue(first.trim().length() > 0);
        p.press(DOWN);                                  // scrolls by one row
        assertEquals(1, num(p.screen(), "scrollOffset"));
        assertFalse(first.equals(p.text(784)));
        p.press(RIGHT_SOFT);
        p.settle(10);
    }

    // ------------------------------------------------------------------ 10. options

    @Test
    public void j10_optionsAreKeptInTheRecordStore() throws Exception {
        home();
        pick(221);                                      // Extras
        p.settle(25);
        pick(357);                                      // Options
        p.settle(33);
        boolean sound = flag(p.world(), "soundEnabled");
        p.press(FIRE);                                  // sound on / off
        assertEquals(!sound, p.userInfo().sound);
        boolean ask = flag(p.world(), "autoStart");
        p.press(DOWN);
        p.press(FIRE);                                  // ask at start
        assertEquals(!ask, p.userInfo().askAtStart);
        assertEquals(!sound, p.userInfo().sound);
        Phone.set(p.world(), "soundEnabled", Boolean.valueOf(sound));
        p.run(p.world(), "loadUserInfo");               // what the next start reads
        assertEquals(!sound, flag(p.world(), "soundEnabled"));
        assertEquals(!ask, flag(p.world(), "autoStart"));
        p.press(RIGHT_SOFT);
        p.settle(25);
    }

    // ------------------------------------------------------------------ 11. online play

    @Test
    public void j11_onlineTableWithChat() throws Exception {
        signIn();
        pick(6);                                        // Play online
        p.settle(26);
        pick(432);                                      // Play a cash table
        p.settle(18);
        p.press(FIRE);                                  // the lowest stake
        p.settle(20);                                   // the server's table list
        p.waitFor("the table list", () -> get(p.screen(), "values") != null);
        p.press(FIRE);
        if (p.state() != 9) {
            p.settle(24);                               // no online chips yet: the refill
            p.press(FIRE);
        }
        p.settle(9);
        assertTrue(flag(get(p.screen(), "table"), "engine.world.rules.online"));
        p.waitFor("a seat at the server's table", () -> num(p.screen(), "mySeat") >= 0, 15000);
        p.press('#');                                   // the chat
        p.waitFor("the chat box", () -> p.shown(658));
        p.type("hi");
        p.press(FIRE);
        p.waitFor("my line in the chat", () -> chatLine().contains("hi"), 10000);
        p.press(RIGHT_SOFT);
    }

    // ------------------------------------------------------------------ 12. play with a friend, buddies

    @Test
    public void j12_playWithABuddyAndManageBuddies() throws Exception {
        signIn();
        pick(6);                                        // Play online
        p.settle(26);
        pick(325);                                      // Play with a buddy
        p.settle(31);
        p.waitFor("the buddy list", () -> num(p.screen(), "friendCount") > 0);
        p.press(DOWN);                                  // Chen sits at no table: nothing to join
        p.press(FIRE);
        p.press(RIGHT_SOFT);                            // and the list still answers its keys
        p.settle(26);
        home();
        pick(221);                                      // Extras
        p.settle(25);
        pick(348);                                      // Buddies
        p.settle(32);
        p.waitFor("the buddies", () -> get(p.screen(), "list") != null);
        p.press(RIGHT_SOFT);
        p.settle(25);
    }

    // ------------------------------------------------------------------ 13. leaderboards and rankings

    @Test
    public void j13_leaderboardsAndMyRankings() throws Exception {
        signIn();
        pick(6);                                        // Play online
        p.settle(26);
        pick(232);                                      // Leaderboards
        p.settle(27);
        p.waitFor("the boards", () -> !flag(p.world(), "busy"));
        p.press(FIRE);
        p.settle(28);
        p.waitFor("the first board's rows", () -> "Ace".equals(((String[]) get(p.screen(), "labels"))[0]));
        p.press(RIGHT_SOFT);
        p.settle(27);
        p.press(RIGHT_SOFT);
        p.settle(26);
        pick(379);                                      // My rankings
        p.settle(36);
        p.waitFor("my ranks", () -> get(p.screen(), "labels") != null);
        p.press(RIGHT_SOFT);
        p.settle(26);
    }

    // ------------------------------------------------------------------ 14. the 8-choice picker

    @Test
    public void j14_tableStylePickerLeadsToTheTable() throws Exception {
        home();
        pick(221);                                      // Extras
        p.settle(25);
        pick(378);                                      // Table style
        p.settle(35);
        p.press(DOWN);
        int style = num(p.screen(), "list3.selected");
        short[] layout = (short[]) get(p.engine(), "shortData");
        int first = (Character) p.run(p.engine(), "getObjectByIndex", 977);  // the cells' touch targets: x, y at +1, +2
        int next = (Character) p.run(p.engine(), "getObjectByIndex", 977 + style);
        assertTrue("Down highlights the style drawn below the first", layout[next + 1] == layout[first + 1]
                && layout[next + 2] > layout[first + 2]);
        p.press(FIRE);
        assertEquals(style, p.userInfo().listSelection);
        assertTrue("\"saved\" is drawn over the style panel", p.shown(907) && whiteInBand(462, 510));
        p.press(FIRE);
        p.settle(25);
        home();
        pick(805, 7);                                   // Play (offline)
        p.settle(21);
        pick(410);                                      // Practice table
        p.settle(9);
        assertEquals(style, num(p.world(), "listSelection"));
        // the practice table's trainer: odds before the flop and advice for the hole cards
        p.waitFor("the trainer's odds (table stage " + num(p.screen(), "table.stage") + ")", () -> p.shown(740), 30000);
        assertEquals(p.text(223), p.text(684));
        byte[] hole = (byte[]) get(((Object[]) get(p.screen(), "table.seats"))[0], "playerCards");
        Object advice = Phone.call(p.cls("com.meldador.achievements.HandState"), "startingHandIndex",
                new byte[] {hole[0], hole[1], -1, -1, -1});
        assertEquals(p.text(((Number) advice).intValue()), p.text(694));
    }

    /** Renders the screen, as the canvas does, and looks for white (the message text) between layout y0 and y1. */
    private boolean whiteInBand(int y0, int y1) throws Exception {
        Class<?> engine = p.cls("com.meldador.view.GameEngine");
        int w = num(engine, "screenWidth"), h = num(engine, "screenHeight"), top = y0 * h / 800;
        Object image = call(p.cls("javax.microedition.lcdui.Image"), "createImage", w, h);
        p.run(get(engine, "instance"), "onRender", call(image, "getGraphics"));
        int[] rgb = new int[w * (y1 * h / 800 - top)];
        call(image, "getRGB", rgb, 0, w, 0, top, w, rgb.length / w);
        return Arrays.stream(rgb).anyMatch(c -> (c & 0xFFFFFF) == 0xFFFFFF);
    }

    /** Draws the text wrapped (ui.FontRenderer), whole and with the clip below its first line: the rest must match. */
    private boolean clippedLinesMatch(String text) throws Exception {
        Class<?> fonts = p.cls("com.meldador.ui.FontRenderer");
        Object font = ((Object[]) get(p.engine(), "fontTable"))[0];
        int w = 200, h = 200, top = num(font, "lineHeight") + num(font, "gap");
        int[][] lines = (int[][]) call(fonts, "wrapText", text, font, w, 0);
        int[][] rgb = new int[2][w * (h - top)];
        for (int i = 0; i < 2; i++) {
            Object image = call(p.cls("javax.microedition.lcdui.Image"), "createImage", w, h);
            Object g = call(image, "getGraphics");
            call(g, "setClip", 0, i * top, w, h);
            call(fonts, "drawLines", g, font, text, lines, 0, lines[0].length, 0, 0, w, h, 0L);
            call(image, "getRGB", rgb[i], 0, w, 0, top, w, h - top);
        }
        return lines[0].length > 1 && Arrays.equals(rgb[0], rgb[1]);
    }

    // ------------------------------------------------------------------ the end (last: the program stops)

    @Test
    public void z99_quitShowsTheTrialNoticeThenEndsTheProgram() throws Exception {
        home();
        p.press(RIGHT_SOFT);
        p.settle(42);                                   // "Do you really want to quit?"
        p.press(FIRE);                                  // yes: the trial's notice first
        p.settle(44);
        p.press(RIGHT_SOFT);
        p.settle(41);                                   // the goodbye screen, then the program ends
        p.waitFor("the program to end", () -> flag(get(p.cls("com.meldador.view.GameEngine"), "instance"),
                "exiting"));
    }

    // ------------------------------------------------------------------ helpers

    /** Back to the main menu, the way the screens' back events go (layout event 8). */
    private static void home() throws Exception {
        if (p.state() != 4) {
            p.event(8);
        }
        p.settle(4);
    }

    /** Moves a menu's cursor down to the row that shows one of the language strings and selects it. */
    private static void pick(int... label) throws Exception {
        String[] labels = (String[]) get(p.screen(), "list.labels");
        int row = -1;
        for (int i = 0; i < label.length && row < 0; i++) {
            row = java.util.Arrays.asList(labels).indexOf(p.text(label[i]));
        }
        assertTrue("the menu offers " + p.text(label[0]) + ": " + java.util.Arrays.toString(labels), row >= 0);
        p.press(DOWN, row);
        assertEquals("menu cursor on " + labels[row], row, num(p.screen(), "list.selectedIndex"));
        p.press(FIRE);
    }

    /** Signs in against the stand-ins (the start's sign-in check, layout event 5) and returns to the main menu. */
    private static void signIn() throws Exception {
        Phone.startStubs();
        if (!flag(p.world(), "online") || p.state() != 4) {
            home();
            // a new start begins online (GameController's constructor); this run fell back offline at its start
            Phone.set(p.world(), "online", true);
            p.event(5);
            p.settle(0);
            p.waitFor("the sign-in", () -> p.text(411).equals(p.text(628)), 15000);
            p.press(FIRE);
            p.waitFor("the main menu", () -> {
                if (p.state() == 2 || p.state() == 3) {
                    p.press(FIRE);
                    Phone.pause(300);
                }
                return p.state() == 4;
            }, 20000);
        }
        p.settle(4);
        assertTrue(flag(p.world(), "online"));
        assertEquals("signed in, the menu offers online play", p.text(6), ((String[]) get(p.screen(), "labels"))[0]);
    }

    private static String chatLine() throws Exception {
        StringBuilder b = new StringBuilder();
        for (int slot = 778; slot <= 781; slot++) {
            b.append(p.text(slot)).append('\n');
        }
        return b.toString();
    }

    /** Waits until the icon picker has taken the choice (signed in: the server's answer). */
    private static void iconTaken() throws Exception {
        p.waitFor("the icon to be taken", () -> flag(p.screen(), "pendingExit"));
    }

    /** Waits until the name box takes keys. */
    private static void editing() throws Exception {
        p.waitFor("the edit box", () -> num(p.engine(), "activeTouchSlot") != 0 && flag(p.world(), "inputOpen"));
    }

    private static boolean myTurn() throws Exception {
        Object s = p.screen();
        return flag(s, "turnStarted") && num(s, "table.activeSeat") == 0 && num(s, "table.stage") <= 11;
    }

    private static String lastSeen = "";

    /** True when the table moved on since the last look (or it is my turn, or the table closed). */
    private static boolean moved() throws Exception {
        if (p.state() != 9 || myTurn()) {
            return true;
        }
        Object t = get(p.screen(), "table");
        String now = num(t, "handCount") + "/" + num(t, "stage") + "/" + num(t, "activeSeat");
        boolean changed = !now.equals(lastSeen);
        lastSeen = now;
        if (!changed) {
            p.press(FIRE);                              // hurry the others and the next hand, as the player can
        }
        return changed;
    }
}
