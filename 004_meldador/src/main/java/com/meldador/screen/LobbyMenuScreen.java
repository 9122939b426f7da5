/*
 * Builds a list of text ids for one of four lobby modes and shows one entry at a time in text 794.
 * In mode 0 the cursor steps through the entries and a page label in the title. The constructor
 * fills itemIds according to mode and the static GameOptions flags. enter sets the title and first
 * entry, and onEvent moves the cursor and calls refreshCursor to redraw the title, the entry and
 * the arrow buttons 1148 and 1149. exit clears the lobby flag, resets a slot text and flag in the
 * engine and calls GameOptions.clearAll.
 */
package com.meldador.screen;

import com.meldador.core.GameEngine;
import com.meldador.core.GameOptions;

public final class LobbyMenuScreen extends GameScreen {
   private GameEngine host;
   private int mode;
   private byte itemCount;
   private byte cursor;
   private short[] itemIds;

   public LobbyMenuScreen(GameEngine engine, int mode) {
      this.host = engine;
      this.messageId = 8;
      this.mode = mode;
      this.cursor = 0;
      // Modes 1, 2 and 3 each hold a single entry. Mode 0 holds the full list, and any other mode
      // leaves itemIds unset.
      if(this.mode == 1) {
         this.itemCount = 1;
         this.itemIds = new short[this.itemCount];
         this.itemIds[0] = 374;
      } else if(this.mode == 2) {
         this.itemCount = 1;
         this.itemIds = new short[this.itemCount];
         this.itemIds[0] = 409;
      } else {
         if(this.mode == 0) {
            // fill the placeholder in text 371 with the matching lobby name
            if(this.host.options.advanced) {
               engine.setText(371, GameOptions.join("{Offline Lobby}", GameOptions.text((short)7), GameOptions.text((short)371)));
            } else {
               engine.setText(371, GameOptions.join("{Offline Lobby}", GameOptions.text((short)805), GameOptions.text((short)371)));
            }

            // The six always-present entries are 368, 369, 370, 371, 373 and 806. 372 adds one for
            // advanced mode and 824 or 825 one for extraMenu, so itemCount matches the writes.
            // With advanced on and extraMenu off the list is 368, 369, 370, 371, 372, 373, 806
            // (seven entries).
            this.itemCount = 6;
            if(GameOptions.extraMenu) {
               ++this.itemCount;
            }

            if(this.host.options.advanced) {
               ++this.itemCount;
            }

            // next is the write position. Each step stores a value at next and then advances it,
            // so an optional entry shifts everything after it.
            byte next = 0;
            this.itemIds = new short[this.itemCount];
            short[] target = this.itemIds;
            short value = 368;
            byte slot = next;
            next = (byte)(next + 1);
            target[slot] = value;
            target = this.itemIds;
            value = 369;
            slot = next;
            next = (byte)(next + 1);
            target[slot] = value;
            target = this.itemIds;
            value = 370;
            slot = next;
            next = (byte)(next + 1);
            target[slot] = value;
            target = this.itemIds;
            value = 371;
            slot = next;
            next = (byte)(next + 1);
            target[slot] = value;
            if(this.host.options.advanced) {
               target = this.itemIds;
               value = 372;
               slot = next;
               next = (byte)(next + 1);
               target[slot] = value;
            }

            target = this.itemIds;
            value = 373;
            slot = next;
            next = (byte)(next + 1);
            target[slot] = value;
            target = this.itemIds;
            value = 806;
            slot = next;
            next = (byte)(next + 1);
            target[slot] = value;
            // The extra entry goes into the last slot, which is index 6 or 7 depending on whether
            // 372 was added.
            if(GameOptions.extraMenu) {
               short[] items = this.itemIds;
               if(GameOptions.cashMode) {
                  items[next] = 824;
               } else {
                  items[next] = 825;
               }
            }

            return;
         }

         if(this.mode != 3) {
            return;
         }

         this.itemCount = 1;
         this.itemIds = new short[this.itemCount];
         if(GameOptions.cashMode) {
            this.itemIds[0] = 826;
         } else {
            this.itemIds[0] = 827;
         }
      }

   }

