/*
 * Requests the player's friend list from the find_friends endpoint and loads the reply into
 * whichever screen is current. The constructor hands off to LeaderboardPage in state 28; otherwise
 * it sets event string 759, registers the object as the world's handler and sends the
 * session-scoped request. handleResponse picks a branch by the world's state: state 32 fills a
 * BettingScreen with labels and amounts, while any other state treats the current screen as a
 * FriendMenu and fills its parallel per-friend arrays. Both branches take the entry count from the
 * tag-3 child and the entries from tag-128 children.
 */
package com.meldador.leaderboard;

import com.meldador.OMApp;
import com.meldador.casino.state.BettingScreen;
import com.meldador.casino.state.FriendMenu;
import com.meldador.engine.GameEngine;
import com.meldador.engine.GameUtils;

public final class ScoreBoard implements ResponseHandler {
    private GameEngine client;
    public int status;
    
    public ScoreBoard(GameEngine client) {
        this.status = 0;
        this.client = client;
        // the leaderboard page (state 28) shares this name
        if (this.client.world.currentState == 28) {
            new LeaderboardPage(this.client);
            return;
        }
        this.client.setEventString(759, this.client.strings[322]);
        String baseUrl = GameUtils.getAppProperty(OMApp.instance, "C2M-ServerURL");
        String url = baseUrl + "/game_users/find_friends";
        url += "?sessionid=" + this.client.world.sessionId;
        this.client.world.handler = this;
        this.client.world.sendRequest(url);
    }

    /**
     * Returns false on every path, and a reply that fails to parse ends in onKey(0) in either
     * branch.
     */
    public boolean handleResponse(ServerResponse response) {
    	
        ResponseNode root = ResponseParser.parse(response);
        // Only state 32 selects the betting branch; 31 and every other state use the friend-list
        // branch.
        int state = 31;
        if (this.client.world.currentState == 31) {
            state = 31;
        } else if (this.client.world.currentState == 32) {
            state = 32;
        }

        if (state == 31) {
            FriendMenu lobby = (FriendMenu)this.client.world.screens.current;
            if (root != null) {
                // The status comes from the tag-1 child's text and is 0 when that text isn't
                // numeric.
                this.status = root.find(1, null).getInt();
                ResponseNode node = null;
                node = root.find(2, node);
                // The list is read when there is no tag-2 child or the status is 0 or less; a
                // tag-2 child with a positive status shows the message and empties the list
                // instead.
                if (node == null || this.status <= 0) {
                    node = null;
                    node = root.find(3, node);
                    if (node == null) {
                        lobby.showMessage();
                        lobby.friendCount = 0;
                        return false;
                    }

                    // Text such as "abc" reads as 0 here and is treated like an empty list.
                    int count = node.getInt();
                    if (count < 1) {
                        lobby.showMessage();
                        lobby.friendCount = 0;
                        return false;
                    }

                    // Seven parallel arrays share one index per friend, and slots the loop doesn't
                    // reach keep null, 0 or false.
                    lobby.names = new String[count];
                    lobby.statuses = new String[count];
                    lobby.costs = new int[count];
                    lobby.owned = new boolean[count];
                    lobby.descriptions = new String[count];
                    lobby.levels = new int[count];
                    lobby.prices = new int[count];
                    // The byte cast wraps counts above 127, so for example 200 becomes -56.
                    lobby.friendCount = (byte)count;
                    // onlineIndex is reset here and then counts the friends marked online.
                    lobby.onlineIndex = 0;
                    int index = 0;
                    node = null;

                    // Each pass asks for the next tag-128 child after the previous match, so
                    // entries are read in order until find returns null. Within an entry, tag 1 is
                    // the presence text, tag 2 the status, tag 3 the cost, tag 4 the name, tag 5
                    // the level and tag 6 the price.
                    do {
                        if ((node = root.find(128, node)) != null) {
                            // compareTo returns 0 only for an exact, case-sensitive match with
                            // "online".
                            lobby.owned[index] = node.find(1, null).getString().compareTo("online") == 0;
                            if (lobby.owned[index]) {
                                ++lobby.onlineIndex;
                            }

                            lobby.statuses[index] = node.find(2, null).getString();
                            lobby.costs[index] = node.find(3, null).getInt();
                            String name = node.find(4, null).getString();
                            lobby.levels[index] = node.find(5, null).getInt();
                            // Levels 1 to 5 pick strings 22 to 26, so level 3 shows strings[24];
                            // any other level, including 0 from unreadable text, shows
                            // strings[21].
                            switch(lobby.levels[index]) {
                            case 1:
                                lobby.descriptions[index] = this.client.strings[22];
                                break;
                            case 2:
                                lobby.descriptions[index] = this.client.strings[23];
                                break;
                            case 3:
                                lobby.descriptions[index] = this.client.strings[24];
                                break;
                            case 4:
                                lobby.descriptions[index] = this.client.strings[25];
                                break;
                            case 5:
                                lobby.descriptions[index] = this.client.strings[26];
                                break;
                            default:
                                lobby.descriptions[index] = this.client.strings[21];
                            }

                            lobby.prices[index] = node.find(6, null).getInt();
                            node.find(7, null).getInt();
                            lobby.names[index] = name;
                            ++index;
                        }
                    } while (node != null);

                    lobby.confirm();
                    return false;
                }

                lobby.showMessage();
                lobby.friendCount = 0;
            } else {
                this.client.world.onKey(0);
            }
        } else {
            BettingScreen challenge = (BettingScreen)this.client.world.screens.current;
            if (root != null) {
                ResponseNode node = null;
                // Unlike the friend branch, failure here needs both a tag-2 child and a positive
                // tag-1 status.
                node = root.find(2, node);
                // A positive status code means the request failed
                if (node != null && root.find(1, null).getInt() > 0) {
                    challenge.cancelBet();
                    challenge.optionCount = 0;
                    return false;
                }

                node = null;
                node = root.find(3, node);
                if (node == null) {
                    challenge.cancelBet();
                    challenge.optionCount = 0;
                    return false;
                }

                // A missing tag-3 child and a count below 1 both cancel the bet and leave no
                // options.
                int count = node.getInt();
                if (count < 1) {
                    challenge.cancelBet();
                    challenge.optionCount = 0;
                    return false;
                }

                // optionCount is also a byte, so counts above 127 wrap here as well.
                challenge.optionCount = (byte)count;
                challenge.labels = new String[count];
                challenge.amounts = new int[count];
                int index = 0;
                node = null;

                do {
                    // Each tag-128 entry supplies its label from tag 4 and its amount from tag 7.
                    if ((node = root.find(128, node)) != null) {
                        challenge.labels[index] = node.find(4, null).getString();
                        challenge.amounts[index] = node.find(7, null).getInt();
                        ++index;
                    }
                } while (node != null);

                challenge.confirmBet();
            } else {
                this.client.world.onKey(0);
            }
        }

        return false;
    }
}
