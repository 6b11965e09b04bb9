package com.taltavik.riextensions;

import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ViewsFixture;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The backend stand-in (stubs/backend, README "The backend stand-in") for the tests that need the
 * game's server: up() starts it from its source unless it already answers (.ci/run starts it
 * before the tests), down() stops it again if up() started it. The tests find it as the program
 * does, through pom.xml's hosts file and trust store.
 */
public final class BackendUp {
    private static Process process;

    public static void up() throws Exception {
        if (answers()) return;
        // Runs the source file with the same JVM's java launcher, sending its output and errors to
        // a log under target.
        process = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "stubs/backend/BackendStandIn.java").redirectErrorStream(true)
                .redirectOutput(new File("target/backend-stand-in.log")).start();
        Process started = process;
        // The hook holds its own reference, so it still works after down() clears the field.
        Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
        // Waits up to 60 s, polling every 200 ms, and fails early if the process exits first.
        long end = System.currentTimeMillis() + 60_000;
        while (!answers()) {
            if (!process.isAlive() || System.currentTimeMillis() > end) throw new IllegalStateException("the backend stand-in did not start");
            Thread.sleep(200);
        }
    }

    public static void down() throws Exception {
        // A backend that was already answering was not started here, so it is left running.
        if (process == null) return;
        process.destroy();
        process.waitFor();
        process = null;
    }

    /**
     * Starts the program (ViewsFixture.start) as a new process starts it: the game takes its copy
     * of the remote config (Game.remoteConfigValues) once a process, so an earlier test's copy is
     * dropped first.
     */
    public static void startGame(String... saved) {
        Game.remoteConfigValues = null;
        ViewsFixture.start(saved);
    }

    private static boolean answers() {
        try (Socket socket = new Socket()) {
            // Any failure to connect within 1 s, including a refused connection, counts as not
            // answering.
            socket.connect(new InetSocketAddress("127.0.0.1", 443), 1000);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
