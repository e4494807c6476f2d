// Stand-in for Minecraft's TeleportCommand: /teleport and /tp to a location or an entity, with a rotation or a facing point.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.Coordinates;
import net.minecraft.commands.arguments.coordinates.RotationArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

public final class TeleportCommand {
    private TeleportCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralCommandNode<CommandSourceStack> node = dispatcher.register(Commands.literal("teleport")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("location", Vec3Argument.vec3())
                        .executes(c -> toPos(c.getSource(), List.of(c.getSource().getEntityOrException()),
                                Vec3Argument.getCoordinates(c, "location"), null, null)))
                .then(Commands.argument("destination", EntityArgument.entity())
                        .executes(c -> toEntity(c.getSource(), List.of(c.getSource().getEntityOrException()),
                                EntityArgument.getEntity(c, "destination"))))
                .then(Commands.argument("targets", EntityArgument.entities())
                        .then(Commands.argument("location", Vec3Argument.vec3())
                                .executes(c -> toPos(c.getSource(), EntityArgument.getEntities(c, "targets"),
                                        Vec3Argument.getCoordinates(c, "location"), null, null))
                                .then(Commands.argument("rotation", RotationArgument.rotation())
                                        .executes(c -> toPos(c.getSource(), EntityArgument.getEntities(c, "targets"),
                                                Vec3Argument.getCoordinates(c, "location"), RotationArgument.getRotation(c, "rotation"), null)))
                                .then(Commands.literal("facing")
                                        .then(Commands.literal("entity")
                                                .then(Commands.argument("facingEntity", EntityArgument.entity())
                                                        .executes(c -> toPos(c.getSource(), EntityArgument.getEntities(c, "targets"),
                                                                Vec3Argument.getCoordinates(c, "location"), null,
                                                                EntityArgument.getEntity(c, "facingEntity").getEyePosition()))))
                                        .then(Commands.argument("facingLocation", Vec3Argument.vec3())
                                                .executes(c -> toPos(c.getSource(), EntityArgument.getEntities(c, "targets"),
                                                        Vec3Argument.getCoordinates(c, "location"), null,
                                                        Vec3Argument.getVec3(c, "facingLocation"))))))
                        .then(Commands.argument("destination", EntityArgument.entity())
                                .executes(c -> toEntity(c.getSource(), EntityArgument.getEntities(c, "targets"),
                                        EntityArgument.getEntity(c, "destination"))))));
        // "tp" is the same command (the game redirects it); here the teleport node's children are shared.
        var tp = Commands.literal("tp").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS));
        for (var child : node.getChildren()) tp.then(child);
        dispatcher.register(tp);
    }

    private static int toEntity(CommandSourceStack source, Collection<? extends Entity> targets, Entity destination) {
        for (Entity target : targets)
            place(target, (ServerLevel) destination.level(), destination.position(), destination.getYRot(), destination.getXRot());
        String who = targets.size() == 1 ? targets.iterator().next().getPlainTextName() : targets.size() + " entities";
        source.sendSuccess(() -> Component.literal("Teleported " + who + " to ").append(destination.getDisplayName()), true);
        return targets.size();
    }

    /** Moves each target to the location (resolved against the source), then turns it to the rotation or toward facing. */
    private static int toPos(CommandSourceStack source, Collection<? extends Entity> targets, Coordinates location,
                             Coordinates rotation, Vec3 facing) throws CommandSyntaxException {
        Vec3 pos = location.getPosition(source);
        ServerLevel level = source.getLevel();
        if (!level.isInWorldBounds(BlockPos.containing(pos.x, pos.y, pos.z)) || Math.abs(pos.x) > 3.0E7 || Math.abs(pos.z) > 3.0E7)
            throw new CommandSyntaxException("Invalid position for teleport");
        for (Entity target : targets) {
            float yRot = target.getYRot(), xRot = target.getXRot();
            if (rotation != null) {
                float[] r = rotation.getRotation(source.withRotation(yRot, xRot));
                yRot = r[0];
                xRot = r[1];
            }
            place(target, level, pos, yRot, xRot);
            if (facing != null) lookAt(target, facing);
        }
        String where = String.format(java.util.Locale.ROOT, "%.6f, %.6f, %.6f", pos.x, pos.y, pos.z);
        String who = targets.size() == 1 ? targets.iterator().next().getPlainTextName() : targets.size() + " entities";
        source.sendSuccess(() -> Component.literal("Teleported " + who + " to " + where), true);
        return targets.size();
    }

    /** Places the entity (another level when needed); vertical motion stops and it counts as on the ground. */
    private static void place(Entity target, ServerLevel level, Vec3 pos, float yRot, float xRot) {
        if (target instanceof ServerPlayer player && player.level() != level)
            player.teleport(new TeleportTransition(level, pos, player.getDeltaMovement(), yRot, xRot, TeleportTransition.DO_NOTHING));
        else
            target.teleportTo(level, pos.x, pos.y, pos.z, Set.of(), yRot, xRot, true);
        target.setYHeadRot(target.getYRot());
        target.setDeltaMovement(target.getDeltaMovement().multiply(1, 0, 1));
        target.setOnGround(true);
        target.resetFallDistance();
        target.syncVelocity = true;
    }

    /** Turns the entity's eyes toward the point. */
    private static void lookAt(Entity target, Vec3 point) {
        Vec3 eyes = target.getEyePosition();
        double dx = point.x - eyes.x, dy = point.y - eyes.y, dz = point.z - eyes.z;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        float yRot = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        float xRot = (float) -Math.toDegrees(Math.atan2(dy, horizontal));
        target.snapTo(target.getX(), target.getY(), target.getZ(), yRot, xRot);
        target.setYHeadRot(yRot);
    }
}
