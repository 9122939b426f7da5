/*
 * Drives the name entry screen: enter enables input and shows its labels, attach fills the name
 * field once with the best known name, and onEvent validates the typed name and either finishes
 * locally or starts a NameUpdateRequest. confirm and retry handle the outcome of that request, and
 * skip finishes without the server. The flags nameLocked and waitingForName decide what a later
 * confirm event does: submit a name, leave the screen, or pick the next screen from the stored
 * best scores. previousState 25 selects screenId 17, other label texts and event 17 as the exit in
 * place of the score checks.
 */
package com.meldador.game.screen;

import com.meldador.config.GameConfig;
import com.meldador.config.GameScreen;
import com.meldador.game.GameController;
import com.meldador.net.NameUpdateRequest;

public final class NameEntryScreen extends BaseScreen {

    /** Reference to the main game controller. */
    private GameScreen game;

    /** Pending request that submits the entered name. */
    private NameUpdateRequest inputDialog;

    /** One-based index of the input field used for the name. */
    private int slot;

    /** Set once the input field has been filled with the current name. */
    private boolean nameSent;

    /** Flag to lock name display after submission. */
    private boolean nameLocked;

    /** Flag indicating waiting for name response. */
    public boolean waitingForName;

    /**
     * Construct a new NameEntry screen.
     *
     * @param gameScreen reference to the main game controller
     */
    public NameEntryScreen(GameScreen gameScreen) {
        game = gameScreen;
        // screenId is 17 only when previousState is 25, otherwise -1.
        if (game.gameState.previousState == 25) {
            screenId = 17;
        } else {
            screenId = -1;
        }
        inputDialog = null;
        slot = -1;
        nameSent = false;
        nameLocked = false;
        waitingForName = false;
    }

    /**
     * Activate the screen: configure the heading, show input labels and reset flags.
     */
    public final void enter() {
        game.gameState.inputEnabled = true;
        game.setText(758, game.texts[65]);
        game.clearFlagBit((short) 851);
        game.clearFlagBit((short) 868);
        game.clearFlagBit((short) 878);
        game.clearFlagBit((short) 876);
        game.setFlagBit((short) 879);
        game.setFlagBit((short) 880);
        game.setText(762, " ");
        game.setText(763, " ");
        game.setText(760, game.texts[3]);
        if (game.gameState.previousState == 25) {
            game.setText(761, game.texts[19]);
        } else {
            game.setText(761, game.texts[15]);
        }
        game.clearFlagBit((short) 867);
        // Setting slot to 0 makes attach look the input field up again.
        slot = 0;
    }

    /**
     * Deactivate the screen and restore UI state.
     */
    public final void exit() {
        // A request still in flight is dropped and gameState.stop is called; without one only the
        // UI flags are restored.
        if (inputDialog != null) {
            game.showCursor();
            inputDialog = null;
            game.gameState.stop();
        }
        game.gameState.inputEnabled = false;
        game.gameState.loadUserInfo();
        game.setFlagBit((short) 851);
        game.clearFlagBit((short) 877);
        game.setFlagBit((short) 868);
        game.setFlagBit((short) 878);
        game.setFlagBit((short) 876);
        game.setFlagBit((short) 879);
        game.setFlagBit((short) 880);
        game.setFlagBit((short) 867);
        // Clears the object in the active slot, if any, and resets the active slot to 0.
        if (game.activeMonsterSlot != 0 && game.monsters[game.activeMonsterSlot] != null) {
            game.monsters[game.activeMonsterSlot] = null;
            game.activeMonsterSlot = 0;
        }
        GameConfig.runGc();
    }

    /**
     * Handle the answer to the name request and show the result.
     */
    public final void confirm() {
        // Locking the name makes later confirm events navigate instead of resubmitting.
        nameLocked = true;
        waitingForName = false;
        game.gameState.busy = false;
        game.gameState.inputEnabled = false;
        if (inputDialog != null) {
            game.showCursor();
            inputDialog = null;
        }
        game.setFlagBit((short) 878);
        game.setFlagBit((short) 877);
        game.setFlagBit((short) 876);
        game.setFlagBit((short) 879);
        // The answered name becomes the nickname and is saved.
        game.gameState.nickname = game.gameState.name;
        game.gameState.saveUserInfo();
        game.setText(760, game.texts[3]);
        game.clearFlagBit((short) 867);
        if (game.gameState.previousState == 25) {
            game.setText(761, game.texts[19]);
            game.setText(763, game.texts[429]);
        } else {
            // Outside previousState 25, both flags end up true, so the next confirm event takes
            // the branch that clears registered and chooses event 7 or 8.
            waitingForName = true;
            game.setText(760, game.texts[192]);
            game.setText(761, game.texts[15]);
            game.setText(763, game.texts[425]);
        }
        game.clearFlagBit((short) 880);
    }

