/*
 * Collects a dragon ball set configuration on the client and sends it to the server as one
 * CreateDragonBallSetPacket. Setup reads the player's race from the stats capability to pick
 * stable or custom mode, lays out three columns of cycling selectors and text boxes, then calls
 * refresh and makePreview. Each selector click changes a field, relabels the value buttons through
 * refresh and rebuilds the dragon entity through makePreview. Rendering draws panels, labels and
 * the live ball and dragon previews under the widgets, and the create button sends the packet and
 * closes the screen.
 */
package com.example.villagerreplacer.client.gui;

import com.dragonminez.common.init.entities.dragon.DragonWishEntity;
import com.dragonminez.common.stats.StatsCapability;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.network.CreateDragonBallSetPacket;
import com.example.villagerreplacer.network.NetworkHandler;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Quaternionf;

public final class DragonBallCreationScreen extends Screen {

    /**
     * Index fields cycle modulo these array lengths, so the order here is the order the selectors
     * show and the strings sent to the server are taken straight from these arrays.
     */
    private final String[] effects = {"Lightning", "Clear Sky", "Fire Aura", "Particles"};
    private final String[] drains = {"Strength Drain", "Energy Drain", "Ki Drain", "Health Drain", "No Drain"};
    private final String[] dragons = {"Shenron", "Porunga"};
    /**
     * count and wishes wrap within 1 to 7; scale wraps within 1 to 10, or 1 to stableScaleLimit in
     * stable mode.
     */
    private int count = 3;
    private int scale = 3;
    private int wishes = 3;
    private int effectIndex;
    private int drainIndex;
    private int dragonIndex;
    /**
     * godMode can only be toggled while stableMode is false, and setup clears it whenever stable
     * mode applies.
     */
    private boolean godMode;
    private boolean stableMode;
    /**
     * Panel geometry is computed in setup and reused by render, and by refresh to locate the
     * create button.
     */
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;
    private int columnW;
    private Button countValue;
    private Button sizeValue;
    private Button dragonValue;
    private Button wishValue;
    private Button drainValue;
    private Button effectValue;
    private Button classValue;
    private EditBox setName;
    private EditBox starColor;
    private EditBox dragonColor;
    private EditBox wishList;
    private LivingEntity preview;
    /**
     * Each selector call overwrites this with its middle value button, so the caller must copy it
     * before building the next selector.
     */
    private Button lastSelectorValue;

    public DragonBallCreationScreen() {
        super(Component.m_237113_("Dragon Ball Creation"));
    }

