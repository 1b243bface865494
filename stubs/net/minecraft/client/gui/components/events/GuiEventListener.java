// Stand-in for Minecraft's GUI input listener: clicks, keys, typed characters and focus.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    default boolean m_6375_(double mouseX, double mouseY, int button) { return false; }
    default boolean mouseClicked(double mouseX, double mouseY, int button) { return m_6375_(mouseX, mouseY, button); }
    default boolean keyPressed(int key, int scanCode, int modifiers) { return false; }
    default boolean charTyped(char c, int modifiers) { return false; }
    default void setFocused(boolean focused) { }
    default boolean isFocused() { return false; }
}
