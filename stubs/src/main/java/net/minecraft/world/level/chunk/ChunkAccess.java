// Stand-in for Minecraft's ChunkAccess: a loaded chunk of a stand-in level.
package net.minecraft.world.level.chunk;

import java.util.Set;
import java.util.LinkedHashSet;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public final class ChunkAccess {
    private final ServerLevel level;
    private final int x;
    private final int z;

    public ChunkAccess(ServerLevel level, int x, int z) {
        this.level = level;
        this.x = x;
        this.z = z;
    }

    /** Positions of the block entities in this chunk. */
    public Set<BlockPos> getBlockEntitiesPos() {
        return level.blockEntityPositions().stream()
                .filter(pos -> pos.getX() >> 4 == x && pos.getZ() >> 4 == z)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }
}
