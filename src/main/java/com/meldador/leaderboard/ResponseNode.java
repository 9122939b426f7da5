/*
 * Decodes the binary reply tree that the leaderboard handlers read, and offers lookups over it.
 * parse reads nodes depth-first from a byte array and accepts only a root tagged 0. find scans one
 * node's direct children by tag, and callers walk repeated tags by passing back the previous
 * match. getInt and getString expose a node's text.
 */
package com.meldador.leaderboard;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class ResponseNode
{
    private int tag;
    private String text;
    private ResponseNode[] children;

    // node := u16 tag, UTF text, u16 child count, children; the root has tag 0
    public static ResponseNode parse(byte[] data) throws IOException
    {
        ResponseNode root = read(new DataInputStream(new ByteArrayInputStream(data)));
        if (root.tag != 0)
        {
            throw new IOException("not a response tree");
        }
        return root;
    }

    private static ResponseNode read(DataInputStream in) throws IOException
    {
        ResponseNode node = new ResponseNode();
        node.tag = in.readUnsignedShort();
        node.text = in.readUTF();
        // The child count is an unsigned short, so a node holds 0 to 65535 children; a truncated
        // stream makes these reads throw EOFException.
        int count = in.readUnsignedShort();
        node.children = new ResponseNode[count];
        for (int i = 0; i < count; i++)
        {
            node.children[i] = read(in);
        }
        return node;
    }

    // the next child with this tag after the given one, or the first one when after is null
    public final ResponseNode find(int tag, ResponseNode after)
    {
        int i = 0;
        if (after != null)
        {
            // If after is not a direct child, this loop runs to the end, and the search below then
            // finds nothing and returns null.
            while (i < children.length && children[i] != after)
            {
                i++;
            }
            i++;
        }
        for (; i < children.length; i++)
        {
            if (children[i].tag == tag)
            {
                return children[i];
            }
        }
        return null;
    }

    public final int getInt()
    {
        try
        {
            // Surrounding whitespace is ignored, so " 42 " gives 42; empty or non-numeric text
            // gives 0, which callers cannot tell apart from a real zero.
            return Integer.parseInt(text.trim());
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    public final String getString()
    {
        return text;
    }
}
