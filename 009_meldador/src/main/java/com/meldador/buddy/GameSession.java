/*
 * Runs a player's session: it switches between game screens and keeps the saved player profile.
 * The constructor reads an app property to decide offline mode, then loads the "userinfo" record
 * or creates one. attach binds the GameEngine, builds the parser and progress objects and shows
 * the first screen. Events and commands come through handleEvent and handleCommand: most events
 * only set nextState, and event 49 makes switchState install the matching screen in holder.
 * Commands cast the current screen to the type its state implies. loadUserInfo and saveUserInfo
 * share one fixed field order in the record.
 */
package com.meldador.buddy;

import com.meldador.OMApp;
import com.meldador.core.HttpResponse;
import com.meldador.core.ResponseListener;
import com.meldador.core.ResponseParser;
import com.meldador.achievement.AchievementProgress;
import com.meldador.achievement.RoomInfo;
import com.meldador.game.state.AchievementsScreen;
import com.meldador.game.state.BetRaiseState;
import com.meldador.game.state.BettingScreen;
import com.meldador.game.state.ChoiceState;
import com.meldador.game.state.ChoiceState2;
import com.meldador.game.state.ConfirmMenu;
import com.meldador.game.state.FriendState;
import com.meldador.game.state.HomeState;
import com.meldador.buddy.state.LevelMasterScreen;
import com.meldador.game.state.LevelScreen;
import com.meldador.game.state.LobbyMenu;
import com.meldador.game.state.Lookup;
import com.meldador.game.state.MapState;
import com.meldador.game.state.MenuScreen;
import com.meldador.buddy.state.ModeScreen;
import com.meldador.game.state.NameEntryScreen;
import com.meldador.game.state.NameMenu;
import com.meldador.game.state.OptionsMenu;
import com.meldador.game.state.OptionsScreen;
import com.meldador.game.state.PickState;
import com.meldador.game.state.PokerTable;
import com.meldador.game.state.RoomSelectState;
import com.meldador.game.state.ShopState;
import com.meldador.buddy.state.StartScreen;
import com.meldador.game.state.StatsMenu;
import com.meldador.game.state.StatsScreen;
import com.meldador.grid.GameEngine;
import com.meldador.grid.GameUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class GameSession extends BaseSession implements ResponseListener
{
	/**
	 * nextState holds the screen id requested but not yet shown, and is -1 when nothing is
	 * pending; parser is created only by attach and only in connected mode.
	 */
	public GameEngine session; public int bestTime; public boolean enabled; private ResponseParser parser; public byte nextState;
	/**
	 * state is the id of the screen now held in holder, and lastState is the id it had before the
	 * latest switch; subState is set to 0 or 1 by the back, confirm and retry handling.
	 */
	public int retries; public int[] scores; public byte lastState; public byte state;public int subState; public int credits;
	public boolean rememberLogin; public RoomInfo engine; public  int wins; public  int handsPlayed;public int spare; public int turns;
	public int coins; public boolean nonConnected = false; public int levelC;public boolean moved; public int levelA;public int bestScore;
	private boolean userInfoEnabled; public AchievementProgress board; public boolean premium; public boolean verified;public int levelB ;
	/**
	 * holder owns the one current screen; handleCommand and handleEvent cast holder.current by
	 * state, so state and that screen must be changed together as switchState does.
	 */
	public String[] names; public boolean vibrateOn;public int difficulty; public int highScore;public ScreenStack holder;private String alphabet;
	/**
	 * listener receives the responses forwarded by onMessage; pending is cleared on every
	 * switchState and on reset.
	 */
	public boolean rated;public int losses;public boolean tutorialDone;public boolean newUser;public ResponseListener listener;public boolean pending;
	public boolean soundOn;public GameEngine mainSession;
	
	public GameSession()
	{
		super(); this.connected = true;  String value; String temp;
		
		// The property is matched case-insensitively as a substring, so a value of "TRUE"
		// lowercases to "true" and switches the session to offline mode.
		if ( ( value = GameUtil.getProperty(OMApp.instance, "C2M-NonConnected") ) != null )
		{
			temp = value.toLowerCase();
			if ( temp.indexOf(true + "") >= 0 ) 
			{ 
				connected = false;
				nonConnected = true; 
			}
		}
		
		scores = null;
		names = null; 
		this.handsPlayed = 0;
		this.retries = 0;turns = 0;this.pending = false;
		this.alphabet = ""; token = ""; 
		this.mainSession = null;
		this.holder = new ScreenStack();
		
		state = nextState = -1;
		this.subState = 0;
		this.moved = false;
		
		userInfoEnabled = false; rememberLogin = false;
		soundOn = true; tutorialDone = false;
		flag = false;
		
		board = null; engine = null;
		
		userInfoEnabled = true;
		if ( userInfoEnabled )
		{
			// A userinfo record that can be opened means a profile was saved earlier; otherwise
			// defaults are set below and written at once, so the next launch takes the load path.
			DataInputStream in = null;boolean exists = false;
			if ((in = GameEngine.openRecord("userinfo")) != null) exists = true;
			if (exists)
			{
				this.alias = "No Name";
				levelC = 9999;
				// Fields that loadUserInfo does not read keep the values set just above, such as
				// alias "No Name" and levelC 9999.
				this.loadUserInfo();
			}
			else
			{
				this.name = this.displayName = this.alias = "No Name";
				
				this.coins = 0; this.credits = 0; 
				this.wins = 0; this.losses = 0;
				this.verified = false; this.rated = false; this.premium = false;
				this.rememberLogin = false; soundOn = true; vibrateOn = false;
				
				levelB = levelC = levelA = 9999; difficulty = 0; 
				this.bestScore = this.bestTime = 0;
				this.newUser = true;
				this.alphabet = "0123456789";
				
				this.token = "";
				
				// The first save writes the new defaults, including the "0123456789" alphabet and
				// empty token, in the same layout loadUserInfo expects.
				this.saveUserInfo();
			}
		}
	}
	
	/**
	 * Must run after construction and before any input, because the handlers use session,
	 * holder.current and, when connected, parser.
	 */
	public final void attach(final GameEngine session)
	{
		this.session = session;
		this.mainSession = this.session;
		
		if (connected)
		{
			// The parser is given this object as its ResponseListener, so incoming responses
			// arrive at onMessage.
			parser = new ResponseParser(this, this.session);
			this.listener = null;
		}
		
		this.board = new AchievementProgress(session);
		this.engine = new RoomInfo(session);
		
		this.subState = 0;
		
		if ( userInfoEnabled )
		{
			// Picks the first screen: with more than one entry in GameUtil.choices it goes to 43
			// (StartScreen), otherwise to 34 (ConfirmMenu) when sound is on and 0 (NameMenu) when
			// it is off. switchState is called directly, so the screen appears without waiting for
			// event 49.
			if ( GameUtil.choices.length > 1 )
			{
				this.nextState = 43;
				this.switchState();
			}
			else if ( soundOn )
			{
				this.nextState = 34;
				this.switchState();
			}
			else if ( !soundOn )
			{
				this.nextState = 0;
				this.switchState();
			}
		}
		else
		{
			this.nextState = 39;
			this.switchState();
		}
	}
	
	public final void setBoard(final AchievementProgress board)
	{
		if (this.board != null)
			this.board = null;
		this.board = board;
	}
	
	/**
	 * Only the coordinates reach the current screen; id is not used, and touches before any screen
	 * is set are dropped.
	 */
	public final void sendTouch(final int x, final int y, final int id)
	{
		if (holder.current == null) return;
		holder.current.onEvent(x, y);
	}
	
	/**
	 * Relies on parser, which exists only if attach ran with connected true; also drops the
	 * listener so no later response is forwarded.
	 */
	public final void reset()
	{
		parser.reset();
		this.listener = null;
		this.pending = false;
	}
	
	public final void sendText(final String text)
	{
		parser.send(text);
	}
	
	/**
	 * Always returns false, whether or not a listener is set to receive the response.
	 */
	public final boolean onMessage(HttpResponse response) 
	{
		if (this.listener != null)
			this.listener.onMessage(response);
		return false;
	}
	
	/**
	 * Command 0 is back, 1 skip, 2 confirm name and 5 retry; each casts holder.current to the
	 * screen type that state implies.
	 */
	public final void handleCommand(int command) 
	{
		switch (command)
		{
			case 0: //BACK
				// Input on the engine is cancelled before the per-state back action, whatever the
				// state is.
				this.session.cancelInput();
				
				switch (this.state)
				{
					case 0:
						this.subState = 0;
						NameMenu nameMenu = (NameMenu)this.holder.current;
						nameMenu.forced = true;
						nameMenu.onDisable();
						return;
						
					case 2:
						this.subState = 1;
						NameEntryScreen name = (NameEntryScreen)this.holder.current;
						name.cancel();
						return;
					
					case 3: 
						this.subState = 1;
						PickState picker = (PickState)this.holder.current;
						picker.showResult();
						return;
						
					case 20: 
						this.subState = 1;
						ShopState store = (ShopState)this.holder.current;
						store.refresh();
						return;
						
					case 27:
						this.subState = 1;
						HomeState home = (HomeState)this.holder.current;
						home.back();
						return;
						
					// States 28 and 36 both install an OptionsScreen in switchState, so back
					// cancels it the same way in either.
					case 28:
					case 36:
						this.subState = 0;
						OptionsScreen options = (OptionsScreen)this.holder.current;
						options.cancel();
						return;
						
					case 30:
						this.subState = 0;
						StatsMenu stats = (StatsMenu)this.holder.current;
						stats.onReturn();
						return;
						
					case 31:
						this.subState = 1;
						FriendState friends = (FriendState)this.holder.current;
						friends.back();
						return;
						
					case 32:
						this.subState = 1;
						BettingScreen betMenu = (BettingScreen)this.holder.current;
						betMenu.showResult();
						return;
						
					default:
						return;
				}
				
			case 1: // SKIP 
				NameMenu menu = (NameMenu)this.holder.current;
				menu.onSkip();
				return;
			
			case 2:
				NameEntryScreen name = (NameEntryScreen)this.holder.current;
				// A name entry that has already finished falls through to break and does nothing;
				// otherwise flag is cleared before the name is confirmed.
				if ( !name.finished)
				{
					this.subState = 1;
					
					this.flag = false;
					name.confirmName();
					return;
				}
				break;
				
			case 5: // RETRY
				this.subState = 1;
				
				PickState picker = (PickState)this.holder.current;
				picker.showRetry();
				
				// The profile is saved right after a retry, so the record reflects the values at
				// that point.
				this.saveUserInfo();
				return;
				
			default:
				break;
		}
	}
	
	/**
	 * Installs the screen for nextState and records where it came from. Example: nextState 7 sets
	 * lastState to the old state, state to 7 and holder to LobbyMenu mode 1. An id with no case,
	 * such as 5, changes nothing, so nextState stays as it was.
	 */
	public final void switchState()
	{
		this.pending = false;
		
		switch (this.nextState)
		{
			case 0: this.lastState = this.state; this.state = 0; this.holder.setScreen(new NameMenu(session, 0)); break;
			
			case 2: 
				this.lastState = this.state;
				this.state = 2;
				this.holder.setScreen(new NameEntryScreen(session));
				break;
				
			case 3: 
				this.lastState = this.state;
				this.state = 3;
				this.holder.setScreen(new PickState(session)); 
				break;
				
			case 4: 
				this.lastState = this.state; 
				this.state = 4; 
				this.holder.setScreen(new AchievementsScreen(session)); 
				break;
				
			case 6: this.lastState = this.state; this.state = 6; this.holder.setScreen(new LobbyMenu(session, 0)); break;
			case 7: this.lastState = this.state; this.state = 7; this.holder.setScreen(new LobbyMenu(session, 1)); break;
			
			case 9: this.lastState = this.state; this.state = 9; this.holder.setScreen(new PokerTable(session)); break;
			case 10: this.lastState = this.state; this.state = 10; this.holder.setScreen(new MenuScreen(session)); break;
			
			case 11:
				this.lastState = this.state;
				this.state = 11;
				this.holder.setScreen(new StatsScreen(session));
				break;
				
			case 16: this.lastState = this.state; this.state = 16; this.holder.setScreen(new LevelMasterScreen(session)); break;
			case 18: this.lastState = this.state; this.state = 18; this.holder.setScreen(new LevelScreen(session)); break;
				
			case 20: 
				this.lastState = this.state; 
				this.state = 20; 
				this.holder.setScreen(new ShopState(session)); 
				break;
				
			case 21: this.lastState = this.state; this.state = 21; this.holder.setScreen(new ChoiceState2(session)); break;
			
			case 22: 
				this.lastState = this.state; 
				this.state = 22; 
				this.holder.setScreen(new RoomSelectState(session)); 
				break;
				
			case 23: 
				this.lastState = this.state; 
				this.state = 23; 
				this.holder.setScreen(new Lookup(session)); 
				break;
				
			case 24: 
				this.lastState = this.state; 
				this.state = 24; 
				this.holder.setScreen(new BetRaiseState(session)); 
				break;
				
			case 25: this.lastState = this.state; this.state = 25; this.holder.setScreen(new ModeScreen(session)); break;
			case 26: this.lastState = this.state; this.state = 26; this.holder.setScreen(new ChoiceState(session)); break;
			case 27: this.lastState = this.state; this.state = 27; this.holder.setScreen(new HomeState(session)); break;
			
			case 28:
				this.lastState = this.state;
				this.state = 28;
				this.holder.setScreen(new OptionsScreen(session));
				break;
				
			case 29:
				this.lastState = this.state;
				this.state = 29;
				this.holder.setScreen(new StatsMenu(session, 1));
				break;
				
			case 30:
				this.lastState = this.state;
				this.state = 30;
				this.holder.setScreen(new StatsMenu(session, 0));
				break;
				
			case 31: this.lastState = this.state; this.state = 31; this.holder.setScreen(new FriendState(session)); break;
			
			case 32: 
				this.lastState = this.state; 
				this.state = 32;
				this.holder.setScreen(new BettingScreen(session)); 
				break;
				
			case 33: 
				this.lastState = this.state; 
				this.state = 33; 
				this.holder.setScreen(new OptionsMenu(session)); 
				break;
				
			case 34: 
				this.lastState = this.state; 
				this.state = 34;
				this.holder.setScreen(new ConfirmMenu(session)); 
				break;
				
			case 35:
				this.lastState = this.state;
				this.state = 35;
				this.holder.setScreen(new MapState(session));
				break;
				
			case 36:
				this.lastState = this.state;
				this.state = 36;
				this.holder.setScreen(new OptionsScreen(session));
				break;
				
			case 37: 
				this.lastState = this.state; this.state = 37; 
				this.holder.setScreen(new LobbyMenu(session, 2)); 
				break;
				
			case 38: this.lastState = this.state; this.state = 38; this.holder.setScreen(new NameMenu(session, 1)); break;
			case 39: this.lastState = this.state; this.state = 39; this.holder.setScreen(new NameMenu(session, 2)); break;
			
			case 40:
				this.lastState = this.state;
				this.state = 40;
				this.holder.setScreen(new LobbyMenu(session, 3));
				break;
				
			case 41: this.lastState = this.state; this.state = 41; this.holder.setScreen(new NameMenu(session, 3)); break;
			case 42: this.lastState = this.state; this.state = 42; this.holder.setScreen(new NameMenu(session, 4)); break;
			
			case 43: this.lastState = this.state; this.state = 43; this.holder.setScreen(new StartScreen(session)); break;
			case 44: this.lastState = this.state; this.state = 44; this.holder.setScreen(new NameMenu(session, 5)); break;
			
			default:
				break;
		}
		
		// Reached as equal only after a case matched; the request is then cleared and the new
		// screen gets onPrev, and the engine is marked dirty so it redraws.
		if (this.state == this.nextState)
		{
			this.nextState = -1;
			
			if (holder.current != null)
			{
				holder.current.onPrev();
				nextState = -1;
				session.dirty = true;
			}
		}
	}
	
	/**
	 * Most events only record a target in nextState; the screen changes later when event 49
	 * arrives. Example: in state 27, event 19 sets nextState 20, and the check at the end clears
	 * the screen and calls HomeState.onNext; a later event 49 builds the ShopState.
	 */
	public final void handleEvent(int event)
	{
		switch (event)
		{
			case 0: session.showLayer(2048, 0); break;
			
			case 13: this.nextState = 0; break;
			case 14: this.nextState = 2; break;
			case 15: this.nextState = 3; break;
			case 16: this.nextState = 4; break;
			case 17: this.nextState = 9; break;
			case 18: this.nextState = 18; break;
			case 19: this.nextState = 20; break;
			case 21: this.nextState = 22; break;
			case 22: this.nextState = 21; break;
			case 23: this.nextState = 23; break;
			case 24: this.nextState = 24; break;
			case 25: this.nextState = 25; break;
			case 26: this.nextState = 26; break;
			case 27: this.nextState = 27; break;
			case 28: this.nextState = 28; break;
			case 29: this.nextState = 10; break;
			case 30: this.nextState = 11; break;
			case 33: this.nextState = 29; break;
			case 34: this.nextState = 30; break;
			case 36: this.nextState = 16; break;
			
			case 38: 
				// Events 38 and 39 act only on the poker table (state 9) for a new user with
				// changed progress; 38 sets flag, marks the table waiting and selects item 659 on
				// the engine, and 39 undoes each of these.
				if (this.state == 9 && board.changed && newUser)
				{
					flag = true;
					
					PokerTable table = (PokerTable)holder.current;
					table.waitingForAction = true;
					
					session.select((short)659);
				}
				break;
				
			case 39:
				if (this.state == 9 && board.changed && newUser)
				{
					flag = false;
					
					PokerTable table = (PokerTable)holder.current;
					table.waitingForAction = false;
					
					session.deselect((short)659);
				}
				break;
				
			case 40: this.nextState = 31; break;
				
			case 41: 
				// Events 41 and 42 set and clear the table's pending rebuy; clearing it also shows
				// the next queued winner, if there is one.
				if (this.state == 9 && board.changed)
				{
					PokerTable table = (PokerTable)holder.current;
					table.rebuyPending = true;
					flag = false;
				}
				break;
				
			case 42: 
				if (this.state == 9 && board.changed)
				{
					PokerTable table = (PokerTable)holder.current;
					table.rebuyPending = false;
					
					if (table.hasPendingWinners())
						table.showNextWinner();
				}
				break;
				
			case 43: this.nextState = 32; break;
			case 44: this.nextState = 33; break;
			case 45: this.nextState = 34; break;
			case 46: this.nextState = 6; break;
			case 47: this.nextState = 7; break;
			case 48: this.nextState = 35; break;
			
			// apply a pending state change
			case 49:
				// switchState runs only when the target differs from the shown screen; with
				// nextState -1 it matches no case and leaves the state as it is.
				if (this.nextState != this.state)
					this.switchState();
				break;
				
			case 50: this.nextState = 36; break;
			case 51: this.nextState = 37; break;
			case 52: this.nextState = 38; break;
			case 53: this.nextState = 39; break;
			case 57: this.nextState = 40; break;
			case 58: this.nextState = 41; break;
			
			case 59:
				this.subState = 0;
				this.nextState = 42; 
				break;
				
			case 60: this.nextState = 43; break;
			case 61: this.nextState = 44; break;
			
			case 63: session.showLayer(8388608, 0); break;
			case 64: session.showLayer(16777216, 0); break;
				
			// Asks the pick or map screen to refresh its selection; in any other state the event
			// does nothing.
			case 66: 
				if (this.state == 3)
				{
					PickState pick = (PickState)this.holder.current;	
					pick.syncSelection();
				}
				
				if (this.state == 35)
				{
					MapState map = (MapState)this.holder.current;	
					map.refreshChoice();
				}
				
				break;
				
			case 67: session.showLayer(1073741824, 0); break;
			case 68: session.showLayer(536870912, 0); break;
			case 69: session.showLayer(268435456, 0); break;
			case 70: session.showLayer(134217728, 0); break;
				
			case 71:
				// The cast fails when the current screen is not a Lookup, and the catch then
				// updates the current screen's own list, if it has one.
				try
				{
					if ((Lookup)holder.current != null)
						((Lookup)holder.current).target.list.update();
				}
				catch (Exception exception) {
					// current screen is not a Lookup
					if ( holder.current.list != null ) holder.current.list.update(); 
				}  
				break;
				
			case 73: session.showLayer(67108864, 0); break;
				
			default:
				// Every unlisted event is passed on to the current screen as a key press.
				if (event != 49)
					this.holder.current.onKeyDown(event);
				break; 
		}
		
		// Runs on the event that sets a new target, not on 49, so the old screen gets onNext and
		// the display is cleared before switchState replaces it; dirty is set false here and true
		// again after the switch.
		if (nextState != -1 && nextState != state && event != 49)
		{	
			session.clearScreen();
			session.dirty = false;
			
			if (holder.current != null)
				holder.current.onNext();
		}
	}
	
	/**
	 * Fields are read in exactly the order saveUserInfo writes them; on an IOException the fields
	 * read before the failure keep their new values and the rest keep their old ones.
	 */
	public final void loadUserInfo()
	{
		byte[] arr = GameEngine.readRecord("userinfo");
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(arr));
		try {
			
			this.name = in.readUTF();
			this.displayName = in.readUTF();
			
			this.coins = in.readInt();
			this.credits = in.readInt();
			
			this.verified = in.readBoolean();
			this.rated = in.readBoolean();
			this.bestScore = in.readInt();
			this.bestTime = in.readInt();
			this.levelA = in.readInt();
			this.levelB = in.readInt();
			this.newUser = in.readBoolean();
			this.alphabet = in.readUTF();
			
			this.token = in.readUTF();
			
			this.premium = in.readBoolean();
			
			this.wins = in.readInt();
			this.losses = in.readInt();
			
			rememberLogin = in.readBoolean();
			this.soundOn = in.readBoolean();
			this.vibrateOn = in.readBoolean();
			this.difficulty = in.readByte();
			
			// When stats are disabled, the stored stats are zeroed in memory after reading, so
			// saved values never show up.
			if ( GameUtil.statsDisabled )
			{
				this.coins = 0;
				this.credits = 0;
				
				this.verified = false;
				this.rated = false;
				
				this.bestScore = 0;
				this.bestTime = 0;
				
				this.wins = 0;
				this.losses = 0;
			}
			
			in.close(); in = null;
		} catch (IOException iox) { System.out.println("failed to load the userinfo file"); iox.printStackTrace(); }
	}
	
	/**
	 * Serialises the profile into a byte array and stores it as the "userinfo" record.
	 */
	public final void saveUserInfo()
	{
		final ByteArrayOutputStream bout = new ByteArrayOutputStream();
		final DataOutputStream dout = new DataOutputStream(bout);
		try {
			
			dout.writeUTF(this.name);
			dout.writeUTF(this.displayName);
			
			// Zeros take the place of the stats rather than being left out, so the record layout
			// stays the same and loadUserInfo stays aligned.
			if ( GameUtil.statsDisabled )
			{
				dout.writeInt(0);
				dout.writeInt(0);
				
				dout.writeBoolean(false);
				dout.writeBoolean(false);
				
				dout.writeInt(0);
				dout.writeInt(0);
			}
			else
			{
				dout.writeInt(coins);
				dout.writeInt(credits);
				
				dout.writeBoolean(verified);
				dout.writeBoolean(rated);
				
				dout.writeInt(this.bestScore);
				dout.writeInt(this.bestTime);
			}
			
			
			dout.writeInt(this.levelA);
			dout.writeInt(this.levelB);
			dout.writeBoolean(this.newUser);
			dout.writeUTF(this.alphabet);
			
			dout.writeUTF(this.token);
			
			dout.writeBoolean(this.premium);
			
			if ( GameUtil.statsDisabled )
			{
				dout.writeInt(0);
				dout.writeInt(0);
			}
			else
			{
				dout.writeInt(this.wins);
				dout.writeInt(this.losses);
			}
			
			dout.writeBoolean(this.rememberLogin);
			dout.writeBoolean(this.soundOn);
			dout.writeBoolean(this.vibrateOn);
			
			// difficulty is an int, but only its low 8 bits are written; loadUserInfo reads it
			// back as a signed byte.
			dout.writeByte(this.difficulty);
			
			// DataOutputStream writes straight through to bout, so all the bytes are already there
			// when the record is written before close.
			GameEngine.writeRecord(bout, "userinfo");
			dout.close();
		} catch (IOException iox) { System.out.println("failed to saved the userinfo file"); iox.printStackTrace(); }	
	}
}
