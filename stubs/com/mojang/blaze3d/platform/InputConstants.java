// Stand-in for Minecraft's input constants: the kinds of key binding.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public enum Type { KEYSYM, SCANCODE, MOUSE }
}
