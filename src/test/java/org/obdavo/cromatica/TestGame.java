package org.obdavo.cromatica;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.minecraft.client.main.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Boots the stand-in host once per test JVM, as the README's start does, in a game directory
 * (the working directory, under target/) emptied first.
 */
public final class TestGame {

    private static MinecraftServer server;

    private TestGame() {}

    public static MinecraftServer boot() {
        // Boots only once per JVM. Later calls return the same server, so all tests share its
        // world, players and series.
        if (server == null) {
            // Emptied before the first start, so the install sees no files left from an earlier
            // run.
            delete(Path.of("config"));
            delete(Path.of("playerdata"));
            // A value of 0 means no frame is drawn after each line. Tests that read on-screen
            // texts set it to 20.
            Main.renderMillis = 0;
            server = Main.start();
        }
        return server;
    }

    /** The local player, an operator. */
    public static ServerPlayer dev() {
        return boot().getPlayerList().getPlayerByName("Dev");
    }

    /** Runs a launcher line and returns what it printed. */
    public static String run(String line) {
        boot();
        return Main.run(line);
    }

    public static Path configDir() {
        return Path.of("config", "cromatica");
    }

    private static void delete(Path dir) {
        if (!Files.exists(dir)) return;
        try (Stream<Path> files = Files.walk(dir)) {
            // Reverse order lists children before their directory, so each directory is already
            // empty when it is deleted. Failed deletes are ignored.
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
