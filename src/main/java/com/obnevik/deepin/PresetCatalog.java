/*
 * Builds a fixed catalog of nine mining presets at class load. Each preset ties Netherite tool
 * item ids to the block ids it reacts to, optional sustainer block ids, requirement and haste
 * numbers, and an amplifier per tier key. Some id lists are written out and others are generated
 * by adding colors or wood species to fixed suffixes. PRESETS must stay declared after every list
 * and map it references, because static fields initialize in textual order and an earlier
 * placement would capture nulls. Callers read the catalog through all(), look up one preset by
 * exact name with byName or exists, or list the names in catalog order.
 */
package com.obnevik.deepin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Hardcoded preset catalog.
 *
 * <p>Each preset declares:
 * <ul>
 *     <li>{@code toolIds} — namespaced item ids of the tools the preset applies to.</li>
 *     <li>{@code blockIds} — namespaced block ids the preset reacts to when mined.</li>
 *     <li>{@code sustainerIds} — namespaced block ids that keep the preset's Haste
 *         active.</li>
 *     <li>{@code tierAmplifiers} — amplifier per tier key ({@code fast},
 *         {@code instant}). A preset may omit tiers.</li>
 * </ul>
 */
public final class PresetCatalog {

    /**
     * The two tier strings are the keys of every tier amplifier map below. They must stay
     * distinct, because Map.of throws on duplicate keys when the class loads.
     */
    public static final String TIER_INSTANT = "instant";
    public static final String TIER_FAST = "fast";
    public static final String ALL = "all";

    /**
     * Every preset uses these four defaults, except nether_no_beacon, which passes 0 in place of
     * DEFAULT_HASTE_REQUIREMENT.
     */
    private static final int DEFAULT_EFFICIENCY_REQUIREMENT = 5;
    private static final int DEFAULT_HASTE_REQUIREMENT = 2;
    private static final int DEFAULT_HASTE_AMPLIFIER = 9;
    private static final int DEFAULT_HASTE_DURATION = 10;

    /**
     * A plain value holder that carries no rules of its own. Every preset in this catalog gets
     * non-null lists and maps, but the record accepts null for any component when it is built
     * elsewhere.
     */
    public record Preset(
            String name,
            boolean enabledByDefault,
            List<String> toolIds,
            List<String> blockIds,
            List<String> sustainerIds,
            int efficiencyRequirement,
            int hasteRequirement,
            int hasteAmplifier,
            int hasteDuration,
            Map<String, Integer> tierAmplifiers
    ) {
        /**
         * Gives back an empty immutable list when sustainerIds is null, so callers can loop over
         * the result without a null check.
         */
        public List<String> sustainerIdsSafe() {
            return sustainerIds == null ? List.of() : sustainerIds;
        }
        /**
         * Gives back an empty immutable map when tierAmplifiers is null, so a lookup of a missing
         * tier such as fast finds no entry instead of throwing.
         */
        public Map<String, Integer> tierAmplifiersSafe() {
            return tierAmplifiers == null ? Map.of() : tierAmplifiers;
        }
    }

    // -------- Tool ID lists --------
    private static final List<String> PICKAXE = List.of("minecraft:netherite_pickaxe");
    /**
     * Used by the deepslate, nether and nether_no_beacon presets, so both tools qualify for those
     * blocks.
     */
    private static final List<String> PICKAXE_SHOVEL = List.of(
            "minecraft:netherite_pickaxe", "minecraft:netherite_shovel"
    );
    private static final List<String> AXE = List.of("minecraft:netherite_axe");

