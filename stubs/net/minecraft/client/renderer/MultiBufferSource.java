// Stand-in for Minecraft's per-render-type buffers: every buffer takes vertices and draws nothing; the
// frame's buffer source keeps the render types asked for, so a test can read what was drawn with what.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final BufferBuilder builder = new BufferBuilder();
        private final List<RenderType> requested = new ArrayList<>();

        @Override public VertexConsumer m_6299_(RenderType type) {
            requested.add(type);
            return builder;
        }

        public List<RenderType> requested() { return List.copyOf(requested); }

        public void m_109911_() { }
    }
}
