/*
 * Answers DeepIn's permission questions for commands and players by asking LuckPerms about a node
 * under the configured prefix, falling back to a default chosen per check. The API handle is
 * looked up at start-up through refreshApi. It is looked up again lazily inside check while it is
 * still absent. The missing flag records a classpath without LuckPerms, so that case stops
 * retrying.
 */
package com.obnevik.deepin;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.util.Tristate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/**
 * Permission checks of DeepIn's nodes, asked of LuckPerms when it is loaded. A node LuckPerms
 * leaves undefined, or any node without LuckPerms, takes the check's own default.
 */
public final class PermissionsBridge {
    private static final String DEFAULT_PREFIX = "deepin";

    /** Null when LuckPerms is not installed or not loaded. */
    private static volatile LuckPerms api;

    /** True once LuckPerms's classes were found missing; checks stop looking it up until refreshApi. */
    private static volatile boolean missing;

    private PermissionsBridge() {}

    /** Looks LuckPerms up again; keeps none when it is missing or not loaded yet. */
    public static void refreshApi() {
        // Cleared first so an explicit refresh retries even after the classes were once found
        // missing.
        missing = false;
        try {
            api = LuckPermsProvider.get();
        } catch (IllegalStateException e) {
            // LuckPerms is present but not loaded yet; missing stays false, so the next check
            // tries again.
            api = null;
        } catch (NoClassDefFoundError e) {
            api = null;
            missing = true;
        }
    }

    /** Gate of the /deepin tree: the console is allowed, a player needs .reload (operators by default). */
    public static boolean reloadAllowed(CommandSourceStack source) {
        return sourceAllowed(source, "reload");
    }

    /** Gate of the preset subtree: the console is allowed, a player needs .preset (operators by default). */
    public static boolean presetAllowed(CommandSourceStack source) {
        return sourceAllowed(source, "preset");
    }

    /**
     * Players may use the belt unless a node denies it; the bypass nodes below default to false.
     */
    public static boolean useAllowed(ServerPlayer player) {
        return check(player, "use", true);
    }

    public static boolean bypassTool(ServerPlayer player) {
        return check(player, "bypass.tool", false);
    }

    public static boolean bypassEnchants(ServerPlayer player) {
        return check(player, "bypass.enchants", false);
    }

    public static boolean bypassBeacon(ServerPlayer player) {
        return check(player, "bypass.beacon", false);
    }

    private static boolean sourceAllowed(CommandSourceStack source, String node) {
        ServerPlayer player = VersionBridge.commandSourcePlayer(source);
        // A source with no player is the console and always passes; a player's default is whether
        // they are a game master.
        return player == null || check(player, node, VersionBridge.isGameMaster(player));
    }

    /** The node under the config's prefix, read at each check so a reload applies a new one. */
    private static boolean check(ServerPlayer player, String node, boolean defaultValue) {
        // A LuckPerms that loaded after DeepIn's start is found here, from the next check on.
        if (api == null && !missing) refreshApi();
        LuckPerms luckPerms = api;
        if (luckPerms == null) return defaultValue;
        DeepInConfig config = DeepInConfig.instance();
        String prefix = config == null ? DEFAULT_PREFIX : config.tuning().permissionNodePrefix();
        Tristate result = luckPerms.getPlayerAdapter(ServerPlayer.class).getPermissionData(player)
                .checkPermission(prefix + "." + node);
        // Only an explicit TRUE or FALSE overrides the default.
        return result == Tristate.UNDEFINED ? defaultValue : result.asBoolean();
    }
}
