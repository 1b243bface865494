// Stand-in for Minecraft's vertex buffer builder: takes vertices and draws nothing.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
    }
}
