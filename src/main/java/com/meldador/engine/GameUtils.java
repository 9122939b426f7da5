package com.meldador.engine;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public final class GameUtils 
{

    // the .inf data
    private static int cachedKeyId = -1;
    private static String cachedRecord;
    private static Hashtable records;
  public static boolean if1Enabled;
    public static boolean if2Enabled;
    /** first parameter is set on existance; second parameter is a number */
    public static int if2Value;
   public static boolean gcDisabled;
    private static boolean useTimer;
    /** in milliseconds (ie. 2000 means 2 seconds) */
    private static int timerIntervalMs;
   public static boolean if12Enabled;
            public static boolean if13Enabled;
            public static boolean if21Enabled;
    public static int if21FirstValue;
    public static int if21SecondValue;
           public static boolean if23Enabled;
    public static int if23Value;
    private static boolean hasKeyMap;
    public static boolean if42Enabled;
      public static boolean if231Enabled;
    public static boolean allowUnmarked;
    private static boolean allowMarked;
    private static int markedLevel;
    private static boolean soundDisabled;
    private static int toneMinFreq;
    private static int toneMaxFreq;
    private static int toneMinDuration;
    private static int toneMaxDuration;
    private static boolean volumeEnabled;
    private static int volumeLevelSetting;
    private static boolean prefetchEnabled;
    private static boolean realizeEnabled;
    private static boolean deallocateEnabled;
    private static boolean singlePlayerMode;
    private static boolean closePlayerOnStop;
    private static boolean stopBeforePlay;
        public static boolean if83Enabled;
            public static boolean if103Enabled;
            public static boolean if115Enabled;
            private static boolean screenRotateCheck;
    private static boolean portraitFlag;
    private static boolean landscapeFlag;
     private static boolean hasLeftLabel;
    private static boolean hasRightLabel;
    private static boolean hasOkLabel;
    private static boolean hasOkLabelExtra;
    private static boolean softKeyAltLabels;
    private static int[][] keyCodeMap = new int[19][];
    private static int[] excludedKeys = null;
        public static boolean if208Enabled;
    public static boolean if225Enabled;
    private static boolean cacheStrings;
    public static int if288Value;
    private static String[] stringCache;
    public static String introText; // the intro text used into init()
    public static boolean trialEnabled = true;
    public static boolean buyMenuEnabled = false;
    public static boolean buyExitEnabled = false;
    public static String buyUrl; // url to the shop
        public static String configName;
        public static boolean if291Enabled;
            public static boolean if292Enabled;
            public static boolean if293Enabled;
            public static boolean if294Enabled;
            public static boolean if295Enabled;
            public static boolean if296Enabled;
            public static boolean if297Enabled;
            public static boolean if298Enabled;
    public static boolean if299Enabled;

    // the sounds
    private static int[] keyCodes = null;
    /** array of sounds */
    private static Player[] players;
    /** array of sound resource strings */
    private static String[] soundPaths;
    /** array of sound MIME types */
    private static String[] mimeTypes;
    /** array of sound marked flags */
    private static boolean[] soundLoopFlags;
    /** the index of the sound loaded in the player when in single player mode */
    private static int currentPlayerIndex = -1;
    private static int savedVolume = 100;
    
    /** used to convert audio format mime types */
    private static final String[] mimeTable =
    {
        "mid", "audio/midi",
        "wav", "audio/x-wav",
        "amr", "audio/amr"
    };

    private static long lastTimeMillis = 0;
    private static long elapsedMillis = 0;
    private static boolean ignoreTimer = false;

    private static boolean rotateMessageShown = false;
    
    // the text data
    /** read only */
    private static byte[] stringData;
    public static byte languageIndex = -1;
    private static DataInputStream dataStream;

    // the constants
    public static final String[] supportedLocales =
    {
            "en-US",
            "fr-FR",
            "it-IT",
            "de-DE",
            "es-ES",
    };
    public static String[][] labelTable =
    {
            {"English", "Fran\u00e7ais", "Italiano", "Deutsch", "Espa\u00f1ol"}
    };
    /** the language settings; [0] is the language index */
    public static int[] settings;
    /** the indices of the languages whose text file ships */
    public static int[] indices;
    
    //===============
    // .INF FILE METHODS
    //===============    
    private static boolean hasKey(int key, int part)
    {
        if (records == null)
        {
            return false;
        }
        else
        {
            // The part argument is ignored: field 0 is always tested, and it holds the key number
            // itself, so any stored line with a non-empty id counts as present.
            String val = getStringValue(key, 0);
            if (val != null)
            {
                if (val.equals(""))
                {
                    return false;
                }
                else
                {
                    return true;
                }
            }
            else
            {
                return false;
            }
        }
    }
    
    private static int getIntValue(int key, int part)
    {
        if (records == null)
        {
            // -999 is the "not set" value for every numeric setting: no records, no such key, or
            // an empty field.
            return -999;
        }
        else
        {
            String val = getStringValue(key, part);
            if (val != null)
            {
                if (val.equals(""))
                {
                    return -999;
                }
                else
                {                
                    // A non-numeric value throws NumberFormatException here; during loadConfig
                    // that aborts the whole load and loadConfig returns false.
                    return Integer.valueOf(val).intValue();
                }
            }
            else
            {
                return -999;
            }
        }
    }
    
    private static String getStringValue(int key, int part)
    {
        if (records == null)
        {
	        // records is set to null once loadSettings has run, so after loadConfig every lookup
	        // returns null and hasKey/getIntValue give false/-999.
	        return null;        
        }
        else if (cachedKeyId == key)
	    {
	    	return splitField(cachedRecord, part, ',');
	    }
        else
        {
            cachedRecord = (String) records.get(new Integer(key));

            if (cachedRecord != null)
            {
            	cachedKeyId = key;
            	return splitField(cachedRecord, part, ',');
            }
            else
            {
            	cachedKeyId = -1;
            	return null;
            }
        }
    }
    
    /**
     * Splits a string by specific separators
     * @param originalString is the string to split
     * @param part is the level to get: 0 is before the first separator, 1 is between the first and the second separator
     * @return the String between the selected separators
     */
    private static String splitField(String originalString, int part, char separator)
    {
        String fieldValue;

        int start = -1;
        int end = -1;
                        
        // Each pass moves start to the next separator. For "11,2000" part 0 gives "11" and part 1
        // gives "2000". Fewer than part separators gives null.
        for (int i = 0; i < part; i++)
        {
            start = originalString.indexOf(separator, start + 1);
            if (start == -1)
                return null;
        }
     
        end = originalString.indexOf(separator, start + 1); //start + 1 = after the 1st separator
        if (end == -1)
        {
            // The last field runs to the end of the line. trim() also strips a trailing '\r' left
            // by CRLF line ends.
            fieldValue = (originalString.substring(start + 1)).trim();
        }
        else
        {
            fieldValue = (originalString.substring(start + 1, end)).trim();
        }
        
        return fieldValue;
    }
    
    /**
     * sets configuration values from inf file
     */
    private static void loadSettings()
    {
        System.out.println("processInfVariables");
    	
        // process if1
        if1Enabled = hasKey(1,0);

        // process if2
        if2Enabled = hasKey(2,0);
        if2Value = getIntValue(2,1);
        
        // process if3
        gcDisabled = hasKey(3,0);
        
        // process if11
        useTimer = hasKey(11,0);
        timerIntervalMs = getIntValue(11,1);
                
        // process if12
        if12Enabled = hasKey(12,0);
        
        // process if13
        if13Enabled = hasKey(13,0);
        
        // process if21
        if21Enabled = hasKey(21,0);
        if21FirstValue = getIntValue(21,1);
        if21SecondValue = getIntValue(21,2);
        
        // process if23
        if23Enabled = hasKey(23,0);
        if23Value = getIntValue(23,1);

        // process if245
        softKeyAltLabels = hasKey(245,0);
        
        // process if41
        hasKeyMap = hasKey(41,0);
        if (hasKeyMap == true)
        {
            int temp = 0;
            String val;
        
            // Row i of keyCodeMap takes field i+1 of record 41, a ':'-separated list such as
            // "-6:52". The 19 rows line up with the 19 entries of keyCodes in mapKey.
            for (int i = 0; i < keyCodeMap.length; i++)
            {
                val = getStringValue(41, i + 1);
                if (val != null)
                {
                    temp = 0;
                                
                    //count the number of keycodes
                    while (splitField(val, temp, ':') != null)
                    {
                        // An empty field still yields one empty part, so every non-null field gets
                        // an array of at least one entry.
                        temp++;
                    }                    
                    if (temp > 0) //-> not 0
                    {
                        keyCodeMap[i] = new int[temp];
                        for (int j = 0; j < keyCodeMap[i].length; j++)
                        {
                            String field = splitField(val, j, ':');
                            try
                            {
                                keyCodeMap[i][j] = Integer.parseInt(field);
                            }
                            catch (NumberFormatException e)
                            {
                                // Entries that are empty or not numeric become -999.
                                keyCodeMap[i][j] = -999;
                            }
                        }
                    }
                }
            }
        }

        // process if228
        if (hasKey(228,0))
        {
            int i = 0;
            String val = null; // used to detect if a field is present
            
            // count how much keys to be added
            do
            {
                val = getStringValue(228,i++);
            }
            while (val != null);
            // The loop stops one step past the first missing field, so after this i equals the
            // number of fields, the id included.
            i--; // compensate for the last iteration

            excludedKeys = new int[i];
                        
            for (int j = 0; j < i; j++)
            {
                // Values are read from field 1 on. Field 0 is the key number.
                excludedKeys[j] = getIntValue(228,j + 1);
            }
        }
        
        // process if42
        if42Enabled = hasKey(42,0);

        // process if231
        if231Enabled = hasKey(231,0);
                
        // process if260 and if60
        hasKey(260,0);
        hasKey(60,0);
        // process if61
        allowUnmarked = hasKey(61,0);
        getIntValue(61,1);

        // process if63
        allowMarked = hasKey(63,0);
        markedLevel = getIntValue(63,1);
                
        // process if68
        soundDisabled = hasKey(68,0);
        toneMinFreq = getIntValue(68,1);
        toneMaxFreq = getIntValue(68,2);
        toneMinDuration = getIntValue(68,3);
        toneMaxDuration = getIntValue(68,4);
                
        // process if73
        hasKey(73,0);
        
        // process if74
        volumeEnabled = hasKey(74,0);
        volumeLevelSetting = getIntValue(74,1);
        
        // process if76
        hasKey(76,0);

        // process if77
        prefetchEnabled = hasKey(77,0);
                
        // process if78
        realizeEnabled = hasKey(78,0);
           
        // process if79
        deallocateEnabled = hasKey(79,0);
        
        // process if80
        singlePlayerMode = hasKey(80, 0);

        // process if81
        closePlayerOnStop = hasKey(81, 0);

        // process if82
        stopBeforePlay = hasKey(82, 0);
        
        // process if83   
        if83Enabled = hasKey(83, 0);
                    
        // process if102
        hasKey(102,0);
         
        // process if103
        if103Enabled = hasKey(103,0);
                    
        // process if115
        if115Enabled = hasKey(115,0);
        
        // process if201
        hasLeftLabel = hasKey(201,0);     
        
        // process if202
        hasRightLabel = hasKey(202,0);  
            
        // process if203
        hasOkLabelExtra = hasKey(203,0);
        
        // process if227
        hasOkLabel = hasKey(227, 0);
        
        // process if131
        screenRotateCheck = hasKey(131, 0);
        // Field 1 of record 131 selects the required orientation: 1 means portrait, 2 means
        // landscape. Any other value, -999 included, sets neither flag.
        portraitFlag = (getIntValue(131, 1) == 1) ? true : false;
        landscapeFlag = (getIntValue(131, 1) == 2) ? true : false;
        getIntValue(131, 1);

        // process if208
        if208Enabled = hasKey(208, 0);
    
        // process if225.
        if225Enabled = hasKey(225, 0);
        
        // process if262
        cacheStrings = hasKey(262, 0);

        // process 266.
        hasKey(266, 0);

        // process if288
        if288Value = getIntValue(288, 1);
        
        // process if291 to if299
        if291Enabled = hasKey(291, 0);
        if292Enabled = hasKey(292, 0);
        if293Enabled = hasKey(293, 0);
        if294Enabled = hasKey(294, 0);
        if295Enabled = hasKey(295, 0);
        if296Enabled = hasKey(296, 0);
        if297Enabled = hasKey(297, 0);
        if298Enabled = hasKey(298, 0);
        if299Enabled = hasKey(299, 0);

    }

    //===============
    // BOXAL
    //===============
    /**
     * Loads the INF file
     * @return true is INF is found; false if it isn't
     */
    public static boolean loadConfig()
    {
        // load inf
        String file = "/boxal.inf";
    		configName = null;
        InputStream inputStream;
        try
        {
            if ((inputStream = file.getClass().getResourceAsStream(file)) != null)
            {
                try
                {
                    // prepare fields
                    int c;
                    StringBuffer sb = new StringBuffer();
                    String str;
                    // Each line has the form "key,field1,field2,...". It is stored under its
                    // integer key, and the whole line is kept so that splitField can index it.
                    records = new Hashtable();
    
                    // read inf
                    while ((c = inputStream.read()) != -1)
                    {
                        // A line is stored only when its '\n' arrives. Text after the last newline
                        // is dropped.
                        if ((char) c == '\n')
                        {
                            str = sb.toString();
                            int idx = str.indexOf(',');
                            if (idx == -1)
                            {
                                // With no comma the last character is dropped from the key, so a
                                // CRLF line like "12\r" still parses as 12. An empty line makes
                                // substring throw, and the load fails.
                                idx = str.length() - 1;
                            }
                            
                            records.put(new Integer(Integer.parseInt((str.substring(0, idx)))), str);
                            sb.delete(0, sb.length());
                        }
                        else
                        {
                            sb.append((char) c);
                        }
                    }
                    
                    // close inf
                    inputStream.close();
                    
                    // load inf data
                    loadSettings();

                    // utilities
                    records = null;
                    // Only reached when every line parsed. Any exception returns false with no
                    // settings applied.
                    return true;
                }
                catch (Exception e)
                {
                    System.out.println(e.toString());
                    return false;
                }
            }
            else
            {
                System.out.println("no stream");
                return false;
            }
        }
        catch (Exception e)
        {
            System.out.println(e.toString());
            return false;
        }
    }
    
   /**
     * Init sounds
     */
    public static void initSounds(String[] soundNames, boolean[] soundRepeats)
    {
        // Copied from record 74. If that record is missing this is -999, and
        // VolumeControl.setLevel treats anything below 0 as 0.
        savedVolume = volumeLevelSetting;
            int i;
 			
        try
        {
            // The caller's arrays are used in place, not copied: the path rewrites below change
            // the caller's strings. soundRepeats, when not null, must be at least as long as
            // soundNames.
            soundPaths = soundNames;
            soundLoopFlags = soundRepeats;
            for (i = 0; i < soundPaths.length; i++)
            {
                if (soundPaths[i] != null)
                {
                    if (soundPaths[i].length() < 1)
                    {
                        soundPaths[i] = null;
                    }
                }

                if (soundPaths[i] != null)
                { 
                    if (soundPaths[i].charAt(0) != '/')
                    {
                        // Resource names need a leading '/' to be absolute, because the stream is
                        // looked up through String's class.
                        soundPaths[i] = "/" + soundPaths[i];
                    }

                }
                
                // check if sound must be loaded
                if (soundLoopFlags != null)
                {
                    // Unmarked clips are dropped unless record 61 is present, and marked clips
                    // unless record 63 is present. Their slots stay null and are never loaded.
                    if (!soundLoopFlags[i] && allowUnmarked == false)
                    {
                        soundPaths[i] = null;
                    }
                    
                    if (soundLoopFlags[i] && allowMarked == false)
                    {
                        soundPaths[i] = null;
                    }
                }            
            }
            
            // check if device supports MIDP sound---
            if (soundDisabled == true)
            {
                // Returning here leaves players null, so playSound falls back to tones and the
                // stop and query methods return early.
                return;
            }
            
            // autodetect the MIME type of every sound resource from its file extension,
            // and force every marked clip to the format chosen by the marked level
            mimeTypes = new String[soundPaths.length];
            // markedLevel 1, 2 or 3 selects mid, wav or amr, the pair at index (markedLevel - 1) *
            // 2 in mimeTable.
            int capabilities = markedLevel - 1;
                    
            for (i = 0; i < mimeTypes.length; i++) // for every sound...
            {
                if (soundPaths[i] != null) // if there's a sound to load...
                {
                    String typeName = soundPaths[i].toLowerCase(); // extract file extension
                    
                    for (int j = 0; j < mimeTable.length / 2; j++) // for every mime type
                    {
                        int idx = -1;

                        // mimeTable holds (extension, MIME) pairs: j << 1 is the extension and (j
                        // << 1) + 1 its type. The extension may appear anywhere in the path, and a
                        // later match overwrites an earlier one.
                        if ((idx = typeName.indexOf(mimeTable[j << 1])) > -1) // if we'vw found one
                        {
                            if (soundLoopFlags != null && soundLoopFlags[i] && capabilities < 3 && allowMarked) // if this sound is marked...
                            {
                                    // Example: markedLevel 2 turns "/music.mid" into "/music.wav"
                                    // with type audio/x-wav. idx is taken from the lower-cased
                                    // copy, which has the same length, so it indexes the original
                                    // too.
                                    soundPaths[i] = soundPaths[i].substring(0, idx) + mimeTable[(capabilities << 1)]; // adjust file extension
                                    mimeTypes[i] = mimeTable[(capabilities << 1) + 1]; // get mime type
                            }
                            else
                            {
                                mimeTypes[i] = mimeTable[(j << 1) + 1];
                            }
                        }
                    } //for mime types
                } //if there's sound to load
            } //for sounds
            
            if (singlePlayerMode == true)
            {
                // One shared slot, loaded on demand by playSound. In every other mode all clips
                // are created up front.
                players = new Player[1];
            }
            else
            {
                // whipe player array
                players = new Player[soundPaths.length];
                // load sounds
                for (i = 0; i < players.length; i++)
                {
                    loadPlayer(i);
                }
            }
        }
        catch (Exception e)
        {
            System.out.println("sound error" + e.toString());
        }
    }

    /**
     * Loads a specific sound
     * @param soundIndex is the index of the sound to load
     */
    private static void loadPlayer(int soundIndex)
    {
        int pIndex = soundIndex;

        if (soundDisabled == true)
        {
            return;
        }

        if (singlePlayerMode == true)
        {
            // In single player mode every sound loads into slot 0 and replaces whatever player was
            // there.
            pIndex = 0;
        }
        
        if (soundPaths[soundIndex] == null)
        {
            return;
        }
        else
        {
            try
            {
		            // load sound as InputStream
                InputStream stream;
                stream = soundPaths[soundIndex].getClass().getResourceAsStream(soundPaths[soundIndex]);
		            // create Player form InputStream
                players[pIndex] = Manager.createPlayer(stream, mimeTypes[soundIndex]);
            }
            catch(Throwable t)
            {
                System.out.println("unable to load " + soundPaths[soundIndex] + "mime " + mimeTypes[soundIndex]);
            }
        }
    }
    
    /**
     * Used to play simple MIDI tones when the normal sound fails
     */
    private static void playTone(int frequency, int length, int volume)
    {
        // clamp the values to the limits read from the inf file
        if (frequency > toneMaxFreq)
        {
            // The limits come from record 68, fields 1 to 4.
            frequency = toneMaxFreq;
        }
        if (frequency < toneMinFreq)
        {
            frequency = toneMinFreq;
        }
        if (length < toneMinDuration)
        {
            length = toneMinDuration;
        }
        if (volume > toneMaxDuration)
        {
            volume = toneMaxDuration;
        }
        
        try
        {
            Manager.playTone(frequency, length, volume);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Plays a specific sound
     * @param soundIndex is the index of the sound to load
     */
    public static void playSound(int soundIndex, int times)
    {
        if (soundIndex < 0)
        {
            return;
        }
        try
        {
            if (soundDisabled == true)
            {
                // show error message (beeps)
                if (soundLoopFlags != null)
                {
                    if (!soundLoopFlags[soundIndex])
                    {
                        return;
                    }
                }

                // Without MIDP sound only marked clips beep: odd indices play one tone and even
                // indices the other, each clamped by playTone.
                if (soundIndex % 2 == 1)
                {
                    playTone(40, 200, 80);
                }
                else
                {
                    playTone(50, 120, 70);
                }
            }
            else
            {
                if (players == null)
                {
                    return;
                }
                if (soundLoopFlags != null) 
                {
                    if (!soundLoopFlags[soundIndex] && allowUnmarked == false)
                    {
                        return;
                    }
                    else if (soundLoopFlags[soundIndex] && allowMarked == false)
                    {
                        return;
                    }
                }            
                
                if (stopBeforePlay == true)
                {
                    // In single player mode stopSound also clears currentPlayerIndex. With
                    // stopBeforePlay set, the test below is then always true and the clip is
                    // reloaded on every play.
                    stopSound(soundIndex);
                }
                
                int pIndex = soundIndex;

                if (singlePlayerMode == true)
                {
                    // if the sound was closed, reopen it
                    if ((soundIndex != currentPlayerIndex) || (closePlayerOnStop == true))
                    {
                        loadPlayer(soundIndex);
                    }
                    pIndex = 0;
                    currentPlayerIndex = soundIndex;
                }

                if (players[pIndex] == null)
                {
                    return;
                }
                
                if (realizeEnabled == true)
                {
                    players[pIndex].realize();
                }
                
                if (prefetchEnabled == true)
                {
                    players[pIndex].prefetch();
                }
                
                // restore the volume
                if (volumeEnabled == true)
                {
                    try
                    {
                        VolumeControl vLoop = null;
                        vLoop = (VolumeControl)((Controllable) players[pIndex]).getControl("javax.microedition.media.control.VolumeControl");
                        if (vLoop != null)
                        {
                            vLoop.setLevel(savedVolume);
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }
        
                // Under MMAPI a count of -1 loops forever and 0 throws IllegalArgumentException.
                // Calling this on a started player throws IllegalStateException. All are caught
                // below.
                players[pIndex].setLoopCount(times);
                players[pIndex].start();
            }
        }
        catch(Throwable t)
        {
            System.out.println("play error: " + t.toString());
        }
    }

    /**
     * Stops a specific sound
     * @param soundIndex is the index of the sound to stop
     */

    public static void stopSound(int soundIndex)
    {
        if (soundDisabled == true)
        {
            return;
        }
                
        if (players == null)
        {
            return;
        }

        int pIndex = soundIndex;

        if (singlePlayerMode == true)
        {
            pIndex = 0;
            // In single player mode this stops whatever clip is loaded, whatever index is passed.
            currentPlayerIndex = -1;
        }
        
        if (players[pIndex] == null)
        {
            return;
        }

        // mute
        if (volumeEnabled == true)
        {
            try
            {
                VolumeControl vLoop = null;
       							vLoop = (VolumeControl)((Controllable) players[pIndex]).getControl("javax.microedition.media.control.VolumeControl");
                if (vLoop != null)
                {
                   vLoop.setLevel(0);
                }
            }
            catch (Exception e)
            {
            }
        }
        
            try
            {
                players[pIndex].stop();
                if (deallocateEnabled == true)
                {
                    // deallocate() returns the player to REALIZED and frees its resources. A later
                    // realize or prefetch, if enabled, re-acquires them.
                    players[pIndex].deallocate();
                }

                if (singlePlayerMode == true && closePlayerOnStop == true)
                {
                    players[pIndex].close();
                    // A closed player cannot be restarted, so the slot is cleared and playSound
                    // reloads it next time.
                    players[pIndex] = null;
                    currentPlayerIndex = -1;
                }
            }
            catch (Exception e)
            {
            }
    }
    
    public static void stopAllSounds()
    {
        if (players == null)
        {
            return;
        }
                
        // In single player mode the array has one slot, so this stops the single loaded clip.
        for (int i = 0; i < players.length; i++)
        {
           stopSound(i);
        }        
    }

    public static boolean isMarked(int soundIndex)
    {
        try
        {
            // A null flag array or an out-of-range index lands in the catch and reads as unmarked.
            return soundLoopFlags[soundIndex];
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public static boolean isPlaying(int soundIndex)
    {
        if (soundDisabled == true)
        {
            return false;
        }
        
        if (players == null)
        {
            return false;
        }
        
        int pIndex = soundIndex;
        if (singlePlayerMode == true)
        {
            // the player must contain the correct sound
            if (currentPlayerIndex != soundIndex)
            {
                return false; // if the test sound is not loaded, it can be considered stopped
            }
            pIndex = 0;
        }
        
        Player audio = players[pIndex];
        if (null == audio)
        {
            return false;
        }

        if (audio.getState() == Player.STARTED)
        {
            return true;
        }
        return false; 
    }

            
   /**
     * Checks if the timer interval passed since the last check
     * @return true if the interval was passed
     */
    public static boolean checkTimer()
    {
        if (useTimer == true)
        {
            // lastTimeMillis of 0 means no time recorded yet. The first call, and the first after
            // resetTimer, only records the time and returns false.
            if ((lastTimeMillis != 0) && (ignoreTimer == false))
            {
                elapsedMillis = System.currentTimeMillis() - lastTimeMillis;
                // If field 1 of record 11 is missing, the interval is -999 and every later call
                // returns true.
                if (elapsedMillis > timerIntervalMs)
                {
                    lastTimeMillis = System.currentTimeMillis();
                    return true;
                }
            }

            // This also runs after a failed test, so the interval is measured between consecutive
            // calls, not since the last true. With 2000 ms, calls at 0, 1500 and 3000 ms all
            // return false, while calls at 0 and 2500 ms return true.
            lastTimeMillis = System.currentTimeMillis();
					  ignoreTimer = false;
        }
        return false;
    }

    public static void resetTimer()
    {
        ignoreTimer = true;
    }
    
    //===============
    // KEYPAD
    //===============

    /**
     * To be called into keyPressed() methods prior to any other code.
     * Translate and excludes the typed key
     * @param keyCode is the keyCode to process
     * @return the keyCode translated in a key which can be correctly processed by boxgen.
     *     In case of the soft keys, returns 1000 (left) or 1001 (right).
     *     In case of excluded keys, returns -999.
     */
    public static int mapKey(Canvas c, int keyCode)
    {
        // exclude excluded keys
        if (excludedKeys != null)
        {
            for (int i = 0; i < excludedKeys.length; i++)
            {
                if (keyCode == excludedKeys[i])
                {
                    // Excluded keys are checked before any mapping, so a code cannot be both
                    // excluded and remapped.
                    return -999;
                }
            }
        }
        
        // map correct keys
        if (hasKeyMap == true)
        {
            // if the keycode aren't defined, it's time to define them!
            if (keyCodes == null)
            {
                // Built once from the first canvas passed in; later canvases reuse these
                // game-action codes. Order: two soft keys, FIRE, UP, DOWN, LEFT, RIGHT, then the
                // 12 keypad keys, 19 in all, matching keyCodeMap.
                keyCodes = new int[]
                {   1000 // left soft key
                    ,1001 // right soft key
                    ,c.getKeyCode(Canvas.FIRE)
                    ,c.getKeyCode(Canvas.UP)
                    ,c.getKeyCode(Canvas.DOWN)
                    ,c.getKeyCode(Canvas.LEFT)
                    ,c.getKeyCode(Canvas.RIGHT)
                    ,'1','2','3','4','5','6','7','8','9'
                    ,'*'
                    ,'0'
                    ,'#'
                };
            }
            
            for (int i = 0; i < keyCodes.length; i++)
            {
                for (int j = 0; keyCodeMap[i] != null && j < keyCodeMap[i].length; j++)
                {
                    // if the current key equals the keyCodeMap's value OR the value has absolute value 21
                    // or 22 and the current key equals its negative value, make the current key the new own
                    if (keyCodeMap[i][j] == keyCode 
                        || ((Math.abs(keyCodeMap[i][j]) == 21 || Math.abs(keyCodeMap[i][j]) == 22)
                           && keyCodeMap[i][j] == -keyCode))
                    {
                        // The first matching row wins, so a code listed in two rows maps to the
                        // earlier entry. Codes in no row fall through unchanged.
                        return keyCodes[i];
                    }
                }
            }
        }
        else
        {
            // Without a key map, only -6 and -7 are translated, to the left and right soft keys.
            if (keyCode == -6)
            {
                return 1000;
            }
            
            if (keyCode == -7)
            {
                return 1001;
            }
        }
        
        // key not found
        return keyCode;
    }
    
    //===============
    // SCREEN FUNCTIONS
    //===============
    /**
     * Check if the display is landscape or portrait and warns the user
     * @param g is the graphics file included in the paint() method
     * @return true if it's called to warn the user; false if it isn't
     */

    public static boolean drawRotateHint( Canvas c, Graphics g)
    {
    	  Font f;
    	  
        if (screenRotateCheck)
        {
            int diversi;
            boolean wrongMode; //true = the display is wrong
            // find out the real status
            int width = c.getWidth();
            int height = c.getHeight();
            
            // A square screen counts as landscape.
            if (width < height)//currently in portrait mode
            {
            	 diversi = 1;
            }
            else
            {
            	  diversi = 0;
            }
            
            if (diversi == 0 && portraitFlag == true)
            {
                wrongMode = true;
            }
            else if (diversi == 1 && landscapeFlag == true)
            {
                wrongMode = true;
            }
            else if (diversi == 1 && portraitFlag == true)
            {
                wrongMode = false;
            }
            else if (diversi == 0 && landscapeFlag == true)
            {
                wrongMode = false;
            }
            else
            {
                // With no orientation required, the previous state is kept. It starts false, so no
                // message is ever drawn.
                wrongMode = rotateMessageShown;
            }
            
            // generates the message to warn the user
            String[] mexData = 
            {
       				"RIPOSIZIONA SCHERMO"
            };
            
            if (wrongMode)
            {
                f = g.getFont();
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                
                // black background
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, c.getWidth(), c.getHeight());
                g.setColor(255, 255, 255);
                // Centres the block of 20-pixel lines: a 320-pixel-high screen with one line
                // starts at y = 150.
                int y = (c.getHeight() - 20 * mexData.length) >> 1;
                
                for(int i = 0; i < mexData.length; i++)
                {
                   g.drawString(mexData[i], 7, y, Graphics.LEFT | Graphics.TOP);
                   y += 20;
                }
                
                // Restores the caller's font so later painting is unaffected.
                g.setFont(f);
                rotateMessageShown = true;
            }
            else	
            {
                rotateMessageShown = false;
            }
            
            return rotateMessageShown;
        }
        else
        {
            return false;
        }       
    }
    
    
    //===============
    // LOCALIZATION
    //===============
    /**
     * Appends a string from the localized strings file to a previous label
     * @param stringId is the ID of the string
     */
    private static String appendLabel(String previous, int stringId)
    {
       // Joins labels with "/ ": "A" followed by "B" gives "A/ B".
       return (previous != null ? previous + "/ " : "") + readString(stringId);
    }
    
    /**
     * Reverts the softKey alternate labels flag
     * @param stringId the preferre label to deliver
     * @return the alternate label if the flag is enabled
     */
    private static String getSoftKeyLabel(int stringId)
    {
        String prefix = "";
        
        // Before init sets languageIndex this returns "", never null.
        if (languageIndex >= 0)
        {
            switch(stringId)
            {
                case 810:
                    // Id 810 gives 809 when the alternate labels flag is set; any other id gives
                    // 811, or 812 with the flag.
                    prefix = readString(softKeyAltLabels ? 809 : 810);
                    break;
                    
                default:
                    prefix = readString(softKeyAltLabels ? 812 : 811);
                    break;
            }
        }
        
        return prefix;
    }
    
    /**
     * Replaces the "key tokens" with a generated list of labels within the specified string.
     * The tokens to be used are:
     * <ul>
     *     <li/>{left}
     *     <li/>{right}
     *     <li/>{up}
     *     <li/>{down}
     *     <li/>{ok}
     *     <li/>{rsk} - to replace with the good action/submit softkey icon
     * </ul>
     * @param text the text to process
     * @return a text without tokens to replace
     */
    public static String replaceKeyTokens(String text)
    {
        String tags[] =
        {
            "{left}",
            "{right}",
            "{up}",
            "{down}",
            "{ok}",
            "{rsk}"
        };
        
        // string ids of the labels of each token
        final int indices[] =
        {
            813,
            814,
            815,
            816,
            821,
            811
        };
        
        for (int i = 0; i < tags.length; i++)
        {
            String string = tags[i];
            String buffer = null;
            final int stringId = indices[i];
            
            // The {ok} label always starts from the soft key label, which is never null, so this
            // token never gets the placeholder text.
            if (stringId == 821)
            {
                buffer = getSoftKeyLabel(810);
                
                if (hasOkLabelExtra)
                {
                    buffer = appendLabel(buffer, 822);
                }
                
                if (hasOkLabel)
                {
                    buffer = appendLabel(buffer, 821);
                }
                
                if (hasRightLabel)
                {
                    buffer = appendLabel(buffer, 823);
                }
            }
            else if (stringId == 811)
            {
                buffer = getSoftKeyLabel(811);
            }
            else
            {
                if (hasLeftLabel)
                {
                    buffer = appendLabel(null, stringId);
                }
                
                // the alternate direction labels follow 4 ids after the main ones
                if (hasRightLabel)
                {
                    // Each direction's alternate label id is 4 above its main one: 813 pairs with
                    // 817, 816 with 820.
                    buffer = appendLabel(buffer, stringId + 4);
                }
            }
            
            // Direction tokens get the placeholder text when neither record 201 nor record 202 is
            // present.
            text = replaceAll(
                string,
                buffer == null ? "NULL!! SET KEYS IN BOXGEN!" : buffer,
                text
            );
        }
        
        return text;
    }
    
   /**
     * string.replaceAll can't use anything different from Strings -> this custom one
     * can replace anything with anything!
     * 
     * @param find the text to look for
     * @param replace the text to look replace
     * @param text the text to filter out
     * @return the modified string
     */
    public static String replaceAll(String find, String replace, String text)
    {
        int idx = 0;

        // go through the whole string
        while ((idx = text.indexOf(find, idx)) >= 0)
        {
            // find must not be empty, since an empty match never moves the search forward past the
            // text.
            int matchEnd = idx + find.length();

            // save chunk of text before a matching "find"
            StringBuffer sb = new StringBuffer().append(text.substring(0, idx));
            
            // append replace instead of find
            sb.append(replace);
            
            // set where to save next text
            idx = sb.length();
            
            sb.append(text.substring(matchEnd));
            text = sb.toString();
        }

        return text;
    }
    
    private static boolean isTrialOk(MIDlet midlet)
    {
        final String TITLE = "C2M-Demo";
        String demo = midlet.getAppProperty(TITLE);

        if (demo != null && demo.length() != 0)
        {
            // Compared by the hash of the trimmed property value, not the value itself. A match
            // returns false; an absent or empty property returns true.
            if (demo.trim().hashCode() == 887567146)
            {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Reads the Intro label
     */
    private static String readIntroLabel(MIDlet midlet)
    {
        String string = null;
        // languageIndex must be 0 or more before this call; init sets it first.
        String TITLE = "C2M-Label-" + supportedLocales[languageIndex];
        if ((string = midlet.getAppProperty(TITLE)) == null || string.length() == 0)
        {
            // With no label property, string 828 is used when isTrialOk is true and 829 otherwise.
            if (isTrialOk(midlet))
            {
                return readString(828);
            }
            return readString(829);
        }
        else if (string.indexOf("\\u") >= 0)
        {
            final StringBuffer unicodes = new StringBuffer(string);
            int idx = 0;
            char unicode[] = new char[4];
            
            do
            {
                if (unicodes.charAt(idx++) == '\\'
                 && unicodes.charAt(idx) == 'u')
                {
                    unicodes.getChars(idx + 1, idx + 5, unicode, 0);
                    unicodes.setCharAt(idx - 1, (char) Integer.parseInt(new String(unicode), 16));
                    unicodes.delete(idx, idx + 5);
                }
            }
            while (idx < unicodes.length());
            
            final String x = unicodes.toString();
            final int len = x.length();
            // The intro label is cut to at most 16 characters.
            return x.substring(0, len < 16 ? len : 16);
        }
        else
        {
            final String x = string;
            final int len = string.length();
            return x.substring(0, len < 16 ? len : 16);
        }
    }
    
    private static boolean checkBuyMode(MIDlet midlet, boolean menu)
    {
        final String TITLE = "C2M-BuySetup";
        String config = midlet.getAppProperty(TITLE);
        final String TITLE2 = "C2M-URL-" + supportedLocales[languageIndex];
        String url = midlet.getAppProperty(TITLE2);

        // Buy mode needs both the setup property and a non-empty URL for the current locale.
        // "menu" or "exit" anywhere in the setup value enables that mode.
        if (config != null && config.length() != 0)
        {
            if (url != null && url.length() != 0)
            {
                if (menu)
                {
                    return config.indexOf("menu") > -1 ? true : false;
                }
                
                return config.indexOf("exit") > -1 ? true : false;
            }
        }
        
        return false;
    }
    
    public static String getAppProperty(MIDlet midlet, String prop)
    {
    		return midlet.getAppProperty(prop);
    }

    /**
     * Checks if the text file of a language ships with the application
     * @param index the index of the language in supportedLocales
     * @return true if the file is found
     */
    private static boolean hasLanguage(int index)
    {
        // Opened only to test that the resource exists, then closed at once.
        InputStream stream = "".getClass().getResourceAsStream("/language." + supportedLocales[index]);

        if (stream == null)
        {
            return false;
        }
        try
        {
            stream.close();
        }
        catch (IOException e)
        {
        }
        return true;
    }

    /**
     * Reads the language settings: the language of the device locale if its text file ships,
     * English (index 0) otherwise
     * @param midlet the application
     * @return the settings; [0] is the language index
     */
    public static int[] loadSettings(MIDlet midlet)
    {
        int[] values = new int[1];
        String locale = System.getProperty("microedition.locale");

        values[0] = 0;
        if (locale != null && locale.length() >= 2)
        {
            // Only the first two letters are compared: "fr_CA" becomes "fr" and picks "fr-FR" when
            // "/language.fr-FR" ships. Otherwise the index stays 0.
            locale = locale.substring(0, 2).toLowerCase();
            for (int i = 0; i < supportedLocales.length; i++)
            {
                if (supportedLocales[i].startsWith(locale) && hasLanguage(i))
                {
                    values[0] = i;
                    break;
                }
            }
        }
        return values;
    }

    /**
     * Lists the languages whose text file ships
     * @param midlet the application
     * @return the indices into supportedLocales and labelTable[0]
     */
    public static int[] buildIndexTable(MIDlet midlet)
    {
        int[] found = new int[supportedLocales.length];
        int count = 0;

        for (int i = 0; i < supportedLocales.length; i++)
        {
            if (hasLanguage(i))
            {
                found[count++] = i;
            }
        }
        // Falls back to English so the result is never empty.
        if (count == 0)
        {
            found[count++] = 0;
        }
        int[] result = new int[count];
        System.arraycopy(found, 0, result, 0, count);
        return result;
    }
    
    /**
     * Init custom text caching
     * @param midlet needed to read the application properties
     * @param refTitle the App's title
     * @param refVendor the Vendor
     * @param refLang the app language
     */
    public static void init(MIDlet midlet, String refTitle, String refVendor, int refLang)
    {
        try
        {
            int bufferSize = 0;

            // get the correct resource
                languageIndex = 0;
                // refVendor is compared with the locale tags exactly. No match leaves index 0, and
                // the last match wins.
                for (int i = 0; i < supportedLocales.length; i++)
                {
                    if (supportedLocales[i].equals(refVendor))
                    {
                        languageIndex = (byte) i;
                    }
                }
                // Looked up through String's class, so refTitle needs a leading '/'. Otherwise the
                // name resolves against that class's package.
                InputStream textStream = (refTitle + "." + supportedLocales[languageIndex]).getClass().getResourceAsStream(refTitle + "." + supportedLocales[languageIndex]);
            
            DataInputStream input = new DataInputStream(textStream);
            
            // read String index
            bufferSize = input.readInt();
            
            stringData = new byte[bufferSize];
            
            int n = 0;
            
            while ((n += input.read(stringData, n, bufferSize - n)) < bufferSize);
        }
        catch (IOException ioe)
        {
        }

            // readString reopens this in-memory copy by reset(), so the resource stream is never
            // read again.
            dataStream = new DataInputStream(new ByteArrayInputStream(stringData));

        // suggest GC
        runGc();
        
        if (cacheStrings)
        {
            // 833 slots cover ids 0 to 832. Each is read through dataStream, so the loop must
            // finish before the stream is closed and nulled below.
            stringCache = new String[833];
            
            for (int i = 0; i < stringCache.length; i++)
            {
                stringCache[i] = GameUtils.readString(i);
            }
            
            try
            {
                dataStream.close();
            }
            catch (Exception e)
            {
            }
            
            dataStream = null;
        }
        
        String property = null;
        // The buy URL property is per locale. An empty value counts as absent.
        final String TITLE = "C2M-URL-" + supportedLocales[languageIndex];
        buyUrl = ((property = midlet.getAppProperty(TITLE)) != null && property.length() != 0) ? property : null;
        
        buyMenuEnabled = checkBuyMode(midlet, true);
        buyExitEnabled = checkBuyMode(midlet, false);
            // Must come after the string setup above, since it may call readString.
            introText = readIntroLabel(midlet);
        
        trialEnabled = isTrialOk(midlet);
    }
    
    /**
     * Requests a string from the localized strings file
     * @param textID is the ID of the string
     */
    public static String getText(int textID)
    {
        return readString(textID);
    }
    
    public static String getTextShort(short textID)
    {
        return readString(textID);
    }
    
    public static void runGc()
    {
        if (gcDisabled == false)
        {
            System.gc();
        }
    }
    
    /**
     * reads the text data
     * @param index is the text to get
     * @return the requested text
     */
    private static String readString(int index)
    {
        try
        {
            // option 1
            if (index <= 0)
            {
                return labelTable[index][languageIndex];
            }
            
            // From id 1 on, id n uses table entry n - 1. Id 0 is the native name of the current
            // language from labelTable. Negative ids throw ArrayIndexOutOfBoundsException, which
            // is not caught here.
            index--;
            
            // option 2
            if (dataStream == null)
            {
                // index + 1 restores the original id, so slot n holds id n. Ids above 832 throw
                // instead of returning null.
                return stringCache[index + 1];
            }
            // The block starts with 4-byte offsets. The entry for index k gives the distance from
            // the end of that entry to its record, which is 2 skipped bytes followed by a readUTF
            // string. reset() returns to byte 0 because a ByteArrayInputStream's mark starts
            // there. Example: id 3 reads its offset from bytes 8 to 11 and then skips it from byte
            // 12.
            dataStream.reset();
            dataStream.skip(index << 2);
            dataStream.skip(dataStream.readInt());
            dataStream.skip(2);
            return dataStream.readUTF();
        }
        catch (IOException e)
        {
            return null;
        }
    }


}
