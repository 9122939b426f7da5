/*
 * Drives the game's screen flow and keeps the player's saved profile. The constructor chooses
 * online or offline play from an application property, then loads the "userinfo" record or writes
 * a fresh default one. onCreate builds the network client and helper objects and enters the first
 * state. onEvent maps event codes to a pending nextState and calls onLeave on the current screen;
 * a later event 49 makes switchState build the screen for that state, hand it to stateMachine and
 * call its onEnter. onKey and onPointer forward input to stateMachine.state, casting it to the
 * class that switchState installs for currentState.
 */
package com.meldador.game;

import com.meldador.OMApp;
import com.meldador.game.achievements.MapView;
import com.meldador.achievements.TableConfig;
import com.meldador.config.GameConfig;
import com.meldador.config.GameScreen;
import com.meldador.game.screen.ChallengeScreen;
import com.meldador.game.screen.CharacterSelectScreen;
import com.meldador.game.screen.ChoiceScreen;
import com.meldador.game.screen.DifficultyScreen;
import com.meldador.game.screen.GameOverScreen;
import com.meldador.game.screen.ItemListScreen;
import com.meldador.game.screen.ItemSelectScreen;
import com.meldador.game.screen.LevelSelectScreen;
import com.meldador.game.screen.LobbyStatusScreen;
import com.meldador.game.screen.NameEntryScreen;
import com.meldador.game.screen.NameEntryScreen2;
import com.meldador.game.screen.OnlineLobbyScreen;
import com.meldador.game.screen.OptionScreen;
import com.meldador.game.screen.OptionsScreen;
import com.meldador.game.screen.PauseScreen;
import com.meldador.game.screen.PokerTable;
import com.meldador.game.screen.ReelScreen;
import com.meldador.game.screen.ResultScreen;
import com.meldador.game.screen.SettingsScreen;
import com.meldador.game.screen.SetupScreen;
import com.meldador.game.screen.ShopScreen;
import com.meldador.game.screen.TeamSelectScreen;
import com.meldador.game.screen.TimerScreen;
import com.meldador.game.screen.TourneyManager;
import com.meldador.net.NetworkClient;
import com.meldador.net.Packet;
import com.meldador.net.ResponseCallback;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class GameController extends GameState implements ResponseCallback
{
	public GameController()
	{
		// Play is online by default. The property switches to offline when its lower-cased value
		// contains "true" anywhere, so "TRUE" and "True" both count, and a null property keeps the
		// defaults.
		offline = false;
		online = true;
		String property = GameConfig.getAppProperty(OMApp.midlet, "C2M-NonConnected");
		if(property != null)
		{
			String lower = property.toLowerCase();
			if(lower.indexOf("true") >= 0)
			{
				online = false;
				offline = true;
			}
		}
		
		levels = null;
		names = null;
		counterQ = 0;
		counterU = 0;
		counterX = 0;
		busy = false;
		charset = "";
		extraInfo = "";
		currentScreen = null;
		stateMachine = new StateMachine();
		currentState = -1;
		nextState = -1;
		subState = 0;
		soundOn = false;
		tutorialDone = false;
		showHints = false;
		newUser = true;
		flagC = false;
		flagL = false;
		touchHandler = null;
		mapView = null;

		tutorialDone = true;
		if(tutorialDone)
		{
			// The stream only shows whether the record exists; loadUserInfo reads the bytes again
			// itself.
			DataInputStream stream = GameScreen.loadRecordStream("userinfo");
			boolean hasRecord = false;
			if(stream != null)
			{
				hasRecord = true;
			}

			if(hasRecord)
			{
				// displayName and defaultScore are not part of the saved record, so they are set
				// here before the fields are loaded.
				displayName = "No Name";
				defaultScore = 9999;
				loadUserInfo();
			} else
			{
				// On first run every field that saveUserInfo writes gets a default, and the record
				// is written at once so the next start takes the loading branch.
				name = "No Name";
				nickname = "No Name";
				displayName = "No Name";
				coins = 0;
				gems = 0;
				bonusA = 0;
				bonusB = 0;
				flagO = false;
				flagN = false;
				flagP = false;
				showHints = false;
				newUser = true;
				hasSave = false;
				bestScoreA = 9999;
				bestScoreB = 9999;
				defaultScore = 9999;
				version = 0;
				counterR = 0;
				counterS = 0;
				flagD = true;
				charset = "0123456789";
				extraInfo = "";
				saveUserInfo();
			}
		}
	}

	/**
	 * Must run before onEvent, onKey, send or stop. It sets screen and creates touchHandler, which
	 * onEvent reads, and it creates requester only when online is set.
	 */
	public final void onCreate(GameScreen screen)
	{
		this.screen = screen;
		currentScreen = screen;
		if(online)
		{
			requester = new NetworkClient(this, screen);
			listener = null;
		}

		touchHandler = new TableConfig(screen);
		mapView = new MapView(screen);
		subState = 0;
		// The first state depends on the profile: a new user, which the default profile is, goes
		// to state 34 and a returning one to state 0. switchState is called directly here, with no
		// onLeave step.
		if(tutorialDone)
		{
			if(newUser)
			{
				nextState = 34;
				switchState();
			} else if(!newUser)
			{
				nextState = 0;
				switchState();
			}
		} else
		{
			nextState = 39;
			switchState();
		}
	}
	
	public final void setTouchHandler(TableConfig touchHandler)
	{
		if(this.touchHandler != null)
		{
			this.touchHandler = null;
		}
		this.touchHandler = touchHandler;  
	}

	/**
	 * Only the coordinates reach the active state's onDrag; id is not used, and input that arrives
	 * before any state is installed is dropped.
	 */
	public final void onPointer(int x, int y, int id)
	{
		if(stateMachine.state == null)
		{
			return;
		} else
		{
			stateMachine.state.onDrag(x, y);
		}
	}

	/**
	 * requester exists only if onCreate ran with online set.
	 */
	public final void stop()
	{
		requester.stop();
		listener = null;
		busy = false;
	}

	public final void send(String message)
	{
		requester.send(message);
	}

	/**
	 * Each incoming packet goes to whichever listener is registered. The method returns false
	 * whether or not a listener was set.
	 */
	public final boolean dispatch(Packet packet)
	{
		if(listener != null)
		{
			listener.dispatch(packet);
		}

		return false;
	}
	
	/**
	 * Key 0 shows the cursor and then acts on the current screen according to currentState. Each
	 * cast matches the screen class that switchState installs for that state; for example, states
	 * 28 and 36 both hold an OptionsScreen. Keys with no case are ignored.
	 */
	public final void onKey(int i)
	{
		switch (i)
		{
		default :
			return;
		case 0 :
			screen.showCursor();
			switch (currentState)
			{
			default :
				return;
			case 2 :
				subState = 1;
				((NameEntryScreen)stateMachine.state).confirm();
				return;
			case 32 :
				subState = 1;
				((ChallengeScreen)stateMachine.state).showTitle();
				return;
			case 0 :
				subState = 0;
				((NameEntryScreen2)stateMachine.state).confirmed = true;
				((NameEntryScreen2)stateMachine.state).onFail();
				return;
			case 31 :
				subState = 1;
				((OnlineLobbyScreen)stateMachine.state).showStatus();
				return;
			case 20 :
				subState = 1;
				((ShopScreen)stateMachine.state).redraw();
				return;
			case 27 :
				subState = 1;
				((ItemSelectScreen)stateMachine.state).cancel();
				return;
			case 3 :
				subState = 1;
				((ItemListScreen)stateMachine.state).showPrompt();
				return;
			case 28 :
				subState = 0;
				((OptionsScreen)stateMachine.state).cancel();
				return;
			case 30 :
				subState = 0;
				((SetupScreen)stateMachine.state).onPause();
				return;
			case 36 :
				subState = 0;
				((OptionsScreen)stateMachine.state).cancel();
				return;
			}	
		// Keys 1, 2 and 5 cast without checking currentState. They may only arrive while a
		// NameEntryScreen2, NameEntryScreen or ItemListScreen is active, otherwise the cast throws
		// ClassCastException.
		case 1 :
			((NameEntryScreen2)stateMachine.state).onCancel();
			return;
		case 2 :
			// The skip is ignored while the screen still waits for a name; otherwise flagL is
			// cleared along with it.
			if(!((NameEntryScreen)stateMachine.state).waitingForName)
			{
				subState = 1;
				flagL = false;
				((NameEntryScreen)stateMachine.state).skip();
			}
			return;
		case 5 :
			subState = 1;
			((ItemListScreen)stateMachine.state).showSummary();
			// The current profile fields are written to the record right after the summary is
			// shown.
			saveUserInfo();
			return;
		}
	}

    /**
     * Each case stores the outgoing state in previousState, sets currentState and installs a newly
     * built screen. Some screen classes serve several states through a constructor argument:
     * NameEntryScreen2 takes 0 to 5 for states 0, 38, 39, 41, 42 and 44, and LobbyStatusScreen
     * takes 0 to 3 for states 6, 7, 37 and 40.
     */
    private void switchState()
    {
        busy = false;
        switch(nextState)
        {
        case 40: // '('
            previousState = currentState;
            currentState = 40;
            stateMachine.setState(new LobbyStatusScreen(screen, 3));
            break;

        case 41: // ')'
            previousState = currentState;
            currentState = 41;
            stateMachine.setState(new NameEntryScreen2(screen, 3));
            break;

        case 42: // '*'
            previousState = currentState;
            currentState = 42;
            stateMachine.setState(new NameEntryScreen2(screen, 4));
            break;

        case 44: // ','
            previousState = currentState;
            currentState = 44;
            stateMachine.setState(new NameEntryScreen2(screen, 5));
            break;

        case 0: // '\0'
            previousState = currentState;
            currentState = 0;
            stateMachine.setState(new NameEntryScreen2(screen, 0));
            break;

        case 2: // '\002'
            previousState = currentState;
            currentState = 2;
            stateMachine.setState(new NameEntryScreen(screen));
            break;

        case 3: // '\003'
            previousState = currentState;
            currentState = 3;
            stateMachine.setState(new ItemListScreen(screen));
            break;

        case 4: // '\004'
            previousState = currentState;
            currentState = 4;
            stateMachine.setState(new ChoiceScreen(screen));
            break;

        case 18: // '\022'
            previousState = currentState;
            currentState = 18;
            stateMachine.setState(new CharacterSelectScreen(screen));
            break;

        case 20: // '\024'
            previousState = currentState;
            currentState = 20;
            stateMachine.setState(new ShopScreen(screen));
            break;

        case 22: // '\026'
            previousState = currentState;
            currentState = 22;
            stateMachine.setState(new LevelSelectScreen(screen));
            break;

        case 34: // '"'
            previousState = currentState;
            currentState = 34;
            stateMachine.setState(new PauseScreen(screen));
            break;

        case 21: // '\025'
            previousState = currentState;
            currentState = 21;
            stateMachine.setState(new OptionScreen(screen));
            break;

        case 23: // '\027'
            previousState = currentState;
            currentState = 23;
            stateMachine.setState(new TourneyManager(screen));
            break;

        case 39: // '\''
            previousState = currentState;
            currentState = 39;
            stateMachine.setState(new NameEntryScreen2(screen, 2));
            break;

        case 38: // '&'
            previousState = currentState;
            currentState = 38;
            stateMachine.setState(new NameEntryScreen2(screen, 1));
            break;

        case 30: // '\036'
            previousState = currentState;
            currentState = 30;
            stateMachine.setState(new SetupScreen(screen, 0));
            break;

        case 29: // '\035'
            previousState = currentState;
            currentState = 29;
            stateMachine.setState(new SetupScreen(screen, 1));
            break;

        case 16: // '\020'
            previousState = currentState;
            currentState = 16;
            stateMachine.setState(new ReelScreen(screen));
            break;

        case 9: // '\t'
            previousState = currentState;
            currentState = 9;
            stateMachine.setState(new PokerTable(screen));
            break;

        case 10: // '\n'
            previousState = currentState;
            currentState = 10;
            stateMachine.setState(new TeamSelectScreen(screen));
            break;

        case 11: // '\013'
            previousState = currentState;
            currentState = 11;
            stateMachine.setState(new ResultScreen(screen));
            break;

        case 24: // '\030'
            previousState = currentState;
            currentState = 24;
            stateMachine.setState(new TimerScreen(screen));
            break;

        case 25: // '\031'
            previousState = currentState;
            currentState = 25;
            stateMachine.setState(new GameOverScreen(screen));
            break;

        case 26: // '\032'
            previousState = currentState;
            currentState = 26;
            stateMachine.setState(new DifficultyScreen(screen));
            break;

        case 27: // '\033'
            previousState = currentState;
            currentState = 27;
            stateMachine.setState(new ItemSelectScreen(screen));
            break;

        case 28: // '\034'
            previousState = currentState;
            currentState = 28;
            stateMachine.setState(new OptionsScreen(screen));
            break;

        case 36: // '$'
            previousState = currentState;
            currentState = 36;
            stateMachine.setState(new OptionsScreen(screen));
            break;

        case 31: // '\037'
            previousState = currentState;
            currentState = 31;
            stateMachine.setState(new OnlineLobbyScreen(screen));
            break;

        case 33: // '!'
            previousState = currentState;
            currentState = 33;
            stateMachine.setState(new SettingsScreen(screen));
            break;

        case 6: // '\006'
            previousState = currentState;
            currentState = 6;
            stateMachine.setState(new LobbyStatusScreen(screen, 0));
            break;

        case 7: // '\007'
            previousState = currentState;
            currentState = 7;
            stateMachine.setState(new LobbyStatusScreen(screen, 1));
            break;

        case 37: // '%'
            previousState = currentState;
            currentState = 37;
            stateMachine.setState(new LobbyStatusScreen(screen, 2));
            break;

        case 32: // ' '
            previousState = currentState;
            currentState = 32;
            stateMachine.setState(new ChallengeScreen(screen));
            break;
        }
        // currentState equals nextState only when a case matched. The transition then finishes by
        // clearing nextState and calling the new screen's onEnter. A value with no case leaves
        // both currentState and nextState as they were.
        if(currentState == nextState)
        {
            nextState = -1;
            if(stateMachine.state != null)
            {
                stateMachine.state.onEnter();
                nextState = -1;
            }
        }
    }

	/**
	 * Most events only choose the next state; the switch waits for event 49, which calls
	 * switchState when nextState differs from currentState. For example, event 15 sets nextState
	 * to 3, the current screen gets onLeave and dirty is set, and the next event 49 builds an
	 * ItemListScreen. Events 38, 39, 41 and 42 act on the poker table in place and change no
	 * state.
	 */
	public final void onEvent(int event)
	{
		switch(event)
		{
        case 29: // '\035'
            nextState = 10;
            break;

        case 30: // '\036'
            nextState = 11;
            break;

        case 34: // '"'
            nextState = 30;
            break;

        case 33: // '!'
            nextState = 29;
            break;

        case 38: // '&'
            // These events act only while state 9 (the PokerTable) is active, touchHandler is
            // enabled and flagD is set. Event 38 sets queued and flagL and clears flag bit 627;
            // event 39 reverses all three.
            if(currentState == 9 && touchHandler.enabled && flagD)
            {
                flagL = true;
                ((PokerTable)stateMachine.state).queued = true;
                screen.clearFlagBit((short) 627);
            }
            break;

        case 39: // '\''
            if(currentState == 9 && touchHandler.enabled && flagD)
            {
                flagL = false;
                ((PokerTable)stateMachine.state).queued = false;
                screen.setFlagBit((short) 627);
            }
            break;

        case 41: // ')'
            // Unlike 38 and 39, events 41 and 42 do not check flagD.
            if(currentState == 9 && touchHandler.enabled)
            {
                ((PokerTable)stateMachine.state).dealerPending = true;
                flagL = false;
            }
            break;

        case 42: // '*'
            if(currentState == 9 && touchHandler.enabled)
            {
                PokerTable table = (PokerTable)stateMachine.state;
                table.dealerPending = false;
                // Once dealerPending is cleared, a notice is shown only if the table holds one.
                if(table.hasNotices())
                {
                    table.showNotice();
                }
            }
            break;

        case 16: // '\020'
            nextState = 4;
            break;

        case 15: // '\017'
            nextState = 3;
            break;

        case 14: // '\016'
            nextState = 2;
            break;

        case 13: // '\r'
            nextState = 0;
            break;

        case 17: // '\021'
            nextState = 9;
            break;

        case 18: // '\022'
            nextState = 18;
            break;

        case 19: // '\023'
            nextState = 20;
            break;

        case 21: // '\025'
            nextState = 22;
            break;

        case 22: // '\026'
            nextState = 21;
            break;

        case 23: // '\027'
            nextState = 23;
            break;

        case 24: // '\030'
            nextState = 24;
            break;

        case 25: // '\031'
            nextState = 25;
            break;

        case 26: // '\032'
            nextState = 26;
            break;

        case 27: // '\033'
            nextState = 27;
            break;

        case 28: // '\034'
            nextState = 28;
            break;

        case 36: // '$'
            nextState = 16;
            break;

        case 40: // '('
            nextState = 31;
            break;

        // Event codes with no case go to the active screen as scroll input, so a state must be
        // installed when they arrive.
        default:
            if(event != 49)
            {
                stateMachine.state.onScroll(event);
            }
            break;

        case 44: // ','
            nextState = 33;
            break;

        case 45: // '-'
            nextState = 34;
            break;

        case 50: // '2'
            nextState = 36;
            break;

        case 46: // '.'
            nextState = 6;
            break;

        case 47: // '/'
            nextState = 7;
            break;

        case 43: // '+'
            nextState = 32;
            break;

        case 49: // '1'
            if(nextState != currentState)
            {
                switchState();
            }
            break;

        case 51: // '3'
            nextState = 37;
            break;

        case 52: // '4'
            nextState = 38;
            break;

        case 53: // '5'
            nextState = 39;
            break;

        case 57: // '9'
            nextState = 40;
            break;

        case 58: // ':'
            nextState = 41;
            break;

        case 59: // ';'
            subState = 0;
            nextState = 42;
            break;

        case 60: // '<'
            nextState = 43;
            break;

        case 61: // '='
            nextState = 44;
            break;
        }
		// Runs for each event that leaves a different state pending, so the outgoing screen gets
		// onLeave before switchState replaces it. Event 49 is excluded because it performs the
		// switch itself.
		if(nextState != -1 && nextState != currentState && event != 49)
		{
			screen.hideCursor();
			dirty = true;
			if(stateMachine.state != null)
			{
				stateMachine.state.onLeave();
			}
		}
	}

	/**
	 * Fields are read in exactly the order saveUserInfo writes them, so a change to one method
	 * must be mirrored in the other or every later field is read out of place. If the record is
	 * too short, the read throws EOFException, an IOException; the failure is printed and the
	 * fields already read keep their new values.
	 */
	public final void loadUserInfo()
	{
		byte[] data = GameScreen.loadRecordBytes("userinfo");
		DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
		try
		{
			name = stream.readUTF();
			nickname = stream.readUTF();
			coins = stream.readInt();
			gems = stream.readInt();
			flagO = stream.readBoolean();
			flagN = stream.readBoolean();
			counterR = stream.readInt();
			counterS = stream.readInt();
			bestScoreA = stream.readInt();
			bestScoreB = stream.readInt();
			flagD = stream.readBoolean();
			charset = stream.readUTF();
			extraInfo = stream.readUTF();
			flagP = stream.readBoolean();
			bonusA = stream.readInt();
			bonusB = stream.readInt();
			showHints = stream.readBoolean();
			newUser = stream.readBoolean();
			hasSave = stream.readBoolean();
			// version is stored as a single byte, so only values from -128 to 127 come back
			// unchanged.
			version = stream.readByte();
			// In trial mode the currency, bonus and counter fields are discarded after reading,
			// which matches the zeros saveUserInfo writes for them.
			if(GameConfig.trialEnabled)
			{
				coins = 0;
				gems = 0;
				flagO = false;
				flagN = false;
				counterR = 0;
				counterS = 0;
				bonusA = 0;
				bonusB = 0;
			}

			stream.close();
		}
		catch(IOException e)
		{
			System.out.println("failed to load the userinfo file");
			e.printStackTrace();
			return;
		}
	}

	/**
	 * The record is built in memory and the whole buffer goes to GameScreen.saveRecord. writeUTF
	 * writes a two-byte length followed by modified UTF-8, so name, nickname, charset and
	 * extraInfo must be non-null.
	 */
	public final void saveUserInfo()
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(buffer);
		try
		{
			stream.writeUTF(name);
			stream.writeUTF(nickname);
			// Trial mode writes zeros in place of the values but keeps the same layout, so
			// loadUserInfo reads the same number of bytes either way.
			if(GameConfig.trialEnabled)
			{
				stream.writeInt(0);
				stream.writeInt(0);
				stream.writeBoolean(false);
				stream.writeBoolean(false);
				stream.writeInt(0);
				stream.writeInt(0);
			} else
			{
				stream.writeInt(coins);
				stream.writeInt(gems);
				stream.writeBoolean(flagO);
				stream.writeBoolean(flagN);
				stream.writeInt(counterR);
				stream.writeInt(counterS);
			}

			stream.writeInt(bestScoreA);
			stream.writeInt(bestScoreB);
			stream.writeBoolean(flagD);
			stream.writeUTF(charset);
			stream.writeUTF(extraInfo);
			stream.writeBoolean(flagP);
			if(GameConfig.trialEnabled)
			{
				stream.writeInt(0);
				stream.writeInt(0);
			} else
			{
				stream.writeInt(bonusA);
				stream.writeInt(bonusB);
			}

			stream.writeBoolean(showHints);
			stream.writeBoolean(newUser);
			stream.writeBoolean(hasSave);
			stream.writeByte(version);
			// DataOutputStream writes straight into buffer, so the buffer already holds every byte
			// before close.
			GameScreen.saveRecord(buffer, "userinfo");
			stream.close();
		}
		catch(IOException e)
		{
			System.out.println("failed to saved the userinfo file");
			e.printStackTrace();
		}
	}

    /**
     * stateMachine.state is the active screen, and every input and event handler reads it.
     */
    public StateMachine stateMachine;
    private NetworkClient requester;
    /**
     * Receives packets from dispatch; while it is null, incoming packets are dropped.
     */
    public ResponseCallback listener;
    public GameScreen screen;
    public GameScreen currentScreen;
    public boolean busy;
    /**
     * -1 in currentState and nextState means no state yet and no transition pending.
     */
    public byte currentState;
    public byte nextState;
    public byte previousState;
    /**
     * The key handlers set this to 0 or 1; the constructor, onCreate and event 59 reset it to 0.
     */
    public int subState;
    public boolean soundOn;
    public boolean vibrateOn;
    public boolean showHints;
    public boolean newUser;
    public boolean hasSave;
    public boolean flagC;
    public boolean flagD;
    private boolean tutorialDone;
    public TableConfig touchHandler;
    public MapView mapView;
    public String[] names;
    public int bestScoreA;
    public int defaultScore;
    private int version;
    public int bestScoreB;
    public int coins;
    public int gems;
    public int bonusA;
    public int bonusB;
    public boolean flagN;
    public boolean flagO;
    public boolean flagP;
    public int counterQ;
    public int counterR;
    public int counterS;
    public int counterT;
    public int counterU;
    public int[] levels;
    /**
     * onEvent sets this whenever it starts leaving the current state, and nothing in this class
     * clears it.
     */
    public boolean dirty = false;

    public int counterX;
    public int counterY;
    public boolean offline;
    private String charset;
}
