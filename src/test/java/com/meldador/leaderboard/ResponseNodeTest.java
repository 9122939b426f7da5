/*
 * Checks ResponseNode parsing on a hand-built tree: a tag-0 root with a tag-1 child holding "0"
 * and two tag-128 records, each with a tag-1 name and a tag-2 value. One test walks repeated
 * siblings with find(tag, previous) and reads text and numbers; the other expects IOException for
 * a cut, mis-rooted or empty reply.
 */
package com.meldador.leaderboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

/** The reply tree of the HTTP services: node := u16 tag, UTF text, u16 child count, children; root tag 0. */
public class ResponseNodeTest {

    @Test
    public void findsRepeatedTagsInOrderAndReadsNumbers() throws Exception {
        ResponseNode root = ResponseNode.parse(tree());
        assertEquals(0, root.find(1, null).getInt());
        ResponseNode first = root.find(128, null);
        // Passing the previous match continues the search after that sibling, while null starts
        // from the first child.
        ResponseNode second = root.find(128, first);
        assertEquals("Ace", first.find(1, null).getString());
        assertEquals("Bella", second.find(1, null).getString());
        assertEquals(" 42 ", second.find(2, null).getString());
        // The surrounding spaces of " 42 " must not stop the number from being read.
        assertEquals(42, second.find(2, null).getInt());
        assertNull("no third record", root.find(128, second));
        assertEquals("not a number reads as 0", 0, first.find(2, null).getInt());
        assertNull(root.find(99, null));
    }

    @Test
    public void rejectsWhatIsNotAWholeTree() throws Exception {
        byte[] whole = tree();
        try {
            // Dropping three bytes removes the last node's u16 child count and the final space of
            // its text.
            ResponseNode.parse(java.util.Arrays.copyOf(whole, whole.length - 3));
            fail("a cut reply parses");
        } catch (IOException expected) {
            // the sign-in then falls back offline
        }
        // Byte 1 is the low byte of the big-endian u16 root tag, so the root now reads as tag 5.
        whole[1] = 5;                                   // the root's tag
        try {
            ResponseNode.parse(whole);
            fail("a root with tag 5 parses");
        } catch (IOException expected) {
            // not a response tree
        }
        try {
            ResponseNode.parse(new byte[0]);
            fail("an empty reply parses");
        } catch (IOException expected) {
            // what the client gets when the server cannot be reached
        }
    }

    private static byte[] tree() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        // The root declares three children, and each 128 record declares two, taken from the nodes
        // that follow in depth-first order.
        node(out, 0, "", 3);
        node(out, 1, "0", 0);
        node(out, 128, "", 2);
        node(out, 1, "Ace", 0);
        node(out, 2, "n/a", 0);
        node(out, 128, "", 2);
        node(out, 1, "Bella", 0);
        node(out, 2, " 42 ", 0);
        return b.toByteArray();
    }

    /**
     * Writes only a node's header, so the order of the calls is the tree's preorder.
     */
    private static void node(DataOutputStream out, int tag, String text, int children) throws IOException {
        out.writeShort(tag);
        out.writeUTF(text);
        out.writeShort(children);
    }
}
