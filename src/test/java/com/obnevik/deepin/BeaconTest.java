/*
 * Checks the beacon rules through a shared Host: the area bounds of Validations, the Haste levels
 * and beam test of BeaconGeometryCache, and the chunk-bound scan of BeaconDiscovery. Snapshots are
 * reused for their TTL, so each change to the beacon or its beam is followed by clear before the
 * next assertion, except where that reuse is itself under test.
 */
package com.obnevik.deepin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BeaconBlockEntity;
import org.junit.jupiter.api.Test;

/** The beacon rules the belt rests on: its area, the Haste level it gives, its beam and the scan. */
class BeaconTest {
    private final Host host = new Host(null);

    @Test
    void theAreaReachesTenPlusTenPerLevelAroundAndBelowUpToTheTop() {
        ServerPlayer player = host.miner("Area");
        // With power 4 the range is 50, so these bounds put the beacon at y 64 (64 - 50 = 14 is
        // the lowest inside) and the world top at 100.
        for (BlockPos inside : List.of(new BlockPos(50, 64, -50), new BlockPos(0, 14, 0), new BlockPos(0, 100, 0))) {
            player.setPos(inside);
            assertTrue(Validations.isPlayerOnBeaconArea(player, Host.BEACON, 4), inside.toString());
        }
        for (BlockPos outside : List.of(new BlockPos(51, 64, 0), new BlockPos(0, 64, 51), new BlockPos(0, 13, 0),
                new BlockPos(0, 101, 0))) {
            player.setPos(outside);
            assertFalse(Validations.isPlayerOnBeaconArea(player, Host.BEACON, 4), outside.toString());
        }
        player.setPos(new BlockPos(20, 64, 0));
        // Power 1 gives range 20, so x 20 is the edge; power 0 covers nothing.
        assertTrue(Validations.isPlayerOnBeaconArea(player, Host.BEACON, 1));
        assertFalse(Validations.isPlayerOnBeaconArea(player, Host.BEACON, 0));
    }

    @Test
    void theHasteLevelFollowsPowerAndEffectsAndTheBeamMustBeClear() {
        assertTrue(BeaconGeometryCache.providesRequiredHaste(host.level, Host.BEACON, 2));
        host.beacon.setLevels(3);
        BeaconGeometryCache.clear();
        assertFalse(BeaconGeometryCache.providesRequiredHaste(host.level, Host.BEACON, 2));
        assertTrue(BeaconGeometryCache.providesRequiredHaste(host.level, Host.BEACON, 1));
        host.beacon.setEffects(null, null);
        BeaconGeometryCache.clear();
        assertFalse(BeaconGeometryCache.providesRequiredHaste(host.level, Host.BEACON, 1));
        // A requirement of 0 still needs a valid snapshot: a powered beacon with a clear beam.
        assertTrue(BeaconGeometryCache.providesRequiredHaste(host.level, Host.BEACON, 0));

        host.level.setBlockAndUpdate(Host.BEACON.offset(0, 36, 0), Host.state("glass"));
        BeaconGeometryCache.clear();
        assertTrue(BeaconGeometryCache.providesRequiredHaste(host.level, Host.BEACON, 0));
        host.level.setBlockAndUpdate(Host.BEACON.offset(0, 36, 0), Host.state("tinted_glass"));
        BeaconGeometryCache.clear();
        // Tinted glass blocks the beam while plain glass does not, so only this snapshot is
        // invalid.
        assertFalse(BeaconGeometryCache.providesRequiredHaste(host.level, Host.BEACON, 0));
        // A snapshot is reused for the TTL, then read again.
        host.level.setBlockAndUpdate(Host.BEACON.offset(0, 36, 0), Host.state("air"));
        assertFalse(BeaconGeometryCache.providesRequiredHaste(host.level, Host.BEACON, 0));
        host.tick(4);
        // Four ticks make the age equal a TTL of 4, so the cleared beam is read again.
        assertTrue(BeaconGeometryCache.providesRequiredHaste(host.level, Host.BEACON, 0));
    }

    @Test
    void theScanFindsCoveringBeaconsInLoadedChunksOnly() {
        BeaconBlockEntity far = new BeaconBlockEntity(new BlockPos(40, 64, 0));
        far.setLevels(1);
        host.level.setBlockAndUpdate(far.getBlockPos(), Host.state("beacon"));
        host.level.setBlockEntity(far);
        BeaconBlockEntity unpowered = new BeaconBlockEntity(new BlockPos(-5, 64, 0));
        host.level.setBlockAndUpdate(unpowered.getBlockPos(), Host.state("beacon"));
        host.level.setBlockEntity(unpowered);
        BlockPos center = new BlockPos(2, 64, 0);
        // The beacon at (40, 64, 0) has range 20 but sits 38 blocks from center, and the one at
        // (-5, 64, 0) has power 0, so only Host.BEACON covers.
        assertEquals(List.of(new BeaconInfo(host.level.dimension(), Host.BEACON, 4)),
                BeaconDiscovery.findCovering(host.level, center, 50));
        host.level.unloadChunk(0, 0);
        assertTrue(BeaconDiscovery.findCovering(host.level, center, 50).isEmpty());
        // findCovering skips the unloaded chunk before any lookup, but snapshot would still serve
        // the cached entry, so the cache is cleared to show null for an unloaded chunk.
        BeaconGeometryCache.clear();
        assertNull(BeaconGeometryCache.snapshot(host.level, Host.BEACON));
    }
}
