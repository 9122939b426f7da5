/*
 * Runs a MIDP game engine on a packed data file: update() loads it in steps (raw tables, strings,
 * sound, font and image entries, then the GameState) while paint() draws only a progress bar. From
 * state 0x0a on, paint renders the object tree rooted at data index 260 and sets frameReady, and
 * the next update advances game time, runs queued event slots and updates the current screen.
 * Objects and events are entries of the inherited short array data, reached from ids through
 * idToIndex; the low byte of an entry's first word picks its renderer or event handler. startLevel
 * must run before the first update.
 */
package com.meldador.engine;

import com.meldador.OMApp;
import com.meldador.engine.core.GameConstants;
import com.meldador.engine.core.events.BackgroundColorEvent;
import com.meldador.engine.core.events.BoxColorEvent;
import com.meldador.engine.core.events.BoxFlagsEvent;
import com.meldador.engine.core.events.ClearStageEvent;
import com.meldador.engine.core.events.EventHandler;
import com.meldador.engine.core.events.GotoPathEvent;
import com.meldador.engine.core.events.LineFlagsEvent;
import com.meldador.engine.core.events.LineWidthEvent;
import com.meldador.engine.core.events.LoadImageEvent;
import com.meldador.engine.core.events.MeterValueEvent;
import com.meldador.engine.core.events.ReservedEvent;
import com.meldador.engine.core.events.ScaleEvent;
import com.meldador.engine.core.events.SetDepthEvent;
import com.meldador.engine.core.events.SetOriginEvent;
import com.meldador.engine.core.events.SpriteAnimEvent;
import com.meldador.engine.core.events.TableHoleWidthEvent;
import com.meldador.engine.core.events.TableQuotaEvent;
import com.meldador.engine.core.events.TestStageEvent;
import com.meldador.engine.core.events.TouchSpotEvent;
import com.meldador.engine.core.events.WaitEvent;
import com.meldador.engine.render.BoxRenderer;
import com.meldador.engine.render.CardsRenderer;
import com.meldador.engine.render.CenteredImageRenderer;
import com.meldador.engine.render.CircleRenderer;
import com.meldador.engine.render.FilledRectRenderer;
import com.meldador.engine.render.LineRenderer;
import com.meldador.engine.render.MultiImageRenderer;
import com.meldador.render.Renderer;
import com.meldador.engine.render.SpriteRenderer;
import com.meldador.engine.render.TableRenderer;
import com.meldador.engine.render.TableTileRenderer;
import com.meldador.wheel.GameState;
import com.meldador.game.holdem.ActionQueue;
import com.meldador.holdem.CommandMessage;
import com.meldador.game.round.RoundController;
import com.meldador.game.round.TourneyFlow;
import com.meldador.settings.Settings;
import com.meldador.ui.GameCanvas;
import com.meldador.ui.Sprite;
import com.meldador.widget.BitmapFont;
import com.meldador.widget.InputField;
import com.meldador.widget.Layer;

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
 * Holds all engine state in one object; the constructor records itself in the static instance,
 * which other classes reach through getInstance.
 */
public final class GameActivity extends GameConstants
{
    /**
     * Size in pixels of the loading bar that paint draws, centred horizontally, while state is
     * below 0x0a.
     */
    private static final int PROGRESS_BAR_WIDTH = 100;
    private static final int PROGRESS_BAR_HEIGHT = 10;
    public static GameActivity instance = null;
    /**
     * Last Graphics handed to paint; drawImageAt passes it to renderObject when it draws a
     * replacement object instead of an image.
     */
    private static Graphics graphics = null;
    private static int statusFlags = 0;
    private static boolean loadingDone = false;
    private static boolean initDone = false;
    public static short screenWidth;
    public static short screenHeight;
    private static short marginX = 42; 
    private static short marginY = 52;
    /**
     * Offsets set by paint before each frame from the current screen; drawImageAt adds a draw
     * position to them for the duration of a replacement render and then restores them.
     */
    public short cameraX;
    public short cameraY;
    /**
     * Clip rectangle reset to the full screen at the start of each paint; drawImageAt narrows the
     * real clip for one image-set draw and then restores it from these fields.
     */
    public short clipX;
    public short clipY;
    public short clipWidth;
    public short clipHeight;
    public BitmapFont[] fonts = null; 
    /**
     * Number of image entries, taken from data[258] when loadData first runs; the image arrays are
     * sized one larger than this.
     */
    public short imageCount=0;
    private short fontCount = 0;
    private short soundCount = 0;
    /**
     * Key state: pendingKeyCode and pendingKeyParam hold the last remapped key sent to the screen
     * flow, and hasPendingKey is set by keyPressed and cleared again by every running update.
     */
    public boolean needsRedraw = false;
    public char lastKey = 0;
    private char pendingKey=0;
    public short scrollX = 0;
    public short scrollY = 0;
    private short loadWaitMax = 1000; 
    private short loadStep = 0; 
    /**
     * gameTime of the last key press or timer creation; update calls onIdle on the active timer
     * once 2000 ms pass beyond it, but only while it is above zero.
     */
    private int lastActivityTime = 0; 
    private static boolean quitting = false;
    private boolean frameReady = false;
    private boolean running;
    private boolean gamePaintedOnce;
    private boolean pointerPressed = false;
    private int pendingKeyCode = 0;
    private int pendingKeyParam = 0;
    private boolean hasPendingKey = false;
    private int holdTime = 0;
    private int repeatCount = 0;
    private boolean eventFiredA = false;
    private boolean eventFiredB = false;
    private boolean eventFiredC = false;
    private boolean eventFiredD = false;
    private boolean eventFiredE = false;
    private boolean eventFiredF = false;
    /**
     * Setting this makes the next update mark the engine as quitting and ask the GameCanvas to
     * quit.
     */
    public boolean paused = false;
    /**
     * Queue of data indexes of events waiting to be evaluated, at most 150. eventSlotDone marks
     * slots already handled in the current frame, and maxEventSlot is the highest slot ever
     * filled; it bounds the per-frame loops and is never lowered.
     */
    private char[] eventSlots = new char[150];
    private boolean[] eventSlotDone = new boolean[150];
    private short maxEventSlot = 0;
    /**
     * Lookup tables filled by startLevel; the slot number is the type byte in the low 8 bits of an
     * object's or event's first data word.
     */
    private Renderer[] renderers = new Renderer[11];
    private EventHandler[] eventHandlers = new EventHandler[37];
    public GameState world = null;
    /**
     * 1-based handles into timers and layers; 0 means no input field or layer receives keys.
     */
    public short activeTimer = 0;
    public short activeLayer = 0;
    private char[] eventSlotsCopy = new char[150];
    private int pendingCount = 0;
    private int pendingIndex = 0;
    public InputField[] timers;
    public Layer[] layers;
    /**
     * paint copies these into activeTimer and activeLayer after rendering and then resets them to
     * 0, so a timer or layer stays active across frames only if it is requested again before the
     * next paint finishes.
     */
    public short pendingTimer = 0;
    public short pendingLayer = 0;
    /**
     * progress counts loading steps against progressMax for the loading bar; loadPhase is the byte
     * offset in byteData of the next asset entry to read.
     */
    private int progress = 0; 
    private int progressMax = 400;  
    private int loadPhase = 0;   
    /**
     * Loading step 0 to 4, advanced by update; 0x0a means loading is finished and the game loop
     * runs.
     */
    private char state = 0;
    private int imageLoadIndex = 0; 
    private int fontLoadIndex = 0; 
    private int soundLoadIndex = 0; 
    private String dataPath;         
    private Sprite hourglassImage;
    private boolean logFrame = false;
    private static int staticCounter = 0;
    private static boolean staticFlag = false; 
    private static long staticTime = 0;
    private static int waitIconX = 50;
    private String[] soundNames; 
    private static String[] languages = {"english", "french", "italian", "german", "spanish"};
    /**
     * Used as the sound index passed to GameConfig.play and pollService when update restarts the
     * background sound.
     */
    private int defaultFontIndex = 18;
	public  boolean soundOn = false;
	/**
	 * System time after which update restarts the background sound; 0 or -1 makes the restart due
	 * on the next eligible update.
	 */
	private static long lastSoundTime = -1;
	private boolean pausedByUser = false;
	private boolean waitingFlag = false; 
	private boolean showHourglass =false;
	public short textHeight = 0;
	/**
	 * Name-to-Image map used by loadImage only when GameConfig.cacheImages is set; clearing the
	 * images array does not empty it.
	 */
	private Hashtable imageCache = new Hashtable();

    public GameActivity()
    {
        instance = this;
        gamePaintedOnce = false;
        running = true;
        progressMax = 400;
        progress = 0;
        state = 0;
        loadPhase = 0;
        imageLoadIndex = 0;
        fontLoadIndex = 0;
        soundLoadIndex = 0;
        // byteData starts with four header bytes (two length bytes, then the font count and the
        // sound count), so asset entries begin at offset 4.
        loadPhase = 4;
        hourglassImage = new Sprite("/png/hourglass.png");
    }

    /**
     * @return GameActivity.
     */
    public static GameActivity getInstance() {
        return instance;
    }

