/*
 * Pages through lobby info pages one at a time. Each page is a string id in labelIds, shown in
 * text slot 794. The constructor's mode decides the pages: mode 0 builds a multi-page list, and
 * modes 1, 2 and 3 build a single page. onEnter picks the header and soft-key texts for the same
 * mode. The next and previous keys move index and call showOption, which refreshes the header, the
 * page text and the arrow elements. onExit clears the notice flag, an image slot and an element
 * state, then calls AppConfig.cleanup.
 */
package com.meldador.game.state;

import com.meldador.core.AppConfig;
import com.meldador.core.GameCanvas;

public final class LobbyScreen extends BaseState {
   private GameCanvas game;
   private byte optionCount;
   private byte index;
   private int mode;
   private short[] labelIds;

   /**
    * Any mode outside 0 to 3 leaves labelIds null, yet onEnter reads labelIds[0].
    */
   public LobbyScreen(GameCanvas g, int imode) {
      this.game = g;
      this.command = 8;
      this.mode = imode;
      this.index = 0;
      if(this.mode == 1) {
         this.optionCount = 1;
         this.labelIds = new short[this.optionCount];
         this.labelIds[0] = 374;
      } else if(this.mode == 2) {
         this.optionCount = 1;
         this.labelIds = new short[this.optionCount];
         this.labelIds[0] = 409;
      } else {
         if(this.mode == 0) {
            if(g.session.fullVersion) {
               // Mode 0 writes text slot 371 from AppConfig.replace, with the middle argument
               // chosen by fullVersion.
               g.setText(371, AppConfig.replace("{Offline Lobby}", AppConfig.getString((short)7), AppConfig.getString((short)371)));
            } else {
               g.setText(371, AppConfig.replace("{Offline Lobby}", AppConfig.getString((short)805), AppConfig.getString((short)371)));
            }

            // Six base pages, plus one when AppConfig.hasExtraEntry and one more in the full
            // version. With both, there are eight pages: 368, 369, 370, 371, 372, 373, 806, then
            // 824 or 825.
            this.optionCount = 6;
            if(AppConfig.hasExtraEntry) {
               ++this.optionCount;
            }

            if(g.session.fullVersion) {
               ++this.optionCount;
            }

            byte i = 0;
            this.labelIds = new short[this.optionCount];
            this.labelIds[i++] = 368;
            this.labelIds[i++] = 369;
            this.labelIds[i++] = 370;
            this.labelIds[i++] = 371;
            if(g.session.fullVersion) {
               this.labelIds[i++] = 372;
            }

            // i has already moved past the optional full-version page, so the later ids stay
            // packed without gaps.
            this.labelIds[i++] = 373;
            this.labelIds[i++] = 806;
            if(AppConfig.hasExtraEntry) {
               // The extra page is last, so i does not need to advance.
               this.labelIds[i] = (short)(AppConfig.altMode?824:825);
            }
         } else if(this.mode == 3) {
            this.optionCount = 1;
            this.labelIds = new short[this.optionCount];
            this.labelIds[0] = (short)(AppConfig.altMode?826:827);
         }

      }
   }

   public final void onEnter() {
      this.game.hideElement((short)1130);
      this.game.hideElement((short)1131);
      if(this.mode == 0) {
         String info = this.game.strings[366] + ": " + this.game.strings[435] + " " + this.game.strings[436];
         this.game.setText(758, info);
         this.game.showElement((short)1131);
      } else if(this.mode == 1) {
         this.game.setText(758, this.game.strings[367]);
      } else if(this.mode == 2) {
         this.game.setText(758, this.game.strings[408]);
      } else if(this.mode == 3) {
         this.game.setText(758, AppConfig.noticeTitle);
         // showingNotice stays true until onExit clears it.
         this.game.session.showingNotice = true;
      }

      // Page 0 is shown on entry, and showOption handles every later page.
      this.game.setText(794, this.game.strings[this.labelIds[0]]);
      this.game.trigger((short)1124);
      if(this.mode == 3) {
         this.game.setText(760, AppConfig.altMode?this.game.strings[831]:this.game.strings[4]);
         this.game.setText(761, AppConfig.altMode?this.game.strings[19]:this.game.strings[5]);
      } else {
         this.game.setText(760, " ");
         this.game.setText(761, this.game.strings[19]);
      }

   }

   public final void onExit() {
      this.game.session.showingNotice = false;
      this.game.trigger((short)1128);
      this.game.trigger((short)1125);
      this.game.images[this.game.imageOffset + 1] = null;
      this.game.elementStates[this.game.elementIndex(1132) + 11] = 0;
      AppConfig.cleanup();
   }

   public final void onKeyPressed(int a) {
      switch(a) {
      case 134217728:
         // With a single page both keys do nothing, and index always stays between 0 and
         // optionCount - 1.
         if(this.optionCount > 1 && this.index < this.optionCount - 1) {
            ++this.index;
            this.showOption();
         }
         break;
      case 268435456:
         if(this.optionCount > 1 && this.index > 0) {
            --this.index;
            this.showOption();
         }
      }

   }

   private void showOption() {
      String option;
      String str;
      // Header suffix by page: indices 1 to 7 use strings 437 to 443, and index 0 uses 436, which
      // matches the text onEnter sets for mode 0.
      switch(this.index) {
      case 1:
         option = this.game.strings[437];
         break;
      case 2:
         option = this.game.strings[438];
         break;
      case 3:
         option = this.game.strings[439];
         break;
      case 4:
         option = this.game.strings[440];
         break;
      case 5:
         option = this.game.strings[441];
         break;
      case 6:
         option = this.game.strings[442];
         break;
      case 7:
         option = this.game.strings[443];
         break;
      default:
         option = this.game.strings[436];
      }

      // Arrow 1130 shows when a previous page exists and 1131 when a next one does; for example,
      // eight pages at index 7 show only 1130.
      if(this.index > 0 && this.optionCount > 0) {
         this.game.showElement((short)1130);
      } else {
         this.game.hideElement((short)1130);
      }

      if(this.index < this.optionCount - 1 && this.optionCount > 0) {
         this.game.showElement((short)1131);
      } else {
         this.game.hideElement((short)1131);
      }

      // Only mode 0 has more than one page, so this header format is only reached there.
      str = this.game.strings[366] + ": " + this.game.strings[435] + " " + option;
      this.game.setText(758, str);
      this.game.setText(794, this.game.strings[this.labelIds[this.index]]);

      // Any exception while clearing the image slot and element state is swallowed, so paging goes
      // on.
      try {
         this.game.images[this.game.imageOffset + 1] = null;
         this.game.elementStates[this.game.elementIndex(1132) + 11] = 0;
      } catch (Exception ignored) {
      }

   }

   public final void onFocusGained() {
      int sav = this.game.session.transitionMode;
      // Only transitionMode 1 fires a trigger; 0 and any other value fire nothing.
      if(sav != 0 && sav == 1) {
         this.game.trigger((short)1123);
      }

   }

   public final void onFocusLost() {
      int sav = this.game.session.transitionMode;
      if(sav != 0 && sav == 1) {
         this.game.trigger((short)1119);
      }

   }
}
