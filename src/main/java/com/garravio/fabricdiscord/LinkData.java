/*
 * Immutable pairing of a Discord ID with a username.
 */
package com.garravio.fabricdiscord;

public record LinkData(String discordId, String username) {
}
