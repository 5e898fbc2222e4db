// Stand-in for Minecraft 1.21.1's ServerChunkCache: region tickets that expire; a chunk counts as loaded while a ticket covers it.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final ServerLevel level;
    private final Map<Ticket, Long> tickets = new HashMap<>();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    private record Ticket(TicketType<?> type, ChunkPos pos, int radius, Object key, boolean forceTicks) {
        boolean covers(int x, int z) {
            return Math.max(Math.abs(pos.x - x), Math.abs(pos.z - z)) <= radius;
        }
    }

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int radius, T key, boolean forceTicks) {
        tickets.put(new Ticket(type, pos, radius, key, forceTicks), level.getGameTime());
    }

    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int radius, T key, boolean forceTicks) {
        tickets.remove(new Ticket(type, pos, radius, key, forceTicks));
    }

    void tick() {
        tickets.entrySet().removeIf(entry -> entry.getKey().type().timeout() > 0
                && level.getGameTime() - entry.getValue() >= entry.getKey().type().timeout());
    }

    public boolean hasChunk(int x, int z) {
        return tickets.keySet().stream().anyMatch(ticket -> ticket.covers(x, z));
    }

    boolean isTicking(int x, int z) {
        return tickets.keySet().stream().anyMatch(ticket -> ticket.forceTicks() && ticket.covers(x, z));
    }

    public LevelChunk getChunkNow(int x, int z) {
        // Builds a new LevelChunk on each call, unlike Minecraft, which returns the chunk object
        // that is already loaded.
        return hasChunk(x, z) ? new LevelChunk(level, new ChunkPos(x, z)) : null;
    }

    public void addEntity(Entity entity) {
        // Adds the entity to the level here, unlike Minecraft, where this call only starts
        // tracking the entity for clients.
        if (!level.entities().contains(entity)) {
            level.addFreshEntity(entity);
        }
    }

    public void removeEntity(Entity entity) {
        level.removeEntity(entity);
    }
}
