/*
 * Keeps up to 25 name and id pairs in parallel arrays and persists them to the record store named
 * "buddys". The constructor loads that store, or writes an empty list when none opens, and record
 * and remove save after each change. isSeatDone searches the stored ids, while isOfferDone
 * searches the separate ids array, which the constructor fills with -1.
 */
package com.meldador.game;

import com.meldador.engine.GameEngine;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Represents client's friend(s) list. This class defines two separated lists that one has
 * friends' names and another has their associated unique Id. */
public final class ChoiceList {
	public byte count; public int[] ids;
	
	public String[] names = new String[5 * 5]; private String[] nameCache = new String[5 * 5];
	private int[] buddyIds = new int[5 * 5];
	
	public ChoiceList()
	{
		this.ids = new int[5 * 5];
		for (byte index = 0; index < 5 * 5; ++index)
		{
			ids[index] =  -1;
		}
		
		this.count = 0;
		this.load();
	}
	
	/**
	 * Record layout, shared with save: a count byte, then for each entry a UTF name and an int id.
	 */
	private void load()
	{
		DataInputStream in = null;
		if ( ( in = GameEngine.openRecordStream("buddys") ) != null )
		{
			try {
				this.count = in.readByte();
				for (byte index = 0; index < this.count; ++index)
				{
					this.names[index] = in.readUTF();
					this.nameCache[index] = this.names[index];
					this.buddyIds[index] = in.readInt();
				}
				
				in.close(); in = null;
			} catch (IOException iox) { System.out.println("failed to load buddys file"); iox.printStackTrace(); }
		}
		else
			this.save();
	}
	
	/**
	 * The bytes go to saveRecord before the stream is closed, and a write failure is only printed.
	 */
	private void save()
	{
		final ByteArrayOutputStream bout = new ByteArrayOutputStream();
		final DataOutputStream dout = new DataOutputStream(bout);
		try {
			
			dout.writeByte(this.count);
			for (byte index = 0; index < this.count; ++index)
			{
				dout.writeUTF(this.names[index]);
				dout.writeInt(this.buddyIds[index]);
			}
			
			GameEngine.saveRecord(bout, "buddys");
			dout.close();
		} catch (IOException iox) { System.out.println("failed to write buddys file"); iox.printStackTrace(); }
	}
	
	public final boolean isSeatDone(final int id)
	{
		boolean result = false;
		for (byte index = 0; index < this.count; ++index)
		{
			if (this.buddyIds[index] == id)
			{
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	public final void record(final int id, final String name)
	{
		boolean found = false; byte index = 0;
		// A full list or an id already present leaves the list and the store untouched, and a new
		// pair goes into slot count.
		if (this.count >= 5 * 5) return;
		
		// look for an existing entry; otherwise index ends on the first free slot
		for (; index < this.count; ++index)
		{
			if (this.buddyIds[index] == id)
			{
				found = true;
				break;
			}
		}
		
		if (found == true) return;
		
		this.names[index] = name;
		this.buddyIds[index] = id;
		
		this.count++; // increment count 
		this.save(); // save buddy list
	}
	
	public final void remove(final int id)
	{
		for (byte index = 0; index < this.count; ++index)
		{
			if (this.buddyIds[index] == id)
			{
				// Fills the hole with the last entry: with count 3, removing slot 0 moves slot 2
				// into slot 0 and then clears slot 2 to " " and -1, so order is not kept.
				this.count--;
				this.names[index] = this.names[this.count];
				this.buddyIds[index] = this.buddyIds[this.count];
				this.names[this.count] = " ";
				this.buddyIds[this.count] = -1;
				this.save(); // save buddy list
				break;
			}
		}
	}

	public final boolean isOfferDone(final int id)
	{
		boolean result = false;
		for (byte index = 0; index < 5 * 5; ++index)
		{
			if (this.ids[index] == id)
			{
				result = true;
				break;
			}
		}
		
		return result;
	}
}
