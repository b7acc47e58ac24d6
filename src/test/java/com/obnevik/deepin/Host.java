/*
 * Drives the mod the way the game would, through Forge event buses and a command dispatcher, on a
 * new server, level and Haste beacon for each Host. The static block runs once per JVM: it deletes
 * the config, constructs DeepInForge, keeps the file it wrote as GENERATED and registers the
 * commands into DISPATCHER, which every test shares. Each constructor then posts a server stop,
 * writes or deletes the config and loads it, so a test sees only its own config text. The helper
 * methods post the click, break, login and tick events that the tests assert on.
 */
package com.obnevik.deepin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.obnevik.deepin.forge.DeepInForge;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.entity.BeaconBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent.LeftClickBlock;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

/**
 * Test host: constructs DeepInForge once per run, as Forge does, and plays the game's part on a
 * fresh overworld for each test: a power-4 Haste/Haste beacon at 0 64 0 with a clear beam.
 */
final class Host {
    static final Path CONFIG;
    /** The file DeepInForge generated at its start, in a game folder with no config. */
    static final String GENERATED;
    static final CommandDispatcher<CommandSourceStack> DISPATCHER = new CommandDispatcher<>();

    static {
        try {
            // The path rests on the fml.gameDir system property, which the test run must set;
            // without it Path.of is given null and Host fails to initialise.
            CONFIG = Path.of(System.getProperty("fml.gameDir"), "config", "deepin.json");
            // Deleting first makes the DeepInForge start below find no config, so the file it
            // writes is the generated default.
            Files.deleteIfExists(CONFIG);
            new DeepInForge();
            GENERATED = Files.readString(CONFIG);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Posted once, after construction, so the commands land in the shared DISPATCHER a single
        // time and every later Host reuses them.
        RegisterCommandsEvent.BUS.post(new RegisterCommandsEvent(DISPATCHER));
    }

    static final BlockPos BEACON = new BlockPos(0, 64, 0);
    /**
     * TARGET is three blocks east of the beacon and STAND two, so the player stands between the
     * beacon and the block being mined.
     */
    static final BlockPos TARGET = new BlockPos(3, 64, 0);
    static final BlockPos STAND = new BlockPos(2, 64, 0);

    final MinecraftServer server = new MinecraftServer();
    final ServerLevel level = new ServerLevel(server,
            ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld")), 100);
    final BeaconBlockEntity beacon = new BeaconBlockEntity(BEACON);

    /** A clean start on this config text; null for the generated defaults. */
    Host(String config) {
        // Stopping first drops the per-player state an earlier Host left behind, as LifecycleTest
        // shows for mining targets.
        ServerStoppingEvent.BUS.post(new ServerStoppingEvent(server));
        try {
            if (config == null) Files.deleteIfExists(CONFIG);
            else Files.writeString(CONFIG, config);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Loading after the file change is what gives each Host its own configuration.
        DeepInConfig.load(CONFIG);
        level.setBlockAndUpdate(BEACON, state("beacon"));
        beacon.setLevels(4);
        // Power 4 with Haste in both slots is the Haste/Haste beacon described on the class.
        beacon.setEffects(MobEffects.HASTE, MobEffects.HASTE);
        level.setBlockEntity(beacon);
    }

    static BlockState state(String path) {
        // orElseThrow turns an unknown path into an exception, so a mistyped block name fails the
        // test at once.
        return BuiltInRegistries.BLOCK.get(Identifier.withDefaultNamespace(path)).orElseThrow().value().defaultBlockState();
    }

    static ItemStack tool(String path, int efficiency) {
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(Identifier.withDefaultNamespace(path)).orElseThrow().value());
        // An efficiency of 0 leaves the tool unenchanted, which PermissionsTest uses for the
        // enchantment bypass.
        if (efficiency > 0) stack.enchant(Enchantments.EFFICIENCY, efficiency);
        return stack;
    }

    /** An operator beside the beacon, holding a netherite pickaxe with Efficiency V and the beacon's Haste II. */
    ServerPlayer miner(String name) {
        ServerPlayer player = new ServerPlayer(name, level, STAND);
        player.setPermissionLevel(4);
        player.setMainHandItem(tool("netherite_pickaxe", 5));
        // Amplifier 1 is Haste II; Host.haste reports 1 for it, and 9 under the default config
        // once the mod's belt replaces it.
        player.addEffect(new MobEffectInstance(MobEffects.HASTE, 10_000, 1, true, true, true));
        return player;
    }

    void login(ServerPlayer player) {
        PlayerEvent.PlayerLoggedInEvent.BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Puts the block at TARGET and starts mining it. */
    void click(ServerPlayer player, String block) {
        level.setBlockAndUpdate(TARGET, state(block));
        // START is the action of the first left click, the one that begins mining.
        LeftClickBlock.BUS.post(new LeftClickBlock(player, level, TARGET, LeftClickBlock.Action.START));
    }

    /** Whether the break of the block at TARGET was let through. */
    boolean breaks(ServerPlayer player) {
        // post returns the event, and a cancelled break means the mod refused it.
        return !BlockEvent.BreakEvent.BUS.post(
                new BlockEvent.BreakEvent(level, TARGET, level.getBlockState(TARGET), player)).isCanceled();
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tickServer();
    }

    static int haste(ServerPlayer player) {
        MobEffectInstance haste = player.getEffect(MobEffects.HASTE);
        // -1 stands for no Haste at all, distinct from amplifier 0.
        return haste == null ? -1 : haste.getAmplifier();
    }

    /** The command's result; a refused parse throws. */
    static int run(CommandSourceStack source, String command) {
        try {
            return DISPATCHER.execute(command, source);
        } catch (CommandSyntaxException e) {
            // A syntax error, including a command whose node the source may not use, becomes
            // IllegalStateException, which the tests expect with assertThrows.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    static List<String> complete(CommandSourceStack source, String input) {
        // join waits for the suggestions; nodes the source may not use are left out.
        return DISPATCHER.getCompletionSuggestions(DISPATCHER.parse(input, source)).join()
                .getList().stream().map(Suggestion::getText).toList();
    }

    static String config() {
        try {
            return Files.readString(CONFIG);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