    /**
     * Prepares a level: empties the event queue, records the screen size and resource path, and
     * rebuilds the handler and renderer tables. It only sets up tables; the data file itself is
     * read by later update calls, so this must come before them.
     */
    public final void startLevel(String filePath, String baseUrl, int w, int h)
    {
        for (int i = 0; i < 150; i++)
        {
            eventSlots[i] = 0;
            eventSlotsCopy[i] = 0;
        }
        screenHeight = (short)h;
        screenWidth = (short)w;
        for (int i = 0; i < 11; i++)
            renderers[i] = null;
        for (int i = 0; i < 37; i++)
            eventHandlers[i] = null;
        dataPath = filePath;
        // Each call adds one step to the loading bar, out of 400.
        incrementProgress();
        transitionFrom = 0;
        transitionTo = 0;
        incrementProgress();
        incrementProgress(); 
        // Event slots 0, 9, 11, 21 to 31 and 33 to 36 get no handler here and stay null.
        eventHandlers[0] = null;
        eventHandlers[1] = new SetDepthEvent();
        eventHandlers[2] = new GotoPathEvent();
        eventHandlers[3] = new SetOriginEvent();
        eventHandlers[4] = new ScaleEvent();
        eventHandlers[5] = new BoxFlagsEvent();
        eventHandlers[6] = new LineFlagsEvent();
        eventHandlers[7] = new BackgroundColorEvent();
        eventHandlers[8] = new TableHoleWidthEvent();
        eventHandlers[10] = new TableQuotaEvent();
        eventHandlers[12] = new LineWidthEvent();
        eventHandlers[13] = new WaitEvent();
        eventHandlers[14] = new MeterValueEvent();
        eventHandlers[15] = new ClearStageEvent();
        eventHandlers[16] = new TouchSpotEvent();
        eventHandlers[17] = new SpriteAnimEvent();
        eventHandlers[18] = new LoadImageEvent();
        eventHandlers[19] = new ReservedEvent();
        eventHandlers[20] = new BoxColorEvent();
        eventHandlers[32] = new TestStageEvent();
        renderers[0] = null;
        renderers[1] = new TableTileRenderer();
        renderers[2] = new LineRenderer();
        renderers[3] = new CircleRenderer();
        renderers[4] = new BoxRenderer();
        renderers[5] = new CenteredImageRenderer();
        renderers[6] = new MultiImageRenderer();
        renderers[7] = new TableRenderer();
        renderers[8] = new CardsRenderer();
        renderers[9] = new FilledRectRenderer();
        renderers[10] = new SpriteRenderer();
        // Ten input-field slots and thirty layer slots, handed out first-free by addTimer and
        // allocateLayer.
        timers = new InputField[10];
        for (int i = 0; i < 10; i++)
            timers[i] = null;
        activeTimer = 0;
        layers = new Layer[30];
        for (int i = 0; i < 30; i++)
            layers[i] = null;
        activeLayer = 0;
    }

    /**
     * Loads the first language file and copies strings 0 to 831 into the inherited strings table;
     * slot 832 is allocated but not filled here.
     */
    private void loadStrings()
    {
    	 GameConfig.loadLanguage(OMApp.instance, "/language", GameConfig.languageFiles[0], -1);
    	 strings = new String[833];
         stringChanged = new boolean[833];
         for (int i = 0; i < 832; i++) {
             strings[i] = GameConfig.readString(i);
             stringChanged[i] = false;
         }
         // Placeholders are patched after the copy through setString, which also flags the entry
         // as changed: {more} gets GameConfig.moreLabel, {cards} and {touch} are removed, and
         // "1.0.0" is replaced by the MIDlet-Version application property.
         setString(824, GameConfig.replace("{more}", GameConfig.moreLabel, GameConfig.getText((short) 824)));
         setString(825, GameConfig.replace("{more}", GameConfig.moreLabel, GameConfig.getText((short) 825)));
         setString(373, GameConfig.replace("{cards}", "", GameConfig.getText((short) 373)));
         setString(368, GameConfig.replace("{touch}", "", GameConfig.formatText(GameConfig.getText((short) 368))));
         setString(374, GameConfig.replace("1.0.0", GameConfig.getAppProperty(OMApp.instance, "MIDlet-Version"), GameConfig.getText((short) 374)));
    }

    /**
     * Reads up to 50 asset entries from byteData per call, starting at loadPhase, and returns 1
     * once byteData is used up or every image entry has been indexed. Entries are consumed in a
     * fixed order: the first soundCount become sound names, the next fontCount become fonts, the
     * rest become image slots.
     */
    private int loadData(boolean init)
    {
        int space = 0;

        // Only the first call reads the counts and allocates the per-asset arrays; later calls
        // continue from the saved loadPhase and load indexes.
        if (init)
        {
            fontCount = (short)byteData[2]; 
            soundCount = (short)byteData[3]; 
            imageCount = data[258];

            images = new Image[imageCount + 1];
            imageNameOffsets = new short[imageCount + 1];
            imageLastUsed = new int[imageCount + 1];
            imageEvents = new char[imageCount + 1];
            fonts = new BitmapFont[fontCount + 1]; 
            soundSoundNamesInit();
        }

        String name = null;
        // Caps the work per call so the loading bar can be repainted between batches.
        int countToLoad = 50;     
        int zIndex = 0;

        try
        {
            // entries are loaded in order: sounds first, then fonts, then images
            while (loadPhase < byteDataLength && imageLoadIndex < imageCount)
            {
                if (countToLoad > 0)
                {
                    countToLoad--;
                    // An entry is a length byte n followed by two more bytes and then n name
                    // bytes; a length of zero or below leaves the entry without a name and its
                    // image name offset at 0.
                    if (byteData[loadPhase] > 0)
                    {
                         name = new String(byteData, loadPhase + 3, byteData[loadPhase]);
                        zIndex = loadPhase;
                    }
                    else
                    {
                    	name = null;
                    	zIndex = 0;
                    }
                    incrementProgress();

                    if (soundCount > 0)
                    {
                        try
                        {
                            if (name != null)
                            {
                                // space records that at least one sound name was stored during
                                // this call, which triggers the sound registration after the loop.
                                soundNames[soundLoadIndex] = (name);
                                space = 1;
                            }
                            soundCount--;
                            soundLoadIndex++;
                        }
                        catch (NullPointerException ex2)
                        {
                           System.out.println(new StringBuffer().append("error loading sound ").append(name).append(" ").append(ex2).toString());
                        }
                    }
                    else if (fontCount > 0)
                    {
                        if (name != null)
                        {
                            try
                            {
                                // A leading @ makes an empty font from BitmapFont.create(null,
                                // null); other names are loaded from name plus ".lf".
                                if (name.startsWith("@"))
                                {
                                    name = name.substring(1, name.length());
                                   fonts[fontLoadIndex] = BitmapFont.create(null, null);
                                }
                                else
                                {
                                	fonts[fontLoadIndex] = BitmapFont.load((new StringBuffer()).append(name).append(".lf").toString());
                                
                                }
                            }
                            catch (Exception exr)
                            {
                                System.out.println(new StringBuffer().append("Unable to load Font: ").append(name).append(" ").append(exr).toString());
                            }
                        }
                        else
                        	fonts[fontLoadIndex] = null;
                        fontCount--;
                        fontLoadIndex++;
                    }
                    else
                    {
                        // Images are not decoded here: each slot keeps the byte offset of its name
                        // so getImage can load it on first use, and the image itself starts out
                        // null.
                        imageNameOffsets[imageLoadIndex] = (short)zIndex;
                        imageLastUsed[imageLoadIndex] = 0;
                        imageEvents[imageLoadIndex] = 0;
                        if (name != null)
                        {
                            try
                            {
                                if (name.startsWith("@"))
                                {
                                    name = name.substring(1, name.length());                                   
                                    images[imageLoadIndex] = null;
                                }
                                else                                
                                	images[imageLoadIndex] = null;
                            }
                            catch (Exception tex)
                            {
                                System.out.println(new StringBuffer().append("Unable to load Image1: ").append(name).append(" ").append(tex).toString());
                            }
                        }
                        else
                            images[imageLoadIndex] = null; 
                        imageLoadIndex++;
                    }

                    // Advances past the entry: a length byte of 5 at offset 4 puts the name at 7
                    // to 11 and the next entry at 12; a zero length advances 3 bytes; a negative
                    // length -n advances n + 3.
                    if (byteData[loadPhase] >= 0)
                        loadPhase = loadPhase + byteData[loadPhase] + 3;
                    else if (byteData[loadPhase] == 0)
                        loadPhase++;
                    else
                        loadPhase = loadPhase + -byteData[loadPhase] + 3;
                }
                else
                    break;
            }
        }
        catch (Exception e)
        {
            System.out.println(new StringBuffer().append("Unable to load Image2: ").append(name).append(" ").append(e).toString());
        } 

        // Registers every stored sound name with GameConfig, appending ".mid" where missing; names
        // containing "phth_theme" get loop false, all others loop true.
        if(soundNames!=null && space==1){   			
   			new StringBuffer().append("mSoundNames:").append(soundNames[0]).toString();
   			boolean[] loop=new boolean[soundNames.length];
        	for(int i=0;i < loop.length; i++){
    			new StringBuffer().append("mSoundNamessss:").append(soundNames[i]).toString();
        		if(soundNames[i]!=null){
        			if(soundNames[i].indexOf(".mid")<0){
        				soundNames[i]=new StringBuffer().append(soundNames[i]).append(".mid").toString();
        			}
        			if(soundNames[i].indexOf("phth_theme")>=0){
        				loop[i]=false;
        			}else{
        				loop[i]=true;
        			}
        		}
        	}
        	GameConfig.loadSounds(soundNames, loop);
        }
        return (loadPhase >= byteDataLength || imageLoadIndex >= imageCount) ? 1 : 0;
    }

    /**
     * Must run before loadData counts soundCount down, since the array is sized from it.
     */
    private void soundSoundNamesInit()
    {
        soundNames = new String[soundCount];
    }

    /**
     * Releases any loaded image whose last use is more than 2000 ms of game time ago; getImage
     * reloads it when next drawn.
     */
    private void trimImageCache(boolean forceAll)
    {
        for (int inx = 0; inx < imageCount; inx++)
        {
            if (images[inx] != null && (gameTime - imageLastUsed[inx]) > 2000)
                images[inx] = null;
        }
        lastTrimTime = gameTime;
    }

