// Stand-in for Minecraft's CommandSourceStack: the console prints what it is sent, a player keeps
// it in its chat.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.player.Player;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;

    /** A null player is the console. */
    public CommandSourceStack(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** With broadcastToOps, the other operators online, and the console, see it too. */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        String text = message.get().getString();
        send(text);
        // Unlike Minecraft, the relay ignores the sendCommandFeedback and logAdminCommands game
        // rules and has no gray italic styling.
        if (!broadcastToOps) return;
        String relayed = "[" + (player == null ? "Server" : player.getName().getString()) + ": " + text + "]";
        for (ServerLevel level : server.getAllLevels()) {
            for (ServerPlayer other : level.players()) {
                if (other != player && other.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)) {
                    other.sendSystemMessage(Component.literal(relayed));
                }
            }
        }
        if (player != null) System.out.println(relayed);
    }

    public void sendFailure(Component message) {
        send(message.getString());
    }

    private void send(String text) {
        if (player == null) System.out.println(text);
        else player.sendSystemMessage(Component.literal(text));
    }
}
