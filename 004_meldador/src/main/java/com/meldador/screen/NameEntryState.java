/*
 * Runs a name-entry screen whose text input slot is found on the first update after enter.
 * onUpdate prefills the input once, and onEvent checks for a 3 to 7 character entry. When
 * nicknames are on, onEvent also opens an InputDialog that confirm, cancel or reset finishes. The
 * flags finished and deferred decide what a later select event does: submit, route onwards, or,
 * after a deferred confirm, turn nicknames off and route. Game type 25 changes the texts and
 * routes onwards to screen 17.
 */
package com.meldador.screen;

import com.meldador.engine.GameEngine;
import com.meldador.engine.GameOptions;
import com.meldador.game.GameState;
import com.meldador.view.InputDialog;

public final class NameEntryState extends Screen {
	private GameEngine context;
  private boolean submitted;
  private boolean finished;
  private InputDialog dialog;
  private int slot;
  public boolean deferred;

  public NameEntryState(GameEngine engine) {
    context = engine;
    // kind is 17 for game type 25 and -1 otherwise.
    kind = (context.state.gameType == 25) ? 17 : -1;
    dialog = null;
    slot = -1;
    submitted = false;
    finished = false;
    deferred = false;
  }

  public final void enter() {
    context.state.editable = true;
    context.setText(758,context.texts[65]);
    context.show((short) 920);
    context.show((short) 936);
    context.show((short) 946);
    context.show((short) 944);
    context.hide((short) 947);
    context.hide((short) 948);
    context.setText(762," ");
    context.setText(763," ");
    context.setText(760, context.texts[3]);
    if (context.state.gameType == 25) {
      context.setText(761,context.texts[19]);

    } else {
      context.setText(761,context.texts[15]);
    }
    context.show((short) 935);
    // Setting slot to 0 makes onUpdate look up the input slot again.
    slot= 0;
  }

  public final void exit() {
    if (dialog != null) {
      context.closeDialog();
      dialog = null;
      context.state.reset();
    }
    context.state.editable=false;
    context.state.clearName();
    context.hide((short) 920);
    context.show((short) 945);
    context.hide((short) 936);
    context.hide((short) 946);
    context.hide((short) 944);
    context.hide((short) 947);
    context.hide((short) 948);
    context.hide((short) 935);

    // Only a non-zero focus that holds a live input is cleared; focus 0 is left as is.
    if (context.focus != 0) {
      if (context.inputs[context.focus] != null) {
        context.inputs[context.focus]=null;
        context.focus = 0;
      }
    }

    // Options are saved each time the screen is left.
    GameOptions.save();
  }

  /**
   * Copies state.name into pendingName and ends editing. For game type 25 the entry is then done.
   * Otherwise deferred is set, so the next select event takes the finished-and-deferred branch in
   * onEvent.
   */
  public final void confirm() {
    finished = true;
    deferred = false;
    context.state.dialogOpen = false;
    context.state.editable=false;
    if (dialog != null) {
      context.closeDialog();
      dialog = null;
    }
    context.hide((short) 946);
    context.hide((short) 945);
    context.hide((short) 944);
    context.hide((short) 947);
    context.state.pendingName=context.state.name;
    context.state.refreshName();
    context.setText(760,context.texts[3]);
    context.show((short) 935);
    if (context.state.gameType == 25) {
      context.setText(761, context.texts[19]);
      context.setText(763,context.texts[429]);
    } else {
      deferred = true;
      context.setText(760,context.texts[192]);
      context.setText(761, context.texts[15]);
      context.setText(763,context.texts[425]);
    }
    context.show((short) 948);
  }

  public final void cancel() {
    context.closeDialog();
    context.setText(760,context.texts[3]);
    if (context.state.gameType == 25) {
      context.setText(761, context.texts[19]);
    } else {
      context.setText(761, context.texts[15]);
    }
    finished = false;
    context.state.editable=true;
    context.state.dialogOpen = false;
  }

  /**
   * Copies pendingName back into name, the reverse of confirm, and marks the entry finished
   * without deferral, so the next select routes straight on.
   */
  public final void reset() {
    context.state.name=context.state.pendingName;
    context.state.refreshName();
    context.state.dialogOpen=false;
    context.state.editable=false;
    context.closeDialog();
    finished = true;
    deferred = false;
    context.hide((short) 946);
    context.hide((short) 945);
    context.hide((short) 944);
    context.hide((short) 947);
    context.setText(760,context.texts[3]);
    context.setText(762," ");
    context.show((short) 935);
    if (context.state.gameType == 25) {
      context.setText(761, context.texts[19]);
    } else {
      context.setText(761, context.texts[15]);
    }
    context.setText(763,context.texts[428]);
    context.show((short) 948);
  }

