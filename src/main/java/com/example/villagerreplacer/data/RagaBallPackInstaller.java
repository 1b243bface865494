/*
 * Writes a fixed set of JSON definition and asset files, plus a readme, into a
 * dragonballs/raga_balls folder under the process working directory, where an external dragon ball
 * pack loader reads them. Each file's content is a text-block constant, and the constants point at
 * each other by id strings: every dragon's ball_set names the ball set "raga", and each
 * asset_definition names the id of an asset record. ensureInstalled is the only entry point. It
 * sends the JSON files through writeManaged, which rewrites them on every call, and the readme
 * through writeIfMissing, which leaves an existing copy alone. Any I/O failure is caught per file,
 * so one failed write does not stop the others and nothing reaches the caller.
 */
package com.example.villagerreplacer.data;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Creates the external Dragon Ball pack used by DragonMineZ.
 */
public final class RagaBallPackInstaller {
    /**
     * Ball set definition, written to definitions/ballset.json. Its id "raga" is the ball_set
     * value every dragon below uses, and its asset_definition "raga_ballset" must equal the id in
     * ASSETS. The blocks map keys "1" through "7" each to "raga_ball_" plus the same digit. The
     * closing delimiter sits in the first column, so the text block keeps this indentation as
     * written and ends with a newline.
     */
    private static final String BALLSET = """
{
  "id": "raga",
  "display_name": "Raga Ball",
  "dimensions": ["minecraft:overworld", "dmzsuper:planet_surface"],
  "copies": 0,
  "spawn_range": 80,
  "summon_radius": 5,
  "asset_definition": "raga_ballset",
  "blocks": {
    "1": "raga_ball_1",
    "2": "raga_ball_2",
    "3": "raga_ball_3",
    "4": "raga_ball_4",
    "5": "raga_ball_5",
    "6": "raga_ball_6",
    "7": "raga_ball_7"
  }
}
""";

    /**
     * Asset record whose id matches BALLSET's asset_definition, written to assets/ballset.json.
     * The %d in the inventory format is never filled in by this class, so it is written verbatim.
     */
    private static final String ASSETS = """
{
  "id": "raga_ballset",
  "flat_texture_prefix": "villager_replacer:block/custom/raga_ball_",
  "inventory_texture_format": "villager_replacer:item/raga_ball_%d",
  "geo_model": "villager_replacer:geo/block/raga_ball_player.geo.json",
  "animation": "villager_replacer:animations/block/raga_ball_hover.animation.json",
  "geo_texture_prefix": "villager_replacer:textures/block/custom/raga_ball_"
}
""";

    /**
     * Plain-text notice for the pack root. It is the only file routed through writeIfMissing, so a
     * copy already on disk is never replaced.
     */
    private static final String README = """
Raga Balls - installed by Villager Replacer

This pack registers the seven Raga Balls with DragonMineZ so they appear in
the DMZ Blocks menu and in the external dragonballs system. Their actual
spawning is controlled by Villager Replacer: land only, one per planet.

The first launch creates these files. Restart Minecraft once after the
folder first appears so DragonMineZ can register the external ball set.
""";

    /**
     * Main dragon definition, written to definitions/dragon.json. WISHES points at its id
     * "raga_dragon" through its dragon field, and its asset_definition matches the id in
     * DRAGON_ASSETS.
     */
    private static final String DRAGON = """
{
  "id": "raga_dragon",
  "entity_registry_name": "raga_dragon",
  "entity_width": 1.2,
  "entity_height": 2.2,
  "dimensions": ["minecraft:overworld", "dmzsuper:planet_surface"],
  "ball_set": "raga",
  "wish_screen_id": "shenron",
  "wish_count": 8,
  "asset_definition": "raga_divine_shenron"
}
""";

    /**
     * Renderer assets for the main dragon. The model and texture use this mod's namespace, while
     * the animation is taken from another mod's namespace.
     */
    private static final String DRAGON_ASSETS = """
{
  "id": "raga_divine_shenron",
  "renderer_type": "default",
  "model": "villager_replacer:geo/entity/raga_super_shenron.geo.json",
  "texture": "villager_replacer:textures/entity/raga_super_shenron.png",
  "animation": "dragonminez:animations/entity/dragon/shenron.animation.json"
}
""";

