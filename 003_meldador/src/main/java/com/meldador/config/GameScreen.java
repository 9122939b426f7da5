/*
 * Runs a data-driven screen. A compiled script file is read into tables inherited from
 * SpriteSheet, then loaded in stages across calls to update (tracked by loadMode), with paint
 * drawing a progress bar meanwhile. Once loadMode reaches 10, each paint draws the object tree
 * through renderers picked by type and sets a flag. The next update then runs every event slot in
 * objEvent through handlers in eventObj, picked by the low byte of the event's shortData header.
 * Keys go to the active PageBar, the active ChatLine or the GameController. Images load lazily and
 * are dropped after a period without use; static helpers cover RMS records, alignment and number
 * text.
 */
package com.meldador.config;

import com.meldador.OMApp;
import com.meldador.config.render.ButtonRenderer;
import com.meldador.config.render.ContainerRenderer;
import com.meldador.config.render.FrameRenderer;
import com.meldador.config.render.GroupRenderer;
import com.meldador.config.render.ImageRenderer;
import com.meldador.config.render.ListRenderer;
import com.meldador.config.render.RectRenderer;
import com.meldador.render.Renderer;
import com.meldador.config.render.ScrollRenderer;
import com.meldador.config.render.SpriteRenderer;
import com.meldador.render.TextRenderer;
import com.meldador.config.script.SpriteSheet;
import com.meldador.config.script.ops.AddOp;
import com.meldador.config.script.ops.BranchOp;
import com.meldador.config.script.ops.CallOp;
import com.meldador.config.script.ops.ClearOp;
import com.meldador.config.script.ops.CompareOp;
import com.meldador.config.script.ops.CopyOp;
import com.meldador.config.script.ops.EndOp;
import com.meldador.c.ops.EnvelopeOp;
import com.meldador.config.script.ops.HaltOp;
import com.meldador.config.script.ops.JumpOp;
import com.meldador.config.script.ops.LoadOp;
import com.meldador.c.ops.LoopOp;
import com.meldador.c.ops.Op;
import com.meldador.config.script.ops.ReturnOp;
import com.meldador.config.script.ops.SetOp;
import com.meldador.config.script.ops.StoreOp;
import com.meldador.config.script.ops.SwapOp;
import com.meldador.config.script.ops.TimerOp;
import com.meldador.config.script.ops.WaitOp;
import com.meldador.c.ops.WriteOp;
import com.meldador.display.BaseCanvas;
import com.meldador.display.Sprite;
import com.meldador.game.GameController;
import com.meldador.settings.GameSettings;
import com.meldador.text.StringStore;
import com.meldador.ui.ChatLine;
import com.meldador.ui.Layer;
import com.meldador.ui.PageBar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Fields such as shortData, byteData, eventIds, images, strings, globTime and baseTime are not
 * declared here, so they are inherited; the layout described below is what this class reads and
 * writes in them.
 */
public final class GameScreen extends SpriteSheet {

	/**
	 * Bitmap cache keyed by resource path; createImage uses it only when GameConfig.cacheImages is
	 * set.
	 */
	private Hashtable imageCage = new Hashtable();
	/**
	 * Set by the constructor, so it refers to the most recently constructed screen.
	 */
	public static GameScreen instance;
	/**
	 * Graphics from the latest paint; the replacement branch of renderImage draws into this rather
	 * than its own argument.
	 */
	private static Graphics currig;
	private static int frameCounter;
	private static boolean debugEnabled;
	private static boolean debugDraw;
	/**
	 * Set by initScript; the static alignment and scaling helpers read these, so they must be set
	 * before those helpers are called.
	 */
	public static short s_width;
	public static short s_height;
	private static short defaultMarginX;
	private static short defaultMarginY;
	/**
	 * Extra drawing offset, zeroed at each paint; renderImage adds to it around a replacement
	 * render and then restores the saved values.
	 */
	public short cOffx;
	public short cOffy;
	/**
	 * Current clip rectangle, reset to the full screen at each paint; renderImage narrows the clip
	 * and then restores it to these values.
	 */
	public short cpl_x;
	public short cpl_y;
	public short cpl_w;
	public short cpl_h;
	public Layer[] fonts = null;
	public short numImages = 0;
	private short numLangFiles = 0;
	private short numSndFiles = 0;
	public boolean ready = false;
	public char lastChar = '\0';
	private char prevChar = '\0';
	public short cX = 0;
	public short cY = 0;
	private short timeout = 1000;
	private short cnt = 0;
	/**
	 * globTime of the last key press or page allocation; zero disables the automatic page advance
	 * in update.
	 */
	private int monsterLive = 0;
	private static boolean shutdownComplete;
	/**
	 * Set at the end of a full paint and cleared by update after it steps events, so events
	 * advance at most once per painted frame.
	 */
	private boolean rendering = false;
	private boolean inputEnabled = true;
	private boolean exitSent = false;
	private int loadStart;
	private int loadEnd;
	/**
	 * Pending key state: keyPressed stores the key here and update clears it after a pointer
	 * cancel.
	 */
	private boolean p_was_down = false;
	private int p_key = 0;
	private int p_value = 0;
	private boolean p_key_down = false;
	private int h_key = 0;
	private int k_key = 0;
	private boolean e_spritekey_invoked = false;
	private boolean bGoto = false;
	private boolean h_left = false;
	private boolean h_right = false;
	private boolean h_o = false;
	private boolean h_bl = false;
	public boolean exitRequested = false;
	/**
	 * Event slots holding offsets into shortData, with 0 meaning free; miss_g is the parallel flag
	 * marking a slot as already processed this frame.
	 */
	private char[] objEvent = new char[150];
	private boolean[] miss_g = new boolean[150];
	/**
	 * Highest slot index ever taken; the per-frame loops scan slots 0 to objMax, and removing
	 * events never lowers it.
	 */
	private short objMax = 0;
	/**
	 * Indexed by the low byte of an object's header; valid types are 1 to 10.
	 */
	private Renderer[] renderers = new Renderer[11];
	/**
	 * Indexed by event type, 1 to 36; indices not assigned in initScript stay null.
	 */
	private Op[] eventObj = new Op[37];
	public GameController gameState = null;
	public short setMonster = 0;
	public short setEffect = 0;
	private char[] objQueue = new char[150];
	private int queueStart = 0;
	private int queueEnd = 0;
	/**
	 * Page slots; setMonster is the 1-based number of the active slot, 0 for none.
	 */
	public PageBar[] mons;
	/**
	 * Effect slots; setEffect is the 1-based number of the active slot, 0 for none.
	 */
	public ChatLine[] hnss;
	/**
	 * Requested active slots; each full paint moves them into setEffect and setMonster and zeroes
	 * them.
	 */
	public short pendingEffect = 0;
	public short pendingMonster = 0;
	/**
	 * The progress bar shows assetsLoaded out of assetsTotal, capped at the total.
	 */
	private int assetsLoaded = 0;
	private int assetsTotal = 0;
	/**
	 * Read position in byteData for the name scan in loadScriptData; cmdl counts image slots
	 * filled, sep counts sound names, and fontIndex counts font slots.
	 */
	private int romp = 0;
	/**
	 * Loading stage: 0 to 4 are steps run by update, and 10 means loading is finished and the game
	 * runs.
	 */
	private char loadMode = '\0';
	private int cmdl = 0;
	private int fontIndex = 0;
	private int sep = 0;
	private String gameDataFile;
	private Sprite hourglass;
	private boolean doDebugRenderLog = false;
	private static int retryCount;
	private static boolean retryPending;
	private static long lastRetryTime;
	private static int retryLimit;
	private String[] _snd;
	/**
	 * Sound number used by the idle sound logic in update.
	 */
	private int idleSound = 18;
	public boolean idleModeEnable = false;
	/**
	 * Time in ms after which the idle sound may restart; stopping sounds sets it to 0 so the next
	 * check passes at once.
	 */
	private static long idleSoundCurrentEvent;
	/**
	 * Set by pauseGame and cleared by resumeGame; while set, update plays no idle sound.
	 */
	private boolean waitingForInput = false;
	private boolean inputLocked = false;
	/**
	 * When set, paint draws the hourglass sprite in the middle of the screen.
	 */
	private boolean cursor = false;
	/**
	 * Height left by the last measureImage call, which returns only the width.
	 */
	public short imageHeightCache = 0;

