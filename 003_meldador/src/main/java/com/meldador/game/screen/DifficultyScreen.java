/*
 * Runs a four-row choice menu. The constructor builds the label strings and the id tables once,
 * and enter hands them to the ScrollingList and sets up the header, flags and event 935, which
 * exit undoes. Two event codes move the highlight down, two move it up, and three confirm. A
 * confirmed row writes multiplayer and subState into the game state and then dispatches that row's
 * event id. onLeft and onRight dispatch by the current subState.
 */
package com.meldador.game.screen;

import com.meldador.config.GameScreen;
import com.meldador.game.ScrollingList;

public final class DifficultyScreen extends BaseScreen {
    private GameScreen host;
    private String[] labels;
    private short[] labelIds;
    private byte optionCount;
    private byte labelCount;
    private short[] valueIds;

    public DifficultyScreen(GameScreen screen) {
        host = screen;
        screenId = 8;

        // The label id table is sized by attribute 948 (index 0), while labelCount stays fixed at
        // 4; setItems receives both counts separately.
        optionCount = (byte) host.getAttribute((short) 948, (byte) 0);
        labelCount = 4;

        labels = new String[labelCount];
        labels[0] = host.texts[432];
        labels[1] = host.texts[232];
        labels[2] = host.texts[379];
        labels[3] = host.texts[325];

        labelIds = new short[optionCount];
        labelIds[0] = 950;
        labelIds[1] = 951;
        labelIds[2] = 952;
        labelIds[3] = 953;
        // Ids 950 to 953 are always written, and 954 only when the attribute reports more than
        // four rows.
        if (optionCount > 4) labelIds[4] = 954;

        valueIds = new short[2];
        valueIds[0] = 938;
        valueIds[1] = 943;

        // The list is created once per screen object, so each call to enter reloads items into the
        // same ScrollingList rather than a new one.
        menu = new ScrollingList(host);
    }

    public void enter() {
        // Argument order is row count, label strings, label ids, label count, value ids;
        // OnlineLobbyScreen passes its counts in the opposite positions.
        menu.setItems(optionCount, labels, labelIds, labelCount, valueIds);

        host.setText(758, host.texts[231]);
        host.clearFlagBit((short) 851);
        host.clearFlagBit((short) 927);
        host.dispatchEventId((short) 935);
        host.setText(760, host.texts[3]);
        host.setText(761, host.texts[19]);
    }

    /**
     * Mirrors enter: flags 851 and 927 cleared there are set again, event 935 is removed, and the
     * header and both softkey texts are blanked.
     */
    public void exit() {
        host.setText(758, "");
        host.removeEventId((short) 935);
        host.setFlagBit((short) 851);
        host.setFlagBit((short) 927);
        host.setText(760, " ");
        host.setText(761, " ");
        GameScreen.releaseSounds();
    }

    public void onEvent(int event) {
        switch (event) {
            case 16384:
            case 536870912:
                menu.moveDown();
                break;

            case 1048576:
            case 1073741824:
                menu.moveUp();
                break;

            case 131072:
            case 8388608:
            case 67108864:
                // Only selections 0 to 3 act, and any other value changes nothing. Row 0 is the
                // only one that sets multiplayer to true, and row 2 the only one that leaves
                // subState at 0.
                switch (menu.getSelection()) {
                    case 0:
                        host.gameState.multiplayer = true;
                        host.gameState.subState = 1;
                        host.dispatchEventId((short) 10);
                        break;
                    case 1:
                        host.gameState.multiplayer = false;
                        host.gameState.subState = 1;
                        host.dispatchEventId((short) 19);
                        break;
                    case 2:
                        host.gameState.multiplayer = false;
                        host.gameState.subState = 0;
                        host.dispatchEventId((short) 41);
                        break;
                    case 3:
                        host.gameState.multiplayer = false;
                        host.gameState.subState = 1;
                        host.dispatchEventId((short) 31);
                        break;
                }
                break;
        }
    }

    public void onLeft() {
        // In subState 0 the 1072 dispatch is followed by a switch to subState 1, so the next press
        // dispatches 933 instead.
        switch (host.gameState.subState) {
            case 0:
                host.dispatchEventId((short) 1072);
                host.gameState.subState = 1;
                break;
            case 1:
                host.dispatchEventId((short) 933);
                break;
        }
    }

    public void onRight() {
        switch (host.gameState.subState) {
            case 0:
                host.dispatchEventId((short) 1071);
                break;
            case 1:
                host.dispatchEventId((short) 929);
                break;
        }
    }
}
