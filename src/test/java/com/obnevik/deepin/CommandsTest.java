/*
 * Runs /deepin commands through Host.run, which returns 1 when a command is done and 0 when it is
 * refused. Replies are read from the admin's chat and broadcasts from the other operator's. JUnit
 * builds a new instance per test, so each test gets its own Host, players and source. Results are
 * checked through DeepInConfig, PresetManager and the saved config file.
 */
package com.obnevik.deepin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import org.junit.jupiter.api.Test;

/** Jobs 8 to 16: /deepin reload and the preset commands, typed by an operator. */
class CommandsTest {
    private final Host host = new Host(null);
    private final ServerPlayer admin = host.miner("Admin");
    private final ServerPlayer other = host.miner("OtherOp");
    private final CommandSourceStack source = admin.createCommandSourceStack();

    private String lastReply() {
        // Replies arrive as the admin's chat messages, so the newest is the reply to the last
        // command.
        return admin.chatMessages().get(admin.chatMessages().size() - 1);
    }

    private void refused(String command, String reply) {
        // A refusal returns 0 and still sends the admin a reply.
        assertEquals(0, Host.run(source, command));
        assertEquals(reply, lastReply());
    }

    @Test
    void reloadRereadsTheFileAndTellsTheOtherOperators() throws Exception {
        java.nio.file.Files.writeString(Host.CONFIG, "{\"defaults\": {\"hasteAmplifier\": 6}}");
        // The server's source has no player, so it passes the reload gate; the other operator is
        // told once, with the absolute, normalized path.
        assertEquals(1, Host.run(host.server.createCommandSourceStack(), "deepin reload"));
        assertEquals(6, DeepInConfig.instance().hasteAmplifier());
        assertEquals(1, other.chatMessages().size());
        assertTrue(other.chatMessages().get(0).contains("DeepIn config reloaded from " + Host.CONFIG.toAbsolutePath().normalize()));
    }

    @Test
    void listsEveryPresetOnALine() {
        Host.run(source, "deepin preset nether on");
        assertEquals(1, Host.run(source, "deepin preset list"));
        List<String> lines = List.of(lastReply().split("\n"));
        // One line per preset, in PresetCatalog.names order, with nether sixth and shown on after
        // the toggle above.
        assertEquals(PresetCatalog.names().size(), lines.size());
        assertEquals("deepslate: on (2 tools, 19 blocks, tier instant)", lines.get(0));
        assertEquals("nether: on (2 tools, 24 blocks, 11 sustainers, tier custom)", lines.get(5));
    }

    @Test
    void describesOnePreset() {
        assertEquals(1, Host.run(source, "deepin preset glass"));
        String[] lines = lastReply().split("\n");
        assertEquals("glass: disabled", lines[0]);
        // Glass lists no blocks and works through sustainers only.
        assertEquals("  blocks: ", lines[2]);
        assertTrue(lines[3].startsWith("  sustainers: minecraft:glass, "));
        assertEquals("  tier: fast", lines[4]);
        assertEquals("  efficiencyRequirement: 5, hasteRequirement: 2, hasteAmplifier: 9, hasteDuration: 10", lines[5]);
        refused("deepin preset nope", "Unknown preset: nope");
    }

    @Test
    void togglesSaveReloadAndChangeTheToolConfigs() {
        Item axe = VersionBridge.itemById("minecraft:netherite_axe");
        assertEquals(1, Host.run(source, "deepin preset logs on"));
        // The toggle is written to the config file and reloaded, so the netherite axe gains one
        // tool config.
        assertTrue(Host.config().contains("\"logs\": {\n      \"enabled\": true"));
        assertEquals(1, DeepInConfig.instance().toolConfigsForItem(axe).size());
        assertEquals(1, Host.run(source, "deepin preset all off"));
        // Disabling every preset leaves no tool configs; enabling all gives one per preset.
        assertTrue(DeepInConfig.instance().tools().isEmpty());
        assertEquals(1, Host.run(source, "deepin preset all on"));
        assertEquals(PresetCatalog.names().size(), DeepInConfig.instance().tools().size());
        assertTrue(other.chatMessages().get(other.chatMessages().size() - 1)
                .contains("Enabled " + String.join(", ", PresetCatalog.names())));
    }

    @Test
    void setsNumbersWithinTheirBoundsOnly() {
        assertEquals(1, Host.run(source, "deepin preset deepslate set hasteAmplifier 255"));
        assertEquals(255, DeepInConfig.instance().firstToolConfig().hasteAmplifier());
        // The large duration is accepted, while an amplifier of 256 is one past its bound.
        assertEquals(1, Host.run(source, "deepin preset deepslate set hasteDuration 7200000"));
        refused("deepin preset deepslate set hasteAmplifier 256", "hasteAmplifier must be between 0 and 255");
        refused("deepin preset deepslate set speed 3",
                "Unknown setting \"speed\" (expected one of: " + String.join(", ", PresetManager.numericKeys()) + ")");
        // These two are expected to throw IllegalStateException from Host.run instead of replying;
        // the amplifier stays at 255 throughout.
        assertThrows(IllegalStateException.class, () -> Host.run(source, "deepin preset all set hasteDuration 3"));
        assertThrows(IllegalStateException.class, () -> Host.run(source, "deepin preset deepslate set hasteDuration -1"));
        assertEquals(255, PresetManager.status("deepslate").hasteAmplifier());
    }

