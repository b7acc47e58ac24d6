/*
 * Finds the beacons that cover a position by walking every chunk column that overlaps a square of
 * scanRange blocks around it, skipping chunks not loaded at FULL status. Each block entity inside
 * the square is looked up through BeaconGeometryCache for its power, which Validations then tests
 * against the beacon's effect area. Hits come back as BeaconInfo in chunk order, then in the
 * chunk's block-entity order.
 */
package com.obnevik.deepin;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.ChunkAccess;

/** Scans loaded chunks for beacons whose area covers a position. */
public final class BeaconDiscovery {
    private BeaconDiscovery() {}

    /**
     * Beacons with power above 0 in chunks already loaded at FULL status within scanRange blocks
     * of center in x and z, whose area covers center, in scan order. No chunk is ever loaded.
     */
    public static List<BeaconInfo> findCovering(ServerLevel level, BlockPos center, int scanRange) {
        List<BeaconInfo> found = new ArrayList<>();
        // An arithmetic shift floors negative coordinates to their chunk: with center x 2 and
        // range 50, chunks run from -48 >> 4 = -3 to 52 >> 4 = 3.
        for (int chunkX = (center.getX() - scanRange) >> 4; chunkX <= (center.getX() + scanRange) >> 4; chunkX++) {
            for (int chunkZ = (center.getZ() - scanRange) >> 4; chunkZ <= (center.getZ() + scanRange) >> 4; chunkZ++) {
                ChunkAccess chunk = VersionBridge.getFullChunk(level, chunkX, chunkZ);
                if (chunk == null) continue;
                for (BlockPos pos : chunk.getBlockEntitiesPos()) {
                    // Chunks stretch past the square, so entities beyond scanRange in x or z are
                    // dropped here.
                    if (Math.abs(pos.getX() - center.getX()) > scanRange
                            || Math.abs(pos.getZ() - center.getZ()) > scanRange) continue;
                    // The snapshot, kept for the checks that follow a find, reads the power; a
                    // block entity that is not a beacon has none.
                    BeaconGeometryCache.Snapshot snapshot = BeaconGeometryCache.snapshot(level, pos);
                    // A null snapshot gives power 0, which isOnBeaconArea always rejects.
                    int power = snapshot == null ? 0 : snapshot.power();
                    if (Validations.isOnBeaconArea(level, center, pos, power)) {
                        found.add(new BeaconInfo(level.dimension(), pos, power));
                    }
                }
            }
        }
        return found;
    }
}
