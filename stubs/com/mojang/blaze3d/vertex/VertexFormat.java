// Stand-in for Minecraft's vertex format.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode { LINES, TRIANGLES, QUADS }
}
