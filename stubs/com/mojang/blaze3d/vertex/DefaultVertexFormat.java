// Stand-in for Minecraft's built-in vertex formats.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat f_85817_ = new VertexFormat();
}
