/*
 * Exercises how DeepInConfig is produced and read: the file written on a first start, lenient
 * parsing that fills gaps while keeping unknown keys, a broken file that is left untouched, and
 * custom tool entries placed ahead of the presets. Each test builds a Host, which writes or
 * deletes the config file and loads it. The test then inspects DeepInConfig.instance() or reads
 * the rewritten file back through Host.config(). Host's static setup runs only once, so
 * Host.GENERATED is always the output of a start with no file.
 */
package com.obnevik.deepin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import architectury_inject_deepin_common_b4a50b8112944411ba6c82d220cd11cc_8166a9f83ba8a6628d5d10652abe0796037389cb6e161d9cb8a3c09655b762ffdeepincommon31112111devjar.PlatformMethods;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import org.junit.jupiter.api.Test;

/** Jobs 1, 2 and 18: the start, the config file and the platform. */
class ConfigTest {

    @Test
    void theStartGeneratesTheDefaultsAndRegistersTheMod() {
        // GENERATED comes from the DeepInForge construction in Host's static block, so it reflects
        // a start with no file, not the Host built below.
        JsonObject generated = JsonParser.parseString(Host.GENERATED).getAsJsonObject();
        assertEquals(9, generated.getAsJsonObject("defaults").get("hasteAmplifier").getAsInt());
        assertEquals(0, generated.getAsJsonArray("tools").size());
        // Every catalogued preset must appear under presets with enabled equal to its
        // enabledByDefault, so adding a preset changes the generated file.
        for (PresetCatalog.Preset preset : PresetCatalog.all()) {
            assertEquals(preset.enabledByDefault(),
                    generated.getAsJsonObject("presets").getAsJsonObject(preset.name()).get("enabled").getAsBoolean());
        }
        assertEquals(100, generated.getAsJsonObject("tuning").get("sustainTimeoutTicks").getAsInt());

        Host host = new Host(null);
        CommandSourceStack console = host.server.createCommandSourceStack();
        assertEquals(1, Host.run(console, "deepin preset list"));
        ServerPlayer player = host.miner("Start");
        host.click(player, "deepslate");
        host.tick(1);
        // The default hasteAmplifier of 9 replaces the beacon's Haste II after one tick of mining
        // deepslate beside the beacon.
        assertEquals(9, Host.haste(player));
        assertEquals("forge", PlatformMethods.getCurrentTarget());
    }

    @Test
    void commentsAreAllowedAndMissingKeysAreAddedWhileUnknownOnesStay() {
        // The second // sits inside a JSON string, so it must be kept as text while the real line
        // and block comments are skipped.
        new Host("""
                // a comment
                {"defaults": {"hasteAmplifier": 3 /* block */, "extra": 1},
                 "tuning": {"actionBarOnMessage": "on // not a comment"}}
                """);
        DeepInConfig config = DeepInConfig.instance();
        assertEquals(3, config.hasteAmplifier());
        assertEquals(3, config.firstToolConfig().hasteAmplifier());
        assertEquals("on // not a comment", config.tuning().actionBarOnMessage());
        JsonObject written = JsonParser.parseString(Host.config()).getAsJsonObject();
        assertEquals(1, written.getAsJsonObject("defaults").get("extra").getAsInt());
        // searchCooldownTicks was missing from tuning and is written back with 40, while the
        // unknown extra key stays in defaults.
        assertEquals(40, written.getAsJsonObject("tuning").get("searchCooldownTicks").getAsInt());
        assertTrue(written.getAsJsonObject("presets").has("glass"));
    }

    @Test
    void aBrokenFileIsLeftAloneAndTheDefaultsAreUsed() {
        new Host("{\"defaults\": ");
        // The unparsable text is not overwritten, and the instance falls back to amplifier 9 and
        // the single tool configuration of the defaults.
        assertEquals("{\"defaults\": ", Host.config());
        assertEquals(9, DeepInConfig.instance().hasteAmplifier());
        assertEquals(1, DeepInConfig.instance().tools().size());
    }

    @Test
    void customToolsComeBeforeThePresets() {
        new Host("""
                {"tools": [
                  {"tool": "minecraft:netherite_pickaxe", "blocks": ["minecraft:obsidian"], "hasteAmplifier": 4},
                  {"tool": ["minecraft:netherite_axe", "minecraft:no_such_axe"], "blocks": [],
                   "sustainerBlocks": ["minecraft:oak_log"]},
                  {"tool": "minecraft:no_such_tool", "blocks": ["minecraft:stone"]},
                  {"tool": "minecraft:netherite_shovel", "blocks": ["minecraft:no_such_block"]}]}
                """);
        DeepInConfig config = DeepInConfig.instance();
        Item pickaxe = VersionBridge.itemById("minecraft:netherite_pickaxe");
        List<DeepInConfig.ToolConfig> configs = config.toolConfigsForItem(pickaxe);
        // Two configurations match the pickaxe: its own entry first, then the preset that lists
        // deepslate.
        assertEquals(2, configs.size());
        assertEquals(4, configs.get(0).hasteAmplifier());
        assertEquals(5, configs.get(0).efficiencyRequirement());
        assertTrue(configs.get(1).blocks().contains(VersionBridge.blockById("minecraft:deepslate")));
        DeepInConfig.ToolConfig axe = config.tools().get(1);
        assertEquals(1, axe.tools().size());
        assertTrue(axe.sustainers().contains(VersionBridge.blockById("minecraft:oak_log")));
        // Four entries yield only two custom tools plus one preset: the entry whose only tool is
        // unknown and the one whose only block is unknown are both dropped, which is also why
        // stone is not listed.
        assertEquals(3, config.tools().size());
        assertFalse(config.isBlockListed(VersionBridge.blockById("minecraft:stone")));
        assertTrue(Host.config().contains("\"hasteDuration\": 10"), "tool entries were not completed");
    }
}