    /**
     * Wish list linked to the main dragon by its dragon field. The %player% tokens inside the
     * command strings are not substituted here, so the text is written exactly as shown. Some
     * names and descriptions are wish.raga.* keys and others are literal English.
     */
    private static final String WISHES = """
{
  "dragon": "raga_dragon",
  "wishes": [
    {"type":"command","commands":["data modify entity %player% ForgeData.RagaReviveWish set value 1b"],"description":"wish.raga.revive.desc","name":"wish.raga.revive.name"},
    {"type":"command","commands":["raga grantstats %player%"],"description":"wish.raga.stats.desc","name":"wish.raga.stats.name"},
    {"type":"tps","amount":50000,"description":"wish.raga.tps.desc","name":"wish.raga.tps.name"},
    {"type":"recustomize","description":"wish.raga.race.desc","name":"wish.raga.race.name"},
    {"type":"command","commands":["data modify entity %player% ForgeData.RagaFormWish set value 1b"],"description":"wish.raga.form.desc","name":"wish.raga.form.name"},
    {"type":"command","commands":["data modify entity %player% ForgeData.RagaKillWish set value 1b"],"description":"wish.raga.kill.desc","name":"wish.raga.kill.name"},
    {"type":"command","commands":["raga grantnamekpower %player%"],"description":"Grant a named non-Namekian the power to create Dragon Balls.","name":"Grant Namekian Power"},
    {"type":"command","commands":["raga grantblood %player%"],"description":"Receive an extremely rare Bottle of Namekian Blood.","name":"Bottle of Namekian Blood"},
    {"type":"item","itemId":"dragonminez:senzu_bean","count":32,"description":"Receive a large supply of Senzu Beans.","name":"Senzu Beans"},
    {"type":"item","itemId":"dragonminez:power_pole","count":1,"description":"Receive the legendary Power Pole.","name":"Power Pole"},
    {"type":"item","itemId":"dragonminez:might_tree_fruit","count":16,"description":"Receive fruit from the Tree of Might.","name":"Tree of Might Fruit"},
    {"type":"item","itemId":"dragonminez:t2_radar_cpu","count":4,"description":"Receive advanced radar components.","name":"Radar CPUs"},
    {"type":"item","itemId":"dragonminez:saiyan_ship","count":1,"description":"Receive a Saiyan space pod.","name":"Saiyan Ship"},
    {"type":"item","itemId":"dragonminez:brave_sword","count":1,"description":"Receive the Brave Sword.","name":"Brave Sword"},
    {"type":"passivereset","description":"Reset your racial passive choice.","name":"Reset Racial Passive"},
    {"type":"relocatestats","description":"Redistribute your trained attributes.","name":"Relocate Stats"},
    {"type":"changedifficulty","description":"Change your saga difficulty.","name":"Change Difficulty"},
    {"type":"resetstory","description":"Reset your story progress.","name":"Reset Story"},
    {"type":"item_list_wish","items":[{"itemType":"item","itemId":"dragonminez:kikono_shard","count":64},{"itemType":"item","itemId":"minecraft:iron_ingot","count":128}],"description":"Receive rare crafting materials.","name":"Rare Materials"},
    {"type":"item_list_wish","items":[{"itemType":"item","itemId":"dragonminez:strongest_armor_chestplate","count":1},{"itemType":"item","itemId":"dragonminez:strongest_armor_leggings","count":1},{"itemType":"item","itemId":"dragonminez:strongest_armor_boots","count":1}],"description":"Receive the Strongest Armor set.","name":"Strongest Armor"},
    {"type":"item_list_wish","items":[{"itemType":"item","itemId":"dragonminez:invencible_armor_helmet","count":1},{"itemType":"item","itemId":"dragonminez:invencible_armor_chestplate","count":1},{"itemType":"item","itemId":"dragonminez:invencible_armor_leggings","count":1},{"itemType":"item","itemId":"dragonminez:invencible_armor_boots","count":1}],"description":"Receive the Invincible Armor set.","name":"Invincible Armor"},
    {"type":"item_list_wish","items":[{"itemType":"item","itemId":"dragonminez:invencible_blue_armor_helmet","count":1},{"itemType":"item","itemId":"dragonminez:invencible_blue_armor_chestplate","count":1},{"itemType":"item","itemId":"dragonminez:invencible_blue_armor_leggings","count":1},{"itemType":"item","itemId":"dragonminez:invencible_blue_armor_boots","count":1}],"description":"Receive the blue Invincible Armor set.","name":"Blue Invincible Armor"},
    {"type":"item_list_wish","items":[{"itemType":"item","itemId":"dragonminez:pothala_left","count":1},{"itemType":"item","itemId":"dragonminez:pothala_right","count":1}],"description":"Receive a yellow Pothala pair.","name":"Yellow Pothala"},
    {"type":"item_list_wish","items":[{"itemType":"item","itemId":"dragonminez:green_pothala_left","count":1},{"itemType":"item","itemId":"dragonminez:green_pothala_right","count":1}],"description":"Receive a green Pothala pair.","name":"Green Pothala"}
  ]
}
""";

