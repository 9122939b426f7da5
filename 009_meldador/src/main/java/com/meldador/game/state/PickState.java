/*
 * Lets the player pick one of twelve entries through a CyclicSelector, using keys or a touch via
 * syncSelection. A confirm stores the index as session.levelB and saves. Without a link, the
 * choice is applied at once and the screen switches to the mode where the next confirm leaves.
 * With a link, an IconUpdateHandler is opened and session.pending blocks the back keys; showResult
 * or showRetry then close it and switch to that same leaving mode. overlayOnly, completed and
 * popup together track this progress. hide closes any open popup and clears pending.
 */
package com.meldador.game.state;

import com.meldador.buddy.CyclicSelector;
import com.meldador.core.IconUpdateHandler;
import com.meldador.grid.GameEngine;

/**
 * Picker over twelve entries; the confirmed entry is stored as the session's
 * {@code levelB}.
 *
 * <p>When the session is linked, confirming opens an {@link IconUpdateHandler}
 * and the outcome is reported through {@link #showResult()} or
 * {@link #showRetry()}; otherwise the selection is applied directly via
 * {@code session.handleCommand(5)}.
 */
public final class PickState extends BaseMenu {

    /** True once a selection has been confirmed or an outcome has been shown. */
    private boolean overlayOnly = false;

    /** True once {@link #showResult()} has run. */
    private boolean completed   = false;

    private short[] pickCodes;

    private GameEngine     context;
    private CyclicSelector board;
    private IconUpdateHandler     popup       = null;
    private int    selectedIndex;

    public PickState(GameEngine engine) {
        context = engine;
        // Arriving from state 25 gives actionId 17. State 25 also changes the right soft-key text
        // and the exit commands used below.
        if (context.session.lastState == 25) {
            actionId = 17;
        } else {
            actionId = -1;
        }
        // The twelve item codes 946..957 are in selector order: index i maps to code 946 + i.
        pickCodes = new short[12];
        pickCodes[0]  = 946; pickCodes[1]  = 947; pickCodes[2]  = 948;
        pickCodes[3]  = 949; pickCodes[4]  = 950; pickCodes[5]  = 951;
        pickCodes[6]  = 952; pickCodes[7]  = 953; pickCodes[8]  = 954;
        pickCodes[9]  = 955; pickCodes[10] = 956; pickCodes[11] = 957;
    }

    public final void show() {
        // A new selector is created on each show, so the starting entry always comes from the
        // stored levels computed below.
        board = new CyclicSelector(context, pickCodes, 12);
        context.setText(758, context.strings[63]);
        context.queueCommand((short) 897);
        context.queueCommand((short) 926);
        context.queueCommand((short) 932);
        context.queueCommand((short) 945);
        context.queueCommand((short) 958);
        context.cancelCommand((short) 971);
        context.setText(760, context.strings[3]);

        // Right soft-key label depends on the previous state
        if (context.session.lastState == 25) {
            context.setText(761, context.strings[19]);
        } else {
            context.setText(761, context.strings[15]);
        }

        context.queueCommand((short) 912);

        // Choose the initially selected entry from the stored levels (9999 = unset)
        int selected = 0;
        int levelA = context.session.levelA;
        int levelB = context.session.levelB;
        int levelC = context.session.levelC;
        if (context.session.linked && levelB != 9999) {
            selected = levelB;
        } else if (context.session.linked && levelB == 9999 && levelC != -1 && levelC != 9999) {
            selected = levelC;
        } else if (levelA != levelB && levelB != 9999) {
            selected = levelB;
        } else if (levelA == 9999 && levelB != 9999) {
            selected = levelB;
        }
        board.selected = selected;
        board.refresh();

        // Each of the twelve touch items 933..944 gets the same value, 57.
        context.setValue((short) 933, (short) 57);
        context.setValue((short) 934, (short) 57);
        context.setValue((short) 935, (short) 57);
        context.setValue((short) 936, (short) 57);
        context.setValue((short) 937, (short) 57);
        context.setValue((short) 938, (short) 57);
        context.setValue((short) 939, (short) 57);
        context.setValue((short) 940, (short) 57);
        context.setValue((short) 941, (short) 57);
        context.setValue((short) 942, (short) 57);
        context.setValue((short) 943, (short) 57);
        context.setValue((short) 944, (short) 57);
    }

    public final void hide() {
        // An open popup is closed and the session reset. pending is cleared in every case, so the
        // back keys work again on the next visit.
        if (popup != null) {
            popup = null;
            context.closePopup();
            context.session.reset();
        }
        context.session.pending = false;
        context.cancelCommand((short) 897);
        context.cancelCommand((short) 926);
        context.cancelCommand((short) 912);
        context.refreshScreen();
        GameEngine.clearCache();
    }

    public final void syncSelection() {
        // Maps a touched item 933..944 to index 0..11. Any other non-negative key selects index 0,
        // and a negative key leaves the selection unchanged.
        short kind = context.findKey(context.touchX, context.touchY);
        int   idx  = 0;
        switch (kind) {
            case 933: idx = 0;  break;
            case 934: idx = 1;  break;
            case 935: idx = 2;  break;
            case 936: idx = 3;  break;
            case 937: idx = 4;  break;
            case 938: idx = 5;  break;
            case 939: idx = 6;  break;
            case 940: idx = 7;  break;
            case 941: idx = 8;  break;
            case 942: idx = 9;  break;
            case 943: idx = 10; break;
            case 944: idx = 11; break;
            default:  break;
        }
        if (kind >= 0) {
            board.selected = idx;
            board.refresh();
        }
    }

