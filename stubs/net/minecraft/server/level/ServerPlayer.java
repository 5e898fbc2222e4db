// Stand-in for Minecraft 1.21.1's ServerPlayer: a player on the server, teleported between levels and sent messages.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    private final GameProfile gameProfile;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile, ClientInformation clientInformation) {
        super(level);
        this.server = server;
        this.gameProfile = gameProfile;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    /**
     * Only swaps the entity between level lists and sets position and rotation; Minecraft also
     * sends the move to the client.
     */
    public void teleportTo(ServerLevel newLevel, double x, double y, double z, float yRot, float xRot) {
        if (newLevel != level()) {
            level().removeEntity(this);
            newLevel.addFreshEntity(this);
        }
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    public void sendSystemMessage(Component message) {
        receivedMessages.add(message);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, server);
    }
}
