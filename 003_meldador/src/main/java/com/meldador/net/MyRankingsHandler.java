/*
 * Fetches the player's own rankings for the game state's ranking time and hands them to the active
 * OptionsScreen. The constructor updates client state, registers as listener and sends a URL
 * carrying the session id and time. onResponse cancels the screen on a positive status and reports
 * event 0 on an unparsable reply. Otherwise it builds name and rank arrays from entries keyed 128,
 * adds a suffix from client strings to each numeric rank, and confirms the screen.
 */
package com.meldador.net;

import com.meldador.config.GameScreen;
import com.meldador.game.screen.OptionsScreen;

public final class MyRankingsHandler implements ResponseCallback {
    private GameScreen client;
    
    public MyRankingsHandler(GameScreen client) {
        this.client = client;
        this.client.setFlagBit((short)738);
        this.client.setStringAt(720, this.client.strings[237]);
        this.client.clearFlagBit((short)775);
        String baseUrl = "http://server.example/gameserver";
        String url = baseUrl + "/leaderboard/my_rankings";
        url = url + "?sessionid=" + this.client.gameState.sessionId;
        url = url + "&time=";
        // The time is appended as decimal text, so a ranking time of 7 gives "&time=7".
        url = url + new Integer(this.client.gameState.rankingTime).toString();
        this.client.gameState.listener = this;
        this.client.gameState.send(url);
    }

    public boolean onResponse(Response response) {
        ResponseNode root = ResponseParser.parse(response);
        if (root != null) {
            ResponseNode node = null;
            node = root.getChild(2, node);
            // A positive status code means the request failed
            if (node != null && root.getChild(1, null).getInt() > 0) {
                ((OptionsScreen)this.client.gameState.display.screen).cancel();
                return false;
            }
            
            node = null;
            node = root.getChild(3, node);
            
            OptionsScreen screen = (OptionsScreen)this.client.gameState.display.screen;
            // This is zeroed up front, so if the count child is missing the screen keeps level 0
            // and confirm is not called.
            screen.level = 0;
            if (node != null) {
                int count = node.getInt();
                String[] names = new String[count];
                String[] ranks = new String[count];
                byte index = 0;
                node = null;

                do {
                    if ((node = root.getChild(128, node)) != null) {
                        names[index] = node.getChild(1, null).getString();
                        // The first two entries keep the server's name. From the third on, the
                        // name is replaced by a client string: index 2 takes strings[254] and
                        // index 3 takes strings[255].
                        if (index > 1) {
                            names[index] = this.client.strings[index + 254 - 2];
                        }

                        String rank = node.getChild(3, null).getString();
                        // "N/A" is stored as it is, with no suffix.
                        if (rank.compareTo("N/A") == 0) {
                            ranks[index] = rank;
                        } else {
                            // Append the ordinal suffix chosen from the last one or two digits
                            byte length = (byte)rank.length();
                            String lastDigit = rank.substring(length - 1, length);
                            String lastTwoDigits;
                            if (length >= 2) {
                                lastTwoDigits = rank.substring(length - 2, length);
                            } else {
                                // A single space matches none of "11", "12" or "13", so one-digit
                                // ranks are judged by their last digit alone.
                                lastTwoDigits = " ";
                            }

                            // "23" takes strings[626] while "113" takes strings[622]. "2" and "42"
                            // take strings[621], but "12" takes strings[622].
                            if (lastDigit.compareTo("3") == 0 && lastTwoDigits.compareTo("13") != 0) {
                                ranks[index] = rank + this.client.strings[626];
                            } else if (lastDigit.compareTo("3") == 0 && lastTwoDigits.compareTo("13") == 0) {
                                ranks[index] = rank + this.client.strings[622];
                            } else if (lastDigit.compareTo("2") == 0 && lastTwoDigits.compareTo("12") != 0) {
                                ranks[index] = rank + this.client.strings[621];
                            } else if (lastDigit.compareTo("2") == 0 && lastTwoDigits.compareTo("12") == 0) {
                                ranks[index] = rank + this.client.strings[622];
                            } else if (lastDigit.compareTo("1") != 0) {
                                ranks[index] = rank + this.client.strings[622];
                            } else if (lastDigit.compareTo("1") == 0 && length == 1) {
                                ranks[index] = rank + this.client.strings[620];
                            } else if (lastDigit.compareTo("1") == 0 && lastTwoDigits.compareTo("11") == 0 && length > 1) {
                                ranks[index] = rank + this.client.strings[622];
                            } else if (lastDigit.compareTo("1") == 0 && lastTwoDigits.compareTo("11") != 0 && length > 1) {
                                ranks[index] = rank + this.client.strings[620];
                            } else {
                                ranks[index] = rank + this.client.strings[622];
                            }
                        }

                        ++index;
                    }
                } while (node != null);

                screen.itemNames = names;
                screen.itemValues = ranks;
                // The level is the count sent by the server, not the number of entries read.
                screen.level = (byte)count;
                screen.confirm();
            }
        } else {
            this.client.gameState.onEvent(0);
        }

        return false;
    }
}
