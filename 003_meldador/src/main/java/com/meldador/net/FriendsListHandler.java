package com.meldador.net;

import com.meldador.config.GameScreen;
import com.meldador.game.screen.ChallengeScreen;
import com.meldador.game.screen.OnlineLobbyScreen;

public final class FriendsListHandler implements ResponseCallback {
    private GameScreen client;
    public int onlineCount;
    
    public FriendsListHandler(GameScreen client) {
        this.onlineCount = 0;
        this.client = client;
        this.client.setStringAt(759, this.client.strings[322]);
        String baseUrl = "http://server.example/gameserver";
        String url = baseUrl + "/game_users/find_friends";
        url += "?sessionid=" + this.client.gameState.sessionId;
        this.client.gameState.listener = this;
        this.client.gameState.send(url);
    }

    public boolean onResponse(Response response) {
    	
        ResponseNode root = ResponseParser.parse(response);
        int state = 31;
        if (this.client.gameState.currentState == 31) {
            state = 31;
        } else if (this.client.gameState.currentState == 32) {
            state = 32;
        }

        if (state == 31) {
            OnlineLobbyScreen lobby = (OnlineLobbyScreen)this.client.gameState.display.screen;
            if (root != null) {
                this.onlineCount = root.getChild(1, null).getInt();
                ResponseNode node = null;
                node = root.getChild(2, node);
                if (node == null || this.onlineCount <= 0) {
                    node = null;
                    node = root.getChild(3, node);
                    if (node == null) {
                        lobby.showStatus();
                        lobby.optionCount = 0;
                        return false;
                    }

                    int count = node.getInt();
                    if (count < 1) {
                        lobby.showStatus();
                        lobby.optionCount = 0;
                        return false;
                    }

                    lobby.optionNames = new String[count];
                    lobby.roomNames = new String[count];
                    lobby.roomIds = new int[count];
                    lobby.roomLocked = new boolean[count];
                    lobby.roomHosts = new String[count];
                    lobby.roomCosts = new int[count];
                    lobby.roomLevels = new int[count];
                    lobby.optionCount = (byte)count;
                    lobby.friendState = 0;
                    int index = 0;
                    node = null;

                    do {
                        if ((node = root.getChild(128, node)) != null) {
                            lobby.roomLocked[index] = node.getChild(1, null).getString().compareTo("online") == 0;
                            if (lobby.roomLocked[index]) {
                                ++lobby.friendState;
                            }

                            lobby.roomNames[index] = node.getChild(2, null).getString();
                            lobby.roomIds[index] = node.getChild(3, null).getInt();
                            String name = node.getChild(4, null).getString();
                            lobby.roomCosts[index] = node.getChild(5, null).getInt();
                            switch(lobby.roomCosts[index]) {
                            case 1:
                                lobby.roomHosts[index] = this.client.strings[22];
                                break;
                            case 2:
                                lobby.roomHosts[index] = this.client.strings[23];
                                break;
                            case 3:
                                lobby.roomHosts[index] = this.client.strings[24];
                                break;
                            case 4:
                                lobby.roomHosts[index] = this.client.strings[25];
                                break;
                            case 5:
                                lobby.roomHosts[index] = this.client.strings[26];
                                break;
                            default:
                                lobby.roomHosts[index] = this.client.strings[21];
                            }

                            lobby.roomLevels[index] = node.getChild(6, null).getInt();
                            node.getChild(7, null).getInt();
                            lobby.optionNames[index] = name;
                            ++index;
                        }
                    } while (node != null);

                    lobby.onRefresh();
                    return false;
                }

                lobby.showStatus();
                lobby.optionCount = 0;
            } else {
                this.client.gameState.onEvent(0);
            }
        } else {
            ChallengeScreen challenge = (ChallengeScreen)this.client.gameState.display.screen;
            if (root != null) {
                ResponseNode node = null;
                node = root.getChild(2, node);
                // A positive status code means the request failed
                if (node != null && root.getChild(1, null).getInt() > 0) {
                    challenge.showCancel();
                    challenge.count = 0;
                    return false;
                }

                node = null;
                node = root.getChild(3, node);
                if (node == null) {
                    challenge.showCancel();
                    challenge.count = 0;
                    return false;
                }

                int count = node.getInt();
                if (count < 1) {
                    challenge.showCancel();
                    challenge.count = 0;
                    return false;
                }

                challenge.count = (byte)count;
                challenge.names = new String[count];
                challenge.values = new int[count];
                int index = 0;
                node = null;

                do {
                    if ((node = root.getChild(128, node)) != null) {
                        challenge.names[index] = node.getChild(4, null).getString();
                        challenge.values[index] = node.getChild(7, null).getInt();
                        ++index;
                    }
                } while (node != null);

                challenge.confirm();
            } else {
                this.client.gameState.onEvent(0);
            }
        }

        return false;
    }
}