    @Test
    void setsANamedTier() {
        assertEquals(1, Host.run(source, "deepin preset deepslate tier fast"));
        // The fast tier of deepslate sets hasteAmplifier 3, and the status reports the tier by
        // name.
        assertEquals(3, DeepInConfig.instance().firstToolConfig().hasteAmplifier());
        assertEquals("fast", PresetManager.status("deepslate").tier());
        // Concrete offers only the instant tier.
        refused("deepin preset concrete tier fast", "Unknown tier \"fast\" for concrete (expected one of: instant)");
    }

    @Test
    void addsAndRemovesIdsInTheOverrides() {
        // A bare id gets the minecraft namespace; adding it again in quoted form changes nothing
        // and still returns 1.
        assertEquals(1, Host.run(source, "deepin preset deepslate add block end_stone"));
        assertTrue(DeepInConfig.instance().isBlockListed(VersionBridge.blockById("minecraft:end_stone")));
        assertEquals(1, Host.run(source, "deepin preset deepslate add block \"minecraft:end_stone\""));
        assertEquals("minecraft:end_stone is already in deepslate's blocks (no change)", lastReply());
        assertEquals(1, Host.run(source, "deepin preset deepslate remove tool \"minecraft:netherite_shovel\""));
        assertEquals(List.of("minecraft:netherite_pickaxe"), PresetManager.status("deepslate").tools());
        assertEquals(1, Host.run(source, "deepin preset deepslate add tool netherite_shovel"));
        // The removal marker is dropped, so the latest change wins.
        assertEquals(List.of("minecraft:netherite_pickaxe", "minecraft:netherite_shovel"),
                PresetManager.status("deepslate").tools());
        // The re-added shovel is stored in the overrides' tools list in the saved file.
        assertTrue(Host.config().contains("\"tools\": [\n          \"minecraft:netherite_shovel\"\n        ]"));
        assertEquals(1, Host.run(source, "deepin preset glass remove sustainer obsidian"));
        // Removing an id that is absent also changes nothing and returns 1.
        assertEquals("minecraft:obsidian is not in glass's sustainers (no change)", lastReply());

        // Each malformed, unknown or '!'-prefixed id is refused with result 0.
        refused("deepin preset deepslate add block \"a:b:c\"",
                "Invalid id \"a:b:c\" (expected block/tool id like minecraft:end_stone)");
        refused("deepin preset deepslate add block no_such_block", "Unknown block id \"minecraft:no_such_block\"");
        refused("deepin preset deepslate add tool \"!obsidian\"", "Id must not start with '!'");
    }

    @Test
    void resetDropsTheOverridesAndKeepsTheFlag() {
        Host.run(source, "deepin preset ores on");
        Host.run(source, "deepin preset ores set hasteDuration 40");
        Host.run(source, "deepin preset deepslate tier fast");
        assertEquals(1, Host.run(source, "deepin preset ores reset"));
        // Reset restores the preset's default duration of 10 and keeps it enabled.
        assertEquals(10, PresetManager.status("ores").hasteDuration());
        assertTrue(PresetManager.status("ores").enabled());
        // Resetting one preset leaves another's tier change alone until all is reset.
        assertEquals(3, PresetManager.status("deepslate").hasteAmplifier());
        assertEquals(1, Host.run(source, "deepin preset all reset"));
        assertEquals(9, PresetManager.status("deepslate").hasteAmplifier());
        // With every override gone, the saved file has no overrides section.
        assertFalse(Host.config().contains("overrides"));
    }

    @Test
    void completesNamesKeysTiersAndHeldIds() {
        assertEquals(PresetCatalog.names(), Host.complete(source, "deepin preset ").subList(2, 2 + PresetCatalog.names().size()));
        // Suggestions for a preset start with list and all, then the preset names in catalog
        // order.
        assertEquals(List.of("list", "all"), Host.complete(source, "deepin preset ").subList(0, 2));
        assertEquals(List.copyOf(PresetManager.numericKeys()), Host.complete(source, "deepin preset ores set "));
        assertEquals(List.of("instant"), Host.complete(source, "deepin preset concrete tier "));
        Host.run(source, "deepin preset ores remove block coal_ore");
        List<String> held = Host.complete(source, "deepin preset ores remove block ");
        // Held block ids are offered quoted; after removing coal_ore 17 remain, and removing the
        // first of them leaves 16.
        assertEquals(17, held.size());
        assertFalse(held.contains("\"minecraft:coal_ore\""));
        assertEquals(1, Host.run(source, "deepin preset ores remove block " + held.get(0)));
        assertEquals(16, PresetManager.status("ores").blocks().size());
        // Logs holds only the netherite axe as a tool.
        assertEquals(List.of("\"minecraft:netherite_axe\""), Host.complete(source, "deepin preset logs remove tool "));
    }
}
