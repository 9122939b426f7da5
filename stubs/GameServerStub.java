/*
 * Stand-in for the online game server that runs the networked hold'em tables: it speaks the
 * reliable-datagram protocol of com.meldador.leaderboard.NetworkLink over UDP (23-byte header, 8-byte key, server PINGs
 * that ack every client seq, DATA packets with the table messages).
 * It seats each player who joins at a table with computer seats, deals shuffled cards, runs the
 * betting rounds (computer seats check or call), awards the pot with a simple best-hand evaluator,
 * relays chat and buddy requests, and sends every player a DATA packet at least every 4 s.
 * Start from the repository root:  java stubs/GameServerStub.java [port]   (default 17000, 127.0.0.1)
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class GameServerStub {
    static final byte[] KEY = {18, 24, 34, 117, 98, 47, 74, 101};
    static final int SESSION = 4242;
    static final int SMALL_BLIND = 10, BIG_BLIND = 20, BUY_IN = 1000;
    static final int DATA = 0, PING = 1;
    // "nobody has acted yet" in an UPDATE's last-actor field: the client maps seats by (s - mySeat) mod 6 and only
    // ignores values that land outside 0..5, which -7 does for every mySeat
    static final int NOBODY = -7;
    static final String[] BOT_NAMES = {"Ann", "Bob", "Cy", "Dee", "Ed", "Flo", "Gil", "Hal", "Ivy", "Jo"};

    static final boolean TRACE = Boolean.getBoolean("stub.trace");   // java -Dstub.trace=true: log every DATA packet
    static DatagramSocket socket;
    static int nextSeq = 1;                       // DATA seq: one counter, so it only grows for every client
    static int nextPlayerId = 5001;
    static int nextBot = 0;
    static final Map<SocketAddress, Player> clients = new HashMap<>();
    static final Map<Integer, Table> tables = new HashMap<>();
    static final Random random = new Random();

    static final class Player {
        SocketAddress address;                    // null for a computer seat
        String name = "";
        int avatar, playerId, lastActionSeq;
        boolean allowBuddy = true;
        Table table;
        int seat = -1;
        int stack, roundBet, phase;
        boolean inHand, folded, allIn, acted, busted, joined;
        int[] hole = {-1, -1};
        long lastHeard, lastSent;
        final LinkedHashSet<Integer> seen = new LinkedHashSet<>();
        boolean bot() { return address == null; }
        boolean canAct() { return inHand && !folded && !allIn; }
    }

    static final class Table {
        int id;
        final Player[] seats = new Player[6];
        int stage = 15, dealer = -1, sbSeat, bbSeat, actor, lastActor, currentBet, minRaise, pot;
        final int[] board = new int[5];
        int boardCount;
        final List<Integer> deck = new ArrayList<>();
        boolean running;
        long nextStep;
        int[] winnings = new int[6];
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 17000;
        socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", port));
        socket.setSoTimeout(50);
        System.out.println("GameServerStub listening on udp 127.0.0.1:" + port);
        byte[] buf = new byte[2048];
        while (true) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(packet);
                receive(packet.getData(), packet.getLength(), packet.getSocketAddress());
            } catch (SocketTimeoutException e) {
                // no packet: just run the tables
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
            tick(System.currentTimeMillis());
        }
    }

    // ---- transport ----

    static void receive(byte[] data, int len, SocketAddress from) throws IOException {
        if (len < 23) return;
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, 0, len));
        int length = in.readShort();
        if (length < 23 || length > len) return;
        for (int i = 0; i < 8; i++) if (in.readByte() != KEY[i]) return;
        in.readInt();                              // timestamp
        int type = in.readByte();
        in.readByte();                             // options
        int seq = in.readInt();
        int channel = in.readShort();
        int seat = in.readByte();
        long now = System.currentTimeMillis();
        Player p = clients.get(from);
        if (p == null) {
            // a client that reconnected from a new port keeps its table id, seat and seq count (a new one starts at 0)
            Table t = tables.get(channel);
            if (seq > 0 && t != null && seat >= 0 && seat < 6 && t.seats[seat] != null && !t.seats[seat].bot()) {
                p = t.seats[seat];
                clients.remove(p.address);
                System.out.println("player " + p.name + " reconnected from " + from);
            } else {
                p = new Player();
            }
            p.address = from;
            clients.put(from, p);
        }
        p.lastHeard = now;
        sendPing(from, seq);                       // the server acks every client seq
        if (type != DATA || !p.seen.add(seq)) return;
        if (p.seen.size() > 64) p.seen.remove(p.seen.iterator().next());
        byte[] payload = new byte[length - 23];
        System.arraycopy(data, 23, payload, 0, payload.length);
        if (payload.length < 4) return;            // the one-byte reconnect notice
        message(p, new DataInputStream(new ByteArrayInputStream(payload)), now);
    }

    static void sendPing(SocketAddress to, int ackSeq) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(40);
        out.write(KEY);
        out.writeInt(0);
        out.writeByte(PING);
        out.writeByte(0);                          // options: no ack wanted
        out.writeInt(127);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(1);
        out.writeInt(SESSION);
        out.writeInt(ackSeq);
        byte[] b = bytes.toByteArray();
        socket.send(new DatagramPacket(b, b.length, to));
    }

    static void sendData(Player p, byte[] payload) {
        if (p.bot() || p.address == null) return;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeShort(23 + payload.length);
            out.write(KEY);
            out.writeInt(0);
            out.writeByte(DATA);
            out.writeByte(0);
            out.writeInt(nextSeq++);
            out.writeShort(p.table != null ? p.table.id : 0);
            out.writeByte(p.seat);
            out.write(payload);
            byte[] b = bytes.toByteArray();
            if (b.length > 500) throw new IllegalStateException("datagram too long: " + b.length);
            socket.send(new DatagramPacket(b, b.length, p.address));
            if (TRACE) System.out.println("-> " + p.name + " seq " + (nextSeq - 1) + " type " + payload[0] + " stage " + (p.table != null ? p.table.stage : -1) + " actor " + (p.table != null ? p.table.actor : -1) + " len " + b.length);
            p.lastSent = System.currentTimeMillis();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // ---- messages from the client ----

    static void message(Player p, DataInputStream in, long now) throws IOException {
        int type = in.readInt();
        Table t = p.table;
        if (TRACE) System.out.println("<- " + p.name + " type " + type);
        switch (type) {
            case -10: {                            // JOIN
                int tableId = in.readShort();
                String name = in.readUTF();
                int avatar = in.readShort();
                boolean allow = in.readByte() == 1;
                if (t != null) return;
                join(p, tableId < 0 ? 1 : tableId, name, avatar, allow, now);
                return;
            }
            case 1: {                              // ACTION
                int actionSeq = in.readInt();
                int amount = in.readInt();
                if (t == null || actionSeq <= p.lastActionSeq) return;
                p.lastActionSeq = actionSeq;
                if (!betting(t.stage) || t.actor != p.seat || !p.canAct()) return;
                act(t, p, amount, now);
                return;
            }
            case -8: {                             // CHAT
                in.readByte();
                in.readInt();
                String text = in.readUTF();
                if (t == null) return;
                for (Player q : t.seats) {
                    if (q == null || q.bot()) continue;
                    Msg out = prefix(-8, q);
                    out.writeByte(p.seat);
                    out.writeUTF(text);
                    sendData(q, out.bytes());
                }
                return;
            }
            case -2:                               // LEAVE
                leave(p, now);
                return;
            case -11: {                            // BUDDY-REQ
                int target = in.readInt();
                in.readInt();
                in.readInt();
                Player q = t == null ? null : byId(t, target);
                if (q == null) return;
                if (q.bot() || !q.allowBuddy) {
                    buddyAnswer(p, q, q.bot());    // computer seats always accept
                } else {
                    Msg out = prefix(-13, q);
                    out.writeInt(q.playerId);
                    out.writeInt(p.seat);
                    out.writeInt(p.playerId);
                    sendData(q, out.bytes());
                }
                return;
            }
            case -14: {                            // BUDDY-REPLY
                boolean accept = in.readInt() == 1;
                in.readInt();
                in.readInt();
                int requester = in.readInt();
                Player q = t == null ? null : byId(t, requester);
                if (q != null) buddyAnswer(q, p, accept);
                return;
            }
            case -15:                              // FLAG
                p.allowBuddy = in.readInt() == 1;
                return;
            default:
        }
    }

    static Player byId(Table t, int playerId) {
        for (Player q : t.seats) if (q != null && q.playerId == playerId) return q;
        return null;
    }

    static void buddyAnswer(Player requester, Player responder, boolean accepted) throws IOException {
        Msg out = prefix(-12, requester);
        out.writeInt(requester.playerId);
        out.writeInt(accepted ? 1 : 0);
        out.writeInt(responder.seat);
        out.writeInt(responder.playerId);
        sendData(requester, out.bytes());
    }

    static void join(Player p, int tableId, String name, int avatar, boolean allow, long now) throws IOException {
        Table t = tables.get(tableId);
        if (t == null) {
            t = new Table();
            t.id = tableId;
            for (int s : new int[] {1, 3, 4}) sit(t, s, newBot());
            tables.put(tableId, t);
        }
        int seat = -1;
        for (int s = 0; s < 6 && seat < 0; s++) if (t.seats[s] == null) seat = s;
        if (seat < 0) {
            Msg out = new Msg();                   // seat -1: an error the client shows
            out.writeByte(-10);
            out.writeByte(-1);
            out.writeShort(tableId);
            out.writeByte(0);
            out.writeUTF("This table is full.");
            sendData(p, out.bytes());
            return;
        }
        p.name = name;
        p.avatar = avatar;
        p.allowBuddy = allow;
        p.playerId = nextPlayerId++;
        p.stack = BUY_IN;
        p.busted = false;
        sit(t, seat, p);
        System.out.println(name + " joined table " + tableId + " at seat " + seat);
        if (!t.running) {
            startHand(t, now);                     // also sends -10 JOINED to the newcomer
        } else {
            sendState(t, p, -10);
            p.joined = true;
        }
    }

    static Player newBot() {
        Player b = new Player();
        b.name = BOT_NAMES[nextBot++ % BOT_NAMES.length];
        b.avatar = random.nextInt(12);
        b.playerId = 9001 + nextBot;
        b.stack = BUY_IN;
        return b;
    }

    static void sit(Table t, int seat, Player p) {
        t.seats[seat] = p;
        p.table = t;
        p.seat = seat;
        p.inHand = false;
        p.folded = false;
        p.allIn = false;
        p.roundBet = 0;
        p.phase = 0;
        p.hole = new int[] {-1, -1};
    }

    static void leave(Player p, long now) throws IOException {
        Table t = p.table;
        if (t == null) return;
        System.out.println(p.name + " left table " + t.id);
        int seat = p.seat;
        if (p.inHand && !p.folded) {
            p.folded = true;
            p.phase = 1;
            if (t.running && betting(t.stage) && t.actor == seat) afterAction(t, now);
        }
        t.pot += p.roundBet;                       // chips already bet stay in the pot
        p.roundBet = 0;
        t.seats[seat] = null;
        p.table = null;
        p.seat = -1;
        clients.remove(p.address);
        for (Player q : t.seats) {
            if (q == null || q.bot()) continue;
            Msg out = prefix(-2, q);
            out.writeByte(seat);
            sendData(q, out.bytes());
        }
        if (humans(t) == 0) {
            t.running = false;                     // nobody to play for: the table waits
            t.stage = 15;
            for (Player q : t.seats) if (q != null) { q.inHand = false; q.roundBet = 0; }
        }
    }

    static int humans(Table t) {
        int n = 0;
        for (Player q : t.seats) if (q != null && !q.bot()) n++;
        return n;
    }

    // ---- the hand ----

    static boolean betting(int stage) { return stage == 4 || stage == 7 || stage == 9 || stage == 11; }

    static int next(Table t, int seat, boolean mustAct) {
        for (int i = 1; i <= 6; i++) {
            Player q = t.seats[(seat + i) % 6];
            if (q != null && q.inHand && !q.folded && (!mustAct || !q.allIn)) return (seat + i) % 6;
        }
        return -1;
    }

    static void startHand(Table t, long now) throws IOException {
        for (int s = 0; s < 6; s++) {
            Player q = t.seats[s];
            if (q == null) continue;
            if (q.bot() && q.stack == 0) sit(t, s, q = newBot());
            q.inHand = q.stack > 0;
            q.folded = false;
            q.allIn = false;
            q.roundBet = 0;
            q.phase = 0;
            q.acted = false;
            q.hole = new int[] {-1, -1};
            if (!q.bot() && q.stack == 0 && !q.busted) {
                q.busted = true;
                sendData(q, prefix(7, q).bytes());  // BUSTED
            }
        }
        int players = 0;
        for (Player q : t.seats) if (q != null && q.inHand) players++;
        if (players < 2 || humans(t) == 0) {
            t.running = false;
            t.nextStep = now + 2000;
            return;
        }
        t.running = true;
        t.dealer = next(t, t.dealer < 0 ? 5 : t.dealer, false);
        t.sbSeat = players == 2 ? t.dealer : next(t, t.dealer, false);
        t.bbSeat = next(t, t.sbSeat, false);
        t.boardCount = 0;
        t.pot = 0;
        t.currentBet = 0;
        t.minRaise = BIG_BLIND;
        t.actor = t.dealer;
        t.lastActor = NOBODY;
        t.winnings = new int[6];
        t.stage = 1;
        for (Player q : t.seats) {
            if (q == null || q.bot()) continue;
            sendState(t, q, q.joined ? 3 : -10);
            q.joined = true;
        }
        t.nextStep = now + 1500;
    }

    static void tick(long now) {
        try {
            for (Player p : new ArrayList<>(clients.values())) {
                if (now - p.lastHeard <= 60000) continue;
                if (p.table != null) leave(p, now);
                clients.remove(p.address);         // silent for a minute: gone
            }
            for (Table t : tables.values()) {
                if (!t.running) {
                    if (humans(t) > 0 && now >= t.nextStep) startHand(t, now);
                } else if (now >= t.nextStep) {
                    step(t, now);
                }
                for (Player q : t.seats) {
                    if (q != null && !q.bot() && now - q.lastSent >= 4000) heartbeat(t, q);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static void step(Table t, long now) throws IOException {
        switch (t.stage) {
            case 1:                                // post the blinds
                blind(t.seats[t.sbSeat], Math.min(SMALL_BLIND, t.seats[t.sbSeat].stack), t);
                blind(t.seats[t.bbSeat], Math.min(BIG_BLIND, t.seats[t.bbSeat].stack), t);
                t.currentBet = BIG_BLIND;
                t.stage = 2;
                broadcastState(t);
                t.nextStep = now + 1000;
                return;
            case 2:                                // deal the hole cards
                t.deck.clear();
                for (int c = 0; c < 52; c++) t.deck.add(c);
                Collections.shuffle(t.deck, random);
                for (int round = 0; round < 2; round++) {
                    for (Player q : t.seats) if (q != null && q.inHand) q.hole[round] = t.deck.remove(0);
                }
                t.stage = 3;
                broadcastState(t);
                t.nextStep = now + 1000;
                return;
            case 3:
            case 8:
            case 10:
                startRound(t, t.stage + 1, now);
                return;
            case 5:
                startRound(t, 7, now);
                return;
            case 4:
            case 7:
            case 9:
            case 11: {                             // the actor's time is up: computer seats play here
                Player p = t.seats[t.actor];
                int toCall = t.currentBet - p.roundBet;
                if (p.bot()) act(t, p, Math.min(toCall, p.stack), now);
                else act(t, p, toCall == 0 ? 0 : -1, now);
                return;
            }
            case 12:                               // results, then a pause
                t.stage = 15;
                sendResults(t);
                t.nextStep = now + 5000;
                return;
            default:                               // 15: next hand
                startHand(t, now);
        }
    }

    static void blind(Player p, int amount, Table t) {
        p.stack -= amount;
        p.roundBet += amount;
        p.phase = 8;
        if (p.stack == 0) p.allIn = true;
    }

    static void startRound(Table t, int stage, long now) throws IOException {
        t.stage = stage;
        for (Player q : t.seats) if (q != null) q.acted = false;
        if (stage != 4) {
            for (Player q : t.seats) if (q != null) { q.roundBet = 0; if (q.phase != 1) q.phase = 0; }
            t.currentBet = 0;
            t.minRaise = BIG_BLIND;
        }
        int first = next(t, stage == 4 ? t.bbSeat : t.dealer, true);
        int able = 0;
        for (Player q : t.seats) if (q != null && q.canAct()) able++;
        if (first < 0 || able < 2 && t.seats[first].roundBet >= t.currentBet) {
            endRound(t, now);                      // nobody left to bet: run the board out
            return;
        }
        t.actor = first;
        // The client shows an action when an UPDATE's last actor differs from the one before; start each betting
        // round from "nobody", or the first action of a seat that also closed the last round would go unseen.
        t.lastActor = NOBODY;
        broadcastState(t);
        broadcastUpdate(t, false);
        t.nextStep = now + (t.seats[first].bot() ? 1200 + random.nextInt(800) : 45000);
    }

    static void act(Table t, Player p, int amount, long now) throws IOException {
        int toCall = t.currentBet - p.roundBet;
        if (amount < 0) {
            p.folded = true;
            p.phase = 1;
        } else {
            int put = amount;
            if (put < toCall) put = toCall;                                   // at least a call
            if (put > toCall && put - toCall < t.minRaise) put = toCall + t.minRaise;
            put = Math.min(put, p.stack);
            p.stack -= put;
            p.roundBet += put;
            if (p.stack == 0) p.allIn = true;
            if (put == 0) p.phase = 3;
            else if (p.roundBet <= t.currentBet) p.phase = 4;
            else p.phase = t.currentBet == 0 ? 6 : 7;
            if (p.roundBet > t.currentBet) {
                t.minRaise = Math.max(t.minRaise, p.roundBet - t.currentBet);
                t.currentBet = p.roundBet;
                for (Player q : t.seats) if (q != null && q != p) q.acted = false;
            }
        }
        p.acted = true;
        t.lastActor = p.seat;
        afterAction(t, now);
    }

    static void afterAction(Table t, long now) throws IOException {
        int left = 0;
        for (Player q : t.seats) if (q != null && q.inHand && !q.folded) left++;
        if (left < 2) {                            // everybody else folded
            collect(t);
            for (Player q : t.seats) {
                if (q != null && q.inHand && !q.folded) { q.stack += t.pot; t.winnings[q.seat] = t.pot; }
            }
            broadcastState(t);
            broadcastUpdate(t, true);
            t.stage = 15;
            sendResults(t);
            t.nextStep = now + 5000;
            return;
        }
        int n = next(t, t.actor, true);
        boolean done = true;
        for (Player q : t.seats) {
            if (q != null && q.canAct() && (!q.acted || q.roundBet < t.currentBet)) done = false;
        }
        if (done || n < 0) {
            broadcastState(t);
            broadcastUpdate(t, true);
            endRound(t, now);
            return;
        }
        t.actor = n;
        broadcastState(t);
        broadcastUpdate(t, false);
        t.nextStep = now + (t.seats[n].bot() ? 1200 + random.nextInt(800) : 45000);
    }

    static void collect(Table t) {
        for (Player q : t.seats) if (q != null) { t.pot += q.roundBet; q.roundBet = 0; }
        t.currentBet = 0;
    }

    static void endRound(Table t, long now) throws IOException {
        collect(t);
        int stage = t.stage;
        if (stage == 11 || stage >= 4 && t.boardCount == 5) {
            showdown(t, now);
            return;
        }
        int deal = stage <= 4 ? 3 : 1;
        for (int i = 0; i < deal; i++) t.board[t.boardCount++] = t.deck.remove(0);
        t.stage = stage <= 4 ? 5 : stage == 7 ? 8 : 10;
        broadcastState(t);
        t.nextStep = now + 1000;
    }

    static void showdown(Table t, long now) throws IOException {
        while (t.boardCount < 5) t.board[t.boardCount++] = t.deck.remove(0);
        long best = -1;
        List<Player> winners = new ArrayList<>();
        for (Player q : t.seats) {
            if (q == null || !q.inHand || q.folded) continue;
            long score = evaluate(q.hole, t.board, null);
            if (score > best) { best = score; winners.clear(); }
            if (score == best) winners.add(q);
        }
        // The whole pot is split among the best hands, with no side pots, so a player who went all
        // in for less can win chips he never matched. Hold'em rules instead limit each player to
        // the part of the pot that he covered.
        int share = t.pot / winners.size();
        for (Player w : winners) { w.stack += share; t.winnings[w.seat] = share; }
        winners.get(0).stack += t.pot - share * winners.size();
        t.stage = 12;
        broadcastState(t);
        for (Player r : t.seats) {
            if (r == null || r.bot()) continue;
            Msg out = prefix(4, r);   // SHOWDOWN
            List<Player> shown = inHand(t);
            out.writeByte(12);
            out.writeByte(shown.size());
            for (Player q : shown) {
                out.writeByte(q.seat);
                out.writeByte(t.winnings[q.seat] > 0 ? 1 : 0);   // the client counts shown + winnings as a winner
                out.writeInt(t.winnings[q.seat]);
                writeBest(out, q, t);                  // the five cards of the best hand (marked on the table)
            }
            sendData(r, out.bytes());
        }
        t.nextStep = now + 2500;
    }

    static List<Player> inHand(Table t) {
        List<Player> list = new ArrayList<>();
        for (Player q : t.seats) if (q != null && q.inHand && !q.folded) list.add(q);
        return list;
    }

    // the five best cards, ordered as the hand is named (by rank count, then rank; a wheel keeps the ace first, as the
    // client expects): card 0 is the high card, and their ranks are the kickers
    static int[] best(Player q, Table t) {
        int[] five = new int[5];
        evaluate(q.hole, t.board, five);
        int[] counts = new int[13];
        for (int c : five) counts[c % 13]++;
        Integer[] sorted = new Integer[5];
        for (int i = 0; i < 5; i++) sorted[i] = five[i];
        java.util.Arrays.sort(sorted, (a, b) -> counts[b % 13] != counts[a % 13] ? counts[b % 13] - counts[a % 13] : b % 13 - a % 13);
        for (int i = 0; i < 5; i++) five[i] = sorted[i];
        return five;
    }

    static void writeBest(DataOutputStream out, Player q, Table t) throws IOException {
        boolean full = t.boardCount == 5 && q.hole[0] >= 0;
        int[] five = full ? best(q, t) : null;
        for (int i = 0; i < 5; i++) out.writeByte(full ? five[i] : -1);
    }

    static void sendResults(Table t) throws IOException {
        boolean showdown = t.boardCount == 5 && inHand(t).size() > 1;
        for (Player r : t.seats) {
            if (r == null || r.bot()) continue;
            Msg out = prefix(6, r);   // RESULT
            List<Player> list = inHand(t);
            out.writeByte(15);
            out.writeInt(150);                     // pause ticks: 150 = the first winner's turn on the winner panel
            out.writeInt(t.pot);
            out.writeByte(list.size());
            for (Player q : list) {
                long score = showdown ? evaluate(q.hole, t.board, null) : -1;
                int[] five = showdown ? best(q, t) : null;
                out.writeByte(q.seat);
                out.writeByte(1);
                out.writeByte(t.winnings[q.seat] > 0 ? 1 : 0);   // shown + active = a winner on the winner panel
                for (int i = 0; i < 5; i++) out.writeByte(showdown ? five[i] : -1);
                out.writeByte(showdown ? (int) (score >> 20) : 0);                            // hand type 0..9
                for (int i = 0; i < 5; i++) out.writeByte(showdown ? five[i] % 13 : -1);     // kickers: ranks
            }
            sendData(r, out.bytes());
        }
        t.pot = 0;                                 // the pot is paid out: a STATE with the new stacks (redrawn at stage 15)
        broadcastState(t);
    }

    // ---- table messages ----

    // a game message: byte type, byte receiver's seat, short table id, byte variant, body
    static final class Msg extends DataOutputStream {
        Msg() { super(new ByteArrayOutputStream()); }
        byte[] bytes() { return ((ByteArrayOutputStream) out).toByteArray(); }
    }

    static Msg prefix(int type, Player to) throws IOException {
        Msg out = new Msg();
        out.writeByte(type);
        out.writeByte(to.seat);
        out.writeShort(to.table != null ? to.table.id : 0);
        out.writeByte(0);                          // variant
        return out;
    }

    static int potTotal(Table t) {
        int total = t.pot;
        for (Player q : t.seats) if (q != null) total += q.roundBet;
        return total;
    }

    static void broadcastState(Table t) throws IOException {
        for (Player q : t.seats) if (q != null && !q.bot()) sendState(t, q, 2);
    }

    // TABLESTATE as the JOINED (-10), STATE (2) or NEW-HAND (3) message
    static void sendState(Table t, Player to, int type) throws IOException {
        Msg out = prefix(type, to);
        out.writeByte(to.seat);
        int n = 0;
        for (Player q : t.seats) if (q != null) n++;
        out.writeByte(n);
        for (Player q : t.seats) {
            if (q == null) continue;
            out.writeByte(q.seat);
            out.writeUTF(q.name);
            out.writeByte(q.inHand && !q.folded ? 1 : 0);
            out.writeInt(q.stack);
            out.writeInt(q.roundBet);
            out.writeByte(q.avatar);
            out.writeInt(q.playerId);
            out.writeByte(1);
        }
        out.writeByte(t.stage);
        out.writeByte(t.dealer < 0 ? to.seat : t.dealer);
        out.writeInt(t.currentBet);
        out.writeByte(t.sbSeat);
        out.writeInt(SMALL_BLIND);
        out.writeByte(t.bbSeat);
        out.writeInt(BIG_BLIND);
        out.writeInt(potTotal(t));
        int board = t.stage > 0 && t.stage < 15 ? t.boardCount : 0;   // the client clears the board for the results
        out.writeByte(board);
        for (int i = 0; i < board; i++) out.writeByte(t.board[i]);
        if (t.stage >= 2) {
            // the receiver's own hole cards; at the showdown (stage 12) also those of everybody still in the hand
            List<Player> shown = new ArrayList<>();
            for (Player q : t.seats) {
                if (q == null || !q.inHand || q.hole[0] < 0) continue;
                if (q == to || t.stage == 12 && !q.folded) shown.add(q);
            }
            out.writeByte(shown.size());
            for (Player q : shown) {
                out.writeByte(q.seat);
                out.writeByte(2);
                out.writeByte(q.hole[0]);
                out.writeByte(q.hole[1]);
            }
        }
        sendData(to, out.bytes());
    }

    static void broadcastUpdate(Table t, boolean roundOver) throws IOException {
        for (Player q : t.seats) if (q != null && !q.bot()) sendUpdate(t, q, roundOver);
    }

    // UPDATE: whose turn it is, the bets and the stacks
    static void sendUpdate(Table t, Player to, boolean roundOver) throws IOException {
        Msg out = prefix(1, to);
        Player actor = roundOver ? (t.lastActor >= 0 ? t.seats[t.lastActor] : null) : t.seats[t.actor];
        boolean canRaise = actor != null && actor.stack > t.currentBet - actor.roundBet;
        out.writeByte((canRaise ? 4 : 0) | (roundOver ? 0 : 2));
        out.writeByte(t.stage);
        out.writeInt(0);                           // delay
        out.writeByte(roundOver ? 1 : 0);          // acted: 1 = no turn starts
        out.writeByte(inHand(t).size());
        out.writeInt(t.minRaise);
        // Round over: nobody's turn. The client keeps a seat's "turn shown" mark until an UPDATE names another
        // actor, so name a seat that is not the receiver's; else, if the receiver closed this round and opens the
        // next one (or the next hand), that turn would never start.
        out.writeByte(roundOver ? (to.seat + 1) % 6 : t.actor);
        out.writeInt(t.currentBet);
        out.writeInt(potTotal(t));
        out.writeByte(0);                          // one pot level
        out.writeInt(t.pot);
        for (int i = 1; i < 6; i++) out.writeInt(0);
        out.writeByte(t.lastActor);
        int n = 0;
        for (Player q : t.seats) if (q != null && q.inHand) n++;
        out.writeByte(n);
        for (Player q : t.seats) {
            if (q == null || !q.inHand) continue;
            out.writeByte(q.seat);
            out.writeByte(q.phase);
            out.writeInt(q.folded ? -1 : q.roundBet);
            out.writeInt(q.stack);
        }
        sendData(to, out.bytes());
    }

    static void heartbeat(Table t, Player to) throws IOException {
        if (t.running && betting(t.stage)) {
            sendUpdate(t, to, false);              // the same turn again: the client ignores repeats
        } else {
            Msg out = prefix(1, to);  // an UPDATE past stage 11 carries nothing more
            out.writeByte(0);
            out.writeByte(15);
            out.writeInt(0);
            sendData(to, out.bytes());
        }
    }

    // ---- hand evaluation: category << 20 | five ranks; category 0 high card .. 8 straight flush, 9 royal ----

    static long evaluate(int[] hole, int[] board, int[] bestOut) {
        int[] seven = {hole[0], hole[1], board[0], board[1], board[2], board[3], board[4]};
        long best = -1;
        int[] five = new int[5];
        for (int a = 0; a < 7; a++) {
            for (int b = a + 1; b < 7; b++) {
                int k = 0;
                for (int i = 0; i < 7; i++) if (i != a && i != b) five[k++] = seven[i];
                long score = score(five);
                if (score > best) {
                    best = score;
                    if (bestOut != null) System.arraycopy(five, 0, bestOut, 0, 5);
                }
            }
        }
        return best;
    }

    static long score(int[] cards) {
        int[] counts = new int[13];
        boolean flush = true;
        for (int c : cards) {
            counts[c % 13]++;
            if (c / 13 != cards[0] / 13) flush = false;
        }
        // ranks ordered by count, then by rank
        int[] order = new int[5];
        int k = 0;
        for (int want = 4; want >= 1; want--) {
            for (int r = 12; r >= 0; r--) if (counts[r] == want) for (int i = 0; i < want; i++) order[k++] = r;
        }
        int straightHigh = -1;
        if (counts[order[0]] == 1) {
            if (order[0] - order[4] == 4) straightHigh = order[0];
            else if (order[0] == 12 && order[1] == 3) straightHigh = 3;    // the wheel
        }
        int category;
        if (straightHigh >= 0 && flush) category = straightHigh == 12 ? 9 : 8;
        else if (counts[order[0]] == 4) category = 7;
        else if (counts[order[0]] == 3 && counts[order[3]] == 2) category = 6;
        else if (flush) category = 5;
        else if (straightHigh >= 0) category = 4;
        else if (counts[order[0]] == 3) category = 3;
        else if (counts[order[0]] == 2 && counts[order[2]] == 2) category = 2;
        else if (counts[order[0]] == 2) category = 1;
        else category = 0;
        long value = category;
        if (straightHigh >= 0) {
            value = value << 20 | straightHigh;
        } else {
            long ranks = 0;
            for (int r : order) ranks = ranks << 4 | r;
            value = value << 20 | ranks;
        }
        return value;
    }
}
