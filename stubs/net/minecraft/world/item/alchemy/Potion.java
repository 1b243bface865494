// Stand-in for Minecraft's potion kind: a name, looked up again by it.
package net.minecraft.world.item.alchemy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Potion {
    private static final Map<String, Potion> BY_NAME = new ConcurrentHashMap<>();
    private final String name;

    public Potion(String name) {
        this.name = name;
        BY_NAME.putIfAbsent(name, this);
    }

    public static Potion byName(String name) { return BY_NAME.getOrDefault(name, Potions.EMPTY); }

    public String name() { return name; }
}