    @Override
    protected void m_7856_() {
        // A missing player or capability gives an empty race, which contains no "namek" and so
        // selects stable mode.
        String race = f_96541_.f_91074_ == null ? "" : f_96541_.f_91074_.getCapability(StatsCapability.INSTANCE)
            .map(stats -> VillagerCharacterData.normalizeRace(stats.getCharacter().getRaceName()))
            .orElse("");
        // Only Namekians can craft custom balls; everyone else gets the fixed white set
        stableMode = !race.contains("namek");
        if (stableMode) {
            godMode = false;
            // Field values live on between layouts of the same instance, so they are clamped to
            // the stable limits here.
            count = Math.min(7, count);
            scale = Math.min(stableScaleLimit(), scale);
        }
        // For a 600-wide screen, panelW is min(1050, 576) = 576, panelX is 12 and columnW is (576
        // - 64) / 3 = 170.
        panelW = Math.min(1050, f_96543_ - 24);
        panelH = Math.min(540, f_96544_ - 20);
        panelX = (f_96543_ - panelW) / 2;
        panelY = (f_96544_ - panelH) / 2;
        columnW = (panelW - 64) / 3;
        int left = panelX + 20;
        int middle = left + columnW + 12;
        int right = middle + columnW + 12;
        int y = panelY + 82;
        // Count wraps both ways: previous from 1 gives 7, next from 7 gives 1.
        selector(left, y, columnW, "COUNT", () -> count = count <= 1 ? 7 : count - 1, () -> count = count >= 7 ? 1 : count + 1);
        countValue = lastSelectorValue;
        // Size wraps at the active limit; in stable mode with a limit of 11, next at 11 returns to
        // 1.
        selector(left, y + 50, columnW, "SIZE", () -> scale = scale <= 1 ? (stableMode ? stableScaleLimit() : 10) : scale - 1, () -> scale = scale >= (stableMode ? stableScaleLimit() : 10) ? 1 : scale + 1);
        sizeValue = lastSelectorValue;
        setName = box(left, y + 123, columnW, "My Dragon Balls", 40);
        starColor = box(left, y + 168, columnW, "#FFFF00", 7);
        // Outside stable mode the class button toggles godMode; in stable mode it only calls
        // refresh and nothing changes.
        classValue = m_142416_(NpcGuiTheme.builder(Component.m_237119_(), b -> { if (!stableMode) godMode = !godMode; refresh(); }).bounds(left, y + 215, columnW, 23).build());

        // Dragon type is locked in stable mode; adding dragons.length before subtracting keeps the
        // index non-negative, so previous from 0 gives 1.
        selector(middle, y, columnW, "DRAGON TYPE", () -> { if (!stableMode) dragonIndex = (dragonIndex + dragons.length - 1) % dragons.length; }, () -> { if (!stableMode) dragonIndex = (dragonIndex + 1) % dragons.length; });
        dragonValue = lastSelectorValue;
        dragonColor = box(middle, y + 73, columnW, "#FFFFFF", 7);

        selector(right, y, columnW, "WISH COUNT", () -> wishes = wishes <= 1 ? 7 : wishes - 1, () -> wishes = wishes >= 7 ? 1 : wishes + 1);
        wishValue = lastSelectorValue;
        selector(right, y + 50, columnW, "PERSONAL EFFECT", () -> drainIndex = (drainIndex + drains.length - 1) % drains.length, () -> drainIndex = (drainIndex + 1) % drains.length);
        drainValue = lastSelectorValue;
        selector(right, y + 100, columnW, "WORLD EFFECT", () -> effectIndex = (effectIndex + effects.length - 1) % effects.length, () -> effectIndex = (effectIndex + 1) % effects.length);
        effectValue = lastSelectorValue;
        // The wish list text is sent exactly as typed, up to 512 characters.
        wishList = box(right, y + 173, columnW, "revive, stats, tp, race, form", 512);

        // The create button starts with an empty label; refresh finds it by these exact
        // coordinates to set its text, so moving it means changing both places.
        m_142416_(NpcGuiTheme.builder(Component.m_237119_(), b -> create())
            .bounds(panelX + panelW / 2 - 220, panelY + panelH - 58, 440, 25).build());
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("CANCEL"), b -> m_7379_())
            .bounds(panelX + panelW / 2 - 75, panelY + panelH - 28, 150, 20).build());
        // refresh runs only after every value button exists, and makePreview builds the first
        // dragon entity for rendering.
        refresh();
        makePreview();
    }

    private void selector(int x, int y, int w, String label, Runnable previous, Runnable next) {
        // The middle value button runs next as well, so clicking the value itself advances it.
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("<"), b -> { previous.run(); refresh(); makePreview(); }).bounds(x, y + 17, 24, 23).build());
        lastSelectorValue = m_142416_(NpcGuiTheme.builder(Component.m_237119_(), b -> { next.run(); refresh(); makePreview(); }).bounds(x + 28, y + 17, w - 56, 23).build());
        m_142416_(NpcGuiTheme.builder(Component.m_237113_(">"), b -> { next.run(); refresh(); makePreview(); }).bounds(x + w - 24, y + 17, 24, 23).build());
    }

    private EditBox box(int x, int y, int w, String value, int max) {
        EditBox b = new EditBox(f_96547_, x, y, w, 22, Component.m_237119_());
        b.m_94199_(max);
        b.m_94144_(value);
        return m_142416_(b);
    }

    /**
     * Relabels every value button from the current fields; the create label derives its cost from
     * scale, so scale 3 reads "COSTS 30% ENE + 30% TP".
     */
    private void refresh() {
        // Guards calls made before setup has created the value buttons.
        if (countValue == null) return;
        countValue.m_93666_(Component.m_237113_(count + " BALL" + (count == 1 ? "" : "S")));
        // Tier names are indexed by scale with slot 0 unused; the stable table has 12 entries to
        // cover a limit of 11, the custom table 11 entries to cover 10.
        String[] tiers = stableMode ? new String[]{"", "PEARL", "MEDIUM PEARL", "LARGE PEARL", "TINY", "SMALL", "MEDIUM", "LARGE", "HUGE", "MASSIVE", "SUPER", "DIVINE"} : new String[]{"", "PEARL", "ORB", "TINY", "SMALL", "MEDIUM", "LARGE", "HUGE", "MASSIVE", "DIVINE", "SUPER"};
        // For example, custom mode at scale 4 shows "SMALL  (4/10)", while god mode ignores scale
        // and shows the fixed GOD text.
        sizeValue.m_93666_(Component.m_237113_(godMode ? "GOD  (50 x 50 x 50)" : tiers[scale] + "  (" + scale + "/" + (stableMode ? stableScaleLimit() : 10) + ")"));
        classValue.m_93666_(Component.m_237113_(stableMode ? "STABLE WHITE BALLS" : (godMode ? "GOD BALLS" : "NAMEKIAN BALLS")));
        dragonValue.m_93666_(Component.m_237113_(stableMode ? "WHITE SHENRON" : dragons[dragonIndex].toUpperCase()));
        wishValue.m_93666_(Component.m_237113_(wishes + " WISH" + (wishes == 1 ? "" : "ES")));
        drainValue.m_93666_(Component.m_237113_(drains[drainIndex].toUpperCase()));
        effectValue.m_93666_(Component.m_237113_(effects[effectIndex].toUpperCase()));
        // The create button is found by its position
        m_6702_().stream().filter(w -> w instanceof Button).map(w -> (Button) w)
            .filter(b -> b.m_252754_() == panelX + panelW / 2 - 220 && b.m_252907_() == panelY + panelH - 58).findFirst()
            .ifPresent(b -> b.m_93666_(Component.m_237113_(godMode ? "CREATE GOD BALLS  -  SACRIFICES 90% OF STATS" : "CREATE  -  COSTS " + (scale * 10) + "% ENE + " + (scale * 10) + "% TP")));
    }

    /**
     * The stable size limit is 11 when the noeabosses mod is loaded and 10 otherwise.
     */
    private int stableScaleLimit() { return ModList.get().isLoaded("noeabosses") ? 11 : 10; }

    /**
     * Clearing first means an unknown id or a non-living entity leaves preview null, so render
     * shows the unavailable message instead.
     */
    private void makePreview() {
        preview = null;
        if (f_96541_ == null || f_96541_.f_91073_ == null) return;
        // The id is the lowercased dragon name under the dragonminez namespace, e.g. "porunga", or
        // always "shenron" in stable mode.
        String id = stableMode ? "shenron" : dragons[dragonIndex].toLowerCase();
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(ResourceLocation.fromNamespaceAndPath("dragonminez", id));
        Entity entity = type == null ? null : type.m_20615_(f_96541_.f_91073_);
        // A DragonWishEntity also gets its definition id set to the same id before it is kept for
        // the preview.
        if (entity instanceof DragonWishEntity dragon) {
            dragon.setDragonDefinitionId(id);
            preview = dragon;
        } else if (entity instanceof LivingEntity living) {
            preview = living;
        }
    }

    /**
     * Invalid colour text falls back to the defaults. God mode sends scale 11, and stable mode
     * sends class "Stable" and dragon "white_shenron" whatever dragonIndex holds.
     */
    private void create() {
        String star = normalized(starColor.m_94155_(), "#FFFF00");
        String dragon = normalized(dragonColor.m_94155_(), "#FFFFFF");
        NetworkHandler.CHANNEL.sendToServer(new CreateDragonBallSetPacket(
            count, godMode ? 11 : scale, stableMode ? "Stable" : (godMode ? "God" : "Namekian"), wishes, wishList.m_94155_(),
            star, dragon, setName.m_94155_(), drains[drainIndex], effects[effectIndex], stableMode ? "white_shenron" : dragons[dragonIndex]));
        m_7379_();
    }

    /**
     * Adds a missing "#" and accepts only six hex digits: "ff0000" becomes "#ff0000", while "#fff"
     * returns the fallback.
     */
    private String normalized(String value, String fallback) {
        String v = value.startsWith("#") ? value : "#" + value;
        return v.matches("#[0-9a-fA-F]{6}") ? v : fallback;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Panels and previews are drawn before the super call so the widgets appear on top of
        // them.
        g.m_280509_(panelX, panelY, panelX + panelW, panelY + panelH, 0xC50A2634);
        g.m_280637_(panelX, panelY, panelW, panelH, 0xFF55EFFF);
        g.m_280509_(panelX + 5, panelY + 5, panelX + panelW - 5, panelY + 58, 0xB0081B29);
        g.m_280137_(f_96547_, "DRAGON BALL CREATION", f_96543_ / 2, panelY + 16, 0xFFFFFFFF);
        g.m_280137_(f_96547_, "NAMEKIAN DIVINE CRAFTING", f_96543_ / 2, panelY + 36, 0xFF76F8ED);
        int left = panelX + 20;
        int middle = left + columnW + 12;
        int right = middle + columnW + 12;
        int y = panelY + 82;
        panel(g, left, panelY + 66, columnW, panelH - 140, "BALL DESIGN");
        panel(g, middle, panelY + 66, columnW, panelH - 140, "DRAGON DESIGN");
        panel(g, right, panelY + 66, columnW, panelH - 140, "WISHES & EFFECTS");
        label(g, "COUNT", left, y); label(g, "SIZE", left, y + 50); label(g, "SET NAME", left, y + 105); label(g, "STAR COLOR", left, y + 150); label(g, "BALL CLASS", left, y + 198);
        label(g, "DRAGON TYPE", middle, y); label(g, "DRAGON COLOR", middle, y + 55);
        label(g, "WISH COUNT", right, y); label(g, "PERSONAL EFFECT", right, y + 50); label(g, "WORLD EFFECT", right, y + 100); label(g, "WISH LIST", right, y + 155);
        renderBallPreview(g, left + columnW / 2, panelY + 310);
        renderDragonPreview(g, middle + columnW / 2, panelY + 365);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    private void panel(GuiGraphics g, int x, int y, int w, int h, String title) {
        g.m_280509_(x, y, x + w, y + h, 0x7A031521);
        g.m_280637_(x, y, w, h, 0xAA2FD8F4);
        g.m_280137_(f_96547_, title, x + w / 2, y + 8, 0xFFFFFF55);
    }

    private void label(GuiGraphics g, String text, int x, int y) { g.m_280488_(f_96547_, text, x + 4, y + 4, 0xFF8DEEFF); }

    private void renderBallPreview(GuiGraphics g, int x, int y) {
        g.m_280137_(f_96547_, "LIVE BALL PREVIEW", x, y - 76, 0xFFFFFF55);
        g.m_280509_(x - 58, y - 60, x + 58, y + 58, 0x5A020D16);
        // The item id embeds the count, so count 4 looks up "dball4_namek"; if no such item is
        // registered, only the star bar and caption are drawn.
        Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.fromNamespaceAndPath("dragonminez", "dball" + count + "_namek"));
        if (item != null) {
            // Scale 3 gives 1.8 + 0.84 = 2.64. Shifting by 8 times the scale keeps the scaled
            // 16-pixel icon centred on x and y, and the z offset of 120 lifts it above the
            // backdrop.
            float displayScale = Math.min(5.0f, 1.8f + scale * 0.28f);
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(x - 8.0f * displayScale, y - 8.0f * displayScale, 120.0f);
            g.m_280168_().m_85841_(displayScale, displayScale, displayScale);
            g.m_280480_(new ItemStack(item), 0, 0);
            g.m_280168_().m_85849_();
        }
        // The null checks cover rendering before the text boxes exist, falling back to yellow.
        int color = parseColor(starColor == null ? "#FFFF00" : starColor.m_94155_(), 0xFFFFFF00);
        g.m_280509_(x - 14, y + 40, x + 14, y + 45, color);
        g.m_280137_(f_96547_, "ORANGE SHELL LOCKED  -  " + count + " STAR" + (count == 1 ? "" : "S"), x, y + 49, 0xFF8DEEFF);
    }

    private void renderDragonPreview(GuiGraphics g, int x, int y) {
        g.m_280137_(f_96547_, "LIVE " + dragons[dragonIndex].toUpperCase() + " PREVIEW", x, y - 132, 0xFFFFFF55);
        g.m_280509_(x - columnW / 2 + 12, y - 118, x + columnW / 2 - 12, y + 62, 0x5A020D16);
        int tint = parseColor(dragonColor == null ? "#FFFFFF" : dragonColor.m_94155_(), 0xFFFFFFFF);
        if (preview != null) {
            // The yaw makes one full turn every 8000 ms; 2000 ms into the cycle it is 90 degrees.
            float yaw = (System.currentTimeMillis() % 8000L) * 360.0f / 8000.0f;
            preview.f_20883_ = yaw;
            preview.m_146922_(yaw);
            preview.f_20885_ = yaw;
            // The tint's RGB bytes become shader colour factors for the entity draw, and the
            // colour is reset to white afterwards so later drawing is not tinted.
            float r = ((tint >> 16) & 0xFF) / 255.0f;
            float green = ((tint >> 8) & 0xFF) / 255.0f;
            float b = (tint & 0xFF) / 255.0f;
            g.m_280246_(r, green, b, 1.0f);
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(0.0f, 0.0f, 150.0f);
            InventoryScreen.m_280432_(g, x, y + 42, 3, new Quaternionf().rotateZ((float) Math.PI), new Quaternionf(), preview);
            g.m_280168_().m_85849_();
            g.m_280246_(1.0f, 1.0f, 1.0f, 1.0f);
        } else {
            g.m_280137_(f_96547_, "PREVIEW UNAVAILABLE", x, y - 20, 0xFFFF7777);
        }
        g.m_280509_(x - 28, y + 48, x + 28, y + 55, tint);
    }

    /**
     * Strips an optional "#", requires exactly six characters and forces full alpha, so "55EFFF"
     * gives 0xFF55EFFF; non-hex text throws and returns the fallback.
     */
    private int parseColor(String value, int fallback) {
        try { String s = value.startsWith("#") ? value.substring(1) : value; return s.length() == 6 ? (0xFF000000 | Integer.parseInt(s, 16)) : fallback; }
        catch (Exception ignored) { return fallback; }
    }

    @Override
    public boolean m_7043_() { return false; }
}