    // -------- Block ID lists --------
    private static final List<String> DEEPSLATE_BLOCKS = List.of(
            "minecraft:deepslate",
            "minecraft:cobbled_deepslate",
            "minecraft:cobbled_deepslate_stairs",
            "minecraft:cobbled_deepslate_slab",
            "minecraft:cobbled_deepslate_wall",
            "minecraft:chiseled_deepslate",
            "minecraft:polished_deepslate",
            "minecraft:polished_deepslate_stairs",
            "minecraft:polished_deepslate_slab",
            "minecraft:polished_deepslate_wall",
            "minecraft:deepslate_bricks",
            "minecraft:deepslate_brick_stairs",
            "minecraft:deepslate_brick_slab",
            "minecraft:deepslate_brick_wall",
            "minecraft:deepslate_tiles",
            "minecraft:cracked_deepslate_tiles",
            "minecraft:deepslate_tile_stairs",
            "minecraft:deepslate_tile_slab",
            "minecraft:deepslate_tile_wall"
    );
    /**
     * The endstone preset uses this list with the pickaxe alone.
     */
    private static final List<String> ENDSTONE_BLOCKS = List.of(
            "minecraft:end_stone",
            "minecraft:end_stone_bricks",
            "minecraft:end_stone_brick_stairs",
            "minecraft:end_stone_brick_slab",
            "minecraft:end_stone_brick_wall"
    );
    /**
     * The nether quartz and nether gold ores also appear in NETHER_UNLOCK_BLOCKS, so a block id
     * can belong to more than one preset.
     */
    private static final List<String> ORES_BLOCKS = List.of(
            "minecraft:coal_ore", "minecraft:deepslate_coal_ore",
            "minecraft:iron_ore", "minecraft:deepslate_iron_ore",
            "minecraft:copper_ore", "minecraft:deepslate_copper_ore",
            "minecraft:gold_ore", "minecraft:deepslate_gold_ore",
            "minecraft:redstone_ore", "minecraft:deepslate_redstone_ore",
            "minecraft:lapis_ore", "minecraft:deepslate_lapis_ore",
            "minecraft:diamond_ore", "minecraft:deepslate_diamond_ore",
            "minecraft:emerald_ore", "minecraft:deepslate_emerald_ore",
            "minecraft:nether_quartz_ore", "minecraft:nether_gold_ore"
    );
    // Nether blocks come in two lists without overlap:
    //
    // * NETHER_UNLOCK_BLOCKS  — the preset's block ids.
    // * NETHER_SUSTAIN_BLOCKS — the preset's sustainer ids.
    private static final List<String> NETHER_UNLOCK_BLOCKS = List.of(
            // Blackstone family
            "minecraft:blackstone_slab",
            "minecraft:polished_blackstone",
            "minecraft:polished_blackstone_stairs",
            "minecraft:polished_blackstone_slab",
            "minecraft:polished_blackstone_wall",
            "minecraft:chiseled_polished_blackstone",
            "minecraft:cracked_polished_blackstone_bricks",
            "minecraft:polished_blackstone_bricks",
            "minecraft:polished_blackstone_brick_stairs",
            "minecraft:polished_blackstone_brick_slab",
            "minecraft:polished_blackstone_brick_wall",
            // Nether brick family
            "minecraft:nether_bricks",
            "minecraft:cracked_nether_bricks",
            "minecraft:chiseled_nether_bricks",
            "minecraft:nether_brick_stairs",
            "minecraft:nether_brick_slab",
            "minecraft:nether_brick_wall",
            "minecraft:nether_brick_fence",
            "minecraft:red_nether_bricks",
            "minecraft:red_nether_brick_stairs",
            "minecraft:red_nether_brick_slab",
            "minecraft:red_nether_brick_wall",
            // Nether ores
            "minecraft:nether_quartz_ore",
            "minecraft:nether_gold_ore"
    );

    /**
     * These ids go only into sustainerIds of the two nether presets and never into their blockIds.
     */
    private static final List<String> NETHER_SUSTAIN_BLOCKS = List.of(
            // Netherrack and soil blocks
            "minecraft:netherrack",
            "minecraft:magma_block",
            "minecraft:soul_sand",
            "minecraft:soul_soil",
            // Basalt family
            "minecraft:basalt",
            "minecraft:polished_basalt",
            "minecraft:smooth_basalt",
            // Blackstone family (subset)
            "minecraft:blackstone",
            "minecraft:blackstone_stairs",
            "minecraft:blackstone_wall",
            "minecraft:gilded_blackstone"
    );

    /**
     * Emits one id per color in list order, which gives 16 ids. For example, light_blue becomes
     * minecraft:light_blue_concrete. List.copyOf makes the result unmodifiable.
     */
    private static List<String> concreteColors() {
        List<String> out = new ArrayList<>();
        for (String color : List.of(
                "white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray",
                "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black")) {
            out.add("minecraft:" + color + "_concrete");
        }
        return List.copyOf(out);
    }

    /**
     * Three plain glass ids followed by the 32 stained ids make 35 sustainers. This works in a
     * static initializer because stainedGlass and concat read no static fields.
     */
    private static final List<String> GLASS_SUSTAINERS = concat(List.of(
            "minecraft:glass",
            "minecraft:tinted_glass",
            "minecraft:glass_pane"
    ), stainedGlass());

