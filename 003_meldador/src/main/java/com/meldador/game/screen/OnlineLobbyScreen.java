/*
 * Runs the online room lobby. The constructor takes row names from a HandTracker and builds the id
 * tables, and enter creates a FriendsListHandler and a one-item ScrollingList. onRefresh then
 * loads the full list, or falls back to showStatus when there are no rows. onEvent keeps a small
 * state machine in selectedIndex, joinPending and confirmPending. From idle, a confirm either
 * opens a join prompt or a low-gems notice for the selected room; a second confirm then joins or
 * dismisses, and back returns to idle or leaves. The public room arrays must be filled before a
 * row is confirmed, since onEvent indexes them with the menu selection.
 */
package com.meldador.game.screen;

import com.meldador.achievements.AchievementBase;
import com.meldador.achievements.TableConfig;
import com.meldador.config.GameScreen;
import com.meldador.game.HandTracker;
import com.meldador.game.ScrollingList;
import com.meldador.net.FriendsListHandler;

public final class OnlineLobbyScreen extends BaseScreen {
    private GameScreen host;
    private FriendsListHandler menu2;
    private HandTracker settings;

    private int selectedIndex;
    private boolean joinPending;
    private boolean confirmPending;
    private int minLevel;

    public String[] optionNames;
    private short[] optionLabelIds;
    public byte optionCount;
    private byte labelCount;
    private short[] extraIds;
    private short[] hintIds;

    public String[] roomNames;
    public int[] roomIds;
    public int[] roomCosts;
    public String[] roomHosts;
    public int[] roomLevels;
    public boolean[] roomLocked;

    public int friendState;

    public OnlineLobbyScreen(GameScreen screen) {
        host = screen;
        screenId = 18;
        menu2 = null;
        // minLevel is the first threshold of a fresh AchievementBase. It is the gem floor used
        // both for the room check and for the choice between dispatch 16 and 9 when joining.
        minLevel = new AchievementBase(host).thresholds[0];
        settings = new HandTracker();

        selectedIndex = -1;
        joinPending = false;
        // Row count and names both come from the HandTracker; optionNames is filled element by
        // element from its names.
        optionCount = settings.count;

        // Attribute 974 (index 0) sizes both id tables. Four ids are always written, and a fifth
        // and sixth are added when the count reaches 5 and 6.
        labelCount = (byte) host.getAttribute((short) 974, (byte) 0);
        optionLabelIds = new short[labelCount];

        optionLabelIds[0] = 979;
        optionLabelIds[1] = 984;
        optionLabelIds[2] = 989;
        optionLabelIds[3] = 994;
        if (labelCount > 4) optionLabelIds[4] = 999;
        if (labelCount > 5) optionLabelIds[5] = 1004;

        optionNames = new String[optionCount];
        for (byte i = 0; i < optionCount; ++i) {
            optionNames[i] = settings.names[i];
        }

        extraIds = null;
        hintIds = new short[labelCount];

        hintIds[0] = 978;
        hintIds[1] = 983;
        hintIds[2] = 988;
        hintIds[3] = 993;
        if (labelCount > 4) hintIds[4] = 998;
        if (labelCount > 5) hintIds[5] = 1003;

        // All room arrays start null; roomIds, roomLevels, roomHosts, roomNames and roomCosts are
        // read at selectedIndex once a row is confirmed.
        roomNames = null;
        roomIds = null;
        roomHosts = null;
        roomCosts = null;
        roomLevels = null;
        roomLocked = null;
    }