    private int transitionFrom;
    private int transitionTo;

    /**
     * Draws one frame. Until loading ends it shows only the loading bar; afterwards it sets the
     * camera from the current screen, renders the object tree, releases images not touched in this
     * frame and sets frameReady so update may advance.
     */
    public final void paint(Graphics g)
    {
    	  GameActivity.graphics = g;
          long startTime =java.lang.System.currentTimeMillis();
          clipX = 0;
          clipY = 0;
          clipWidth = screenWidth;
          clipHeight = screenHeight;

          g.setClip(clipX, clipY, clipWidth, clipHeight);

          // Runs the age-based trim at most once per 20500 ms of game time.
          if ((gameTime - lastTrimTime) > 20500)
              trimImageCache(false);
          if (state != 0x0a)
          {
              int progressPct = progress;
              if (progressPct > progressMax) 
                  progressPct = progressMax;

              // For a 240 by 320 screen the bar sits at x 70, y 285; with progress 200 of 400 the
              // green fill is 50 pixels wide.
              int minBar = (screenWidth - PROGRESS_BAR_WIDTH) >> 1;
              int sizeBar = screenHeight - 35;              
              int fillBar = ((progressPct * PROGRESS_BAR_WIDTH) / progressMax);
              g.setColor(0x000000); 
              g.fillRect(minBar, sizeBar, PROGRESS_BAR_WIDTH, PROGRESS_BAR_HEIGHT);
              g.setColor(0x00ff00); 
              g.fillRect(minBar, sizeBar, fillBar, PROGRESS_BAR_HEIGHT);
              g.setColor(0xffffff); 
              g.drawRect(minBar, sizeBar, PROGRESS_BAR_WIDTH,PROGRESS_BAR_HEIGHT);
              return;
          }
          if (state == 0x0a)
          {
              GameActivity.graphics = g;
              int menuOpen = 0;
              int tableOn = 0;
    		    int stageCount = 2;
    		   
              try
              {
                      try
                      {
                    	  // The current screen is tested as a RoundController and then as a
                    	  // TourneyFlow; a ClassCastException or null screen is caught and lowers
                    	  // stageCount, so with neither type the camera stays at 0.
                    	  if (!((RoundController)world.screenManager.current).menuOpen)
                    		  menuOpen = 1;
                    	  else
                    		  tableOn = 1;
                      }
                      catch (Exception exc)
                      {
                    	  stageCount--;
                      }
                      
                      try
                      {
                          if (!((TourneyFlow)world.screenManager.current).table.visible)
                        	  menuOpen = 1;
                          else
                        	  tableOn = 1;
                      }
                      catch (Exception exc)
                      {
                    	  stageCount--;
                      }
                      
                      if (menuOpen != 0 && stageCount !=0)
                      {
                    	  // The camera is moved by minus the fields at +2 and +3 of the object
                    	  // with id 93, the vertical one scaled by ScaleByHeight.
                    	  cameraX = (short)(0 - data[getIndexForId((short) 93) +2]);
                          cameraY = (short)(0 - ScaleByHeight(data[getIndexForId((short) 93) +3]));
                      }
                      else
                      {
                          cameraX = 0;
                          cameraY = 0;
                      }
                      if (tableOn != 0)
                      {
                    	  // When the screen reports the table as shown, both position fields of
                    	  // the object with id 1054 are zeroed.
                    	  data[getIndexForId((short) 1054)+2] = 0;
                    	  data[getIndexForId((short) 1054)+3] = 0;
                      }
              }
              catch (Exception exc)
              {
                  cameraX = 0;
                  cameraY = 0;
              }

              // Index 260 is the root of the object tree, directly after the header words
              // data[256] to data[259] written by the loader.
              renderObject(g, 260); 
              int removeImages = 0;
              // getImage stamps an image with the current gameTime when it is drawn, so any image
              // still holding an older stamp was not drawn this frame and is dropped; GameConfig
              // then frees memory.
              for (int i = 0; i < imageCount; i++)
              {
                  if (imageLastUsed[i] < gameTime)
                  {
                      if (images[i] != null)
                      {
                          images[i] = null;
                          removeImages = 1;
                      }
                  }
              }
              if (removeImages != 0)
                  flushSounds();
              // Lets the next update run one frame of game logic; update clears it again.
              frameReady = true;
               activeTimer = pendingTimer;
               activeLayer = pendingLayer;
              pendingLayer = 0;
              pendingTimer = 0;
              if(showHourglass){
            	  	Sprite hourglass = hourglassImage;
					int x = screenWidth/2-hourglass.width/2;
					int y = screenHeight/2-hourglass.height/2;
					if(hourglass.image != null)
						Sprite.drawRegion(g, hourglass.image, 0, 0 * hourglass.height, hourglass.width, hourglass.height, x, y);
              }
          }
    }

    public final void renderObject(Graphics g, int stageInx)
    {
        int renderType = data[stageInx] & 0x00ff;
        if (renderType >= 1 && renderType < 11)
        {
            renderers[renderType].drawItem(g, stageInx, this);
        }
        else
            System.out.println(new StringBuffer().append("!!!!!! Invalid render type on handle:").append(renderType).append(" inx:").append(stageInx).toString());
    }

