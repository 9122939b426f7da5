/*
 * Shows a paged message dialog. The constructor picks the page message ids for the mode, and show
 * sets the header, the first page and the button texts. onKey steps between pages, rebuilding the
 * mode 0 style header, toggling objects 1142 and 1143 as previous/next indicators, and resetting a
 * widget slot. Mode 0 has 6 to 8 pages, depending on buyMenuEnabled and the online flag; the other
 * modes have one. hide clears dialogOpen and resets the same widget slot.
 */
package com.meldador.casino.state;

import com.meldador.engine.GameEngine;
import com.meldador.engine.GameUtils;

public final class SelectionMenu extends BaseMenu {
    private GameEngine game;

    private int mode;
    private short[] messageIds;
    /**
     * Number of pages; always equal to the length of messageIds.
     */
    private byte optionCount;
    /**
     * Index of the page on screen, kept within 0 to optionCount-1 by onKey.
     */
    private byte selection;

    public SelectionMenu(GameEngine engine, int menuType) {
        game = engine;
        actionCode = 8;

        mode = menuType;
        selection = 0;

        if (mode == 1) {
            optionCount = 1;
            messageIds = new short[optionCount];
            messageIds[0] = 374;
        } else if (mode == 2) {
            optionCount = 1;
            messageIds = new short[optionCount];
            messageIds[0] = 409;
        } else if (mode == 0) {
            // Event string 371 is built by GameUtils.replaceAll from the "{Offline Lobby}" token,
            // short text 7 (online) or 805 (offline), and short text 371.
            if (game.world.online) {
                game.setEventString(371, GameUtils.replaceAll("{Offline Lobby}", GameUtils.getTextShort((short) 7), GameUtils.getTextShort((short) 371)));
            } else {
                game.setEventString(371, GameUtils.replaceAll("{Offline Lobby}", GameUtils.getTextShort((short) 805), GameUtils.getTextShort((short) 371)));
            }

            // Six base pages, plus one each for the buy menu and for being online; for example,
            // online with the buy menu gives 8 pages: 368 to 371, 372, 373, 806, then 824 or 825.
            optionCount = 6;

            if (GameUtils.buyMenuEnabled) {optionCount += 1;}
            if (game.world.online) {optionCount += 1;}

            messageIds = new short[optionCount];

            int idx = 0;

            messageIds[idx++] = 368;
            messageIds[idx++] = 369;
            messageIds[idx++] = 370;
            messageIds[idx++] = 371;

            // Page 372 exists only online, so it shifts 373 and the pages after it by one index.
            if (game.world.online) {messageIds[idx++] = 372;}

            messageIds[idx++] = 373;
            messageIds[idx++] = 806;

            // The buy page is always last; its id depends on trialEnabled.
            if (GameUtils.buyMenuEnabled) {messageIds[idx++] = GameUtils.trialEnabled ? 824 : (short) 825;}
        } else if (mode == 3) {
            optionCount = 1;
            messageIds = new short[optionCount];
            messageIds[0] = GameUtils.trialEnabled ? 826 : (short) 827;
        }
    }

    public final void show() {
        game.hideObject((short) 1142);
        game.hideObject((short) 1143);

        if (mode == 0) {
            // The suffix strings[436] matches onKey's default branch, that is, page 0.
            String headerText = game.strings[366];
            headerText += ": " + game.strings[435] + " ";
            headerText += game.strings[436];
            game.setEventString(758, headerText);
            game.showObject((short) 1143);
        } else if (mode == 1) {
            game.setEventString(758, game.strings[367]);
        } else if (mode == 2) {
            game.setEventString(758, game.strings[408]);
        } else if (mode == 3) {
            // Mode 3 sets dialogOpen, which hide clears.
            game.setEventString(758, GameUtils.introText);

            game.world.dialogOpen = true;
        }

        // Page 0's message is shown first; show does not reset selection.
        game.setEventString(794, game.strings[messageIds[0]]);

        game.handleEvent((short) 1136);

        // Mode 3's button texts depend on trialEnabled; the other modes leave the first button
        // blank.
        if (mode == 3) {
            game.setEventString(760, GameUtils.trialEnabled ? game.strings[831] : game.strings[4]);
            game.setEventString(761, GameUtils.trialEnabled ? game.strings[19] : game.strings[5]);
        } else {
            game.setEventString(760, " ");
            game.setEventString(761, game.strings[19]);
        }

        game.addTouchSlot((short) 1142, (short) 60);
        game.addTouchSlot((short) 1143, (short) 61);
    }