    public void enter() {
        host.hideCursor();

        host.setText(758, host.texts[321]);
        host.setText(760, " ");
        host.setText(761, host.texts[19]);

        host.clearFlagBit((short) 866);
        host.clearFlagBit((short) 867);
        host.setText(759, host.texts[322]);
        host.clearFlagBit((short) 864);

        // The handler lives until exit drops it; showStatus reads its onlineCount, so it needs
        // enter to have run first.
        menu2 = new FriendsListHandler(host);
        host.dispatchEventId((short) 969);

        menu = new ScrollingList(host);
        menu.setHighlightColor(255, 255, 0);
        menu.setNormalColor(128, 128, 128);

        short minVal = host.getAttribute((short) 1006, (byte) 0);
        short maxVal = host.getAttribute((short) 1006, (byte) 1);
        // Example: an attribute minimum of 2 and maximum of 12 gives a range of 10 for the single
        // placeholder item.
        int range = maxVal - minVal;

        menu.setSingleItem((short) 1005, range, (short) 1007, (short) 1008);
        host.dispatchEventId((short) 1007);

        // These three flags stay set until onRefresh loads more than one row.
        host.setFlagBit((short) 1005);
        host.setFlagBit((short) 1011);
        host.setFlagBit((short) 1012);
    }

    public void exit() {
        if (menu2 != null) {
            menu2 = null;
            host.showCursor();
            host.gameState.stop();
        }

        host.setFlagBit((short) 864);
        host.dispatchEventId((short) 970);
        host.clearFlagBit((short) 866);
        GameScreen.releaseSounds();
    }

    public void onEvent(int event) {
        switch (event) {
            case 16384:
            case 536870912:
                // Movement only works while no prompt is open. The new selection sets or clears
                // flag 866, and selectedIndex is reset to -1 so the idle state holds.
                if (optionCount > 0 && selectedIndex == -1) {
                    menu.moveDown();
                    selectedIndex = menu.getSelection();
                    if (selectedIndex >= 0) {
                        host.clearFlagBit((short) 866);
                    } else {
                        host.setFlagBit((short) 866);
                    }
                    selectedIndex = -1;
                }
                break;

            case 1048576:
            case 1073741824:
                if (optionCount > 0 && selectedIndex == -1) {
                    menu.moveUp();
                    selectedIndex = menu.getSelection();
                    if (selectedIndex >= 0) {
                        host.clearFlagBit((short) 866);
                    } else {
                        host.setFlagBit((short) 866);
                    }
                    selectedIndex = -1;
                }
                break;

            case 16777216:
            case 33554432:
                // Back always clears busy. When idle it switches to subState 1 and dispatches 18,
                // and when a join prompt is open it restores the softkeys, dispatches 1018 and
                // returns to idle.
                host.gameState.busy = false;
                if (selectedIndex == -1 && !joinPending && !confirmPending) {
                    host.gameState.subState = 1;
                    host.dispatchEventId((short) 18);
                    host.clearFlagBit((short) 866);
                } else if (selectedIndex != -1 && joinPending && !confirmPending) {
                    host.setText(760, host.texts[326]);
                    host.setText(761, host.texts[19]);
                    host.dispatchEventId((short) 1018);
                    selectedIndex = -1;
                    joinPending = false;
                }
                break;

            case 131072:
            case 8388608:
            case 67108864:
                // Confirm keys are ignored entirely while the game is busy.
                if (host.gameState.busy) {
                    return;
                }
                if (selectedIndex == -1 && !joinPending && !confirmPending) {
                    if (optionCount > 0) {
                        selectedIndex = menu.getSelection();
                        // A selection of -1, or a room whose id is below 0, falls through and
                        // resets selectedIndex to -1.
                        if (selectedIndex != -1 && roomIds[selectedIndex] > -1) {
                            // not enough gems for this room
                            if (host.gameState.gems < roomLevels[selectedIndex] && roomLevels[selectedIndex] > minLevel) {
                                confirmPending = true;
                                host.gameState.busy = false;
                                host.setText(760, host.texts[3]);
                                host.setText(761, " ");
                                host.setText(384, host.texts[342]);
                                host.dispatchEventId((short) 1017);
                            } else {
                                host.gameState.busy = false;
                                // The prompt joins the row name, text 343, the room host, texts
                                // 344 and 345, the formatted room level and text 346.
                                String message = optionNames[selectedIndex] + " " + host.texts[343] + " " + roomHosts[selectedIndex] + " " + host.texts[344] + " " + host.texts[345] + host.formatNumber(roomLevels[selectedIndex]) + ". " + host.texts[346];
                                host.setText(761, host.texts[347]);
                                host.setText(384, message);
                                joinPending = true;
                                host.dispatchEventId((short) 1017);
                            }
                            // Returning here keeps selectedIndex on the chosen row for the second
                            // confirm.
                            return;
                        }
                        selectedIndex = -1;
                    }
                } else if (selectedIndex != -1 && !joinPending && confirmPending) {
                    host.setText(760, host.texts[326]);
                    host.setText(761, host.texts[19]);
                    host.dispatchEventId((short) 1018);
                    selectedIndex = -1;
                    confirmPending = false;
                } else if (selectedIndex != -1 && joinPending && !confirmPending) {
                    // A second confirm on the join prompt copies the room name and id into the
                    // game state and installs a TableConfig as the touch handler.
                    host.gameState.roomName = roomNames[selectedIndex];
                    host.gameState.roomId = roomIds[selectedIndex];
                    host.gameState.multiplayer = true;

                    TableConfig tableConfig = new TableConfig(host);
                    tableConfig.enabled = true;
                    tableConfig.mode = 0;
                    // The byte cast keeps only the low 8 bits of the room cost, so a cost of 200
                    // becomes -56.
                    tableConfig.stake = (byte) roomCosts[selectedIndex];
                    host.gameState.setTouchHandler(tableConfig);

                    host.gameState.subState = 0;
                    // Players with fewer gems than minLevel get dispatch 16, and all others get 9;
                    // 1018 follows in both cases.
                    if (host.gameState.gems < minLevel) {
                        host.dispatchEventId((short) 16);
                    } else {
                        host.dispatchEventId((short) 9);
                    }
                    host.dispatchEventId((short) 1018);
                }
                break;
        }
    }

