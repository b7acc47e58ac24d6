/*
 * Checks the break guard through Host.breaks, which is false when a break is cancelled. A break is
 * allowed only after enough ticks for the tool, its Efficiency and the beacon's Haste to overcome
 * the block's hardness. The last test lists the cases the guard never judges.
 */
package com.obnevik.deepin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** Job 6: the break guard, through the host's break event. */
class BreakGuardTest {

    @Test
    void cancelsABreakFasterThanLegitimateAndSendsTheBlockBack() {
        Host host = new Host(null);
        ServerPlayer player = host.miner("Guard");
        // 49 a tick (see below) against obsidian's hardness 50 breaks it in 31 ticks.
        host.click(player, "obsidian");
        host.tick(29);
        assertFalse(host.breaks(player));
        // A cancelled break sends the block back to the client as a block update at the target.
        assertEquals(List.of(Host.TARGET), host.level.blockUpdates());
        host.tick(1);
        assertTrue(host.breaks(player));
    }

    @Test
    void judgesBySpeedHardnessAndTheHasteTheBeaconReallyGives() {
        Host host = new Host(null);
        ServerPlayer player = host.miner("Speed");
        // Netherite (9) with Efficiency V (+26) and Haste II from the beacon (x1.4): 49 a tick
        // against hardness 2 needs two ticks of cobblestone, one of stone.
        host.click(player, "cobblestone");
        assertFalse(host.breaks(player));
        host.click(player, "cobblestone");
        host.tick(1);
        assertTrue(host.breaks(player));
        host.click(player, "stone");
        assertTrue(host.breaks(player));

        // The belt's own Haste 9 is not trusted: only the beacon's Haste II counts.
        host.click(player, "deepslate");
        host.tick(1);
        assertEquals(9, Host.haste(player));
        host.click(player, "cobblestone");
        // Judged at Haste II, cobblestone still needs a tick, so a break at once is cancelled.
        assertFalse(host.breaks(player));
    }

    @Test
    void neverCancelsConfiguredOrUnknownBlocksCreativePlayersOrUntargetedBreaks() {
        Host host = new Host(null);
        ServerPlayer player = host.miner("Exempt");
        player.setMainHandItem(Host.tool("netherite_axe", 0));
        host.click(player, "deepslate");
        assertTrue(host.breaks(player), "configured block");
        host.click(player, "beacon");
        assertTrue(host.breaks(player), "unknown hardness");

        host.click(player, "obsidian");
        player.getAbilities().instabuild = true;
        assertTrue(host.breaks(player), "creative");
        player.getAbilities().instabuild = false;

        // Clearing the player drops the mining target, and a break without one is let through.
        BeaconCache.clearPlayer(player.getUUID());
        assertTrue(host.breaks(player), "no mining target");
        host.click(player, "obsidian");
        host.tick(41);
        // After 41 ticks the target counts as stale and the break passes; a fresh click brings the
        // check back.
        assertTrue(host.breaks(player), "stale mining target");
        host.click(player, "obsidian");
        assertFalse(host.breaks(player));
    }
}
