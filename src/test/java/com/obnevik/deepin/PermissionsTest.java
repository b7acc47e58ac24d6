/*
 * Checks the permission nodes both with no LuckPerms present and with a mocked LuckPerms
 * registered through LuckPermsProvider's own register method. Each bypass case breaks one mining
 * requirement right after the click and still expects belt amplifier 9. The use and reload nodes
 * are denied after the start to show that they are consulted at each check. After each test the
 * provider is unregistered and PermissionsBridge refreshed, so no LuckPerms carries into the next
 * test.
 */
package com.obnevik.deepin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedPermissionData;
import net.luckperms.api.platform.PlayerAdapter;
import net.luckperms.api.util.Tristate;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 17: the permission nodes, with and without LuckPerms. */
class PermissionsTest {

    @AfterEach
    void unloadLuckPerms() throws Exception {
        // PermissionsBridge is refreshed after unregistering so it stops using any mock it picked
        // up.
        provider("unregister").invoke(null);
        PermissionsBridge.refreshApi();
    }

    private static Method provider(String name, Class<?>... parameters) throws Exception {
        Method method = LuckPermsProvider.class.getDeclaredMethod(name, parameters);
        // setAccessible lets the test call register and unregister whatever their declared access.
        method.setAccessible(true);
        return method;
    }

    /** Registers a LuckPerms that answers these nodes and leaves the others undefined, with no reload. */
    @SuppressWarnings("unchecked")
    private static void luckPerms(Map<String, Tristate> nodes) throws Exception {
        LuckPerms api = mock(LuckPerms.class);
        PlayerAdapter<ServerPlayer> adapter = mock(PlayerAdapter.class);
        CachedPermissionData data = mock(CachedPermissionData.class);
        when(api.getPlayerAdapter(ServerPlayer.class)).thenReturn(adapter);
        when(adapter.getPermissionData(any())).thenReturn(data);
        // Nodes missing from the map answer UNDEFINED, leaving the outcome to the mod's own
        // fallback.
        when(data.checkPermission(anyString()))
                .thenAnswer(call -> nodes.getOrDefault(call.getArgument(0), Tristate.UNDEFINED));
        provider("register", LuckPerms.class).invoke(null, api);
    }

    @Test
    void withoutLuckPermsOperatorsMayCommandEveryoneMayUseAndNobodyBypasses() {
        Host host = new Host(null);
        ServerPlayer player = host.miner("Player");
        player.setPermissionLevel(0);
        assertEquals(1, Host.run(host.server.createCommandSourceStack(), "deepin reload"));
        assertEquals(1, Host.run(host.miner("Op").createCommandSourceStack(), "deepin preset list"));
        for (String command : List.of("deepin reload", "deepin preset list")) {
            // At level 0 the player cannot reach either command, which Host.run reports as
            // IllegalStateException.
            assertThrows(IllegalStateException.class, () -> Host.run(player.createCommandSourceStack(), command));
        }
        host.click(player, "deepslate");
        host.tick(1);
        assertEquals(9, Host.haste(player));
    }

    @Test
    void luckPermsGrantsTheBypassesAndDeniesUse() throws Exception {
        // Each node is paired with the requirement it excuses: unloading chunk 0 0 hides the
        // beacon at 0 64 0, an unenchanted pickaxe lacks Efficiency, and an axe replaces the
        // pickaxe.
        Map<String, BiConsumer<Host, ServerPlayer>> granted = Map.of(
                "deepin.bypass.beacon", (host, player) -> host.level.unloadChunk(0, 0),
                "deepin.bypass.enchants", (host, player) -> player.setMainHandItem(Host.tool("netherite_pickaxe", 0)),
                "deepin.bypass.tool", (host, player) -> player.setMainHandItem(Host.tool("netherite_axe", 5)));
        for (Map.Entry<String, BiConsumer<Host, ServerPlayer>> bypass : granted.entrySet()) {
            // Unregistered here between entries because the AfterEach method runs only once, after
            // the whole test.
            unloadLuckPerms();
            luckPerms(Map.of(bypass.getKey(), Tristate.TRUE));
            Host host = new Host(null);
            ServerPlayer player = host.miner("Bypass");
            host.click(player, "deepslate");
            // The requirement is broken after the click, so only the next tick's check can keep or
            // drop the belt.
            bypass.getValue().accept(host, player);
            host.tick(1);
            assertEquals(9, Host.haste(player), bypass.getKey());
        }

        unloadLuckPerms();
        Host host = new Host(null);
        ServerPlayer player = host.miner("Denied");
        host.click(player, "deepslate");
        host.tick(1);
        // With LuckPerms gone, use is open to everyone, so the belt is granted.
        assertEquals(9, Host.haste(player));
        // Registered after the start, with no reload: asked from the next check on.
        luckPerms(Map.of("deepin.use", Tristate.FALSE, "deepin.reload", Tristate.FALSE));
        host.tick(1);
        // At most 1 means only the player's own Haste II is left.
        assertTrue(Host.haste(player) <= 1, "belt kept without use");
        assertThrows(IllegalStateException.class, () -> Host.run(player.createCommandSourceStack(), "deepin reload"));
    }

    @Test
    void theNodePrefixComesFromTheConfigAtEachCheck() throws Exception {
        luckPerms(Map.of("mine.bypass.beacon", Tristate.TRUE));
        Host host = new Host(null);
        ServerPlayer player = host.miner("Prefix");
        host.click(player, "deepslate");
        host.level.unloadChunk(0, 0);
        host.tick(1);
        // The default prefix is not mine, so the bypass does not apply and amplifier 1 is the
        // player's own Haste II.
        assertEquals(1, Host.haste(player));

        java.nio.file.Files.writeString(Host.CONFIG, "{\"tuning\": {\"permissionNodePrefix\": \"mine\"}}");
        // The reload reads the new prefix, and the next tick asks the same mock for
        // mine.bypass.beacon.
        Host.run(host.server.createCommandSourceStack(), "deepin reload");
        host.tick(1);
        assertEquals(9, Host.haste(player));
    }
}
