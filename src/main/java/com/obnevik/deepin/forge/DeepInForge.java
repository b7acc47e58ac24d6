/*
 * Loads the JSON config from the Forge config directory, calls DeepIn.init, then registers server
 * events and the /deepin command through ForgeEventHooks. Event handlers narrow events to server
 * levels and server players before passing player UUIDs, dimensions, positions and blocks to
 * BeaconCache, BeltGuard and MainListener. The reload subcommand reads the same CONFIG_PATH again,
 * refreshes the permissions API and revalidates online players, so a config change takes effect
 * without a restart.
 */
package com.obnevik.deepin.forge;

import com.mojang.brigadier.Command;
import com.obnevik.deepin.BeaconCache;
import com.obnevik.deepin.BeltGuard;
import com.obnevik.deepin.DeepIn;
import com.obnevik.deepin.DeepInCommands;
import com.obnevik.deepin.DeepInConfig;
import com.obnevik.deepin.MainListener;
import com.obnevik.deepin.PermissionsBridge;

import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

/** Forge mod entrypoint for DeepIn. */
@Mod("deepin")
public final class DeepInForge {

    /**
     * Resolved once when the class loads, so startup, the reload subcommand and the preset
     * subcommand all use the same file.
     */
    private static final Path CONFIG_PATH = FMLPaths.CONFIGDIR.get().resolve("deepin.json");

    public DeepInForge() {
        // Config must be loaded before any event handler is registered.
        DeepInConfig.load(CONFIG_PATH);

        // Runs after the config is loaded and before any listener or command is registered.
        DeepIn.init();
        registerEvents();
        registerCommands();
    }

    private static void registerCommands() {
        // The requires predicate sits on the root literal, so it gates both the reload and preset
        // subcommands.
        ForgeEventHooks.onRegisterCommands(event ->
            event.getDispatcher().register(Commands.literal("deepin")
                .requires(PermissionsBridge::reloadAllowed)
                .then(Commands.literal("reload")
                    .executes(context -> {
                        CommandSourceStack source = context.getSource();
                        // The file is read first, so the permission refresh and the player
                        // revalidation both run after the new config is in place.
                        DeepInConfig.load(CONFIG_PATH);
                        PermissionsBridge.refreshApi();
                        BeaconCache.revalidateOnlinePlayers(source.getServer());
                        // The true flag lets the reply also be broadcast to other operators, not
                        // only to the sender.
                        source.sendSuccess(
                            () -> Component.literal("DeepIn config reloaded from " + CONFIG_PATH),
                            true
                        );
                        // Brigadier treats this int as the command result; SINGLE_SUCCESS marks one
                        // successful run.
                        return Command.SINGLE_SUCCESS;
                    })
                )
                .then(DeepInCommands.presetCommand(CONFIG_PATH))));
    }

    private static void registerEvents() {
        ForgeEventHooks.onServerTickPost(BeaconCache::onGlobalTick);
        ForgeEventHooks.onLevelTickPre(MainListener::onLevelTick);
        ForgeEventHooks.onServerStopping(BeaconCache::onServerStopping);

        ForgeEventHooks.onMiningStart(event -> {
            // Client-side levels and non-server entities return here, so only server-side mining
            // is recorded.
            if (!(event.getLevel() instanceof ServerLevel level)) return;
            if (!(event.getEntity() instanceof ServerPlayer player)) return;
            // The block is read from the level at the clicked position, because the left-click
            // event carries only a position.
            BeaconCache.recordMiningTarget(player.getUUID(), level.dimension(), level.getBlockState(event.getPos()).getBlock());
        });

        ForgeEventHooks.onBlockBreak(event -> {
            if (!(event.getLevel() instanceof ServerLevel level)) return;
            if (!(event.getPlayer() instanceof ServerPlayer player)) return;
            // A cancelled break is followed by a block update so the client sees the block again.
            if (BeltGuard.shouldCancelBreak(player, level, event.getPos(), event.getState())) {
                cancelForgeEvent(event);
                level.sendBlockUpdated(event.getPos(), event.getState(), event.getState(), Block.UPDATE_ALL);
                return;
            }
            // Reached only when BeltGuard allowed the break; the block comes from the event's
            // state.
            BeaconCache.recordMiningTarget(player.getUUID(), level.dimension(), event.getState().getBlock());
        });

        ForgeEventHooks.onLevelUnload(level -> BeaconCache.onDimensionUnload(level.dimension()));
        ForgeEventHooks.onPlayerLoggedOut(BeaconCache::onPlayerQuit);
        ForgeEventHooks.onPlayerLoggedIn(MainListener::onPlayerJoined);
    }

    // Cancels via reflection, trying both the "setCanceled" and "setCancelled" spellings.
    private static void cancelForgeEvent(Object event) {
        // Any exception from the first spelling, whether it is missing or fails, leads to the
        // second attempt; exceptions from the second attempt are swallowed.
        try {
            java.lang.reflect.Method m = event.getClass().getMethod("setCanceled", boolean.class);
            m.invoke(event, true);
        } catch (Exception ignored) {
            try {
                java.lang.reflect.Method m = event.getClass().getMethod("setCancelled", boolean.class);
                m.invoke(event, true);
            } catch (Exception ignored2) {}
        }
    }
}
