// Stand-in for the dedicated server's entry point, doing Forge's and Minecraft's part of a start and no more:
// reads META-INF/mods.toml, constructs the @Mod class, registers each @Mod.EventBusSubscriber class on its bus,
// fills the registries, runs the setup events, creates the levels, posts RegisterCommandsEvent and
// ServerStartingEvent, joins one operator player, then ticks 20 times a second and runs each line of standard
// input as that player's command (a line starting with /) or chat.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.dragonminez.DragonMineZ;
import emergenceluna.EmergenceLuna;
import muggingvillagers.MuggingVillagers;
import vitalherbs.VitalHerbs;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

public final class Main {
    /** The overworld first; then each dimension the mod names. */
    public static final String[] DIMENSIONS = {"minecraft:overworld", "dragonminez:otherworld", "dmzsuper:planet_surface"};
    public static final String PLAYER_NAME = "Dev";

    private static final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> CREATIVE_TABS = new LinkedHashMap<>();
    /** The stand-ins for the optional mods whose items, tags, entity types and professions the mod looks up. */
    private static final Map<String, Function<IEventBus, Object>> OPTIONAL_MODS = Map.of(
            EmergenceLuna.MOD_ID, EmergenceLuna::new, VitalHerbs.MOD_ID, VitalHerbs::new, MuggingVillagers.MOD_ID, MuggingVillagers::new);
    private static final Set<String> CONSTRUCTED = new HashSet<>();
    private static final Set<String> LOADED = new HashSet<>();
    private static MinecraftServer server;
    private static ServerPlayer player;

    private Main() {
    }

    public static MinecraftServer server() { return server; }

    /** One tick of the game: the server's, then the client mirrors the server and runs its own. */
    public static void tick() {
        server.tick();
        Minecraft client = Minecraft.m_91087_();
        if (client != null) {
            client.mirror();
            client.tick();
        }
    }
    public static ServerPlayer player() { return player; }
    /** What the mod put in a creative tab at setup. */
    public static List<ItemStack> creativeTab(ResourceKey<CreativeModeTab> tab) { return CREATIVE_TABS.getOrDefault(tab, List.of()); }

