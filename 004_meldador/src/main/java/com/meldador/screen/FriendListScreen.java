/*
 * Drives the friend list screen: the constructor sizes the label and action id tables from an
 * engine value, enter builds the ActionMenu and panel, and refresh fills the menu or falls back to
 * showEmpty when no friends are loaded. onEvent runs a small state machine on the fields selected,
 * confirmed and awaitingConfirm. A first confirm press either shows the friend's details or a
 * level warning. A second press joins the friend or dismisses the warning. The cancel keys back
 * out of the details or, when idle, switch options.mode to 1 and send action 18.
 */
package com.meldador.screen;

import com.meldador.core.GameEngine;
import com.meldador.dialog.NameDialog;
import com.meldador.game.ActionMenu;
import com.meldador.game.LevelList;
import com.meldador.poker.ActionRecord;
import com.meldador.poker.PlayerData;

public final class FriendListScreen extends GameScreen {
   private GameEngine host;
   private NameDialog panel;
   private LevelList model;
   /**
    * -1 means no friend is chosen. The up/down handlers and refresh set it only briefly and put it
    * back to -1, so any other value lasts only after a confirm press picked an entry.
    */
   private int selected;
   /**
    * At most one of confirmed and awaitingConfirm is set at a time. With selected they give three
    * states: idle, details shown (confirmed) and level warning shown (awaitingConfirm).
    */
   private boolean confirmed;
   private boolean awaitingConfirm;
   private int levelLimit;
   public String[] names;
   private short[] labelIds;
   public byte count;
   private byte slotCount;
   private short[] extraIds;
   private short[] actionIds;
   public String[] captions;
   public int[] ids;
   public int[] types;
   public String[] owners;
   public int[] levels;
   public boolean[] enabled;
   public int index;

   public FriendListScreen(GameEngine engine) {
      this.host = engine;
      this.messageId = 18;
      this.panel = null;
      // Only the first entry of PlayerData.levelLimits is used. It is compared with a friend's
      // level to decide on the warning, and with the balance to choose the action sent on joining.
      this.levelLimit = (new PlayerData(this.host)).levelLimits[0];
      this.model = new LevelList();
      this.selected = -1;
      this.confirmed = false;
      this.count = this.model.count;
      // slotCount sizes both labelIds and actionIds. Entries 0 to 3 are always written, and
      // entries 4 and 5 only when slotCount exceeds 4 or 5.
      this.slotCount = (byte)engine.readValue((short)1055, (byte)0);
      this.labelIds = new short[this.slotCount];
      this.labelIds[0] = 1060;
      this.labelIds[1] = 1065;
      this.labelIds[2] = 1070;
      this.labelIds[3] = 1075;
      if(this.slotCount > 4) {
         this.labelIds[4] = 1080;
      }

      if(this.slotCount > 5) {
         this.labelIds[5] = 1085;
      }

      // The names are copied out of a fresh LevelList. The parallel arrays captions, ids, types,
      // owners and levels start null, and onEvent indexes them with selected, so they must hold at
      // least count entries before a confirm press on a non-empty list.
      this.names = new String[this.count];

      for(byte i = 0; i < this.count; ++i) {
         this.names[i] = this.model.names[i];
      }

      this.extraIds = null;
      this.actionIds = new short[this.slotCount];
      this.actionIds[0] = 1059;
      this.actionIds[1] = 1064;
      this.actionIds[2] = 1069;
      this.actionIds[3] = 1074;
      if(this.slotCount > 4) {
         this.actionIds[4] = 1079;
      }

      if(this.slotCount > 5) {
         this.actionIds[5] = 1084;
      }

      this.captions = null;
      this.ids = null;
      this.owners = null;
      this.types = null;
      this.levels = null;
      this.enabled = null;
   }