   public final void enter() {
      this.host.hideButton((short)1148);
      this.host.hideButton((short)1149);
      String title;
      if(this.mode == 0) {
         title = (new StringBuffer()).append(this.host.texts[366]).append(": ").append(this.host.texts[435]).append(" ").append(this.host.texts[436]).toString();
         this.host.setText(758, title);
         // Only mode 0 has more than one entry, so only it starts with the forward button 1149
         // visible and the back button hidden.
         this.host.showButton((short)1149);
      } else if(this.mode == 1) {
         this.host.setText(758, this.host.texts[367]);
      } else if(this.mode == 2) {
         this.host.setText(758, this.host.texts[408]);
      } else if(this.mode == 3) {
         this.host.setText(758, GameOptions.lobbyTitle);
         this.host.options.inLobby = true;
      }

      // The first entry is shown for every mode, which relies on itemIds holding at least one id.
      this.host.setText(794, this.host.texts[this.itemIds[0]]);
      this.host.sendAction((short)1142);
      if(this.mode == 3) {
         // In mode 3 the button labels depend on GameOptions.cashMode. The other modes show a
         // blank left label and text 19 on the right.
         this.host.setText(760, GameOptions.cashMode ? this.host.texts[831] : this.host.texts[4]);
         this.host.setText(761, GameOptions.cashMode ? this.host.texts[19] : this.host.texts[5]);
      } else {
         this.host.setText(760, " ");
         this.host.setText(761, this.host.texts[19]);
      }

   }

   public final void exit() {
      this.host.options.inLobby = false;
      this.host.sendAction((short)1146);
      this.host.sendAction((short)1143);
      this.host.slotTexts[this.host.slotBase + 1] = null;
      // The same slot text and flag are cleared in refreshCursor. Here the clearing is not guarded
      // by a try block.
      this.host.slotFlags[this.host.lookupSlot(1150) + 11] = 0;
      GameOptions.clearAll();
   }

   public final void onEvent(int key) {
      switch(key) {
      case 134217728:
         // The cursor moves only within 0 to itemCount - 1, so single-entry modes ignore both
         // keys. With seven entries and the cursor at 6, a further forward press does nothing.
         if(this.itemCount > 1 && this.cursor < this.itemCount - 1) {
            ++this.cursor;
            this.refreshCursor();
         }
         break;
      case 268435456:
         if(this.itemCount > 1 && this.cursor > 0) {
            --this.cursor;
            this.refreshCursor();
            return;
         }
      }

   }

   private void refreshCursor() {
      String pageText;
      // Cursor 0 uses text 436, which matches the title set in enter, and cursors 1 to 7 use texts
      // 437 to 443.
      switch(this.cursor) {
      case 1:
         pageText = this.host.texts[437];
         break;
      case 2:
         pageText = this.host.texts[438];
         break;
      case 3:
         pageText = this.host.texts[439];
         break;
      case 4:
         pageText = this.host.texts[440];
         break;
      case 5:
         pageText = this.host.texts[441];
         break;
      case 6:
         pageText = this.host.texts[442];
         break;
      case 7:
         pageText = this.host.texts[443];
         break;
      default:
         pageText = this.host.texts[436];
      }

      // The back button shows whenever the cursor is past the first entry, and the forward button
      // shows whenever it is before the last.
      if(this.cursor > 0 && this.itemCount > 0) {
         this.host.showButton((short)1148);
      } else {
         this.host.hideButton((short)1148);
      }

      if(this.cursor < this.itemCount - 1 && this.itemCount > 0) {
         this.host.showButton((short)1149);
      } else {
         this.host.hideButton((short)1149);
      }

      String title = (new StringBuffer()).append(this.host.texts[366]).append(": ").append(this.host.texts[435]).append(" ").append(pageText).toString();
      this.host.setText(758, title);
      this.host.setText(794, this.host.texts[this.itemIds[this.cursor]]);

      // The slot reset runs after the texts are set, and any exception it throws is caught and
      // dropped, so the cursor change still stands.
      try {
         this.host.slotTexts[this.host.slotBase + 1] = null;
         this.host.slotFlags[this.host.lookupSlot(1150) + 11] = 0;
      } catch (Exception ignored) {
         ;
      }

   }

   public final void selectPrevious() {
      int current;
      // The check passes only for mode 1, which sends 1141. selectNext sends 1137 under the same
      // check.
      if((current = this.host.options.mode) != 0 && current == 1) {
         this.host.sendAction((short)1141);
      }

   }

   public final void selectNext() {
      int current;
      if((current = this.host.options.mode) != 0 && current == 1) {
         this.host.sendAction((short)1137);
      }

   }
}
