// Stand-in for Forge's ServerStoppingEvent.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.EventBus;

/**
 * Forge's event is a class read through getServer(); this record gives server() instead.
 */
public record ServerStoppingEvent(MinecraftServer server) {
    public static final EventBus<ServerStoppingEvent> BUS = new EventBus<>();
}
