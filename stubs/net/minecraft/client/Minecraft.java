// Stand-in for Minecraft's client: its level, player, screen and window, logged in to the host's server as one player;
// tick() and render() are the host's client tick and frame.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public Screen f_91080_;
    public final Font f_91062_ = new Font();
    public final GameRenderer f_91063_ = new GameRenderer();
    public final MultiPlayerGameMode f_91072_ = new MultiPlayerGameMode();
    private final Window window = new Window();
    private final TextureManager textureManager = new TextureManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final List<KeyMapping> keyMappings = new ArrayList<>();
    private final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityRenderers = new HashMap<>();
    private ServerPlayer connectedPlayer;
    private ClientPacketListener connection;

    /**
     * Null before start() and after stop(); in the game the instance lasts the whole run.
     */
    public static Minecraft m_91087_() { return instance; }
    public static Minecraft getInstance() { return m_91087_(); }

    /** The host makes the client when a player logs in; the client registers its key mappings and renderers on the mod bus. */
    public static Minecraft start(ServerPlayer player, ClientLevel level, LocalPlayer localPlayer) {
        Minecraft mc = new Minecraft();
        mc.connectedPlayer = player;
        mc.connection = new ClientPacketListener(player.f_8924_);
        mc.f_91073_ = level;
        mc.f_91074_ = localPlayer;
        instance = mc;
        var modBus = FMLJavaModLoadingContext.get().getModEventBus();
        modBus.post(new RegisterKeyMappingsEvent(mc.keyMappings));
        modBus.post(new EntityRenderersEvent.RegisterRenderers(mc.blockEntityRenderers));
        return mc;
    }

    public static void stop() { instance = null; }

    public ServerPlayer connectedPlayer() { return connectedPlayer; }
    public List<KeyMapping> keyMappings() { return keyMappings; }
    public Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityRenderers() { return blockEntityRenderers; }
    public Window m_91268_() { return window; }
    public Window getWindow() { return m_91268_(); }
    public ClientPacketListener m_91403_() { return connection; }
    public TextureManager m_91097_() { return textureManager; }
    public EntityRenderDispatcher m_91290_() { return entityRenderDispatcher; }
    public ItemRenderer m_91291_() { return itemRenderer; }
    public RenderBuffers m_91269_() { return renderBuffers; }

    /** Closes the open screen (if any) and opens the given one, sized to the window. */
    public void m_91152_(Screen screen) {
        if (f_91080_ != null && f_91080_ != screen) f_91080_.removed();
        f_91080_ = screen;
        if (screen != null) screen.init(this, window.m_85445_(), window.m_85446_());
    }

    public void setScreen(Screen screen) { m_91152_(screen); }

    /** Client and server share the host's thread, so client work runs at once. */
    public void runOnClient(Runnable work) { work.run(); }

    /** Work from another thread waits for the host's thread, as the game's client queue does. */
    public void execute(Runnable work) {
        if (connectedPlayer != null && connectedPlayer.f_8924_ != null) connectedPlayer.f_8924_.execute(work);
        else work.run();
    }

    /**
     * What the game's entity packets do: the client level mirrors the entities of the server level the
     * player is in, with the same ids, UUIDs, positions, names, ages and health (not their persistent
     * data), and the local player mirrors its server player's position and inventory. A new copy posts
     * Forge's StartTracking on the server, as the server does when it starts sending an entity.
     */
    public void mirror() {
        if (connectedPlayer == null) return;
        var server = connectedPlayer.m_284548_();
        if (f_91073_ == null || !f_91073_.m_46472_().equals(server.m_46472_())) {
            f_91073_ = new ClientLevel(server.m_46472_());
            f_91073_.m_7967_(f_91074_);
            f_91074_.setLevel(f_91073_);
        }
        f_91074_.m_7678_(connectedPlayer.m_20185_(), connectedPlayer.m_20186_(), connectedPlayer.m_20189_(), connectedPlayer.m_146908_(), connectedPlayer.m_146909_());
        var from = connectedPlayer.m_150109_();
        var to = f_91074_.m_150109_();
        for (int slot = 0; slot < from.m_6643_(); slot++) to.m_6836_(slot, from.m_8020_(slot).m_41777_());
        java.util.Set<Integer> seen = new java.util.HashSet<>();
        for (Entity e : server.entities()) {
            if (e instanceof ServerPlayer) continue;
            seen.add(e.m_19879_());
            Entity copy = f_91073_.m_6815_(e.m_19879_());
            boolean tracked = copy != null;
            if (copy == null) {
                copy = e.m_6095_().m_20615_(f_91073_);
                if (copy == null) continue;
                copy.m_20234_(e.m_19879_());
                copy.m_20084_(e.m_20148_());
                f_91073_.m_7967_(copy);
            }
            copy.m_7678_(e.m_20185_(), e.m_20186_(), e.m_20189_(), e.m_146908_(), e.m_146909_());
            copy.m_6593_(e.m_7770_());
            if (e instanceof net.minecraft.world.entity.AgeableMob mob && copy instanceof net.minecraft.world.entity.AgeableMob mirror) mirror.m_146762_(mob.m_146764_());
            if (e instanceof LivingEntity living && copy instanceof LivingEntity mirror) mirror.m_21153_(living.m_21223_());
            if (!tracked) MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(connectedPlayer, e));
        }
        // Removal posts no StopTracking, though the server posts it when it stops sending an
        // entity.
        for (Entity e : f_91073_.entities()) if (e != f_91074_ && !seen.contains(e.m_19879_())) f_91073_.removeEntity(e);
    }

    /**
     * What the game's respawn packet does, sent to this client's player on respawn and on a dimension change: a new
     * local player with the old one's id, UUID and name (and no persistent data), which mirror() then moves to the
     * player's level and position.
     */
    public void respawn(ServerPlayer player) {
        if (player != connectedPlayer) return;
        LocalPlayer local = new LocalPlayer(f_91073_, f_91074_.m_7755_().getString());
        local.m_20234_(f_91074_.m_19879_());
        local.m_20084_(f_91074_.m_20148_());
        f_91073_.removeEntity(f_91074_);
        f_91073_.m_7967_(local);
        f_91074_ = local;
        mirror();
    }

    /** The host's client tick: posts ClientTickEvent START and END on the Forge bus. */
    public void tick() {
        // Nothing ticks between these two posts; the game ticks its level, entities and screen
        // there.
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** One frame: level stages, living entities, the hotbar overlay, then the open screen; returns what was drawn. */
    public GuiGraphics render(int mouseX, int mouseY) {
        GuiGraphics g = new GuiGraphics();
        if (f_91073_ != null) {
            PoseStack pose = new PoseStack();
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_SKY, pose, 0f));
            for (Entity e : f_91073_.entities()) {
                // Only Post is posted; the game also posts RenderLivingEvent.Pre before each
                // entity.
                if (e instanceof LivingEntity living) MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(living, pose, renderBuffers.m_110104_()));
            }
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_ENTITIES, pose, 0f));
            // Only the hotbar's Pre is posted; the game posts Pre and Post for every overlay.
            MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(new NamedGuiOverlay(ResourceLocation.fromNamespaceAndPath("minecraft", "hotbar")), g));
        }
        if (f_91080_ != null) {
            f_91080_.m_88315_(g, mouseX, mouseY, 0f);
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(f_91080_, g));
        }
        return g;
    }
}
