/*
 * Loads, completes and saves the mod's JSON config, and turns it into tool configs and tuning
 * values. load creates a default file when none exists. read then strips comments, parses the text
 * and runs completeConfig, which fills missing sections and keys in place and rewrites the file if
 * it added anything. From the completed document, effectiveToolConfigs builds ToolConfig entries
 * from the custom tools array and then from enabled catalog presets, while Tuning reads the tuning
 * values with built-in fallbacks. The result is held in one static instance that callers fetch
 * with instance(), and the parsed document stays attached so save can write later edits back.
 */
package com.obnevik.deepin;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Holds one snapshot of the parsed config. Instances are built only by read and createDefaults,
 * which set the fields directly after construction rather than through a constructor.
 */
public final class DeepInConfig {
    /**
     * Built-in values used in three cases: when the file lacks a key, when a key cannot be read as
     * the right type, and when writing a fresh default file. Each one has a matching key in
     * DEFAULTS_KEYS or TUNING_KEYS.
     */
    private static final int DEFAULT_HASTE_DURATION = 10;
    private static final int DEFAULT_HASTE_AMPLIFIER = 9;
    private static final int DEFAULT_EFFICIENCY_REQUIREMENT = 5;
    private static final int DEFAULT_HASTE_REQUIREMENT = 2;

    private static final int DEFAULT_GRACE_DURATION_TICKS = 120;
    private static final int DEFAULT_RENEW_SKIP_TICKS = 5;
    private static final int DEFAULT_MINING_TARGET_TTL_TICKS = 40;
    private static final int DEFAULT_BEACON_SCAN_RANGE = 50;
    private static final String DEFAULT_PERMISSION_NODE_PREFIX = "deepin";
    private static final int DEFAULT_GEOMETRY_CACHE_TTL_TICKS = 4;
    private static final int DEFAULT_GEOMETRY_CACHE_EVICT_TICKS = 400;
    private static final int DEFAULT_SEARCH_COOLDOWN_TICKS = 40;
    private static final int DEFAULT_CACHE_SWEEP_INTERVAL_TICKS = 6000;
    private static final boolean DEFAULT_ACTION_BAR_FEEDBACK = false;
    private static final String DEFAULT_ACTION_BAR_ON_MESSAGE = "DeepIn: belt active";
    private static final String DEFAULT_ACTION_BAR_OFF_MESSAGE = "DeepIn: belt lost";
    private static final int DEFAULT_SUSTAIN_TIMEOUT_TICKS = 100;

    /**
     * The known-key sets only drive warnUnknownKeys. Keys outside them are logged and left in the
     * document, so a new setting needs its name added here to stop the warning.
     */
    private static final Set<String> TOP_LEVEL_KEYS = Set.of("defaults", "tools", "presets", "tuning");
    private static final Set<String> DEFAULTS_KEYS = Set.of("hasteDuration", "hasteAmplifier",
            "efficiencyRequirement", "hasteRequirement");
    private static final Set<String> TOOL_KEYS = Set.of("tool", "blocks", "sustainerBlocks",
            "efficiencyRequirement", "hasteRequirement", "hasteAmplifier", "hasteDuration");
    private static final Set<String> PRESET_KEYS = Set.of("enabled", "overrides");
    private static final Set<String> OVERRIDE_KEYS = Set.of("hasteRequirement",
            "efficiencyRequirement", "hasteAmplifier", "hasteDuration", "tools", "blocks",
            "sustainerBlocks");
    private static final Set<String> TUNING_KEYS = Set.of("graceDurationTicks", "renewSkipTicks",
            "miningTargetTtlTicks", "beaconScanRange", "permissionNodePrefix",
            "geometryCacheTtlTicks", "geometryCacheEvictTicks", "searchCooldownTicks",
            "cacheSweepIntervalTicks", "actionBarFeedback", "actionBarOnMessage",
            "actionBarOffMessage", "sustainTimeoutTicks");
    /** Tool entries missing one of these are filled in from the defaults section. */
    private static final String[] TOOL_FALLBACK_KEYS = {"efficiencyRequirement", "hasteRequirement",
            "hasteAmplifier", "hasteDuration"};

    /**
     * Set by load and replaced on every call; it stays null until load runs, which is why save
     * checks for null.
     */
    private static DeepInConfig instance;

    /**
     * Copies of the defaults section values, also passed as the fallback ladder for custom tool
     * entries.
     */
    private int hasteDuration;
    private int hasteAmplifier;
    private int efficiencyRequirement;
    private int hasteRequirement;
    /**
     * Custom tool configs come first, then enabled presets; the lookup methods scan it in this
     * order.
     */
    private List<ToolConfig> tools;
    private Tuning tuning;
    /** Parsed config document, written back by {@link #save(Path)}. */
    private JsonObject document;

    public static DeepInConfig instance() {
        return instance;
    }

    /**
     * Does not throw. A missing file is generated first. Any read or parse failure is logged and
     * replaced by createDefaults, including a top-level value that is not an object or a default
     * file that could not be written. That fallback document is not written to disk here.
     */
    public static void load(Path path) {
        // The existence check runs before writeDefaults, so a generated file then goes through the
        // same read path as a user-written one.
        boolean generated = Files.notExists(path);
        if (generated) {
            writeDefaults(path);
        }
        try {
            instance = read(path);
        } catch (Exception e) {
            DeepIn.LOGGER.error("Could not read config at {}, using defaults: {}", path, e.getMessage());
            instance = createDefaults();
        }
    }

    /**
     * These four return the defaults section values, not any tool's own ladder; per-tool values
     * come from ToolConfig.
     */
    public int hasteDuration() {
        return this.hasteDuration;
    }

