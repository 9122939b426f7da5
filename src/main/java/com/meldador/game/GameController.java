/*
 * Runs the game's screen state machine, keeps the stored player profile and links the game to the
 * leaderboard server. A screen change takes two steps. First, onCommand turns a command id into
 * requestedState, locks touch and calls onDown on the current screen. Later, command 49 makes
 * switchState build the screen for that id, install it in the shared ScreenHolder and call onUp.
 * onKey casts screens.current according to currentState, so the two must stay in step. Server
 * replies reach handleResponse and are passed to the ResponseHandler stored in handler, and
 * loadUserInfo and saveUserInfo move profile fields to and from the userinfo record in one fixed
 * order.
 */
package com.meldador.game;

import com.meldador.OMApp;
import com.meldador.engine.GameEngine;
import com.meldador.engine.GameUtils;
import com.meldador.achievements.BetRecord;
import com.meldador.achievements.CityInfo;
import com.meldador.casino.state.AchievementScreen;
import com.meldador.casino.state.ActionMenuScreen;
import com.meldador.casino.state.BettingScreen;
import com.meldador.casino.state.BonusSelectState;
import com.meldador.casino.state.CharacterSelectMenu;
import com.meldador.casino.state.ChoiceMenu;
import com.meldador.casino.state.ConfirmMenu;
import com.meldador.casino.state.DifficultyMenu;
import com.meldador.casino.state.FriendMenu;
import com.meldador.casino.state.GambleState;
import com.meldador.casino.state.GameModeMenu;
import com.meldador.game.state.InfoScreen;
import com.meldador.casino.state.ItemMenu;
import com.meldador.casino.state.LadderState;
import com.meldador.casino.state.MainMenu;
import com.meldador.casino.state.NameInputState;
import com.meldador.casino.state.OptionListScreen;
import com.meldador.casino.state.PlayerSetupMenu;
import com.meldador.casino.state.PokerTableController;
import com.meldador.game.state.RecapState;
import com.meldador.casino.state.SelectionMenu;
import com.meldador.casino.state.SettingsMenu;
import com.meldador.casino.state.SlotListState;
import com.meldador.casino.state.StakesScreen;
import com.meldador.casino.state.SummaryState;
import com.meldador.casino.state.TourneyManager;
import com.meldador.leaderboard.ResponseHandler;
import com.meldador.leaderboard.ResponseParser;
import com.meldador.leaderboard.ServerResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class GameController extends EngineBase implements ResponseHandler
{
    /**
     * Set only when the C2M-NonConnected property contains "true", alongside clearing the
     * inherited online flag.
     */
    public boolean nonConnected = false;
    /**
     * Cleared by reset and at the start of every switchState call.
     */
    public boolean busy;
    private ResponseParser parser;
    /**
     * Receives the replies that handleResponse forwards; LeaderboardStats and MyRankings store
     * themselves here before sendRequest, and reset clears it so a later reply reaches no handler.
     */
    public ResponseHandler handler;
    public GameEngine engine;
    /**
     * start points activeEngine and scene at the same engine object as engine.
     */
    public GameEngine activeEngine;
    public GameEngine scene;
    /**
     * The one ScreenHolder; the constructor points menus and menuHolder at this same object.
     */
    public ScreenHolder screens;
    public ScreenHolder menus;
    public ScreenHolder menuHolder;
    /**
     * State ids: currentState is the installed screen, previousState the one before the last
     * switch, and requestedState the pending target; -1 means none, at construction and after a
     * switch completes.
     */
    public byte previousState;
    public byte currentState;
    public byte requestedState;
    /**
     * Written as 0 by start and command 59, and as 0 or 1 by onKey before it notifies the current
     * screen.
     */
    public int subState;
    public boolean hasNotification;
    public boolean dialogOpen;
    private boolean hasSaveData;
    public boolean soundEnabled;
    public boolean autoStart;
    public boolean notified;
    public boolean optionFlag;
    public boolean chatEnabled;
    /**
     * recordStorage, network, rules and seat alias one BetRecord, because the constructor, start
     * and setNetwork assign all four together.
     */
    public BetRecord recordStorage;
    public BetRecord network;
    public BetRecord rules;
    public BetRecord seat;
    /**
     * screen and loader alias the CityInfo created in start.
     */
    public CityInfo screen;
    public CityInfo loader;
    private String cacheKey;
    public int savedIcon;
    public int chosenIcon;
    public int serverIcon;
    public int listSelection;
    public int gamesPlayed;
    public int onlineChips;
    public int stars;
    public int badges;
    public boolean vibrationEnabled;
    public boolean brokeOffline;
    public boolean muted;
    public int counter;
    public int wonTables;
    public int gems;
    public int extraCount;
    public int attempts;
    public int[] rankValues;
    public String[] names;
    public int retries;
    public int rankOffset;
    public String sessionId;
    public String host;
    public int port;
    public String serverAddress;
    public int tierLevel;
    public boolean hasAccount;
    public boolean hasRecords;
    public int avatarId;
    public String status;
    public boolean paused;
    public boolean confirmPending;
    public boolean inputOpen;
    public boolean extendedMenu;
    public boolean useReserve;
    public boolean multiplayer;
    public boolean autoPlay;
    public boolean achievementsOff;


    /**
     * Builds the controller before any engine exists: it decides online mode from the application
     * property, resets the session and screen bookkeeping, then either loads the stored profile or
     * writes a default one.
     */
    public GameController()
    {
        online = true;
        // A "true" C2M-NonConnected property switches the game to offline mode
        String s = "C2M-NonConnected";
        // The value is lower-cased and searched for "true" as a substring, so "TRUE" and "True"
        // both select offline mode; a missing property leaves the game online.
        if ((s = GameUtils.getAppProperty(OMApp.instance, s)) != null && (s = s.toLowerCase()).indexOf("true") >= 0)
        {
            online = false;
            nonConnected = true;
        }
        rankValues = null;
        names = null;
        counter = 0;
        attempts = 0;
        retries = 0;
        busy = false;
        cacheKey = "";
        sessionToken = "";
        activeEngine = null;
        scene = null;
        // One holder serves all three names, so a screen installed through any of them is visible
        // through the others.
        screens = new ScreenHolder();
        menus = screens;
        menuHolder = screens;
        // -1 marks that no screen exists yet; the first switchState copies it into previousState.
        currentState = -1;
        requestedState = -1;
        subState = 0;
        hasNotification = false;
        hasSaveData = false;
        soundEnabled = false;
        autoStart = true;
        optionFlag = false;
        inputOpen = false;
        recordStorage = null;
        network = null;
        rules = null;
        seat = null;
        screen = null;
        loader = null;
        hasSaveData = true;
        if (hasSaveData)
        {
            // A non-null stream means a userinfo record already exists, so the stored profile is
            // read instead of defaults.
            DataInputStream stream = GameEngine.openRecordStream("userinfo");
            if (stream != null)
            {
                // displayName and serverIcon are not in the stored record, so they get their
                // values here before loading.
                displayName = "No Name";
                serverIcon = 9999;
                loadUserInfo();
                return;
            }
            // With no record yet, every stored field gets a first-run default; the chained
            // assignments give each group one shared value.
            playerName = (pendingName = (displayName = "No Name"));
            gamesPlayed = (onlineChips = (stars = (badges = 0)));
            brokeOffline = (vibrationEnabled = (muted = false));
            soundEnabled = false;
            autoStart = true;
            notified = false;
            serverIcon = (chosenIcon = (savedIcon = 9999));
            listSelection = (wonTables = (gems = 0));
            chatEnabled = true;
            cacheKey = "0123456789";
            sessionToken = "";
            // Writing the defaults at once creates the record, so the next launch takes the load
            // branch above.
            saveUserInfo();
            return;
        }
    }

    /**
     * Attaches the engine, creates the per-engine helpers and enters the first screen by calling
     * switchState directly instead of waiting for command 49.
     */
    public final void start(GameEngine engine)
    {
        this.engine = engine;
        activeEngine = this.engine;
        scene = activeEngine;
        if (online)
        {
            // The parser exists only when online, and sendRequest and reset call it without a null
            // check, so both need online mode.
            parser = new ResponseParser(this, this.engine);
            handler = null;
        }
        // One BetRecord backs all four aliases; setNetwork later replaces it as a unit.
        recordStorage = new BetRecord(this.engine);
        network = recordStorage;
        rules = recordStorage;
        seat = recordStorage;
        screen = new CityInfo(this.engine);
        loader = screen;
        subState = 0;
        if (hasSaveData)
        {
            // The first screen is state 43 when more than one locale is supported, otherwise 34 if
            // autoStart is set and 0 if it is not; with two locales, 43 is chosen whatever
            // autoStart holds.
            if (GameUtils.supportedLocales.length > 1)
            {
                requestedState = 43;
                switchState();
                return;
            }
            if (autoStart)
            {
                requestedState = 34;
                switchState();
                return;
            }
            if (!autoStart)
            {
                requestedState = 0;
                switchState();
                return;
            }
        }
        else
        {
            // Without save data the game starts in state 39.
            requestedState = 39;
            switchState();
        }
    }

    /**
     * init is an alias for start.
     */
    public final void init(GameEngine engine)
    {
        start(engine);
    }

    /**
     * Swaps in a new BetRecord and points network, rules and seat at it so the four aliases stay
     * identical; addRecord, addBet and setBetRecord all lead here.
     */
    public final void setNetwork(BetRecord record)
    {
        if (recordStorage != null)
        {
            recordStorage = null;
        }
        recordStorage = record;
        network = recordStorage;
        rules = recordStorage;
        seat = recordStorage;
    }

    public final void addRecord(BetRecord record)
    {
        setNetwork(record);
    }

    public final void addBet(BetRecord record)
    {
        setNetwork(record);
    }

    public final void setBetRecord(BetRecord record)
    {
        setNetwork(record);
    }

    /**
     * Passes a touch position to the current screen; id is not passed on, and when no screen is
     * installed the touch is ignored.
     */
    public final void forwardTouch(int x, int y, int id)
    {
        if (screens.current == null)
        {
            return;
        }
        screens.current.onEvent(x, y);
    }

    /**
     * dispatch passes straight through to forwardTouch.
     */
    public final void dispatch(int x, int y, int id)
    {
        forwardTouch(x, y, id);
    }

    /**
     * Cancels any request in progress and forgets its handler, so a reply that still arrives
     * reaches no handler.
     */
    public final void reset()
    {
        parser.cancel();
        handler = null;
        busy = false;
    }

    public final void sendRequest(String url)
    {
        parser.send(url);
    }

    /**
     * Called with each parsed server reply; it forwards the reply to the registered handler, if
     * any, and returns false whatever the handler returned.
     */
    public final boolean handleResponse(ServerResponse response)
    {
        if (handler != null)
        {
            handler.handleResponse(response);
        }
        return false;
    }

    /**
     * Routes a key code to the current screen. Each cast assumes screens.current is the class that
     * switchState installs for currentState, and a mismatch throws ClassCastException. Codes other
     * than 0, 1, 2 and 5 are ignored.
     */
    public final void onKey(int key)
    {
        switch (key)
        {
            case 0:
                // Code 0 hides the loading indicator first, then notifies the screen chosen by
                // currentState; LeaderboardStats sends this code for a failed or error reply, and
                // MyRankings for an unparsable one.
                engine.hideLoadingIndicator();
                switch (currentState)
                {
                    case 27:
                        subState = 1;
                        ((MainMenu) screens.current).showMessage();
                        return;

                    case 0:
                        subState = 0;
                        ((PlayerSetupMenu) screens.current).confirmed = true;
                        ((PlayerSetupMenu) screens.current).onFail();
                        return;

                    case 2:
                        subState = 1;
                        ((NameInputState) screens.current).onConfirm();
                        return;

                    case 3:
                        subState = 1;
                        ((BonusSelectState) screens.current).onCancel();
                        return;

                    case 20:
                        subState = 1;
                        ((ItemMenu) screens.current).confirm();
                        return;

                    // States 28 and 36 both show a SlotListState, so they share one branch.
                    case 28:
                    case 36:
                        subState = 0;
                        ((SlotListState) screens.current).onCancel();
                        return;

                    case 30:
                        subState = 0;
                        ((CharacterSelectMenu) screens.current).onSwitch();
                        return;

                    case 31:
                        subState = 1;
                        ((FriendMenu) screens.current).showMessage();
                        return;

                    case 32:
                        subState = 1;
                        ((BettingScreen) screens.current).showWaiting();
                        return;

                    // In other states code 0 only hides the indicator.
                    default:
                        return;
                }

            // Code 1 casts to PlayerSetupMenu without checking currentState.
            case 1:
                ((PlayerSetupMenu) screens.current).onDecline();
                return;

            case 2:
                // Code 2 closes text input and saves the name only when the screen is not already
                // confirming; otherwise nothing happens.
                if (!((NameInputState) screens.current).confirming)
                {
                    subState = 1;
                    inputOpen = false;
                    ((NameInputState) screens.current).onSave();
                    return;
                }
                break;

            // Code 5 aborts the bonus selection and writes the profile at once.
            case 5:
                subState = 1;
                ((BonusSelectState) screens.current).onAbort();
                saveUserInfo();
                return;

            default:
                break;
        }
    }

    /**
     * Applies requestedState. Each known id records the old state, sets currentState and installs
     * a newly built screen. The int given to PlayerSetupMenu, CharacterSelectMenu and
     * SelectionMenu picks their variant; for example, state 39 builds PlayerSetupMenu with 2 and
     * state 0 builds it with 0.
     */
    public final void switchState()
    {
        busy = false;
        switch (requestedState)
        {

            case 39:
                previousState = currentState;
                currentState = 39;
                PlayerSetupMenu playersetupmenu = new PlayerSetupMenu(engine, 2);
                screens.setScreen(playersetupmenu);
                break;

            // An unknown id changes nothing; the check below then leaves it pending unless it
            // already equals currentState.
            default:
                break;

            case 0:
                previousState = currentState;
                currentState = 0;
                PlayerSetupMenu playersetupmenu1 = new PlayerSetupMenu(engine, 0);
                screens.setScreen(playersetupmenu1);
                break;

            case 42:
                previousState = currentState;
                currentState = 42;
                PlayerSetupMenu playersetupmenu2 = new PlayerSetupMenu(engine, 4);
                screens.setScreen(playersetupmenu2);
                break;

            case 27:
                previousState = currentState;
                currentState = 27;
                MainMenu mainmenu = new MainMenu(engine);
                screens.setScreen(mainmenu);
                break;

            case 2:
                previousState = currentState;
                currentState = 2;
                NameInputState nameinputstate = new NameInputState(engine);
                screens.setScreen(nameinputstate);
                break;

            case 33:
                previousState = currentState;
                currentState = 33;
                SettingsMenu settingsmenu = new SettingsMenu(engine);
                screens.setScreen(settingsmenu);
                break;

            case 38:
                previousState = currentState;
                currentState = 38;
                PlayerSetupMenu playersetupmenu3 = new PlayerSetupMenu(engine, 1);
                screens.setScreen(playersetupmenu3);
                break;

            case 44:
                previousState = currentState;
                currentState = 44;
                PlayerSetupMenu playersetupmenu4 = new PlayerSetupMenu(engine, 5);
                screens.setScreen(playersetupmenu4);
                break;

            case 16:
                previousState = currentState;
                currentState = 16;
                AchievementScreen achievementscreen = new AchievementScreen(engine);
                screens.setScreen(achievementscreen);
                break;

            case 34:
                previousState = currentState;
                currentState = 34;
                ConfirmMenu confirmmenu = new ConfirmMenu(engine);
                screens.setScreen(confirmmenu);
                break;

            case 35:
                previousState = currentState;
                currentState = 35;
                ChoiceMenu choicemenu = new ChoiceMenu(engine);
                screens.setScreen(choicemenu);
                break;

            case 20:
                previousState = currentState;
                currentState = 20;
                ItemMenu itemmenu = new ItemMenu(engine);
                screens.setScreen(itemmenu);
                break;

            case 3:
                previousState = currentState;
                currentState = 3;
                BonusSelectState bonusselectstate = new BonusSelectState(engine);
                screens.setScreen(bonusselectstate);
                break;

            case 4:
                previousState = currentState;
                currentState = 4;
                InfoScreen infoscreen = new InfoScreen(engine);
                screens.setScreen(infoscreen);
                break;

            case 30:
                previousState = currentState;
                currentState = 30;
                CharacterSelectMenu characterselectmenu = new CharacterSelectMenu(engine, 0);
                screens.setScreen(characterselectmenu);
                break;

            case 31:
                previousState = currentState;
                currentState = 31;
                FriendMenu friendmenu = new FriendMenu(engine);
                screens.setScreen(friendmenu);
                break;

            case 29:
                previousState = currentState;
                currentState = 29;
                CharacterSelectMenu characterselectmenu5 = new CharacterSelectMenu(engine, 1);
                screens.setScreen(characterselectmenu5);
                break;

            case 28:
            case 36:
                previousState = currentState;
                // The requested id is copied so currentState tells 28 and 36 apart, although both
                // use SlotListState.
                currentState = requestedState;
                SlotListState slotliststate = new SlotListState(engine);
                screens.setScreen(slotliststate);
                break;

            case 6:
                previousState = currentState;
                currentState = 6;
                SelectionMenu selectionmenu = new SelectionMenu(engine, 0);
                screens.setScreen(selectionmenu);
                break;

            case 7:
                previousState = currentState;
                currentState = 7;
                SelectionMenu selectionmenu1 = new SelectionMenu(engine, 1);
                screens.setScreen(selectionmenu1);
                break;

            case 37:
                previousState = currentState;
                currentState = 37;
                SelectionMenu selectionmenu2 = new SelectionMenu(engine, 2);
                screens.setScreen(selectionmenu2);
                break;

            case 40:
                previousState = currentState;
                currentState = 40;
                SelectionMenu selectionmenu3 = new SelectionMenu(engine, 3);
                screens.setScreen(selectionmenu3);
                break;

            case 23:
                previousState = currentState;
                currentState = 23;
                TourneyManager tourneymanager = new TourneyManager(engine);
                screens.setScreen(tourneymanager);
                break;

            case 43:
                previousState = currentState;
                currentState = 43;
                OptionListScreen optionlistscreen = new OptionListScreen(engine);
                screens.setScreen(optionlistscreen);
                break;

            case 41:
                previousState = currentState;
                currentState = 41;
                PlayerSetupMenu playersetupmenu5 = new PlayerSetupMenu(engine, 3);
                screens.setScreen(playersetupmenu5);
                break;

            case 32:
                previousState = currentState;
                currentState = 32;
                BettingScreen bettingscreen = new BettingScreen(engine);
                screens.setScreen(bettingscreen);
                break;

            case 26:
                previousState = currentState;
                currentState = 26;
                GameModeMenu gamemodemenu = new GameModeMenu(engine);
                screens.setScreen(gamemodemenu);
                break;

            case 24:
                previousState = currentState;
                currentState = 24;
                GambleState gamblestate = new GambleState(engine);
                screens.setScreen(gamblestate);
                break;

            case 10:
                previousState = currentState;
                currentState = 10;
                DifficultyMenu difficultymenu = new DifficultyMenu(engine);
                screens.setScreen(difficultymenu);
                break;

            case 9:
                previousState = currentState;
                currentState = 9;
                PokerTableController pokertablecontroller = new PokerTableController(engine);
                screens.setScreen(pokertablecontroller);
                break;

            case 18:
                previousState = currentState;
                currentState = 18;
                StakesScreen stakesscreen = new StakesScreen(engine);
                screens.setScreen(stakesscreen);
                break;

            case 25:
                previousState = currentState;
                currentState = 25;
                ActionMenuScreen actionmenuscreen = new ActionMenuScreen(engine);
                screens.setScreen(actionmenuscreen);
                break;

            case 11:
                previousState = currentState;
                currentState = 11;
                SummaryState summarystate = new SummaryState(engine);
                screens.setScreen(summarystate);
                break;

            case 22:
                previousState = currentState;
                currentState = 22;
                RecapState recapstate = new RecapState(engine);
                screens.setScreen(recapstate);
                break;

            case 21:
                previousState = currentState;
                currentState = 21;
                LadderState ladderstate = new LadderState(engine);
                screens.setScreen(ladderstate);
                break;
        }
        // Only a completed switch clears the request. Calling onUp on the new screen and turning
        // touch back on undoes the onDown and touch lock that onCommand applied when the switch
        // was requested.
        if (currentState == requestedState)
        {
            requestedState = -1;
            if (screens.current != null)
            {
                screens.current.onUp();
                requestedState = -1;
                engine.touchEnabled = true;
            }
        }
    }

    /**
     * Handles a UI command id. Most ids only set requestedState, and the mapping is not the
     * identity: 13 requests 0 and 29 requests 10. The switch itself waits for command 49, and ids
     * with no case of their own go to the current screen.
     */
    public final void onCommand(int command) {
        switch(command){
            case 13:
                this.requestedState = 0;
                break;
            case 14:
                this.requestedState = 2;
                break;
            case 15:
                this.requestedState = 3;
                break;
            case 16:
                this.requestedState = 4;
                break;
            case 17:
                this.requestedState = 9;
                break;
            case 18:
                this.requestedState = 18;
                break;
            case 19:
                this.requestedState = 20;
                break;
            case 21:
                this.requestedState = 22;
                break;
            case 22:
                this.requestedState = 21;
                break;
            case 23:
                this.requestedState = 23;
                break;
            case 24:
                this.requestedState = 24;
                break;
            case 25:
                this.requestedState = 25;
                break;
            case 26:
                this.requestedState = 26;
                break;
            case 27:
                this.requestedState = 27;
                break;
            case 28:
                this.requestedState = 28;
                break;
            case 29:
                this.requestedState = 10;
                break;
            case 30:
                this.requestedState = 11;
                break;
            case 31:
            case 32:
            case 35:
            case 37:
            // Ids without a state mapping, including 31, 32, 35 and 37, go to the current screen's
            // onCommand, so a screen must be installed here.
            default:
                if(command != 49) {
                    this.screens.current.onCommand(command);
                }
                break;
            case 33:
                this.requestedState = 29;
                break;
            case 34:
                this.requestedState = 30;
                break;
            case 36:
                this.requestedState = 16;
                break;
            case 38:
                // Opens chat input at the poker table (state 9) only when the record is online and
                // chat is enabled; command 39 undoes each step under the same guard, so the two
                // guards must stay alike.
                if(this.currentState == 9 && this.recordStorage.online && this.chatEnabled) {
                    this.inputOpen = true;
                    ((PokerTableController)this.screens.current).canCheck = true;
                    this.engine.showObject((short)658);
                }
                break;
            case 39:
                if(this.currentState == 9 && this.recordStorage.online && this.chatEnabled) {
                    this.inputOpen = false;
                    ((PokerTableController)this.screens.current).canCheck = false;
                    this.engine.hideObject((short)658);
                }
                break;
            case 40:
                this.requestedState = 31;
                break;
            // Commands 41 and 42 set and clear awaitingShowdown at an online poker table; on
            // clearing, pending requests make the table show its call prompt.
            case 41:
                if(this.currentState == 9 && this.recordStorage.online) {
                    ((PokerTableController)this.screens.current).awaitingShowdown = true;
                    this.inputOpen = false;
                }
                break;
            case 42:
                if(this.currentState == 9 && this.recordStorage.online) {
                    PokerTableController table = (PokerTableController)this.screens.current;
                    table.awaitingShowdown = false;
                    if(table.hasPendingRequests()) {
                        table.showCallPrompt();
                    }
                }
                break;
            case 43:
                this.requestedState = 32;
                break;
            case 44:
                this.requestedState = 33;
                break;
            case 45:
                this.requestedState = 34;
                break;
            case 46:
                this.requestedState = 6;
                break;
            case 47:
                this.requestedState = 7;
                break;
            case 48:
                this.requestedState = 35;
                break;
            // Commits the pending request; if it already equals currentState, nothing is rebuilt
            // and requestedState keeps that value.
            case 49:
                if(this.requestedState != this.currentState) {
                    this.switchState();
                    return;
                }
                break;
            case 50:
                this.requestedState = 36;
                break;
            case 51:
                this.requestedState = 37;
                break;
            case 52:
                this.requestedState = 38;
                break;
            case 53:
                this.requestedState = 39;
                break;
            case 57:
                this.requestedState = 40;
                break;
            case 58:
                this.requestedState = 41;
                break;
            case 59:
                this.subState = 0;
                this.requestedState = 42;
                break;
            case 60:
                this.requestedState = 43;
                break;
            case 61:
                this.requestedState = 44;
                break;
            // These ids forward fixed key values to the engine as key presses, so screens receive
            // them like device keys.
            case 63:
                this.engine.onKeyPress(8388608, 0);
                break;
            case 64:
                this.engine.onKeyPress(16777216, 0);
                break;
            // Confirms a selection only in states 3 and 35; in any other state this command does
            // nothing.
            case 66:
                if(this.currentState == 3) {
                    ((BonusSelectState)this.screens.current).syncSelection();
                }

                if(this.currentState == 35) {
                    ((ChoiceMenu)this.screens.current).confirm();
                }
                break;
            case 67:
                this.engine.onKeyPress(1073741824, 0);
                break;
            case 68:
                this.engine.onKeyPress(536870912, 0);
                break;
            case 69:
                this.engine.onKeyPress(268435456, 0);
                break;
            case 70:
                this.engine.onKeyPress(134217728, 0);
                break;
            // The cast throws for any screen other than TourneyManager, which sends control to the
            // catch. A null current screen fails the null test, so nothing is refreshed.
            case 71:
                try {
                    if((TourneyManager)this.screens.current != null) {
                        ((TourneyManager)this.screens.current).currentRound.list.refresh();
                    }
                } catch (Exception ex) {
                    // Current screen is not a tourney screen; refresh its own list instead
                    if(this.screens.current.list != null) {
                        this.screens.current.list.refresh();
                    }
                }
                break;
            case 73:
                this.engine.onKeyPress(67108864, 0);
                break;
            // Last case, so falling out of the switch needs no break.
            case 0:
                this.engine.onKeyPress(2048, 0);
        }

        // A newly set target that differs from the current state locks touch and calls onDown on
        // the current screen. Touch stays locked until switchState runs onUp after command 49.
        if(this.requestedState != -1 && this.requestedState != this.currentState && command != 49) {
            this.engine.resetTouchSlots();
            this.engine.touchEnabled = false;
            if(this.screens.current != null) {
                this.screens.current.onDown();
            }
        }
    }

    /**
     * onEvent is an alias for onCommand.
     */
    public final void onEvent(int command)
    {
        onCommand(command);
    }

    /**
     * Reads the userinfo record in exactly the order saveUserInfo writes it; adding or moving a
     * field needs the same change in both methods, or every later field is misread.
     */
    public final void loadUserInfo()
    {
        byte[] bs = GameEngine.loadRecordBytes("userinfo");
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bs));
        try {
            playerName = in.readUTF();
            pendingName = in.readUTF();
            gamesPlayed = in.readInt();
            onlineChips = in.readInt();
            brokeOffline = in.readBoolean();
            vibrationEnabled = in.readBoolean();
            wonTables = in.readInt();
            gems = in.readInt();
            savedIcon = in.readInt();
            chosenIcon = in.readInt();
            chatEnabled = in.readBoolean();
            cacheKey = in.readUTF();
            sessionToken = in.readUTF();
            muted = in.readBoolean();
            stars = in.readInt();
            badges = in.readInt();
            soundEnabled = in.readBoolean();
            autoStart = in.readBoolean();
            notified = in.readBoolean();
            // Read back as a signed byte, so only values from -128 to 127 survive a save and load;
            // for example, 200 returns as -56.
            listSelection = in.readByte();
            // Stored statistics are discarded while statistics are disabled
            if(GameUtils.trialEnabled) {
                gamesPlayed = 0;
                onlineChips = 0;
                brokeOffline = false;
                vibrationEnabled = false;
                wonTables = 0;
                gems = 0;
                stars = 0;
                badges = 0;
            }

            // close runs only on success. On an IOException the fields read so far keep their new
            // values and the rest keep their old ones.
            in.close();
        } catch (IOException ioe) {
            System.out.println("failed to load the userinfo file");
            ioe.printStackTrace();
        }
    }

    /**
     * Writes the profile to the userinfo record; playerName, pendingName, cacheKey and
     * sessionToken must be non-null, because writeUTF throws on null.
     */
    public final void saveUserInfo()
    {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(byteArrayOutputStream);
        try {
            out.writeUTF(playerName);
            out.writeUTF(pendingName);
            // In trial mode zeros fill the same slots, so the layout and size stay identical and
            // loadUserInfo still lines up.
            if(GameUtils.trialEnabled) {
                out.writeInt(0);
                out.writeInt(0);
                out.writeBoolean(false);
                out.writeBoolean(false);
                out.writeInt(0);
                out.writeInt(0);
            } else {
                out.writeInt(gamesPlayed);
                out.writeInt(onlineChips);
                out.writeBoolean(brokeOffline);
                out.writeBoolean(vibrationEnabled);
                out.writeInt(wonTables);
                out.writeInt(gems);
            }

            out.writeInt(savedIcon);
            out.writeInt(chosenIcon);
            out.writeBoolean(chatEnabled);
            out.writeUTF(cacheKey);
            out.writeUTF(sessionToken);
            out.writeBoolean(muted);
            if(GameUtils.trialEnabled) {
                out.writeInt(0);
                out.writeInt(0);
            } else {
                out.writeInt(stars);
                out.writeInt(badges);
            }

            out.writeBoolean(soundEnabled);
            out.writeBoolean(autoStart);
            out.writeBoolean(notified);
            out.writeByte(listSelection);
            // DataOutputStream does not buffer, so the byte array already holds every field when
            // it is saved ahead of close.
            GameEngine.saveRecord(byteArrayOutputStream, "userinfo");
            out.close();
        } catch (IOException ioe) {
            System.out.println("failed to saved the userinfo file");
            ioe.printStackTrace();
        }
    }

    /**
     * save is an alias for saveUserInfo.
     */
    public final void save()
    {
        saveUserInfo();
    }
}
