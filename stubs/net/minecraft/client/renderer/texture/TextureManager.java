// Stand-in for Minecraft's texture manager: gives each registered dynamic texture a fresh id.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<String, Integer> counts = new HashMap<>();

    /**
     * The texture is never kept here; only the name's count advances.
     */
    public ResourceLocation m_118490_(String name, DynamicTexture texture) {
        int n = counts.merge(name, 1, Integer::sum);
        return ResourceLocation.fromNamespaceAndPath("minecraft", "dynamic/" + name + "_" + n);
    }
}
