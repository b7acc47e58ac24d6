// Stand-in for Forge's TickEvent: only the two phases DeepIn listens to.
package net.minecraftforge.event;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.EventBus;

public final class TickEvent {
    private TickEvent() {}

    public static final class ServerTickEvent {
        private ServerTickEvent() {}

        /** After the server's tick work. */
        public record Post(MinecraftServer server) {
            public static final EventBus<Post> BUS = new EventBus<>();
        }
    }

    public static final class LevelTickEvent {
        private LevelTickEvent() {}

        /** Before a level's tick work. */
        public record Pre(Level level) {
            public static final EventBus<Pre> BUS = new EventBus<>();
        }
    }
}
