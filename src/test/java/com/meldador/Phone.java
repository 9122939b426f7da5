package com.meldador;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * The one test harness: runs OMApp inside MicroEmulator without a window, the way the README's start command
 * does (the same JAD, memory record stores, a 240 x 320 screen), presses the phone's keys on the game canvas,
 * fires the layout events the screens fire, and reads the program's state.
 *
 * MicroEmulator loads the MIDlet through its own class loader, which rewrites the program's resource calls
 * ("".getClass().getResourceAsStream only finds the jar's files that way), so the program's classes are another
 * copy than the test's: the harness reaches them by reflection. MicroEmulator itself runs in a class loader of
 * its own too, because the test class path puts the MIDP API stubs (midpapi20, cldcapi11) before it.
 */
public final class Phone {
    /** MicroEmulator key codes (default device): soft keys, select and the arrows. */
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    private static Phone phone;
    /**
     * Built once; every program class and MicroEmulator itself are loaded through it.
     */
    private static ClassLoader host;
    /**
     * Stub processes started by this JVM; each is destroyed by a shutdown hook.
     */
    private static final List<Process> stubs = new ArrayList<Process>();
    /** Whether something already answered on the sign-in port when the program started. */
    public static boolean serverAtStart;

    public final ClassLoader loader;
    /**
     * The game lock: run() and make() hold it as the game thread would.
     */
    private final Object lock;

    private Phone(Object midlet) throws Exception {
        // The MIDlet's own loader is MicroEmulator's rewriting one, so cls() resolves the
        // program's classes there, not the test's copies.
        loader = midlet.getClass().getClassLoader();
        lock = get(cls("com.meldador.view.GameEngine"), "lock");
    }

    /** Starts the program once per test JVM (fresh memory record stores) and returns it. */
    public static synchronized Phone start() throws Exception {
        if (phone == null) {
            // Set before MicroEmulator loads, so no window is opened.
            System.setProperty("java.awt.headless", "true");
            // Probed before start: the program's sign-in at start sees the same server, or none.
            serverAtStart = tcpOpen(18080);
            // Cast to Object so the array is passed as main's one argument, not spread as varargs.
            call(host().loadClass("org.microemu.app.Headless"), "main", (Object) new String[] {"--quiet",
                "--resizableDevice", "240", "320", "--propertiesjad", new File("omapp.jad").getAbsolutePath(),
                "com.meldador.OMApp"});
            Object m = call(host().loadClass("org.microemu.MIDletBridge"), "getCurrentMIDlet");
            // Anything but OMApp as the current MIDlet means the start failed.
            if (m == null || !m.getClass().getName().equals("com.meldador.OMApp")) {
                throw new IllegalStateException("OMApp did not start: " + m);
            }
            phone = new Phone(m);
            // Ready once the controller exists and its state is readable.
            phone.waitFor("the first screen", () -> phone.world() != null && phone.state() >= 0);
        }
        return phone;
    }

    /** MicroEmulator and the program's classes, in a class loader where MicroEmulator's MIDP comes first. */
    private static synchronized ClassLoader host() throws Exception {
        if (host == null) {
            List<URL> urls = new ArrayList<URL>();
            for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
                if (entry.contains("microemulator")) {
                    urls.add(new File(entry).toURI().toURL());
                }
            }
            // Only MicroEmulator's jars and the program's classes go in, over the parent of the
            // system class loader, so the test class path's MIDP API stubs are never seen by
            // MicroEmulator.
            urls.add(new File("target/classes").getAbsoluteFile().toURI().toURL());
            // The parent is above the application class loader, so classes come from these URLs
            // only.
            host = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getSystemClassLoader().getParent());
        }
        return host;
    }

    /**
     * A program class in a fresh class loader beside the running program (over MicroEmulator's MIDP), for
     * classes tested on their own: their statics do not reach the running program.
     */
    public static Class<?> isolated(String name) throws Exception {
        // A new loader on every call, so each call gives fresh statics.
        return Class.forName(name, true, new URLClassLoader(
                new URL[] {new File("target/classes").getAbsoluteFile().toURI().toURL()}, host()));
    }

    // ------------------------------------------------------------------ the program's state

    public Class<?> cls(String name) throws Exception {
        return Class.forName(name, true, loader);
    }

    /** A new object of a program class, made under the game lock. */
    public Object make(String name, Object... args) throws Exception {
        for (Constructor<?> c : cls(name).getDeclaredConstructors()) {
            if (c.getParameterTypes().length == args.length) {
                c.setAccessible(true);
                try {
                    synchronized (lock) {
                        return MethodHandles.lookup().unreflectConstructor(c).invokeWithArguments(args);
                    }
                } catch (Exception | Error e) {
                    // Checked and unchecked exceptions pass through unchanged; any other Throwable
                    // is wrapped.
                    throw e;
                } catch (Throwable t) {
                    throw new RuntimeException(t);
                }
            }
        }
        // Constructors are matched by argument count only.
        throw new NoSuchMethodException(name);
    }

    /** engine.GameEngine.instance, the script engine. */
    public Object engine() throws Exception {
        return get(cls("com.meldador.engine.GameEngine"), "instance");
    }

    /** game.GameController, the screens' state machine. */
    public Object world() throws Exception {
        Object e = engine();
        return e == null ? null : get(e, "world");
    }

    public int state() throws Exception {
        return num(world(), "currentState");
    }

    /** The current screen object (a BaseMenu). */
    public Object screen() throws Exception {
        return get(world(), "screens.current");
    }

    /** A slot of the engine's string table (language strings and the slots the code writes). */
    public String text(int slot) throws Exception {
        return (String) Array.get(get(engine(), "strings"), slot);
    }

    /** True when the layout object is not hidden (its hidden bit, 256, is clear). */
    public boolean shown(int id) throws Exception {
        Object e = engine();
        // The id table maps an id to a handle into shortData; 0 means the object has none.
        int handle = ((Character) Array.get(get(e, "idTable"), id)).charValue();
        return handle > 0 && (((Short) Array.get(get(e, "shortData"), handle)).shortValue() & 256) == 0;
    }

    // ------------------------------------------------------------------ input

    /** Presses and releases a key on the game canvas, as the phone's keypad does. */
    public void press(int keyCode) throws Exception {
        Object canvas = get(cls("com.meldador.view.GameEngine"), "instance.canvas");
        call(canvas, "keyPressed", keyCode);
        call(canvas, "keyReleased", keyCode);
        // Gives the game thread time to handle the key before the next one.
        pause(150);
    }

    public void press(int keyCode, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            press(keyCode);
        }
    }

    /** Types text on a full keyboard (each character is its own key code). */
    public void type(String s) throws Exception {
        for (int i = 0; i < s.length(); i++) {
            // Each char widens to its int key code.
            press(s.charAt(i));
        }
    }

    /** Fires a layout event, as a screen's key or the engine does (engine.handleEvent). */
    public void event(int id) throws Exception {
        // Passed as a short because a boxed Integer does not narrow to handleEvent's short
        // parameter through a method handle.
        run(engine(), "handleEvent", (short) id);
        pause(150);
    }

    /** Calls a method of a program object under the game lock, as the game thread would. */
    public Object run(Object target, String method, Object... args) throws Exception {
        synchronized (lock) {
            return call(target, method, args);
        }
    }

    // ------------------------------------------------------------------ waiting

    public interface Check {
        boolean ok() throws Exception;
    }

    public void waitFor(String what, Check c) throws Exception {
        waitFor(what, c, 10000);
    }

    public void waitFor(String what, Check c, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            try {
                if (c.ok()) {
                    return;
                }
            } catch (NullPointerException e) {
                // the program is between screens
            }
            // The deadline is checked after a check, so even a short wait tries the condition at
            // least once.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + ms + " ms waiting for " + what + " (state "
                        + safeState() + ")");
            }
            pause(40);
        }
    }

    /** Waits until the state is s and no switch is pending. */
    public void settle(int s) throws Exception {
        // requestedState of -1 means no switch is pending; the extra 200 ms lets the new screen
        // finish its first pass.
        waitFor("state " + s, () -> state() == s && num(world(), "requestedState") == -1);
        // Extra settling time after the state is reached.
        pause(200);
    }

    private int safeState() {
        try {
            return state();
        } catch (Exception e) {
            // -99 only marks an unreadable state in the timeout message.
            return -99;
        }
    }

    public static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the interruption is not lost.
            Thread.currentThread().interrupt();
        }
    }

    // ------------------------------------------------------------------ record stores

    /** The program's record of that name (GameEngine.loadRecordBytes), or null. */
    public byte[] record(String name) throws Exception {
        return (byte[]) call(cls("com.meldador.engine.GameEngine"), "loadRecordBytes", name);
    }

    /** The "userinfo" record, read in the order GameController.saveUserInfo writes it. */
    public UserInfo userInfo() throws Exception {
        return new UserInfo(record("userinfo"));
    }

    public static final class UserInfo {
        public final String playerName, pendingName, cacheKey, sessionToken;
        public final int bankroll, onlineChips, wonTables, gems, savedIcon, chosenIcon, stars, badges, listSelection;
        public final boolean brokeOffline, vibration, chat, muted, sound, askAtStart, notified;

        UserInfo(byte[] b) throws IOException {
            // Reads in exactly the order the record is written: a field added or moved on the
            // writing side shifts every later field here. listSelection is one signed byte.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
            playerName = in.readUTF();
            pendingName = in.readUTF();
            bankroll = in.readInt();
            onlineChips = in.readInt();
            brokeOffline = in.readBoolean();
            vibration = in.readBoolean();
            wonTables = in.readInt();
            gems = in.readInt();
            savedIcon = in.readInt();
            chosenIcon = in.readInt();
            chat = in.readBoolean();
            cacheKey = in.readUTF();
            sessionToken = in.readUTF();
            muted = in.readBoolean();
            stars = in.readInt();
            badges = in.readInt();
            sound = in.readBoolean();
            askAtStart = in.readBoolean();
            notified = in.readBoolean();
            listSelection = in.readByte();
        }
    }

    // ------------------------------------------------------------------ the online stand-ins

    /** Starts stubs/HttpStub.java (18080) and stubs/GameServerStub.java (17000) unless they already run. */
    public static synchronized void startStubs() throws Exception {
        // The HTTP stub starts only when nothing answers on 18080, and the game server stub only
        // when nothing is bound on UDP 17000.
        if (!tcpOpen(18080)) {
            stubs.add(javaProcess("stubs/HttpStub.java", "18080"));
        }
        if (udpFree(17000)) {
            stubs.add(javaProcess("stubs/GameServerStub.java", "17000"));
        }
        long end = System.currentTimeMillis() + 60000;
        // Waits until both ports are taken, for at most a minute.
        while (!tcpOpen(18080) || udpFree(17000)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the stand-ins did not start");
            }
            pause(200);
        }
    }

    private static Process javaProcess(String file, String port) throws IOException {
        // The same JDK's java runs the stub's source file directly.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        final Process p = new ProcessBuilder(java, file, port).redirectErrorStream(true)
                .redirectOutput(new File("target", new File(file).getName() + ".log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> p.destroy()));
        return p;
    }

    public static boolean tcpOpen(int port) {
        try (Socket s = new Socket()) {
            // 300 ms connect timeout keeps the probe short.
            s.connect(new InetSocketAddress("127.0.0.1", port), 300);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static boolean udpFree(int port) {
        // Binding succeeds only when the port is free; the socket is closed again at once.
        try (DatagramSocket s = new DatagramSocket(new InetSocketAddress("127.0.0.1", port))) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // ------------------------------------------------------------------ reflection

    /** Reads a field, or a dotted path of fields, of an object or (for a Class) of its statics. */
    public static Object get(Object o, String path) throws Exception {
        for (String part : path.split("\\.")) {
            if (o == null) {
                // Throws NullPointerException naming the path, which waitFor takes as "between
                // screens" and retries.
                throw new NullPointerException(path);
            }
            Field f = field(o, part);
            // Static fields are read with a null receiver, so a Class can start a path.
            o = f.get(Modifier.isStatic(f.getModifiers()) ? null : o);
        }
        return o;
    }

    public static int num(Object o, String path) throws Exception {
        Object v = get(o, path);
        // char fields widen to their code; every other value must be a Number.
        return v instanceof Character ? ((Character) v).charValue() : ((Number) v).intValue();
    }

    public static boolean flag(Object o, String path) throws Exception {
        return ((Boolean) get(o, path)).booleanValue();
    }

    public static void set(Object o, String name, Object value) throws Exception {
        Field f = field(o, name);
        f.set(Modifier.isStatic(f.getModifiers()) ? null : o, value);
    }

    private static Field field(Object o, String name) throws NoSuchFieldException {
        // A Class stands for its statics; otherwise the search walks up from the object's class
        // through its superclasses.
        for (Class<?> k = o instanceof Class ? (Class<?>) o : o.getClass(); k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the super class
            }
        }
        throw new NoSuchFieldException(name + " in " + o);
    }

    /**
     * Calls a method by name and argument count (primitive arguments boxed). Method handles, not Method.invoke:
     * the JDK's generated reflection accessors cannot be loaded beside MicroEmulator's MIDlet class loader.
     */
    public static Object call(Object o, String name, Object... args) throws Exception {
        for (Class<?> k = o instanceof Class ? (Class<?>) o : o.getClass(); k != null; k = k.getSuperclass()) {
            for (Method m : k.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    MethodHandle h = MethodHandles.lookup().unreflect(m);
                    if (!Modifier.isStatic(m.getModifiers())) {
                        // Instance methods are bound to the receiver; static ones are called as
                        // they are.
                        h = h.bindTo(o);
                    }
                    try {
                        return h.invokeWithArguments(args);
                    } catch (Exception | Error e) {
                        throw e;
                    } catch (Throwable t) {
                        throw new RuntimeException(t);
                    }
                }
            }
        }
        throw new NoSuchMethodException(name + " in " + o);
    }
}
