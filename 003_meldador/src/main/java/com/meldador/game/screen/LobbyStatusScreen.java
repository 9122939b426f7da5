/*
 * Shows a status panel whose item list depends on the mode given at construction. Modes 1, 2 and 3
 * hold a single label id, and mode 0 holds six to eight ids depending on login and the buy menu.
 * enter writes the header and the first item's text. Two event codes step itemIndex through the
 * list, and updateItem rewrites the header, the item text and the edge flags 1065 and 1066 after
 * each step. exit and updateItem both clear the same effect slot and object data entry.
 */
package com.meldador.game.screen;

import com.meldador.config.GameConfig;
import com.meldador.config.GameScreen;

public final class LobbyStatusScreen extends BaseScreen {
    private GameScreen host;
    /**
     * Fixed at construction; enter and the constructor both branch on it, and only values 0 to 3
     * have a branch.
     */
    private int mode;
    private byte itemCount;
    private byte itemIndex;
    private short[] itemLabelIds;

    public LobbyStatusScreen(GameScreen screen, int mode) {
        host = screen;
        screenId = 8;
        this.mode = mode;
        itemIndex = 0;

        if (this.mode == 1) {
            itemCount = 1;
            itemLabelIds = new short[itemCount];
            itemLabelIds[0] = 374;
        } else if (this.mode == 2) {
            itemCount = 1;
            itemLabelIds = new short[itemCount];
            itemLabelIds[0] = 409;
        } else if (this.mode == 0) {
            if (host.gameState.loggedIn) {
                // The template from text 371 has its placeholder replaced by text 7 when logged in
                // or text 805 otherwise, and the result is stored back under id 371, which is also
                // the fourth entry of the id table built below.
                host.setText(371, GameConfig.replaceAll("{Offline Lobby}", GameConfig.getTextShort((short) 7), GameConfig.getTextShort((short) 371)));
            } else {
                host.setText(371, GameConfig.replaceAll("{Offline Lobby}", GameConfig.getTextShort((short) 805), GameConfig.getTextShort((short) 371)));
            }

            // Example: logged in with the buy menu on gives 6 + 1 + 1 = 8 ids: 368, 369, 370, 371,
            // 372, 373, 806, then 824 or 825 by trialEnabled. Logged out with the buy menu off
            // gives six ids, without 372 and without the last entry.
            itemCount = 6;
            if (GameConfig.buyMenuEnabled) itemCount++;
            if (host.gameState.loggedIn) itemCount++;

            int idx = 0;
            itemLabelIds = new short[itemCount];
            itemLabelIds[idx++] = 368;
            itemLabelIds[idx++] = 369;
            itemLabelIds[idx++] = 370;
            itemLabelIds[idx++] = 371;
            if (host.gameState.loggedIn) {
                itemLabelIds[idx++] = 372;
            }
            itemLabelIds[idx++] = 373;
            itemLabelIds[idx++] = 806;
            if (GameConfig.buyMenuEnabled) {
                // idx is not advanced after this write because it fills the last slot.
                itemLabelIds[idx] = GameConfig.trialEnabled ? (short) 824 : (short) 825;
            }
        } else if (this.mode == 3) {
            itemCount = 1;
            itemLabelIds = new short[itemCount];
            itemLabelIds[0] = GameConfig.trialEnabled ? (short) 826 : (short) 827;
        }
    }

    public void enter() {
        // Both edge flags start set. Mode 0 always has at least six items, so it clears 1066, the
        // flag updateItem keeps clear while items remain after the current one.
        host.setFlagBit((short) 1065);
        host.setFlagBit((short) 1066);

        if (mode == 0) {
            String text = host.texts[366] + ": " + host.texts[435] + " " + host.texts[436];
            host.setText(758, text);
            host.clearFlagBit((short) 1066);
        } else if (mode == 1) {
            host.setText(758, host.texts[367]);
        } else if (mode == 2) {
            host.setText(758, host.texts[408]);
        } else if (mode == 3) {
            // Mode 3 also turns vibration on, and exit turns it off again.
            host.setText(758, GameConfig.introText);
            host.gameState.vibrateOn = true;
        }

        // Ids in itemLabelIds are used as indexes into host.texts, both here and in updateItem.
        host.setText(794, host.texts[itemLabelIds[0]]);
        host.dispatchEventId((short) 1059);

        if (mode == 3) {
            host.setText(760, GameConfig.trialEnabled ? host.texts[831] : host.texts[4]);
            host.setText(761, GameConfig.trialEnabled ? host.texts[19] : host.texts[5]);
        } else {
            host.setText(760, " ");
            host.setText(761, host.texts[19]);
        }
    }

    public void exit() {
        host.gameState.vibrateOn = false;
        host.dispatchEventId((short) 1063);
        host.dispatchEventId((short) 1060);
        // The slot after activeEffectSlot is cleared, as is field 11 past the index of object
        // 1067; updateItem clears the same pair on every step.
        host.effects[host.activeEffectSlot + 1] = null;
        host.objectData[host.getObjectIndex(1067) + 11] = 0;
        GameConfig.runGc();
    }

    public void onEvent(int event) {
        switch (event) {
            case 134217728:
                // The guards keep itemIndex within 0 to itemCount - 1. With one item, both codes
                // do nothing and updateItem never runs.
                if (itemCount > 1 && itemIndex < itemCount - 1) {
                    itemIndex++;
                    updateItem();
                }
                break;

            case 268435456:
                if (itemCount > 1 && itemIndex > 0) {
                    itemIndex--;
                    updateItem();
                }
                break;
        }
    }

    private void updateItem() {
        String label;

        // Indices 1 to 7 map to texts 437 to 443 in order. Index 0 and anything else use 436, the
        // same text enter shows first.
        switch (itemIndex) {
            case 1:
                label = host.texts[437];
                break;
            case 2:
                label = host.texts[438];
                break;
            case 3:
                label = host.texts[439];
                break;
            case 4:
                label = host.texts[440];
                break;
            case 5:
                label = host.texts[441];
                break;
            case 6:
                label = host.texts[442];
                break;
            case 7:
                label = host.texts[443];
                break;
            default:
                label = host.texts[436];
                break;
        }

        // Flag 1065 is set only at the first item and 1066 only at the last. Example: with 8 items
        // at index 7, 1065 is cleared and 1066 is set.
        if (itemIndex > 0 && itemCount > 0) {
            host.clearFlagBit((short) 1065);
        } else {
            host.setFlagBit((short) 1065);
        }

        if (itemIndex < itemCount - 1 && itemCount > 0) {
            host.clearFlagBit((short) 1066);
        } else {
            host.setFlagBit((short) 1066);
        }

        String text = host.texts[366] + ": " + host.texts[435] + " " + label;
        host.setText(758, text);
        host.setText(794, host.texts[itemLabelIds[itemIndex]]);

        // Any exception from these two writes is caught and discarded. By then the header and item
        // text have already been updated.
        try {
            host.effects[host.activeEffectSlot + 1] = null;
            host.objectData[host.getObjectIndex(1067) + 11] = 0;
        } catch (Exception e) {
        }
    }

    public void onLeft() {
        // Only subState 1 dispatches anything. subState 0 leaves both arrows inert on this screen.
        switch (host.gameState.subState) {
            case 0:
                break;
            case 1:
                host.dispatchEventId((short) 1058);
                break;
        }
    }

    public void onRight() {
        switch (host.gameState.subState) {
            case 0:
                break;
            case 1:
                host.dispatchEventId((short) 1054);
                break;
        }
    }
}
