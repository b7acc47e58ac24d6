// Stand-in for Forge's FMLPaths: the game folder is the working folder, or the system property
// fml.gameDir.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    public Path get() {
        return Path.of(System.getProperty("fml.gameDir", ".")).toAbsolutePath().normalize().resolve("config");
    }
}
