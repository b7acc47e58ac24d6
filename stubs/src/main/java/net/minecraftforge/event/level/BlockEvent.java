// Stand-in for Forge's BlockEvent: only the cancellable break.
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.eventbus.api.EventBus;

public final class BlockEvent {
    private BlockEvent() {}

    /** A player is about to break a block; a cancelled break leaves the block in place. */
    public static final class BreakEvent {
        public static final EventBus<BreakEvent> BUS = new EventBus<>();

        private final LevelAccessor level;
        private final BlockPos pos;
        private final BlockState state;
        private final Player player;
        private boolean canceled;

        public BreakEvent(LevelAccessor level, BlockPos pos, BlockState state, Player player) {
            this.level = level;
            this.pos = pos;
            this.state = state;
            this.player = player;
        }

        public LevelAccessor getLevel() {
            return level;
        }

        public BlockPos getPos() {
            return pos;
        }

        public BlockState getState() {
            return state;
        }

        public Player getPlayer() {
            return player;
        }

        public void setCanceled(boolean canceled) {
            this.canceled = canceled;
        }

        public boolean isCanceled() {
            return canceled;
        }
    }
}
