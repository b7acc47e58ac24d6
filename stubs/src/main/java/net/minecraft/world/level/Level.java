// Stand-in for Minecraft's Level: only what DeepIn and the stand-ins call.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level implements LevelAccessor {
    private final ResourceKey<Level> dimension;
    private final int maxY;

    /**
     * This stub takes maxY as given, while Minecraft derives a level's height from its dimension
     * type.
     */
    protected Level(ResourceKey<Level> dimension, int maxY) {
        this.dimension = dimension;
        this.maxY = maxY;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    /** The highest block y of the world. */
    public int getMaxY() {
        return maxY;
    }

    public abstract BlockState getBlockState(BlockPos pos);
}
