/*
 * Shows a four-entry paged menu. Its confirm handler either hands over to another state (commands
 * 10 or 13 with subState 1) or installs a fresh AchievementProgress on the session and continues
 * with command 9. The constructor builds the label and code tables once. show passes them to
 * PagedMenu and sets the selectable limit from the current chips, so the 5000-chip check is redone
 * each time the menu appears. hide clears the texts, item and commands that show set up.
 */
package com.meldador.game.state;

import com.meldador.buddy.PagedMenu;
import com.meldador.achievement.AchievementProgress;
import com.meldador.grid.GameEngine;

/**
 * Paged menu with four entries (action id 8).
 *
 * <p>The fourth entry is only selectable with at least 5000 chips; choosing it
 * deducts 5000 chips.
 */
public final class ChoiceState2 extends BaseMenu {

    /** Labels of the four menu entries. */
    private String[] rightLabels;

    private short[] rightCodes;

    private byte labelCount;
    private byte actionCount;

    private short[] actionCodes;

    private GameEngine context;

    public ChoiceState2(GameEngine engine) {
        context = engine;
        actionId = 8;

        labelCount  = 4;
        rightLabels = new String[labelCount];
        rightLabels[0] = context.strings[126];
        rightLabels[1] = context.strings[127];
        rightLabels[2] = context.strings[410];
        rightLabels[3] = context.strings[431];

        // Number of entries read from config item 1026
        actionCount = (byte) context.getValue((short) 1026, (byte) 0);
        actionCodes = new short[actionCount];
        actionCodes[0] = 1028;
        actionCodes[1] = 1029;
        actionCodes[2] = 1030;
        actionCodes[3] = 1031;
        if (actionCount > 4) actionCodes[4] = 1032;

        // Second code table passed to PagedMenu alongside the four labels.
        rightCodes = new short[2];
        rightCodes[0] = 1016;
        rightCodes[1] = 1021;

        list = new PagedMenu(context);
    }

    public final void show() {
        list.setItems(actionCount, rightLabels, actionCodes, labelCount, rightCodes);
        // A limit of 4 exposes the fourth entry only with at least 5000 chips. For example, 4999
        // chips gives a limit of 3, which keeps entry 3 and its 5000-chip charge out of reach.
        if (context.session.chips >= 5000) list.setLimit(4);
        else                               list.setLimit(3);

        // The heading is strings[125] when the session is linked and strings[805] otherwise.
        if (context.session.linked) {
            context.setText(758, context.strings[125]);
        } else {
            context.setText(758, context.strings[805]);
        }
        context.queueCommand((short) 897);
        context.queueCommand((short) 1005);
        context.sendCommand((short) 1013);
        context.setText(760, context.strings[3]);
        context.setText(761, context.strings[19]);
    }

    public final void hide() {
        context.setText(758, "");
        context.hideItem((short) 1013);
        context.cancelCommand((short) 897);
        context.cancelCommand((short) 1005);
        context.setText(760, " ");
        context.setText(761, " ");
        GameEngine.clearCache();
    }

    public final void onKeyEvent(int keyCode) {
        switch (keyCode) {
            // Keys 0x4000 and 0x20000000 move forward in the list; keys 0x100000 and 0x40000000
            // move back.
            case 0x4000:
            case 0x20000000:
                list.next();
                break;

            case 0x800000:
            case 0x20000:
            case 0x4000000: {
                int selection;
                // The selected index picks the action; a value outside 0..3 does nothing and
                // leaves the session untouched.
                switch (selection = list.selectCurrent()) {
                    // Entries 0 and 1 only reset the mode flags and set subState 1 before handing
                    // off to commands 10 and 13.
                    case 0:
                        context.session.alternate    = false;
                        context.session.tutorialDone = false;
                        context.session.subState     = 1;
                        context.sendCommand((short) 10);
                        break;
                    case 1:
                        context.session.alternate    = false;
                        context.session.tutorialDone = false;
                        context.session.subState     = 1;
                        context.sendCommand((short) 13);
                        break;
                    // Entry 2 marks the tutorial done and starts a new progress at tier 0, phase
                    // 0.
                    case 2: {
                        context.session.alternate    = false;
                        context.session.tutorialDone = true;
                        AchievementProgress progress;
                        progress = new AchievementProgress(context);
                        progress.tier  = 0;
                        progress.phase = 0;
                        context.session.setBoard(progress);
                        context.session.subState = 0;
                        context.sendCommand((short) 9);
                        break;
                    }
                    // Entry 3 installs a finished progress at tier 8, phase 5, mode 0. It leaves
                    // session.alternate unchanged, and it deducts 5000 chips and saves before
                    // continuing with command 9.
                    case 3: {
                        context.session.tutorialDone = false;
                        AchievementProgress progress;
                        progress = new AchievementProgress(context);
                        progress.finished = true;
                        progress.changed  = false;
                        progress.mode     = 0;
                        progress.phase    = 5;
                        progress.tier     = 8;
                        context.session.setBoard(progress);
                        context.session.chips -= 5000;
                        context.session.saveUserInfo();
                        context.session.subState = 0;
                        context.sendCommand((short) 9);
                        break;
                    }
                    default:
                        break;
                }
                break;
            }

            case 0x100000:
            case 0x40000000:
                list.previous();
                break;
        }
    }

    public final void onPrev() {
        switch (context.session.subState) {
            // From subState 0 this sends 1151 and moves to subState 1, so the next onPrev sends
            // 1011 instead.
            case 0:
                context.sendCommand((short) 1151);
                context.session.subState = 1;
                break;
            case 1:
                context.sendCommand((short) 1011);
                break;
        }
    }

    public final void onNext() {
        switch (context.session.subState) {
            // onNext mirrors onPrev with 1150 and 1007 but never changes subState.
            case 0: context.sendCommand((short) 1150);  break;
            case 1: context.sendCommand((short) 1007); break;
        }
    }
}
