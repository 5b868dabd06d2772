// Stand-in for Fabric Loader's FabricLoader: only the config folder, <gameDir>/config.
package net.fabricmc.loader.api;

import host.Launcher;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public interface FabricLoader {
    static FabricLoader getInstance() {
        // This builds a new object on every call, whereas Fabric Loader hands back one shared
        // instance.
        return () -> {
            try {
                return Files.createDirectories(Launcher.gameDir.resolve("config"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        };
    }

    Path getConfigDir();
}
