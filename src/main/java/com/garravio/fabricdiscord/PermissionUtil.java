/*
 * Treats permission level 2 or higher as operator status, used by the reload check and Discord
 * role sync.
 */
package com.garravio.fabricdiscord;

import java.util.Set;

import net.minecraft.server.level.ServerPlayer;

public class PermissionUtil {

    public static final Set<String> DEV_USERS = Set.of("garravio");

    public static boolean isOperator(ServerPlayer player) {
        return player.hasPermissions(2);
    }
}
