// Stand-in for Minecraft's text style: the formatting codes applied to a component.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.ChatFormatting;

public final class Style {
    private final Set<ChatFormatting> formats = EnumSet.noneOf(ChatFormatting.class);

    /**
     * This set is mutable here; Minecraft's Style is immutable.
     */
    public Set<ChatFormatting> formats() { return formats; }

    public boolean has(ChatFormatting format) { return formats.contains(format); }

    @Override public String toString() { return formats.toString(); }
}
