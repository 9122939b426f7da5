package com.meldador.grid.script;

import com.meldador.core.Command;

import javax.microedition.lcdui.Image;

/**
 * Shared state of the script interpreter: the loaded script code
 * and the runtime variables the operations read and write.
 */
public abstract class ScriptState {

    public byte bytes[] = null;
    public char byteChar = '\0';
    public short shorts[] = null;
    public char shortChar = '\0';
    public char chars[] = null;
    public char charTwo = '\0';
    public byte byteTwo[] = null;
    public int ints[] = null;
    public int intValue = 0;
    public char charArray[] = null;
    public char charValue = '\0';
    public long longValue = 0;
    public int intCounter = 0;
    public int intBase = 0;
    public boolean enabled = false;

    protected Image images[] = null;
    public short shortsOne[] = null;
    public short shortsTwo[] = null;
    protected short shortsThree[] = null;
    protected int intsTwo[] = null;
    protected char charsTwo[] = null;
    protected int count = 0;
    /**
     * String variables of the script
     */
    public String strings[] = null;
    public boolean flags[] = null;
    public boolean done = false;
    /**
     * Position of the current timer event in the script code
     */
    public char currentChar = '\0';
    public short shortsFour[] = null;
    public short shortsFive[] = null;


    /**
     * Function to convert a character to a short being this the convention used to
     * store data
     *
     * @param var the character
     * @return the short related to that character
     */
    public static short toShort(char var) {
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
        if (var < 0)
            return (char) ((Short.MAX_VALUE) - var);
        else
            return (char) var;
    }


    public abstract void setRunning(boolean b);

    public abstract Command getCommand();
}
