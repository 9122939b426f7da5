/*
 * Runs a count-up screen. show fills the labels and the chip text. Each onEnter call adds 10 to
 * the session chip counter for the current mode until the shown value reaches 1000. A confirm or
 * back key stops counting and calls settle, which writes the final counter, increments the raise
 * count, marks the mode as raised and saves the session. The alternate flag is copied from the
 * session once, at construction, so every later call works on the same counter pair. After
 * settling, confirm leaves through command 15 or 9, while back attaches the holder's current
 * state.
 */
package com.meldador.game.state;

import com.meldador.grid.GameEngine;
import com.meldador.grid.GameUtil;

/**
 * Screen that counts a value up in steps of 10 until it reaches 1000 and then
 * stores the result in the session.
 *
 * <p>Depending on {@code session.alternate}, either the alternate counters
 * ({@code altChips}, {@code altRaised}, {@code altRaiseCount}) or the regular
 * ones ({@code chips}, {@code raised}, {@code raiseCount}) are used.
 */
public final class BetRaiseState extends BaseMenu {

    /** True while the displayed value is still being counted up. */
    private boolean canRaise;

    /** True when the alternate counters are used. */
    private boolean alternate;

    private GameEngine context;

    public BetRaiseState(GameEngine engine) {
        context = engine;
        canRaise = true;
        // Maps the state the player came from to this screen's actionId: 18 gives 10, 20 gives 11,
        // 21 gives 14, 22 and 23 give 13, and any other value gives -1.
        switch (context.session.lastState) {
            case 18: actionId = 10; break;
            case 20: actionId = 11; break;
            case 21: actionId = 14; break;
            case 22: // fall-through
            case 23: actionId = 13; break;
            default: actionId = -1; break;
        }
        // Read once, so later changes to session.alternate do not switch the counters this screen
        // uses.
        alternate = context.session.alternate;
    }

    public final void show() {
        int labelIndex;
        int chips;
        int buttonPrefIdx;
        // The label is strings[148] in alternate mode and strings[147] otherwise; it goes to item
        // 677, and the chip count goes to item 678.
        labelIndex = alternate ? 148 : 147;
        chips      = alternate ? context.session.altChips : context.session.chips;

        // The button shows strings[145] while the active mode has not been raised yet and
        // strings[146] once it has. For example, alternate mode with altRaised false gives 145.
        buttonPrefIdx = (alternate && !context.session.altRaised || !alternate && !context.session.raised)
                ? 145 : 146;

        context.setText(145, context.strings[buttonPrefIdx]);
        context.setText(677, context.strings[labelIndex]);
        context.setText(678, context.format(chips));
        context.setText(675, context.strings[3]);
        context.setText(676, context.strings[19]);

        // Commands 711 and 712 are queued before 716 is sent.
        context.queueCommand((short) 711);
        context.queueCommand((short) 712);
        context.sendCommand((short) 716);
    }

    public final void hide() {
        context.sendCommand((short) 717);
        context.clearAll();
        // Zeroes the memory slot 11 places past item 718's index.
        context.memory[context.indexOf(718) + 11] = 0;
        GameUtil.reset();
    }

    public final void onEnter() {
        int current;
        current = alternate ? context.session.altChips : context.session.chips;
        // A negative stored value is displayed as if it were 0, but the session counter itself is
        // still incremented from its stored value.
        if (current < 0) current = 0;

        // Count the value up by 10 per call until it reaches 1000
        if (current < 1000 && canRaise) {
            if (alternate) context.session.altChips += 10;
            else           context.session.chips    += 10;

            // Trace: with chips 990 the session becomes 1000 and suggested is 1000, which is not
            // below 1000. So 1000 is shown and canRaise turns false, and later calls change
            // nothing. With chips 500, 510 is shown and counting continues.
            int suggested = current + 10;
            if (suggested < 1000) {
                current = suggested;
            } else {
                current   = 1000;
                canRaise  = false;
            }
            context.setText(678, context.format(current));
        }
    }

    public final void onKeyEvent(int keyCode) {
        switch (keyCode) {
            case 0x4000000:
            case 0x800000:
            case 0x20000:
                // Confirm keys
                canRaise = false;
                context.session.subState = 0;
                settle(true);
                // A board state of 2 leaves through command 15; state 1 and any other value leave
                // through command 9.
                switch (context.session.board.state) {
                    case 2:
                        context.sendCommand((short) 15);
                        break;
                    case 1:
                        // fall-through
                    default:
                        context.sendCommand((short) 9);
                        break;
                }
                break;

            case 0x1000000:
            case 0x2000000:
                // Back keys
                settle(false);
                // After settle(false), the holder's current state is attached to the engine.
                context.session.holder.current.attach(context);
                break;
        }
    }

    /** Stores the final counter value, counts the attempt and saves the session. */
    private void settle(boolean raised) {
        // In alternate mode, a confirm sets altChips to 0 and a back key sets it to 1000, whatever
        // the previous lastState was.
        if (alternate) {
            if (raised) context.session.altChips = 0;
            else        context.session.altChips = 1000;
            context.session.altRaiseCount++;
            context.session.altRaised = true;
        } else {
            switch (context.session.lastState) {
                case 18: // fall-through
                case 21:
                    if (raised) context.session.chips = 0;
                    else        context.session.chips = 1000;
                    break;
                // lastState 20 leaves chips unchanged, but the attempt is still counted and saved
                // below.
                case 20:
                    break;
                // Field 0 of config row 674 is cut to a byte and then multiplied by 250. For
                // example, 2 gives 1000 - 500 = 500 chips.
                case 22:
                    if (raised)
                        context.session.chips = 1000
                                - (byte) context.getValue((short) 674, (byte) 0) * 250;
                    else
                        context.session.chips = 1000;
                    break;
                case 23:
                    // Subtracts the current room's buy-in, and marks the room engine active for
                    // both confirm and back.
                    if (raised) context.session.chips = 1000 - context.session.engine.buyIn;
                    else        context.session.chips = 1000;
                    context.session.engine.active = true;
                    break;
            }
            // raiseCount and raised are updated for every lastState, including values not listed
            // above.
            context.session.raiseCount++;
            context.session.raised = true;
        }
        context.session.saveUserInfo();
    }

    public final void onPrev() {
        switch (context.session.subState) {
            // Only subState 0 sends a command; subState 1 and any other value do nothing.
            case 0: context.sendCommand((short) 1151); break;
            case 1: break;
        }
    }

    public final void onNext() {
        switch (context.session.subState) {
            case 0: context.sendCommand((short) 1150); break;
            case 1: break;
        }
    }
}
