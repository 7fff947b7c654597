// Stand-in for FML's FMLPaths (stubs/): plain host code for running the mods.
package net.neoforged.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

/** Folders of the run directory (the working directory the host was started in). */
public enum FMLPaths {
    CONFIGDIR("config");

    private final String relativePath;

    FMLPaths(String relativePath) {
        this.relativePath = relativePath;
    }

    public Path get() {
        return Paths.get("").toAbsolutePath().resolve(relativePath);
    }
}
