/*
 * Drives a name-entry screen. show sets up the screen, onEnter fills the text widget once with a
 * starting name, and onKey validates and stores the typed name. After storing, onKey either
 * finishes locally or opens a NameDialog and waits with world.busy set. onConfirm, onCancel and
 * onSave end that wait or that edit, and they set inputActive and confirming, which onKey reads to
 * decide whether the next submit key edits, leaves or confirms. Most steps branch on
 * world.previousState being 25, which changes the texts shown and the events fired.
 */
package com.meldador.casino.state;

import com.meldador.engine.GameEngine;
import com.meldador.engine.GameUtils;
import com.meldador.game.GameController;
import com.meldador.leaderboard.NameDialog;

public final class NameInputState extends BaseMenu
{
    /**
     * Set on the first prefill in onEnter and never cleared in this class, so the widget is
     * prefilled at most once per instance.
     */
    private boolean wasSubmitted;
    /**
     * With confirming this picks onKey's submit branch: both false means the name is still being
     * typed, inputActive alone means the name is settled, and both true means a confirmation step
     * is pending.
     */
    private boolean inputActive;
    /**
     * Set by onConfirm only when previousState is not 25; cleared when onKey acts on it or when
     * onSave runs.
     */
    public boolean confirming;
    private GameEngine ctx;
    /**
     * Non-null while a NameDialog request is outstanding; hide, onConfirm and onKey drop it and
     * hide the loading indicator.
     */
    private NameDialog nameDialog;
    /**
     * One-based: the widget is touchWidgets[nameSlot - 1], and 0 or less means no widget is known
     * yet.
     */
    private int nameSlot;

    public NameInputState(GameEngine ctx)
    {
        this.ctx = ctx;
        // actionCode, inherited from BaseMenu, is 17 when entered from state 25 and -1 otherwise.
        if (this.ctx.world.previousState == 25)
        {
            actionCode = 17;
        }
        else
        {
            actionCode = -1;
        }
        nameDialog = null;
        nameSlot = -1;
        wasSubmitted = false;
        inputActive = false;
        confirming = false;
    }

    public final void show()
    {
        // Opening input lets onEnter proceed; hide, onConfirm, onSave and onDown close it again.
        ctx.world.inputOpen = true;
        ctx.setEventString(758, ctx.strings[65]);
        ctx.showObject((short) 895);
        ctx.showObject((short) 911);
        ctx.showObject((short) 921);
        ctx.showObject((short) 919);
        ctx.hideObject((short) 922);
        ctx.hideObject((short) 923);
        ctx.setEventString(762, " ");
        ctx.setEventString(763, " ");
        ctx.setEventString(760, ctx.strings[3]);
        if (ctx.world.previousState == 25)
        {
            ctx.setEventString(761, ctx.strings[19]);
        }
        else
        {
            ctx.setEventString(761, ctx.strings[15]);
        }
        ctx.showObject((short) 910);
        // Zero makes onEnter read the slot again from the object data instead of reusing an older
        // one.
        nameSlot = 0;
    }

    public final void hide()
    {
        // A live dialog means a request may still be running, so the world is reset as well as the
        // dialog dropped.
        if (nameDialog != null)
        {
            ctx.hideLoadingIndicator();
            nameDialog = null;
            ctx.world.reset();
        }
        ctx.world.inputOpen = false;
        // Drops the text widget from its slot; nameSlot itself keeps its value.
        if ((nameSlot > 0) && (ctx.touchWidgets[nameSlot - 1] != null))
        {
            ctx.touchWidgets[nameSlot - 1] = null;
        }
        ctx.world.loadUserInfo();
        ctx.hideObject((short) 895);
        ctx.showObject((short) 920);
        ctx.hideObject((short) 911);
        ctx.hideObject((short) 921);
        ctx.hideObject((short) 919);
        ctx.hideObject((short) 922);
        ctx.hideObject((short) 923);
        ctx.hideObject((short) 910);
        // activeTouchSlot 0 counts as none, so only a non-zero slot is cleared and then reset to
        // 0.
        if ((ctx.activeTouchSlot != 0) && (ctx.touchWidgets[ctx.activeTouchSlot] != null))
        {
            ctx.touchWidgets[ctx.activeTouchSlot] = null;
            ctx.activeTouchSlot = 0;
        }
        GameUtils.runGc();
    }

