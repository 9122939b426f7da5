/*
 * Lets the player pick one of 12 islands from an ItemList and stores the choice in state. It then
 * either starts phase 5 directly or, in story mode, opens a Dialog whose completion or
 * cancellation callback replaces the list with a message. Confirming happens in two steps through
 * the closing flag: the first confirm records selectedIsland, and once closing is set, a later
 * confirm starts the exit sequence. dialog, closing and confirmed carry this progress between
 * handleKey and the dialog callbacks, and close dismisses a dialog that is still open.
 */
package com.meldador.screen.menu;

import com.meldador.core.GameMain;
import com.meldador.screen.ItemList;
import com.meldador.ui.Dialog;

public final class StageSelectScreen extends Screen {

    private ItemList itemList;
    private short[] itemCodes;
    private int selectedIndex;
    private GameMain host;
    /**
     * Set once the choice is final, by a non-story confirm or by either dialog callback. After
     * that, confirm keys only start the exit sequence.
     */
    private boolean closing = false;
    /**
     * Set only by onDialogComplete. A later confirm in modes other than 25 then turns storyMode
     * off.
     */
    private boolean confirmed = false;
    /**
     * Non-null from the story-mode confirm until a dialog callback or close. While it is set,
     * confirm keys do nothing.
     */
    private Dialog dialog = null;

    public StageSelectScreen(GameMain gameMain) {
        host = gameMain;

        // Mode 25 gives kind 17, and it also changes the soft-key text and the exit sequences
        // below.
        if(host.state.mode == 25) {
            kind = 17;
        } else {
            kind = -1;
        }

        itemCodes = new short[12]; // Array for labels

        itemCodes[0] = 889;
        itemCodes[1] = 890;
        itemCodes[2] = 891;
        itemCodes[3] = 892;
        itemCodes[4] = 893;
        itemCodes[5] = 894;
        itemCodes[6] = 895;
        itemCodes[7] = 896;
        itemCodes[8] = 897;
        itemCodes[9] = 898;
        itemCodes[10] = 899;
        itemCodes[11] = 900;
    }

    @Override
    public void open() {
        // The list is rebuilt on every open from the 12 codes set in the constructor, with 12 as
        // its size.
        itemList = new ItemList(host, itemCodes, 12);

        host.setText(758, host.texts[63]);

        host.showElement((short) 851);

        host.showElement((short) 881);

        host.showElement((short) 887);
        host.showElement((short) 888);

        host.showElement((short) 901);

        // 914 is the message element that the confirm and dialog paths show later, so it starts
        // hidden.
        host.hideElement((short) 914);

        host.setText(760, host.texts[3]);

        // Mode 25 shows text 19 on this soft key, while other modes show text 15; the dialog
        // callbacks keep the same split.
        if(host.state.mode == 25) {
            host.setText(761, host.texts[19]);
        } else {
            host.setText(761, host.texts[15]);
        }

        host.showElement((short) 867);

        int i = 0;
        int selection = 0;
        // 9999 marks an unset island
        if(host.state.storyMode) {
            // Story mode starts the cursor at selectedIsland if it is set, otherwise at
            // arcadeIsland unless that is -1 or unset, and otherwise at 0.
            if(host.state.selectedIsland != 9999) {
                selection = host.state.selectedIsland;
            } else if(host.state.arcadeIsland != -1 && host.state.arcadeIsland != 9999){
                selection = host.state.arcadeIsland;
            }
        } else {
            // Outside story mode, the cursor starts at selectedIsland only when it is set and
            // differs from currentIsland; in every other case it stays at 0.
            if(host.state.currentIsland == host.state.selectedIsland || host.state.selectedIsland == 9999) {
                if(host.state.currentIsland == 9999 && host.state.selectedIsland != 9999) {
                    selection =  host.state.selectedIsland;
                }
            } else {
                selection =  host.state.selectedIsland;
            }
        }

        itemList.cursor = selection;

        itemList.show();
    }

    @Override
    public void close() {
        // A dialog still open when the screen closes is dismissed, and the state's pending action
        // is cancelled.
        if (dialog  != null) {
            dialog  = null;
            host.closeDialog();
            host.state.cancelPending();
        }
        host.state.dialogOpen = false;
        host.hideElement((short) 851);
        host.hideElement((short) 881);
        host.hideElement((short) 867);
        GameMain.cleanUp();
    }