    /**
     * Retry name input (clear and prompt again).
     */
    public final void retry() {
        game.showCursor();
        game.setText(760, game.texts[3]);
        if (game.gameState.previousState == 25) {
            game.setText(761, game.texts[19]);
        } else {
            game.setText(761, game.texts[15]);
        }
        nameLocked = false;
        game.gameState.inputEnabled = true;
        game.gameState.busy = false;
    }

    /**
     * Accept the entered name without contacting the server.
     */
    public final void skip() {
        // Works the other way from confirm: the typed nickname is copied into name, with no
        // request made.
        game.gameState.name = game.gameState.nickname;
        game.gameState.saveUserInfo();
        game.gameState.busy = false;
        game.gameState.inputEnabled = false;
        game.showCursor();
        nameLocked = true;
        waitingForName = false;
        game.setFlagBit((short) 878);
        game.setFlagBit((short) 877);
        game.setFlagBit((short) 876);
        game.setFlagBit((short) 879);
        game.setText(760, game.texts[3]);
        game.setText(762, " ");
        game.clearFlagBit((short) 867);
        if (game.gameState.previousState == 25) {
            game.setText(761, game.texts[19]);
        } else {
            game.setText(761, game.texts[15]);
        }
        game.setText(763, game.texts[428]);
        game.clearFlagBit((short) 880);
    }

    /**
     * Fill the name input field with the best known name once input is enabled.
     *
     * @param gameScreen the calling game screen
     */
    public final void attach(GameScreen gameScreen) {
        // Does nothing until input is enabled; enter sets that flag.
        if (!game.gameState.inputEnabled)
        {
            return;
        }
        if (slot <= 0) {
            // The field index is read from objectData at offset 9 of object 878; 0 or below means
            // no field yet, so the call ends and is tried again on the next attach.
            slot = game.objectData[9 + game.getObjectIndex(878)];
        }
        if (slot <= 0) {
            return;
        }
        // nameSent stays true after the first fill, so the field is filled once per screen
        // instance.
        if (slot >= 1 && !nameSent && game.monsters[slot - 1] != null) {
            String name = game.gameState.name;
            String nickname = game.gameState.nickname;
            String accountName = game.gameState.accountName;
            String displayName;
            boolean overrideFlag = game.gameState.registered;
            nameSent = true;
            // Order of choice: a registered user's nickname; else a registered user's accountName;
            // else a nickname that differs from name; else the nickname when name is unset; else
            // name; else an empty string. Example: unregistered, name "Ann", nickname "No Name"
            // gives "Ann". name, nickname and accountName must be non-null since compareTo is
            // called on them.
            if (overrideFlag && nickname.compareTo("No Name") != 0) {
                displayName = nickname;
            } else if (overrideFlag && nickname.compareTo("No Name") == 0 && accountName.compareTo("No Name") != 0) {
                displayName = accountName;
            } else if (name.compareTo(nickname) != 0 && nickname.compareTo("No Name") != 0) {
                displayName = nickname;
            } else if (name.compareTo("No Name") == 0 && nickname.compareTo("No Name") != 0) {
                displayName = nickname;
            } else if (name.compareTo("No Name") != 0) {
                displayName = name;
            } else {
                displayName = "";
            }
            game.clearFlagBit((short) 878);
            game.monsters[slot - 1].setInput(displayName);
            if (game.gameState.previousState == 25) {
                game.setText(761, game.texts[19]);
                game.clearFlagBit((short) 867);
            }
        }
    }

