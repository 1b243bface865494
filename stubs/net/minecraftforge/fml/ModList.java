// Stand-in for Forge's list of loaded mods: this mod, DragonMineZ, and the optional ids the host was started with.
package net.minecraftforge.fml;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = ConcurrentHashMap.newKeySet();

    private ModList() {
    }

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return loaded.contains(modId); }

    public void setLoaded(Set<String> ids) {
        loaded.clear();
        loaded.addAll(ids);
    }
}
