package com.meldador.engine.core;

import javax.microedition.lcdui.Image;

/**
 * Shared state of the script interpreter: the loaded script code
 * and the runtime variables the operations read and write.
 */
public abstract class EngineBase {

    public byte byteData[] = null;
    /**
     * Counts are held as char, an unsigned 16-bit value from 0 to 65535.
     */
    public char byteDataLength = '\0';
    public short shortData[] = null;
    public char shortDataLength = '\0';
    public char idTable[] = null;
    public char idCount = '\0';
    public byte debugData[] = null;
    public int debugOffsets[] = null;
    public int debugOffsetCount = 0;
    public char saveLocations[] = null;
    public char saveLocationCount = '\0';
    public long startTime = 0;
    public int currentTime = 0;
    public int previousTime = 0;
    public boolean lastOpcode = false;

    public Image images[] = null;
    public short subImageSources[] = null;
    public short subImageRects[] = null;
    public short imageNameRefs[] = null;
    public int imageLastUsed[] = null;
    public char imageLoadEvents[] = null;
    public int lastPurgeTime = 0;
    /**
     * String variables of the script
     */
    public String strings[] = null;
    public boolean stringOverridden[] = null;
    public boolean eventHandled = false;
    /**
     * Position of the current timer event in the script code
     */
    public char freeLink = '\0';
    public short imageOffsets[] = null;
    public short imageReplacements[] = null;


    /**
     * Function to convert a character to a short being this the convention used to
     * store data
     *
     * @param var the character
     * @return the short related to that character
     */
    public static short toShort(char var) {
        // Chars above Short.MAX_VALUE map to negatives: 32768 becomes -1 and 65535 becomes -32768.
        // toChar undoes this.
        if (var <= Short.MAX_VALUE)
            return (short) var;
        else
            return (short) (-(var - Short.MAX_VALUE));
    }

    /**
     * Function to convert a short value encoded in game code
     * to a character
     *
     * @param var the short
     * @return the character related to the short
     */
    public static char toChar(short var) {
        // Inverse of toShort: -1 becomes 32768 and -32768 becomes 65535. Zero and positive values
        // pass through unchanged.
        if (var < 0)
            return (char) ((Short.MAX_VALUE) - var);
        else
            return (char) var;
    }
}