    /**
     * Called once per frame. While loading it performs one loading step and returns; once running
     * it waits for a finished paint, advances game time, runs queued events, handles the idle
     * timer and background sound, and updates the current screen.
     */
    public final void update()
    {
    	 long startTime = java.lang.System.currentTimeMillis();
         // A paused engine becomes quitting; gamePaintedOnce guards the quit request so
         // GameCanvas.quit is called only once.
         if(paused==true){
         	quitting=true;
         	if(!gamePaintedOnce){
         		GameCanvas.getInstance().quit();
         		gamePaintedOnce=true;
         	}
         	return;
         }
        if (quitting || GameCanvas.current.suspended)
            return;
       if (state != 0x0a)
       {
    	   pendingKeyCode = 0;
           pendingKeyParam = 0;
           hasPendingKey = false;
           eventFiredB = false;
           eventFiredC = false;
           eventFiredD = false;
           eventFiredE = false;
           eventFiredA=false;
           pendingKeyCode = 0;
           pendingKeyParam = 0;
           hasPendingKey = false;
           eventFiredB = false;
           eventFiredC = false;
           eventFiredD = false;
           eventFiredE = false;
          
        switch (state)
        {
               case 0:                
                    String filePath = dataPath;
                    try
                    {
                        DataInputStream dis = null;
                        int namepos, totalLen;
                        // The data file is a series of big-endian tables: a count and array size
                        // for data, the data shorts, the id map, image-set indexes and rectangles,
                        // byte data, image offsets, image replacements, save locations and
                        // optional debug data.
                        InputStream fis = openResource(filePath);
                        dis = new DataInputStream(fis);
                        System.out.println(new StringBuffer().append("Reading data from ").append(filePath).toString());

                        {
                            int justRead; 
                            char shortCount = toUnsigned(dis.readShort());
                            char maxShortInx = toUnsigned(dis.readShort());
                            System.out.println(new StringBuffer().append("Read short data: ").append((int) shortCount).append(" max short data: ").append((int) maxShortInx).toString());
                            // data is sized by the second header value, but only shortCount
                            // entries are read; data[256] stores that count.
                            data = new short[maxShortInx];
                            dataLength = shortCount;
                            data[256] = toSigned(dataLength);
                            // One shared buffer of 131072 bytes holds each table while it is
                            // decoded; shortCount is at most 65535, so its 131070 bytes fit.
                            byte[] buffer = new byte[131072];
                            dis.readFully(buffer, 0, shortCount <<1);
                            justRead = 0;
                            for (int i = 0; i < shortCount; ++i)
                            {
                            	 // Builds a signed short from two bytes with the low byte treated
                            	 // as unsigned: bytes 0x01 and 0xF0 give 256 + 256 - 16 = 496.
                            	 int hi = buffer[justRead++] << 8;
                                 byte low = buffer[justRead++];
                                 if (low < 0)
                                     data[i] = (short)(hi + 256 + low);
                                 else
                                     data[i] = (short)(hi + low);
                            }
                            // data[257] holds the format version; a mismatch is logged 100 times
                            // but loading continues.
                            if (data[257] != 302) 
                            {
                                for (int i = 0; i < 100; i ++)
                                    System.out.println(new StringBuffer().append("!!!!! ERROR !!!!! My version (302) is not the same as the compiled ddl files (").append(data[257]).append(")").toString());
                            }
                            else
                                System.out.println("DDL Version 302");
                            
                            char readLen = toUnsigned(dis.readShort());
                            System.out.println(new StringBuffer().append("Read id data: ").append((int) readLen).toString());
                            // Entry 0 of idToIndex stays 0 and ids 1 to readLen - 1 are decoded; a
                            // high byte with its top bit set is combined by a separate formula,
                            // otherwise the pair is a plain unsigned big-endian value.
                            idToIndex = new char[readLen];
                            idCount = readLen;
                            idToIndex[1] = readLen; 
                            dis.read(buffer, 0, (readLen - 1) << 1);
                            justRead = 0;
                            for (int i = 1; i < readLen; ++i)
                            {
                                int hi = buffer[justRead++];

                                if (hi < 0)
                                {
                                    hi = (hi + 256) << 8;
                                    byte low = buffer[justRead++];
                                    if (low < 0)
                                        idToIndex[i] = (char)(32511 - hi - low);
                                    else
                                        idToIndex[i] = (char)(32767 - hi - low);
                                }
                                else
                                {
                                    hi <<= 8;
                                    byte low = buffer[justRead++];
                                    if (low < 0)
                                        idToIndex[i] = (char)(hi + 256 + low);
                                    else
                                        idToIndex[i] = (char)(hi + low);
                                }
                            }
                           
                            // data[259] is the number of image sets; each has one image number
                            // (1-based) in imageSetImages and four shorts in imageSetRects, which
                            // drawImageAt uses as source x, y, width and height.
                            imageSetImages = new short[data[259]];
                            dis.read(buffer, 0, data[259] << 1);
                            justRead = 0;
                            for (int i = 0; i < data[259]; ++i)
                            {
                            	int hi = buffer[justRead++] << 8;
                                byte low = buffer[justRead++];
                                if (low < 0)
                                    imageSetImages[i] = (short)(hi + 256 + low);
                                else
                                    imageSetImages[i] = (short)(hi + low);
                            }
                            readLen =(char)( data[259] << 2);
                           
                            imageSetRects = new short[readLen];
                            
                            dis.read(buffer, 0, readLen<<1);                            
                            justRead = 0;
                            for (int i = 0; i < readLen; ++i)  
                            {
                            	int hi = buffer[justRead++] << 8;
                                byte low = buffer[justRead++];
                                if (low < 0)
                                    imageSetRects[i] = (short)(hi + 256 + low);
                                else
                                    imageSetRects[i] = (short)(hi + low);
                            }
                            
                            int firstByte = dis.read();
                            int secondByte = dis.read();
                            // The byte-data length combines its two bytes with a 7-bit shift: 3
                            // and 10 give 3 * 128 + 10 = 394. Those two bytes are also kept as
                            // byteData[0] and byteData[1], and the rest is read from offset 2.
                            readLen = toUnsigned((short)((firstByte<<7)+secondByte));
                            System.out.println(new StringBuffer().append("Read byte data: ").append((int) readLen).toString());
                            byteData = new byte[readLen];
                            byteDataLength = readLen;
                            byteData[0] = (byte)firstByte;
                            byteData[1] = (byte)secondByte;
                            
                            namepos = 2;
                            totalLen = readLen;
                            dis.read(byteData, namepos, totalLen-namepos);
                           
                            firstByte = dis.read();
                            secondByte = dis.read();
                            System.out.println(new StringBuffer().append("FirstByte: ").append(firstByte).append(" SecondByte: ").append(secondByte).toString()); 
                            System.out.println(new StringBuffer().append("Read ImageOff data: ").append((int) readLen).toString());
                            // Here the two bytes combine in the other order, second byte shifted,
                            // and 2 is added; imageOffsets[0] and [1] stay 0 and entries from 2 on
                            // are read.
                            readLen=(char)((toUnsigned((short)((secondByte<<7)+firstByte)))+2);
                            imageOffsets = new short[readLen+2];
                            imageOffsets[0]=0;
                            imageOffsets[1]=0;
                            dis.read(buffer, 0, ((readLen-2)<<1));
                            justRead = 0;
                            for (int i = 2; i < readLen; ++i)
                            {                            
                                int hi = buffer[justRead++] << 8;
                                byte low = buffer[justRead++];                                
                                if (low < 0)
                                    imageOffsets[i] = (short)(hi + 256 + low);
                                else
                                    imageOffsets[i] = (short)(hi + low);
                            }
                            
                            // imageReplacements gets half as many entries as imageOffsets; entry 0
                            // stays 0 and the rest hold data indexes of objects drawn in place of
                            // an image.
                            readLen = (char)(readLen >> 1);
                            imageReplacements = new short[readLen+2];
                            
                            imageReplacements[0]=0;  //Imagereplacements start with 1
                     
                            dis.read(buffer, 0, ((readLen-1)<<1));
                            justRead = 0;
                            for (int i = 1; i < readLen; ++i)  //Imagereplacements start with 1
                            {
                                int hi = buffer[justRead++] << 8;
                                byte low = buffer[justRead++];
                             
                                if (low < 0)
                                    imageReplacements[i] = (short)(hi + 256 + low);
                                else
                                	imageReplacements[i] = (short)(hi + low);
                            }

                            System.out.println(new StringBuffer().append("read ").append(readLen-1).append(" ImageReplacements").append(" NumImages:").append(imageCount).toString());
                          
                            readLen = dis.readChar();
                            saveLocations = new char[readLen];
                            saveLocationCount = readLen;
                            for (int i = 0; i < readLen; ++i)
                            {
                                saveLocations[i] = dis.readChar();
                            }
                            System.out.println(new StringBuffer().append("SaveLocPos: ").append((int) readLen).toString());
                            
                            debugCount = dis.readShort();
                            
                            if (debugCount > 0)
                            {
                                debugIds = new int[debugCount];
                                for (int i = 0; i < debugCount; i++)
                                {
                                    debugIds[i] = dis.readInt();
                                }
                                
                                firstByte = dis.readByte();
                                secondByte = dis.readByte();
                               
                                // The debug byte count is the combined value times 16.
                                int debugLen = toUnsigned((short)((secondByte<<7)+firstByte)) << 4;
                                System.out.println(new StringBuffer().append("Read debug data: ").append(debugLen).toString());
                               
                                if (debugLen > 0) 
                                {
                                    debugData = new byte[debugLen];
                                    for (int i = 0; i < debugLen; i++)
                                        debugData[i] = dis.readByte();
                                }
                            }
                            else
                            {
                                System.out.println("No debug data");
                            }
                        }
                    }
                    catch (IOException e)
                    {                       
                        System.out.println(new StringBuffer().append("Unable to save: ").append(e).toString());
                    }
                    // The step advances even when reading failed, so later steps run on whatever
                    // tables were filled.
                    state++;
                    incrementProgress();
                    progress += 10;
                   return;

               case 1: 
            	    loadStrings();
                    state++;
                    incrementProgress();
                    progress += 10;
                   return;

                case 2:
                    loadData(true);
                    state++;
                    return;

                case 3:              
                    // loadData returns 1 only when it has finished, so this step repeats until
                    // then.
                    state += loadData(false);
                    return;

                case 4:
                	startTime = java.lang.System.currentTimeMillis();
                	// Game time is measured from here, so gameTime starts near 0 when the game
                	// loop begins.
                	this.startTime = startTime;
                    if (world == null)
                    {
                        world = new GameState();
                    }
                    GameState world2 = world;
                    world2.engine = this;
                   
                    world2.view = (world2.engine);
     
                    world2.commandMessage =new CommandMessage(world2.engine);
                    world2.actionQueue = new ActionQueue(world2.engine);
                    world2.subState = 0;
                      
                    // Picks the first screen: 34 with a saved game, 0 without one, and 39 when not
                    // registered.
                    if (world2.registered)
                    {
                        if (world2.hasSavedGame)
                        {
                        	world2.nextScreen = 34;
                        	world2.changeScreen();
                        }
                        else if(!world2.hasSavedGame)
                        {
                        	world2.nextScreen = 0;
                        	world2.changeScreen();
                        }
                    }
                    else
                    {
                    	world2.nextScreen = 39;
                    	world2.changeScreen();
                    }
                    incrementProgress();
                    System.out.println(new StringBuffer().append("assetsLoaded:").append(progress).toString());
                    state = 0x0a;
                   return;
               }
       }
            // Game logic runs only after a paint has completed since the previous update.
            if (!frameReady)
            {
                return;
            }
       
            // A release recorded by releaseKey clears the pending key on the first frame without a
            // new press, so a key code stays readable until the frame after its release.
            if (!hasPendingKey && pointerPressed)
            {
                pendingKeyCode = 0;
                pendingKeyParam = 0;
                hasPendingKey = false;
                pointerPressed = false;
            }
            hasPendingKey = false;
            eventFiredB = false;
            eventFiredD = false;
            for (int i = 0; i <= maxEventSlot; i++)
                eventSlotDone[i] = false;
            lastGameTime = gameTime;
            // Clamps the step: a 350 ms gap moves startTime forward by 250 so gameTime grows by
            // only 100; a backwards clock jump is absorbed entirely; a step under 20 ms sleeps the
            // remainder, e.g. 8 ms after a 12 ms step.
            gameTime = (int)(java.lang.System.currentTimeMillis() - this.startTime);
            int timePassed = gameTime - lastGameTime;
            // clamp long pauses, absorb clock jumps, and cap the frame rate
            if (timePassed > 100)
            {
                int diff = timePassed - 100;
                this.startTime += diff; 
                gameTime -= diff; 
            }
            else if (timePassed < 0)
            {
                this.startTime += timePassed; 
                gameTime -= timePassed; 
            }
            else if (timePassed < 20)
            {
                try
                {
                    Thread.sleep(20 - timePassed);
                }
                catch (Exception e)
                {
                    e.printStackTrace(); 
                }
            }
            // Slots are run in index order; fireEvent marks any slot it fills as done, so events
            // queued while these run wait for the next frame.
            for (short slot = 0; slot <= maxEventSlot; slot++)
                if (eventSlots[slot] != 0 && eventSlotDone[slot] == false)
                {
                    processEventSlot(slot);
                    eventSlotDone[slot] = true;
                }

            if (activeTimer != 0 && lastActivityTime > 0)
            {
                if (lastActivityTime + 2000 < gameTime)
                {
                    timers[activeTimer-1].onIdle();
                    lastActivityTime = gameTime;
                }
            }
            // While sound is on and the game is neither quitting, paused by the user nor
            // suspended, the background sound is restarted every 40000 ms; without
            // GameConfig.soundSupported, pollService starts it whenever it is not playing.
            if(soundOn){
        		if(!quitting && pausedByUser==false && !GameCanvas.current.suspended){
        			 if(GameConfig.soundSupported){
        				 if(world.soundAllowed){
        					 if(GameConfig.soundEnabled && lastSoundTime-java.lang.System.currentTimeMillis()<0){	
        						GameConfig.stopAll();
        						lastSoundTime=0;
        						GameConfig.play(defaultFontIndex,1);
        						lastSoundTime=java.lang.System.currentTimeMillis()+40000;
        					}
        				 }
        			 }
        			 else
			    		pollService(defaultFontIndex,-1);
			    	}
            }

            GameState world2 =world;
			if(world2.screenManager.current != null)
				world2.screenManager.current.update();
			// handleCommand sets screenChanged and shows the hourglass when a new screen is
			// requested; both are reset after the screen's next update.
			if(world2.screenChanged){
				world2.screenChanged = false;
				GameActivity instance2 =world2.engine;
   			 	instance2.showHourglass = false;
			}
            frameReady = false;
            if (logFrame)
            {
                System.out.println("------------- NextFrame complete");
                logFrame = false;
            }
    }

