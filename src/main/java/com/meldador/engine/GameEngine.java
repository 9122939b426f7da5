package com.meldador.engine;

import com.meldador.OMApp;
import com.meldador.config.DebugConfig;
import com.meldador.engine.core.EngineBase;
import com.meldador.linking.ChoiceEvent;
import com.meldador.linking.ConditionEvent;
import com.meldador.linking.DialogEvent;
import com.meldador.linking.EffectEvent;
import com.meldador.linking.ExitEvent;
import com.meldador.linking.FlagEvent;
import com.meldador.linking.HideEvent;
import com.meldador.linking.ImageEvent;
import com.meldador.linking.ItemEvent;
import com.meldador.linking.LinkBase;
import com.meldador.linking.LinkRelocator;
import com.meldador.linking.MenuEvent;
import com.meldador.linking.SaveEvent;
import com.meldador.linking.ScrollEvent;
import com.meldador.linking.ShowEvent;
import com.meldador.linking.SoundEvent;
import com.meldador.linking.StartEvent;
import com.meldador.linking.TextEvent;
import com.meldador.linking.TimerEvent;
import com.meldador.linking.WaitEvent;
import com.meldador.widgets.BarRender;
import com.meldador.widgets.ButtonRender;
import com.meldador.widgets.EditBoxItem;
import com.meldador.widgets.IconRender;
import com.meldador.widgets.LabelItem;
import com.meldador.widgets.LabelRender;
import com.meldador.widgets.MapRender;
import com.meldador.widgets.PanelRender;
import com.meldador.widgets.RenderBase;
import com.meldador.widgets.TextRender;
import com.meldador.widgets.TileRender;
import com.meldador.game.GameController;
import com.meldador.game.TouchSlot;
import com.meldador.leaderboard.AssetLoader;
import com.meldador.ui.EditBox;
import com.meldador.ui.FontRenderer;
import com.meldador.ui.FontResource;
import com.meldador.ui.MenuWidget;
import com.meldador.view.SpriteSheet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameEngine extends EngineBase {
    public static GameEngine instance = null ;
    private static Graphics screenGraphics = null ;
    private static int loadCounter = 0 ;
    private static boolean loadingFlag = false ;
    private static boolean loadDoneFlag = false ;
    public static short screenWidth ;
    public static short screenHeight ;
    private static short bottomMargin = 42 ;
    private static short edgeGap = 52 ;
    private TouchSlot[] touchSlots ;
    private short touchSlotCount ;
    public boolean touchEnabled ;
    public short drawOffsetX ;
    public short drawOffsetY ;
    public short clipX ;
    public short clipY ;
    public short clipWidth ;
    public short clipHeight ;
    public FontResource[] fontTable = null ;
    public short imageCount ;
    private short fontCount ;
    private short soundCount ;
    public boolean needsRedraw ;
    public char lastKey ;
    private char pendingKey ;
    public short originX ;
    public short originY ;
    private short idleLimit ;
    private short cursor ;
    private int lastActivityTime ;
    private static boolean exitRequested = false ;
    private boolean frameDirty ;
    private boolean firstRun ;
    private boolean recordingStarted ;
    private int touchStartX ;
    private int touchStartY ;
    private boolean scrollHeld ;
    private int pendingEventX ;
    private int pendingEventY ;
    private boolean eventPending ;
    public int touchX ;
    public int touchY ;
    private boolean touchLocked ;
    private int dragX ;
    private int dragY ;
    private int flingX ;
    private int flingY ;
    private int dragStartX ;
    private int dragStartY ;
    private int dragDeltaX ;
    private int dragDeltaY ;
    private boolean tapDown ;
    private boolean tapUp ;
    private boolean tapFlag ;
    private boolean dragging ;
    private boolean dragEnded ;
    public boolean quit ;
    private char[] eventQueue ;
    private boolean[] eventQueueDone ;
    private short maxEventSlot ;
    private RenderBase[] renderTypes ;
    private LinkBase[] eventTypes ;
    public GameController world ;
    public short activeTouchSlot ;
    public short activeSubSlot ;
    private char[] eventStates ;
    private int lastCheck ;
    private int lastFrameTime ;
    public EditBox[] touchWidgets ;
    public MenuWidget[] menuWidgets ;
    public short widgetCountA ;
    public short widgetCountB ;
    private int loadProgress ;
    private int loadMax ;
    private int loadStep ;
    private char loadState ;
    private int imageIndex ;
    private int fontIndex ;
    private int soundIndex ;
    private String dataFile ;
    private SpriteSheet splashImage ;
    private boolean debugPrint ;
    private static int ticks = 0 ;
    private static boolean ready = false ;
    private static long lastTime = 0L ;
    private static int defaultValue = 50 ;
    private String[] soundNames ;
    private int exitKey ;
    public boolean keysHeld ;
    private static long recordTime = -1L ;
    private boolean paused ;
    private boolean dragged ;
    private boolean showLoading ;
    public boolean vkEnabled ;
    public short imageHeight ;
    public VirtualKeyboard virtualKeyboard ;
    private boolean shiftOn ;
    private boolean capsOn ;
    private Image[] vkImages ;
    private int vkFontIndex ;
    // image names that have a per-language variant
    private static String[] imageNames = {"basement_image", "local_card_room_image"} ;
    private int[] vkLayoutLower ;
    private int[] vkLayoutUpper ;

    public GameEngine() {
        this.imageCount = 0 ;
        this.fontCount = 0 ;
        this.soundCount = 0 ;
        this.needsRedraw = false ;
        this.lastKey = 0 ;
        this.pendingKey = 0 ;
        this.originX = 0 ;
        this.originY = 0 ;
        this.idleLimit = 1000 ;
        this.cursor = 0 ;
        this.lastActivityTime = 0 ;
        this.frameDirty = false ;
        this.firstRun = true ;
        this.recordingStarted = false ;
        this.scrollHeld = false ;
        this.pendingEventX = 0 ;
        this.pendingEventY = 0 ;
        this.eventPending = false ;
        this.touchX = 0 ;
        this.touchY = 0 ;
        this.touchLocked = false ;
        this.dragX = 0 ;
        this.dragY = 0 ;
        this.flingX = -1 ;
        this.flingY = -1 ;
        this.dragStartX = 0 ;
        this.dragStartY = 0 ;
        this.dragDeltaX = 0 ;
        this.dragDeltaY = 0 ;
        this.tapDown = false ;
        this.tapUp = false ;
        this.tapFlag = false ;
        this.dragging = false ;
        this.dragEnded = false ;
        this.quit = false ;
        this.eventQueue = new char[150] ;
        this.eventQueueDone = new boolean[150] ;
        this.maxEventSlot = 0 ;
        this.renderTypes = new RenderBase[11] ;
        this.eventTypes = new LinkBase[37] ;
        this.world = null ;
        this.activeTouchSlot = 0 ;
        this.activeSubSlot = 0 ;
        this.eventStates = new char[150] ;
        this.lastCheck = 0 ;
        this.lastFrameTime = 0 ;
        this.widgetCountA = 0 ;
        this.widgetCountB = 0 ;
        this.loadProgress = 0 ;
        this.loadMax = 0 ;
        this.loadStep = 0 ;
        this.loadState = 0 ;
        this.imageIndex = 0 ;
        this.fontIndex = 0 ;
        this.soundIndex = 0 ;
        this.debugPrint = false ;
        this.exitKey = 18 ;
        this.keysHeld = false ;
        this.paused = false ;
        this.dragged = false ;
        this.vkEnabled = false ;
        this.showLoading = false ;
        this.imageHeight = 0 ;
        this.virtualKeyboard = null ;
        this.shiftOn = false ;
        this.capsOn = false ;
        this.vkFontIndex = - 1 ;
        this.vkLayoutLower = new int[] {113, 119, 101, 114, 116, 121, 117, 105, 111, 112, 97, 115, 100, 102, 103, 104, 106, 107, 108, -3, 504, 122, 120, 99, 118, 98, 110, 109, 32, -5} ;
        this.vkLayoutUpper = new int[] {49, 50, 51, 52, 53, 54, 55, 56, 57, 48, 44, 46, 33, 63, 40, 41, 45, 43, 42, -3, 504, 37, 36, 64, 34, 58, 59, 38, 32, -5} ;
        instance = this;
        this.recordingStarted = false;
        this.firstRun = true;
        this.loadMax = 400;
        this.loadProgress = 0;
        loadState = '\u0000';
        this.loadStep = 0;
        this.imageIndex = 0;
        this.fontIndex = 0;
        this.soundIndex = 0;
        this.loadStep = 4 ;
        this.splashImage = new SpriteSheet( "/png/hourglass.png" );
        this.touchSlots = new TouchSlot[32];
        for ( int i = 0; i < 32; i++ )
            this.touchSlots[i] = new TouchSlot();
    }

    public static GameEngine getInstance() {
        return instance;
    }

    public final void init(String dataFileName, String unused, int screenW, int screenH) {
        for (int i = 0; i < 150; i++) {
            this.eventQueue[i] = 0;
            this.eventStates[i] = 0;
        }
        screenHeight = (short) screenH;
        screenWidth = (short) screenW;
        for (int i = 0; i < 11; i++)
            this.renderTypes[i] = null;
        for (int i = 0; i < 37; i++)
            this.eventTypes[i] = null;
        this.dataFile = dataFileName;
        incrementLoadCount();
        this.touchStartX = 0;
        this.touchStartY = 0;
        incrementLoadCount();
        incrementLoadCount();
        this.eventTypes[0] = null;
        this.eventTypes[1] = new StartEvent();
        this.eventTypes[2] = new DialogEvent();
        this.eventTypes[3] = new ImageEvent();
        this.eventTypes[4] = new ShowEvent();
        this.eventTypes[5] = new TextEvent();
        this.eventTypes[6] = new SoundEvent();
        this.eventTypes[7] = new WaitEvent();
        this.eventTypes[8] = new LinkRelocator();
        this.eventTypes[10] = new HideEvent();
        this.eventTypes[12] = new ChoiceEvent();
        this.eventTypes[13] = new FlagEvent();
        this.eventTypes[14] = new MenuEvent();
        this.eventTypes[15] = new ScrollEvent();
        this.eventTypes[16] = new TimerEvent();
        this.eventTypes[17] = new ConditionEvent();
        this.eventTypes[18] = new SaveEvent();
        this.eventTypes[19] = new ItemEvent();
        this.eventTypes[20] = new EffectEvent();
        this.eventTypes[32] = new ExitEvent();
        this.renderTypes[0] = null;
        this.renderTypes[1] = new TextRender();
        this.renderTypes[2] = new LabelItem();
        this.renderTypes[3] = new TileRender();
        this.renderTypes[4] = new ButtonRender();
        this.renderTypes[5] = new PanelRender();
        this.renderTypes[6] = new EditBoxItem();
        this.renderTypes[7] = new BarRender();
        this.renderTypes[8] = new IconRender();
        this.renderTypes[9] = new LabelRender();
        this.renderTypes[10] = new MapRender();
        this.touchWidgets = new EditBox[10];
        for (int i = 0; i < 10; i++)
            this.touchWidgets[i] = null;
        this.activeTouchSlot = 0;
        this.menuWidgets = new MenuWidget[30];
        for (int i = 0; i < 30; i++)
            this.menuWidgets[i] = null;
        this.activeSubSlot = 0;
    }

    public final void loadLanguage(int langId) {
        GameUtils.init(OMApp.instance, "/language", GameUtils.supportedLocales[langId], -1);
        strings = new String[834];
        stringOverridden = new boolean[834];
        for (int i = 0; i < 833; i++) {
            strings[i] = GameUtils.getText(i);
            stringOverridden[i] = false;
        }
        this.setEventString(824, GameUtils.replaceAll("{more}", GameUtils.introText, GameUtils.getText(824)));
        this.setEventString(825, GameUtils.replaceAll("{more}", GameUtils.introText, GameUtils.getText(825)));
        this.setEventString(373, GameUtils.replaceAll("{cards}", GameUtils.getText(807), GameUtils.getText(373)));
        String touchText = GameUtils.replaceKeyTokens(GameUtils.getText(368));
        this.setEventString(368, GameUtils.replaceAll("{touch}", (new StringBuffer()).append("\n").append(GameUtils.getText(832)).append("\n").toString(), touchText));
        this.setEventString(374, GameUtils.replaceAll("1.0.0", GameUtils.getAppProperty(OMApp.instance, "MIDlet-Version"), GameUtils.getText(374)));
    }

    private int loadDataBlock(boolean newLoad) {
        int soundsFound = 0;
        if (newLoad) {
            this.fontCount = this.byteData[2];
            this.soundCount = this.byteData[3];
            this.imageCount = this.shortData[258];
            this.images = new Image[this.imageCount + 1];
            this.imageNameRefs = new short[this.imageCount + 1];
            this.imageLastUsed = new int[this.imageCount + 1];
            this.imageLoadEvents = new char[this.imageCount + 1];
            this.fontTable = new FontResource[this.fontCount + 1];
            this.soundNames = new String[this.soundCount];
        }
        String name = null;
        try {
            byte cnt = 50;
            while (this.loadStep < this.byteDataLength && this.imageIndex < this.imageCount && cnt > 0) {
                --cnt;
                short nameRef = 0;
                name = null;
                if (this.byteData[this.loadStep] > 0) {
                    name = new String(this.byteData, this.loadStep + 3, this.byteData[this.loadStep]);
                    nameRef = (short) this.loadStep;
                }
                this.incrementLoadCount();
                if (this.soundCount > 0) {
                    try {
                        if (name != null) {
                            this.soundNames[this.soundIndex] = name;
                            soundsFound = 1;
                        }
                        --this.soundCount;
                        ++this.soundIndex;
                    } catch (NullPointerException npe) {
                        System.out.println((new StringBuffer()).append("error loading sound ").append(name).append(" ").append(npe).toString());
                    }
                } else if (this.fontCount > 0) {
                    if (name != null) {
                        try {
                            if (name.startsWith("@")) {
                                name = name.substring(1, name.length());
                                this.fontTable[this.fontIndex] = FontResource.readFont(null, null);
                            } else
                                this.fontTable[this.fontIndex] = FontResource.loadFont((new StringBuffer()).append(name).append(".lf").toString());
                        } catch (Exception ex) {
                            System.out.println((new StringBuffer()).append("Unable to load Font: ").append(name).append(" ").append(ex).toString());
                        }
                    } else
                        this.fontTable[this.fontIndex] = null;
                    --this.fontCount;
                    ++this.fontIndex;
                } else {
                    this.imageNameRefs[this.imageIndex] = nameRef;
                    this.imageLastUsed[this.imageIndex] = 0;
                    this.imageLoadEvents[this.imageIndex] = 0;
                    if (name != null) {
                        try {
                            if (name.startsWith("@")) {
                                name = name.substring(1, name.length());
                                this.images[this.imageIndex] = null;
                            } else
                                this.images[this.imageIndex] = null;
                        } catch (Exception ex) {
                            System.out.println((new StringBuffer()).append("Unable to load Image1: ").append(name).append(" ").append(ex).toString());
                        }
                    } else
                        this.images[this.imageIndex] = null;
                    ++this.imageIndex;
                }
                if (this.byteData[this.loadStep] >= 0)
                    this.loadStep += this.byteData[this.loadStep] + 3;
                else if (this.byteData[this.loadStep] == 0)
                    ++this.loadStep;
                else
                    this.loadStep += - this.byteData[this.loadStep] + 3;
            }
        } catch (Exception x) {
            System.out.println((new StringBuffer()).append("Unable to load Image2: ").append(name).append(" ").append(x).toString());
        }
        if (this.soundNames != null && soundsFound != 0) {
            (new StringBuffer()).append("mSoundNames:").append(this.soundNames[0]).toString();
            boolean[] dd = new boolean[this.soundNames.length];
            for (int i = 0; i < dd.length; i++) {
                (new StringBuffer()).append("mSoundNamessss:").append(this.soundNames[i]).toString();
                if (this.soundNames[i] != null) {
                    if (this.soundNames[i].indexOf(".mid") < 0) {
                        StringBuffer stringBuffer = new StringBuffer();
                        String[] strings = this.soundNames;
                        strings[i] = stringBuffer.append(strings[i]).append(".mid").toString();
                    }
                    // the theme is the only sound that is not flagged
                    if (this.soundNames[i].indexOf("phth_theme") >= 0) {
                        dd[i] = false;
                    } else
                        dd[i] = true;
                }
            }
            GameUtils.initSounds(this.soundNames, dd);
        }
        return this.loadStep >= this.byteDataLength || this.imageIndex >= this.imageCount ? 1 : 0;
    }

    public static int scaleY(int value) {
        return value * screenHeight / 800;
    }

    public final void render(Graphics gfx) {
        if (GameUtils.if231Enabled) {
            if (this.virtualKeyboard == null) {
                int keyboardHeight = screenHeight - bottomMargin;
                this.virtualKeyboard = new VirtualKeyboard(this, screenWidth, keyboardHeight);
                try {
                    Image img = Image.createImage("/vk/box.png");
                    int imgH = img.getHeight();
                    Image[] ikeys = new Image[this.vkLayoutLower.length];
                    for (int i = 0; i < ikeys.length; ++i)
                        ikeys[i] = img;
                    int scale = imgH * 3 * 100 / keyboardHeight;
                    this.virtualKeyboard.setLayout(1, 10, scale, vkLayoutUpper, ikeys, null);
                    this.virtualKeyboard.setLayout(0, 10, scale, vkLayoutLower, ikeys, null);
                    this.vkImages = new Image[3];
                    this.vkImages[0] = Image.createImage("/vk/back.png");
                    this.vkImages[1] = Image.createImage("/vk/enter.png");
                    this.vkImages[2] = Image.createImage("/vk/space.png");
                } catch (Exception ex) {
                    System.out.println("vk error");
                }
            }
            this.virtualKeyboard.touchActive = false;
            this.virtualKeyboard.visible = false;
        }

        screenGraphics = gfx;
        System.currentTimeMillis();
        this.clipX = 0;
        this.clipY = 0;
        this.clipWidth = screenWidth;
        this.clipHeight = screenHeight;
        gfx.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
        if (this.currentTime - this.lastPurgeTime > 20500)
            this.purgeStaleImages(false);
        if (this.loadState != '\n') {
            int progress;
            if ((progress = this.loadProgress) > this.loadMax)
                progress = this.loadMax;
            int barX = screenWidth - 100 >> 1;
            int barY = screenHeight - 35;
            int barW = progress * 100 / this.loadMax;
            gfx.setColor(0);
            gfx.fillRect(barX, barY, 100, 10);
            gfx.setColor(0xFF00);
            gfx.fillRect(barX, barY, barW, 10);
            gfx.setColor(0xFFFFFF);
            gfx.drawRect(barX, barY, 100, 10);
        } else {
            screenGraphics = gfx;
            this.drawOffsetX = 0;
            this.drawOffsetY = 0;
            this.renderHandle(gfx, 260);
            this.frameDirty = true;
            this.activeTouchSlot = this.widgetCountB;
            this.activeSubSlot = this.widgetCountA;
            this.widgetCountB = 0;
            this.widgetCountA = 0;
            if (showLoading) {
                int splashX = screenWidth / 2 - this.splashImage.frameWidth / 2;
                int splashY = screenHeight / 2 - this.splashImage.frameHeight / 2;
                if (this.splashImage.image != null)
                    SpriteSheet.drawRegion(gfx, this.splashImage.image, 0, 0 * this.splashImage.frameHeight, this.splashImage.frameWidth, this.splashImage.frameHeight, splashX, splashY);
            }
            if (this.virtualKeyboard != null) {
                VirtualKeyboard vk = this.virtualKeyboard;
                if (vk.visible) {
                    for (int i = 0; i < vk.keys[vk.page].length; i++) {
                        if (vk.keys[vk.page][i].image != null) {
                            if (vk.pressedKey == vk.keys[vk.page][i])
                                vk.keys[vk.page][i].drawPressed(gfx);
                            else
                                vk.keys[vk.page][i].draw(gfx);
                        } else
                            vk.keys[vk.page][i].draw(gfx);
                    }
                }
            }
        }
    }

    public final void renderHandle(Graphics gfx, int handle) {
        int rtype;
        if ((rtype = this.shortData[handle] & 255) >= 1 && rtype < 11)
            this.renderTypes[rtype].draw(gfx, handle, this);
        else
            System.out.println((new StringBuffer()).append("!!!!!! Invalid render type on handle:").append(rtype).append(" inx:").append(handle).toString());
    }

    public final void update() {
        System.currentTimeMillis();
        if (this.quit) {
            exitRequested = true;
            if (!this.recordingStarted) {
                com.meldador.view.GameEngine.getInstance().exit();
                this.recordingStarted = true;
            }
        } else if (!exitRequested && !com.meldador.view.GameEngine.instance.halted) {
            if (this.loadState != '\n') {
                this.pendingEventX = 0;
                this.pendingEventY = 0;
                this.eventPending = false;
                this.tapDown = false;
                this.tapUp = false;
                this.tapFlag = false;
                this.dragging = false;
                this.touchLocked = false;
                switch (this.loadState) {
                    case 0: {
                        String filename = this.dataFile;
                        try {
                            InputStream input = openResourceStream(filename);
                            DataInputStream is = new DataInputStream(input);
                            System.out.println((new StringBuffer()).append("Reading data from ").append(filename).toString());
                            char shortCount = EngineBase.toChar(is.readShort());
                            char maxShorts = EngineBase.toChar(is.readShort());
                            System.out.println((new StringBuffer()).append("Read short data: ").append((int) shortCount).append(" max short data: ").append((int) maxShorts).toString());
                            this.shortData = new short[maxShorts];
                            this.shortDataLength = shortCount;
                            this.shortData[256] = EngineBase.toShort(this.shortDataLength);
                            byte[] byteRangeTemp = new byte[131072];
                            is.readFully(byteRangeTemp, 0, shortCount << 1);
                            // the tables below are stored as big-endian shorts
                            int pos = 0;
                            for (int i = 0; i < shortCount; ++i) {
                                int high = byteRangeTemp[pos++] << 8;
                                byte low;
                                if ((low = byteRangeTemp[pos++]) < 0)
                                    this.shortData[i] = (short) (high + 256 + low);
                                else
                                    this.shortData[i] = (short) (high + low);
                            }
                            if (this.shortData[257] != 302) {
                                for (int i = 0; i < 100; ++i)
                                    System.out.println((new StringBuffer()).append("!!!!! ERROR !!!!! My version (302) is not the same as the compiled ddl files (").append(this.shortData[257]).append(")").toString());
                            } else
                                System.out.println("DDL Version 302");
                            char idEntries = EngineBase.toChar(is.readShort());
                            System.out.println((new StringBuffer()).append("Read id data: ").append((int) idEntries).toString());
                            this.idTable = new char[idEntries];
                            this.idCount = idEntries;
                            this.idTable[1] = idEntries;
                            is.readFully(byteRangeTemp, 0, idEntries - 1 << 1);
                            pos = 0;
                            for (int i = 1; i < idEntries; ++i) {
                                byte high;
                                if ((high = byteRangeTemp[pos++]) < 0) {
                                    int highPart = high + 256 << 8;
                                    byte low;
                                    if ((low = byteRangeTemp[pos++]) < 0)
                                        this.idTable[i] = (char) (32511 - highPart - low);
                                    else
                                        this.idTable[i] = (char) (32767 - highPart - low);
                                } else {
                                    int highPart = high << 8;
                                    byte low;
                                    if ((low = byteRangeTemp[pos++]) < 0)
                                        this.idTable[i] = (char) (highPart + 256 + low);
                                    else
                                        this.idTable[i] = (char) (highPart + low);
                                }
                            }
                            this.subImageSources = new short[this.shortData[259]];
                            is.readFully(byteRangeTemp, 0, this.shortData[259] << 1);
                            pos = 0;
                            for (int i = 0; i < this.shortData[259]; ++i) {
                                int high = byteRangeTemp[pos++] << 8;
                                byte low;
                                if ((low = byteRangeTemp[pos++]) < 0)
                                    this.subImageSources[i] = (short) (high + 256 + low);
                                else
                                    this.subImageSources[i] = (short) (high + low);
                            }
                            char rectCount = (char) (this.shortData[259] << 2);
                            this.subImageRects = new short[rectCount];
                            is.readFully(byteRangeTemp, 0, rectCount << 1);
                            pos = 0;
                            for (int i = 0; i < rectCount; ++i) {
                                int high = byteRangeTemp[pos++] << 8;
                                byte low;
                                if ((low = byteRangeTemp[pos++]) < 0)
                                    this.subImageRects[i] = (short) (high + 256 + low);
                                else
                                    this.subImageRects[i] = (short) (high + low);
                            }
                            int byte0 = is.read();
                            int byte1 = is.read();
                            char byteCount = EngineBase.toChar((short) ((byte0 << 7) + byte1));
                            System.out.println((new StringBuffer()).append("Read byte data: ").append((int) byteCount).toString());
                            this.byteData = new byte[byteCount];
                            this.byteDataLength = byteCount;
                            this.byteData[0] = (byte) byte0;
                            this.byteData[1] = (byte) byte1;
                            is.readFully(this.byteData, 2, byteCount - 2);
                            int firstByte = is.read();
                            int secondByte = is.read();
                            System.out.println((new StringBuffer()).append("FirstByte: ").append(firstByte).append(" SecondByte: ").append(secondByte).toString());
                            System.out.println((new StringBuffer()).append("Read ImageOff data: ").append((int) byteCount).toString());
                            char offsetEnd = (char) (EngineBase.toChar((short) ((secondByte << 7) + firstByte)) + 2);
                            this.imageOffsets = new short[offsetEnd + 2];
                            this.imageOffsets[0] = 0;
                            this.imageOffsets[1] = 0;
                            is.readFully(byteRangeTemp, 0, offsetEnd - 2 << 1);
                            pos = 0;
                            for (int i = 2; i < offsetEnd; ++i) {
                                int high = byteRangeTemp[pos++] << 8;
                                byte low;
                                if ((low = byteRangeTemp[pos++]) < 0)
                                    this.imageOffsets[i] = (short) (high + 256 + low);
                                else
                                    this.imageOffsets[i] = (short) (high + low);
                            }
                            char replacementCount = (char) (offsetEnd >> 1);
                            this.imageReplacements = new short[replacementCount + 2];
                            this.imageReplacements[0] = 0;
                            is.readFully(byteRangeTemp, 0, replacementCount - 1 << 1);
                            pos = 0;
                            for (int i = 1; i < replacementCount; ++i) {
                                int high = byteRangeTemp[pos++] << 8;
                                byte low;
                                if ((low = byteRangeTemp[pos++]) < 0)
                                    this.imageReplacements[i] = (short) (high + 256 + low);
                                else
                                    this.imageReplacements[i] = (short) (high + low);
                            }
                            System.out.println((new StringBuffer()).append("read ").append(replacementCount - 1).append(" ImageReplacements").append(" NumImages:").append(this.imageCount).toString());
                            char saveCount = is.readChar();
                            this.saveLocations = new char[saveCount];
                            this.saveLocationCount = saveCount;
                            for (int i = 0; i < saveCount; ++i)
                                this.saveLocations[i] = is.readChar();
                            System.out.println((new StringBuffer()).append("SaveLocPos: ").append((int) this.saveLocationCount).toString());
                            this.debugOffsetCount = is.readShort();
                            if (this.debugOffsetCount > 0) {
                                this.debugOffsets = new int[this.debugOffsetCount];
                                for (int i = 0; i < this.debugOffsetCount; ++i)
                                    this.debugOffsets[i] = is.readInt();
                                int debugSize = EngineBase.toChar((short) (is.readByte() + (is.readByte() << 7))) << 4;
                                System.out.println((new StringBuffer()).append("Read debug data: ").append(debugSize).toString());
                                if (debugSize > 0) {
                                    this.debugData = new byte[debugSize];
                                    for (int i = 0; i < debugSize; ++i)
                                        this.debugData[i] = is.readByte();
                                }
                            } else
                                System.out.println("No debug data");
                        } catch (IOException ex) {
                            System.out.println((new StringBuffer()).append("Unable to save: ").append(ex).toString());
                        }
                        ++this.loadState;
                        this.incrementLoadCount();
                        this.loadProgress += 10;
                        return;
                    }
                    case 1:
                        GameUtils.settings = GameUtils.loadSettings(OMApp.instance);
                        this.loadLanguage(GameUtils.settings[0]);
                        ++this.loadState;
                        this.incrementLoadCount();
                        this.loadProgress += 10;
                        return;
                    case 2:
                        this.loadDataBlock(true);
                        ++this.loadState;
                        return;
                    case 3:
                        this.loadState = (char) (this.loadState + this.loadDataBlock(false));
                        return;
                    case 4:
                        this.startTime = System.currentTimeMillis();
                        if (this.world == null)
                            this.world = new GameController();
                        this.world.init(this);
                        this.incrementLoadCount();
                        System.out.println((new StringBuffer()).append("assetsLoaded:").append(this.loadProgress).toString());
                        this.loadState = '\n';
                        return;
                    default:
                        break;
                }
            }
            if (!this.frameDirty)
                return;
            if (!this.eventPending && this.scrollHeld) {
                this.pendingEventX = 0;
                this.pendingEventY = 0;
                this.eventPending = false;
                this.scrollHeld = false;
            }
            this.eventPending = false;
            this.tapDown = false;
            this.tapFlag = false;
            if (this.dragging) {
                this.dragX = this.flingX;
                this.dragY = this.flingY;
                this.dragDeltaX = this.dragX - this.dragStartX;
                this.dragDeltaY = this.dragY - this.dragStartY;
                int stepX = screenWidth / 10;
                int stepY = screenHeight / 15;
                if (Math.abs(this.dragDeltaX) >= stepX || Math.abs(this.dragDeltaY) >= stepY)
                    this.dragged = true;
                if (this.activeSubSlot != 0) {
                    if (this.dragDeltaY >= stepY) {
                        this.dragStartY += stepY;
                        this.menuWidgets[this.activeSubSlot - 1].handleKey(1073741824);
                    } else if (this.dragDeltaY <= - stepY) {
                        this.dragStartY -= stepY;
                        this.menuWidgets[this.activeSubSlot - 1].handleKey(536870912);
                    }
                } else {
                    boolean scrollable = true;
                    if (this.world.currentState == 9)
                        scrollable = !this.vkEnabled;
                    if (scrollable) {
                        if (this.dragDeltaY >= stepY) {
                            this.dragStartY += stepY;
                            this.onKeyPress(536870912, 0);
                        } else if (this.dragDeltaY <= - stepY) {
                            this.dragStartY -= stepY;
                            this.onKeyPress(1073741824, 0);
                        }
                    }
                }
            }
            for (int i = 0; i <= this.maxEventSlot; ++i)
                this.eventQueueDone[i] = false;
            this.previousTime = this.currentTime;
            this.currentTime = (int) (System.currentTimeMillis() - this.startTime);
            int elapsed = this.currentTime - this.previousTime;
            // keep the frame step between 20 and 100 ms
            if (elapsed > 100) {
                int jump = elapsed - 100;
                this.startTime += jump;
                this.currentTime -= jump;
            } else if (elapsed < 0) {
                this.startTime += elapsed;
                this.currentTime -= elapsed;
            } else if (elapsed < 20) {
                try {
                    Thread.sleep(20 - elapsed);
                } catch (Exception ex5) {
                    ex5.printStackTrace();
                }
            }
            for (short slot = 0; slot <= this.maxEventSlot; ++slot) {
                if (this.eventQueue[slot] != 0 && !this.eventQueueDone[slot]) {
                    this.updateEventSlot(slot);
                    this.eventQueueDone[slot] = true;
                }
            }
            if (this.activeTouchSlot != 0 && this.lastActivityTime > 0 && this.lastActivityTime + 2000 < this.currentTime) {
                this.touchWidgets[this.activeTouchSlot - 1].onIdle();
                this.lastActivityTime = this.currentTime;
            }
            if (this.keysHeld && !exitRequested && !this.paused && !com.meldador.view.GameEngine.instance.halted) {
                if (GameUtils.if83Enabled) {
                    if (this.world.soundEnabled && GameUtils.allowUnmarked &&
                            recordTime - System.currentTimeMillis() < 0L) {
                        GameUtils.stopAllSounds();
                        recordTime = 0L;
                        GameUtils.playSound(this.exitKey, 1);
                        recordTime = System.currentTimeMillis() + 40000L;
                    }
                } else
                    this.tryPlaySound(this.exitKey, - 1);
            }
            if (this.world.menus.current != null)
                this.world.menus.current.onEnter();
            this.frameDirty = false;
            if (this.debugPrint) {
                System.out.println("------------- NextFrame complete");
                this.debugPrint = false;
            }
        }
    }

    public final void handleEvent(short evId) {
        if (evId >= this.idCount) {
            System.out.println((new StringBuffer()).append("!!!!!!!Event!!!!!!! ID too large: ").append(evId).toString());
            return;
        }
        char eventHandle;
        if ((eventHandle = this.idTable[evId]) == '\u0000') {
            System.out.println((new StringBuffer()).append("!!!!!!!!!!!!!! Unused ID ").append(evId).toString());
            return;
        }
        this.triggerEvent(eventHandle);
    }

    public final void triggerEvent(char handle) {
        boolean reinit = false;
        char check = handle;
        while (check != 0 && this.shortData[check] != 9)
            check = this.nextEventChunk(check);
        boolean alreadyPlaying;
        if ((alreadyPlaying = this.isEventActive(handle)) && (this.shortData[handle] & 1024) != 0) {
            reinit = true;
            alreadyPlaying = false;
        }
        if (!alreadyPlaying) {
            short freeSlot = -1;
            boolean found = false;
            for (short slotIdx = 0; slotIdx < 150; ++slotIdx) {
                if (found) {
                    if (this.eventQueue[slotIdx] == handle)
                        this.eventQueue[slotIdx] = 0;
                } else if (this.eventQueue[slotIdx] == 0 || this.eventQueue[slotIdx] == handle) {
                    found = true;
                    this.eventQueue[slotIdx] = handle;
                    this.eventQueueDone[slotIdx] = true;
                    freeSlot = slotIdx;
                    if (slotIdx > this.maxEventSlot)
                        this.maxEventSlot = slotIdx;
                }
            }
            if (freeSlot == -1) {
                System.out.println("!!!!!!! No more slots, cant add event !!!!!!!");
                return;
            }
            if (reinit) {
                check = handle;
                while (check != 0 && this.shortData[check] != 9)
                    check = this.nextEventChunk(check);
            }
        }
    }

    public final void triggerSpecialEvent(short evId) {
        if (evId >= this.idCount) {
            System.out.println((new StringBuffer()).append("!!!!!!!!!!!!!! ID too large: ").append(evId).toString());
            return;
        }
        char eventHandle;
        if ((eventHandle = this.idTable[evId]) == '\u0000') {
            System.out.println((new StringBuffer()).append("!!!!!!!!!!!!!! Unused ID: ").append(evId).toString());
            return;
        }
        this.clearEvent(eventHandle);
    }

    public final void clearEvent(char eventHandle) {
        for (short slot = 0; slot < 150; ++slot)
            if (this.eventQueue[slot] == eventHandle)
                this.eventQueue[slot] = 0;
    }

    public final char nextEventChunk(char handle) {
        int etype;
        if ((etype = this.shortData[handle] & 255) >= 1 && etype < 37) {
            char next;
            return next = this.eventTypes[etype].init(handle, this);
        }
        System.out.println((new StringBuffer()).append("!!!!! Invalid event type on init:").append(etype).append(" inx:").append((int) handle).toString());
        return 0;
    }

    private void updateEventSlot(short slot) {
        char eventHandle = this.eventQueue[slot];
        boolean active;
        if (active = this.isEventActive(eventHandle)) {
            if ((this.shortData[eventHandle] & 1024) != 0) {
                while (eventHandle != 0 && this.shortData[eventHandle] != 9)
                    eventHandle = this.nextEventChunk(eventHandle);
            } else if (eventHandle == this.eventQueue[slot])
                this.eventQueue[slot] = 0;
        }
    }

    private boolean isEventActive(char handle) {
        short etype = (short) (this.shortData[handle] & 255);
        short opCount = this.shortData[handle + 1];
        char opcodeStart;
        if (etype == 1)
            opcodeStart = (char) (handle + 8);
        else
            opcodeStart = (char) (handle + 2);
        boolean found = false;
        // a zero opcode ends the list early
        for (short opcode = 0; opcode < opCount; ++opcode) {
            if (this.shortData[opcodeStart + opcode] == 0) {
                opCount = opcode;
                break;
            }
        }
        for (int i = 0; i < opCount; ++i) {
            if (i == opCount - 1)
                this.lastOpcode = true;
            else
                this.lastOpcode = false;
            char check = handle;
            this.eventHandled = false;
            check = this.dispatchEvent(check, EngineBase.toChar(this.shortData[opcodeStart + i]));
            if (this.eventHandled) {
                found = true;
                this.eventHandled = false;
            }
            while (check != 0 && this.shortData[check] != 9) {
                check = this.dispatchEvent(check, EngineBase.toChar(this.shortData[opcodeStart + i]));
            }
            this.eventHandled = false;
        }
        return found;
    }

    public final char dispatchEvent(char handle, char param) {
        int etype;
        if ((etype = this.shortData[handle] & 255) < 37 && etype > 0) {
            char next;
            return next = this.eventTypes[etype].handle(handle, param, this);
        }
        System.out.println((new StringBuffer()).append("!!!!!!!!!!!!!!!!!!!!!!!! Invalid event type on handle:").append(etype).append(" inx:").append((int) handle).toString());
        return 0;
    }

    public final char getObjectByIndex(int index) {
        if (index >= 1 && index < this.idCount)
            return this.idTable[index];
        System.out.println((new StringBuffer()).append("!!!!!!!! Invalid index in GetObjInx:").append(index).toString());
        return 0;
    }

    public final void onKeyPress(int keyCode, int keyParam) {
        if (this.loadState != '\n')
            return;
        if (this.quit || (this.firstRun && (this.world == null || !this.world.inputOpen) && keyCode == 33554432))
            this.quit = true;
        else if (this.currentTime < 0)
            return;
        else {
            if (keyCode == 16777216)
                keyCode = 8388608;
            else if (keyCode == 8388608)
                keyCode = 16777216;

            if (this.activeTouchSlot != 0 && keyCode != 16777216 && keyCode != 8388608 && keyCode != 67108864 && this.world.inputOpen) {
                this.touchWidgets[this.activeTouchSlot - 1].prepareInput();
                this.touchWidgets[this.activeTouchSlot - 1].handleKey(keyCode, keyParam);
                this.pendingEventX = 0;
                this.pendingEventY = 0;
                this.eventPending = false;
            } else if (this.activeSubSlot != 0 && (keyCode == 1073741824 || keyCode == 536870912 || keyCode == 1048576 || keyCode == 16384)) {
                if (keyCode == 1048576)
                    keyCode = 1073741824;
                if (keyCode == 16384)
                    keyCode = 536870912;
                this.menuWidgets[this.activeSubSlot - 1].handleKey(keyCode);
            } else {
                switch (keyCode) {
                    case 16384:
                        keyCode = 536870912;
                        break;
                    case 1048576:
                        keyCode = 1073741824;
                        break;
                    case 65536:
                        keyCode = 134217728;
                        break;
                    case 131072:
                        keyCode = 67108864;
                        break;
                    case 262144:
                        keyCode = 268435456;
                }
                this.pendingEventX = keyCode;
                this.pendingEventY = keyParam;
                this.eventPending = true;
                if (this.world != null && this.world.scene != null) {
                    GameController gc = this.world;
                    int key = keyCode;
                    gc.engine = this;
                    if (!gc.busy || key == 8388608 || key == 67108864 || key == 16777216 || key == 33554432 || key == 268435456 || key == 134217728 || key == 262144 || key == 65536) {
                        if (gc.confirmPending && key == 8388608) {
                            gc.confirmPending = false;
                            GameUtils.configName = GameUtils.buyUrl;
                            gc.engine.quit = true;
                        } else if (!gc.dialogOpen && (key == 33554432 || key == 16777216 && gc.currentState != 34) && gc.currentState != 23 && gc.currentState != 22
                                && gc.currentState != 9 && gc.currentState != 2 && gc.currentState != 3 && gc.currentState != 24 && gc.currentState != 31 && gc.currentState != 32
                                && gc.currentState != 38 && gc.currentState != 41 && gc.currentState != 44 && gc.currentState != 42 && gc.currentState != 39 && gc.currentState != 32
                                && gc.currentState != 28 && gc.currentState != 4) {
                            if (gc.requestedState == -1) {
                                if (gc.menus.current != null && gc.menus.current.actionCode != -1) {
                                    gc.engine.showLoading = false;
                                    gc.menus.current.dispatchAction(gc.engine);
                                } else {
                                    gc.engine.handleEvent((short) 43);
                                }
                            } else {
                                gc.engine.showLoading = false;
                                gc.previousState = gc.requestedState;
                                gc.requestedState = gc.currentState;
                                gc.currentState = - 1;
                            }
                        } else if (gc.dialogOpen && (key == 33554432 || key == 8388608 || key == 67108864 || key == 131072)) {
                            gc.dialogOpen = false;
                            gc.engine.handleEvent((short) 1097);
                            gc.engine.quit = true;
                        } else if (gc.dialogOpen && key == 16777216) {
                            gc.dialogOpen = false;
                            gc.engine.handleEvent((short) 1097);
                            gc.engine.quit = false;
                        } else if (!gc.dialogOpen && key == 33554432 && gc.currentState != 23 && gc.currentState != 9 && gc.currentState != 22 && gc.currentState != 24
                                && gc.currentState != 2 && gc.currentState != 3 && gc.currentState != 38 && gc.currentState != 41 && gc.currentState != 44 && gc.currentState != 39
                                && gc.currentState != 31 && gc.currentState != 32 && gc.currentState != 28) {
                            gc.menus.current.dispatchAction(gc.engine);
                        } else if (gc.menus.current != null) {
                            gc.menus.current.onKey(key);
                        }
                    }
                }
            }
            this.lastActivityTime = this.currentTime;
        }
    }

    public final void onKeyRelease() {
        if (this.loadState != '\n')
            return;
        if (this.activeTouchSlot != 0) {
            this.pendingEventX = 0;
            this.pendingEventY = 0;
            this.eventPending = false;
        } else
            this.scrollHeld = true;
    }

    public final void onPointerPressed(int x, int y) {
        if (!this.touchEnabled)
            return;
        edgeGap = (short) (screenWidth / 3);
        if (this.loadState == '\n' && (y <= screenHeight - bottomMargin || x >= edgeGap && x <= screenWidth - edgeGap)) {
            this.touchLocked = false;
            this.dragStartX = x;
            this.dragStartY = y;
            this.tapDown = true;
            this.tapUp = true;
            this.touchX = x;
            this.touchY = y;
            this.dragEnded = false;
            this.dragged = false;

            if ( this.virtualKeyboard != null ) {
                VirtualKeyboard vk = this.virtualKeyboard;
                if ( vk.touchActive ) {
                    KeyButton btn;
                    if ( (btn = vk.keyAt( x, y )) != null ) {
                        if ( btn.enabled && btn != vk.pressedKey ) {
                            if ( btn.keyCode != -999 )
                                vk.pressedKey = btn;
                            if ( btn.keyCode != -999 ) {
                                GameEngine ge = vk.engine;
                                int code = btn.keyCode;
                                switch ( code ) {
                                    case -5:
                                        ge.onKeyPress( 67108864, 0 );
                                        return;
                                    case -3:
                                        ge.onKeyPress( 268435456, 0 );
                                        return;
                                    case 504: // keycode capslock
                                        if ( ge.capsOn ) { //currently on, turn off
                                            ge.capsOn = false;
                                            ge.virtualKeyboard.setPage( 0 );
                                            ge.shiftOn = false;
                                            return;
                                        }
                                        if ( !ge.shiftOn ) { //currently off, turn on shift
                                            ge.shiftOn = true;
                                            ge.virtualKeyboard.setPage( 0 );
                                            return;
                                        }
                                        if ( ge.shiftOn ) { //turn on capslock
                                            ge.capsOn = true;
                                            ge.shiftOn = false;
                                            ge.virtualKeyboard.setPage( 1 );
                                            return;
                                        }
                                        break;
                                    default:
                                        ge.onKeyPress( 0, code - ( ge.shiftOn && code != 32 ? 32 : 0 ) );
                                        break;
                                }
                                return;
                            }
                        }
                    } else if ( vk.pressedKey != null )
                        vk.pressedKey = null;
                }
            }
        } else
            this.touchLocked = true;
    }

    public final void onPointerReleased(int x, int y) {
        if (!this.touchEnabled)
            return;
        if (this.loadState != '\n') {
            this.dragEnded = false;
            return;
        }
        if (y > - bottomMargin + screenHeight && this.touchLocked) {
            if (x < screenWidth / 2)
                this.onKeyPress(16777216, 0);
            else
                this.onKeyPress(8388608, 0);
        } else
            this.tapFlag = true;
        this.tapUp = false;
        this.dragging = false;
        this.touchX = x;
        this.touchY = y;
        this.touchLocked = false;
        if (!this.dragged) {
            if (this.touchEnabled) {
                short slot;
                if ((slot = this.findTouchAt(x, y)) > 0) {
                    for (char slotId = 0; slotId < 32; slotId++) {
                        if (this.touchSlots[slotId].objectId == slot) {
                            this.getObjectByIndex(slot);
                            if (this.touchSlots[slotId].eventId > 0)
                                this.handleEvent(this.touchSlots[slotId].eventId);
                            break;
                        }
                    }
                }
            }
        }
        if ( this.virtualKeyboard != null ) {
            VirtualKeyboard vk = this.virtualKeyboard;
            if ( vk.touchActive ) {
                vk.keyAt( x, y );
                vk.pressedKey = null;
            }
        }
    }

    public final void onPointerDragged(int x, int y) {
        if (!this.touchEnabled)
            return;
        if (this.loadState != '\n')
            return;
        if (this.touchLocked)
            return;
        this.dragging = true;
        this.flingX = x;
        this.flingY = y;
    }

    public final void resetTouchSlots() {
        this.touchSlotCount = 0;
        for (byte slotIdx = 0; slotIdx < 32; ++slotIdx) {
            this.touchSlots[slotIdx].objectId = 0;
            this.touchSlots[slotIdx].eventId = 0;
            this.touchSlots[slotIdx].state = 0;
        }
    }

    public final void addTouchSlot(short objHandle, short eventHandle) {
        if (this.touchSlotCount >= 32) {
            for (byte slotIdx = 0; slotIdx < 32; ++slotIdx) {
                if (this.touchSlots[slotIdx].objectId == 0) {
                    for (byte j = slotIdx; j < 31; ++j) {
                        if (this.touchSlots[j + 1].objectId > 0) {
                            this.touchSlots[j].objectId = this.touchSlots[j + 1].objectId;
                            this.touchSlots[j].eventId = this.touchSlots[j + 1].eventId;
                            this.touchSlots[j].state = this.touchSlots[j + 1].state;
                        }
                    }
                    --this.touchSlotCount;
                    this.touchSlots[slotIdx].eventId = 0;
                    this.touchSlots[slotIdx].state = 0;
                }
            }
            if (this.touchSlotCount >= 32)
                return;
        }
        if (objHandle > 0 && eventHandle > 0) {
            this.touchSlots[this.touchSlotCount].objectId = objHandle;
            this.touchSlots[this.touchSlotCount].eventId = eventHandle;
            this.touchSlots[this.touchSlotCount].state = 0;
            ++this.touchSlotCount;
        }
    }

    public final void removeTouchSlot(short objHandle) {
        if (this.touchSlotCount == 0)
            return;
        for (byte slotIdx = 0; slotIdx < 32; ++slotIdx) {
            if (this.touchSlots[slotIdx].objectId == objHandle) {
                this.touchSlots[slotIdx].objectId = 0;
                this.touchSlots[slotIdx].eventId = 0;
                this.touchSlots[slotIdx].state = 0;
                byte j = slotIdx;
                for (; j < 31 && this.touchSlots[j + 1].objectId > 0; ++j) {
                    this.touchSlots[j].objectId = this.touchSlots[j + 1].objectId;
                    this.touchSlots[j].eventId = this.touchSlots[j + 1].eventId;
                    this.touchSlots[j].state = this.touchSlots[j + 1].state;
                }
                this.touchSlots[j].objectId = 0;
                this.touchSlots[j].eventId = 0;
                this.touchSlots[j].state = 0;
                --this.touchSlotCount;
                break;
            }
        }
    }

    public final short findTouchAt(int screenX, int screenY) {
        short result = 0;
        int hitLeft = 0;
        int hitTop = 0;
        short hitWidth = 0;
        int hitHeight = 0;
        if (this.touchSlotCount == 0)
            return 0;

        for( char idx = 0; idx < 32; ++idx ) {
            if( this.touchSlots[idx].objectId > 0 ) {
                short elemHandle = (short)this.getObjectByIndex( this.touchSlots[idx].objectId );
                short etype = (short)(this.shortData[elemHandle] & 255);

                if( (this.shortData[elemHandle] & 256) == 0 ) {
                    switch( etype ) {
                        case 1:
                            hitLeft = this.shortData[elemHandle + 2];
                            hitTop = scaleY( this.shortData[elemHandle + 3] );
                            hitWidth = getImageSize(this.shortData[elemHandle + 1] - 1);
                            hitHeight = this.imageHeight;
                            break;
                        case 2:
                            hitLeft = this.shortData[elemHandle + 1];
                            hitTop = scaleY( this.shortData[elemHandle + 2] );
                            hitWidth = this.shortData[elemHandle + 3];
                            hitHeight = scaleY( this.shortData[elemHandle + 4] );
                            break;
                        case 6:
                            hitLeft = this.shortData[elemHandle + 1];
                            hitTop = scaleY( this.shortData[elemHandle + 2] );
                            hitWidth = this.shortData[elemHandle + 3];
                            hitHeight = scaleY( this.shortData[elemHandle + 4] );
                            break;
                        case 7:
                            hitLeft = this.shortData[elemHandle + 1];
                            hitTop = scaleY( this.shortData[elemHandle + 2] );
                            hitWidth = this.shortData[elemHandle + 3];
                            hitHeight = scaleY( this.shortData[elemHandle + 4] );
                            break;
                        default:
                            break;
                    }
                    // small targets are widened to at least 40 pixels
                    if( hitWidth < 40 ) {
                        int dd = 40 - hitWidth;
                        if( hitLeft - dd / 2 > 0 && hitLeft + hitWidth + dd / 2 < screenWidth ) {
                            hitLeft -= dd / 2;
                            hitWidth = 40;
                        } else if( hitLeft - dd / 2 <= 0 ) {
                            hitWidth = 40;
                        } else if( hitLeft + hitWidth + dd / 2 > screenWidth ) {
                            hitLeft -= dd;
                            hitWidth = 40;
                        }
                    }

                    if( hitHeight < 40 ) {
                        int dd = 40 - hitHeight;
                        if( hitTop - dd / 2 > 0 && hitTop + hitHeight + dd / 2 < screenHeight ) {
                            hitTop -= dd / 2;
                            hitHeight = 40;
                        } else if( hitTop - dd / 2 <= 0 ) {
                            hitHeight = 40;
                        } else if( hitTop + hitHeight + dd / 2 > screenHeight ) {
                            hitTop -= dd;
                            hitHeight = 40;
                        }
                    }

                    if( screenX >= hitLeft && screenX < hitLeft + hitWidth && screenY >= hitTop && screenY < hitTop + hitHeight )
                        return this.touchSlots[idx].objectId;
                }
            }
        }

        return result;
    }

    public final void showObject(short objHandle) {
        short attr;
        if ((attr = (short) this.getObjectByIndex(objHandle)) <= 0)
            return;
        short packedAttr = attr;
        if ((this.shortData[packedAttr] & 256) != 0)
            this.shortData[packedAttr] = (short) (this.shortData[packedAttr] & - 257);
    }

    public final void hideObject(short objHandle) {
        if (objHandle <= 0)
            return;
        short attr;
        if ((attr = (short) this.getObjectByIndex(objHandle)) <= 0)
            return;
        short packedAttr = attr;
        if ((this.shortData[packedAttr] & 256) == 0)
            this.shortData[packedAttr] = (short) (this.shortData[packedAttr] | 256);
    }

    public final void setTextColor(int color, int color2, int color3, char textHandle) {
        if (textHandle <= 0) {
            System.out.println("change text color, index was zero or less\n\n");
            return;
        }
        int encodedColor = (((color << 16) + (color2 << 8) | color3));
        this.shortData[textHandle + 6] = (short) (encodedColor & 32767);
        this.shortData[textHandle + 7] = (short) (encodedColor >> 15);
    }

    public final void setImageByName(short objHandle, String imageName) {
        String name = (new StringBuffer()).append("png/").append(imageName).toString();
        boolean found = false;
        String s = null;
        for (short i = 0; i < this.imageCount; ++i) {
            short f = this.imageNameRefs[i];
            s = null;
            if (this.byteData[f] > 0)
                s = new String(this.byteData, f + 3, this.byteData[f]);
            else if (this.byteData[f] < 0)
                s = new String(this.byteData, f + 3, - this.byteData[f]);
            if (s != null && s.compareTo(name) == 0) {
                found = true;
                this.shortData[this.getObjectByIndex(objHandle) + 1] = (short) (i + 1);
                break;
            }
        }
        if (found)
            this.purgeStaleImages(false);
    }

    public final short getObjectAttribute(short objHandle, byte attrIdx) {
        if (objHandle > 0)
            return this.shortData[this.getObjectByIndex(objHandle) + 2 + attrIdx];
        return 0;
    }

    public final void showLoadingIndicator() {
        this.showLoading = true;
    }

    public final void hideLoadingIndicator() {
        this.showLoading = false;
    }

    public final void tryPlaySound(int soundId, int loopCount) {
        if ( this.world != null && this.world.soundEnabled ) {
            if ( this.currentTime >= 0 && DebugConfig.soundOn && !GameUtils.isPlaying(soundId) )
                GameUtils.playSound( soundId, loopCount );
        }
    }

    public static void stopSound() {
        GameUtils.stopAllSounds();
        recordTime = 0L;
    }

    public static void loadSettingsBlock(int id) {
        GameUtils.stopSound(id);
    }

    private Image loadImageFromPath(String path) {
        Image result = null;
        try {
            if (GameUtils.languageIndex != 0) {
                for (int i = 0; i < imageNames.length; ++i)
                    if (path.indexOf((new StringBuffer()).append(imageNames[i]).append(".png").toString()) >= 0) {
                        path = GameUtils.replaceAll("png/", (new StringBuffer()).append("png/").append(GameUtils.supportedLocales[GameUtils.languageIndex]).append("/").toString(), path);
                        break;
                    }
            }
            result = Image.createImage(path);
        } catch (IOException ex) {
            System.out.println((new StringBuffer()).append("Unable to create Image: ").append(ex).append(" ").append(path).toString());
            result = null;
        } catch (Exception ex2) {
            System.out.println("image creation error");
            this.flushResources();
            result = loadImageFromPath(path);
        }
        return result;
    }

    public final void setEventString(int slot, String str) {
        strings[slot] = str;
        stringOverridden[slot] = true;
    }

    public final void sendEvent(short eventId) {
        this.world.onEvent(eventId);
    }

    public final void dispatchEventPointer(int x, int y, int eventId) {
        if (this.loadState != '\n' || this.world == null)
            return;
        this.world.dispatch(x, y, eventId);
    }

    public final void onStart() {
    }

    private void incrementLoadCount() {
        ++loadProgress;
    }

    public final void pause() {
        this.paused = true;
        GameUtils.stopAllSounds();
        recordTime = 0L;
        this.world.dispatch(16, 0, 0);
    }

    public final void resume() {
        this.paused = false;
        this.world.dispatch(18, 0, 0);
    }

    public final void refresh() {
        this.world.dispatch(17, 0, 0);
    }

    public final short addTouchWidget(FontResource font, long bgMask, int x, int y, int width, int height, int flags, int style) {
        short widgetIndex = 0;
        for (int i = 0; i < 10; ++i) {
            if (this.touchWidgets[i] == null) {
                this.touchWidgets[i] = new EditBox(font, 0L, x, y, width, height, flags, style);
                this.touchWidgets[i].active = true;
                this.lastActivityTime = this.currentTime;
                this.activeTouchSlot = (short) (i + 1);
                widgetIndex = (short) (i + 1);
                break;
            }
        }
        return widgetIndex;
    }

    public final short addMenuWidget() {
        short widgetIndex = 0;
        for (int i = 0; i < 30; ++i) {
            if (this.menuWidgets[i] == null) {
                this.menuWidgets[i] = new MenuWidget(null);
                this.menuWidgets[i].focused = true;
                widgetIndex = (short) (i + 1);
                break;
            }
        }
        return widgetIndex;
    }

    public final void clearMenuWidgets() {
        for (int i = 0; i < 30; ++i) {
            this.menuWidgets[i] = null;
        }
    }

    public static InputStream openResourceStream(String path) {
        InputStream stream = null;
        if (path != null) {
            if (path.charAt(0) != '/') {
                path = (new StringBuffer()).append("/").append(path).toString();
            }
            System.out.println((new StringBuffer()).append("load= ").append(path).toString());
            stream = path.getClass().getResourceAsStream(path);
        }
        return stream;
    }

    private void purgeStaleImages(boolean force) {
        int i;
        for (i = 0; i < this.imageCount; ++i)
            if (this.images[i] != null && this.currentTime - this.imageLastUsed[i] > 2000)
                this.images[i] = null;
        lastPurgeTime = currentTime;
    }

    private static String ensureLeadingSlash(String path) {
        if (path.charAt(0) != '/')
            path = (new StringBuffer()).append("/").append(path).toString();
        return path;
    }

    public final void swapInImage(String path, int renderIdx, int layerUpdIdx) {
        try {
            if (this.imageReplacements[renderIdx] > 0) {
                this.images[renderIdx] = null;
            } else {
                path = ensureLeadingSlash(path);
                this.images[renderIdx] = this.loadImageFromPath(path);
            }
            this.imageNameRefs[renderIdx] = this.shortData[layerUpdIdx + 2];
            if (this.imageLastUsed[renderIdx] < this.currentTime)
                this.imageLastUsed[renderIdx] = this.currentTime;
            this.imageLoadEvents[renderIdx] = 0;
            renderIdx = (short) (renderIdx << 1);
            this.imageOffsets[renderIdx] = this.shortData[layerUpdIdx + 3];
            this.imageOffsets[renderIdx + 1] = this.shortData[layerUpdIdx + 4];
        } catch (Exception ex) {
            System.out.println((new StringBuffer()).append("SwapInImage error: ").append(path).append(" inx:").append(renderIdx).append(" sieinx:").append(layerUpdIdx).append("\n").append(ex).toString());
        }
    }

    private Image loadImageAt(int slot) {
        if (slot < 0)
            return null;
        if (this.imageLastUsed[slot] < this.currentTime)
            this.imageLastUsed[slot] = this.currentTime;
        if (this.images[slot] != null)
            return this.images[slot];
        short nameRef = this.imageNameRefs[slot];
        String path = null;
        if (this.byteData[nameRef] > 0)
            path = new String(this.byteData, nameRef + 3, this.byteData[nameRef]);
        else if (this.byteData[nameRef] < 0)
            path = new String(this.byteData, nameRef + 3, - this.byteData[nameRef]);
        else
            return null;
        try {
            if (this.imageReplacements[slot] > 0) {
                this.images[slot] = null;
            } else {
                path = ensureLeadingSlash(path);
                this.images[slot] = this.loadImageFromPath((new StringBuffer()).append(path).append(".png").toString());
                if (this.images[slot] == null)
                    throw new IOException(path);
            }
        } catch (Exception ex3) {
            // palette variant: base png data with the palette file read over its start
            int palIx;
            if ((palIx = path.indexOf("_pal")) != -1) {
                String fpath = null;
                try {
                    fpath = path.substring(0, palIx);
                    InputStream istream = openResourceStream((new StringBuffer()).append(fpath).append(".png").toString());
                    DataInputStream dis = new DataInputStream(istream);
                    int available;
                    byte[] imageData = new byte[available = dis.available()];
                    dis.read(imageData);
                    istream = openResourceStream((new StringBuffer()).append(path).append(".pal").toString());
                    dis = new DataInputStream(istream);
                    dis.read(imageData);
                    if (this.imageReplacements[slot] > 0)
                        this.images[slot] = null;
                    else
                        this.images[slot] = Image.createImage(imageData, 0, available);
                } catch (Exception ex2) {
                    System.out.println((new StringBuffer()).append("Unable to load Image4: ").append(fpath).append(" ").append(ex2).toString());
                }
            }
        }
        if (this.imageLoadEvents[slot] != 0) {
            this.lastOpcode = true;
            this.eventTypes[21].handle(this.imageLoadEvents[slot], (char) 0, this);
        }
        return this.images[slot];
    }

    public final AssetLoader getAssetLoader() {
        return AssetLoader.getInstance();
    }

    public final void setDebugMode(boolean enable) {
        this.world.busy = enable;
    }

    public final short getImageSize(int slot) {
        short width = 0;
        if (slot < 0) {
            width = 0;
            this.imageHeight = 0;
        } else if (slot >= 4096) {
            final int i = slot - 4096 << 2;
            width = this.subImageRects[i + 2];
            this.imageHeight = this.subImageRects[i + 3];
        } else if (this.imageReplacements[slot] > 0) {
            this.imageHeight = 20;
            width = 20;
        } else {
            Image img = null;
            if ((img = this.loadImageAt(slot)) != null) {
                width = (short) img.getWidth();
                this.imageHeight = (short) img.getHeight();
            } else {
                width = 0;
                this.imageHeight = 0;
            }
        }
        return width;
    }

    public final int getImageHeight(int slot) {
        this.getImageSize(slot);
        return this.imageHeight;
    }

    public final int getImageWidth(int slot) {
        return this.getImageSize(slot);
    }

    public final void drawImageAt(Graphics g, int slot, int x, int y) {
        if (slot >= 4096) {
            slot -= 4096;
            final int i = slot << 2;
            Image img = this.loadImageAt(this.subImageSources[slot] - 1);
            if (img != null) {
                int clipLeft = x;
                int clipTop = y;
                int imgW = this.subImageRects[i + 2];
                int imgH = this.subImageRects[i + 3];
                if (this.clipX > clipLeft) {
                    imgW -= this.clipX - clipLeft;
                    clipLeft = this.clipX;
                }
                if (this.clipY > clipTop) {
                    imgH -= this.clipY - clipTop;
                    clipTop = this.clipY;
                }
                if (this.clipWidth < imgW)
                    imgW = this.clipWidth;
                if (this.clipHeight < imgH)
                    imgH = this.clipHeight;
                if (imgW > 0 && imgH > 0) {
                    g.setClip(clipLeft, clipTop, imgW, imgH);
                    g.drawImage(img, x - this.subImageRects[i], y - this.subImageRects[i + 1], 20);
                    g.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
                }
            }
        } else if (this.imageReplacements[slot] > 0) {
            final short offsetXTemp = this.drawOffsetX;
            final short offsetYTemp = this.drawOffsetY;
            this.drawOffsetX += x;
            this.drawOffsetY += y;
            System.out.println((new StringBuffer()).append("render replacement: ").append(slot).toString());
            this.renderHandle( screenGraphics, EngineBase.toChar(this.imageReplacements[slot]) );
            this.drawOffsetX = offsetXTemp;
            this.drawOffsetY = offsetYTemp;
        } else if (slot >= 0) {
            Image newImage = this.loadImageAt(slot);
            if (newImage != null) {
                g.drawImage(newImage, x, y, 20);
            } else
                System.out.println((new StringBuffer()).append("Image ").append(slot).append(" == NUL!!!!").toString());
        }
    }

    public final String formatNumber(int value) {
        String numStr = Integer.toString(value);
        int len = numStr.length();
        int sepCount = len / 3;
        if (len % 3 == 0 && sepCount > 0)
            --sepCount;
        char[] rv = new char[len + sepCount];
        int groupCount = 0;
        int rvi = len + sepCount - 1;
        // fill from the right, inserting a comma after every three digits
        for (int i = len - 1; i >= 0; --i) {
            if (groupCount++ < 3) {
                rv[rvi--] = numStr.charAt(i);
            } else {
                rv[rvi--] = ',';
                groupCount = 0;
                ++i;
            }
        }
        return (new StringBuffer()).append(strings[14]).append(new String(rv, 0, len + sepCount)).toString();
    }

    public static int parseNumber(String value) {
        int length = value.length();
        char[] cval = new char[length];
        int rvi = 0;
        for (byte i = 0; i < length; ++i) {
            char tc = value.charAt(i);
            if (tc >= 48 && tc <= 57)
                cval[rvi++] = tc;
        }
        return Integer.parseInt(new String(cval, 0, rvi));
    }

    public static void saveRecord(ByteArrayOutputStream os, String recordName) {
        RecordStore rs = null;
        try {
            byte[] data = os.toByteArray();
            rs = RecordStore.openRecordStore(recordName, true);
            if (rs.getNumRecords() == 0)
                rs.addRecord(data, 0, data.length);
            else
                rs.setRecord(1, data, 0, data.length);
            rs.closeRecordStore();
        } catch (Exception ex) {
            System.out.println((new StringBuffer()).append("failed to save file: ").append(recordName).toString());
            ex.printStackTrace();
        }
    }

    public static byte[] loadRecordBytes(String recordName) {
        RecordStore rs = null;
        byte[] data = null;
        try {
            rs = RecordStore.openRecordStore(recordName, false);
            data = rs.getRecord(1);
            rs.closeRecordStore();
        } catch (Exception ex3) {
        }
        return data;
    }

    public static DataInputStream openRecordStream(String recordName) {
        RecordStore rs = null;
        DataInputStream dis = null;
        try {
            rs = RecordStore.openRecordStore(recordName, false);
            byte[] data = rs.getRecord(1);
            rs.closeRecordStore();
            dis = new DataInputStream(new ByteArrayInputStream(data, 0, data.length));
        } catch (Exception ex) {
            System.out.println((new StringBuffer()).append("failed to load file: ").append(recordName).toString());
            ex.printStackTrace();
            dis = null;
        }
        try {
            if (rs != null)
                rs.closeRecordStore();
        } catch (Exception ex3) {
        }
        return dis;
    }

    public static void deleteRecord(String recordName) {
        try {
            RecordStore.deleteRecordStore(recordName);
        } catch (Exception ex) {
        }
    }

    public static short anchorX(short anchor, short width) {
        short x = 0;
        if ((anchor & 2) != 0)
            x += screenWidth;
        if ((anchor & 4096) != 0)
            x -= width;
        if ((anchor & 512) != 0)
            x -= screenWidth;
        if ((anchor & 1) != 0)
            x += screenWidth >> 1;
        if ((anchor & 2048) != 0)
            x -= width >> 1;
        if ((anchor & 256) != 0)
            x -= screenWidth >> 1;
        if ((anchor & 32) != 0)
            x += width;
        if ((anchor & 16) != 0)
            x += width >> 1;
        return x;
    }

    public static short anchorY(short anchor, short height) {
        short y = 0;
        if ((anchor & 8) != 0)
            y += screenHeight;
        if ((anchor & 16384) != 0)
            y -= height;
        if ((anchor & 1024) != 0)
            y -= screenHeight;
        if ((anchor & 4) != 0)
            y += screenHeight >> 1;
        if ((anchor & 8192) != 0)
            y -= height >> 1;
        if ((anchor & 128) != 0)
            y += height;
        if ((anchor & 64) != 0)
            y += height >> 1;
        return y;
    }

    public static void clearImageCache() {
        GameUtils.runGc();
    }

    private void flushResources() {
        System.out.println("clearAllImages");
        if (this.images != null)
            for (int i2 = 0; i2 < this.images.length; ++i2)
                this.images[i2] = null;
        GameUtils.runGc();
        if (!GameUtils.gcDisabled)
            try {
                Thread.sleep(1L);
            } catch (Exception ex) {
            }
    }

    public final void drawKeyLabel(Graphics g, int cx, int cy, int keyCode) {
        if (keyCode == -999)
            return;
        int minH = 9999;
        // pick the smallest font for the key labels
        if (this.vkFontIndex == -1) {
            this.vkFontIndex = 0;
            for (int i = 0; i < this.fontTable.length; ++i) {
                if (this.fontTable[i] != null && this.fontTable[i].getLineHeight() < minH) {
                    this.vkFontIndex = i;
                    minH = this.fontTable[i].getLineHeight();
                }
            }
        }
        g.setColor(-1);
        switch (keyCode) {
            case -5:
                g.drawImage(this.vkImages[1], cx, cy, 3);
                return;
            case -3:
                g.drawImage(this.vkImages[0], cx, cy, 3);
                return;
            case 32:
                g.drawImage(this.vkImages[2], cx, cy, 3);
                return;
            case 504: {
                String str = this.capsOn ? "abc" : (this.shiftOn ? "0!?" : "ABC");
                int dx = cx - (this.fontTable[this.vkFontIndex].getStringWidth(str) >> 1);
                int dy = cy - (this.fontTable[this.vkFontIndex].getLineHeight() >> 1);
                FontRenderer.drawText(g, this.fontTable[this.vkFontIndex], str, dx, dy, 0L);
                return;
            }
            default: {
                char ch = (char) (keyCode - (this.shiftOn ? 32 : 0));
                int dx = cx - (this.fontTable[this.vkFontIndex].getCharWidth(ch) >> 1);
                int dy = cy - (this.fontTable[this.vkFontIndex].getLineHeight() >> 1);
                FontRenderer.drawChar(g, ch, this.fontTable[this.vkFontIndex], dx, dy, 0L);
                break;
            }
        }
    }
}