    public final void onKeyEvent(int keyCode) {
        switch (keyCode) {
            case 0x4000:
            case 0x20000000:
                board.nextItem();
                break;

            case 0x10000:
            case 0x8000000:
                board.nextGroup();
                break;

            case 0x20000:
            case 0x800000:
            case 0x4000000:
                // Confirm selection
                if (popup == null && !overlayOnly) {
                    selectedIndex = board.selected;
                    // levelB is stored and saved before branching, so the linked path, the
                    // unlinked path and showRetry all see the new value.
                    context.session.levelB = selectedIndex;

                    context.session.saveUserInfo();

                    // Linked: hides picker commands 932, 945 and 958, shows message strings[64]
                    // through command 971, and blanks both soft keys while the popup works.
                    if (context.session.linked) {
                        context.cancelCommand((short) 932);
                        context.cancelCommand((short) 945);
                        context.cancelCommand((short) 958);
                        context.setText(764, context.strings[64]);
                        context.queueCommand((short) 971);
                        context.setText(760, "");
                        context.setText(761, "");

                        if (popup != null) {
                            context.closePopup();
                            popup = null;
                        }
                        popup = new IconUpdateHandler(context);
                        // Setting pending makes the back keys ignored until showResult, showRetry
                        // or hide clears it.
                        context.session.pending = true;
                        context.flushScreen();
                        overlayOnly = false;

                    } else {
                        // Unlinked: overlayOnly makes the next confirm leave the screen; levelA
                        // takes the new levelB and handleCommand(5) applies it.
                        overlayOnly = true;
                        context.session.levelA = context.session.levelB;

                        if (popup != null) {
                            context.closePopup();
                            popup = null;
                        }
                        context.session.handleCommand(5);
                    }
                } else if (overlayOnly) {
                    // Leaving: state 25 returns through 17. Any other state sends 8, and the link
                    // is dropped first if showResult has run.
                    if (context.session.lastState != 25) {
                        if (completed && context.session.linked) context.session.linked = false;
                        context.sendCommand((short) 8);
                    } else {
                        context.sendCommand((short) 17);
                    }
                }
                break;

            case 0x40000:
            case 0x10000000:
                board.previousGroup();
                break;

            case 0x100000:
            case 0x40000000:
                board.previousItem();
                break;

            case 0x1000000:
            case 0x2000000:
                // Back keys are ignored while a linked update is pending.
                if (!context.session.pending) {
                    if (context.session.lastState != 25) {
                        context.sendCommand((short) 43);
                    } else {
                        context.sendCommand((short) 17);
                    }
                }
                break;
        }
    }

    /**
     * Closes the popup and shows the outcome message; further confirms leave
     * the screen.
     */
    public final void showResult() {
        // Setting completed makes the next confirm drop the session link when leaving a state
        // other than 25.
        overlayOnly = true;
        completed   = true;
        context.session.pending = false;
        if (popup != null) {
            context.closePopup();
            popup = null;
        }
        // The soft keys become strings[3]/[19] for state 25 and strings[192]/[15] otherwise.
        if (context.session.lastState == 25) {
            context.setText(760, context.strings[3]);
            context.setText(761, context.strings[19]);
        } else {
            context.setText(760, context.strings[192]);
            context.setText(761, context.strings[15]);
        }
        context.cancelCommand((short) 932);
        context.cancelCommand((short) 945);
        context.cancelCommand((short) 958);

        // Pick the message shown in item 764
        boolean tryAgain = false;
        if (popup != null && popup.resultCode > 0 && popup.resultCode != 111) {
            tryAgain = true;
        } else if (popup == null && context.session.lastState == 25) {
            tryAgain = true;
        }
        if (tryAgain) {
            context.setText(764, context.strings[427]);
        } else if (context.session.lastState != 25 && completed) {
            context.setText(764, context.strings[425]);
        }
        context.queueCommand((short) 971);
    }

    /** Closes the popup, applies the selection when linked and shows the retry message. */
    public final void showRetry() {
        // Sets the same leaving mode as showResult but leaves completed as it is, so leaving
        // afterwards keeps the link.
        overlayOnly = true;
        context.session.pending = false;
        context.closePopup();
        if (popup != null) {
            popup = null;
        }
        // When linked, levelB is copied into levelA and saved, so the pick takes effect even
        // though the retry message strings[426] is shown.
        if (context.session.linked) {
            context.session.levelA = context.session.levelB;
            context.session.saveUserInfo();
        }
        context.setText(760, context.strings[3]);
        if (context.session.lastState == 25) {
            context.setText(761, context.strings[19]);
        } else {
            context.setText(761, context.strings[15]);
        }
        context.cancelCommand((short) 932);
        context.cancelCommand((short) 945);
        context.cancelCommand((short) 958);
        context.setText(764, context.strings[426]);
        context.queueCommand((short) 971);
    }

    public final void onPrev() {
        switch (context.session.subState) {
            case 0: context.sendCommand((short) 1151);  break;
            // From subState 1, onPrev sends 931 and onNext sends 927.
            case 1: context.sendCommand((short) 931); break;
        }
    }

    public final void onNext() {
        int substate = context.session.subState;
        // A nextState of 38 forces subState 0 and stores it in the session, so command 1150 is
        // sent.
        if (context.session.nextState == 38) {
            context.session.subState = 0;
            substate = 0;
        }
        switch (substate) {
            case 0: context.sendCommand((short) 1150);  break;
            case 1: context.sendCommand((short) 927); break;
        }
    }
}