    /**
     * Maps an id to its data index, logging and returning 0 for ids at or above idCount.
     */
    private char getIndexForId(short id)
    {
        if (id >= idCount)
        {
            System.out.println(new StringBuffer().append("!!!!!!!!!GetInxForID!!!!! ID too large: ").append(id).toString());
            return 0;
        }
        else
        {
            return idToIndex[id];
        }
    }

    /**
     * Fires the event whose first entry is mapped from targetId; ids at or above idCount and ids
     * mapped to 0 are only logged.
     */
    public final void fireEventById(short targetId)
    {
        if (targetId >= idCount)
        {
            System.out.println(new StringBuffer().append("!!!!!!!Event!!!!!!! ID too large: ").append(targetId).toString());
        }
        else
        {
            char firstId = idToIndex[targetId];
            if (firstId == 0)
            {
                System.out.println(new StringBuffer().append("!!!!!!!!!!!!!! Unused ID ").append(targetId).toString());
            }
            else
                fireEvent(firstId);
        }
    }

    /**
     * Initialises the event's chain through nextEvent, then evaluates it with hasEvent. An event
     * that did not fire is queued to be retried each frame; one that fired is queued only when its
     * first word has bit 0x400, and then its chain is initialised once more.
     */
    public final void fireEvent(char targetInx)
    {
        boolean eventInUse = false; 
        boolean nextsAreColocated = false;
        boolean slotFound = false;
        short freeSlot = -1;        
        char chainScan = targetInx;
        
        // A chain ends at index 0 or at an entry whose whole first word equals 9.
        while ((chainScan != 0) && (data[chainScan] != 9))
            chainScan = nextEvent(chainScan);

        if (hasEvent(targetInx))
        {
            eventInUse = true;
            if ((data[targetInx] & 0x400) != 0)
            {
                nextsAreColocated = true;
                eventInUse = false;
            }
        }

        if (!eventInUse) 
        {
            freeSlot = -1;
            for (short slotScan = 0; slotScan < 150; slotScan++)
            {
                // The event takes the first slot that is empty or already holds it, and any later
                // copies of it are cleared, so it appears at most once at or after that slot.
                if (slotFound)
                {
                    // drop duplicates of this event after the slot it took
                    if (eventSlots[slotScan] == targetInx)
                        eventSlots[slotScan] = 0;
                }
                else if (eventSlots[slotScan] == 0 || (eventSlots[slotScan] == targetInx))
                {
                    slotFound = true;
                    eventSlots[slotScan] = targetInx;
                    // Marked done so the current frame's slot loop in update does not run it
                    // again.
                    eventSlotDone[slotScan] = true; 
                    freeSlot = slotScan; 
                    if (slotScan > maxEventSlot)
                        maxEventSlot = slotScan;
                }
            }

            if (freeSlot == -1)
            {
                System.out.println("!!!!!!! No more slots, cant add event !!!!!!!");
                return;
            }
            if (nextsAreColocated)
            {
                char chainNav = targetInx;
                while ((chainNav != 0) && (data[chainNav] != 9))
                    chainNav = nextEvent(chainNav);
            }
        }
    }

    /**
     * Removes from the queue every slot holding the event mapped from id 976.
     */
    public final void clearFixedEvent(short id)
    {
        if (976 >= idCount)
        {
            System.out.println(new StringBuffer().append("!!!!!!!!!!!!!! ID too large: ").append(976).toString());
        }
        else
        {
            char firstId = idToIndex[976];
            if (firstId == 0)
            {
                System.out.println(new StringBuffer().append("!!!!!!!!!!!!!! Unused ID: ").append(976).toString());
            }
            else
                clearEventSlots(firstId);
        }
    }

    /**
     * Empties every slot holding this data index; maxEventSlot is left unchanged.
     */
    public final void clearEventSlots(char idx)
    {
        for (short inx = 0; inx < 150; inx++)
            if (eventSlots[inx] == idx)
                eventSlots[inx] = 0;
    }

    /**
     * Runs the handler's init for the event at inx and returns the index of the next entry in its
     * chain, or 0 for a type outside 1 to 36.
     */
    public final char nextEvent(char inx)
    {
        int etype = data[inx] & 0x00ff;

        if (etype >= 1 && etype < 37)
            return eventHandlers[etype].init(inx, this);
        else
        {
            System.out.println(new StringBuffer().append("!!!!! Invalid event type on init:").append(etype).append(" inx:").append((int) inx).toString());
            return 0;
        }
    }

    /**
     * Re-evaluates a queued event. If it fires and has bit 0x400 its chain is initialised again
     * and it stays queued; if it fires without that bit its slot is emptied; if it does not fire
     * it stays queued for the next frame.
     */
    private void processEventSlot(short slot)
    {
        char idx = eventSlots[slot];
        if (hasEvent(idx))
        {
            if ((data[idx] & 0x400) != 0)
            {
                while ((idx != 0) && (data[idx] != 9))
                {
                    idx = nextEvent(idx);
                }
            }
            else
            {
                if (idx == eventSlots[slot])
                    eventSlots[slot] = 0;
            }
        }
    }

    /**
     * Evaluates an event's parameter list and reports whether any handler set eventTriggered. The
     * list length is at inx + 1 and the list starts at inx + 8 for type 1, otherwise at inx + 2; a
     * zero entry ends it early, so length 3 with entries 5, 7, 0 runs two passes.
     */
    private boolean hasEvent(char inx)
    {
        boolean fired = false;
        short eventType = (short)(data[inx] & 0x00ff);
        short listLength = data[inx + 1];
        char firstByte;
        if (eventType == 1) 
            firstByte = (char)(inx + 8);  
        else
            firstByte = (char)(inx + 2);
        for (short i = 0; i < listLength; i++)   
        {
            if (data[firstByte + i] == 0)
            {
            	listLength = i;
                break;
            }
        }
        for (int i = 0; i < listLength; i++) 
        {
            // lastParam tells handlers whether this is the final list entry: false for 5 and true
            // for 7 in that example.
            if (!(i == (listLength - 1)))
                lastParam = false;
            else
                lastParam = true;

            eventTriggered = false;
            char eventInx = handleEvent(inx, toUnsigned(data[firstByte + i]));
           
            if (eventTriggered)
            {
                fired = true;
                eventTriggered = false;
            }
            
            // Follows the chain from the first handler's result with the same parameter until
            // index 0 or the terminator word 9.
            while (eventInx != 0 && data[eventInx] != 9)
            {
                eventInx = handleEvent(eventInx, toUnsigned(data[firstByte + i]));
            }
            eventTriggered = false;

        }
        return fired;
    }

    /**
     * Dispatches one entry to the handler selected by its type byte; types outside 1 to 36 are
     * logged and end the chain by returning 0.
     */
    public final char handleEvent(char inx, char param)
    {
        int eventType = data[inx] & 0x00ff;
      
        if ((eventType < 37) && (eventType > 0))
            return eventHandlers[eventType].handle(inx, param, this);
        else
        {
            System.out.println(new StringBuffer().append("!!!!!!!!!!!!!!!!!!!!!!!! Invalid event type on handle:").append(eventType).append(" inx:").append((int) inx).toString());
            return 0;
        }
    }

    /**
     * Like getIndexForId but also rejects ids below 1, returning 0 for them.
     */
    public final char getObjectIndex(int id)
    {
        if (id < 1 || id >= idCount)
        {
            System.out.println(new StringBuffer().append("!!!!!!!! Invalid index in GetObjInx:").append(id).toString());
            return 0;
        }
        else
        {
        	return idToIndex[id];
        }
    }

