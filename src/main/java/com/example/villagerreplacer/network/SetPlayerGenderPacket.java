/*
 * Lets a client pick its player gender, which the server writes into the stats character and into
 * two persistent-data keys. The request is reduced to "female" or "male", then race rules may
 * override it: races containing namek, bioandroid or bio_android become male, and a "male" or
 * "female" rule from NpcRaceConfig.playerGenderRule, checked afterwards, wins over both.
 */
package com.example.villagerreplacer.network;

import com.dragonminez.common.stats.StatsCapability;
import com.example.villagerreplacer.data.NpcRaceConfig;

import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record SetPlayerGenderPacket(String gender) {

    public static void encode(SetPlayerGenderPacket value, FriendlyByteBuf buffer) {
        // The string is written and read with a limit of 8; a null gender travels as an empty
        // string, which apply then turns into "male".
        buffer.m_130072_(value.gender == null ? "" : value.gender, 8);
    }

    public static SetPlayerGenderPacket decode(FriendlyByteBuf buffer) {
        return new SetPlayerGenderPacket(buffer.m_130136_(8));
    }

    public static void handle(SetPlayerGenderPacket value, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> apply(context.getSender(), value.gender));
        context.setPacketHandled(true);
    }

    private static void apply(ServerPlayer player, String requested) {
        if (player == null) {
            return;
        }
        // Anything other than a case-insensitive "female", including null or empty input, becomes
        // "male".
        String requestedGender = "female".equalsIgnoreCase(requested) ? "female" : "male";
        player.getCapability(StatsCapability.INSTANCE).ifPresent(stats -> {
            com.dragonminez.common.stats.character.Character character = stats.getCharacter();
            if (character == null) {
                return;
            }
            // A missing race name becomes an empty string, so none of the race substring checks
            // can match it.
            String race = character.getRaceName() == null ? "" : character.getRaceName().toLowerCase(Locale.ROOT);
            String gender = requestedGender;
            if (race.contains("namek") || race.contains("bioandroid") || race.contains("bio_android")) {
                gender = "male";
            }
            String customRule = NpcRaceConfig.playerGenderRule(race);
            if ("male".equals(customRule)) {
                gender = "male";
            }
            if ("female".equals(customRule)) {
                gender = "female";
            }
            character.setGender(gender);
            player.getPersistentData().m_128359_("dmz_player_sex",
                    "female".equalsIgnoreCase(gender) ? "female" : "male");
            player.getPersistentData().m_128359_("dmz_last_character_gender", gender);
        });
    }

}