    public int hasteAmplifier() {
        return this.hasteAmplifier;
    }

    public int efficiencyRequirement() {
        return this.efficiencyRequirement;
    }

    public int hasteRequirement() {
        return this.hasteRequirement;
    }

    /**
     * Returns the first config whose tool set contains the item, or null when none matches.
     * Because custom entries are listed before presets, a custom entry wins over a preset for the
     * same item.
     */
    public ToolConfig toolForItem(Item item) {
        for (ToolConfig toolConfig : this.tools) {
            if (toolConfig.tools().contains(item)) {
                return toolConfig;
            }
        }
        return null;
    }

    /**
     * Unlike toolForItem, collects every matching config in list order, and returns an empty list,
     * not null, for a null item or no match.
     */
    public List<ToolConfig> toolConfigsForItem(Item item) {
        List<ToolConfig> out = new ArrayList<>();
        if (item == null) {
            return out;
        }
        for (ToolConfig toolConfig : this.tools) {
            if (toolConfig.tools().contains(item)) {
                out.add(toolConfig);
            }
        }
        return out;
    }

    /**
     * Returns the list held by this snapshot, in custom-then-preset order.
     */
    public List<ToolConfig> tools() {
        return this.tools;
    }

    /**
     * Returns null rather than throwing when no config survived loading.
     */
    public ToolConfig firstToolConfig() {
        return this.tools.isEmpty() ? null : this.tools.get(0);
    }

    /**
     * True when the block appears in the blocks or sustainers of any config, whichever tool it
     * belongs to; a null block gives false.
     */
    public boolean isBlockListed(Block block) {
        if (block == null) {
            return false;
        }
        for (ToolConfig toolConfig : this.tools) {
            if (toolConfig.blocks().contains(block) || toolConfig.sustainers().contains(block)) {
                return true;
            }
        }
        return false;
    }

    /** The "presets" section of the config document, or null if it is missing. */
    public JsonObject presetsSection() {
        // The returned object is the one stored in the document, so edits made through it are what
        // save later writes.
        return this.document != null && this.document.has("presets")
                && this.document.get("presets").isJsonObject()
                ? this.document.getAsJsonObject("presets") : null;
    }

    /** Writes the current config document back to the config file. */
    public static void save(Path path) {
        // Writes the held document as it is. It does not rebuild tools or tuning, so edits only
        // take effect in a snapshot after the next load.
        DeepInConfig config = instance();
        if (config == null || config.document == null) {
            return;
        }
        writeConfig(path, config.document);
    }

    public Tuning tuning() {
        return this.tuning;
    }

    private static DeepInConfig read(Path path) throws Exception {
        // Comments are removed before the text reaches the JSON parser. Any rewrite by writeConfig
        // is rendered from the parsed object, so the rewritten file no longer carries those
        // comments.
        String content = stripJsonComments(Files.readString(path, StandardCharsets.UTF_8));
        try (Reader reader = new StringReader(content)) {
            // getAsJsonObject throws when the top level is not an object; the exception reaches
            // load, which then uses the built-in defaults.
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            // completeConfig edits json in place, so everything read below already includes the
            // filled-in keys; the file is rewritten only when something was added.
            if (completeConfig(json)) {
                DeepIn.LOGGER.info(
                        "Config at {} was missing entries; completing it with the defaults", path);
                writeConfig(path, json);
            }
            // After completion this section exists and is an object, so the lookup does not return
            // null here; getInt still falls back per key when a value is not a number.
            JsonObject defaults = json.getAsJsonObject("defaults");
            int defaultHasteDuration = getInt(defaults, "hasteDuration", DEFAULT_HASTE_DURATION);
            int defaultHasteAmplifier = getInt(defaults, "hasteAmplifier", DEFAULT_HASTE_AMPLIFIER);
            int defaultEfficiencyRequirement = getInt(defaults, "efficiencyRequirement",
                    DEFAULT_EFFICIENCY_REQUIREMENT);
            int defaultHasteRequirement = getInt(defaults, "hasteRequirement",
                    DEFAULT_HASTE_REQUIREMENT);
            DeepInConfig config = new DeepInConfig();
            config.hasteDuration = defaultHasteDuration;
            config.hasteAmplifier = defaultHasteAmplifier;
            config.efficiencyRequirement = defaultEfficiencyRequirement;
            config.hasteRequirement = defaultHasteRequirement;
            // Custom entries get the four defaults as their fallback ladder; presets read the
            // defaults section themselves inside effectiveToolConfigs.
            config.tools = effectiveToolConfigs(json, defaultEfficiencyRequirement,
                    defaultHasteRequirement, defaultHasteAmplifier, defaultHasteDuration);
            // After completion the tuning section is present, so the null branch only matters if
            // completion did not run.
            config.tuning = new Tuning(json.has("tuning") ? json.getAsJsonObject("tuning") : null);
            config.document = json;
            return config;
        }
    }