    /**
     * Responds to user input and state changes.
     *
     * @param eventId identifier of the triggered event
     */
    public final void onEvent(int eventId) {
        GameController controller = game.gameState;
        // Every event is ignored until a field slot is known and its object exists.
        if (slot <= 0) {
            return;
        }
        if (game.monsters[slot - 1] == null) {
            return;
        }
        // These codes submit or confirm; the other handled codes cancel.
        if (eventId == 8388608 || eventId == 67108864 || eventId == 131072) {
            if (nameLocked || waitingForName) {
                // Name done and no pending answer: with previousState 25 the screen exits through
                // event 17; otherwise event 8 is chosen only when bestScoreA equals bestScoreB,
                // neither is 9999 and, for a registered user, onlineBestScore equals bestScoreB.
                // Example: A = B = 120, registered, online 120 gives 8; online 150 gives 7.
                if (nameLocked && !waitingForName) {
                    controller.subState = 1;
                    if (controller.previousState != 25) {
                        if (controller.onlineBestScore == -1 && controller.bestScoreA == 9999 && controller.registered) {
                            game.dispatchEventId((short) 7);
                            return;
                        }
                        if (controller.onlineBestScore != controller.bestScoreB && controller.registered) {
                            game.dispatchEventId((short) 7);
                            return;
                        }
                        if (controller.bestScoreA != controller.bestScoreB) {
                            game.dispatchEventId((short) 7);
                            return;
                        }
                        if (controller.bestScoreA != 9999 && controller.bestScoreB != 9999) {
                            game.dispatchEventId((short) 8);
                            return;
                        }
                        game.dispatchEventId((short) 7);
                        return;
                    }
                    game.dispatchEventId((short) 17);
                    return;
                }
                // Waiting without a locked name returns here; only the pair set by confirm
                // continues.
                if (!nameLocked || !waitingForName) {
                    return;
                }
                waitingForName = false;
                controller.registered = false;
                // Registration is dropped here, then event 8 needs equal best scores that are both
                // not 9999.
                if (controller.bestScoreA != 9999 && controller.bestScoreB != 9999
                    && controller.bestScoreB == controller.bestScoreA) {
                    game.dispatchEventId((short) 8);
                    return;
                }
                game.dispatchEventId((short) 7);
                return;
            }
            game.monsters[slot - 1].closeInput();
            controller.inputEnabled = false;
            String candidate;
            // Length is checked on the raw input before trimming, from 3 to 7 characters; "Al" is
            // rejected with text 222 and input is enabled again, while "Bob" passes.
            if ((candidate = game.monsters[slot - 1].getInput()).length() < 3 || candidate.length() > 7) {
                game.setText(762, game.texts[222]);
                game.clearFlagBit((short) 879);
                controller.inputEnabled = true;
                return;
            }
            controller.nickname = game.monsters[slot - 1].getInput().trim();
            controller.saveUserInfo();
            controller.inputEnabled = false;
            // Without registration the name is kept locally through skip.
            if (!controller.registered) {
                nameLocked = true;
                skip();
                return;
            }
            // Any earlier request is dropped before a new one starts; busy stays set until confirm
            // or retry clear it, and cancel events are ignored meanwhile.
            if (inputDialog != null) {
                game.showCursor();
                inputDialog = null;
            }
            inputDialog = new NameUpdateRequest(game);
            game.hideCursor();
            controller.busy = true;
            game.setText(762, game.texts[66]);
            game.setText(760, "");
            game.setText(761, "");
            game.clearFlagBit((short) 879);
            return;
        }
        // Cancel: ignored while a request is busy; otherwise event 17 with previousState 25, else
        // event 43.
        if (eventId == 16777216 || eventId == 33554432) {
            if (controller.busy) {
                return;
            }
            if (controller.previousState == 25) {
                controller.subState = 1;
                game.dispatchEventId((short) 17);
            } else {
                game.dispatchEventId((short) 43);
            }
            return;
        }
    }

    /**
     * Handles left navigation.
     */
    public final void onLeft() {
        // Left navigation is blocked while a name answer is still being awaited.
        if (waitingForName) {
            return;
        }
        int counterIndex;
        if ((counterIndex = game.gameState.subState) == 0) {
            game.dispatchEventId((short) 1072);
            return;
        }
        if (counterIndex == 1) {
            game.dispatchEventId((short) 875);
        }
    }

    /**
     * Handles right navigation.
     */
    public final void onRight() {
        int subState = game.gameState.subState;
        GameController controller = game.gameState;
        // nextState 38 forces subState 0 both locally and on the controller, so event 1071 is
        // dispatched.
        if (controller.nextState == 38) {
            subState = 0;
            controller.subState = 0;
        }
        if (subState == 0) {
            game.dispatchEventId((short) 1071);
            return;
        }
        if (subState == 1) {
            game.dispatchEventId((short) 871);
        }
    }
}