    @Override
    public void handleKey(int keyCode) {
        switch (keyCode) {
            case 131072:
            case 8388608:
            case 67108864:
                // The first confirm acts only when there is no dialog and closing is clear. The
                // choice is saved at once, before any dialog.
                if (dialog == null && !closing) {
                    selectedIndex = itemList.cursor;

                    host.state.selectedIsland = selectedIndex;
                    host.state.save();

                    // Story mode hides the list parts, blanks both soft-key texts and opens a
                    // Dialog. closing stays false, so while dialog is set, further confirms are
                    // ignored until a callback runs.
                    if(host.state.storyMode) {
                        host.hideElement((short) 887);
                        host.hideElement((short) 888);

                        host.hideElement((short) 901);

                        host.setText(764, host.texts[64]);
                        host.showElement((short) 914);

                        host.setText(760, "");
                        host.setText(761, "");

                        if (dialog != null) {
                            host.closeDialog();
                            dialog = null;
                        }
                        dialog = new Dialog(host);
                        host.state.dialogOpen = true;
                        host.openDialog();

                        closing = false;
                    } else {
                        // Outside story mode, the choice becomes currentIsland right away and
                        // phase 5 starts. Setting closing lets the next confirm leave the screen.
                        closing = true;
                        host.state.currentIsland = host.state.selectedIsland;

                        if (dialog != null) {
                            host.closeDialog();
                            dialog = null;
                        }
                        host.state.startPhase(5);
                    }
                } else if (closing) {
                    // The exit sequence is 17 in mode 25 and 8 otherwise. Before 8, a completed
                    // dialog in story mode turns storyMode off.
                    if(host.state.mode != 25) {
                        if (confirmed && host.state.storyMode) {
                            host.state.storyMode = false;
                        }
                        host.startSequence((short) 8);
                    } else {
                        host.startSequence((short) 17);
                    }
                }
                break;

            // These key pairs go straight to the list's own confirm, moveBack, pageUp and
            // pageDown.
            case 65536:
            case 134217728:
                itemList.confirm();
                break;

            case 262144:
            case 268435456:
                itemList.moveBack();
                break;

            case 16384:
            case 536870912:
                itemList.pageUp();
                break;

            case 1048576:
            case 1073741824:
                itemList.pageDown();
                break;

            case 16777216:
            case 33554432:
                // Back is ignored while a dialog is open. It starts 17 in mode 25 and 43
                // otherwise.
                if (!host.state.dialogOpen) {
                    if(host.state.mode == 25) {
                        host.startSequence((short) 17);
                    } else {
                        host.startSequence((short) 43);
                    }
                }
                break;
        }
    }

    @Override
    public void onDialogComplete() {
        // Completion sets closing and confirmed, then swaps the list for message element 914, with
        // soft-key texts that depend on the mode.
        closing = true;
        confirmed = true;
        host.state.dialogOpen = false;

        if(dialog != null) {
            host.closeDialog();
            dialog = null;
        }

        if(host.state.mode == 25) {
            host.setText(760, host.texts[3]);
            host.setText(761, host.texts[19]);
        } else {
            host.setText(760, host.texts[192]);
            host.setText(761, host.texts[15]);
        }

        host.hideElement((short) 887);
        host.hideElement((short) 888);

        host.hideElement((short) 901);

        // With dialog cleared above, the message is text 427 in mode 25 and text 425 in other
        // modes, since confirmed has just been set.
        if((dialog != null && dialog.code > 0 && dialog.code != 111)
                || (dialog == null && host.state.mode == 25)) {
            host.setText(764, host.texts[427]);
        } else if(host.state.mode != 25 && confirmed) {
            host.setText(764, host.texts[425]);
        }

        host.showElement((short) 914);
    }

    @Override
    public void onDialogCancelled() {
        // Cancellation also sets closing, so the next confirm exits. confirmed stays false, so
        // storyMode survives that exit.
        closing = true;
        host.state.dialogOpen = false;
        host.closeDialog();

        if(dialog != null) {
            dialog = null;
        }

        // In story mode the chosen island still becomes currentIsland and is saved, as the
        // non-story confirm does directly.
        if(host.state.storyMode) {
            host.state.currentIsland = host.state.selectedIsland;

            host.state.save();
        }

        host.setText(760, host.texts[3]);

        if(host.state.mode == 25) {
            host.setText(761, host.texts[19]);
        } else {
            host.setText(761, host.texts[15]);
        }

        host.hideElement((short) 887);
        host.hideElement((short) 888);
        host.hideElement((short) 901);

        // Text 426 fills the message element on this path, in place of the 425 or 427 used after
        // completion.
        host.setText(764, host.texts[426]);

        host.showElement((short) 914);
    }

    @Override
    public void playOpenTransition() {
        if (host.state.context == 0) {
            host.startSequence((short) 1060);
        } else if (host.state.context == 1) {
            host.startSequence((short) 886);
        }
    }

    @Override
    public void playCloseTransition() {
        // Same override as MainMenuScreen: a next screen of 38 forces and stores context 0, so
        // 1059 plays.
        int context = host.state.context;
        if (host.state.nextScreen == 38) {
            context = 0;
            host.state.context = context;
        }

        if (context == 0) {
            host.startSequence((short) 1059);
        } else if (context == 1) {
            host.startSequence((short) 882);
        }
    }
}
