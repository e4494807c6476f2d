// Stand-in for Minecraft's Coordinates: parsed world (~) or local (^ left, up, forwards) coordinates, resolved against a source.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

public final class Coordinates {
    private final WorldCoordinate[] world;
    private final double left, up, forwards;

    private Coordinates(WorldCoordinate[] world, double left, double up, double forwards) {
        this.world = world;
        this.left = left;
        this.up = up;
        this.forwards = forwards;
    }

    public static Coordinates world(WorldCoordinate... parts) { return new Coordinates(parts, 0, 0, 0); }

    public static Coordinates local(double left, double up, double forwards) { return new Coordinates(null, left, up, forwards); }

    public boolean isLocal() { return world == null; }

    /** The position: world parts against the source position, or local offsets along the source's facing. */
    public Vec3 getPosition(CommandSourceStack source) {
        // Local offsets start from the source position itself; the game starts local coordinates
        // from the source's anchor (feet or eyes).
        Vec3 origin = source.getPosition();
        if (world != null) return new Vec3(world[0].get(origin.x), world[1].get(origin.y), world[2].get(origin.z));
        double yaw = Math.toRadians(source.getYRot()), pitch = Math.toRadians(source.getXRot());
        Vec3 forward = new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
        Vec3 upward = new Vec3(-Math.sin(yaw) * Math.sin(pitch), Math.cos(pitch), Math.cos(yaw) * Math.sin(pitch));
        Vec3 leftward = upward.cross(forward);
        return origin.add(forward.scale(forwards)).add(upward.scale(up)).add(leftward.scale(left));
    }

    /** For a two-part rotation: {yRot, xRot}, relative parts added to the source's facing. */
    public float[] getRotation(CommandSourceStack source) {
        if (world == null || world.length < 2) return new float[] {source.getYRot(), source.getXRot()};
        return new float[] {(float) world[0].get(source.getYRot()), (float) world[1].get(source.getXRot())};
    }

    /** Reads "a b c" (world) or "^a ^b ^c" (local); world x/z whole numbers are block-centred when centreCorrect. */
    static Coordinates parse(StringReader reader, int parts, boolean centreCorrect) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (parts == 3 && reader.canRead() && reader.peek() == '^') {
            double[] v = new double[3];
            for (int i = 0; i < 3; i++) {
                if (i > 0) separator(reader, start);
                if (!reader.canRead() || reader.peek() != '^')
                    throw reader.error("Cannot mix world & local coordinates (everything must either use ^ or not)");
                reader.skip();
                v[i] = reader.canRead() && reader.peek() != ' ' ? reader.readDouble() : 0;
            }
            return local(v[0], v[1], v[2]);
        }
        WorldCoordinate[] out = new WorldCoordinate[parts];
        for (int i = 0; i < parts; i++) {
            if (i > 0) separator(reader, start);
            // Centring applies only to three-part positions here, while the game's two-part column
            // argument with centre correction centres both parts.
            out[i] = WorldCoordinate.parse(reader, centreCorrect && parts == 3 && i != 1);
        }
        return world(out);
    }

    private static void separator(StringReader reader, int start) throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() != ' ') {
            reader.setCursor(start);
            throw reader.error("Incomplete (expected more coordinates)");
        }
        reader.skip();
    }
}