    /** Boots once per JVM; the optional mod ids are reported loaded by ModList. */
    public static synchronized MinecraftServer boot(PrintStream out, Set<String> optionalMods) throws Exception {
        if (server != null) return server;
        Set<String> loaded = new HashSet<>(optionalMods);
        loaded.add("minecraft");
        loaded.add("forge");
        loaded.add(DragonMineZ.MOD_ID);
        for (String modId : modIds()) loaded.add(modId);
        LOADED.addAll(loaded);
        ModList.get().setLoaded(LOADED);
        for (String vanilla : List.of("net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items", "net.minecraft.world.entity.EntityType",
                "net.minecraft.world.level.block.entity.BlockEntityType")) {
            Class.forName(vanilla);
        }
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        new DragonMineZ(modBus);
        for (String id : optionalMods) if (OPTIONAL_MODS.containsKey(id) && CONSTRUCTED.add(id)) OPTIONAL_MODS.get(id).apply(modBus);
        List<Class<?>> classes = modClasses();
        for (Class<?> type : classes) {
            Mod.EventBusSubscriber sub = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub == null) continue;
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
        }
        for (String modId : modIds()) {
            for (Class<?> type : classes) {
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId)) type.getConstructor().newInstance();
            }
        }
        for (var registry : ForgeRegistries.ALL) modBus.post(new RegisterEvent(registry));
        modBus.post(new FMLCommonSetupEvent());
        // Client setup is posted on this dedicated-server start too, which a real dedicated server
        // never does.
        modBus.post(new FMLClientSetupEvent());
        for (var tab : CreativeModeTabs.ALL) {
            BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(tab);
            modBus.post(event);
            CREATIVE_TABS.put(tab, event.entries());
        }

        MinecraftServer started = new MinecraftServer(out, DIMENSIONS);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(started.m_129892_().m_82094_()));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(started));
        server = started;
        player = join(started, PLAYER_NAME);
        return started;
    }

    /**
     * Reports an optional mod loaded after the boot (tests share one boot), constructing its stand-in and
     * registering what it registers the first time, as if the host had been started with it.
     */
    public static synchronized void loadMod(String modId) {
        if (OPTIONAL_MODS.containsKey(modId) && CONSTRUCTED.add(modId)) {
            IEventBus bus = new IEventBus();
            OPTIONAL_MODS.get(modId).apply(bus);
            for (var registry : ForgeRegistries.ALL) bus.post(new RegisterEvent(registry));
        }
        LOADED.add(modId);
        ModList.get().setLoaded(LOADED);
    }

    /** Reports an optional mod no longer loaded (what it registered stays). */
    public static synchronized void unloadMod(String modId) {
        LOADED.remove(modId);
        ModList.get().setLoaded(LOADED);
    }

    /** A player logs in at the world spawn of the overworld; the first one gets the client. */
    public static ServerPlayer join(MinecraftServer target, String name) {
        ServerLevel overworld = target.m_129783_();
        ServerPlayer joined = new ServerPlayer(target, overworld, name);
        // The spawn point is fixed here rather than taken from the level's spawn position.
        joined.m_7678_(0.5, 64, 0.5, 0f, 0f);
        target.m_6846_().m_11314_().add(joined);
        overworld.m_7967_(joined);
        // Only this stub starts a client inside the server process; a dedicated server has none.
        if (Minecraft.m_91087_() == null) {
            ClientLevel clientLevel = new ClientLevel(overworld.m_46472_());
            LocalPlayer local = new LocalPlayer(clientLevel, name);
            local.m_20234_(joined.m_19879_());
            local.m_20084_(joined.m_20148_());
            local.m_7678_(joined.m_20185_(), joined.m_20186_(), joined.m_20189_(), 0f, 0f);
            clientLevel.m_7967_(local);
            Minecraft.start(joined, clientLevel, local);
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(joined));
        return joined;
    }

    /** The mod ids that META-INF/mods.toml declares. */
    static Set<String> modIds() throws IOException {
        Set<String> ids = new LinkedHashSet<>();
        URL toml = Main.class.getClassLoader().getResource("META-INF/mods.toml");
        if (toml == null) throw new IllegalStateException("META-INF/mods.toml not found");
        try (var in = toml.openStream()) {
            Matcher m = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"").matcher(new String(in.readAllBytes()));
            while (m.find()) ids.add(m.group(1));
        }
        return ids;
    }

    /** Every class beside mods.toml, as Forge scans the mod file. */
    static List<Class<?>> modClasses() throws Exception {
        URL toml = Main.class.getClassLoader().getResource("META-INF/mods.toml");
        List<String> names = new ArrayList<>();
        if ("jar".equals(toml.getProtocol())) {
            String jar = toml.getPath().substring("file:".length(), toml.getPath().indexOf('!'));
            try (JarFile file = new JarFile(jar)) {
                file.stream().map(e -> e.getName()).filter(n -> n.endsWith(".class")).forEach(names::add);
            }
        } else {
            Path root = Paths.get(toml.toURI()).getParent().getParent();
            try (Stream<Path> walk = Files.walk(root)) {
                walk.filter(p -> p.toString().endsWith(".class")).forEach(p -> names.add(root.relativize(p).toString()));
            }
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            if (name.startsWith("net/") || name.startsWith("com/mojang/")) continue;
            classes.add(Class.forName(name.replace('/', '.').replace('\\', '.').replaceAll("\\.class$", ""), false, Main.class.getClassLoader()));
        }
        return classes;
    }

    public static void main(String[] args) throws Exception {
        Set<String> mods = new HashSet<>();
        for (int i = 0; i < args.length; i++) if (args[i].equals("--mods") && i + 1 < args.length) mods.addAll(List.of(args[++i].split(",")));
        MinecraftServer started = boot(System.out, mods);
        System.out.println("Server started with mods " + String.join(", ", new java.util.TreeSet<>(ModList.get() == null ? Set.of() : modsLoaded(mods)))
                + "; " + PLAYER_NAME + " joined. Type a command (e.g. /help), a chat line, or 'stop'.");
        Thread ticker = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                synchronized (Main.class) {
                    tick();
                }
                try {
                    // Sleeping a fixed 50 ms after each tick lets slow ticks stretch the interval,
                    // whereas the vanilla loop schedules each tick against a target time.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "Server thread");
        ticker.setDaemon(true);
        ticker.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) continue;
            // stop only ends input reading here; no stop command runs and nothing is saved.
            if (line.equals("stop")) break;
            String input = line;
            // Console commands run as the joined player with permission level 4 here, and lines
            // without a slash become chat, whereas vanilla's console runs every line as a command
            // from the server's own source.
            if (input.startsWith("/")) started.execute(() -> started.m_129892_().m_230957_(started.sourceFor(player), input));
            else started.execute(() -> started.chat(player, input));
        }
        Thread.sleep(200);
        ticker.interrupt();
    }

    private static Set<String> modsLoaded(Set<String> optional) throws IOException {
        Set<String> all = new HashSet<>(optional);
        all.addAll(modIds());
        all.add(DragonMineZ.MOD_ID);
        return all;
    }
}
