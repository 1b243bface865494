/*
 * Lets the player design a Namekian child's look and send it to the server as an offspring
 * request. Setup seeds the feature indices and colors from a default male Namekian character and
 * from the configured head bones. Each feature button then cycles its own index, and refresh
 * rewrites every label. Offspring-mode buttons appear only when the player's race has an
 * NpcRaceConfig profile that is enabled with breeding on, and the child-count box appears only for
 * a race name containing "bioandroid". On create, a fresh character is built from the fields and
 * boxes, its colors are checked against fallbacks, and one CreateNamekianEggPacket is sent before
 * the screen closes.
 */
package com.example.villagerreplacer.client.gui;

import com.dragonminez.common.config.ConfigManager;
import com.dragonminez.common.config.RaceCharacterConfig;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.example.villagerreplacer.data.NpcRaceConfig;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.network.CreateNamekianEggPacket;
import com.example.villagerreplacer.network.NetworkHandler;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class NamekianEggScreen extends Screen {
    private int bodyType;
    private int eyes;
    private int nose;
    private int mouth;
    private int headIndex;
    /**
     * Starts as a single empty entry so headIndex 0 is always a valid index, and pretty shows
     * "Default" until configured head bones replace it.
     */
    private String[] heads = {""};
    private EditBox name;
    private EditBox bodyColor;
    private EditBox bodyColor2;
    private EditBox bodyColor3;
    private EditBox eyeColor;
    private EditBox amount;
    private Button bodyButton;
    private Button eyesButton;
    private Button noseButton;
    private Button mouthButton;
    private Button headButton;
    /**
     * Sent unchanged in the packet; it stays "egg" unless a custom breeding race switches it to
     * "gender" during setup, after which the mode buttons can set "egg", "gender" or "magical".
     */
    private String offspringMode = "egg";

    public NamekianEggScreen() {
        super(Component.m_237113_("Race Offspring"));
    }

    @Override
    protected void m_7856_() {
        com.dragonminez.common.stats.character.Character defaults = VillagerCharacterData.createForRace("namekian", "male");
        bodyType = defaults.getBodyType();
        eyes = defaults.getEyesType();
        nose = defaults.getNoseType();
        mouth = defaults.getMouthType();
        RaceCharacterConfig config = ConfigManager.getRaceCharacter("namekian");
        // Config head bones replace the default only when the array is non-empty, so heads.length
        // is never 0 and the modulo in the head button never divides by zero.
        if (config != null && config.getHeadBones() != null && config.getHeadBones().length > 0) heads = config.getHeadBones();

        int x = this.f_96543_ / 2 - 180;
        // The top edge is clamped to at least 38; for example, a height of 200 gives 100 - 105 =
        // -5, which becomes 38.
        int y = Math.max(38, this.f_96544_ / 2 - 105);
        this.name = box(x, y, 170, "Child name", "Namekian Child");
        // Each feature button wraps its index with a modulo: body 0-2, eyes 0-4, nose and mouth
        // 0-1, so eyes at 4 goes back to 0.
        this.bodyButton = button(x, y + 26, "Body: " + bodyType, b -> { bodyType = (bodyType + 1) % 3; refresh(); });
        this.eyesButton = button(x, y + 50, "Eyes: " + eyes, b -> { eyes = (eyes + 1) % 5; refresh(); });
        this.noseButton = button(x, y + 74, "Nose: " + nose, b -> { nose = (nose + 1) % 2; refresh(); });
        this.mouthButton = button(x, y + 98, "Mouth: " + mouth, b -> { mouth = (mouth + 1) % 2; refresh(); });
        // The head index wraps over however many bones were loaded; with three bones it runs 0, 1,
        // 2, 0.
        this.headButton = button(x, y + 122, "Head detail: " + pretty(heads[headIndex]), b -> { headIndex = (headIndex + 1) % heads.length; refresh(); });

        int rx = this.f_96543_ / 2 + 10;
        this.bodyColor = colorBox(rx, y, "Main green", defaults.getBodyColor());
        this.bodyColor2 = colorBox(rx, y + 26, "Secondary", defaults.getBodyColor2());
        this.bodyColor3 = colorBox(rx, y + 52, "Accent", defaults.getBodyColor3());
        this.eyeColor = colorBox(rx, y + 78, "Eyes", defaults.getEye1Color());
        // Yields "" when the player or stats are unavailable, and "" never contains "bioandroid",
        // so the child-count box is skipped then.
        String playerRace = currentRace();
        NpcRaceConfig.Profile customProfile = NpcRaceConfig.profile(playerRace);
        boolean customRace = customProfile != null && customProfile.enabled && customProfile.breedingEnabled;
        boolean bioAndroid = playerRace.contains("bioandroid");
        if (bioAndroid) {
            name.m_94144_("Cell Junior");
            // amount stays null for other races, and createEgg reads a null box as a request for
            // one child.
            amount = box(rx, y + 108, 170, "Number of children (1-10)", "1");
            // Accepts an empty box or one or two digits while typing; the 1-10 range is only
            // applied in createEgg.
            amount.m_94153_(s -> s.isEmpty() || s.matches("[0-9]{1,2}"));
        }

        if (customRace) {
            offspringMode = "gender";
            m_142416_(NpcGuiTheme.builder(Component.m_237113_("EGG"), b -> offspringMode = "egg").bounds(this.f_96543_ / 2 - 180, y + 164, 110, 20).build());
            m_142416_(NpcGuiTheme.builder(Component.m_237113_("GENDER"), b -> offspringMode = "gender").bounds(this.f_96543_ / 2 - 55, y + 164, 110, 20).build());
            m_142416_(NpcGuiTheme.builder(Component.m_237113_("MAGICAL"), b -> offspringMode = "magical").bounds(this.f_96543_ / 2 + 70, y + 164, 110, 20).build());
        }

        // When the mode row occupies y + 164, the create and cancel row moves one row down to y +
        // 190.
        int actionY = customRace ? y + 190 : y + 164;
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("CREATE OFFSPRING"), b -> createEgg()).bounds(this.f_96543_ / 2 - 125, actionY, 120, 20).build());
        m_142416_(NpcGuiTheme.builder(Component.m_237113_("CANCEL"), b -> m_7379_()).bounds(this.f_96543_ / 2 + 5, actionY, 120, 20).build());
    }

    private EditBox box(int x, int y, int width, String hint, String value) {
        EditBox result = new EditBox(this.f_96547_, x, y, width, 20, Component.m_237113_(hint));
        // Caps every text box at 32 characters.
        result.m_94199_(32);
        result.m_94144_(value);
        return m_142416_(result);
    }

    private EditBox colorBox(int x, int y, String hint, String value) {
        EditBox result = box(x, y, 170, hint, value);
        // Accepts partial hex while typing (an optional '#' and up to six digits); color() decides
        // validity at send time.
        result.m_94153_(s -> s.matches("#?[0-9a-fA-F]{0,6}"));
        return result;
    }

    private Button button(int x, int y, String label, Button.OnPress press) {
        return m_142416_(NpcGuiTheme.builder(Component.m_237113_(label), press).bounds(x, y, 170, 20).build());
    }

    /**
     * Rewrites all five labels from the current fields, whichever button changed.
     */
    private void refresh() {
        bodyButton.m_93666_(Component.m_237113_("Body: " + bodyType));
        eyesButton.m_93666_(Component.m_237113_("Eyes: " + eyes));
        noseButton.m_93666_(Component.m_237113_("Nose: " + nose));
        mouthButton.m_93666_(Component.m_237113_("Mouth: " + mouth));
        headButton.m_93666_(Component.m_237113_("Head detail: " + pretty(heads[headIndex])));
    }

    private void createEgg() {
        com.dragonminez.common.stats.character.Character child = VillagerCharacterData.createForRace("namekian", "male");
        child.setBodyType(bodyType); child.setEyesType(eyes); child.setNoseType(nose); child.setMouthType(mouth);
        child.setActiveHeadBone(heads[headIndex]);
        // An invalid main color falls back to a fixed green. The secondary and accent colors fall
        // back to the main color that was already resolved, so the main color must be set first.
        child.setBodyColor(color(bodyColor.m_94155_(), "#72C96B"));
        child.setBodyColor2(color(bodyColor2.m_94155_(), child.getBodyColor()));
        child.setBodyColor3(color(bodyColor3.m_94155_(), child.getBodyColor()));
        child.setEye1Color(color(eyeColor.m_94155_(), "#222629"));
        // The second eye always copies the first eye's color.
        child.setEye2Color(child.getEye1Color());
        VillagerCharacterData.sanitize(child);
        int children = 1;
        // Clamps the count to 1-10, so "25" becomes 10 and "0" becomes 1; an empty box throws
        // NumberFormatException and leaves the count at 1.
        if (amount != null) try { children = Math.max(1, Math.min(10, Integer.parseInt(amount.m_94155_()))); } catch (NumberFormatException ignored) {}
        NetworkHandler.CHANNEL.sendToServer(new CreateNamekianEggPacket(name.m_94155_(), child.save(), offspringMode, children));
        m_7379_();
    }

    private String currentRace() {
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) return "";
        StatsData stats = this.f_96541_.f_91074_.getCapability(StatsCapability.INSTANCE).orElse(null);
        return stats != null && stats.getCharacter() != null && stats.getCharacter().getRaceName() != null
                ? VillagerCharacterData.normalizeRace(stats.getCharacter().getRaceName())
                : "";
    }

    /**
     * Trims the input, adds a missing '#', and accepts exactly six hex digits in upper case:
     * "72c96b" becomes "#72C96B", while "abc" or null (which becomes "#") returns the fallback.
     */
    static String color(String value, String fallback) {
        String s = value == null ? "" : value.trim();
        if (!s.startsWith("#")) s = "#" + s;
        return s.matches("#[0-9a-fA-F]{6}") ? s.toUpperCase() : fallback;
    }

    static String pretty(String s) {
        // Returns "Default" for null or blank input and otherwise turns underscores into spaces,
        // so "long_horn" reads "long horn".
        return s == null || s.isBlank() ? "Default" : s.replace('_', ' ');
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Draws the background, panel and heading first so that the super call paints the widgets
        // on top; the panel top is clamped to at least 24.
        NpcGuiTheme.background(g, this.f_96543_, this.f_96544_);
        int y = Math.max(24, this.f_96544_ / 2 - 130);
        NpcGuiTheme.section(g, this.f_96543_ / 2 - 205, y, 410, 240, -7536660);
        g.m_280137_(this.f_96547_, "RACE BREEDING", this.f_96543_ / 2, y + 12, -1507329);
        g.m_280137_(this.f_96547_, "Create offspring using your race's breeding method.", this.f_96543_ / 2, y + 25, -6563374);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override public boolean m_7043_() { return false; }
}
