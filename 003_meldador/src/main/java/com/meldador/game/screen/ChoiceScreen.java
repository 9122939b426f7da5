/*
 * Builds the main menu, whose rows depend on whether a save exists and on two build flags, keeping
 * each row's label and event code at the same index of two parallel arrays. The labels go to a
 * ScrollingList. enter() fills the list and shows this screen's widgets by clearing flag bits and
 * setting labels, and exit() sets those bits back and runs a collection. A confirm key sets phase
 * 1 and dispatches the code of the selected row. onLeft and onRight dispatch different event ids
 * depending on that phase.
 */
package com.meldador.game.screen;

import com.meldador.config.GameConfig;
import com.meldador.config.GameScreen;
import com.meldador.game.ScrollingList;

public final class ChoiceScreen extends BaseScreen {
    private String[] labels;
    private short[] values;
    private byte count;
    private short[] extraValues;
    private byte optionCount;
    private short[] codes;
    private GameScreen context;

    public ChoiceScreen(GameScreen context) {
        this.context = context;
        context.clearEffects();
        context.soundEnabled = true;
        screenId = -1;
        // the number of entries depends on the save state and the build flags
        int rows = 5;
        if (context.gameState.hasSave) {
            ++rows;
        }
        if (GameConfig.buyMenuEnabled) {
            ++rows;
        }
        if (!GameConfig.trialEnabled) {
            ++rows;
        }
        count = (byte) rows;
        labels = new String[count];
        codes = new short[count];
        // idx is the next slot whose code is still unset. With a save, labels[1] is written here
        // and the shared codes[idx++] = 14 below fills codes[1], so the strings[7] row maps to 14.
        int idx = 0;
        if (context.gameState.hasSave) {
            labels[0] = context.strings[6];
            codes[0] = 18;
            labels[1] = context.strings[7];
            idx = 1;
        } else {
            labels[0] = context.strings[805];
        }
        // Without a save this writes codes[0], so the strings[805] row carries code 14 instead.
        codes[idx++] = 14;
        labels[idx] = context.strings[245];
        codes[idx++] = 21;
        labels[idx] = context.strings[221];
        codes[idx++] = 17;
        if (!GameConfig.trialEnabled) {
            labels[idx] = context.strings[408];
            codes[idx++] = 42;
        }
        labels[idx] = context.strings[366];
        codes[idx++] = 37;
        labels[idx] = context.strings[367];
        codes[idx++] = 38;
        if (GameConfig.buyMenuEnabled) {
            labels[idx] = GameConfig.introText;
            // idx is not advanced because this is the last row. count already reserved its slot
            // when the buy menu flag is on.
            codes[idx] = 48;
        }
        // The option count comes from slot 0 of attribute 948 and sizes values. Entry 4 is filled
        // only when there are more than four.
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
        context.setLabel(758, context.strings[8]);
        context.clearFlagBit((short) 851);
        context.clearFlagBit((short) 927);
        context.dispatchEventId((short) 935);
        context.setLabel(760, context.strings[3]);
        context.clearFlagBit((short) 866);
        context.setLabel(761, context.strings[430]);
        context.clearFlagBit((short) 867);
        if (GameConfig.trialEnabled) {
            context.clearFlagBit((short) 855);
        }
    }

    @Override
    public final void exit() {
        context.setLabel(758, "");
        context.removeEventId((short) 935);
        context.setFlagBit((short) 851);
        context.setFlagBit((short) 927);
        context.setLabel(760, " ");
        context.setLabel(761, " ");
        // Flag 855 is set here unconditionally, although enter() clears it only in trial builds.
        context.setFlagBit((short) 855);
        GameConfig.runGc();
    }

    @Override
    public final void onEvent(int key) {
        switch (key) {
            case 16384:
            case 536870912:
                menu.moveDown();
                return;
            case 16777216:
                context.dispatchEventId((short) 50);
                return;
            case 1048576:
            case 1073741824:
                menu.moveUp();
                return;
            case 131072:
            case 8388608:
            case 67108864:
                int idx = menu.getSelection();
                // Phase is set to 1 before dispatching, so handlers of the selected code see phase
                // 1.
                context.gameState.phase = 1;
                // Code 18 turns coin mode on and code 14 turns it off. Every other code leaves
                // coinMode as it was.
                if (codes[idx] == 18) {
                    context.gameState.coinMode = true;
                } else if (codes[idx] == 14) {
                    context.gameState.coinMode = false;
                }
                context.dispatchEventId(codes[idx]);
                return;
            default:
        }
    }

    @Override
    public final void onLeft() {
        int phase = context.gameState.phase;
        if (phase == 0) {
            context.dispatchEventId((short) 1072);
        } else if (phase == 1) {
            context.dispatchEventId((short) 933);
        }
    }

    @Override
    public final void onRight() {
        int phase = context.gameState.phase;
        // A last key of 38 forces phase 0, and stores it, so 1071 is dispatched instead of 929.
        if (context.gameState.lastKey == 38) {
            phase = 0;
            context.gameState.phase = 0;
        }
        if (phase == 0) {
            context.dispatchEventId((short) 1071);
        } else if (phase == 1) {
            context.dispatchEventId((short) 929);
        }
    }
}
