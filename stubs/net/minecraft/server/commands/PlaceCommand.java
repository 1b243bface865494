// Stand-in for Minecraft's /place command: "place template <id> [x y z]" places a structure template (with ~
// for the source's own coordinates); the position defaults to the source's block.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.Vec3;

/**
 * Reads only a template id and an optional position, while vanilla's /place template also takes
 * optional rotation, mirror, integrity and seed arguments.
 */
public final class PlaceCommand {
    private PlaceCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("place").requires(source -> source.hasPermission(2))
                .then(Commands.literal("template")
                        .then(Commands.argument("template", StringArgumentType.word())
                                .executes(context -> place(context, null))
                                .then(Commands.argument("pos", StringArgumentType.greedyString())
                                        .executes(context -> place(context, StringArgumentType.getString(context, "pos")))))));
    }

    private static int place(CommandContext<CommandSourceStack> context, String pos) {
        CommandSourceStack source = context.getSource();
        ResourceLocation id = ResourceLocation.tryParse(StringArgumentType.getString(context, "template"));
        BlockPos origin = pos == null ? BlockPos.containing(source.getPosition()) : parse(pos, source.getPosition());
        ServerLevel level = source.getLevel();
        StructureTemplate template = id == null || origin == null ? null : level.m_215082_().m_230407_(id).orElse(null);
        if (template == null || !template.m_230328_(level, origin, origin, new StructurePlaceSettings(), level.m_213780_(), 2)) {
            source.sendFailure(Component.literal(origin == null ? "Invalid position: " + pos : "Failed to place template " + id));
            return 0;
        }
        source.sendSuccess(() -> Component.literal("Placed template " + id + " at " + origin.getX() + ", " + origin.getY() + ", " + origin.getZ()), true);
        return 1;
    }

    private static BlockPos parse(String text, Vec3 at) {
        String[] parts = text.trim().split("\\s+");
        if (parts.length != 3) return null;
        double[] base = {at.x, at.y, at.z};
        int[] out = new int[3];
        try {
            for (int i = 0; i < 3; i++) {
                // Only absolute and ~ coordinates are read; vanilla's ^ local coordinates fail to
                // parse here, so the command reports an invalid position.
                boolean relative = parts[i].startsWith("~");
                String number = relative ? parts[i].substring(1) : parts[i];
                out[i] = (int) Math.floor((relative ? base[i] : 0) + (number.isEmpty() ? 0 : Double.parseDouble(number)));
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return new BlockPos(out[0], out[1], out[2]);
    }
}
