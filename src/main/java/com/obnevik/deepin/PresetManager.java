/*
 * Reads and edits per-preset settings kept in the loaded DeepIn config's presets section, layering
 * them over the built-in defaults from PresetCatalog. Each mutating command resolves its target
 * names and validates its input, then edits the shared JSON tree from DeepInConfig.instance() in
 * place, then saves and reloads the config. A rejected request returns a failing PresetResult
 * before any entry is created or changed. A preset's entry holds an "enabled" flag beside an
 * "overrides" object carrying numeric values and id lists, where an id prefixed with "!" removes
 * that id and a plain id adds it. status and list merge catalog defaults with these overrides to
 * report effective settings and the tier matching the amplifier.
 */
package com.obnevik.deepin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PresetManager {
    /**
     * Effective settings for one preset. tier is the tier name whose amplifier equals
     * hasteAmplifier, "custom" when tiers exist but none match, and "" when the preset defines no
     * tiers.
     */
    public record PresetStatus(
            String name,
            boolean enabled,
            int efficiencyRequirement,
            int hasteRequirement,
            int hasteAmplifier,
            int hasteDuration,
            List<String> tools,
            List<String> blocks,
            List<String> sustainers,
            String tier
    ) {
        public PresetStatus(
                String name,
                boolean enabled,
                int efficiencyRequirement,
                int hasteRequirement,
                int hasteAmplifier,
                int hasteDuration,
                List<String> tools,
                List<String> blocks
        ) {
            // The eight-argument form leaves sustainers empty and derives tier from the catalog
            // entry for name; a name the catalog does not know gives "custom".
            this(name, enabled, efficiencyRequirement, hasteRequirement, hasteAmplifier, hasteDuration, tools, blocks, List.of(), tierFor(presetForName(name), hasteAmplifier));
        }

        private static PresetCatalog.Preset presetForName(String name) {
            return PresetCatalog.byName(name);
        }

        /**
         * Follows the same rules as the outer tierFor but also accepts a null preset. For tiers
         * {low:1, high:3}, amplifier 3 gives "high" and amplifier 2 gives "custom".
         */
        private static String tierFor(PresetCatalog.Preset preset, int amp) {
            if (preset == null) return "custom";
            for (Map.Entry<String, Integer> e : preset.tierAmplifiersSafe().entrySet()) {
                if (e.getValue() == amp) return e.getKey();
            }
            return preset.tierAmplifiersSafe().isEmpty() ? "" : "custom";
        }
    }

    /**
     * ok is also true for the "no change" replies from addRemoveId, so callers cannot tell a write
     * from a no-op by this flag.
     */
    public record PresetResult(boolean ok, String message) {
        static PresetResult ok(String message) {
            return new PresetResult(true, message);
        }

        static PresetResult fail(String message) {
            return new PresetResult(false, message);
        }
    }

    private PresetManager() {
    }

    /**
     * These are the only keys setNumber accepts; numericKeys exposes the same set.
     */
    private static final Set<String> NUMERIC_KEYS = Set.of("hasteRequirement", "efficiencyRequirement", "hasteAmplifier", "hasteDuration");

    /**
     * Inclusive [min, max] per key, checked in setNumber. Every key in NUMERIC_KEYS has an entry
     * here, so the lookup there never yields null; hasteAmplifier 256 is rejected.
     */
    private static final Map<String, int[]> NUMERIC_BOUNDS = Map.of(
            "hasteDuration", new int[] {0, 7_200_000},
            "hasteAmplifier", new int[] {0, 255},
            "efficiencyRequirement", new int[] {0, 255},
            "hasteRequirement", new int[] {0, 255}
    );

    public static Set<String> numericKeys() {
        return NUMERIC_KEYS;
    }

    /**
     * Returns a fresh list with "all" first, followed by the catalog names in catalog order.
     */
    public static List<String> suggestedNames() {
        List<String> names = new ArrayList<>();
        names.add("all");
        names.addAll(PresetCatalog.names());
        return names;
    }

    /**
     * With "all", every catalog preset is switched. The flag is written directly on the entry,
     * outside "overrides", so reset leaves it in place; missing entries are created.
     */
    public static PresetResult toggle(Path configPath, String name, boolean on) {
        List<String> targets = resolveTargets(name);
        if (targets.isEmpty()) return PresetResult.fail("Unknown preset: " + name);
        JsonObject presets = presetsSection();
        if (presets == null) return PresetResult.fail("DeepIn config is not loaded");
        for (String target : targets) {
            entry(presets, target).addProperty("enabled", on);
        }
        persist(configPath);
        return PresetResult.ok((on ? "Enabled " : "Disabled ") + joined(targets));
    }

    /**
     * Checks run in the order name, key, range, loaded config, and the tree is written only after
     * all pass. For example, hasteAmplifier 300 fails the 0..255 range before anything is stored.
     */
    public static PresetResult setNumber(Path configPath, String name, String key, int value) {
        if ("all".equals(name))
            return PresetResult.fail("The 'all' target only supports on/off and reset; set numbers per preset or in the config's \"defaults\" section (which every tool config, presets included, falls back to)");
        List<String> targets = resolveTargets(name);
        if (targets.isEmpty()) return PresetResult.fail("Unknown preset: " + name);
        if (!NUMERIC_KEYS.contains(key)) return PresetResult.fail("Unknown setting \"" + key + "\" (expected one of: " + String.join(", ", NUMERIC_KEYS) + ")");
        int[] bounds = NUMERIC_BOUNDS.get(key);
        if (value < bounds[0] || value > bounds[1]) return PresetResult.fail(key + " must be between " + bounds[0] + " and " + bounds[1]);
        JsonObject presets = presetsSection();
        if (presets == null) return PresetResult.fail("DeepIn config is not loaded");
        for (String target : targets) {
            overrides(entry(presets, target)).addProperty(key, value);
        }
        persist(configPath);
        return PresetResult.ok(key + " = " + value + " on " + joined(targets));
    }

    /**
     * The tier is stored only as its amplifier through setNumber, so status later derives the tier
     * name back from hasteAmplifier.
     */
    public static PresetResult setTier(Path configPath, String name, String tier) {
        if ("all".equals(name)) return PresetResult.fail("The 'all' target only supports on/off and reset");
        PresetCatalog.Preset preset = PresetCatalog.byName(name);
        if (preset == null) return PresetResult.fail("Unknown preset: " + name);
        Map<String, Integer> tiers = preset.tierAmplifiersSafe();
        if (tiers.isEmpty()) return PresetResult.fail("Preset " + name + " has no tiers (sustainer-only)");
        Integer amp = tiers.get(tier);
        if (amp == null) return PresetResult.fail("Unknown tier \"" + tier + "\" for " + name + " (expected one of: " + String.join(", ", tiers.keySet()) + ")");
        return setNumber(configPath, name, "hasteAmplifier", amp);
    }

    /**
     * Records a per-preset change to an id list as a marker in overrides: the plain id to add it,
     * "!id" to remove it.
     */
    public static PresetResult addRemoveId(Path configPath, String name, String kind, String id, boolean remove) {
        if ("all".equals(name)) return PresetResult.fail("The 'all' target only supports on/off and reset; add/remove ids on a specific preset instead");
        List<String> targets = resolveTargets(name);
        if (targets.isEmpty()) return PresetResult.fail("Unknown preset: " + name);
        if (!kind.equals("block") && !kind.equals("tool") && !kind.equals("sustainer")) return PresetResult.fail("Unknown kind \"" + kind + "\" (expected block, sustainer or tool)");
        if (id == null || id.isEmpty()) return PresetResult.fail("Missing id");
        // '!' is reserved as the removal marker in stored overrides
        if (id.startsWith("!")) return PresetResult.fail("Id must not start with '!'");

        String normalized = normalizeId(id);
        if (normalized == null) return PresetResult.fail("Invalid id \"" + id + "\" (expected block/tool id like " + (kind.equals("tool") ? "minecraft:netherite_pickaxe" : "minecraft:end_stone") + ")");
        // Tool ids are checked against the item registry; block and sustainer ids are both checked
        // against the block registry.
        boolean exists = kind.equals("tool") ? VersionBridge.itemById(normalized) != null : VersionBridge.blockById(normalized) != null;
        if (!exists) return PresetResult.fail("Unknown " + kind + " id \"" + normalized + "\"");

        // Compares against the effective list (catalog ids with existing overrides applied), so a
        // request that changes nothing returns ok without writing or saving.
        PresetStatus status = status(name);
        List<String> effective = kind.equals("tool") ? status.tools() : (kind.equals("block") ? status.blocks() : status.sustainers());
        boolean present = effective.contains(normalized);
        if (remove && !present) return PresetResult.ok(normalized + " is not in " + name + "'s " + kind + "s (no change)");
        if (!remove && present) return PresetResult.ok(normalized + " is already in " + name + "'s " + kind + "s (no change)");

        // Sustainers are stored under "sustainerBlocks", the key status reads back for them.
        String key = kind.equals("tool") ? "tools" : (kind.equals("block") ? "blocks" : "sustainerBlocks");
        String marker = remove ? "!" + normalized : normalized;
        String opposite = remove ? normalized : "!" + normalized;
        JsonObject presets = presetsSection();
        if (presets == null) return PresetResult.fail("DeepIn config is not loaded");
        JsonObject overrides = overrides(entry(presets, name));
        JsonArray list;
        if (overrides.has(key) && overrides.get(key).isJsonArray()) {
            list = overrides.getAsJsonArray(key);
        } else {
            list = new JsonArray();
            overrides.add(key, list);
        }
        // drop the opposite marker so the latest change wins
        for (int i = list.size() - 1; i >= 0; i--) {
            // Walking from the end means removing index i does not shift elements still to be
            // visited.
            JsonElement element = list.get(i);
            if (element.isJsonPrimitive() && opposite.equals(element.getAsString())) {
                list.remove(i);
            }
        }
        // Skips duplicates. Removing minecraft:stone from ["minecraft:stone"] first drops that
        // entry and then appends the marker, leaving ["!minecraft:stone"].
        boolean stored = false;
        for (JsonElement element : list) {
            if (element.isJsonPrimitive() && marker.equals(element.getAsString())) {
                stored = true;
                break;
            }
        }
        if (!stored) list.add(marker);
        persist(configPath);
        return PresetResult.ok((remove ? "Removed " : "Added ") + kind + " " + normalized + " to " + name);
    }

    /**
     * Only the "overrides" object is removed, so an explicit "enabled" flag survives a reset.
     */
    public static PresetResult reset(Path configPath, String name) {
        List<String> targets = resolveTargets(name);
        if (targets.isEmpty()) return PresetResult.fail("Unknown preset: " + name);
        JsonObject presets = presetsSection();
        if (presets == null) return PresetResult.fail("DeepIn config is not loaded");
        for (String target : targets) {
            entry(presets, target).remove("overrides");
        }
        persist(configPath);
        return PresetResult.ok("Reset " + joined(targets) + " to defaults");
    }

    /**
     * One status per catalog preset, in catalog order. When no config is loaded, every status
     * shows catalog defaults.
     */
    public static List<PresetStatus> list() {
        List<PresetStatus> out = new ArrayList<>();
        JsonObject presets = presetsSection();
        for (PresetCatalog.Preset preset : PresetCatalog.all()) {
            out.add(status(preset, presets == null ? null : presets.getAsJsonObject(preset.name())));
        }
        return out;
    }

    /**
     * Returns null when the catalog has no preset with this name.
     */
    public static PresetStatus status(String name) {
        PresetCatalog.Preset preset = PresetCatalog.byName(name);
        if (preset == null) return null;
        JsonObject presets = presetsSection();
        return status(preset, presets == null ? null : presets.getAsJsonObject(preset.name()));
    }

    /**
     * The LinkedHashSet keeps base order and drops duplicates, and markers apply in array order so
     * a later one wins. Non-string entries are skipped. Example: base [a, b] with ["!a", "c", "a"]
     * becomes [b, c, a]. Without a usable array, base itself is returned.
     */
    public static List<String> applyIdOverrides(List<String> base, JsonObject overrides, String key) {
        if (overrides == null || !overrides.has(key) || !overrides.get(key).isJsonArray()) return base;
        // "!id" entries remove an id, plain entries add one
        Set<String> out = new LinkedHashSet<>(base);
        for (JsonElement element : overrides.getAsJsonArray(key)) {
            if (!element.isJsonPrimitive()) continue;
            String id = element.getAsString();
            if (id.startsWith("!")) {
                out.remove(id.substring(1));
            } else {
                out.add(id);
            }
        }
        return new ArrayList<>(out);
    }

    /**
     * Starts from catalog defaults. "enabled" is read from the entry itself, while numbers and id
     * lists come only from its "overrides" object.
     */
    private static PresetStatus status(PresetCatalog.Preset preset, JsonObject entry) {
        boolean enabled = preset.enabledByDefault();
        int efficiencyRequirement = preset.efficiencyRequirement();
        int hasteRequirement = preset.hasteRequirement();
        int hasteAmplifier = preset.hasteAmplifier();
        int hasteDuration = preset.hasteDuration();
        List<String> tools = preset.toolIds();
        List<String> blocks = preset.blockIds();
        List<String> sustainers = preset.sustainerIdsSafe();
        if (entry != null) {
            if (entry.has("enabled") && entry.get("enabled").isJsonPrimitive()) {
                enabled = entry.get("enabled").getAsBoolean();
            }
            if (entry.has("overrides") && entry.get("overrides").isJsonObject()) {
                JsonObject overrides = entry.getAsJsonObject("overrides");
                efficiencyRequirement = getInt(overrides, "efficiencyRequirement", efficiencyRequirement);
                hasteRequirement = getInt(overrides, "hasteRequirement", hasteRequirement);
                hasteAmplifier = getInt(overrides, "hasteAmplifier", hasteAmplifier);
                hasteDuration = getInt(overrides, "hasteDuration", hasteDuration);
                tools = applyIdOverrides(tools, overrides, "tools");
                blocks = applyIdOverrides(blocks, overrides, "blocks");
                sustainers = applyIdOverrides(sustainers, overrides, "sustainerBlocks");
            }
        }
        String tier = tierFor(preset, hasteAmplifier);
        return new PresetStatus(preset.name(), enabled, efficiencyRequirement, hasteRequirement, hasteAmplifier, hasteDuration, tools, blocks, sustainers, tier);
    }

    /**
     * Returns the first tier, in map iteration order, whose amplifier equals amp.
     */
    private static String tierFor(PresetCatalog.Preset preset, int amp) {
        for (Map.Entry<String, Integer> e : preset.tierAmplifiersSafe().entrySet()) {
            if (e.getValue() == amp) return e.getKey();
        }
        return preset.tierAmplifiersSafe().isEmpty() ? "" : "custom";
    }

    /**
     * A null or unknown name gives an empty list, which callers report as an unknown preset.
     */
    private static List<String> resolveTargets(String name) {
        if (name == null) return List.of();
        if ("all".equals(name)) return PresetCatalog.names();
        return PresetCatalog.exists(name) ? List.of(name) : List.of();
    }

    /**
     * Returns null for a rejected id. For example, "  end_stone " becomes "minecraft:end_stone",
     * while "a:b:c", ":x" and "x:" are all rejected.
     */
    private static String normalizeId(String id) {
        String value = id.trim();

        if (value.isEmpty()) return null;

        // no whitespace allowed inside an id
        for (int i = 0; i < value.length(); i++) {
            if (Character.isWhitespace(value.charAt(i))) return null;
        }

        // at most one colon, with a non-empty namespace and path around it
        int colon = value.indexOf(':');
        // An id without a colon gets the minecraft namespace and skips the colon checks below.
        if (colon < 0) return "minecraft:" + value;
        if (value.indexOf(':', colon + 1) >= 0) return null;
        if (colon == 0 || colon == value.length() - 1) return null;

        return value;
    }

    private static String joined(List<String> targets) {
        return String.join(", ", targets);
    }

    private static JsonObject presetsSection() {
        DeepInConfig config = DeepInConfig.instance();
        return config == null ? null : config.presetsSection();
    }

    /**
     * A missing entry is created and attached to presets, so edits to the returned object land in
     * the config tree.
     */
    private static JsonObject entry(JsonObject presets, String name) {
        JsonObject entry = presets.getAsJsonObject(name);

        if (entry == null) {
            entry = new JsonObject();
            presets.add(name, entry);
        }

        return entry;
    }

    /**
     * Creates and attaches an empty "overrides" object when it is absent or is not an object,
     * replacing any non-object value.
     */
    private static JsonObject overrides(JsonObject entry) {
        if (entry.has("overrides") && entry.get("overrides").isJsonObject()) return entry.getAsJsonObject("overrides");
        JsonObject overrides = new JsonObject();
        entry.add("overrides", overrides);
        return overrides;
    }

    /**
     * Falls back to defaultValue when the key is missing, is not a primitive, or getAsInt throws,
     * such as for a non-numeric string.
     */
    private static int getInt(JsonObject json, String key, int defaultValue) {
        if (json == null || !json.has(key) || !json.get(key).isJsonPrimitive()) return defaultValue;
        try {
            return json.get(key).getAsInt();
        } catch (Exception ignored) {
            return defaultValue;
        }
    }

    /**
     * Writes the edited tree to configPath and then loads it back from the same path.
     */
    private static void persist(Path configPath) {
        DeepInConfig.save(configPath);
        DeepInConfig.load(configPath);
    }
}
