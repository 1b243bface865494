// Stand-in for Minecraft's client game mode: a plain entity interaction that nothing in the stand-in answers.
package net.minecraft.client.multiplayer;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class MultiPlayerGameMode {
    public InteractionResult m_105226_(Player player, Entity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }
}
