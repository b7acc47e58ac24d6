/*
 * Checks how BeaconCache reacts to login, logout, level unload, server stop and its periodic
 * sweep. Each test starts mining deepslate so the player gets a cached beacon and a belt, then
 * changes the world or posts an event. It then reads BeaconCache or the player's Haste amplifier.
 * The last two tests tune the snapshot lifetime and sweep interval through the config to observe
 * eviction by tick count.
 */
package com.obnevik.deepin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import org.junit.jupiter.api.Test;

/** Job 7: login, logout, dimension unload, server stop and the periodic sweep. */
class LifecycleTest {

    @Test
    void loginRevalidatesTheBeaconResetsGraceAndCooldownThenReconciles() {
        Host host = new Host(null);
        ServerPlayer player = host.miner("Login");
        host.click(player, "deepslate");
        host.tick(1);
        // Dropping the secondary Haste makes the cached beacon no longer valid, which the login
        // must notice and evict.
        host.beacon.setEffects(MobEffects.HASTE, null);
        BeaconCache.grantGrace(player.getUUID(), 100);
        // Grace for 100 ticks and a search marked now would both still hold five ticks later
        // unless the login resets them.
        BeaconCache.markSearch(player.getUUID(), BeaconCache.currentTick());
        host.tick(5);
        host.login(player);
        assertFalse(BeaconCache.cachedPlayersBeacons.containsKey(player.getUUID()));
        assertFalse(BeaconCache.isInGrace(player.getUUID()));
        assertTrue(BeaconCache.searchAllowed(player.getUUID(), BeaconCache.currentTick()));

        // Reconciled at once: the restored beacon is found again on the login itself.
        host.beacon.setEffects(MobEffects.HASTE, MobEffects.HASTE);
        host.tick(5);
        // The player's own Haste II is renewed so that the return to 9 can only come from the
        // login, with no tick in between.
        player.addEffect(new MobEffectInstance(MobEffects.HASTE, 300, 1, true, true, true));
        host.login(player);
        assertEquals(9, Host.haste(player));
    }

    @Test
    void logoutUnloadAndStopDropTheirState() {
        Host host = new Host(null);
        ServerPlayer player = host.miner("Leaver");
        host.click(player, "deepslate");
        host.tick(1);
        PlayerEvent.PlayerLoggedOutEvent.BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        // -1 means no belt amplifier is kept for the player.
        assertEquals(-1, BeaconCache.beltAmplifier(player.getUUID()));
        assertFalse(BeaconCache.cachedPlayersBeacons.containsKey(player.getUUID()));
        assertNull(BeaconCache.miningTarget(player.getUUID(), host.level.dimension()));

        host.click(player, "deepslate");
        host.tick(1);
        assertTrue(BeaconCache.cachedPlayersBeacons.containsKey(player.getUUID()));
        // A client level of the same dimension unloading leaves the server's cache alone.
        LevelEvent.Unload.BUS.post(new LevelEvent.Unload(new Level(host.level.dimension(), 319) {
            @Override
            public BlockState getBlockState(BlockPos pos) {
                return null;
            }
        }));
        assertTrue(BeaconCache.cachedPlayersBeacons.containsKey(player.getUUID()));
        LevelEvent.Unload.BUS.post(new LevelEvent.Unload(host.level));
        assertFalse(BeaconCache.cachedPlayersBeacons.containsKey(player.getUUID()));

        ServerStoppingEvent.BUS.post(new ServerStoppingEvent(host.server));
        assertNull(BeaconCache.miningTarget(player.getUUID(), host.level.dimension()));
    }

    @Test
    void theSweepEvictsOldBeaconSnapshots() {
        // Snapshots would be reused for 1000 ticks; the sweep every 3 ticks drops them after 2.
        Host host = new Host("{\"tuning\": {\"geometryCacheTtlTicks\": 1000, \"geometryCacheEvictTicks\": 2,"
                + " \"cacheSweepIntervalTicks\": 3}}");
        ServerPlayer player = host.miner("Sweep");
        host.click(player, "deepslate");
        host.tick(1);
        // Power 0 should end the belt, but a snapshot reused for 1000 ticks would hide that; only
        // the sweep's eviction after 2 ticks lets the change show within 6 ticks, leaving at most
        // the player's own Haste II.
        host.beacon.setLevels(0);
        host.tick(6);
        assertTrue(Host.haste(player) <= 1, "a stale snapshot kept the belt");
    }

    @Test
    void aZeroSweepIntervalKeepsTheDefault() {
        Host host = new Host("{\"tuning\": {\"geometryCacheTtlTicks\": 100000, \"geometryCacheEvictTicks\": 2,"
                + " \"cacheSweepIntervalTicks\": 0}}");
        // Moves to the next multiple of 6000 ticks, the default sweep interval a zero must keep;
        // from tick 2500 it runs 3500 ticks, and from an exact multiple a full 6000.
        host.tick((int) (6000 - BeaconCache.currentTick() % 6000));
        BeaconGeometryCache.snapshot(host.level, Host.BEACON);
        host.beacon.setLevels(0);
        host.tick(5999);
        // 5999 ticks later no sweep has run and the 100000-tick lifetime still serves power 4; the
        // next tick reaches the following multiple of 6000, whose sweep evicts the snapshot older
        // than 2 ticks.
        assertEquals(4, BeaconGeometryCache.snapshot(host.level, Host.BEACON).power());
        host.tick(1);
        assertEquals(0, BeaconGeometryCache.snapshot(host.level, Host.BEACON).power());
    }
}
