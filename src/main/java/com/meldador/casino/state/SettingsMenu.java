/*
 * Manages a toggle list: show builds labels for sound and autoStart, plus chat and mute when
 * online, and loads them into a ScrollPicker. A confirm key flips the world flag of the selected
 * row, saves user info, and rewrites that row's label in place. The back key sets subState 1 and
 * sends event 17, the same value as actionCode.
 */
package com.meldador.casino.state;

import com.meldador.game.ScrollPicker;
import com.meldador.engine.GameEngine;

public final class SettingsMenu extends BaseMenu {
    private GameEngine game;

    /**
     * Read from attribute 0 of object 1024; it must be at least 4, because ids 0 to 3 are written
     * unconditionally, and id 4 is set only when it is above 4.
     */
    private byte itemCount;
    /**
     * Number of labels: 4 online and 2 offline, recomputed on every show.
     */
    private byte count;
    private short[] labelIds;
    private short[] rowIds;
    private String[] labels;

    public SettingsMenu(GameEngine engine) {
        game = engine;
        actionCode = 17;
        itemCount = (byte) game.getObjectAttribute((short) 1024, (byte) 0);
        labelIds = new short[itemCount];
        labelIds[0] = 1026;
        labelIds[1] = 1027;
        labelIds[2] = 1028;
        labelIds[3] = 1029;
        if (itemCount > 4) {
            labelIds[4] = 1030;
        }
        // Passed to list.load as the fifth argument, where CharacterSelectMenu passes null.
        rowIds = new short[2];
        rowIds[0] = 1014;
        rowIds[1] = 1019;
        list = new ScrollPicker(game);
    }

    public final void show() {
        // labels is reallocated on each show from the current world flags, so every row text
        // matches the saved state.
        count = game.world.online ? (byte) 4 : 2;
        labels = new String[count];

        if (game.world.soundEnabled) {
            labels[0] = game.strings[358];
        } else {
            labels[0] = game.strings[359];
        }

        if (game.world.autoStart) {
            labels[1] = game.strings[360];
        } else {
            labels[1] = game.strings[361];
        }

        if (game.world.online) {
            if (game.world.chatEnabled) {
                labels[2] = game.strings[317];
            } else {
                labels[2] = game.strings[318];
            }

            if (game.world.muted) {
                labels[3] = game.strings[329];
            } else {
                labels[3] = game.strings[330];
            }
        }

        list.load(itemCount, labels, labelIds, count, rowIds);

        game.setEventString(758, game.strings[357]);
        game.showObject((short) 895);
        game.showObject((short) 1003);
        game.handleEvent((short) 1011);
        game.setEventString(760, game.strings[424]);
        game.setEventString(761, game.strings[19]);
        game.showObject((short) 910);
    }

    public final void hide() {
        // Sends 1011 through triggerSpecialEvent, while show sent it with handleEvent.
        game.setEventString(758, "");
        game.triggerSpecialEvent((short) 1011);
        game.hideObject((short) 895);
        game.hideObject((short) 1003);
        game.setEventString(760, " ");
        game.setEventString(761, " ");
        game.hideObject((short) 1032);

        GameEngine.clearImageCache();
    }

    public final void onKey(int keyCode) {
        switch (keyCode) {
            case 16384:
            case 536870912:
                list.moveDown();
                return;
            case 1048576:
            case 1073741824:
                list.moveUp();
                return;
            case 16777216:
                // Back moves to subState 1, where onUp and onDown become active.
                game.world.subState = 1;
                game.handleEvent((short) 17);
                return;
            case 131072:
            case 8388608:
            case 67108864:
                // select gives the row index; rows 2 and 3 act only online, matching show, which
                // builds those labels only when online.
                int option = list.select();
                switch (option) {
                    case 0:
                        // Turning sound off also stops any sound that is playing; turning it on
                        // starts nothing.
                        game.world.soundEnabled = !game.world.soundEnabled;
                        if (!game.world.soundEnabled) {
                            GameEngine.stopSound();
                        }
                        game.world.saveUserInfo();
                        // The label is rewritten in place, and list.refresh redraws it without
                        // reloading the list.
                        labels[0] = game.world.soundEnabled ? game.strings[358] : game.strings[359];
                        list.refresh();
                        break;
                    case 1:
                        game.world.autoStart = !game.world.autoStart;
                        game.world.saveUserInfo();
                        labels[1] = game.world.autoStart ? game.strings[360] : game.strings[361];
                        list.refresh();
                        break;
                    case 2:
                        if (game.world.online) {
                            game.world.chatEnabled = !game.world.chatEnabled;
                            game.world.saveUserInfo();
                            labels[2] = game.world.chatEnabled ? game.strings[317] : game.strings[318];
                            list.refresh();
                        }
                        break;
                    case 3:
                        if (game.world.online) {
                            game.world.muted = !game.world.muted;
                            game.world.saveUserInfo();
                            labels[3] = game.world.muted ? game.strings[329] : game.strings[330];
                            list.refresh();
                        }
                        break;
                }
        }
    }

    /**
     * subState 0 is ignored; subState 1, set by the back key, sends event 1009.
     */
    public final void onUp() {
        int state = game.world.subState;
        if (state == 0) {
        } else if (state == 1) {
            game.handleEvent((short) 1009);
        }
    }

    /**
     * subState 0 is ignored; subState 1 sends event 1005.
     */
    public final void onDown() {
        int state = game.world.subState;
        if (state == 0) {
        } else if (state == 1) {
            game.handleEvent((short) 1005);
        }
    }
}
