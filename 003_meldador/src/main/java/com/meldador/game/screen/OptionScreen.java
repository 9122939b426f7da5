/*
 * Shows a fixed four-row ScrollingList. Confirming a row sets the game mode flags in gameState and
 * may register a new TableConfig, then dispatches an event. enter() chooses how many rows are
 * visible from the balance and shows the screen's widgets. exit() hides them and releases sounds.
 * Row 3 deducts 5000 from the balance. onLeft and onRight dispatch by phase.
 */
package com.meldador.game.screen;

import com.meldador.config.GameScreen;
import com.meldador.game.ScrollingList;
import com.meldador.achievements.TableConfig;

public final class OptionScreen extends BaseScreen {
    private String[] labels;
    private short[] values;
    private byte count;
    private short[] extraValues;
    private byte optionCount;
    private GameScreen context;

    public OptionScreen(GameScreen context) {
        this.context = context;
        screenId = 8;
        count = 4;
        labels = new String[count];
        labels[0] = context.strings[126];
        labels[1] = context.strings[127];
        labels[2] = context.strings[410];
        labels[3] = context.strings[431];
        // Read from slot 0 of attribute 948. values gets a fifth entry only when the count exceeds
        // four.
        optionCount = (byte) context.getAttribute((short) 948, (byte) 0);
        values = new short[optionCount];
        values[0] = 950;
        values[1] = 951;
        values[2] = 952;
        values[3] = 953;
        if (optionCount > 4) {
            values[4] = 954;
        }
        extraValues = new short[2];
        extraValues[0] = 938;
        extraValues[1] = 943;
        menu = new ScrollingList(context);
    }

    @Override
    public final void enter() {
        menu.setItems(optionCount, labels, values, count, extraValues);
        // the last entry costs 5000 and is only offered when the balance covers it
        if (context.gameState.balance >= 5000) {
            menu.setFirstVisible(4);
        } else {
            menu.setFirstVisible(3);
        }
        if (context.gameState.hasSave) {
            context.setLabel(758, context.strings[125]);
        } else {
            context.setLabel(758, context.strings[805]);
        }
        context.clearFlagBit((short) 851);
        context.clearFlagBit((short) 927);
        context.dispatchEventId((short) 935);
        context.setLabel(760, context.strings[3]);
        context.setLabel(761, context.strings[19]);
    }

    @Override
    public final void exit() {
        context.setLabel(758, "");
        context.removeEventId((short) 935);
        context.setFlagBit((short) 851);
        context.setFlagBit((short) 927);
        context.setLabel(760, " ");
        context.setLabel(761, " ");
        GameScreen.releaseSounds();
    }

    @Override
    public final void onEvent(int key) {
        // A table is created only by rows 2 and 3.
        TableConfig table = null;
        switch (key) {
            case 16384:
            case 536870912:
                menu.moveDown();
                return;
            case 1048576:
            case 1073741824:
                menu.moveUp();
                return;
            case 131072:
            case 8388608:
            case 67108864:
                int idx = menu.getSelection();
                switch (idx) {
                    // Rows 0 and 1 reset both modes and set phase 1. They differ only in the event
                    // dispatched, 10 or 13.
                    case 0:
                        context.gameState.coinMode = false;
                        context.gameState.hardMode = false;
                        context.gameState.phase = 1;
                        context.dispatchEventId((short) 10);
                        return;
                    case 1:
                        context.gameState.coinMode = false;
                        context.gameState.hardMode = false;
                        context.gameState.phase = 1;
                        context.dispatchEventId((short) 13);
                        return;
                    // Row 2 turns hard mode on and registers a table with slot 0 and kind 0. It
                    // then sets phase 0 and dispatches 9.
                    case 2:
                        context.gameState.coinMode = false;
                        context.gameState.hardMode = true;
                        table = new TableConfig(context);
                        table.slot = 0;
                        table.kind = 0;
                        context.gameState.addTable(table);
                        context.gameState.phase = 0;
                        context.dispatchEventId((short) 9);
                        return;
                    // Row 3 leaves coinMode untouched. It registers an enabled, inactive table
                    // with kind 5, slot 8 and level 0, then deducts 5000. For example, a balance
                    // of 7200 becomes 2200 before the refresh.
                    case 3:
                        context.gameState.hardMode = false;
                        table = new TableConfig(context);
                        table.enabled = true;
                        table.active = false;
                        table.level = 0;
                        table.kind = 5;
                        table.slot = 8;
                        context.gameState.addTable(table);
                        context.gameState.balance -= 5000;
                        context.gameState.refresh();
                        context.gameState.phase = 0;
                        context.dispatchEventId((short) 9);
                        return;
                    default:
                        return;
                }
            default:
        }
    }

    @Override
    public final void onLeft() {
        int phase = context.gameState.phase;
        if (phase == 0) {
            context.dispatchEventId((short) 1072);
            // Here, unlike onRight, phase 0 also moves phase to 1, so the next onLeft dispatches
            // 933.
            context.gameState.phase = 1;
        } else if (phase == 1) {
            context.dispatchEventId((short) 933);
        }
    }

    @Override
    public final void onRight() {
        int phase = context.gameState.phase;
        if (phase == 0) {
            context.dispatchEventId((short) 1071);
        } else if (phase == 1) {
            context.dispatchEventId((short) 929);
        }
    }
}