    public final void hide() {
        game.world.dialogOpen = false;
        game.handleEvent((short) 1140);
        game.handleEvent((short) 1137);
        // Clears widget slot activeSubSlot+1 and word 11 of object 1144's data, the same reset
        // onKey does after each page change.
        game.menuWidgets[game.activeSubSlot + 1] = null;
        game.shortData[game.getObjectByIndex(1144) + 11] = 0;

        GameUtils.runGc();
    }

    public final void onKey(int keyCode) {
        switch (keyCode) {
            // previous option
            case 268435456:
                // Does nothing on the first page or when there is only one page.
                if (optionCount > 1 && selection > 0) {
                    selection--;

                    String text;
                    // The header suffix is strings[436 + selection] for pages 0 to 7, with page 0
                    // taken by the default branch; for example, selection 2 uses 438.
                    switch (selection) {
                        default:
                            text = game.strings[436];
                            break;
                        case 1:
                            text = game.strings[437];
                            break;
                        case 2:
                            text = game.strings[438];
                            break;
                        case 3:
                            text = game.strings[439];
                            break;
                        case 4:
                            text = game.strings[440];
                            break;
                        case 5:
                            text = game.strings[441];
                            break;
                        case 6:
                            text = game.strings[442];
                            break;
                        case 7:
                            text = game.strings[443];
                            break;
                    }

                    // 1142 is shown unless on page 0, and 1143 unless on the last page; with 8
                    // pages, selection 7 hides 1143.
                    if (selection > 0 && optionCount > 0) {
                        game.showObject((short) 1142);
                    } else {
                        game.hideObject((short) 1142);
                    }

                    if (selection < optionCount - 1 && optionCount > 0) {
                        game.showObject((short) 1143);
                    } else {
                        game.hideObject((short) 1143);
                    }

                    String headerText = game.strings[366];
                    headerText += ": " + game.strings[435] + " ";
                    headerText += text;
                    game.setEventString(758, headerText);
                    game.setEventString(794, game.strings[messageIds[selection]]);

                    // Any exception from the widget reset is discarded, so the page change already
                    // shown still stands.
                    try {
                        game.menuWidgets[game.activeSubSlot + 1] = null;
                        game.shortData[game.getObjectByIndex(1144) + 11] = 0;
                    } catch (Exception e) {}
                }
                break;
            // next option
            case 134217728:
                // Mirrors the previous-option case, moving one page forward.
                if (optionCount > 1 && selection < optionCount - 1) {
                    selection++;

                    String text;
                    switch (selection) {
                        default:
                            text = game.strings[436];
                            break;
                        case 1:
                            text = game.strings[437];
                            break;
                        case 2:
                            text = game.strings[438];
                            break;
                        case 3:
                            text = game.strings[439];
                            break;
                        case 4:
                            text = game.strings[440];
                            break;
                        case 5:
                            text = game.strings[441];
                            break;
                        case 6:
                            text = game.strings[442];
                            break;
                        case 7:
                            text = game.strings[443];
                            break;
                    }

                    if (selection > 0 && optionCount > 0) {
                        game.showObject((short) 1142);
                    } else {
                        game.hideObject((short) 1142);
                    }

                    if (selection < optionCount - 1 && optionCount > 0) {
                        game.showObject((short) 1143);
                    } else {
                        game.hideObject((short) 1143);
                    }

                    String headerText = game.strings[366];
                    headerText += ": " + game.strings[435] + " ";
                    headerText += text;
                    game.setEventString(758, headerText);
                    game.setEventString(794, game.strings[messageIds[selection]]);

                    try {
                        game.menuWidgets[game.activeSubSlot + 1] = null;
                        game.shortData[game.getObjectByIndex(1144) + 11] = 0;
                    } catch (Exception e) {}
                }
        }
    }

    /**
     * subState 0 is ignored; subState 1 sends event 1135.
     */
    public final void onUp() {
        int state = game.world.subState;
        if (state == 0) {
            return;
        }
        if (state == 1) {
            game.handleEvent((short) 1135);
            return;
        }
    }

    /**
     * subState 0 is ignored; subState 1 sends event 1131.
     */
    public final void onDown() {
        int state = game.world.subState;
        if (state == 0) {
            return;
        }
        if (state == 1) {
            game.handleEvent((short) 1131);
            return;
        }
    }
}