    public void onRefresh() {
        // The cursor hidden by enter is shown again and busy is cleared before the list is
        // rebuilt.
        host.showCursor();
        host.gameState.busy = false;

        if (optionCount > 0) {
            // Row count and label count are passed in the reverse positions from the other
            // screens' setItems calls, with no value ids.
            menu.setItems(labelCount, optionNames, optionLabelIds, optionCount, null);
            // friendState is narrowed to a byte and selects, with hintIds and the two image names,
            // how each row's title is drawn.
            menu.setTitles((byte) friendState, hintIds, "friend_online", "friend_offline");
            host.setFlagBit((short) 864);
            host.clearFlagBit((short) 963);
            host.dispatchEventId((short) 973);

            selectedIndex = menu.getSelection();
            if (selectedIndex >= 0) {
                host.setText(760, host.texts[326]);
                host.clearFlagBit((short) 866);
            } else {
                host.setText(760, "");
            }

            // With exactly one row, flags 1005, 1011 and 1012 stay set from enter.
            if (optionCount > 1) {
                host.clearFlagBit((short) 1005);
                host.clearFlagBit((short) 1011);
                host.clearFlagBit((short) 1012);
            }
            selectedIndex = -1;
        } else {
            showStatus();
        }
    }

    public void showStatus() {
        host.showCursor();
        host.gameState.busy = false;

        int statusCode = 324;
        // onlineCount picks the status text: 111 gives text 615, 156 gives text 327, and any other
        // value gives 324.
        if (menu2.onlineCount == 111) {
            statusCode = 615;
        } else if (menu2.onlineCount == 156) {
            statusCode = 327;
        }

        host.setText(759, host.texts[statusCode]);
        host.dispatchEventId((short) 969);
    }

    public void onLeft() {
        // subState 0 dispatches 1072 and subState 1 dispatches 968; onRight uses 1071 and 964 in
        // the same way.
        switch (host.gameState.subState) {
            case 0:
                host.dispatchEventId((short) 1072);
                break;
            case 1:
                host.dispatchEventId((short) 968);
                break;
        }
    }

    public void onRight() {
        switch (host.gameState.subState) {
            case 0:
                host.dispatchEventId((short) 1071);
                break;
            case 1:
                host.dispatchEventId((short) 964);
                break;
        }
    }
}