  /**
   * Does nothing unless editing is enabled. slot is read from the offset table nine places after
   * element 946 and stays unresolved while that value is 0 or below.
   */
  public final void onUpdate() {
    if (!context.state.editable) {
      return;
    }

    if (slot <= 0) {
      slot =context.offsets[context.indexOf(946)+9];
    }

    if (slot <= 0) {
      return;
    }

    // submitted makes the prefill run once per screen object.
    if (slot >= 1 && submitted == false) {
      if (context.inputs[slot-1] != null) {
        // The cascade prefers pendingName, then defaultName when nicknames are on, then name, and
        // treats "No Name" as empty. For example, nicknames on, pendingName "No Name" and any
        // other defaultName gives defaultName; all three set to "No Name" gives an empty field.
        String local = context.state.name;
        String pending = context.state.pendingName;
        String defaultName = context.state.defaultName;
        String nickname = null;
        boolean natural = context.state.useNickname;
        submitted=true;
        // Prefill the input field with the best known name
        if (natural && pending.compareTo("No Name") !=0) {
          nickname = pending;
        } else if (natural && pending.compareTo("No Name") ==0 && defaultName.compareTo("No Name") !=0) {
          nickname = defaultName;
        } else if (local.compareTo(pending) != 0 && pending.compareTo("No Name") != 0) {
          nickname=pending;
        } else if (local.compareTo("No Name") == 0
                   && pending.compareTo("No Name") !=0) {
          nickname=pending;
        } else if (local.compareTo("No Name") != 0) {
          nickname=local;
        } else {
          nickname="";
        }
        context.show((short) 946);
        context.inputs[slot-1].setValue(nickname);
        if (context.state.gameType == 25) {
          context.setText(761, context.texts[19]);
          context.show((short) 935);

        }
      }
    }
  }

  public final void onEvent(int type) {
    GameState local = context.state;
    if (slot > 0) {
      if (context.inputs[slot-1] != null) {
        // Three event codes submit or advance, while 16777216 and 33554432 back out below; every
        // branch needs a live input at the slot.
        if (type==8388608 || type==67108864 || type == 131072) {
          if (finished == false && deferred == false) {
            context.inputs[slot-1].activate();
            local.editable=false;
            String value;
            // The length is checked on the raw text: 2 or 8 characters show error text 222 and
            // leave editing on, while 3 to 7 characters pass. The accepted value is stored
            // trimmed.
            if ( (value=context.inputs[slot-1].getValue()).length() <3 || value.length()>7) {
              context.setText(762,context.texts[222]);
              context.show((short) 947);
              local.editable=true;
              return;
            }

            local.pendingName = context.inputs[slot-1].getValue().trim();
            local.refreshName();
            local.editable=false;

            // Without nicknames, the entry ends at once through reset, which copies the new
            // pendingName into name.
            if (!context.state.useNickname) {
              finished=true;
              reset();
              return;
            }

            if (dialog != null) {
              context.closeDialog();
              dialog = null;
            }

            // Any earlier dialog is closed first, so only one InputDialog is held at a time.
            dialog = new InputDialog(context);
            context.redraw();

            context.state.dialogOpen = true;

            context.setText(762, context.texts[66]);

            context.setText(760,"");
            context.setText(761,"");
            context.show((short) 947);
          } else if (finished && deferred == false) {
            // For other game types the route is screen 8 only when currentBet equals
            // currentBetSeat, neither is 9999, and, with nicknames on, raiseSeat also equals
            // currentBetSeat; every other case goes to screen 7. For example, raiseSeat -1 and
            // currentBet 9999 with nicknames on goes to 7.
            local.step = 1;
            if(local.gameType == 25) {
              context.goTo((short) 17);
            } else {
              if(local.raiseSeat == -1 && local.currentBet == 9999 && local.useNickname) {
                context.goTo((short) 7);
                return;
              }
              if ( (local.raiseSeat != local.currentBetSeat) && local.useNickname) {
                context.goTo((short) 7);
                return;
              }

              if (local.currentBet != local.currentBetSeat) {
                context.goTo((short) 7);
                return;
              }

              if (local.currentBet == 9999 || local.currentBetSeat == 9999) {
                context.goTo((short) 7);
                return;
              }

              context.goTo((short) 8);
            }

          } else if (finished && deferred) {
            // The deferred pass runs once: it clears deferred and turns nicknames off. It then
            // goes to screen 8 only when currentBet and currentBetSeat match and neither is 9999.
            deferred = false;
            context.state.useNickname = false;
            if (local.currentBet == 9999 || local.currentBetSeat == 9999) {
              context.goTo((short) 7);
              return;
            }
            if (local.currentBetSeat == local.currentBet) {
              context.goTo((short) 8);
              return;
            }

            context.goTo((short) 7);
          }
        } else if (type == 16777216 || type == 33554432) {
          // Backing out is ignored while the dialog is open. Game type 25 then goes to screen 17
          // with step 1, and other types go to 43.
          if (!context.state.dialogOpen) {
            if (context.state.gameType == 25) {
              local.step = 1;
              context.goTo((short) 17);
              return;
            }
            context.goTo((short) 43);
          }
        }
      }
    }
  }


  /**
   * While deferred this does nothing; otherwise step 0 and step 1 pick targets 1155 and 943.
   */
  public final void selectPrevious() {
    if (deferred) {
      return;
    }
    switch (context.state.step) {
    case 0:
      context.goTo((short) 1155);
      break;
    case 1:
      context.goTo((short) 943);
      break;
    default:
      break;
    }
  }


  public final void selectNext() {
    // When the selected value is 38, step is forced to 0, so this always goes to 1154.
    if (context.state.selected == 38) {
      context.state.step = 0;
    }
    switch (context.state.step) {
    case 0:
      context.goTo((short) 1154);
      break;
    case 1:
      context.goTo((short) 939);
      break;
    default:
      break;
    }
  }

}