    /**
     * Routes a key once loading is done: to the active input field, to the active layer, or after
     * remapping to the screen flow in world. Codes 0x01000000 and 0x00800000 are swapped first, so
     * the rest of the method sees each under the other's value.
     */
    public final void keyPressed(int code, int param){
    	if(state != 0x0a)
    		return;
    	// An engine already paused stays paused; code 0x02000000 also pauses while world is
    	// missing or not ready.
    	if (paused || (running && ((this.world == null) || (!world.ready)) && code == 0x02000000))
    		paused = true;
    	else{ 
        if (gameTime < 0)
            return;
        if(code == 0x01000000){
        	code = 0x00800000;
        }else if(code == 0x00800000){
        	code = 0x01000000;
        }

        	// The active input field gets every key except the three listed codes, and only while
        	// world is ready; its idle clock is reset and the pending key cleared.
        	if (activeTimer != 0 && code != 0x01000000 && code != 0x00800000 && code != 0x04000000 && (world.ready))
            {
                timers[activeTimer - 1].resetIdle(); 
                timers[activeTimer - 1].keyPressed(code, param);
                pendingKeyCode = 0;
                pendingKeyParam = 0;
                hasPendingKey = false;
            }
            else if (activeLayer != 0 && (code == 0x40000000 || code == 0x20000000 || code == 0x00100000 || code == 0x00004000 ))
            {
            	 if(code== 0x00100000)
            		 code = 0x40000000;
                 if(code== 0x00004000)
                	 code = 0x20000000;
                layers[(int)activeLayer-1].keyPressed(code);
            }
            else
            {
                // Maps five codes onto the values the screen flow expects; unlisted codes pass
                // through unchanged.
                switch(code){
                case 0x00004000:
                	code = 0x20000000;
                	break;
                case 0x00010000:
                	code = 0x08000000;
                	break;
                case 0x00020000:
                	code = 0x04000000;
                	break;
                case 0x00040000:
                    code = 0x10000000;
                    break;
                case 0x00100000:
                	code = 0x40000000;
                	break;
                }
           
                pendingKeyCode = code;
                pendingKeyParam = param;
                hasPendingKey = true;
                if (world != null ? (world.view != null) : false){
                	
                GameState world2 = world;
               
                int code1 = code;
                world2.engine = this;
                // While muted, only the listed codes reach the screen flow.
                if((!world2.muted || code1 == 0x00800000 || code1 == 0x04000000 || code1 == 0x01000000 || code1 == 0x02000000 || code1 == 0x10000000 || code1 == 0x08000000 || code1 == 0x00040000 || code1 == 0x00010000))
				 {
					 if(world2.exitPending && code1 == 0x00800000)
					 {
						 world2.exitPending = false;
						 GameConfig.returnState = GameConfig.initialState; 
						 GameActivity instance1 =world2.engine;
			             instance1.paused = true;
					 }
					 else
					 {
						 // Since && binds tighter than ||, this branch takes code 0x02000000, or
						 // 0x01000000 on any screen but 34, on every screen not in the excluded
						 // list and while no dialog is shown.
						 if(!world2.dialogShown && (code1 == 0x02000000 || code1 == 0x01000000 && world2.screen != 34) && world2.screen != 23 && world2.screen != 22 && world2.screen != 9 && world2.screen != 2 && world2.screen != 3 && world2.screen != 24 &&
						    world2.screen != 31 && world2.screen != 32 && world2.screen != 38 && world2.screen != 41 && world2.screen != 44 && world2.screen != 42 && world2.screen != 39 && world2.screen != 32 && world2.screen != 28 && world2.screen != 4)
						 {
							 // With no screen change pending, back goes to the current screen's
							 // goBack, or fires id 43 when there is no current screen or its
							 // backTarget is -1.
							 if(world2.nextScreen == -1)
							 {
								 if(world2.screenManager.current == null || world2.screenManager.current.backTarget == -1)
								 {
									 world2.engine.fireEventById((short)43);
								 }
								 else
								 {
									GameActivity instance2 =world2.engine;
									 instance2.showHourglass = false;
									 world2.screenManager.current.goBack(world2.engine);
								 }
							 }
							 else
							{
								// With a change pending, the pending and current screen numbers
								// are exchanged and screen is set to -1.
								GameActivity instance2 =world2.engine;
							 	instance2.showHourglass = false;
							 	world2.previousScreen = world2.nextScreen;
								world2.nextScreen = world2.screen;
								world2.screen = -1;
							}
						}
						else
						 if(world2.dialogShown && (code1 == 0x02000000 || code1 == 0x00800000 || code1 == 0x04000000 || code1 == 0x00020000))
						 {
							 world2.dialogShown = false;
							 world2.engine.fireEventById((short)1063);
							 GameActivity instance2 =world2.engine;
							 instance2.paused = true;
						 }
						 else 
							 if(world2.dialogShown && code1 == 0x01000000)
							 {
								 world2.dialogShown = false;
								 world2.engine.fireEventById((short)1063);
								 GameActivity instance2 =world2.engine;
								 instance2.paused = false;
							 }
							 else if(!world2.dialogShown && code1 == 0x02000000 && world2.screen != 23 && world2.screen != 9 && world2.screen != 22 && world2.screen != 24 && world2.screen != 2 && world2.screen != 3 && world2.screen != 38 && world2.screen != 41 && world2.screen != 44 && world2.screen != 39 && world2.screen != 31 && world2.screen != 32 && world2.screen != 28)
							 {
								 world2.screenManager.current.goBack(world2.engine);
							 }
							 else
								 if(world2.screenManager.current != null)
									 world2.screenManager.current.keyPressed(code1);
				 }
				}
            }
            }
            // Reached on every routed key, so presses of any kind delay the input field's idle
            // callback.
            lastActivityTime = gameTime;
        }
    }

    /**
     * With an input field active the pending key is cleared at once; otherwise update clears it on
     * the next frame without a press.
     */
    public final void releaseKey()
    {
    	if(state != 0x0a)
    		return;
        if (activeTimer != 0)
        {
            pendingKeyCode = 0;
            pendingKeyParam = 0;
            hasPendingKey = false;
        }
        else
            pointerPressed = true;
    }

    public final void onPointerPressed(int x, int y)
    {
    }

    public final void onPointerDragged(int x, int y)
    {
    }

    public final void onPointerReleased(int x, int y)
    {
    }

    /**
     * Clears bit 0x100 in the first data word of the object mapped from the id; ids that map to
     * index 0 are ignored.
     */
    public final void clearFlag(short idx)
    {
        short idx2 = (short)getObjectIndex(idx);
        if (idx2 <= 0)
            return;
        if ((data[idx2] & 0x100) != 0)
            data[idx2] &= ~0x100;
    }

    /**
     * Sets bit 0x100 in the first data word of the object mapped from the id; ids of 0 or below
     * and unmapped ids are ignored.
     */
    public final void setFlag(short idx)
    {
        if (idx <= 0)
            return;
        short idx2 = (short)getObjectIndex(idx);
        if (idx2 <= 0)
            return;
        if ((data[idx2] & 0x100) == 0)
            data[idx2] |= 0x100;
    }

    /**
     * Stores a 24-bit colour at idx + 6 and idx + 7 of the object at data index idx, split into
     * its low 15 bits and the rest: R 255, G 128, B 0 give 0xFF8000, stored as 0 and 511.
     */
    public final void setTextColor(int R, int G, int B, char idx)
    {
        if (idx <= 0)
        {
            System.out.println("change text color, index was zero or less\n\n");
            return;
        }
        int col = (R << 16) + (G << 8) | B;
        data[idx+6] = (short)(col & 32767);
        data[idx+7] = (short)(col >> 15);
    }

    /**
     * Finds the image entry whose stored name equals "png/" plus the given name and stores its
     * 1-based number in field +1 of the object mapped from idx; if no name matches nothing
     * changes.
     */
    public final void setImageByName(short idx, String newImage)
    {
        newImage = (new StringBuffer()).append("png/").append(newImage).toString();
        for(int i = 0; i < imageCount; i++)
        {
            int k = imageNameOffsets[i];
            String s1 = null;
            if(byteData[k] > 0)
                s1 = new String(byteData, k + 3, byteData[k]);
            else
            if(byteData[k] < 0)
                s1 = new String(byteData, k + 3, -byteData[k]);
            if(s1 != null && s1.compareTo(newImage) == 0)
            {
                data[getObjectIndex(idx) + 1] = (short)(i + 1);
                trimImageCache(false);
                return;
            }
        }
    }

    /**
     * Reads field pos of the object mapped from id idx, counting from its third word; ids of 0 or
     * below return 0.
     */
    public final short getDataByte(short idx, byte pos)
    {
        if (idx > 0)
            return data[getObjectIndex(idx) + 2 + pos];
        else
            return 0;
    }

    public final void showHourglass()
    {
   	 showHourglass= true;
    }

    public final void hideHourglass()
    {
    	showHourglass= false;
    }
    
    /**
     * Starts the given sound only when world allows sound, music is on in Settings, the game clock
     * has started and it is not already playing.
     */
    public final void pollService(int frequency, int volume) {
    	
    	if(world!=null && world.soundAllowed){
    			
	    	if(gameTime>=0 && (Settings.musicOn) && !GameConfig.isPlaying(frequency)){
				GameConfig.play(frequency, volume);
	    	}
	    }
    }
    /**
     * Resetting lastSoundTime makes update restart the background sound on its next eligible
     * frame.
     */
    public static void stopSound(){
    	GameConfig.stopAll();
    	lastSoundTime=0;
    	
    }

    public static void playSound(int i){
    	GameConfig.play(i);
    	
    }
    /**
     * Decodes an image resource, reusing cached images when GameConfig.cacheImages is set. An
     * IOException returns null; any other Exception clears every loaded image and tries the same
     * name again.
     */
    private Image loadImage(String name)
    {
        try
        {
            if (GameConfig.cacheImages)
            {
            	Image img = (Image) imageCache.get(name);
                if (img == null)
                {
                    img = Image.createImage(name);
                    imageCache.put(name, img);
                }
                return img;
            }
            else
            {
                return Image.createImage(name);
            }
        }
        catch (IOException e)
        {
            System.out.println(new StringBuffer().append("Unable to create Image: ").append(e).append(" ").append(name).toString());
            return null;
        }
        catch (Exception e)
        {
            System.out.println("image creation error");
            clearAllImages();
            return loadImage(name);
        }
    }

    public final void setString(int stringNum, String newValue)
    {
    	strings[stringNum] = newValue;
        stringChanged[stringNum]= true;
    }

