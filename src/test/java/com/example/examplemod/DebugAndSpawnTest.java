/*
 * Server tests for the factorydebug command and the spawn rule of the construction dimension, each
 * on its own Host. run executes a command string through the server's dispatcher as the given
 * player and returns the command's integer result. The debug test checks who receives reports and
 * how often, and that turning the command off stops them. The spawn test posts placement checks
 * for every spawn type in both levels.
 */
package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MobSpawnType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import org.junit.jupiter.api.Test;

class DebugAndSpawnTest {
    private static int run(Host host, ServerPlayer player, String command) throws CommandSyntaxException {
        return host.server.getCommands().getDispatcher().execute(command, player.createCommandSourceStack());
    }

    @Test
    void factoryDebugReportsEveryTwentyTicksToPlayersInOrNearTheRoom() throws CommandSyntaxException {
        Host host = new Host();
        ServerPlayer near = host.join(0.5, 64, 3.5);
        ServerPlayer inside = host.join(0.5, 64, 3.5);
        // far stands at x 300.5, away from the host at the origin, and must receive nothing.
        ServerPlayer far = host.join(300.5, 64, 0.5);
        host.place(near, new BlockPos(0, 64, 0));
        // With nothing in the hand, this use enters the room, so inside is counted as a player in
        // the room.
        Host.use(inside, new BlockPos(0, 64, 0), Direction.UP);
        // With no argument the command reports the current state and returns 0 while it is off.
        assertEquals(0, run(host, near, "factorydebug"));
        assertTrue(Host.messages(near).getLast().contains("关闭"));
        // on returns 1, and the query then also returns 1.
        assertEquals(1, run(host, near, "factorydebug on"));
        assertEquals(1, run(host, near, "factorydebug"));
        near.receivedMessages.clear();
        host.tick(40);
        // Forty ticks give two reports, one every 20 ticks, of five lines each; indexes 5 to 9 are
        // the second report.
        List<String> report = Host.messages(near).subList(5, 10);
        // Each prefix is the text before the first space of a line.
        List<String> prefixes = report.stream().map(line -> line.substring(0, line.indexOf(' '))).toList();
        assertEquals(List.of("[工厂调试", "[区块", "[运行", "[物品", "[接口"), prefixes);
        assertTrue(report.getFirst().contains("续票=20 主机tick=20("), report.getFirst());
        assertTrue(report.getFirst().contains("接口tick=120(") && report.getFirst().endsWith("内部玩家=1"), report.getFirst());
        // Ten messages means inside received both reports and nothing else, since the command
        // replies went only to near.
        assertEquals(10, Host.messages(inside).size());
        assertTrue(Host.messages(far).isEmpty());

        assertEquals(1, run(host, near, "factorydebug off"));
        near.receivedMessages.clear();
        host.tick(40);
        assertTrue(Host.messages(near).isEmpty());
    }

    @Test
    void naturalSpawnsFailOnlyInTheConstructionDimension() {
        Host host = new Host();
        for (MobSpawnType type : MobSpawnType.values()) {
            for (ServerLevel level : List.of(host.room, host.overworld)) {
                MobSpawnEvent.SpawnPlacementCheck check = NeoForge.EVENT_BUS.post(
                        new MobSpawnEvent.SpawnPlacementCheck(null, level, type, BlockPos.ZERO, null, true));
                // Only NATURAL, CHUNK_GENERATION and PATROL in the room level are expected to
                // become false; every other type, and every type in the overworld, keeps true.
                boolean blocked = level == host.room && List.of(MobSpawnType.NATURAL, MobSpawnType.CHUNK_GENERATION, MobSpawnType.PATROL).contains(type);
                assertEquals(!blocked, check.getPlacementResult(), type + " in " + level.dimension().location());
            }
        }
        // A check that starts false stays false, so the handler never turns a refusal into a
        // success.
        assertFalse(NeoForge.EVENT_BUS.post(new MobSpawnEvent.SpawnPlacementCheck(null, host.room, MobSpawnType.SPAWNER, BlockPos.ZERO, null, false))
                .getPlacementResult(), "other spawn types keep their default");
    }
}