    public final void onConfirm()
    {
        // Ends editing: with inputActive set, the next submit key in onKey advances instead of
        // validating again.
        inputActive = true;
        confirming = false;
        ctx.world.busy = false;
        ctx.world.inputOpen = false;
        if (nameDialog != null)
        {
            ctx.hideLoadingIndicator();
            nameDialog = null;
        }
        ctx.hideObject((short) 921);
        ctx.hideObject((short) 920);
        ctx.hideObject((short) 919);
        ctx.hideObject((short) 922);
        // Copies the current player name over pendingName so the two agree before saving.
        ctx.world.pendingName = ctx.world.playerName;
        ctx.world.saveUserInfo();
        ctx.setEventString(760, ctx.strings[3]);
        ctx.showObject((short) 910);
        if (ctx.world.previousState == 25)
        {
            ctx.setEventString(761, ctx.strings[19]);
            ctx.setEventString(763, ctx.strings[429]);
        }
        else
        {
            // Outside state 25 a confirm step follows, so the next submit key reaches onKey's
            // inputActive-and-confirming branch.
            confirming = true;
            ctx.setEventString(760, ctx.strings[192]);
            ctx.setEventString(761, ctx.strings[15]);
            ctx.setEventString(763, ctx.strings[425]);
        }
        ctx.showObject((short) 923);
    }

    public final void onCancel()
    {
        ctx.hideLoadingIndicator();
        ctx.setEventString(760, ctx.strings[3]);
        if (ctx.world.previousState == 25)
        {
            ctx.setEventString(761, ctx.strings[19]);
        }
        else
        {
            ctx.setEventString(761, ctx.strings[15]);
        }
        // Returns to editing: input reopens and busy clears, so onKey accepts a new submit.
        inputActive = false;
        ctx.world.inputOpen = true;
        ctx.world.busy = false;
    }

    public final void onSave()
    {
        // Runs in the opposite direction from onConfirm: the pending name becomes the player name
        // and is saved.
        ctx.world.playerName = ctx.world.pendingName;
        ctx.world.saveUserInfo();
        ctx.world.busy = false;
        ctx.world.inputOpen = false;
        ctx.hideLoadingIndicator();
        inputActive = true;
        confirming = false;
        ctx.hideObject((short) 921);
        ctx.hideObject((short) 920);
        ctx.hideObject((short) 919);
        ctx.hideObject((short) 922);
        ctx.setEventString(760, ctx.strings[3]);
        ctx.setEventString(762, " ");
        ctx.showObject((short) 910);
        if (ctx.world.previousState == 25)
        {
            ctx.setEventString(761, ctx.strings[19]);
        }
        else
        {
            ctx.setEventString(761, ctx.strings[15]);
        }
        ctx.setEventString(763, ctx.strings[428]);
        ctx.showObject((short) 923);
    }

    public final void onEnter()
    {
        // Does nothing until show has opened input.
        if (!ctx.world.inputOpen)
        {
            return;
        }
        if (nameSlot <= 0)
        {
            // The slot comes from field 9 of object 921's data; if it is still not positive, there
            // is no widget to fill.
            nameSlot = ctx.shortData[ctx.getObjectByIndex(921) + 9];
        }
        if (nameSlot <= 0)
        {
            return;
        }
        if ((nameSlot >= 1) && (!wasSubmitted) &&
            (ctx.touchWidgets[nameSlot - 1] != null))
        {
            // ret stays empty when no branch matches, for example when every name is "No Name", so
            // the widget starts blank. With hasAccount false, playerName "Ann" and pendingName
            // "Bob", the third branch picks "Bob"; if both are "Ann", the fifth picks "Ann".
            String ret = "";

            String current = ctx.world.playerName;
            String entered = ctx.world.pendingName;
            String retrieved = ctx.world.displayName;
            boolean authenticated = ctx.world.hasAccount;
            // Marked before filling so that later onEnter calls skip the prefill.
            wasSubmitted = true;
            // Pick the name to prefill, skipping the "No Name" placeholder.
            if ((authenticated) && (entered.compareTo("No Name") != 0))
            {
                ret = entered;
            }
            else if ((authenticated) && (entered.compareTo("No Name") == 0) &&
                     (retrieved.compareTo("No Name") != 0))
            {
                ret = retrieved;
            }
            else if ((current.compareTo(entered) != 0) &&
                     (entered.compareTo("No Name") != 0))
            {
                ret = entered;
            }
            else if ((current.compareTo("No Name") == 0) &&
                     (entered.compareTo("No Name") != 0))
            {
                ret = entered;
            }
            else if (current.compareTo("No Name") != 0)
            {
                ret = current;
            }
            ctx.showObject((short) 921);
            ctx.touchWidgets[nameSlot - 1].setText(ret);
            if (ctx.world.previousState == 25)
            {
                ctx.setEventString(761, ctx.strings[19]);
                ctx.showObject((short) 910);
            }
        }
    }