    /**
     * Turns a command number into a screen request by setting nextScreen, e.g. command 29 requests
     * screen 10. The parameter named data hides the inherited data array inside this method.
     */
    public final void handleCommand(short data)
    {
    	GameState g = world;
        int i = data;
        switch (i) 
        {
        case 13:
        	 g.nextScreen = 0;
       	 break;
        case 14:
        	g.nextScreen = 2;
       	 break;
        case 15:
        	g.nextScreen = 3;
       	 break;
        case 16:
        	g.nextScreen = 4;
       	 break;
        case 17:
        	g.nextScreen = 9;
       	 break;
        case 18:
        	g.nextScreen = 18;
       	 break;
        case 19:
        	g.nextScreen = 20;
       	 break;
        case 21:
        	g.nextScreen = 22;
       	 break;
        case 22:
        	g.nextScreen = 21;
       	 break;	 
        case 23:
        	g.nextScreen = 23;
       	 break;
        case 24:
        	g.nextScreen = 24;
       	 break;
        case 25:
        	g.nextScreen = 25;
       	 break;
        case 26:
        	g.nextScreen = 26;
       	 break;
        case 27:
        	g.nextScreen = 27;
       	 break;
        case 28:
        	g.nextScreen = 28;
       	 break;
        case 29:
        	g.nextScreen = 10;
       	 break;
        case 30:
        	g.nextScreen = 11;
       	 break;
        case 33:
        	g.nextScreen = 29;
       	 break;
        case 34:
        	g.nextScreen = 30;
       	 break;
        case 36:
        	g.nextScreen = 16;
       	 break;
        // Commands 38, 39, 41 and 42 change nothing here and are not passed to the current screen.
        case 38:
        case 39:
        case 41:
        case 42:
           break;
        case 40:
        	g.nextScreen = 31;
       	 break;
        case 43:
        	g.nextScreen = 32;
       	 break;
        case 44:
        	g.nextScreen = 33;
       	 break;
        case 45:
        	g.nextScreen = 34;
       	 break;
        case 46:
        	g.nextScreen = 6;
       	 break;
        case 47:
        	g.nextScreen = 7;
       	 break;
        // Command 49 performs the pending change when nextScreen differs from the current screen.
        case 49:
            if(g.nextScreen != g.screen)
                g.changeScreen();
            break;
        case 50:
        	g.nextScreen = 36;
       	 break;
        case 51:
        	g.nextScreen = 37;
       	 break;
        case 52:
        	g.nextScreen = 38;
       	 break;
        case 53: 
        	g.nextScreen = 39;
       	 break;
        case 57:
        	g.nextScreen = 40;
       	 break;
        case 58:
        	g.nextScreen = 41;
       	 break;
        case 59:
        	g.subState = 0;
        	g.nextScreen = 42;
       	 break;
        case 60:
        	g.nextScreen = 43;
       	 break;
        case 61:
        	g.nextScreen = 44;
        	break;
        default:
            // Unlisted commands go to the current screen's own handleCommand.
            if(i != 49)
                g.screenManager.current.handleCommand(data);
            break;
         }	
        // A new screen request shows the hourglass, sets screenChanged and lets the current screen
        // react before the change.
        if(g.nextScreen != -1 && g.nextScreen != g.screen && i != 49)
        {
            GameActivity instance2 = g.engine;
            instance2.showHourglass = true;
            g.screenChanged = true;
            GameState var3 = g;
            if(g.screenManager.current != null)
                var3.screenManager.current.onScreenChange();
        }
    }

    public final void onShow()
    {
    }

    private void incrementProgress()
    {
        progress++;
    }
    
    /**
     * Stops every sound, makes the background sound due again and posts event 16 to world;
     * resumeGame posts 18 and requestMenu posts 17.
     */
    public final void pauseGame() 
    {   	
    	pausedByUser=true;
    	GameConfig.stopAll();
    	lastSoundTime=0;
    	world.postEvent(16, 0,0);
    	
    }

    public final void resumeGame() 
    {
    	pausedByUser=false;
    	world.postEvent(18, 0,0);
    	
    }
    public final void requestMenu() {
    	world.postEvent(17, 0,0);
    }
  
    /**
     * Creates an input field in the first free of ten slots and makes it the active one, returning
     * its 1-based handle, or 0 when all slots are taken.
     */
    public final short addTimer(BitmapFont font, long time, int x, int y, int width, int height, int flags, int maxChars)
    {
        for (int i = 0; i < 10; i++)
        {
            if (timers[i] == null)
            {
                timers[i] = new InputField(font, 0L,
                		x, y, width, height, flags, maxChars);
                timers[i].active= true;
                // Starts the idle clock so onIdle is first due 2000 ms after creation.
                lastActivityTime = gameTime;
                activeTimer = (short)(i+1);
                return (short)(i+1);
            }
        }
        return 0;
    }

    /**
     * Loads a resource from the jar root, adding a leading / when missing; a null name gives a
     * null stream.
     */
    public static InputStream openResource(String resName)
    {
        InputStream loadStream = null;

        if (resName != null)
        {
            if (resName.charAt(0) != '/')
            {
                resName = (new StringBuffer()).append("/").append(resName).toString();
            }

            System.out.println(new StringBuffer().append("load= ").append(resName).toString());
            
            loadStream = resName.getClass().getResourceAsStream(resName);
        }
        return loadStream;
    }

    /**
     * Creates a visible layer in the first free of thirty slots and returns its 1-based handle, or
     * 0 when all are taken.
     */
    public final short allocateLayer()
    {
        for (int i = 0; i < 30; i++)
        {
            if (layers[i] == null)
            {
                layers[i] = new Layer(null);
                layers[i].visible = true;
                return (short)(i+1);
            }
        }
        return 0;
    }

    public final void clearLayers()
    {
        for (int i = 0; i < 30; i++)
        {
                layers[i] = null;
        }
    }
    
    /**
     * Points image slot param at the swap record at data index param2: +2 is the new name offset
     * and +3 and +4 the slot's offset pair. Slots with a replacement object keep a null image;
     * others load value as given, without adding .png.
     */
    public final void swapInImage(String value, int param, int param2)
    {
        
        try
        {
            if (imageReplacements[param] > 0)
            {
                images[param] = null;             
            }
            else
            {
                if (value.charAt(0) != '/')
                {
                    value = withLeadingSlash(value);
                }
                images[param] = loadImage(value);
            }
            imageNameOffsets[param] = data[param2 + 2];
            // Stamping the slot with the current gameTime keeps paint from dropping the image at
            // the end of the current frame.
            if (imageLastUsed[param] < gameTime)
                imageLastUsed[param] = gameTime;
            imageEvents[param] = 0;  
            // Offsets are stored in pairs, so slot 5 writes imageOffsets[10] and [11].
            param = (short)(param << 1);
            imageOffsets[param] = data[param2+3];
            imageOffsets[param + 1] = data[param2+4];
        }
        catch (Exception e)
        {
            System.out.println(new StringBuffer().append("SwapInImage error: ").append(value).append(" inx:").append(param).append(" sieinx:").append(param2).append("\n").append(e).toString());
        }
    }

    /**
     * Returns the image for a slot, loading it on first use from its stored name with a leading /
     * and .png added. Every call stamps the slot with the current gameTime, which keeps it from
     * being dropped at the end of the frame.
     */
    private Image getImage(int param)
    {
        if (param < 0)
            return null;

        if (imageLastUsed[param] < gameTime)
            imageLastUsed[param] = gameTime;
        if (images[param] == null)
        {
            short index = imageNameOffsets[param];
            String value = null; 
            
            if (byteData[index] > 0)
            {
                value = new String(byteData, index + 3, byteData[index]);
            }
            else if (byteData[index] < 0)
            {
                value = new String(byteData, index + 3, -byteData[index]);
            }
            else
                return null;
            try
            {
                // A slot with a replacement object has no image and is drawn by drawImageAt
                // through the replacement instead.
                if (imageReplacements[param] > 0)
                    images[param] = null;
                else
                {
                    if (value.charAt(0) != '/')
                    {
                        value = withLeadingSlash(value);
                    }
                    images[param] = loadImage((new StringBuffer()).append(value).append(".png").toString());
                    if (images[param] == null)
                        throw new IOException();

                }
            }
            catch (Exception e)
            {
                // palette variant: base image bytes are overlaid with the .pal data
                int pal;
                // For a name like /cards_pal2, the bytes of /cards.png are read and
                // /cards_pal2.pal is read over the start of the same buffer before decoding, so
                // the base image takes the palette's bytes.
                if ((pal = value.indexOf("_pal")) != -1)
                {
                    String fn = null;
                    byte[] bitmapBuffer;
                    try
                    {
                        fn = value.substring(0, pal); 
                        InputStream fis = openResource((new StringBuffer()).append(fn).append(".png").toString());
                        DataInputStream dis = new DataInputStream(fis);
                        bitmapBuffer = new byte[dis.available()];
                        dis.read(bitmapBuffer); 
                        fis = openResource((new StringBuffer()).append(value).append(".pal").toString());
                        dis = new DataInputStream(fis);
                        dis.read(bitmapBuffer);
                        if (imageReplacements[param] > 0)
                            images[param] = null;
                        else
                            images[param] = Image.createImage(bitmapBuffer, 0, bitmapBuffer.length);
                    }
                    catch (Exception e2)
                    { 
                        System.out.println(new StringBuffer().append("Unable to load Image4: ").append(fn).append(" ").append(e2).toString());
                    }
                }
              
            }
            // A non-zero imageEvents entry is run through handler 21 with lastParam set once the
            // image has been loaded.
            if (imageEvents[param] != 0)
            {
                lastParam = true;
                eventHandlers[21].handle(imageEvents[param], (char)0, this);             
            }
        }
        return images[param];
    }

    public final void setMuted(boolean muteSound)
    {
        world.muted = muteSound;
    }

    /**
     * Returns the width and leaves the height in textHeight, so callers read textHeight right
     * after this call. Values of 4096 and above are image sets: 4098 reads rectangle base 8, width
     * imageSetRects[10], height [11]. Replacement slots report 20 by 20; this path may load the
     * image.
     */
    public final short getImageSize(int stageInx)
    {
        short width;
        if (stageInx < 0)
        {
        	textHeight = 0;
        	return 0;
        }
        else if (stageInx >= 4096)
        {
        	stageInx -= 4096;
            stageInx <<= 2;
            textHeight = imageSetRects[stageInx + 3];
            width = imageSetRects[stageInx + 2];
        }
        else
        {
            if (imageReplacements[stageInx] > 0)
            {
                width = 0x14;
                textHeight = 0x14;
            }
            else
            {
                Image image = getImage(stageInx);
                if (image != null)
                {
                        textHeight = (short)image.getHeight();
                        width = (short)image.getWidth();
                }
                else
                {
                    textHeight = 0;
                    width = 0;
                }
            }
        }
        return width;
    }
    
