// Stand-in for Minecraft's window: a fixed 427x240 scaled size.
package com.mojang.blaze3d.platform;

public class Window {
    /**
     * Minecraft's window reports its current scaled width.
     */
    public int m_85445_() { return 427; }
    public int getGuiScaledWidth() { return m_85445_(); }
    public int m_85446_() { return 240; }
    public int getGuiScaledHeight() { return m_85446_(); }
}
