/*
 * Each method adds a lambda to a Forge event's BUS and adapts the event to the caller's handler.
 * Where the caller needs no event data it receives a plain Runnable or a ServerLevel or
 * ServerPlayer. Filtering is done here: level and player hooks fire only for server-side
 * instances, and left-clicks fire only for the START action.
 */
package com.obnevik.deepin.forge;

import java.util.function.Consumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

/**
 * Thin wrappers that register Forge event listeners.
 */
public final class ForgeEventHooks {

    /**
     * Holds only static methods, so the private constructor blocks instantiation.
     */
    private ForgeEventHooks() {}

    public static void onRegisterCommands(Consumer<RegisterCommandsEvent> handler) {
        RegisterCommandsEvent.BUS.addListener(handler::accept);
    }

    public static void onServerTickPost(Runnable handler) {
        // The Post phase runs after the server tick body, and the event object is dropped because
        // the handler takes no arguments.
        TickEvent.ServerTickEvent.Post.BUS.addListener(event -> handler.run());
    }

    public static void onLevelTickPre(Consumer<ServerLevel> handler) {
        // The Pre phase runs before each level ticks; client levels never reach the handler.
        TickEvent.LevelTickEvent.Pre.BUS.addListener(event -> {
            if (event.level() instanceof ServerLevel level) {
                handler.accept(level);
            }
        });
    }

    public static void onServerStopping(Runnable handler) {
        ServerStoppingEvent.BUS.addListener(event -> handler.run());
    }

    public static void onMiningStart(Consumer<PlayerInteractEvent.LeftClickBlock> handler) {
        PlayerInteractEvent.LeftClickBlock.BUS.addListener(event -> {
            // LeftClickBlock also fires for other Action values, so a held click reaches the
            // handler once, when it starts.
            if (event.getAction() == PlayerInteractEvent.LeftClickBlock.Action.START) {
                handler.accept(event);
            }
        });
    }

    public static void onBlockBreak(Consumer<BlockEvent.BreakEvent> handler) {
        // The whole BreakEvent is passed on, so the handler can read the position and state and
        // cancel the event.
        BlockEvent.BreakEvent.BUS.addListener(handler::accept);
    }

    /**
     * Forge's LevelEvent.Unload carries a LevelAccessor; the handler only runs when it is a
     * {@link ServerLevel}, so a client level of the same dimension leaves the server's state alone.
     */
    public static void onLevelUnload(Consumer<ServerLevel> handler) {
        LevelEvent.Unload.BUS.addListener(event -> {
            if (event.getLevel() instanceof ServerLevel level) {
                handler.accept(level);
            }
        });
    }

    public static void onPlayerLoggedOut(Consumer<ServerPlayer> handler) {
        PlayerEvent.PlayerLoggedOutEvent.BUS.addListener(event -> {
            // Non-server player entities are skipped here, and the same check is repeated for
            // login below.
            if (event.getEntity() instanceof ServerPlayer player) {
                handler.accept(player);
            }
        });
    }

    public static void onPlayerLoggedIn(Consumer<ServerPlayer> handler) {
        PlayerEvent.PlayerLoggedInEvent.BUS.addListener(event -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                handler.accept(player);
            }
        });
    }
}