    public final int getImageHeight(int stageInx){
    	getImageSize(stageInx);
    	return textHeight;
    }
    
    public final int getImageWidth(int stageInx){
    	return getImageSize(stageInx);
    }

    /**
     * Draws an image slot or an image-set rectangle with its top-left at x, y, using the anchor
     * 20, i.e. Graphics.TOP | Graphics.LEFT.
     */
    public final void drawImageAt(Graphics g, int inx, int x, int y)
    {
        int ux, uy, uw, uh;

        if (inx >= 4096)
        {
            Image Openimage;
            inx -= 4096;
            inx <<= 2;
            // Image-set numbers are 1-based, hence the -1 when picking the source image.
            if ((Openimage = getImage(imageSetImages[inx / 4]-1)) != null)
            {
                ux = x;
                uy = y;
                uw = imageSetRects[inx+2];
                uh = imageSetRects[inx+3];

                // Trims the source rectangle at the clip's left and top edges: at clipX 0, x -5
                // and width 30, it is drawn 25 wide from x 0.
                if (clipX > x)
                {
                    uw -= clipX - x;
                    ux = clipX;
                }

                if (clipY > y)
                {
                    uh -= clipY - y;
                    uy = clipY;
                }

                if (clipWidth < uw) uw = clipWidth;
                if (clipHeight < uh) uh = clipHeight;

                if (uw > 0 && uh > 0)
                {
                    g.setClip(ux, uy, uw, uh);
                    // The whole source image is drawn shifted by the rectangle's origin so only
                    // the clipped rectangle shows; the full-screen clip is restored afterwards.
                    g.drawImage(Openimage, x - imageSetRects[inx], y - imageSetRects[inx + 1], 20);
                    g.setClip(clipX, clipY, clipWidth, clipHeight);
                }
            }
        }
        else
        {
            if (imageReplacements[inx] > 0)
            {
                // The replacement object is rendered with the camera shifted by the draw position
                // and the camera restored afterwards.
                short tempCX = cameraX;
                short tempCY = cameraY;

                cameraX += x;
                cameraY += y;
                System.out.println(new StringBuffer().append("render replacement: ").append(inx).toString());
                renderObject(graphics, toUnsigned(imageReplacements[inx]));
                cameraX = tempCX;
                cameraY = tempCY;
            }
            else
            {
                Image i2;
                if (inx >= 0)
                {
                    if ((i2 = getImage(inx)) != null)
                    {
                        g.drawImage(i2, x, y, 20);
                    }
                    else 
                        System.out.println(new StringBuffer().append("Image ").append(inx).append(" == NUL!!!!").toString());
                }
            }
        }
    }

    private static String withLeadingSlash(String name)
    {
        if (name.charAt(0) != '/')
        {
            return (new StringBuffer()).append("/").append(name).toString();
        }
        else
        {
            return name;
        }
    }

    /**
     * Formats a number with a comma every three digits and prefixes strings[14]. The length is n +
     * n / 3, minus one when n is a multiple of 3: 1234567 gives 9 chars "1,234,567", 123456 gives
     * 7 chars "123,456".
     */
    public final String formatNumber(int num)
    {
        final byte DIGITS_PER_SEGMENT = 3;                  
        String numberStr = java.lang.Integer.toString(num); 
        int numberStrLen = numberStr.length();             
        
        int lenWithCommas = numberStrLen + ((numberStrLen / DIGITS_PER_SEGMENT) + ((numberStrLen % 3 == 0) ? -1 : 0));
        
        char[] outStr = new char[lenWithCommas];
        int destInx = lenWithCommas -1;
        int digitCount = 0;
      
        for (int inx = numberStrLen-1 ; inx >= 0; inx--)
        {
        	if (digitCount++ < 3)
            {
                outStr[destInx--] = numberStr.charAt(inx);
            }
            else
            {
                outStr[destInx--] = ',';
                digitCount = 0;
                // After writing a comma the same digit is visited again, since this pass used the
                // position for the comma.
                ++inx;
            }
        }
        return (new StringBuffer()).append(strings[14]).append(new String(outStr, 0, lenWithCommas)).toString();
    }

    /**
     * Keeps only the characters '0' to '9' and parses them, so "1,234" gives 1234; a string with
     * no digits makes Integer.parseInt throw NumberFormatException.
     */
    public static int parseNumber(String number)
    {
        int length = number.length();
        char[] reverseNumber = new char[length];
        byte i = 0;
        int j = 0;
        for (; i < length; i++)
        {
            char ch;
            if ((ch = number.charAt(i)) >= '0' && ch <= '9')
                reverseNumber[j++] = ch;
        }
        return java.lang.Integer.parseInt(new String(reverseNumber, 0, j));
    }

    /**
     * Stores the bytes as record 1 of the named store, creating the store and the record on first
     * save and overwriting record 1 after that; failures are only logged.
     */
    public static void saveRecord(ByteArrayOutputStream fileOut, String dbName)
    {
        RecordStore rs = null;

        try
        {
            byte[] b = fileOut.toByteArray();  
            rs = RecordStore.openRecordStore(dbName, true);

            if (rs.getNumRecords() == 0)
                rs.addRecord(b, 0, b.length);
            else
                rs.setRecord(1, b, 0, b.length);

            rs.closeRecordStore();
        }
        catch (Exception e)
        {
            System.out.println(new StringBuffer().append("failed to save file: ").append(dbName).toString());
            e.printStackTrace();
        }
    }

    /**
     * Returns record 1 of the named store, or null when the store or record cannot be read.
     */
    public static byte[] loadRecord(String dbName)
    {
        RecordStore rs = null;
        byte[] r = null;
        try
        {
            rs = RecordStore.openRecordStore(dbName, false);
            r = rs.getRecord(1);
            rs.closeRecordStore();
        }
        catch (Exception e)
        {
        }
        return r;
    }

    /**
     * Wraps record 1 of the named store in a stream, or returns null after logging when it cannot
     * be read.
     */
    public static DataInputStream openRecord(String dbName)
    {
        RecordStore rs = null;
        DataInputStream loadState;
        try
        {
            rs = RecordStore.openRecordStore(dbName, false);
            byte[] r = rs.getRecord(1);
            rs.closeRecordStore();
            loadState = new DataInputStream(new ByteArrayInputStream(r, 0, r.length));
        }
        catch (Exception e)
        {
            System.out.println(new StringBuffer().append("failed to load file: ").append(dbName).toString());
            e.printStackTrace();
            loadState = null; 
        }
        // Closes the store when reading failed after it was opened; any error from this close,
        // including a second close after success, is ignored.
        try
        {
            if (rs != null)
                rs.closeRecordStore();
        }
        catch (Exception e2)
        {
        }
        return loadState;
    }

    /**
     * Removes the named store; errors, such as a store that does not exist, are ignored.
     */
    public static void deleteRecord(String dbName)
    {
        try
        {
            RecordStore.deleteRecordStore(dbName);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Sums screen-based and width-based terms selected by the flags into one x offset: flags 0x1 |
     * 0x800 with screen width 240 and width 60 give 120 - 30 = 90.
     */
    public static short computeAlignX(short flags, short width)
    {
        short x = 0;
        
        if ((flags & 0x2) != 0)
        {
            x += screenWidth;
        }
        if ((flags & 0x1000) != 0)   
        {
            x -= width;
        }
        if ((flags & 0x200) != 0)
        {
            x -= screenWidth;
        }
        if ((flags & 0x1) != 0)
        {
            x += screenWidth >> 1;
        }
        if ((flags & 0x800) != 0)     
        {
            x -= width >> 1;
        }
        if ((flags & 0x100) != 0)
        {
            x -= screenWidth >> 1;
        }
        if ((flags & 0x20) != 0)     
        {
            x += width;
        }
        if ((flags & 0x10) != 0)     
        {
            x += width >> 1;
        }
        return x;
    }

    /**
     * Vertical counterpart of computeAlignX: flags 0x8 | 0x4000 with screen height 320 and height
     * 40 give 320 - 40 = 280.
     */
    public static short computeAlignY(short flags, short height)
    {
        short y = 0;
        if ((flags & 0x8) != 0)
        {
            y += screenHeight;
        }
        if ((flags & 0x4000) != 0)
        {
            y -= height;
        }
        if ((flags & 0x400) != 0)
        {
            y -= screenHeight;
        }
        if ((flags & 0x4) != 0)
        {
            y += screenHeight >> 1;
        }
        if ((flags & 0x2000) != 0)
        {
            y -= height >> 1;
        }
        if ((flags & 0x80) != 0)   
        {
            y += height;
        }
        if ((flags & 0x40) != 0)   
        {
            y += height >> 1;
        }
        return y;
    }

    /**
     * Scales a value given on a 202-unit height to the real screen height, multiplying first: 101
     * at height 320 gives 160.
     */
    public static int ScaleByHeight(int v)
    {
        return v * screenHeight / 202; 
    }

    public static void flushSounds()
    {
        GameConfig.freeMemory();
    }

    /**
     * Drops every loaded image and frees memory, then sleeps 1 ms unless GameConfig.skipPause is
     * set; getImage reloads images on demand.
     */
    public final void clearAllImages(){
  	  System.out.println("clearAllImages");
  	  if(images!=null){
  	   		for(int i=0;i<images.length;i++)
  	     		images[i]=null;
  	  }
  	  GameConfig.freeMemory();
  	  if(!GameConfig.skipPause){
  		  try{
  			  Thread.sleep(1);
  		  }
  		  catch(Exception exception){}
  	  }
    }
}
