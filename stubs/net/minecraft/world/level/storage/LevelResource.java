// Stand-in for Minecraft's LevelResource: a folder of the world.
package net.minecraft.world.level.storage;

public record LevelResource(String folder) {
    public static final LevelResource PLAYER_DATA_DIR = new LevelResource("playerdata");
}