	static {
		String[] languages = { "english", "french", "italian", "german", "spanish" };
		instance = null;
		currig = null;
		frameCounter = 0;
		debugEnabled = false;
		debugDraw = false;
		defaultMarginX = 42;
		defaultMarginY = 52;
		shutdownComplete = false;
		retryCount = 0;
		retryPending = false;
		lastRetryTime = 0L;
		retryLimit = 50;
		idleSoundCurrentEvent = -1L;
		int[] defaults = { 1, 67108864, 6050 };
	}

	/**
	 * Registers this object as the shared instance and resets loading counters; initScript must
	 * still be called before update can load anything.
	 */
	public GameScreen() {
	
		instance = this;

		// Default settings for key press etc

		inputEnabled = true;
		exitSent = false;

		// Set loading details
		
		assetsTotal = 400;
		assetsLoaded = 0;
		loadMode = (char) 0;

		romp = 0;
		sep = 0;
		cmdl = 0;
		fontIndex = 0;

		// The name scan starts at byte 4 of byteData, because loadScriptData reads the counts of
		// font and sound entries from bytes 2 and 3.
		romp = 4;

    // Now create default sprite for the loading indicator.

    hourglass = new Sprite( "/png/hourglass.png" );

	}

	public static GameScreen getInstance() {
		return instance;
	}

	/**
	 * Resets the event slots, records the canvas size and the data file name, and installs the
	 * event handlers and renderers by type number. No handler goes at type 9; the init chain loops
	 * stop when they reach an entry of type 9.
	 */
	public final void initScript( String gameDataFilename,		// Filename of GameScript data
								String strings_lang,
								int cur_width, int cur_height )	// Width and height of the canvas.
	{
		for ( int i = 0; i < 150; i++ )
		{
			objEvent[ i ] = 0;
			objQueue[ i ] = 0;
		}
		
		// Screen sizes

		s_height = (short) cur_height;
		s_width = (short) cur_width;

		for ( int i = 0; i < renderers.length; i++ ) renderers[ i ] = null;
		for ( int i = 0; i < eventObj.length; i++ ) eventObj[ i ] = null;

		gameDataFile = gameDataFilename;

		// Each call moves the progress bar one step, so the bar has advanced three steps before
		// any data is read.
		incrementAssets();
		loadStart = 0;
		loadEnd = 0;
		incrementAssets();
		incrementAssets();

		// Allocate event handlers, indexed by event type

		eventObj[0] = null;
		eventObj[1] = new ClearOp();
		eventObj[2] = new EnvelopeOp();
		eventObj[3] = new JumpOp();
		eventObj[4] = new SetOp();
		eventObj[5] = new CopyOp();
		eventObj[6] = new CompareOp();
		eventObj[7] = new BranchOp();
		eventObj[8] = new LoopOp();
		eventObj[10] = new WriteOp();
		eventObj[12] = new ReturnOp();
		eventObj[13] = new AddOp();
		eventObj[14] = new HaltOp();
		eventObj[15] = new CallOp();
		eventObj[16] = new WaitOp();
		eventObj[17] = new TimerOp();
		eventObj[18] = new StoreOp();
		eventObj[19] = new LoadOp();
		eventObj[20] = new SwapOp();
		eventObj[32] = new EndOp();

		// Allocate renderers, indexed by render type

		renderers[0] = null;
		renderers[1] = new GroupRenderer();
		renderers[2] = new TextRenderer();
		renderers[3] = new ImageRenderer();
		renderers[4] = new ContainerRenderer();
		renderers[5] = new FrameRenderer();
		renderers[6] = new RectRenderer();
		renderers[7] = new SpriteRenderer();
		renderers[8] = new ListRenderer();
		renderers[9] = new ButtonRenderer();
		renderers[10] = new ScrollRenderer();

		// Clear the page slots

		mons = new PageBar[10];
		for( int i = 0; i < 10; i++ )
		{
			mons[i] = null;
			
		}
		setMonster = 0;

		// Clear the effect slots

		hnss = new ChatLine[30];
		for( int i = 0; i < 30; i++ )
		{
			hnss[i] = null;
			
		}
		setEffect = 0;
	}

	/**
	 * Fills the string table from GameConfig, then rebuilds a few entries; going through setString
	 * flags them as overridden.
	 */
	private void loadLanguageStrings() {
		GameConfig.init(
				OMApp.instance,
				"/language",
				GameConfig.supportedLocales[0],
				-1 );
		// The table has 834 entries but only 0 to 832 are filled from GameConfig, so entry 833
		// stays null unless set later.
		strings = new String[ 834 ];
		stringOverridden = new boolean[ 834 ];
		for( int i = 0; i < 833; i++ )
			strings[ i ] = GameConfig.getText( i );
		for( int i = 0; i < 833; i++ )
			stringOverridden[ i ] = false;
		
		// Entries 824, 825, 373 and 368 are rebuilt with GameConfig.replaceAll for the {more},
		// {cards} and {touch} tokens.
		String str = GameConfig.introText;
		str = GameConfig.replaceAll(
				"{more}",
				str,
				GameConfig.getTextShort( (short)824 ) );
		setString( 824, str );
		str = GameConfig.getTextShort( (short)825 );
		str = GameConfig.replaceAll(
				"{more}",
				GameConfig.introText,
				str );
		setString( 825, str );
		str = GameConfig.getTextShort( (short)373 );
		str = GameConfig.replaceAll(
				"{cards}",
				"",
				str );
		setString( 373, str );
		
		str = GameConfig.getTextShort( (short)368 );
		
		str = GameConfig.replaceAll( "{touch}", "", GameConfig.replaceKeyTokens(str) );
		
		setString( 368, str );
		
		// add version string
		str = GameConfig.getTextShort((short)374);
		// Combines entry 374 with the MIDlet-Version application property through replaceAll,
		// using the literal 1.0.0 as the token.
		str = GameConfig.replaceAll( "1.0.0", GameConfig.getAppProperty( OMApp.instance, "MIDlet-Version"), str );
		setString( 374, str );
	}

