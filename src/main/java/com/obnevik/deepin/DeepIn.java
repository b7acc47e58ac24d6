/*
 * Holds DeepIn's shared logger and its start-up hook, which only refreshes the LuckPerms handle
 * once config is loaded.
 */
package com.obnevik.deepin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Shared logger and platform-independent start-up of DeepIn. */
public final class DeepIn {
    public static final Logger LOGGER = LoggerFactory.getLogger("deepin");

    private DeepIn() {}

    /** Runs once the config is loaded: looks up the permissions API. */
    public static void init() {
        PermissionsBridge.refreshApi();
    }
}
