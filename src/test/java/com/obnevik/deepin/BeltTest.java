/*
 * Drives the belt through Host ticks and reads the player's Haste amplifier: 9 is the belt, 1 the
 * beacon's own Haste II and -1 no Haste. Each test builds its own Host, some from a JSON config
 * that sets tuning keys or enables the nether preset. Clicking a block gives the player the mining
 * target that the following ticks act on.
 */
package com.obnevik.deepin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import org.junit.jupiter.api.Test;

/** Jobs 3, 4 and 5: the belt's grant, strip, grace and sustainers, as the ticks drive them. */
class BeltTest {

    @Test
    void grantsTheBeltBesideAHasteBeaconAndRenewsItWithHysteresis() {
        Host host = new Host("{\"tuning\": {\"actionBarFeedback\": true}}");
        ServerPlayer player = host.miner("Grant");
        host.click(player, "deepslate");
        List<Integer> durations = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            host.tick(1);
            assertEquals(9, Host.haste(player));
            durations.add(player.getEffect(MobEffects.HASTE).getDuration());
        }
        // Granted for 10 ticks, rewritten only once 5 (renewSkipTicks) or fewer remain.
        assertEquals(List.of(9, 8, 7, 6, 5, 9, 8), durations);
        // Renewals rewrite the effect but send no second action-bar message.
        assertEquals(List.of("DeepIn: belt active"), player.actionBarMessages());
    }

    @Test
    void searchesOnlyWithTheRequiredHasteOrGrace() {
        Host host = new Host(null);
        ServerPlayer weak = host.miner("Weak");
        weak.removeEffect(MobEffects.HASTE);
        host.click(weak, "deepslate");
        // Without Haste the search never runs, so no belt appears after three ticks.
        host.tick(3);
        assertEquals(-1, Host.haste(weak));

        BeaconCache.grantGrace(weak.getUUID(), 100);
        // Grace replaces the Haste requirement, and one tick is enough to grant the belt.
        host.tick(1);
        assertEquals(9, Host.haste(weak));
    }

    @Test
    void aFailedSearchWaitsOutTheCooldown() {
        Host host = new Host("{\"tuning\": {\"searchCooldownTicks\": 10}}");
        ServerPlayer player = host.miner("Cooldown");
        host.click(player, "deepslate");
        host.level.unloadChunk(0, 0);
        // The beacon's chunk is unloaded, so the search fails and only the beacon's Haste II
        // remains.
        host.tick(1);
        assertEquals(1, Host.haste(player));

        host.level.getChunk(0, 0, null, true);
        // Eight more ticks stay inside the 10-tick cooldown although the chunk is loaded again;
        // two more pass it and the next search grants the belt.
        host.tick(8);
        assertEquals(1, Host.haste(player), "searched again inside the cooldown");
        host.tick(2);
        assertEquals(9, Host.haste(player));
    }

    /** A change that breaks one belt condition. */
    private interface Failure {
        void apply(Host host, ServerPlayer player);
    }

    @Test
    void eachFailedConditionStripsOnlyTheBelt() {
        // Each breaks one condition: a pickaxe with Efficiency 4, an axe that is not a deepslate
        // tool, an unlisted block, a spot 51 blocks out against a range of 50, and a beacon with
        // no Levels.
        List<Failure> failures = List.of(
                (host, player) -> player.setMainHandItem(Host.tool("netherite_pickaxe", 4)),
                (host, player) -> player.setMainHandItem(Host.tool("netherite_axe", 5)),
                (host, player) -> host.click(player, "obsidian"),
                (host, player) -> player.setPos(Host.BEACON.offset(51, 0, 0)),
                (host, player) -> host.beacon.setLevels(0));
        for (Failure failure : failures) {
            Host host = new Host("{\"tuning\": {\"actionBarFeedback\": true}}");
            ServerPlayer player = host.miner("Strip");
            ServerPlayer bystander = host.miner("Bystander");
            // Holding an axe, the bystander never gets a belt and must keep its Haste II through
            // the other player's strip.
            bystander.setMainHandItem(Host.tool("netherite_axe", 5));
            host.click(player, "deepslate");
            host.tick(1);
            assertEquals(9, Host.haste(player));

            failure.apply(host, player);
            host.tick(5);
            // At most 1, because the beacon's Haste II may remain.
            assertTrue(Host.haste(player) <= 1, "belt kept");
            assertFalse(BeaconCache.cachedPlayersBeacons.containsKey(player.getUUID()));
            assertEquals(-1, BeaconCache.beltAmplifier(player.getUUID()));
            assertEquals(List.of("DeepIn: belt active", "DeepIn: belt lost"), player.actionBarMessages());
            assertEquals(1, Host.haste(bystander), "Haste at another amplifier was removed");
        }
    }

    @Test
    void graceFollowsAStripAtTheBeaconsStrength() {
        Host host = new Host(null);
        ServerPlayer player = host.miner("Grace");
        host.click(player, "deepslate");
        host.tick(1);
        // Sixty blocks in z is outside the range of 50, so the belt is stripped and grace starts.
        player.setPos(Host.BEACON.offset(0, 0, 60));
        host.tick(5);
        assertTrue(BeaconCache.isInGrace(player.getUUID()));
        assertEquals(1, Host.haste(player));
        // Grace Haste runs at amplifier 1, the beacon's strength, and lasts well beyond the belt's
        // 10 ticks.
        assertTrue(player.getEffect(MobEffects.HASTE).getDuration() > 110);

        // Grace lets the search run again without Haste, once the failed searches' cooldown is
        // over; a weaker beacon gives grace at 0.
        player.setPos(Host.STAND);
        player.removeEffect(MobEffects.HASTE);
        // Forty ticks outlast the cooldown left by the failed searches made out of range.
        host.tick(40);
        host.click(player, "deepslate");
        host.tick(1);
        assertEquals(9, Host.haste(player));
        host.beacon.setEffects(MobEffects.HASTE, null);
        host.tick(5);
        assertEquals(0, Host.haste(player));
    }

    @Test
    void sustainersKeepTheBeltUntilTheirTimeout() {
        String nether = "{\"presets\": {\"nether\": {\"enabled\": true}}, \"tuning\": {\"sustainTimeoutTicks\": %d}}";
        Host host = new Host(nether.formatted(20));
        ServerPlayer player = host.miner("Sustain");
        host.click(player, "netherrack");
        host.tick(2);
        // Clicking a sustainer alone must not grant the belt.
        assertEquals(1, Host.haste(player), "a sustainer granted a belt");

        host.click(player, "nether_bricks");
        host.tick(1);
        host.click(player, "netherrack");
        // Twenty ticks after mining nether_bricks the belt still holds; by 22 it has passed the
        // timeout of 20.
        host.tick(19);
        assertEquals(9, Host.haste(player));
        host.tick(2);
        assertTrue(Host.haste(player) <= 1, "sustained past the timeout");

        host = new Host(nether.formatted(0));
        player = host.miner("Sustain");
        host.click(player, "nether_bricks");
        host.tick(1);
        // With a timeout of 0 the belt lasts 120 ticks on netherrack alone, so 0 sets no limit.
        for (int i = 0; i < 4; i++) {
            host.click(player, "netherrack");
            host.tick(30);
        }
        assertEquals(9, Host.haste(player));
    }
}
