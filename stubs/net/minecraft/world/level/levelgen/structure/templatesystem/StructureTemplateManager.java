// Stand-in for Minecraft's structure template manager: the template namespace:path is the classpath file
// data/<namespace>/structures/<path>.nbt, one CompoundTag written by the project's NbtIo (uncompressed), in the
// layout StructureTemplate.load reads. Loaded once and kept.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;

public class StructureTemplateManager {
    private final Map<ResourceLocation, Optional<StructureTemplate>> templates = new ConcurrentHashMap<>();

    public Optional<StructureTemplate> m_230407_(ResourceLocation id) {
        return templates.computeIfAbsent(id, StructureTemplateManager::load);
    }

    private static Optional<StructureTemplate> load(ResourceLocation id) {
        String path = "data/" + id.m_135827_() + "/structures/" + id.m_135815_() + ".nbt";
        var in = StructureTemplateManager.class.getClassLoader().getResourceAsStream(path);
        if (in == null) return Optional.empty();
        try (DataInputStream data = new DataInputStream(in)) {
            StructureTemplate template = new StructureTemplate();
            template.load((CompoundTag) NbtIo.read(data));
            return Optional.of(template);
        } catch (IOException | RuntimeException e) {
            // A bad file throws here; Minecraft logs it and returns an empty Optional.
            throw new IllegalStateException("Bad structure template " + path, e);
        }
    }
}