   public final void enter() {
      this.host.clearMenu();
      this.host.setText(758, this.host.texts[321]);
      this.host.setText(760, " ");
      this.host.setText(761, this.host.texts[19]);
      this.host.showButton((short)934);
      this.host.showButton((short)935);
      this.host.setText(759, this.host.texts[322]);
      this.host.showButton((short)932);
      // showEmpty reads panel.kind, so enter must run before refresh can fall back to the empty
      // view.
      this.panel = new NameDialog(this.host);
      this.host.sendAction((short)1050);
      FriendListScreen screen = this;
      screen.buttons = new ActionMenu(screen.host);
      screen.buttons.setHighlightColor(255, 255, 0);
      screen.buttons.setTextColor(128, 128, 128);
      short start = screen.host.readValue((short)1087, (byte)0);
      short end = screen.host.readValue((short)1087, (byte)1);
      // span is the difference between the two values stored under 1087 (indices 0 and 1), and
      // setLayout receives it alongside 1086, 1088 and 1089.
      int span = end - start;
      screen.buttons.setLayout((short)1086, span, (short)1088, (short)1089);
      screen.host.sendAction((short)1088);
      // These three controls stay hidden until refresh finds more than one entry.
      screen.host.hideButton((short)1086);
      screen.host.hideButton((short)1092);
      screen.host.hideButton((short)1093);
   }

   public final void exit() {
      // Display and options are cleared only when enter has created the panel. The button, action
      // and screen release steps run either way.
      if(this.panel != null) {
         this.panel = null;
         this.host.clearDisplay();
         this.host.options.clear();
      }

      this.host.hideButton((short)932);
      this.host.sendAction((short)1051);
      this.host.showButton((short)934);
      GameEngine.releaseScreen();
   }

   public final void onEvent(int key) {
      switch(key) {
      case 131072:
      case 8388608:
      case 67108864:
         // While options.busy is set, confirm presses are ignored in every state.
         if(this.host.options.busy) {
            return;
         }

         if(this.selected != -1 || this.confirmed || this.awaitingConfirm) {
            // second press while the warning is shown: dismiss it
            if(this.selected != -1 && !this.confirmed && this.awaitingConfirm) {
               this.host.setText(760, this.host.texts[326]);
               this.host.setText(761, this.host.texts[19]);
               this.host.sendAction((short)1101);
               this.selected = -1;
               this.awaitingConfirm = false;
               return;
            }

            // second press after confirmation: join the selected friend
            if(this.selected != -1 && this.confirmed && !this.awaitingConfirm) {
               // Copies the chosen friend's caption and id into options and queues an active
               // ActionRecord with amount 0 and the friend's type. It then sends action 16 if the
               // balance is below levelLimit and 9 otherwise. For example, with levelLimit 200, a
               // balance of 150 sends 16 and a balance of 300 sends 9.
               this.host.options.selectedName = this.captions[this.selected];
               this.host.options.selectedId = this.ids[this.selected];
               this.host.options.hosting = true;
               ActionRecord record = new ActionRecord(this.host);
               record.active = true;
               record.amount = 0;
               record.type = (byte)this.types[this.selected];
               this.host.options.addRecord(record);
               this.host.options.mode = 0;
               if(this.host.options.balance < this.levelLimit) {
                  this.host.sendAction((short)16);
               } else {
                  this.host.sendAction((short)9);
               }

               this.host.sendAction((short)1101);
               return;
            }
         } else if(this.count > 0) {
            // In the idle state the confirm key takes the menu's current entry. An entry whose id
            // is negative, or no entry at all, drops back to selected = -1 without changing the
            // screen.
            this.selected = this.buttons.getSelected();
            if(this.selected != -1 && this.ids[this.selected] > -1) {
               // The warning appears only when both tests hold. With balance 500 and levelLimit
               // 200, a friend at level 1000 triggers it, while with levelLimit 2000 the same
               // friend goes straight to the details.
               if(this.host.options.balance < this.levels[this.selected] && this.levels[this.selected] > this.levelLimit) {
                  FriendListScreen screen = this;
                  screen.awaitingConfirm = true;
                  screen.host.options.busy = false;
                  screen.host.setText(760, screen.host.texts[3]);
                  screen.host.setText(761, " ");
                  screen.host.setText(384, screen.host.texts[342]);
                  screen.host.sendAction((short)1100);
                  return;
               }

               FriendListScreen screen = this;
               this.host.options.busy = false;
               // The details text chains the friend's name, owner and formatted level between
               // fixed texts 343 to 346, and is shown in 384 with text 347 as the right-hand
               // label.
               String message = (new StringBuffer()).append(screen.names[screen.selected]).append(" ").append(screen.host.texts[343]).append(" ").append(screen.owners[screen.selected]).append(" ").append(screen.host.texts[344]).append(" ").append(screen.host.texts[345]).append(screen.host.formatAmount(screen.levels[screen.selected])).append(". ").append(screen.host.texts[346]).toString();
               this.host.setText(761, this.host.texts[347]);
               this.host.setText(384, message);
               this.confirmed = true;
               this.host.sendAction((short)1096);
               this.host.sendAction((short)1100);
               return;
            }

            this.selected = -1;
         }
         break;
      case 16384:
      case 536870912:
         // Navigation works only in the idle state. selected is borrowed to decide whether button
         // 934 is shown, then reset so the state stays idle.
         if(this.count > 0 && this.selected == -1) {
            this.buttons.moveUp();
            this.selected = this.buttons.getSelected();
            if(this.selected >= 0) {
               this.host.showButton((short)934);
            } else {
               this.host.hideButton((short)934);
            }

            this.selected = -1;
            return;
         }
         break;
      case 1048576:
      case 1073741824:
         if(this.count > 0 && this.selected == -1) {
            this.buttons.moveDown();
            this.selected = this.buttons.getSelected();
            if(this.selected >= 0) {
               this.host.showButton((short)934);
            } else {
               this.host.hideButton((short)934);
            }

            this.selected = -1;
            return;
         }
         break;
      case 16777216:
      case 33554432:
         this.host.options.busy = false;
         // From idle this leaves via mode 1 and action 18. From the details state it backs out to
         // idle. In the warning state the key does nothing, and only a confirm press dismisses the
         // warning.
         if(this.selected == -1 && !this.confirmed && !this.awaitingConfirm) {
            this.host.options.mode = 1;
            this.host.sendAction((short)18);
            this.host.showButton((short)934);
            return;
         }

         if(this.selected != -1 && this.confirmed && !this.awaitingConfirm) {
            this.host.setText(760, this.host.texts[326]);
            this.host.setText(761, this.host.texts[19]);
            this.host.sendAction((short)1101);
            this.selected = -1;
            this.confirmed = false;
            return;
         }
      }

   }

