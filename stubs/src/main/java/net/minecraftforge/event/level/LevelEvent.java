// Stand-in for Forge's LevelEvent: only the unload.
package net.minecraftforge.event.level;

import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.eventbus.api.EventBus;

public final class LevelEvent {
    private LevelEvent() {}

    public record Unload(LevelAccessor getLevel) {
        public static final EventBus<Unload> BUS = new EventBus<>();
    }
}