    /**
     * Second dragon on the same "raga" ball set, written to definitions/white_dragon.json. Unlike
     * the main dragon it lists four dimensions and reuses the "shenron" entity registry name. Its
     * wish_count of 4 equals the number of entries in WHITE_WISHES.
     */
    private static final String WHITE_DRAGON = """
{
  "id": "white_shenron",
  "entity_registry_name": "shenron",
  "entity_width": 1.2,
  "entity_height": 2.2,
  "dimensions": ["minecraft:overworld", "minecraft:the_nether", "minecraft:the_end", "dmzsuper:planet_surface"],
  "ball_set": "raga",
  "wish_screen_id": "shenron",
  "wish_count": 4,
  "asset_definition": "stable_white_shenron"
}
""";

    /**
     * Asset record for the white dragon. It shares the main dragon's model and animation and
     * differs only in texture.
     */
    private static final String WHITE_ASSETS = """
{
  "id": "stable_white_shenron",
  "renderer_type": "default",
  "model": "villager_replacer:geo/entity/raga_super_shenron.geo.json",
  "texture": "villager_replacer:textures/entity/white_shenron.png",
  "animation": "dragonminez:animations/entity/dragon/shenron.animation.json"
}
""";

    /**
     * Wish list for the white dragon. Its dragon field must stay equal to WHITE_DRAGON's id
     * "white_shenron" for the two to link.
     */
    private static final String WHITE_WISHES = """
{
  "dragon": "white_shenron",
  "wishes": [
    {"type":"command","commands":["data modify entity %player% ForgeData.RagaReviveWish set value 1b"],"description":"Return a named living player or NPC from Otherworld.","name":"Revive from Otherworld"},
    {"type":"tps","amount":5000,"description":"A stable training-point wish.","name":"Training Points"},
    {"type":"command","commands":["raga grantstats %player%"],"description":"A reduced stable power wish.","name":"Grant Stats"},
    {"type":"recustomize","description":"Change race without deleting current stats.","name":"Change Race"}
  ]
}
""";

    // Revival Porunga and Shenron share one wish list,
    // but use different dragon assets.
    private static final String PLAYER_SHENRON = """
{
  "id":"player_revival_shenron", "entity_registry_name":"shenron",
  "entity_width":1.2, "entity_height":2.2, "ball_set":"raga",
  "wish_screen_id":"shenron", "wish_count":7,
  "asset_definition":"player_revival_shenron_assets"
}
""";
    /**
     * Porunga counterpart of PLAYER_SHENRON, with the same size, ball set and wish_count but a
     * porunga entity, wish screen and asset id. Neither revival definition has a dimensions array.
     */
    private static final String PLAYER_PORUNGA = """
{
  "id":"player_revival_porunga", "entity_registry_name":"porunga",
  "entity_width":1.2, "entity_height":2.2, "ball_set":"raga",
  "wish_screen_id":"porunga", "wish_count":7,
  "asset_definition":"player_revival_porunga_assets"
}
""";
    /**
     * Assets for the revival Shenron, drawn entirely from the other mod's own dragon model,
     * texture and animation rather than from this mod's files.
     */
    private static final String PLAYER_SHENRON_ASSETS = """
{"id":"player_revival_shenron_assets","renderer_type":"default",
 "model":"dragonminez:geo/entity/dragon/shenron.geo.json",
 "texture":"dragonminez:textures/entity/dragon/shenron.png",
 "animation":"dragonminez:animations/entity/dragon/shenron.animation.json"}
""";
    /**
     * Mirrors PLAYER_SHENRON_ASSETS path for path, with "porunga" in place of "shenron".
     */
    private static final String PLAYER_PORUNGA_ASSETS = """
{"id":"player_revival_porunga_assets","renderer_type":"default",
 "model":"dragonminez:geo/entity/dragon/porunga.geo.json",
 "texture":"dragonminez:textures/entity/dragon/porunga.png",
 "animation":"dragonminez:animations/entity/dragon/porunga.animation.json"}
""";

