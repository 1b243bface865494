/*
 * Keeps each player's fame, which lapses a set time after it was last earned, and a rolling log of
 * village deaths sent to every online player. A death handler writes both: any villager death is
 * logged, a player killing a thug earns fame, and killing a monster that was targeting a villager
 * earns fame and a log line. A periodic tick clears lapsed fame and every five game days hands the
 * player the log as a written book, then empties it.
 */
package com.example.villagerreplacer.event;

import com.dragonminez.common.stats.StatsCapability;
import com.example.villagerreplacer.data.VillagerCombatData;
import com.example.villagerreplacer.data.VillagerCombatType;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcReputationAndAgoraEvents {
    public static final String FAME = "dmz_fame";
    public static final String FAME_EXPIRES = "dmz_fame_expires";
    private static final String AGORA_LOG = "dmz_agora_log";
    private static final String NEXT_AGORA = "dmz_next_agora";
    /**
     * 42 days of 24000 ticks, 1,008,000 ticks.
     */
    private static final long FAME_DURATION = 24_000L * 42L;
    /**
     * 120,000 ticks.
     */
    private static final long FIVE_DAYS = 24_000L * 5L;
    private NpcReputationAndAgoraEvents() {}

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        Entity source = event.getSource().getEntity();
        ServerPlayer killer = source instanceof ServerPlayer player ? player : null;

        if (dead instanceof Villager villager) {
            boolean thug = VillagerCombatData.getType(villager) == VillagerCombatType.THUG;
            // A death with no source entity names "unknown causes"; only a player killing a thug
            // earns fame.
            String killerName = source == null ? "unknown causes" : source.getName().getString();
            broadcast(dead, thug
                    ? "Thug " + villager.getName().getString() + " was defeated by " + killerName + "."
                    : "Citizen " + villager.getName().getString() + " died. Responsible: " + killerName + ".");
            if (thug && killer != null) addFame(killer, 5, "defeating a thug");
            return;
        }

        // Counts only when the slain monster's current target is a villager.
        if (killer != null && dead instanceof Monster monster && monster.getTarget() instanceof Villager threatened) {
            addFame(killer, 2, "protecting " + threatened.getName().getString());
            broadcast(dead, killer.getName().getString() + " stopped a threat to " + threatened.getName().getString() + ".");
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per 200 ticks, so expiry and delivery can lag up to 199 ticks.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player) || player.tickCount % 200 != 0) return;
        long now = player.serverLevel().getGameTime();

        long fameExpiry = player.getPersistentData().getLong(FAME_EXPIRES);
        // An expiry of 0 means fame was never set.
        if (fameExpiry > 0 && now >= fameExpiry) {
            player.getPersistentData().remove(FAME);
            player.getPersistentData().remove(FAME_EXPIRES);
            player.sendSystemMessage(Component.literal("Your fame has faded; villagers see you as a regular traveler again.")
                    .withStyle(ChatFormatting.GRAY));
        }

        long next = player.getPersistentData().getLong(NEXT_AGORA);
        // The first check only schedules; after a delivery the next one counts five days from now,
        // not from the missed time.
        if (next <= 0) player.getPersistentData().putLong(NEXT_AGORA, now + FIVE_DAYS);
        else if (now >= next) { giveAgora(player); player.getPersistentData().putLong(NEXT_AGORA, now + FIVE_DAYS); }
    }

    /** Persistent data is not carried to the respawned player on its own, so fame and the log are copied. */
    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        // NEXT_AGORA is carried too, so death does not reset the delivery schedule.
        for (String key : new String[]{FAME, FAME_EXPIRES, AGORA_LOG, NEXT_AGORA}) {
            if (event.getOriginal().getPersistentData().contains(key))
                event.getEntity().getPersistentData().put(key, event.getOriginal().getPersistentData().get(key).copy());
        }
    }

    /**
     * Lapsed fame reads as 0 even before the tick removes it, and a negative stored value reads as
     * 0.
     */
    public static int fame(ServerPlayer player) {
        long expiry = player.getPersistentData().getLong(FAME_EXPIRES);
        if (expiry > 0 && player.serverLevel().getGameTime() >= expiry) return 0;
        return Math.max(0, player.getPersistentData().getInt(FAME));
    }

    public static void addFame(ServerPlayer player, int amount, String reason) {
        // Each gain adds at least 1 and caps at 50,000, so 49,998 plus 5 gives 50,000; the expiry
        // moves to 42 days after this gain. Alignment rises by 2 up to 100 when the stats
        // capability is present.
        int fame = Math.min(50_000, fame(player) + Math.max(1, amount));
        player.getPersistentData().putInt(FAME, fame);
        player.getPersistentData().putLong(FAME_EXPIRES,
                player.serverLevel().getGameTime() + FAME_DURATION);
        player.getCapability(StatsCapability.INSTANCE).ifPresent(data -> {
            data.getResources().setAlignment(Math.min(100, data.getResources().getAlignment() + 2));
        });
        player.sendSystemMessage(Component.literal("Fame " + fame + ": " + reason).withStyle(ChatFormatting.AQUA));
    }

    private static void broadcast(LivingEntity context, String line) {
        // Without a server nothing is logged for anyone.
        if (context.getServer() == null) return;
        for (ServerPlayer player : context.getServer().getPlayerList().getPlayers())
            appendLog(player, line);
    }

    /**
     * getList gives an empty list when none is stored, hence the put back. Only the newest 40
     * lines stay; a 41st drops the oldest.
     */
    public static void appendLog(ServerPlayer player, String line) {
        ListTag log = player.getPersistentData().getList(AGORA_LOG, Tag.TAG_STRING);
        log.add(StringTag.valueOf(line));
        while (log.size() > 40) log.remove(0);
        player.getPersistentData().put(AGORA_LOG, log);
    }

    /**
     * Lines fill pages until adding one would pass 230 characters, then a new page starts without
     * the header; a single longer line still gets its own page.
     */
    private static void giveAgora(ServerPlayer player) {
        ListTag log = player.getPersistentData().getList(AGORA_LOG, Tag.TAG_STRING);
        ItemStack book = new ItemStack(Items.WRITABLE_BOOK);
        book.setHoverName(Component.literal("Agora").withStyle(ChatFormatting.GOLD));
        ListTag pages = new ListTag();
        if (log.isEmpty()) pages.add(StringTag.valueOf("AGORA\n\nNo executions, thug deaths, or major threats were reported during this period."));
        else {
            StringBuilder page = new StringBuilder("AGORA\n\n");
            for (int i = 0; i < log.size(); i++) {
                String line = "- " + log.getString(i) + "\n";
                if (page.length() + line.length() > 230) { pages.add(StringTag.valueOf(page.toString())); page = new StringBuilder(); }
                page.append(line);
            }
            if (!page.isEmpty()) pages.add(StringTag.valueOf(page.toString()));
        }
        book.getOrCreateTag().put("pages", pages);
        // With a full inventory the book is dropped at the player.
        if (!player.getInventory().add(book)) player.drop(book, false);
        // The log empties after each delivery, so each book holds only lines since the last one.
        player.getPersistentData().remove(AGORA_LOG);
        player.sendSystemMessage(Component.literal("The five-day Agora report has been delivered.").withStyle(ChatFormatting.GOLD));
    }
}