   public final void refresh() {
      this.host.clearDisplay();
      this.host.options.busy = false;
      // With entries, the menu is filled with names and status icons, and 934 is shown only if the
      // menu reports a selection. Otherwise the empty view is drawn.
      if(this.count > 0) {
         this.buttons.setItems(this.slotCount, this.names, this.labelIds, this.count, (short[])null);
         this.buttons.setStatusItems((byte)this.index, this.actionIds, "friend_online", "friend_offline");
         this.host.hideButton((short)932);
         this.host.showButton((short)1044);
         this.host.sendAction((short)1054);
         this.selected = this.buttons.getSelected();
         if(this.selected >= 0) {
            this.host.setText(760, this.host.texts[326]);
            this.host.showButton((short)934);
         } else {
            this.host.setText(760, "");
         }

         if(this.count > 1) {
            this.host.showButton((short)1086);
            this.host.showButton((short)1092);
            this.host.showButton((short)1093);
         }

         // Reset so the first confirm press is handled as an idle press.
         this.selected = -1;
      } else {
         this.showEmpty();
      }
   }

   public final void showEmpty() {
      this.host.clearDisplay();
      this.host.options.busy = false;
      short textId = 324;
      // The empty message is text 324 unless panel.kind is 111 (text 615) or 156 (text 327).
      if(this.panel.kind == 111) {
         textId = 615;
      } else if(this.panel.kind == 156) {
         textId = 327;
      }

      this.host.setText(759, this.host.texts[textId]);
      this.host.sendAction((short)1050);
   }

   public final void selectPrevious() {
      int current;
      // Mode 0 sends 1155 and mode 1 sends 1049. Any other mode sends nothing. selectNext follows
      // the same pattern with 1154 and 1045.
      if((current = this.host.options.mode) == 0) {
         this.host.sendAction((short)1155);
      } else if(current == 1) {
         this.host.sendAction((short)1049);
      }
   }

   public final void selectNext() {
      int current;
      if((current = this.host.options.mode) == 0) {
         this.host.sendAction((short)1154);
      } else if(current == 1) {
         this.host.sendAction((short)1045);
      }
   }
}