    /**
     * Shared template for both revival dragons. ensureInstalled replaces the __DRAGON_ID__
     * placeholder before writing, so this exact string never reaches disk. It lists five wishes,
     * while both revival definitions set wish_count to 7.
     */
    private static final String PLAYER_REVIVAL_WISHES = """
{
  "dragon":"__DRAGON_ID__",
  "wishes":[
    {"type":"command","commands":["data modify entity %player% ForgeData.RagaReviveWish set value 1b"],"description":"Return a named living player or NPC from Otherworld.","name":"Revive from Otherworld"},
    {"type":"tps","amount":5000,"description":"Receive training points.","name":"Training Points"},
    {"type":"command","commands":["raga grantstats %player%"],"description":"Increase your core stats.","name":"Grant Stats"},
    {"type":"recustomize","description":"Change race without deleting current stats.","name":"Change Race"},
    {"type":"command","commands":["data modify entity %player% ForgeData.RagaFormWish set value 1b"],"description":"Unlock a selected form.","name":"Unlock Form"}
  ]
}
""";

    /**
     * Private constructor, so no instance can be created outside the class and everything is
     * reached statically.
     */
    private RagaBallPackInstaller() {}

    /**
     * Writes fourteen managed JSON files and then the readme, fifteen paths in all. Calling it
     * again rewrites the managed files with identical content and skips the readme. It returns
     * normally even if every write failed.
     */
    public static void ensureInstalled() {
        // Paths.get("") made absolute gives the JVM's current working directory. Started from a
        // directory D, for example, root becomes D/dragonballs/raga_balls and the next call writes
        // D/dragonballs/raga_balls/definitions/ballset.json.
        Path root = Paths.get("").toAbsolutePath().normalize().resolve("dragonballs").resolve("raga_balls");
        writeManaged(root.resolve("definitions").resolve("ballset.json"), BALLSET);
        writeManaged(root.resolve("definitions").resolve("dragon.json"), DRAGON);
        writeManaged(root.resolve("definitions").resolve("wishes.json"), WISHES);
        writeManaged(root.resolve("assets").resolve("dragon.json"), DRAGON_ASSETS);
        writeManaged(root.resolve("assets").resolve("ballset.json"), ASSETS);
        writeManaged(root.resolve("definitions").resolve("white_dragon.json"), WHITE_DRAGON);
        writeManaged(root.resolve("definitions").resolve("white_wishes.json"), WHITE_WISHES);
        writeManaged(root.resolve("assets").resolve("white_dragon.json"), WHITE_ASSETS);
            // The two revival dragons both name "raga" as their ball set, so they depend on the
            // ball set file written above.
            writeManaged(root.resolve("definitions").resolve("player_revival_shenron.json"), PLAYER_SHENRON);
            writeManaged(root.resolve("definitions").resolve("player_revival_porunga.json"), PLAYER_PORUNGA);
            // Each revival dragon gets its own copy of the shared template. Here replace turns
            // "dragon":"__DRAGON_ID__" into "dragon":"player_revival_shenron", matching
            // PLAYER_SHENRON's id, and the next call does the same for Porunga.
            writeManaged(root.resolve("definitions").resolve("player_revival_shenron_wishes.json"),
                PLAYER_REVIVAL_WISHES.replace("__DRAGON_ID__", "player_revival_shenron"));
            writeManaged(root.resolve("definitions").resolve("player_revival_porunga_wishes.json"),
                PLAYER_REVIVAL_WISHES.replace("__DRAGON_ID__", "player_revival_porunga"));
            writeManaged(root.resolve("assets").resolve("player_revival_shenron.json"), PLAYER_SHENRON_ASSETS);
            writeManaged(root.resolve("assets").resolve("player_revival_porunga.json"), PLAYER_PORUNGA_ASSETS);
        // The readme is written last and only when absent, so a user's edits to it survive later
        // launches, unlike the JSON files above.
        writeIfMissing(root.resolve("README.txt"), README);
    }

    /**
     * Creates any missing parent folders, then writes content only if nothing exists at the path.
     * An IOException from either step is caught and dropped, which leaves the file absent or
     * unchanged.
     */
    private static void writeIfMissing(Path file, String content) {
        try {
            Files.createDirectories(file.getParent());
            // notExists is false both when the file exists and when its existence cannot be
            // determined, so nothing is written in either case.
            if (Files.notExists(file)) Files.writeString(file, content, StandardCharsets.UTF_8);
        } catch (IOException ignored) {
        }
    }

    /**
     * Writes content unconditionally over whatever is at the path, so hand edits to these JSON
     * files are undone on the next ensureInstalled call.
     */
    private static void writeManaged(Path file, String content) {
        try {
            // createDirectories does nothing when the folder already exists, so repeated calls do
            // not fail at this step.
            Files.createDirectories(file.getParent());
            // With no open options given, writeString creates the file or truncates an existing
            // one, then writes the text as UTF-8 bytes.
            Files.writeString(file, content, StandardCharsets.UTF_8);
        } catch (IOException ignored) {
        }
    }
}