    /**
     * Adds two ids per color, the block first and then the pane, so 16 colors yield 32 ids in
     * color order.
     */
    private static List<String> stainedGlass() {
        List<String> out = new ArrayList<>();
        for (String color : List.of(
                "white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray",
                "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black")) {
            out.add("minecraft:" + color + "_stained_glass");
            out.add("minecraft:" + color + "_stained_glass_pane");
        }
        return List.copyOf(out);
    }

    /**
     * Generates the {@code <species>_log} + {@code <species>_wood} + their
     * stripped variants for each given wood species.
     */
    private static List<String> woodSpecies(String... species) {
        // Adds four ids per species in a fixed order. For example, oak yields minecraft:oak_log,
        // minecraft:oak_wood, minecraft:stripped_oak_log and minecraft:stripped_oak_wood. Calling
        // it with no species returns an empty list.
        List<String> out = new ArrayList<>();
        for (String s : species) {
            out.add("minecraft:" + s + "_log");
            out.add("minecraft:" + s + "_wood");
            out.add("minecraft:stripped_" + s + "_log");
            out.add("minecraft:stripped_" + s + "_wood");
        }
        return List.copyOf(out);
    }

    /** Generates {@code <species>_stem} + {@code <species>_hyphae} and their
     *  stripped variants (Nether fungi). */
    private static List<String> stemSpecies(String... species) {
        // Follows the same four-id pattern as woodSpecies but with stem and hyphae. For example,
        // crimson yields minecraft:crimson_stem, minecraft:crimson_hyphae and the two stripped
        // forms.
        List<String> out = new ArrayList<>();
        for (String s : species) {
            out.add("minecraft:" + s + "_stem");
            out.add("minecraft:" + s + "_hyphae");
            out.add("minecraft:stripped_" + s + "_stem");
            out.add("minecraft:stripped_" + s + "_hyphae");
        }
        return List.copyOf(out);
    }

    /**
     * Eight wood species at four ids each give 32, and two stem species add 8, for 40 ids, all
     * used by the logs preset with the axe.
     */
    private static final List<String> LOGS_BLOCKS = concat(
            woodSpecies("oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry"),
            stemSpecies("crimson", "warped")
    );
    private static final List<String> COBBLE_BLOCKS = List.of(
            "minecraft:cobblestone", "minecraft:mossy_cobblestone",
            "minecraft:cobblestone_stairs", "minecraft:cobblestone_slab",
            "minecraft:cobblestone_wall", "minecraft:mossy_cobblestone_stairs",
            "minecraft:mossy_cobblestone_slab", "minecraft:mossy_cobblestone_wall"
    );

    /**
     * Keeps the order of both lists, first then second, and does not remove duplicates.
     * List.copyOf returns an unmodifiable copy and throws if any element is null.
     */
    private static List<String> concat(List<String> first, List<String> second) {
        List<String> out = new ArrayList<>(first);
        out.addAll(second);
        return List.copyOf(out);
    }

    // -------- Tier amplifier maps --------
    private static final Map<String, Integer> TIER_DEEPSLATE = Map.of(
            TIER_FAST, 3, TIER_INSTANT, 9
    );
    private static final Map<String, Integer> TIER_ENDSTONE = Map.of(
            TIER_FAST, 3, TIER_INSTANT, 7
    );
    private static final Map<String, Integer> TIER_ORES = Map.of(
            TIER_FAST, 7, TIER_INSTANT, 14
    );
    private static final Map<String, Integer> TIER_LOGS = Map.of(
            TIER_FAST, 2, TIER_INSTANT, 3
    );
    private static final Map<String, Integer> TIER_COBBLE = Map.of(
            TIER_FAST, 2, TIER_INSTANT, 3
    );
    private static final Map<String, Integer> TIER_NETHER = Map.of(
            TIER_FAST, 3, TIER_INSTANT, 7
    );
    /**
     * Holds only the instant key, so a fast lookup in tierAmplifiers for the concrete preset finds
     * no entry.
     */
    private static final Map<String, Integer> TIER_CONCRETE = Map.of(
            TIER_INSTANT, 2  // no fast tier
    );
    /**
     * The glass preset pairs this map with an empty blockIds list, so glass ids reach it only
     * through sustainerIds.
     */
    private static final Map<String, Integer> TIER_GLASS = Map.of(
            TIER_FAST, 9, TIER_INSTANT, 39
    );
    private static final Map<String, Integer> TIER_NONE = Map.of();