    public final void onKey(int keyPress)
    {
        String name = "";
        GameController world = ctx.world;
        // Without a live widget no key is handled, because every branch reads or edits that
        // widget.
        if ((nameSlot <= 0) || (ctx.touchWidgets[nameSlot - 1] == null))
        {
            return;
        }
        switch (keyPress)
        {
            case 16777216:
            case 33554432:
                // While busy these keys are ignored. Otherwise the screen is left through event 17
                // with subState 1 from state 25, or through event 43 from any other state.
                if (!ctx.world.busy)
                {
                    if (ctx.world.previousState == 25)
                    {
                        world.subState = 1;
                        ctx.handleEvent((short) 17);
                        return;
                    }
                    ctx.handleEvent((short) 43);
                }
                break;
            case 8388608:
            case 67108864:
            case 131072:
                // Editing branch: the typed text is validated and stored. The other two branches
                // run only after onConfirm or onSave set inputActive.
                if ((!inputActive) && (!confirming))
                {
                    ctx.touchWidgets[nameSlot - 1].finishEditing();
                    world.inputOpen = false;
                    name = ctx.touchWidgets[nameSlot - 1].getText();
                    // The length is checked on the untrimmed text, so surrounding spaces count
                    // toward the 3 to 7 limit. On failure an error text is shown and input reopens
                    // for another try.
                    if ((name.length() < 3) || (name.length() > 7))
                    {
                        ctx.setEventString(762, ctx.strings[222]);
                        ctx.showObject((short) 922);
                        world.inputOpen = true;
                        return;
                    }
                    world.pendingName = ctx.touchWidgets[nameSlot - 1].getText().trim();
                    world.saveUserInfo();
                    world.inputOpen = false;
                    // Without an account the save completes at once through onSave. With an
                    // account a NameDialog is created, busy is set and the labels are blanked
                    // until onConfirm, onCancel or onSave clears busy.
                    if (!ctx.world.hasAccount)
                    {
                        inputActive = true;
                        onSave();
                    }
                    else
                    {
                        if (nameDialog != null)
                        {
                            ctx.hideLoadingIndicator();
                            nameDialog = null;
                        }
                        nameDialog = new NameDialog(ctx);
                        ctx.showLoadingIndicator();

                        ctx.world.busy = true;
                        ctx.setEventString(762, ctx.strings[66]);
                        ctx.setEventString(760, "");
                        ctx.setEventString(761, "");
                        ctx.showObject((short) 922);
                    }
                    break;
                }
                if ((inputActive) && (!confirming))
                {
                    world.subState = 1;
                    if (world.previousState != 25) {
                        // The icon tests run in order and the first match wins. For example,
                        // hasAccount true, serverIcon 3 and chosenIcon 5 give event 7 at the
                        // second test, while hasAccount false with savedIcon and chosenIcon both 5
                        // reaches event 8.
                        if ((world.serverIcon == -1) && (world.savedIcon == 9999) && (world.hasAccount))
                        {
                            ctx.handleEvent((short) 7);
                            return;
                        }
                        if ((world.serverIcon != world.chosenIcon) && (world.hasAccount))
                        {
                            ctx.handleEvent((short) 7);
                            return;
                        }
                        if (world.savedIcon != world.chosenIcon)
                        {
                            ctx.handleEvent((short) 7);
                            return;
                        }
                        if ((world.savedIcon != 9999) && (world.chosenIcon != 9999))
                        {
                            ctx.handleEvent((short) 8);
                            return;
                        }
                        ctx.handleEvent((short) 7);
                        return;
                    }
                    ctx.handleEvent((short) 17);
                }
                else if ((inputActive) && (confirming))
                {
                    // The confirm branch clears hasAccount. It then fires event 8 only when
                    // savedIcon equals chosenIcon and neither is 9999, and event 7 otherwise.
                    confirming = false;
                    ctx.world.hasAccount = false;
                    if ((world.savedIcon != 9999) && (world.chosenIcon != 9999) &&
                        (world.chosenIcon == world.savedIcon))
                    {
                        ctx.handleEvent((short) 8);
                        return;
                    }
                    ctx.handleEvent((short) 7);
                }
                break;
        }
    }

    public final void onUp()
    {
        // Up is ignored during the confirm step.
        if (confirming)
        {
            return;
        }
        int subState = ctx.world.subState;
        if (subState == 0)
        {
            ctx.handleEvent((short) 1149);
        }
        else if (subState == 1)
        {
            ctx.handleEvent((short) 918);
        }
    }

    public final void onDown()
    {
        ctx.hideObject((short) 921);
        ctx.world.inputOpen = false;
        if ((nameSlot > 0) && (ctx.touchWidgets[nameSlot - 1] != null))
        {
            // Also zeroes the slot field that onEnter reads, so a later onEnter does not pick up
            // the discarded widget.
            ctx.shortData[ctx.getObjectByIndex(921) + 9] = 0;
            ctx.touchWidgets[nameSlot - 1] = null;
        }
        nameSlot = 0;
        int subState = ctx.world.subState;
        // requestedState 38 forces subState 0, both locally and in the world, so event 1148 is the
        // one fired.
        if (ctx.world.requestedState == 38)
        {
            subState = 0;
            ctx.world.subState = 0;
        }
        if (subState == 0)
        {
            ctx.handleEvent((short) 1148);
        }
        else if (subState == 1)
        {
            ctx.handleEvent((short) 914);
        }
    }
}
