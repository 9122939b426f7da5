/*
 * Acts as the server for the table's datagram client on a local UDP socket. connect() starts the
 * emulator, loads NetworkLink in an isolated class loader, has it connect to the peer's port,
 * reads the 23-byte handshake, answers with a PING that acks its sequence and waits up to 3 s
 * until the client is connected with nothing pending. The tests then trade hand-built frames
 * through next, ping and data, and close() calls the client's static shutdown and closes the
 * socket.
 */
package com.meldador.leaderboard;

import static com.meldador.Phone.call;
import static com.meldador.Phone.flag;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.meldador.Phone;

/**
 * The table's datagram client (leaderboard.NetworkLink) against a small UDP peer on 127.0.0.1:
 * the 23-byte frame, the handshake, acknowledgement by the server's PING, resending, and the order of what it
 * hands the table. The client runs in a class loader of its own over MicroEmulator's datagram connections.
 */
public class NetworkLinkTest {
    /**
     * Every frame carries these 8 bytes right after its length; next() asserts the client sends
     * them, and ping() and data() write them.
     */
    private static final byte[] KEY = {18, 24, 34, 117, 98, 47, 74, 101};
    private DatagramSocket peer;
    private SocketAddress client;
    private Object link;

    @Before
    public void connect() throws Exception {
        Phone.start();                                  // MicroEmulator's context for Connector.open
        // Port 0 lets the system pick a free port, which the client is then told to use.
        peer = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
        // A read with no frame after 3 s throws SocketTimeoutException, so a missing frame fails
        // the test instead of hanging it.
        peer.setSoTimeout(3000);
        Class<?> nl = Phone.isolated("com.meldador.leaderboard.NetworkLink");
        link = nl.getConstructor().newInstance();
        call(link, "connect", "127.0.0.1:" + peer.getLocalPort(), false);
        Frame hello = next(1);
        assertEquals("the handshake is a bare header", 23, hello.length);
        assertEquals(23, hello.datagramLength);
        assertEquals(0, hello.options);
        // Replies go to the handshake's source address, the client's own socket.
        client = hello.from;
        ping(hello.seq);                                // the server's PING acks it
        long end = System.currentTimeMillis() + 3000;
        // Waits for both flags, as the client marks itself connected before it drops the acked
        // handshake.
        while (!(flag(link, "connected") && Phone.num(link, "pendingCount") == 0) && System.currentTimeMillis() < end) {
            Thread.sleep(20);                           // the PING is handled: connected, then the handshake acked
        }
        assertTrue("connected after the server's PING",
                flag(link, "connected") && Phone.num(link, "pendingCount") == 0);
    }

    @After
    public void close() throws Exception {
        if (link != null) {
            // shutdown is static, so it is called on the class.
            call(link.getClass(), "shutdown");
        }
        peer.close();
    }

    @Test
    public void dataIsFramedAndResentUntilThePingAcksIt() throws Exception {
        // A 12-byte payload, so the frame must be 23 + 12 = 35 bytes.
        byte[] payload = {0, 0, 0, 1, 0, 0, 0, 7, 0, 0, 0, 20};
        assertTrue((Boolean) call(link, "send", payload, false));
        Frame data = next(0);
        assertEquals(23 + payload.length, data.length);
        assertEquals(data.length, data.datagramLength);
        assertArrayEquals(payload, data.payload);
        long sent = System.currentTimeMillis();
        // The timeout is widened so the resend can arrive before the read gives up.
        peer.setSoTimeout(12000);
        Frame again = next(0);                          // not acked: the same packet again, after about 4 s
        assertEquals(data.seq, again.seq);
        assertArrayEquals(payload, again.payload);
        assertTrue("resent after a pause", System.currentTimeMillis() - sent >= 3000);
        ping(data.seq);
        data(1, 0, 3, new byte[] {9});                  // a game packet, so the client keeps the line
        // Once acked, no data frame may arrive within 5 s: the timeout is the passing case.
        peer.setSoTimeout(5000);
        try {
            Frame f = next(0);
            throw new AssertionError("acked, yet sent again: seq " + f.seq);
        } catch (SocketTimeoutException expected) {
            // acked: no more resends
        }
    }