    // -------- Catalog --------
    private static final List<Preset> PRESETS = List.of(
            new Preset("deepslate", true, PICKAXE_SHOVEL, DEEPSLATE_BLOCKS, List.of(),
                    DEFAULT_EFFICIENCY_REQUIREMENT, DEFAULT_HASTE_REQUIREMENT, DEFAULT_HASTE_AMPLIFIER,
                    DEFAULT_HASTE_DURATION, TIER_DEEPSLATE),
            new Preset("endstone", false, PICKAXE, ENDSTONE_BLOCKS, List.of(),
                    DEFAULT_EFFICIENCY_REQUIREMENT, DEFAULT_HASTE_REQUIREMENT, DEFAULT_HASTE_AMPLIFIER,
                    DEFAULT_HASTE_DURATION, TIER_ENDSTONE),
            new Preset("ores", false, PICKAXE, ORES_BLOCKS, List.of(),
                    DEFAULT_EFFICIENCY_REQUIREMENT, DEFAULT_HASTE_REQUIREMENT, DEFAULT_HASTE_AMPLIFIER,
                    DEFAULT_HASTE_DURATION, TIER_ORES),
            new Preset("logs", false, AXE, LOGS_BLOCKS, List.of(),
                    DEFAULT_EFFICIENCY_REQUIREMENT, DEFAULT_HASTE_REQUIREMENT, DEFAULT_HASTE_AMPLIFIER,
                    DEFAULT_HASTE_DURATION, TIER_LOGS),
            new Preset("cobble", false, PICKAXE, COBBLE_BLOCKS, List.of(),
                    DEFAULT_EFFICIENCY_REQUIREMENT, DEFAULT_HASTE_REQUIREMENT, DEFAULT_HASTE_AMPLIFIER,
                    DEFAULT_HASTE_DURATION, TIER_COBBLE),
            new Preset("nether", false, PICKAXE_SHOVEL, NETHER_UNLOCK_BLOCKS, NETHER_SUSTAIN_BLOCKS,
                    DEFAULT_EFFICIENCY_REQUIREMENT, DEFAULT_HASTE_REQUIREMENT, DEFAULT_HASTE_AMPLIFIER,
                    DEFAULT_HASTE_DURATION, TIER_NETHER),
            new Preset(
                    "nether_no_beacon",
                    false,
                    PICKAXE_SHOVEL,
                    NETHER_UNLOCK_BLOCKS,
                    NETHER_SUSTAIN_BLOCKS,
                    DEFAULT_EFFICIENCY_REQUIREMENT,
                    0,
                    DEFAULT_HASTE_AMPLIFIER,
                    DEFAULT_HASTE_DURATION,
                    TIER_NETHER
            ),
            new Preset("concrete", false, PICKAXE, concreteColors(), List.of(),
                    DEFAULT_EFFICIENCY_REQUIREMENT, DEFAULT_HASTE_REQUIREMENT, DEFAULT_HASTE_AMPLIFIER,
                    DEFAULT_HASTE_DURATION, TIER_CONCRETE),
            new Preset("glass", false, PICKAXE, List.of(), GLASS_SUSTAINERS,
                    DEFAULT_EFFICIENCY_REQUIREMENT, DEFAULT_HASTE_REQUIREMENT, DEFAULT_HASTE_AMPLIFIER,
                    DEFAULT_HASTE_DURATION, TIER_GLASS)
    );

    /**
     * Blocks instantiation, because the class exposes only static members.
     */
    private PresetCatalog() {}

    /**
     * Returns the shared List.of instance in declaration order, which callers cannot modify.
     */
    public static List<Preset> all() {
        return PRESETS;
    }

    /**
     * Scans the presets in order and compares names with case-sensitive equals. A null or unknown
     * name returns null rather than throwing, because equals(null) is false. The nine names are
     * distinct, so at most one preset matches.
     */
    public static Preset byName(String name) {
        for (Preset preset : PRESETS) {
            if (preset.name().equals(name)) {
                return preset;
            }
        }
        return null;
    }

    /**
     * Delegates to byName, so it has the same exact, case-sensitive matching and returns false for
     * null.
     */
    public static boolean exists(String name) {
        return byName(name) != null;
    }

    /**
     * Builds a new mutable list on each call, in catalog order starting with deepslate, so callers
     * may change it without affecting PRESETS.
     */
    public static List<String> names() {
        List<String> names = new ArrayList<>();
        for (Preset preset : PRESETS) {
            names.add(preset.name());
        }
        return names;
    }
}