    /**
     * Strips {@code //} line and {@code /* ... * /} block comments outside string literals;
     * each removed comment is replaced by a single newline.
     */
    static String stripJsonComments(String content) {
        // Copies characters one at a time and tracks whether it is inside a string literal, so
        // slashes inside values such as ids or messages are kept.
        StringBuilder sb = new StringBuilder(content.length());
        boolean inString = false;
        boolean escaped = false;
        for (int i = 0; i < content.length(); i++) {
            char c = content.charAt(i);
            // Inside a string every character is copied. escaped remembers a preceding backslash,
            // so an escaped quote does not end the string, and a doubled backslash clears the flag
            // before the real closing quote.
            if (inString) {
                sb.append(c);
                if (escaped) {
                    escaped = false;
                } else if (c == '\\') {
                    escaped = true;
                } else if (c == '"') {
                    inString = false;
                }
                continue;
            }
            if (c == '"') {
                inString = true;
                sb.append(c);
                continue;
            }
            // A slash starts a comment only when another character follows; a lone trailing slash
            // is copied as is.
            if (c == '/' && i + 1 < content.length()) {
                char next = content.charAt(i + 1);
                // Line comment: skips up to the newline without consuming it, appends a newline in
                // its place, and the loop increment then steps past the original. For example, a,
                // space, two slashes, x, newline, b becomes a, space, newline, b.
                if (next == '/') {
                    while (i < content.length() && content.charAt(i) != '\n') {
                        i++;
                    }
                    sb.append('\n');
                    continue;
                }
                // Block comment: scanning starts after the opening pair and stops with i on the
                // star of the closing pair; the extra increment plus the loop increment then move
                // past the closing slash. An unterminated block comment swallows the rest of the
                // text.
                if (next == '*') {
                    i += 2;
                    while (i + 1 < content.length()
                            && (content.charAt(i) != '*' || content.charAt(i + 1) != '/')) {
                        i++;
                    }
                    i++;
                    sb.append('\n');
                    continue;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Creates parent directories first. A failure is only logged; load then fails to read the
     * missing file and falls back to createDefaults.
     */
    private static void writeDefaults(Path path) {
        try {
            if (path.getParent() != null) {
                Files.createDirectories(path.getParent());
            }
            Files.writeString(path, configText(defaultConfigJson()), StandardCharsets.UTF_8);
            DeepIn.LOGGER.info("Generated default config at {}", path);
        } catch (Exception e) {
            DeepIn.LOGGER.error("Could not write default config at {}: {}", path, e.getMessage());
        }
    }

    /**
     * Same write path as writeDefaults, used for completed and saved documents. Errors are logged,
     * and the in-memory document is unaffected.
     */
    private static void writeConfig(Path path, JsonObject json) {
        try {
            if (path.getParent() != null) {
                Files.createDirectories(path.getParent());
            }
            Files.writeString(path, configText(json), StandardCharsets.UTF_8);
        } catch (Exception e) {
            DeepIn.LOGGER.error("Could not rewrite config at {}: {}", path, e.getMessage());
        }
    }

    /**
     * Warns about unknown keys and fills missing sections and keys with their defaults.
     * Returns whether anything was added to the document.
     */
    private static boolean completeConfig(JsonObject json) {
        // Every step folds its result into changed, so the file is rewritten if any single section
        // or key was added.
        boolean changed = false;
        // Unknown top-level keys only produce a warning and stay in the document.
        warnUnknownKeys(json, "top level", TOP_LEVEL_KEYS);

        // Defaults section: fill gaps with the built-in defaults.
        JsonObject defaults;
        // A section that is absent or not an object gets a full default section; add overwrites
        // any existing non-object value under that name.
        if (json.has("defaults") && json.get("defaults").isJsonObject()) {
            defaults = json.getAsJsonObject("defaults");
        } else {
            defaults = defaultDefaultsJson();
            json.add("defaults", defaults);
            DeepIn.LOGGER.warn("Missing config section \"defaults\", adding the default values");
            changed = true;
        }
        // A key present with any value, even of the wrong type, counts as set and is left
        // untouched; reading it later falls back per key.
        warnUnknownKeys(defaults, "defaults", DEFAULTS_KEYS);
        changed |= addMissingInt(defaults, "defaults", "hasteDuration", DEFAULT_HASTE_DURATION);
        changed |= addMissingInt(defaults, "defaults", "hasteAmplifier", DEFAULT_HASTE_AMPLIFIER);
        changed |= addMissingInt(defaults, "defaults", "efficiencyRequirement",
                DEFAULT_EFFICIENCY_REQUIREMENT);
        changed |= addMissingInt(defaults, "defaults", "hasteRequirement",
                DEFAULT_HASTE_REQUIREMENT);

        // Tuning section: fill gaps with the built-in defaults.
        JsonObject tuning;
        // Same handling as the defaults section: an absent or non-object tuning value is replaced
        // whole, then each missing key is added.
        if (json.has("tuning") && json.get("tuning").isJsonObject()) {
            tuning = json.getAsJsonObject("tuning");
        } else {
            tuning = defaultTuningJson();
            json.add("tuning", tuning);
            DeepIn.LOGGER.warn("Missing config section \"tuning\", adding the default values");
            changed = true;
        }
        warnUnknownKeys(tuning, "tuning", TUNING_KEYS);
        changed |= addMissingInt(tuning, "tuning", "graceDurationTicks", DEFAULT_GRACE_DURATION_TICKS);
        changed |= addMissingInt(tuning, "tuning", "renewSkipTicks", DEFAULT_RENEW_SKIP_TICKS);
        changed |= addMissingInt(tuning, "tuning", "miningTargetTtlTicks", DEFAULT_MINING_TARGET_TTL_TICKS);
        changed |= addMissingInt(tuning, "tuning", "beaconScanRange", DEFAULT_BEACON_SCAN_RANGE);
        changed |= addMissingString(tuning, "tuning", "permissionNodePrefix", DEFAULT_PERMISSION_NODE_PREFIX);
        changed |= addMissingInt(tuning, "tuning", "geometryCacheTtlTicks", DEFAULT_GEOMETRY_CACHE_TTL_TICKS);
        changed |= addMissingInt(tuning, "tuning", "geometryCacheEvictTicks", DEFAULT_GEOMETRY_CACHE_EVICT_TICKS);
        changed |= addMissingInt(tuning, "tuning", "searchCooldownTicks", DEFAULT_SEARCH_COOLDOWN_TICKS);
        changed |= addMissingInt(tuning, "tuning", "cacheSweepIntervalTicks", DEFAULT_CACHE_SWEEP_INTERVAL_TICKS);
        changed |= addMissingBoolean(tuning, "tuning", "actionBarFeedback", DEFAULT_ACTION_BAR_FEEDBACK);
        changed |= addMissingString(tuning, "tuning", "actionBarOnMessage", DEFAULT_ACTION_BAR_ON_MESSAGE);
        changed |= addMissingString(tuning, "tuning", "actionBarOffMessage", DEFAULT_ACTION_BAR_OFF_MESSAGE);
        changed |= addMissingInt(tuning, "tuning", "sustainTimeoutTicks", DEFAULT_SUSTAIN_TIMEOUT_TICKS);

        // Tools: missing per-tool values are filled from the defaults section.
        if (json.has("tools") && json.get("tools").isJsonArray()) {
            // Each object entry gets the four ladder keys written out. The value comes from the
            // defaults section, or from the built-in default if that cannot be read. For example,
            // defaults hasteAmplifier 4 and a tool without one gives that tool an explicit 4, so
            // later edits of defaults no longer reach it. Non-object entries are skipped here and
            // again in effectiveToolConfigs.
            for (JsonElement element : json.getAsJsonArray("tools")) {
                if (!element.isJsonObject()) {
                    continue;
                }
                JsonObject tool = element.getAsJsonObject();
                warnUnknownKeys(tool, "tools[]", TOOL_KEYS);
                for (String key : TOOL_FALLBACK_KEYS) {
                    changed |= addMissingInt(tool, "tools[]", key,
                            getInt(defaults, key, getDefault(key)));
                }
            }
        } else {
            // A missing or non-array tools value becomes an empty array; presets can still supply
            // tools.
            json.add("tools", new JsonArray());
            DeepIn.LOGGER.warn("Missing config section \"tools\", adding an empty custom tool set");
            changed = true;
        }
        JsonObject presets;
        // An absent or non-object presets value is replaced by entries for every catalog preset.
        if (json.has("presets") && json.get("presets").isJsonObject()) {
            presets = json.getAsJsonObject("presets");
        } else {
            presets = defaultPresetsJson();
            json.add("presets", presets);
            DeepIn.LOGGER.warn("Missing config section \"presets\", adding the default preset set");
            changed = true;
        }
        // Walks the catalog rather than the file, so every catalog preset ends up with an entry.
        // An existing entry only gets its enabled flag added and a non-object overrides reset to
        // an empty object; its other keys are kept.
        for (PresetCatalog.Preset preset : PresetCatalog.all()) {
            JsonElement element = presets.get(preset.name());
            if (element != null && element.isJsonObject()) {
                JsonObject presetEntry = element.getAsJsonObject();
                warnUnknownKeys(presetEntry, "presets." + preset.name(), PRESET_KEYS);
                if (!presetEntry.has("enabled")) {
                    presetEntry.addProperty("enabled", preset.enabledByDefault());
                    DeepIn.LOGGER.warn("Missing preset key \"enabled\" in \"{}\", adding default ({})",
                            preset.name(), preset.enabledByDefault());
                    changed = true;
                }
                if (presetEntry.has("overrides")) {
                    if (!presetEntry.get("overrides").isJsonObject()) {
                        presetEntry.add("overrides", new JsonObject());
                        DeepIn.LOGGER.warn(
                                "Preset entry \"{}\" has a non-object \"overrides\", replacing it",
                                preset.name());
                        changed = true;
                    } else {
                        warnUnknownKeys(presetEntry.getAsJsonObject("overrides"),
                                "presets." + preset.name() + ".overrides", OVERRIDE_KEYS);
                    }
                }
            } else {
                // A missing or non-object entry is replaced by the catalog default, which holds
                // only the enabled flag.
                presets.add(preset.name(), defaultPresetJson(preset));
                DeepIn.LOGGER.warn("Missing preset entry \"{}\", adding the default state",
                        preset.name());
                changed = true;
            }
        }
        // Preset names not in the catalog are only warned about and stay in the file.
        for (String key : presets.keySet()) {
            if (!PresetCatalog.exists(key)) {
                DeepIn.LOGGER.warn(
                        "Unknown preset name \"{}\" in section \"presets\", ignored (preserved in the file)",
                        key);
            }
        }
        return changed;
    }

    /**
     * Maps one of the four ladder keys to its built-in value. The only caller passes
     * TOOL_FALLBACK_KEYS, and all four of those names are handled, so the throwing branch is not
     * reached there.
     */
    private static int getDefault(String key) {
        switch (key) {
            case "efficiencyRequirement":
                return DEFAULT_EFFICIENCY_REQUIREMENT;
            case "hasteRequirement":
                return DEFAULT_HASTE_REQUIREMENT;
            case "hasteAmplifier":
                return DEFAULT_HASTE_AMPLIFIER;
            case "hasteDuration":
                return DEFAULT_HASTE_DURATION;
            default:
                throw new IllegalArgumentException("No default for key: " + key);
        }
    }

    /**
     * Only logs; it does not remove unknown keys, so they survive rewrites of the file.
     */
    private static void warnUnknownKeys(JsonObject section, String sectionName, Set<String> knownKeys) {
        for (String key : section.keySet()) {
            if (!knownKeys.contains(key)) {
                DeepIn.LOGGER.warn("Unknown config key \"{}\" in section \"{}\", ignored", key, sectionName);
            }
        }
    }

    /**
     * Adds the key only when absent and reports whether it did; completeConfig folds that into its
     * changed flag. The type of a present key is not checked.
     */
    private static boolean addMissingInt(JsonObject section, String sectionName, String key, int defaultValue) {
        if (section.has(key)) {
            return false;
        }
        section.addProperty(key, defaultValue);
        DeepIn.LOGGER.warn("Missing config key \"{}\" in section \"{}\", adding default ({})",
                key, sectionName, defaultValue);
        return true;
    }

    /**
     * String variant of addMissingInt, with the default quoted in the log line.
     */
    private static boolean addMissingString(JsonObject section, String sectionName, String key, String defaultValue) {
        if (section.has(key)) {
            return false;
        }
        section.addProperty(key, defaultValue);
        DeepIn.LOGGER.warn("Missing config key \"{}\" in section \"{}\", adding default \"{}\"",
                key, sectionName, defaultValue);
        return true;
    }

    /**
     * Boolean variant of addMissingInt.
     */
    private static boolean addMissingBoolean(JsonObject section, String sectionName, String key, boolean defaultValue) {
        if (section.has(key)) {
            return false;
        }
        section.addProperty(key, defaultValue);
        DeepIn.LOGGER.warn("Missing config key \"{}\" in section \"{}\", adding default ({})",
                key, sectionName, defaultValue);
        return true;
    }

    /**
     * Builds a new object on each call, so the sections added to different documents are never the
     * same object.
     */
    private static JsonObject defaultDefaultsJson() {
        JsonObject json = new JsonObject();
        json.addProperty("hasteDuration", DEFAULT_HASTE_DURATION);
        json.addProperty("hasteAmplifier", DEFAULT_HASTE_AMPLIFIER);
        json.addProperty("efficiencyRequirement", DEFAULT_EFFICIENCY_REQUIREMENT);
        json.addProperty("hasteRequirement", DEFAULT_HASTE_REQUIREMENT);
        return json;
    }

    /**
     * Keep these keys in step with TUNING_KEYS and the Tuning constructor; otherwise a key is
     * added to the file but warned about as unknown, or read without ever being written.
     */
    private static JsonObject defaultTuningJson() {
        JsonObject json = new JsonObject();
        json.addProperty("graceDurationTicks", DEFAULT_GRACE_DURATION_TICKS);
        json.addProperty("renewSkipTicks", DEFAULT_RENEW_SKIP_TICKS);
        json.addProperty("miningTargetTtlTicks", DEFAULT_MINING_TARGET_TTL_TICKS);
        json.addProperty("beaconScanRange", DEFAULT_BEACON_SCAN_RANGE);
        json.addProperty("permissionNodePrefix", DEFAULT_PERMISSION_NODE_PREFIX);
        json.addProperty("geometryCacheTtlTicks", DEFAULT_GEOMETRY_CACHE_TTL_TICKS);
        json.addProperty("geometryCacheEvictTicks", DEFAULT_GEOMETRY_CACHE_EVICT_TICKS);
        json.addProperty("searchCooldownTicks", DEFAULT_SEARCH_COOLDOWN_TICKS);
        json.addProperty("cacheSweepIntervalTicks", DEFAULT_CACHE_SWEEP_INTERVAL_TICKS);
        json.addProperty("actionBarFeedback", DEFAULT_ACTION_BAR_FEEDBACK);
        json.addProperty("actionBarOnMessage", DEFAULT_ACTION_BAR_ON_MESSAGE);
        json.addProperty("actionBarOffMessage", DEFAULT_ACTION_BAR_OFF_MESSAGE);
        json.addProperty("sustainTimeoutTicks", DEFAULT_SUSTAIN_TIMEOUT_TICKS);
        return json;
    }

    /**
     * A fresh full document with no custom tools; its presets carry only the catalog's
     * enabled-by-default flags.
     */
    private static JsonObject defaultConfigJson() {
        JsonObject json = new JsonObject();
        json.add("defaults", defaultDefaultsJson());
        json.add("tools", new JsonArray());
        json.add("presets", defaultPresetsJson());
        json.add("tuning", defaultTuningJson());
        return json;
    }

    /** Renders the config document as pretty-printed JSON. */
    private static String configText(JsonObject json) {
        return new GsonBuilder().setPrettyPrinting().create().toJson(json);
    }

    /**
     * Fallback used by load when the file cannot be read. It builds a default document in memory
     * so save still has something to write, and its tools come only from presets the catalog
     * enables by default.
     */
    private static DeepInConfig createDefaults() {
        DeepInConfig config = new DeepInConfig();
        config.hasteDuration = DEFAULT_HASTE_DURATION;
        config.hasteAmplifier = DEFAULT_HASTE_AMPLIFIER;
        config.efficiencyRequirement = DEFAULT_EFFICIENCY_REQUIREMENT;
        config.hasteRequirement = DEFAULT_HASTE_REQUIREMENT;
        JsonObject json = defaultConfigJson();
        config.tools = effectiveToolConfigs(json, DEFAULT_EFFICIENCY_REQUIREMENT,
                DEFAULT_HASTE_REQUIREMENT, DEFAULT_HASTE_AMPLIFIER, DEFAULT_HASTE_DURATION);
        config.tuning = new Tuning(null);
        config.document = json;
        return config;
    }

    /** Custom tool entries come first, followed by the configs of enabled presets. */
    private static List<ToolConfig> effectiveToolConfigs(JsonObject json,
            int defaultEfficiencyRequirement, int defaultHasteRequirement,
            int defaultHasteAmplifier, int defaultHasteDuration) {
        // Order matters: toolForItem returns the first match, so custom entries added here take
        // priority over presets for the same item.
        List<ToolConfig> tools = new ArrayList<>();
        if (json.has("tools") && json.get("tools").isJsonArray()) {
            for (JsonElement element : json.getAsJsonArray("tools")) {
                if (!element.isJsonObject()) {
                    continue;
                }
                ToolConfig toolConfig = ToolConfig.fromJson(element.getAsJsonObject(),
                        defaultEfficiencyRequirement, defaultHasteRequirement,
                        defaultHasteAmplifier, defaultHasteDuration);
                // An entry is dropped when none of its tool ids resolve, or when neither its
                // blocks nor its sustainer blocks resolve to anything; unknown ids were already
                // logged during resolution.
                if (toolConfig.tools().isEmpty()) {
                    DeepIn.LOGGER.warn("Skipping tool config with unknown tool ids");
                    continue;
                }
                if (toolConfig.blocks().isEmpty() && toolConfig.sustainers().isEmpty()) {
                    DeepIn.LOGGER.warn("Skipping tool config for {}: no blocks configured",
                            toolConfig.tools());
                    continue;
                }
                tools.add(toolConfig);
            }
        }
        // Without a presets object an empty one is used, so only custom tools can result.
        JsonObject presets = json.has("presets") && json.get("presets").isJsonObject()
                ? json.getAsJsonObject("presets") : new JsonObject();
        // Catalog order decides where presets land in the list; file entries whose names are not
        // in the catalog are not read here.
        for (PresetCatalog.Preset preset : PresetCatalog.all()) {
            JsonElement element = presets.get(preset.name());
            if (element == null || !element.isJsonObject()) {
                continue;
            }
            JsonObject entry = element.getAsJsonObject();
            // A readable enabled flag decides; without one the catalog's enabledByDefault does.
            if (!getBool(entry, "enabled", preset.enabledByDefault())) {
                continue;
            }
            // Passes the defaults section, or null when it is missing or not an object; with null,
            // the catalog's ladder values are used before overrides.
            ToolConfig toolConfig = ToolConfig.fromPreset(preset, entry,
                    json.has("defaults") && json.get("defaults").isJsonObject()
                            ? json.getAsJsonObject("defaults") : null);
            if (toolConfig.tools().isEmpty()) {
                DeepIn.LOGGER.warn("Skipping preset \"{}\": no tools resolvable on this MC version",
                        preset.name());
                continue;
            }
            if (toolConfig.blocks().isEmpty() && toolConfig.sustainers().isEmpty()) {
                DeepIn.LOGGER.warn("Skipping preset \"{}\": no blocks resolvable on this MC version",
                        preset.name());
                continue;
            }
            tools.add(toolConfig);
        }
        // An empty result is still returned as a list, so lookups then find nothing instead of
        // failing.
        if (tools.isEmpty()) {
            DeepIn.LOGGER.warn("No valid tool configs found (custom or enabled presets); instamine is disabled");
        }
        return tools;
    }

    /**
     * One entry per catalog preset, each holding only its enabled flag.
     */
    private static JsonObject defaultPresetsJson() {
        JsonObject presets = new JsonObject();
        for (PresetCatalog.Preset preset : PresetCatalog.all()) {
            presets.add(preset.name(), defaultPresetJson(preset));
        }
        return presets;
    }

    /** Only the enabled flag is written; tools, blocks, and ladder values come from {@link PresetCatalog}. */
    private static JsonObject defaultPresetJson(PresetCatalog.Preset preset) {
        JsonObject entry = new JsonObject();
        entry.addProperty("enabled", preset.enabledByDefault());
        return entry;
    }

    /**
     * Unknown ids are logged by resolveBlock and dropped. The LinkedHashSet removes duplicates and
     * keeps the first-listed order.
     */
    private static Set<Block> resolveBlocks(List<String> ids) {
        Set<Block> blocks = new LinkedHashSet<>();
        for (String id : ids) {
            Block block = resolveBlock(id);
            if (block != null) {
                blocks.add(block);
            }
        }
        return blocks;
    }

    /**
     * Same as resolveBlocks, for items.
     */
    private static Set<Item> resolveItems(List<String> ids) {
        Set<Item> items = new LinkedHashSet<>();
        for (String id : ids) {
            Item item = resolveItem(id);
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Falls back for a null section, a missing key or a non-primitive value. Gson parses a
     * non-boolean primitive as text, so only the word true, in any case, gives true; a value such
     * as yes or 1 gives false rather than the default.
     */
    private static boolean getBool(JsonObject json, String key, boolean defaultValue) {
        if (json == null || !json.has(key) || !json.get(key).isJsonPrimitive()) {
            return defaultValue;
        }
        try {
            return json.get(key).getAsBoolean();
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Tolerates a null section, so callers can pass optional sections directly. A value that Gson
     * cannot turn into an int, such as a word, an object or JSON null, yields the default.
     */
    private static int getInt(JsonObject json, String key, int defaultValue) {
        if (json == null || !json.has(key)) {
            return defaultValue;
        }
        try {
            return json.get(key).getAsInt();
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * An empty string counts as absent, so an empty permissionNodePrefix reads as the built-in
     * prefix. A number or boolean primitive is returned as its text.
     */
    private static String getString(JsonObject json, String key, String defaultValue) {
        if (json == null || !json.has(key) || !json.get(key).isJsonPrimitive()) {
            return defaultValue;
        }
        try {
            String value = json.get(key).getAsString();
            return value == null || value.isEmpty() ? defaultValue : value;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * The lookup goes through VersionBridge. A null result is logged with the id and passed on, so
     * callers can drop it.
     */
    private static Item resolveItem(String id) {
        Item item = VersionBridge.itemById(id);
        if (item == null) {
            DeepIn.LOGGER.warn("Unknown item id in config: {}", id);
        }
        return item;
    }

    /**
     * Only primitives are looked up; an array, object or JSON null yields null without a warning.
     */
    private static Item resolveItem(JsonElement element) {
        return element != null && element.isJsonPrimitive() ? resolveItem(element.getAsString()) : null;
    }

    private static Block resolveBlock(JsonElement element) {
        return element != null && element.isJsonPrimitive() ? resolveBlock(element.getAsString()) : null;
    }

    /**
     * Block counterpart of resolveItem: logs an unresolved id and returns null.
     */
    private static Block resolveBlock(String id) {
        Block block = VersionBridge.blockById(id);
        if (block == null) {
            DeepIn.LOGGER.warn("Unknown block id in config: {}", id);
        }
        return block;
    }

    /**
     * One tool group: the items that trigger it, the blocks it applies to, the sustainer blocks,
     * and its own four ladder values. Built only by fromJson and fromPreset; the sets are stored
     * and returned as given.
     */
    public static final class ToolConfig {
        private final Set<Item> tools;
        private final Set<Block> blocks;
        private final Set<Block> sustainers;
        private final int efficiencyRequirement;
        private final int hasteRequirement;
        private final int hasteAmplifier;
        private final int hasteDuration;

        private ToolConfig(Set<Item> tools, Set<Block> blocks, Set<Block> sustainers,
                int efficiencyRequirement, int hasteRequirement, int hasteAmplifier, int hasteDuration) {
            this.tools = tools;
            this.blocks = blocks;
            this.sustainers = sustainers;
            this.efficiencyRequirement = efficiencyRequirement;
            this.hasteRequirement = hasteRequirement;
            this.hasteAmplifier = hasteAmplifier;
            this.hasteDuration = hasteDuration;
        }

        /**
         * tool may be a single id or an array of ids. blocks and sustainerBlocks are read with
         * getAsJsonArray, so a non-array value there throws out of read, and load falls back to
         * the built-in defaults. Missing ladder values fall back to the passed defaults, which
         * completeConfig has usually already written into the entry.
         */
        static ToolConfig fromJson(JsonObject json, int defaultEfficiencyRequirement,
                int defaultHasteRequirement, int defaultHasteAmplifier, int defaultHasteDuration) {
            Set<Item> tools = new LinkedHashSet<>();
            if (json.has("tool")) {
                JsonElement toolElement = json.get("tool");
                if (toolElement.isJsonArray()) {
                    for (JsonElement element : toolElement.getAsJsonArray()) {
                        Item item = resolveItem(element);
                        if (item != null) {
                            tools.add(item);
                        }
                    }
                } else {
                    Item item = resolveItem(toolElement);
                    if (item != null) {
                        tools.add(item);
                    }
                }
            }
            Set<Block> blocks = new LinkedHashSet<>();
            if (json.has("blocks")) {
                for (JsonElement element : json.getAsJsonArray("blocks")) {
                    Block block = resolveBlock(element);
                    if (block != null) {
                        blocks.add(block);
                    }
                }
            }
            Set<Block> sustainers = new LinkedHashSet<>();
            if (json.has("sustainerBlocks")) {
                for (JsonElement element : json.getAsJsonArray("sustainerBlocks")) {
                    Block block = resolveBlock(element);
                    if (block != null) {
                        sustainers.add(block);
                    }
                }
            }
            return new ToolConfig(tools, blocks, sustainers,
                    getInt(json, "efficiencyRequirement", defaultEfficiencyRequirement),
                    getInt(json, "hasteRequirement", defaultHasteRequirement),
                    getInt(json, "hasteAmplifier", defaultHasteAmplifier),
                    getInt(json, "hasteDuration", defaultHasteDuration));
        }

        /**
         * Resolves an enabled catalog preset; {@code defaults} ladder values override the
         * catalog ladder as a layer before the preset's own overrides.
         */
        static ToolConfig fromPreset(PresetCatalog.Preset preset, JsonObject entry,
                JsonObject defaults) {
            // Example of the layering: a defaults hasteAmplifier of 9 and an overrides
            // hasteAmplifier of 2 give 2; with no override the result is 9, whatever the catalog
            // holds. Because completeConfig fills the defaults section, the catalog values show
            // through mainly when defaults is null or a value in it is unreadable.
            int efficiencyRequirement = getInt(defaults, "efficiencyRequirement",
                    preset.efficiencyRequirement());
            int hasteRequirement = getInt(defaults, "hasteRequirement",
                    preset.hasteRequirement());
            int hasteAmplifier = getInt(defaults, "hasteAmplifier", preset.hasteAmplifier());
            int hasteDuration = getInt(defaults, "hasteDuration", preset.hasteDuration());
            List<String> toolIds = preset.toolIds();
            List<String> blockIds = preset.blockIds();
            List<String> sustainerIds = preset.sustainerIdsSafe();
            // A non-object overrides value is ignored here and the layered ladder values stand as
            // they are.
            if (entry.has("overrides") && entry.get("overrides").isJsonObject()) {
                JsonObject overrides = entry.getAsJsonObject("overrides");
                efficiencyRequirement = getInt(overrides, "efficiencyRequirement",
                        efficiencyRequirement);
                hasteRequirement = getInt(overrides, "hasteRequirement", hasteRequirement);
                hasteAmplifier = getInt(overrides, "hasteAmplifier", hasteAmplifier);
                hasteDuration = getInt(overrides, "hasteDuration", hasteDuration);
                // The id lists are adjusted by PresetManager.applyIdOverrides using the tools,
                // blocks and sustainerBlocks keys of overrides; ids are resolved to items and
                // blocks only afterwards, so overridden ids go through the same lookup and
                // logging.
                toolIds = PresetManager.applyIdOverrides(toolIds, overrides, "tools");
                blockIds = PresetManager.applyIdOverrides(blockIds, overrides, "blocks");
                sustainerIds = PresetManager.applyIdOverrides(sustainerIds, overrides,
                        "sustainerBlocks");
            }
            // Unresolvable ids are dropped here; effectiveToolConfigs then skips the preset if its
            // tools or all its blocks came out empty.
            return new ToolConfig(resolveItems(toolIds), resolveBlocks(blockIds),
                    resolveBlocks(sustainerIds), efficiencyRequirement, hasteRequirement,
                    hasteAmplifier, hasteDuration);
        }

        public Set<Item> tools() {
            return this.tools;
        }

        public Set<Block> blocks() {
            return this.blocks;
        }

        public Set<Block> sustainers() {
            return this.sustainers;
        }

        public int efficiencyRequirement() {
            return this.efficiencyRequirement;
        }

        public int hasteRequirement() {
            return this.hasteRequirement;
        }

        public int hasteAmplifier() {
            return this.hasteAmplifier;
        }

        public int hasteDuration() {
            return this.hasteDuration;
        }
    }

    /**
     * Read-only snapshot of the tuning section. Each value is read once in the constructor with
     * its built-in default; a null section gives all defaults, which createDefaults relies on.
     */
    public static final class Tuning {
        private final int graceDurationTicks;
        private final int renewSkipTicks;
        private final int miningTargetTtlTicks;
        private final int beaconScanRange;
        private final String permissionNodePrefix;
        private final int geometryCacheTtlTicks;
        private final int geometryCacheEvictTicks;
        private final int searchCooldownTicks;
        private final int cacheSweepIntervalTicks;
        private final boolean actionBarFeedback;
        private final String actionBarOnMessage;
        private final String actionBarOffMessage;
        private final int sustainTimeoutTicks;

        /**
         * An unreadable value falls back per key, with only a missing key ever written back, and
         * that happens in completeConfig, not here.
         */
        Tuning(JsonObject json) {
            this.graceDurationTicks = getInt(json, "graceDurationTicks", DEFAULT_GRACE_DURATION_TICKS);
            this.renewSkipTicks = getInt(json, "renewSkipTicks", DEFAULT_RENEW_SKIP_TICKS);
            this.miningTargetTtlTicks = getInt(json, "miningTargetTtlTicks", DEFAULT_MINING_TARGET_TTL_TICKS);
            this.beaconScanRange = getInt(json, "beaconScanRange", DEFAULT_BEACON_SCAN_RANGE);
            // An empty prefix in the file falls back to the built-in one through getString.
            this.permissionNodePrefix = getString(json, "permissionNodePrefix", DEFAULT_PERMISSION_NODE_PREFIX);
            this.geometryCacheTtlTicks = getInt(json, "geometryCacheTtlTicks", DEFAULT_GEOMETRY_CACHE_TTL_TICKS);
            this.geometryCacheEvictTicks = getInt(json, "geometryCacheEvictTicks", DEFAULT_GEOMETRY_CACHE_EVICT_TICKS);
            this.searchCooldownTicks = getInt(json, "searchCooldownTicks", DEFAULT_SEARCH_COOLDOWN_TICKS);
            this.cacheSweepIntervalTicks = getInt(json, "cacheSweepIntervalTicks", DEFAULT_CACHE_SWEEP_INTERVAL_TICKS);
            // Unlike the other values, a non-boolean primitive here reads as false rather than as
            // the default, because getBool lets Gson parse it as text.
            this.actionBarFeedback = getBool(json, "actionBarFeedback", DEFAULT_ACTION_BAR_FEEDBACK);
            this.actionBarOnMessage = getString(json, "actionBarOnMessage", DEFAULT_ACTION_BAR_ON_MESSAGE);
            this.actionBarOffMessage = getString(json, "actionBarOffMessage", DEFAULT_ACTION_BAR_OFF_MESSAGE);
            // A non-numeric value falls back to the built-in timeout, as with every other int in
            // this section.
            this.sustainTimeoutTicks = getInt(json, "sustainTimeoutTicks", DEFAULT_SUSTAIN_TIMEOUT_TICKS);
        }

        public int graceDurationTicks() {
            return this.graceDurationTicks;
        }

        public int renewSkipTicks() {
            return this.renewSkipTicks;
        }

        public int miningTargetTtlTicks() {
            return this.miningTargetTtlTicks;
        }

        public int beaconScanRange() {
            return this.beaconScanRange;
        }

        public String permissionNodePrefix() {
            return this.permissionNodePrefix;
        }

        public int geometryCacheTtlTicks() {
            return this.geometryCacheTtlTicks;
        }

        public int geometryCacheEvictTicks() {
            return this.geometryCacheEvictTicks;
        }

        public int searchCooldownTicks() {
            return this.searchCooldownTicks;
        }

        public int cacheSweepIntervalTicks() {
            return this.cacheSweepIntervalTicks;
        }

        public boolean actionBarFeedback() {
            return this.actionBarFeedback;
        }

        public String actionBarOnMessage() {
            return this.actionBarOnMessage;
        }

        public String actionBarOffMessage() {
            return this.actionBarOffMessage;
        }

        public int sustainTimeoutTicks() {
            return this.sustainTimeoutTicks;
        }
    }
}