	/**
	 * Walks the length-prefixed name entries in byteData, at most 50 per call. The first
	 * numSndFiles entries become sound names, the next numLangFiles become fonts, and the rest
	 * become image slots. The counters persist in fields, so calls with start false continue where
	 * the last one stopped. Returns 1 once the data or the image slots run out, and 0 when more
	 * calls are needed.
	 */
	private int loadScriptData(boolean start) {

		// Initialise all vectors
		short imageNameId = 0;
		String imageName = null;
		byte stringsToLoad = 50;
		boolean soundLoaded = false;

		// Only the first call sizes the tables; image arrays get one extra entry beyond the count
		// read from shortData[258].
		if (start) {
			numLangFiles = byteData[2];
			numSndFiles = byteData[3];
			numImages = shortData[258];
			images = new Image[numImages + 1];
			imageNameOffsets = new short[numImages + 1];
			imageLastUsed = new int[numImages + 1];
			imageEvents = new char[numImages + 1];
			fonts = new Layer[numLangFiles + 1];
			// Sized before the counter is decremented below, so it holds one entry per sound name.
			_snd = new String[numSndFiles];
		}
		try {

			// Set pointers for image names

			while ((romp < byteDataLength) && (cmdl < numImages) && (stringsToLoad > 0)) {
				stringsToLoad--;
				// An entry's first byte is its name length and the name text starts three bytes
				// later; imageNameId keeps the entry's position so the name can be re-read later.
				if (byteData[romp] > 0) {
					imageName = new String(byteData, (romp + 3), byteData[romp]);
					imageNameId = (short) romp;
				} else {
					imageNameId = 0;
				}

				incrementAssets();

				// Load sounds here

				if (numSndFiles > 0) {
					try {
						if (imageName != null) {
							_snd[sep] = imageName;
							soundLoaded = true;
						}
						numSndFiles--;
						sep++;
					} catch (NullPointerException ej) {
						System.out.println("error loading sound " + imageName + " " + ej);
					}
				} else if (numLangFiles > 0) {
					if (imageName != null) {
						try {
							// A name starting with @ gets an empty Layer from Layer.create; other
							// names are loaded from the name plus .lf.
							if (imageName.startsWith("@")) {
								imageName = imageName.substring(1, imageName.length());
								new StringBuffer().append(imageName).append(".lf").toString();
								fonts[fontIndex] =
									Layer.create(null, null);
							} else {
								fonts[fontIndex] =
									Layer.load(imageName + ".lf");
							}
						} catch (Exception e) {
							System.out.println("Unable to load Font: " + imageName + " " + e);
						}
					} else {
						fonts[fontIndex] = null;
					}
					numLangFiles--;
					fontIndex++;
				} else {
					// Image slots store only where their name sits in byteData; every branch
					// leaves the bitmap null, so getImage loads it on first use.
					imageNameOffsets[cmdl] = imageNameId;
					imageLastUsed[cmdl] = 0;
					imageEvents[cmdl] = (char) 0;
					if (imageName != null) {
						try {
							if (imageName.startsWith("@")) {
								imageName = imageName.substring(1, imageName.length());

								images[cmdl] = null;
							} else {
								images[cmdl] = null;
							}
						} catch (Exception e) {
							System.out.println("Unable to load Image1: " + imageName + " " + e);
						}
					} else {
						images[cmdl] = null;
					}
					cmdl++;
				}

				// Step over the length-prefixed name entry
				if (byteData[romp] >= 0) {
					romp += byteData[romp] + 3;
				} else if (byteData[romp] == 0) {
					romp++;
				} else {
					romp += -(byteData[romp]) + 3;
				}

			}
		} catch (Exception e) {
			System.out.println("Unable to load Image2: " + imageName + " " + e);
		}

		// Runs on every call that stored a sound name; .mid is appended when missing, and each
		// name's loop flag is set before GameConfig.initSounds is called.
		if ((_snd != null) && soundLoaded) {
			new StringBuffer().append("mSoundNames:").append(_snd[0]).toString();
			boolean[] soundLoop = new boolean[_snd.length];
			
			for (int iii = 0; iii < soundLoop.length; iii++) {
				new StringBuffer().append("mSoundNamessss:").append(_snd[iii]).toString();
				if (_snd[iii] != null) {
					if (_snd[iii].indexOf(".mid") < 0) {
						_snd[iii] = new StringBuffer().append(_snd[iii]).append(".mid").toString();
					}

					// The theme track is the only one that is not looped.
					if (_snd[iii].indexOf("phth_theme") >= 0)
						soundLoop[iii] = false;
					else
						soundLoop[iii] = true;
				}
			}

			GameConfig.initSounds(_snd, soundLoop);
		}

		// update adds this result to loadMode, so stage 3 repeats until this returns 1.
		if ((romp >= byteDataLength) || (cmdl >= numImages)) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Draws the loading bar until loadMode is 10; after that it draws the object tree, then the
	 * busy indicator, and marks the frame as rendered for update.
	 */
	public final void paint(Graphics g) {
		currig = g;

		cpl_x = 0;
		cpl_y = 0;
		cpl_w = s_width;
		cpl_h = s_height;

		g.setClip(cpl_x, cpl_y, cpl_w, cpl_h);

		// Runs the image cleanup once more than 20500 ms have passed since the last cleanup
		// recorded lastGlobTime.
		if ((globTime - lastGlobTime) > 20500) {
			clearImageCage(false);
		}

		if (loadMode != 10) {
			// Bar is 100 px wide, centred, 35 px above the bottom; with 200 of 400 assets loaded,
			// shownprog is 200 * 100 / 400 = 50 px of green.
			int prog = assetsLoaded;
			if (prog > assetsTotal) {
				prog = assetsTotal;
			}
			int x = ((s_width - 100) >> 1);
			int y = ((s_height) - 35);
			int shownprog = prog * 100 / assetsTotal;

			g.setColor(0);
			g.fillRect(x, y, 100, 10);
			g.setColor(0x0000ff00);
			g.fillRect(x, y, shownprog, 10);
			g.setColor(0x00ffffff);
			g.drawRect(x, y, 100, 10);

			return;
		}

		currig = g;

		cOffx = 0;
		cOffy = 0;

		// Rendering starts from the object at shortData offset 260, and its renderer draws the
		// rest of the tree.
		renderObject(g, 260);

		// Lets the next update run one step of events.
		rendering = true;

		// A slot requested through the pending fields becomes active only here, after the frame is
		// drawn, and the pending fields are then zeroed.
		setMonster = pendingMonster;
		setEffect = pendingEffect;
		pendingMonster = 0;
		pendingEffect = 0;

		// Busy indicator in the middle of the screen
		if (cursor) {
			// Centred on screen; drawRegion takes the top row of the sprite image, one sprite
			// height tall.
			int x = s_width / 2 - hourglass.width / 2;
			int y = s_height / 2 - hourglass.height / 2;
			if (hourglass.image != null) {
				Sprite.drawRegion(g, hourglass.image, 0, 0 * hourglass.height, hourglass.width, hourglass.height, x, y);
			}
		}
	}

	/**
	 * The low byte of the object's header picks the renderer; types outside 1 to 10 are logged and
	 * skipped.
	 */
	public final void renderObject(Graphics g, int index) {
		int type = shortData[index] & 0xff;
		if ((type < 1) || (type >= 11)) {
			System.out.println("!!!!!! Invalid render type on handle:" + type + " inx:" + index);
			return;
		}

		renderers[type].render(g, index, this);
	}

	// Reads the compiled script data file into the data tables
	private void loadDataFromStream(String fileName) {
		try {
			InputStream is = openStream(fileName);
			DataInputStream dis = new DataInputStream(is);
			System.out.println("Reading data from " + fileName);
			char shortCount = toUnsigned(dis.readShort());
			char maxShorts = toUnsigned(dis.readShort());
			System.out.println("Read short data: " + (int) shortCount + " max short data: " + (int) maxShorts);
			// The table is allocated at the stored capacity but only shortCount entries are read;
			// the count is then written into shortData[256].
			shortData = new short[maxShorts];
			shortDataLength = shortCount;
			shortData[256] = toSigned(shortDataLength);
			byte[] buffer = new byte[131072];
			dis.read(buffer, 0, shortCount << 1);
			int pos = 0;
			for (int i = 0; i < shortCount; i++) {
				// The high byte is sign-extended and a negative low byte is corrected by adding
				// 256; bytes 0x01 and 0xF4 give 256 + 256 - 12 = 500.
				int high = buffer[pos++] << 8;
				byte low;
				if ((low = buffer[pos++]) < 0) {
					shortData[i] = (short) (high + 256 + low);
				} else {
					shortData[i] = (short) (high + low);
				}
			}
			// A version other than 302 is only logged, a hundred times, and loading carries on.
			if (shortData[257] != 302) {
				for (int i = 0; i < 100; i++) {
					System.out.println("!!!!! ERROR !!!!! My version (302) is not the same as the compiled ddl files ("
							+ shortData[257] + ")");
				}
			} else {
				System.out.println("DDL Version 302");
			}
			// Values are read into indices 1 to idCount - 1; index 0 stays 0, which getObjectIndex
			// treats as invalid.
			char idCount = toUnsigned(dis.readShort());
			System.out.println("Read id data: " + (int) idCount);
			eventIds = new char[idCount];
			numEvents = idCount;
			eventIds[1] = idCount;
			dis.read(buffer, 0, (idCount - 1) << 1);
			pos = 0;
			for (int i = 1; i < idCount; i++) {
				byte high;
				// A negative high byte takes a separate path that subtracts from 32511 or 32767; a
				// non-negative high byte decodes as the plain big-endian value, e.g. 0x00 0x2A
				// gives 42.
				if ((high = buffer[pos++]) < 0) {
					int value = high + 256 << 8;
					byte low;
					if ((low = buffer[pos++]) < 0) {
						eventIds[i] = (char) (32511 - value - low);
					} else {
						eventIds[i] = (char) (32767 - value - low);
					}
				} else {
					int value = high << 8;
					byte low;
					if ((low = buffer[pos++]) < 0) {
						eventIds[i] = (char) (value + 256 + low);
					} else {
						eventIds[i] = (char) (value + low);
					}
				}
			}
			// The count of pre-measured images is taken from shortData[259], so the short table
			// must be read first.
			preMeasuredImages = new short[shortData[259]];
			dis.read(buffer, 0, shortData[259] << 1);
			pos = 0;
			for (int i = 0; i < shortData[259]; i++) {
				int high = buffer[pos++] << 8;
				byte low;
				if ((low = buffer[pos++]) < 0) {
					preMeasuredImages[i] = (short) (high + 256 + low);
				} else {
					preMeasuredImages[i] = (short) (high + low);
				}
			}
			// Four shorts per pre-measured entry: source x and y, then width and height, as
			// renderImage and measureImage read them.
			char rectCount = (char) (shortData[259] << 2);
			preMeasuredRects = new short[rectCount];
			dis.read(buffer, 0, rectCount << 1);
			pos = 0;
			for (int i = 0; i < rectCount; i++) {
				int high = buffer[pos++] << 8;
				byte low;
				if ((low = buffer[pos++]) < 0) {
					preMeasuredRects[i] = (short) (high + 256 + low);
				} else {
					preMeasuredRects[i] = (short) (high + low);
				}
			}
			// These two bytes give the byte-table length as (first << 7) + second, so 2 and 16
			// give 272; they are kept as byteData[0] and byteData[1], and the rest is read from
			// offset 2.
			int first = dis.read();
			int second = dis.read();
			char byteCount = toUnsigned((short) ((first << 7) + second));
			System.out.println("Read byte data: " + (int) byteCount);
			byteData = new byte[byteCount];
			byteDataLength = byteCount;
			byteData[0] = (byte) first;
			byteData[1] = (byte) second;
			dis.read(byteData, 2, byteCount - 2);
			int firstByte = dis.read();
			int secondByte = dis.read();
			System.out.println("FirstByte: " + firstByte + " SecondByte: " + secondByte);
			System.out.println("Read ImageOff data: " + (int) byteCount);
			// The count bytes here combine in the opposite order to the byte-table length; two
			// leading zero entries are added and the file fills indices 2 onward.
			char offsetCount = (char) (toUnsigned((short) ((secondByte << 7) + firstByte)) + 2);
			imageOffsets = new short[offsetCount + 2];
			imageOffsets[0] = 0;
			imageOffsets[1] = 0;
			dis.read(buffer, 0, (offsetCount - 2) << 1);
			pos = 0;
			for (int i = 2; i < offsetCount; i++) {
				int high = buffer[pos++] << 8;
				byte low;
				if ((low = buffer[pos++]) < 0) {
					imageOffsets[i] = (short) (high + 256 + low);
				} else {
					imageOffsets[i] = (short) (high + low);
				}
			}
			// One replacement entry per pair of offsets; index 0 stays 0, and a positive value
			// makes the image render as the object at that offset instead of a bitmap.
			char replacementCount = (char) (offsetCount >> 1);
			imageReplacements = new short[replacementCount + 2];
			imageReplacements[0] = 0;
			dis.read(buffer, 0, (replacementCount - 1) << 1);
			pos = 0;
			for (int i = 1; i < replacementCount; i++) {
				int high = buffer[pos++] << 8;
				byte low;
				if ((low = buffer[pos++]) < 0) {
					imageReplacements[i] = (short) (high + 256 + low);
				} else {
					imageReplacements[i] = (short) (high + low);
				}
			}
			System.out.println("read " + (replacementCount - 1) + " ImageReplacements" + " NumImages:" + numImages);
			// The count and each save location are read as 16-bit chars directly from the stream.
			char saveCount = dis.readChar();
			saveLocs = new char[saveCount];
			saveLocPos = saveCount;
			for (int i = 0; i < saveCount; i++) {
				saveLocs[i] = dis.readChar();
			}
			System.out.println("SaveLocPos: " + (int) saveLocPos);
			debugCount = dis.readShort();
			if (debugCount > 0) {
				debugOffsets = new int[debugCount];
				for (int i = 0; i < debugCount; i++) {
					debugOffsets[i] = dis.readInt();
				}
				// Size comes from two bytes as (first + (second << 7)) << 4, so bytes 3 and 1 give
				// (3 + 128) * 16 = 2096 bytes.
				int debugSize = toUnsigned((short) (dis.readByte() + (dis.readByte() << 7))) << 4;
				System.out.println("Read debug data: " + debugSize);
				if (debugSize > 0) {
					debugData = new byte[debugSize];
					for (int i = 0; i < debugSize; i++) {
						debugData[i] = dis.readByte();
					}
				}
			} else {
				System.out.println("No debug data");
			}
		} catch (IOException e) {
			System.out.println("Unable to save: " + e);
		}
	}

	/**
	 * Called each tick. While loading, it runs one stage per call and returns, so a paint showing
	 * progress can fall between stages. Afterwards it advances events only when paint has marked a
	 * frame rendered.
	 */
	public final void update() {
		// Exit is requested from the canvas only once; later calls just return.
		if (exitRequested) {
			shutdownComplete = true;
			if (!exitSent) {
				BaseCanvas.getInstance().requestExit();
				exitSent = true;
			}
			return;
		}

		if (shutdownComplete || BaseCanvas.instance.paused) {
			return;
		}

		if (loadMode != 10) {
			// Key state is discarded on every loading tick so nothing pressed during loading
			// reaches the game.
			p_key = 0;
			p_value = 0;
			p_key_down = false;
			bGoto = false;
			h_left = false;
			h_right = false;
			h_o = false;
			e_spritekey_invoked = false;

			// Scratch space to perform tasks at relevant points in loading
			switch (loadMode) {
				case 0 :
					// Read the script data file

					loadDataFromStream(gameDataFile);

					loadMode++;
					incrementAssets();
					assetsLoaded += 10;
					return;
				case 1 :
					// Load the language strings

					loadLanguageStrings();

					loadMode++;
					incrementAssets();
					assetsLoaded += 10;
					return;
				case 2 :
					// Set up sound names, fonts and image slots

					loadScriptData(true);
					loadMode++;

					return;
				case 3 :
					// Stage 3 repeats until loadScriptData reports that the name scan is done.
					loadMode += loadScriptData(false);

					return;

				case 4 :
					// Create the game controller

					baseTime = System.currentTimeMillis();

					if (gameState == null)
						gameState = new GameController();
					gameState.onCreate(this);

					assetsLoaded ++;

					System.out.println("assetsLoaded:" + assetsLoaded);

					loadMode = 10;

					return;
				default :
					break;
			}
		}

		if (rendering) {
			// A pointer cancel sets p_was_down, and the pending key is cleared here once no key is
			// down.
			if (!p_key_down && p_was_down) {
				p_key = 0;
				p_value = 0;
				p_key_down = false;
				p_was_down = false;
			}

			p_key_down = false;
			bGoto = false;
			h_right = false;

			// Reset all events
			for ( int i = 0; i <= objMax; i++ )
			{
				miss_g[ i ] = false;
			}

			//Timing variables
			prevGlobTime = globTime;
			globTime = (int) (System.currentTimeMillis() - baseTime);

			int sleepage = globTime - prevGlobTime;

			// Keep the frame step between 20 and 100 ms
			if (sleepage > 100) {
				// A 250 ms step moves baseTime forward by 150 so the step counts as 100 ms; a
				// negative step is absorbed the same way; a 12 ms step sleeps the remaining 8 ms,
				// though globTime is not re-read after the sleep.
				baseTime = baseTime + (sleepage - 100);
				globTime = globTime - (sleepage - 100);
			} else if (sleepage < 0) {
				baseTime = baseTime + sleepage;
				globTime = globTime - sleepage;
			} else if (sleepage < 20) {
				try {
					Thread.sleep(20 - sleepage);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// finishEvent may free the slot, or re-run the event's init chain if it repeats.
			for (short c_count = 0; c_count <= objMax; c_count++) {
				if (objEvent[c_count] != 0) {
					if (!miss_g[c_count]) {
						finishEvent(c_count);
						miss_g[c_count] = true;
					}
				}
			}

			// Advance the active page two seconds after the last key

			if (setMonster != 0)
				if (monsterLive > 0)
					if ((monsterLive + 2000) < (globTime))
						{
						// monsterLive is reset so the next automatic advance comes two seconds
						// later.
						mons[setMonster - 1].nextLine();

						monsterLive = globTime;
					}

			if (idleModeEnable && !shutdownComplete && !waitingForInput && !BaseCanvas.instance.paused) {
				// In restart mode the idle sound is stopped and played again every 40000 ms;
				// otherwise playSoundIfAllowed starts it only when it is not already playing.
				if (GameConfig.restartIdleSound) {
					if (gameState.soundEnabled && GameConfig.soundsLoaded && ((idleSoundCurrentEvent - System.currentTimeMillis()) < 0)) {
						GameConfig.stopAll();

						idleSoundCurrentEvent = 0;
						GameConfig.play(idleSound, 1);
						idleSoundCurrentEvent = System.currentTimeMillis() + 40000;
					}
				} else {
					playSoundIfAllowed(idleSound, -1);
				}

			}

			if (gameState.menus.active != null) {
				gameState.menus.active.update(this);
			}

			if (gameState.resetPending) {
				gameState.resetPending = false;
				gameState.screen.cursor = false;
			}

			// The next event step waits for another full paint.
			rendering = false;

			if (doDebugRenderLog) {
				System.out.println("------------- NextFrame complete");
				doDebugRenderLog = false;
			}
		}
	}

	/**
	 * Maps a script id to an event offset through eventIds; ids at or beyond numEvents and ids
	 * with a zero entry are logged and ignored.
	 */
	public final void dispatchEventId(short index) {
		if (index >= numEvents) {
			System.out.println("!!!!!!!Event!!!!!!! ID too large: " + index);
			return;
		}
		char event = eventIds[index];
		if (event == 0) {
			System.out.println("!!!!!!!!!!!!!! Unused ID " + index);
			return;
		}
		dispatchEvent(event);
	}

	/**
	 * Runs the event's init chain, then its handler keys through hasPendingEvent. If a handler
	 * reported firing and header bit 0x0400 is clear, the event is not queued. Otherwise it takes
	 * the first slot that is free or already holds it, and later copies are cleared. With bit
	 * 0x0400 set and a handler fired, the init chain runs once more after the slot is taken.
	 */
	public final void dispatchEvent(char index) {
		// Starts an event by putting it into a free slot
		char offset = index;
		int type = 0;
		// Run the init chain of the event
		while ((offset != 0) && (shortData[offset] != 9)) {
			offset = nextEventChar(offset);
		}

		boolean already = hasPendingEvent(index);

		// With bit 0x0400 set, a fired handler does not stop the event from being queued; type
		// records that the init chain must run again.
		if (already && (shortData[index] & 0x0400) != 0) {
			already = false;

			type = 1;
		}

		if (already == false) {
			short i = -1;
			boolean found = false;

			// find spot
			for (short j = 0; j < 150; j++) {
				if (found) {
					// remove any duplicates
					if (objEvent[j] == index) {
						objEvent[j] = 0;
					}
				} else if (objEvent[j] == 0 || objEvent[j] == index) {
					found = true;
					objEvent[j] = index;
					// Marked as already processed so the current frame's loop does not finish it
					// straight away.
					miss_g[j] = true;
					i = j;
					if (j > objMax) {
						objMax = j;
					}
				}
			}

			if (i == -1) {
				System.out.println("!!!!!!! No more slots, cant add event !!!!!!!");
			} else {
				if (type != 0) {
					offset = index;
					while ((offset != 0) && (shortData[offset] != 9)) {
						offset = nextEventChar(offset);
					}
				}
			}
		}
	}

	/**
	 * Same id checks as dispatchEventId, then clears every slot holding that event.
	 */
	public final void removeEventId(short index) {
		short FinalPunch = index;

		if (FinalPunch >= numEvents) {
			System.out.println("!!!!!!!!!!!!!! ID too large: " + FinalPunch);
			return;
		}
		char event = eventIds[FinalPunch];
		if (event == 0) {
			System.out.println("!!!!!!!!!!!!!! Unused ID: " + FinalPunch);
			return;
		}
		removeEvent(event);
	}

	/**
	 * Frees every slot holding this offset; objMax is left as it is.
	 */
	public final void removeEvent(char index) {
		// This kills all instances of event from passed index
		for (short i = 0; i < 150; i++) {
			if (objEvent[i] == index) {
				objEvent[i] = 0;
			}
		}
	}

	/**
	 * Runs the init step of the entry at offset and returns the next offset in the chain; an
	 * invalid type returns 0, which ends the chain loops.
	 */
	public final char nextEventChar(char offset) {
		int type = shortData[offset] & 0xff;
		if ((type <= 0) || (type >= 37)) {
			System.out.println("!!!!! Invalid event type on init:" + type + " inx:" + (int) offset);
			return (char) 0;
		}
		char result = eventObj[type].init(offset, this);

		return result;
	}

	/**
	 * Runs the slot's handler keys; if one fires, a repeating event with header bit 0x0400 re-runs
	 * its init chain, and any other event frees its slot.
	 */
	private void finishEvent(short i) {
		char offset = objEvent[i];

		boolean ifperevent = hasPendingEvent(offset);

		if (ifperevent) {
			if ((shortData[offset] & 0x0400) != 0) {
				// Repeating event: run the init chain again
				while ((offset != 0) && (shortData[offset] != 9)) {
					offset = nextEventChar(offset);
				}
			} else {
				// A handler may have replaced or removed the slot's event, so the slot is freed
				// only if it still holds the same offset.
				if (offset == objEvent[i]) {
					objEvent[i] = 0;
				}
			}
		}
	}

	/**
	 * Runs each handler key listed after the event header and reports whether any first handle
	 * call set eventFired. shortData[offset + 1] holds the key count, and a zero key ends the list
	 * early: a count of 3 with keys 5, 7, 0 runs two keys, and lastHandler is true for the second.
	 */
	private boolean hasPendingEvent(char offset) {
		char inx = offset;

		short tnow = (short) (shortData[offset] & 0xff);
		short now = shortData[offset + 1];

		char y;

		// Handler keys start after the header, which is longer for type 1
		if (tnow == 1) {
			y = (char) (offset + 8);
		} else {
			y = (char) (offset + 2);
		}

		boolean returnvar = false;

		for (short x = 0; x < now; x++) {
			if (shortData[y + x] == 0) {
				now = x;
				break;
			}
		}

		for (int x = 0; x < now; x++) {
			if (x == now - 1) {
				lastHandler = true;
			} else {
				lastHandler = false;
			}

			eventFired = false;
			char event = eventHandle(inx, toUnsigned(shortData[y + x]));

			if (eventFired) {
				returnvar = true;
				eventFired = false;
			}

			// Follows the offsets returned by the handler until 0 or a type-9 entry, passing the
			// same key each time.
			while ((event != 0) && (shortData[event] != 9)) {
				event = eventHandle(event, toUnsigned(shortData[y + x]));
			}
			eventFired = false;
		}

		return returnvar;
	}

	/**
	 * Returns the next offset from the handler for this entry's type, or 0 for a type outside 1 to
	 * 36.
	 */
	public final char eventHandle(char inx, char key) {
		int type = shortData[inx] & 0xff;
		if ((type < 37) && (type > 0)) {
			inx = eventObj[type].handle(inx, key, this);
		} else {
			System.out.println("!!!!!!!!!!!!!!!!!!!!!!!! Invalid event type on handle:" + type + " inx:" + (int) inx);
			return 0;
		}
		return inx;
	}

	/**
	 * Returns the event offset for a script id, or 0 for ids outside 1 to numEvents - 1, so
	 * callers can use 0 as not found.
	 */
	public final char getObjectIndex(int index) {
		if ((index < 1) || (index >= numEvents)) {
			System.out.println("!!!!!!!! Invalid index in GetObjInx:" + index);
			return 0;
		} else {
			return (eventIds[index]);
		}
	}

	public final void keyReleased(int keyCode, int key_state) {
	}; // Dont need keys

	public final void keyRepeated(int keyCode, int key_state) {
	}; // Dont need keys

	/**
	 * Ignored until loading ends. Keys go, in order, to the active page, the active effect, or the
	 * controller after remapping some codes; each press also restarts the two-second page timer.
	 */
	public final void keyPressed(int keyCode, int key_state) {
		if (loadMode != 10)
			return;

		// Once exitRequested is set, every later key returns here; update performs the exit.
		if (exitRequested || (inputEnabled && !((gameState != null) && gameState.inGame) && keyCode == 33554432)) {
			exitRequested = true;
			return; //No more key events
		}

		// globTime is negative only before the first timed frame, so early presses are dropped.
		if (globTime < 0) {
			return;
		}

		// Swap these two key codes
		if (keyCode == 16777216) {
			keyCode = 8388608;
		} else if (keyCode == 8388608) {
			keyCode = 16777216;
		}

		// The active page gets every key except these three codes, but only while in game; pending
		// key state is cleared so the controller path does not see it too.
		if (setMonster != 0 && keyCode != 16777216 && keyCode != 8388608 && keyCode != 67108864 && gameState.inGame) {
			mons[setMonster - 1].interrupt();
			mons[setMonster - 1].keyPressed(keyCode, key_state);

			p_key = 0;
			p_value = 0;
			p_key_down = false;
		} else if (setEffect != 0 && (keyCode == 1073741824 || keyCode == 536870912 || keyCode == 1048576 || keyCode == 16384)) {
			if (keyCode == 1048576) {
				keyCode = 1073741824;
			}
			if (keyCode == 16384) {
				keyCode = 536870912;
			}

			hnss[setEffect - 1].keyPressed(keyCode);
		} else {
			switch (keyCode) {
				case 16384 :
					keyCode = 536870912;
					break;
				case 65536 :
					keyCode = 134217728;
					break;
				case 131072 :
					keyCode = 67108864;
					break;
				case 262144 :
					keyCode = 268435456;
					break;
				case 1048576 :
					keyCode = 1073741824;
					break;
				default :
					break;
			}

			// The remapped key is stored as pending for the frame code and passed to the
			// controller below.
			p_key = keyCode;
			p_value = key_state;
			p_key_down = true;

			if (gameState != null && gameState.currentView != null) {
				GameController controller = gameState;
				controller.screen = this;
				// A busy controller still receives the listed codes.
				if (!controller.busy || keyCode == 8388608 || keyCode == 67108864 || keyCode == 16777216 || keyCode == 33554432
						|| keyCode == 268435456 || keyCode == 134217728 || keyCode == 262144 || keyCode == 65536) {
					if (controller.exitPrompt && keyCode == 8388608) {
						controller.exitPrompt = false;
						GameConfig.exitAction = GameConfig.exitConfirmed;
						controller.screen.exitRequested = true;
					} else if (!controller.dialogOpen && (keyCode == 33554432 || keyCode == 16777216 && controller.state != 34)
							&& controller.state != 23 && controller.state != 22 && controller.state != 9 && controller.state != 2
							&& controller.state != 3 && controller.state != 24 && controller.state != 31 && controller.state != 32
							&& controller.state != 38 && controller.state != 41 && controller.state != 44 && controller.state != 42
							&& controller.state != 39 && controller.state != 32 && controller.state != 28 && controller.state != 4) {
						// With no previous state, the active menu goes back if it has a parent,
						// and otherwise event id 43 is dispatched; with a previous state, the
						// states rotate and state becomes -1.
						if (controller.prevState == -1) {
							if (controller.menus.active != null && controller.menus.active.parentId != -1) {
								controller.screen.cursor = false;
								controller.menus.active.back(controller.screen);
							} else {
								controller.screen.dispatchEventId((short) 43);
							}
						} else {
							controller.screen.cursor = false;
							controller.lastState = controller.prevState;
							controller.prevState = controller.state;
							controller.state = -1;
						}
					} else if (controller.dialogOpen && (keyCode == 33554432 || keyCode == 8388608 || keyCode == 67108864 || keyCode == 131072)) {
						controller.dialogOpen = false;
						controller.screen.dispatchEventId((short) 1020);
						controller.screen.exitRequested = true;
					} else if (controller.dialogOpen && keyCode == 16777216) {
						controller.dialogOpen = false;
						controller.screen.dispatchEventId((short) 1020);
						controller.screen.exitRequested = false;
					} else if (!controller.dialogOpen && keyCode == 33554432 && controller.state != 23 && controller.state != 9
							&& controller.state != 22 && controller.state != 24 && controller.state != 2 && controller.state != 3
							&& controller.state != 38 && controller.state != 41 && controller.state != 44 && controller.state != 39
							&& controller.state != 31 && controller.state != 32 && controller.state != 28) {
						controller.menus.active.back(controller.screen);
					} else if (controller.menus.active != null) {
						controller.menus.active.keyPressed(keyCode);
					}
				}
			}
		}

		// Restarts the two-second wait before update advances the active page.
		monsterLive = globTime;
	}

	/**
	 * With a page active the pending key is dropped now; otherwise update drops it on its next
	 * frame.
	 */
	public final void cancelPointer() {
		if (loadMode != 10)
			return;

		if (setMonster != 0) {
			p_key = 0;
			p_value = 0;
			p_key_down = false;
		} else {
			p_was_down = true;
		}
	}

	public final void keyHeld(int keyCode, int key_state) {
	}

	/**
	 * Clears bit 0x0100 in the header of the object with this script id; ids that map to 0 are
	 * ignored.
	 */
	public final void e_clr(short index) {
		if ((index = (short) getObjectIndex(index)) <= 0) {
			return;
		}

		if ((shortData[index] & 0x0100) != 0) {
			shortData[index] = (short) (shortData[index] & ~0x0100);
		}
	}

	/**
	 * Sets bit 0x0100 in the header of the object with this script id, after rejecting ids of 0 or
	 * less.
	 */
	public final void f_chg(short index) {
		if (index <= 0) {
			return;
		}
		if ((index = (short) getObjectIndex(index)) <= 0) {
			return;
		}

		if ((shortData[index] & 0x0100) == 0) {
			shortData[index] = (short) (shortData[index] | 0x0100);
		}
	}

	/**
	 * Packs the colour into 24 bits split over two shorts at the raw object offset; white gives
	 * 0xFFFFFF, stored as 0x7FFF at +6 and 511 at +7.
	 */
	public final void v_clr(int r, int g, int b, char objIndex) {
		if (objIndex <= 0) {
			System.out.println("change text color, index was zero or less\n\n");
			return;
		}

		// + binds before |, so this equals the usual 0xRRGGBB only while each component stays
		// within 0 to 255.
		int result = (r << 16) + (g << 8) | b;

		shortData[objIndex + 6] = (short) (result & 0x7fff);
		shortData[objIndex + 7] = (short) (result >> 15);
	}

	/**
	 * Searches the image name entries for an exact match of png/ plus name and writes the 1-based
	 * slot number into the object's field at +1; a match at slot 4 stores 5. No match leaves the
	 * object unchanged.
	 */
	public final void bindImage(short index, String name) {
		short pres;

		name = "png/" + name;

		boolean got = false;

		String temp = null;

		for (pres = 0; pres < numImages; pres++) {
			if (byteData[imageNameOffsets[pres]] > 0) {
				temp = new String(byteData, (imageNameOffsets[pres] + 3), byteData[imageNameOffsets[pres]]);
			} else if (byteData[imageNameOffsets[pres]] < 0) {
				temp = new String(byteData, (imageNameOffsets[pres] + 3), -byteData[imageNameOffsets[pres]]);
			} else {
				temp = null;
			}

			if ((temp != null) && (temp.compareTo(name) == 0)) {
				got = true;
				pres = (short) (pres + 1);
				break;
			}
		}

		if (got) {
			// Bitmaps are dropped afterwards, and getImage reloads any that are still used.
			shortData[getObjectIndex(index) + 1] = pres;

			// flush everything

			clearImageCage(false);
		}
	}

	/**
	 * Reads field 2 + which of the object with this script id; ids of 0 or less return 0.
	 */
	public final short getAttribute(short index, byte which) {
		if (index > 0) {
			return (shortData[getObjectIndex(index) + 2 + which]);
		} else {
			return 0;
		}
	}

	public final void hideCursor() {
		cursor = false;
	}

	public final void showCursor() {
		cursor = true;
	}

	/**
	 * Plays only when a controller exists, its sound and GameSettings are enabled, game time has
	 * started, and the sound is not already playing.
	 */
	public final void playSoundIfAllowed(int name, int count) {
        if (gameState == null || !gameState.soundEnabled)
            return;
        
		// Play if sound is on and this sound is not already playing.
		
		if (globTime >= 0 && GameSettings.enabled) {
			if (!GameConfig.isPlaying(name))
			{
				GameConfig.play(name, count);
			}
		}
	}

	/**
	 * Resetting the time to 0 lets the idle sound restart at the next check in update.
	 */
	public static void stopSounds() {
		GameConfig.stopAll();
		idleSoundCurrentEvent = 0;
	}

	public static void stopSound(int sndNum) {
		GameConfig.stop(sndNum);
	}

	/**
	 * Returns null when the resource cannot be read; any other Exception frees all images and
	 * retries the load.
	 */
	private Image createImage(String name) {
		try {
			if (GameConfig.cacheImages) {
				Image image = (Image) imageCage.get(name);
				if (image == null) {
					image = Image.createImage(name);
					imageCage.put(name, image);
				}
				return image;
			}
			return Image.createImage(name);
		} catch (IOException e) {
			System.out.println("Unable to create Image: " + e + " " + name);
			return null;
		} catch (Exception e) {
			// Free all images and try again
			System.out.println("image creation error");
			clearAllImages();
			return createImage(name);
		}
	}

	/**
	 * Marks the entry as overridden so it can be told apart from entries loaded by
	 * loadLanguageStrings.
	 */
	public final void setString(int index, String name) {
		strings[index] = name;
		stringOverridden[index] = true;
	}

	public final void sendEvent(short index) {
		gameState.sendEvent(index);
	}

	/**
	 * Touch input is forwarded only after loading, once a controller exists.
	 */
	public final void pointerEvent(int touch, int x, int y) {
		if ((loadMode != 10) || gameState == null)
			return;

		gameState.handleInput(touch, x, y);
	}

	public final void reset() {
	}

	private void incrementAssets() {
		assetsLoaded ++;
	}

	/**
	 * Stops all sounds and blocks the idle sound until resumeGame, then passes code 16 to the
	 * controller; resume and restart pass 18 and 17.
	 */
	public final void pauseGame() {
		waitingForInput = true;
		GameConfig.stopAll();
		idleSoundCurrentEvent = 0;
		gameState.handleInput(16,0,0);
	}
	
	public final void resumeGame() {
		waitingForInput = false;

		gameState.handleInput(18,0,0);
	}
	
	public final void sendRestartEvent() {
		gameState.handleInput(17,0,0);
	}

	/**
	 * Takes the first free of ten page slots, makes it active and starts its timer; returns the
	 * 1-based slot number, or 0 when all are taken. The PageBar always gets 0L as its start value.
	 */
	public final short allocateMonster(Layer loadLocation, long startLocation, int x, int y, int step_hor, int step_ver, int step_airborn, int alignment) {
		for (int i = 0; i < 10; i++) {
			if (mons[i] == null) {
				mons[i] = new PageBar( loadLocation, 0L, x, y, step_hor, step_ver, step_airborn, alignment);
				mons[i].active = true;
				monsterLive = globTime;

				setMonster = (short) (i + 1);
				return (short) (i + 1);
			}
		}
		return 0;
	}

	/**
	 * Takes the first free of thirty effect slots and returns its 1-based number, or 0; it does
	 * not set setEffect, so the caller must.
	 */
	public final short allocateEffect() {
		for (int i = 0; i < 30; i++) {
			if (hnss[i] == null) {
				hnss[i] = new ChatLine(null);
				hnss[i].active = true;
				return (short) (i + 1);
			}
		}
		return 0;
	}

	public final void clearEffects() {
		for (int i = 0; i < 30; i++)
			hnss[i] = null;
	}

	/**
	 * Returns null for a null location; the leading slash makes getResourceAsStream treat the path
	 * as absolute.
	 */
	public static InputStream openStream(String location) {
		if (location != null) {
			// Resource paths need a leading slash
			if (location.charAt(0) != '/')
				location = "/" + location;
			System.out.println("load= " + location);
			return location.getClass().getResourceAsStream(location);
		}

		return null;
	}

	/**
	 * Drops bitmaps unused for more than 2000 ms of game time; their name offsets remain, so
	 * getImage can reload them. Recording lastGlobTime restarts the 20500 ms wait in paint.
	 */
	private void clearImageCage(boolean force) {
		for (int i = 0; i < numImages; i++) {
			if (images[i] != null) // if there is an image
			{
				// Check how old an image is, if its been around for a long time then remove it

				if ((globTime - imageLastUsed[i]) > 2000) {
					images[i] = null;
				}
			}
		}

		lastGlobTime = globTime;
	}

	private static String withLeadingSlash(String name) {
		if (name.charAt(0) != '/')
			name = "/" + name;
		return name;
	}

	/**
	 * Points image slot inx at the object at datinx, taking its name offset from +2 and its
	 * position from +3 and +4. Slot 3 writes its position to imageOffsets[6] and [7]. Replacement
	 * slots keep a null bitmap.
	 */
	public final void swapInImage(String name, int inx, int datinx) {

		try {
			// Check for replacement image

			if (imageReplacements[inx] > 0) {
				images[inx] = null;
			} else {
				name = withLeadingSlash(name);
				images[inx] = createImage(name);
			}

			imageNameOffsets[inx] = shortData[datinx + 2];

			if (imageLastUsed[inx] < globTime)
				imageLastUsed[inx] = globTime;
			imageEvents[inx] = (char) 0;

			inx = (short) (inx << 1);

			// Now copy down the position

			imageOffsets[inx] = shortData[datinx + 3];

			imageOffsets[inx + 1] = shortData[datinx + 4];

		} catch (Exception f) {

			System.out.println("SwapInImage error: " + name + " inx:" + inx + " sieinx:" + datinx + "\n" + f);
		}
	}

	/**
	 * Returns the slot's bitmap, loading it from its stored name plus .png when missing; each call
	 * marks the slot as used now so the cleanup keeps it.
	 */
	private Image getImage(int i) {
		if (i < 0) {
			return null;
		}

		// For any images being used, we set the global time here to stop them being removed when
		// the cage is cleaned.

		if (imageLastUsed[i] < globTime)
			imageLastUsed[i] = globTime;

		// Cached image?

		if (images[i] != null) {
			return (images[i]);
		}

		// Otherwise reload

		String newName = null;
		short inx = imageNameOffsets[i];

		// A zero-length name gives null without trying to load.
		if (byteData[inx] > 0) {
			newName = new String(byteData, (inx + 3), byteData[inx]);
		} else if (byteData[inx] < 0) {
			newName = new String(byteData, (inx + 3), -byteData[inx]);
		} else
			return null;

		try {
			if (imageReplacements[i] > 0) {
				images[i] = null;
			} else {
				newName = withLeadingSlash(newName);

				images[i] = createImage(newName + ".png");
				if (images[i] == null)
					throw new IOException(newName);
			}
		} catch (Exception ff) {
			int palpos;

			// On failure, a name containing _pal is built from the base image's bytes with the
			// .pal file read over their start; for example tiles_pal2 reads tiles.png, then
			// tiles_pal2.pal.
			if ((palpos = newName.indexOf("_pal")) != -1) {
				String sNewName = null;
				try {

					sNewName = newName.substring(0, palpos);

					// Base image data with the palette file read over its start

					InputStream is = openStream(sNewName + ".png");
			        DataInputStream dis = new DataInputStream(is);
			        
			        int available = dis.available();
			        byte[] pngImageData = new byte[available];
			        dis.read(pngImageData);
					
					is = openStream(newName + ".pal");
			         dis = new DataInputStream(is);
			         
			         dis.read(pngImageData);

					if (imageReplacements[i] > 0) {
						images[i] = null;
					} else {
						images[i] =
							Image.createImage(
							pngImageData,0,
								available );
					}

				} catch (Exception e2) {
					System.out.println("Unable to load Image4: " + sNewName + " " + e2);
				}
			}
		}

		// When the slot has an event offset, it is run through handler 21 with lastHandler set.
		if (imageEvents[i] != (char) 0) {
			lastHandler = true;
			eventObj[21].handle(imageEvents[i], (char) 0, this);
		}

		return (images[i]);
	}

	public final StringStore getStrings() {
		return StringStore.getInstance();
	}

	public final void setBusy(boolean flag) {
		gameState.busy = flag;
	}

	/**
	 * Returns the width and leaves the height in imageHeightCache. Indices from 0x1000 up select
	 * pre-measured entries: 0x1002 is entry 2, reading width and height from preMeasuredRects[10]
	 * and [11]. Replacement slots count as 20 by 20, and missing images as 0 by 0.
	 */
	public final short measureImage(int index) {
		if (index < 0) {
			imageHeightCache = 0;
			return 0;
		}

		// Pre-measured
		if (index >= 0x1000) {
			index -= 0x1000;
			index *= 4;
			imageHeightCache = preMeasuredRects[index + 3];
			return preMeasuredRects[index + 2];
		}

		// Replacement Image
		if (imageReplacements[index] > 0) {
			imageHeightCache = 20;
			return 20;
		}

		Image i = getImage(index);

		if (i != null) {
			imageHeightCache = (short) i.getHeight();
			return (short) i.getWidth();
		} else {
			imageHeightCache = 0;
			return 0;
		}
	}

	public final int getImageHeight(int i) {
		measureImage(i);
		return imageHeightCache;
	}

	public final int getImageWidth(int i) {
		return measureImage(i);
	}

	/**
	 * Indices from 0x1000 up draw part of a shared image, while lower indices draw a whole bitmap
	 * or, for replacement slots, render an object. For a rect at source (16, 0), size 16 by 16,
	 * drawn at (40, 10), the clip becomes 40, 10, 16, 16 and the image is drawn at (24, 10).
	 */
	public final void renderImage(Graphics g, int index, int x, int y) {
		Image i;
		
		if (index >= 0x1000) {
			index -= 0x1000;
			index *= 4;

			// preMeasuredImages holds 1-based slot numbers, so 1 is subtracted; an entry of 0
			// gives -1, which getImage returns as null.
			i = getImage(preMeasuredImages[index / 4] - 1);

			if (i != null) {
				int xx = x;
				int yy = y;
				int width = preMeasuredRects[index + 2];
				int height = preMeasuredRects[index + 3];

				// The rect is trimmed against the current clip's left and top edges, and its size
				// is limited to the clip's size.
				if (cpl_x > xx) {
					width -= (cpl_x - xx);
					xx = cpl_x;
				}

				if (cpl_y > yy) {
					height -= (cpl_y - yy);
					yy = cpl_y;
				}

				if (cpl_w < width) {
					width = cpl_w;
				}

				if (cpl_h < height) {
					height = cpl_h;
				}

				if (width > 0 && height > 0) {
					g.setClip(xx, yy, width, height);

					g.drawImage(i, (x - preMeasuredRects[index]), (y - preMeasuredRects[index + 1]), Graphics.LEFT | Graphics.TOP);

					g.setClip(cpl_x, cpl_y, cpl_w, cpl_h);
				}
			}

		} else {

			if (imageReplacements[index] > 0) {
				// Replacement Image
				short xof = cOffx;
				short yof = cOffy;

				// The replacement object renders shifted by (x, y), and the outer offsets are
				// restored afterwards.
				cOffx += x;
				cOffy += y;

				System.out.println("render replacement: " + index);
				renderObject(currig, toUnsigned(imageReplacements[index]));

				cOffx = xof;
				cOffy = yof;

			} else if (index >= 0) {
				i = getImage(index);

				if (i != null) {
					g.drawImage(i, x, y, Graphics.LEFT | Graphics.TOP);
				} else {
					System.out.println("Image " + index + " == NUL!!!!");
				}
			}
		}
	}

	// Format number with commas (1,000 etc), prefixed with string 14

	public final String formatNumber(int number) {
		// Digits are copied from the right with a comma after every three; 1234567 has 7 digits
		// and 2 commas, giving 1,234,567, and 123456 drops one comma because 6 divides by 3.
		String str = Integer.toString( number);
		int strLen = str.length();
		int commas = strLen / 3;
		
		if ((strLen % 3) == 0 && commas > 0) {
			commas--;
		}

		char[] digits = new char[strLen + commas];
		int ita = strLen + commas - 1, newLines = 0, bitsToEmit;

		for (bitsToEmit = strLen - 1; bitsToEmit >= 0; bitsToEmit--) {
			if (newLines++ < 3) {
				digits[ita--] = str.charAt(bitsToEmit);
			} else {
				digits[ita--] = ',';
				newLines = 0;
				// The index is moved back so the digit skipped when the comma was written is
				// copied on the next pass.
				bitsToEmit++;
			}
		}

		return strings[14] + new String(digits, 0, strLen + commas);
	}

	/**
	 * Keeps only the characters 0 to 9, so "1,234" gives 1234; a string with no digits makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public static int parseDigits(String str) {
		int strLen = str.length();
		char[] digits = new char[strLen];
		int numDigs = 0;

		for (byte i = 0; i < strLen; i++) {
			char c;

			if ((c = str.charAt(i)) >= '0' && c <= '9') {
				digits[numDigs++] = c;
			}
		}

		return Integer.parseInt(new String(digits, 0, numDigs));
	}

	// Save a file to RMS
	public static void saveRecord(ByteArrayOutputStream dataOut, String name) {
		// Keeps one record per store: the first save adds record 1 and later saves overwrite it;
		// failures are only logged.
		RecordStore rs = null;

		try {
			byte[] saveData = dataOut.toByteArray();

			rs = RecordStore.openRecordStore(name, true);

			if (rs.getNumRecords() == 0) {
				rs.addRecord(saveData, 0, saveData.length);
			} else {
				rs.setRecord(1, saveData, 0, saveData.length);
			}

			rs.closeRecordStore();
		} catch (Exception e) {
			System.out.println("failed to save file: " + name);
			e.printStackTrace();
		}
	}

	// Load a record from RMS
	public static byte[] loadRecordBytes(String name) {
		// Returns record 1, or null if the store is missing or any step fails.
		RecordStore rs = null;
		byte[] readData = null;

		try {
			rs = RecordStore.openRecordStore(name, false);
			readData = rs.getRecord(1);

			rs.closeRecordStore();
		} catch (Exception e) {
		}

		return readData;
	}

	// Load a record stream from RMS
	public static DataInputStream loadRecordStream(String name) {
		// Wraps record 1 in a stream, or returns null on failure; the store is closed before the
		// stream is returned.
		RecordStore rs = null;
		byte[] readData = null;
		DataInputStream stream;

		try {
			rs = RecordStore.openRecordStore(name, false);
			readData = rs.getRecord(1);

			rs.closeRecordStore();

			stream = new DataInputStream(new ByteArrayInputStream(readData, 0, readData.length));
		} catch (Exception e) {
			System.out.println("failed to load file: " + name);
			e.printStackTrace();
			stream = null;
		}

		try {
			if (rs != null)
				rs.closeRecordStore();
		} catch (Exception e) {
		}

		return stream;
	}

	// Delete an RMS stream
	public static void deleteRecord(String name) {
		// Errors, such as a missing store, are ignored.
		try {
			RecordStore.deleteRecordStore(name);
		} catch (Exception e) {
		}
	}

	/**
	 * Adds up screen-width and item-width terms for each set bit; with s_width 240, w 60 and bits
	 * 0x0001 and 0x0800, the result is 120 - 30 = 90.
	 */
	public static short horizontalOffset(short align, short w) {
		short ret = 0;

		if ((align & 0x0002) != 0) {
			ret += s_width;
		}

		if ((align & 0x1000) != 0) {
			ret -= w;
		}

		if ((align & 0x0200) != 0) {
			ret -= s_width;
		}

		if ((align & 0x0001) != 0) {
			ret += (s_width >> 1);
		}

		if ((align & 0x0800) != 0) {
			ret -= (w >> 1);
		}

		if ((align & 0x0100) != 0) {
			ret -= (s_width >> 1);
		}

		if ((align & 0x0020) != 0) {
			ret += w;
		}

		if ((align & 0x0010) != 0) {
			ret += (w >> 1);
		}

		return ret;
	}

	/**
	 * Same scheme on the screen height; with s_height 320, w 20 and bits 0x0008 and 0x4000, the
	 * result is 320 - 20 = 300.
	 */
	public static short verticalOffset(short align, short w) {
		short ret = 0;

		if ((align & 0x0008) != 0) {
			ret += s_height;
		}

		if ((align & 0x4000) != 0) {
			ret -= w;
		}

		if ((align & 0x0400) != 0) {
			ret -= s_height;
		}

		if ((align & 0x0004) != 0) {
			ret += (s_height >> 1);
		}

		if ((align & 0x2000) != 0) {
			ret -= (w >> 1);
		}

		if ((align & 0x0080) != 0) {
			ret += w;
		}

		if ((align & 0x0040) != 0) {
			ret += (w >> 1);
		}

		return ret;
	}

	/**
	 * Scales in proportion to the screen height against 273; with s_height 320, 100 becomes 32000
	 * / 273 = 117 after integer division.
	 */
	public static int scaleByHeight(int iii) {
		return ((iii * s_height) / 273);
	}

	public static void releaseSounds() {
		GameConfig.release();
	}

	/**
	 * Empties every image slot and releases GameConfig resources; unless GameConfig.fastRelease is
	 * set, it then sleeps 1 ms.
	 */
	public final void clearAllImages() {
		System.out.println("clearAllImages");

		if (images != null) {
			for (int x = 0; x < images.length; x++) {
				images[x] = null;
			}
		}
		GameConfig.release();

		if (!GameConfig.fastRelease) {
			try {
				Thread.sleep(1);
			} catch (Exception e) {

			}
		}
	}
}
