// Stand-in for FML's FMLPaths: game dir from system property neoforge.gameDir (default ./run), config dir <gameDir>/config.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) { this.relative = relative; }

    /** The directory, created on first use. */
    public Path get() {
        Path dir = Path.of(System.getProperty("neoforge.gameDir", "run")).toAbsolutePath().normalize().resolve(relative);
        try {
            return Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
