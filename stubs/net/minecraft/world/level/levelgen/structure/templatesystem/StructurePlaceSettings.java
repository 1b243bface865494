// Stand-in for Minecraft's structure placement settings: mirror and rotation (about the origin).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;

/**
 * Holds only mirror and rotation, while Minecraft's settings also hold processors, a pivot and
 * more.
 */
public class StructurePlaceSettings {
    private Mirror mirror = Mirror.NONE;
    private Rotation rotation = Rotation.NONE;

    public StructurePlaceSettings m_74377_(Mirror value) { mirror = value; return this; }
    public StructurePlaceSettings m_74379_(Rotation value) { rotation = value; return this; }
    public Mirror getMirror() { return mirror; }
    public Rotation getRotation() { return rotation; }
}
