// Stand-in for Forge's paths: the game directory is the working directory, the config directory "config" in it.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        // The root comes from this system property, defaulting to the working directory, rather
        // than from the launcher as in Forge.
        return Paths.get(System.getProperty("villager_replacer.gamedir", ".")).resolve(relative).toAbsolutePath().normalize();
    }
}
