// Stand-in for Minecraft's key binding: press() is the host's keyboard, queuing a click and posting InputEvent.Key.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;

public class KeyMapping {
    private final int key;
    private int clicks;

    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this.key = key;
    }

    /** Takes one queued click; false when none is left. */
    public boolean m_90859_() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    /**
     * Ignores scanCode, which the game checks for unknown-key bindings.
     */
    public boolean m_90832_(int keyCode, int scanCode) { return keyCode == key; }

    public void press() {
        clicks++;
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, 0, 1, 0));
    }
}
