/*
 * Stand-in for the game's HTTP services (sign-in, statistics, rankings, leaderboards,
 * friends, table list, name, icon and buddy updates), as the leaderboard package's requests ask them.
 * Start from the repository root:  java stubs/HttpStub.java [port]   (default 18080, 127.0.0.1)
 * The JAD setting C2M-ServerURL must be http://127.0.0.1:<port>/gameserver.
 *
 * Every reply is a response tree: node := u16 tag, UTF text (u16 length + modified UTF-8),
 * u16 child count, children; the root has tag 0 and empty text. Root children: 1 status
 * (0 = ok), 2 error message (only on errors), 3 record count, 128 records (children 1..7).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpStub {
    static final String GAME_HOST = "127.0.0.1";
    static final int GAME_PORT = Integer.getInteger("game.port", 17000);   // java -Dgame.port=N to hand out another one

    // the data the stand-in holds
    static final Map<String, Integer> sessions = new HashMap<>();
    static int nextSession = 1001;
    static String playerName = "No Name";  // the player's profile as the server keeps it
    static int avatar = -1;                // -1: no icon chosen yet
    static final int[] stats = {120, 41, 52, 17, 30, 22, 6, 9, 38, 4, 3, 2};
    static final String[] boards = {"Chips", "Win rate", "Hands", "Tournaments"};
    static final int[] myRanks = {14, 3, 27, -1};
    static final String[] players = {"Ace", "Bella", "Chen", "Dora", "Eli", "Faye", "Gus", "Hana", "Ivo", "Jade",
        "Kai", "Lou", "Mia", "Ned", "Ola", "Pip", "Quin", "Rae", "Sol", "Tia", "Uma", "Vic", "Wen", "Xia", "Yul"};
    // friends: id, name, online, table id (-1 = not at a table), tier 1..5, buy-in
    static final List<Object[]> friends = new ArrayList<>();
    // tables: id, seated, max
    static final int[][] tables = {{1, 3, 6}, {2, 5, 6}, {3, 0, 6}};

    static final class Node {
        final int tag;
        final String text;
        final List<Node> children = new ArrayList<>();
        Node(int tag, Object text) { this.tag = tag; this.text = String.valueOf(text); }
        Node add(int tag, Object text) { Node n = new Node(tag, text); children.add(n); return n; }
        void write(DataOutputStream out) throws IOException {
            out.writeShort(tag);
            out.writeUTF(text);
            out.writeShort(children.size());
            for (Node c : children) c.write(out);
        }
    }

    static Node ok() { Node root = new Node(0, ""); root.add(1, 0); return root; }

    static Node error(int status, String message) {
        Node root = new Node(0, "");
        root.add(1, status);
        root.add(2, message);
        return root;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        friends.add(new Object[] {501, "Bella", true, 1, 1, 1000});
        friends.add(new Object[] {502, "Chen", true, -1, 2, 5000});
        friends.add(new Object[] {503, "Dora", false, -1, 3, 10000});
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", HttpStub::handle);
        server.start();
        System.out.println("HttpStub listening on http://127.0.0.1:" + port + "/gameserver");
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/gameserver")) path = path.substring("/gameserver".length());
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        System.out.println(ex.getRequestMethod() + " " + path + " " + q);
        Node reply = answer(path, q);
        if (reply == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        reply.write(new DataOutputStream(bytes));
        byte[] body = bytes.toByteArray();
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static int intParam(Map<String, String> q, String name, int fallback) {
        try {
            return Integer.parseInt(q.get(name).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static synchronized Node answer(String path, Map<String, String> q) {
        if (path.equals("/game_users/login")) {
            String id = String.valueOf(nextSession++);
            sessions.put(id, 1);
            Node root = ok();
            root.add(4, id);
            root.add(5, GAME_HOST);
            root.add(6, GAME_PORT);
            root.add(7, GAME_HOST);
            root.add(8, 1);
            root.add(9, 1);                        // has an account: name changes go to the server
            root.add(10, 1);                       // keeps records: icon changes go to the server
            root.add(11, playerName);
            root.add(12, avatar);
            root.add(13, 1);                       // online entries in the profile and table menus
            return root;
        }
        boolean known = path.startsWith("/leaderboard/") || path.startsWith("/game_users/") || path.startsWith("/game_tables/");
        if (!known) return null;
        if (!sessions.containsKey(q.get("sessionid"))) return error(111, "Not signed in");
        switch (path) {
            case "/leaderboard/get_stats": {
                Node root = ok();
                root.add(3, stats.length);
                for (int v : stats) root.add(128, "").add(2, v);
                return root;
            }
            case "/leaderboard/my_rankings": {
                int time = intParam(q, "time", 0);
                Node root = ok();
                root.add(3, boards.length);
                for (int i = 0; i < boards.length; i++) {
                    Node rec = root.add(128, "");
                    rec.add(1, boards[i]);
                    rec.add(3, myRanks[i] < 0 ? "N/A" : String.valueOf(myRanks[i] + time * 5));
                }
                return root;
            }
            case "/leaderboard/list_leaderboards": {
                Node root = ok();
                root.add(3, boards.length);
                for (int i = 0; i < boards.length; i++) {
                    Node rec = root.add(128, "");
                    rec.add(1, boards[i]);
                    rec.add(2, i);
                }
                return root;
            }
            case "/leaderboard/get_leaderboard": {
                int board = intParam(q, "leaderboard", 0);
                int time = intParam(q, "time", 0);
                int offset = Math.max(0, intParam(q, "offset", 0));
                int total = Math.max(0, intParam(q, "total", 20));
                if (board < 0 || board >= boards.length) return error(1, "No such leaderboard");
                int n = Math.max(0, Math.min(total, players.length - offset));
                Node root = ok();
                root.add(3, n);
                root.add(5, n);
                for (int i = offset; i < offset + n; i++) {
                    int score;
                    if (board == 0) score = 250000 - i * 9000 - time * 1000;
                    else if (board == 1) score = 7200 - i * 170 - time * 10;
                    else score = 900 - i * 31 - time * 7;
                    Node rec = root.add(128, "");
                    rec.add(1, players[(i + board + time) % players.length]);
                    rec.add(3, score);
                }
                return root;
            }
            case "/game_users/find_friends": {
                Node root = ok();
                root.add(3, friends.size());
                for (Object[] f : friends) {
                    Node rec = root.add(128, "");
                    boolean online = (Boolean) f[2];
                    rec.add(1, online ? "online" : "offline");
                    rec.add(2, online ? ((Integer) f[3] > -1 ? "At table " + f[3] : "In the lobby") : "Offline");
                    rec.add(3, f[3]);
                    rec.add(4, f[1]);
                    rec.add(5, f[4]);
                    rec.add(6, f[5]);
                    rec.add(7, f[0]);
                }
                return root;
            }
            case "/game_users/remove_friend": {
                int id = intParam(q, "friend", -1);
                for (int i = 0; i < friends.size(); i++) {
                    if ((Integer) friends.get(i)[0] == id) {
                        friends.remove(i);
                        return ok();
                    }
                }
                return error(1, "No such friend");
            }
            case "/game_tables/getTableList": {
                Node root = ok();
                root.add(3, tables.length);
                for (int[] t : tables) {
                    Node rec = root.add(128, "");
                    rec.add(1, t[0]);
                    rec.add(2, t[1]);
                    rec.add(3, t[2]);
                }
                return root;
            }
            case "/game_users/set_name": {
                String name = q.get("name");
                if (name == null || name.trim().length() < 3 || name.trim().length() > 7) return error(1, "Names have 3 to 7 letters");
                playerName = name.trim();
                return ok();
            }
            case "/game_users/set_avatar": {
                int a = intParam(q, "avatar", -1);
                if (a < 0 || a > 11) return error(1, "No such icon");
                avatar = a;
                return ok();
            }
            default:
                return null;
        }
    }
}