    @Test
    public void olderDataIsDroppedAndAskedAcksAreAnswered() throws Exception {
        // Payloads 1 and 4 must be handed on in that order; 2 and 3 must not.
        data(5, 0, 3, new byte[] {1});
        data(3, 0, 3, new byte[] {2});                  // older than 5: dropped
        data(9, 0, -1, new byte[] {3});                 // channel -1: an ack only
        data(6, 1, 3, new byte[] {4});                  // please ack
        // Options 1 on seq 6 makes the client answer with a type 4 frame carrying that seq.
        Frame ack = next(4);
        assertEquals(6, ack.seq);
        Thread.sleep(300);
        assertEquals(1, received());
        assertEquals(4, received());
        // receive returns null once nothing is queued.
        assertNull(call(link, "receive"));
        assertEquals("the header's channel is the table", 3, ((Number) Phone.get(link, "playerId")).intValue());
    }

    // ------------------------------------------------------------------ the peer

    private static final class Frame {
        /**
         * length is the frame's own length field; datagramLength is how many bytes really arrived.
         */
        int length, datagramLength, type, options, seq;
        byte[] payload;
        SocketAddress from;
    }

    /** The next frame of that type from the client (frames of other types are skipped). */
    private Frame next(int type) throws IOException {
        while (true) {
            DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
            peer.receive(packet);
            DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(packet.getData(), 0,
                    packet.getLength()));
            Frame f = new Frame();
            f.from = packet.getSocketAddress();
            f.datagramLength = packet.getLength();
            // Header: length short, 8-byte key, int, type, options, seq int, short and byte: 2 + 8
            // + 4 + 1 + 1 + 4 + 2 + 1 = 23 bytes.
            f.length = in.readShort();
            byte[] key = new byte[8];
            in.readFully(key);
            assertArrayEquals("the key", KEY, key);
            in.readInt();
            f.type = in.readByte();
            f.options = in.readByte();
            f.seq = in.readInt();
            in.readShort();
            in.readByte();
            // The payload runs from byte 23 to the smaller of the declared and received lengths,
            // and is empty for a bare 23-byte header.
            f.payload = Arrays.copyOfRange(packet.getData(), 23, Math.max(23, Math.min(f.length, packet.getLength())));
            if (f.type == type) {
                return f;
            }
        }
    }

    private void ping(int ackSeq) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        // 40 = 16 bytes up to the options byte plus six 4-byte ints, the last being the acked seq.
        out.writeShort(40);
        out.write(KEY);
        out.writeInt(0);
        out.writeByte(1);
        out.writeByte(0);
        out.writeInt(127);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(1);
        out.writeInt(4242);
        out.writeInt(ackSeq);
        send(b.toByteArray());
    }

    private void data(int seq, int options, int channel, byte[] payload) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        // The data frame's length counts the 23-byte header plus the payload; type 0, then
        // options, seq, the channel as a short and one more byte before the payload.
        out.writeShort(23 + payload.length);
        out.write(KEY);
        out.writeInt(0);
        out.writeByte(0);
        out.writeByte(options);
        out.writeInt(seq);
        out.writeShort(channel);
        out.writeByte(2);
        out.write(payload);
        send(b.toByteArray());
    }

    private void send(byte[] bytes) throws IOException {
        peer.send(new DatagramPacket(bytes, bytes.length, client));
    }

    /** The first byte of the next payload the client hands the table. */
    private int received() throws Exception {
        // receive returns a stream over the next queued payload, or null when none is queued.
        DataInputStream in = (DataInputStream) call(link, "receive");
        assertTrue("a payload is queued", in != null);
        return in.readByte();
    }
}
