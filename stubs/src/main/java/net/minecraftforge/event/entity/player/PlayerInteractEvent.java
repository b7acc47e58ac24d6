// Stand-in for Forge's PlayerInteractEvent: only the left click on a block.
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.EventBus;

public final class PlayerInteractEvent {
    private PlayerInteractEvent() {}

    /** A player's left click on a block in a level, at the start, stop or abort of digging. */
    public record LeftClickBlock(Player getEntity, Level getLevel, BlockPos getPos, Action getAction) {
        public static final EventBus<LeftClickBlock> BUS = new EventBus<>();

        public enum Action { START, STOP, ABORT }
    }
}
