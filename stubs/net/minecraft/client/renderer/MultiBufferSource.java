// Stand-in for Minecraft's per-render-type buffers: every buffer takes vertices and draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final BufferBuilder builder = new BufferBuilder();

        @Override public VertexConsumer m_6299_(RenderType type) { return builder; }

        public void m_109911_() { }
    }
}
