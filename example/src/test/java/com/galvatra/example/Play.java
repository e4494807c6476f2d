package com.galvatra.example;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Starts the example on the loader the test run names ({@code -Dloader}), in a game folder of its
 * own, and hands back what each batch of input printed.
 */
final class Play {
    final Path gameDir;
    final Example example;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private int read;

    Play() {
        this(newGameDir());
    }

    /** Starts in the given game folder, so a test can lay files there first. */
    Play(Path gameDir) {
        this.gameDir = gameDir;
        System.setProperty("fabric.gameDir", gameDir.toString());
        System.setProperty("neoforge.gameDir", gameDir.toString());
        example = Example.start(System.getProperty("loader", "fabric"), new PrintStream(printed, true, StandardCharsets.UTF_8));
    }

    static Path newGameDir() {
        try {
            return Files.createTempDirectory("galvatra-run");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A started game whose player has made a character with the creator's defaults. */
    static Play withCharacter() {
        Play play = new Play();
        play.run("click Confirm");
        return play;
    }

    /** Runs the input lines and returns what they printed (what start-up printed comes first). */
    String run(String... lines) {
        for (String line : lines) example.input(line);
        String all = printed.toString(StandardCharsets.UTF_8);
        String fresh = all.substring(read);
        read = all.length();
        return fresh;
    }
}
