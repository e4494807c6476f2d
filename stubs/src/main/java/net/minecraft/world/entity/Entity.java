// Stand-in for Minecraft's Entity: plain working replacement for the members this mod uses.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.neoforged.neoforge.attachment.AttachmentHolder;
import net.neoforged.neoforge.attachment.AttachmentType;

import org.jspecify.annotations.Nullable;

/**
 * Keeps level, position, motion, rotations, bounding box (from the type's dimensions times
 * {@link #getScale()}), id/UUID, removal state, synched data, tags and fall distance.
 * {@link #tick()} only does the base bookkeeping (old position, tickCount, fire); living entities
 * move in their own tick, other entities move themselves. {@link #move} collides with the
 * level's blocks ({@link BlockState#blocksMotion()}).
 */
public abstract class Entity implements AttachmentTarget, SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false), CHANGED_DIMENSION(false, false);
        private final boolean destroy, save;
        RemovalReason(boolean destroy, boolean save) { this.destroy = destroy; this.save = save; }
        public boolean shouldDestroy() { return destroy; }
        public boolean shouldSave() { return save; }
    }

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    /**
     * Both halves come from the shared SEEDS sequence rather than this entity's random, and no
     * UUID version or variant bits are set, unlike Minecraft's random UUIDs.
     */
    protected UUID uuid = new UUID(net.minecraft.util.RandomSource.SEEDS.nextLong(), net.minecraft.util.RandomSource.SEEDS.nextLong());
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;

    public int tickCount;
    public double xo, yo, zo;
    public float yRotO, xRotO;
    private double x, y, z;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private boolean onGround;
    public boolean horizontalCollision, verticalCollision;
    /** Moves through blocks (no collision). */
    public boolean noPhysics;
    /** Set by code that replaced the motion and wants it sent to clients. */
    public boolean syncVelocity;
    public boolean needsSync;
    public double fallDistance;
    public int invulnerableTime;
    private boolean noGravity, invulnerable, sprinting, shiftKeyDown, invisible;
    private @Nullable RemovalReason removalReason;
    private @Nullable Component customName;
    private final Set<String> tags = new HashSet<>();
    private int remainingFireTicks, ticksFrozen;
    private int airSupply = 300;
    private @Nullable Entity vehicle;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        this.defineSynchedData(builder);
        this.entityData = builder.build();
        this.setPos(0, 0, 0);
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    protected void readAdditionalSaveData(ValueInput input) {}
    protected void addAdditionalSaveData(ValueOutput output) {}

    // ---- identity ----

    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public String getStringUUID() { return uuid.toString(); }
    public SynchedEntityData getEntityData() { return entityData; }
    /** Told by the synched data when a value changes; subclasses may react. */
    @Override public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {}
    public RandomSource getRandom() { return random; }

    public Level level() { return level; }
    /** Moves the entity to another level object (dimension change); the levels keep their own lists. */
    public void setLevel(Level level) { this.level = level; }

    // ---- ticking ----

    public void tick() { baseTick(); }

    /**
     * Fire ticks only count down here and a burning entity is never hurt, unlike in Minecraft. The
     * box is rebuilt from getDimensions every tick, so a scale change shows up on the next tick.
     */
    public void baseTick() {
        xo = x; yo = y; zo = z;
        yRotO = yRot; xRotO = xRot;
        tickCount++;
        if (remainingFireTicks > 0) remainingFireTicks--;
        if (invulnerableTime > 0) invulnerableTime--;
        refreshDimensions();
    }

    // ---- position ----

    public Vec3 position() { return position; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public Vec3 getPosition(float partial) {
        return new Vec3(xo + (x - xo) * partial, yo + (y - yo) * partial, zo + (z - zo) * partial);
    }

    public void setPos(double x, double y, double z) {
        this.x = x; this.y = y; this.z = z;
        this.position = new Vec3(x, y, z);
        this.bb = makeBoundingBox();
    }
    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    /** Places the entity without interpolation (old position = new position). */
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        xo = x; yo = y; zo = z;
        setYRot(yRot); setXRot(xRot);
        yRotO = this.yRot; xRotO = this.xRot;
    }
    public void snapTo(Vec3 pos) { snapTo(pos.x, pos.y, pos.z, yRot, xRot); }

    public void teleportTo(double x, double y, double z) { snapTo(x, y, z, yRot, xRot); }

    /** Same-level teleport moves in place; otherwise the entity leaves its level and joins the other. */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives,
                              float yRot, float xRot, boolean resetCamera) {
        // Only the X, Y, Z, Y_ROT and X_ROT flags are read; any other Relative flag has no effect,
        // and the motion is kept as it was.
        double nx = relatives.contains(Relative.X) ? this.x + x : x;
        double ny = relatives.contains(Relative.Y) ? this.y + y : y;
        double nz = relatives.contains(Relative.Z) ? this.z + z : z;
        float ny2 = relatives.contains(Relative.Y_ROT) ? this.yRot + yRot : yRot;
        float nx2 = relatives.contains(Relative.X_ROT) ? this.xRot + xRot : xRot;
        // Across levels the same object leaves the old level and joins the new one with no removal
        // reason, whereas Minecraft copies a non-player entity into a new one and removes the old
        // one as CHANGED_DIMENSION.
        if (level != this.level) {
            this.level.removeEntity(this);
            this.level = level;
            snapTo(nx, ny, nz, ny2, nx2);
            level.addFreshEntity(this);
        } else {
            snapTo(nx, ny, nz, ny2, nx2);
        }
        setYHeadRot(ny2);
        return true;
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { this.deltaMovement = new Vec3(x, y, z); }
    public void addDeltaMovement(Vec3 add) { this.deltaMovement = deltaMovement.add(add); }
    public void push(double x, double y, double z) { addDeltaMovement(new Vec3(x, y, z)); }

    // ---- rotation ----

    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { if (Float.isFinite(yRot)) this.yRot = yRot; }
    public float getXRot() { return xRot; }
    public float getYRot(float partial) { return partial == 1f ? yRot : yRotO + LivingEntity.wrapDegrees(yRot - yRotO) * partial; }
    public float getXRot(float partial) { return partial == 1f ? xRot : xRotO + (xRot - xRotO) * partial; }
    public void setXRot(float xRot) { if (Float.isFinite(xRot)) this.xRot = Math.max(-90f, Math.min(90f, xRot)); }
    /**
     * This returns the body yaw where Minecraft's base Entity returns 0, and both setters below
     * ignore their argument, so the setYHeadRot call in teleportTo changes nothing.
     */
    public float getYHeadRot() { return yRot; }
    public void setYHeadRot(float yHeadRot) {}
    public void setYBodyRot(float yBodyRot) {}

    public Vec3 getViewVector(float partial) {
        float pitch = partial == 1f ? xRot : xRotO + (xRot - xRotO) * partial;
        float yaw = partial == 1f ? getViewYRot() : yRotO + (getViewYRot() - yRotO) * partial;
        return calculateViewVector(pitch, yaw);
    }
    protected float getViewYRot() { return yRot; }
    public Vec3 getLookAngle() { return getViewVector(1f); }

    protected static Vec3 calculateViewVector(float xRot, float yRot) {
        double f = Math.toRadians(xRot), g = Math.toRadians(-yRot);
        double h = Math.cos(g), i = Math.sin(g), j = Math.cos(f), k = Math.sin(f);
        return new Vec3(i * j, -k, h * j);
    }

    // ---- size ----

    public float getScale() { return 1f; }
    public EntityDimensions getDimensions() { return type.getDimensions().scale(getScale()); }
    public float getBbWidth() { return getDimensions().width(); }
    public float getBbHeight() { return getDimensions().height(); }
    public float getEyeHeight() { return getDimensions().eyeHeight(); }
    public double getEyeY() { return y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }
    public Vec3 getEyePosition(float partial) { return getPosition(partial).add(0, getEyeHeight(), 0); }

    public AABB getBoundingBox() { return bb; }
    public void setBoundingBox(AABB bb) { this.bb = bb; }
    protected AABB makeBoundingBox() {
        EntityDimensions d = getDimensions();
        double w = d.width() / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + d.height(), z + w);
    }
    public void refreshDimensions() { this.bb = makeBoundingBox(); }

    // ---- movement and collision ----

    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }

    /** Moves by {@code motion}, stopped by solid blocks axis by axis (Y, then X, then Z). */
    public void move(MoverType type, Vec3 motion) {
        if (noPhysics) {
            setPos(x + motion.x, y + motion.y, z + motion.z);
            horizontalCollision = verticalCollision = false;
            return;
        }
        AABB box = getBoundingBox();
        List<AABB> solids = collectSolidBlocks(box, motion);
        double dy = motion.y, dx = motion.x, dz = motion.z;
        for (AABB s : solids) dy = clipY(s, box, dy);
        box = shift(box, 0, dy, 0);
        // No step-up is done, so a horizontal move into a one-block ledge simply stops, whereas in
        // Minecraft an entity with a step height climbs it.
        for (AABB s : solids) dx = clipX(s, box, dx);
        box = shift(box, dx, 0, 0);
        for (AABB s : solids) dz = clipZ(s, box, dz);
        setPos(x + dx, y + dy, z + dz);
        horizontalCollision = dx != motion.x || dz != motion.z;
        verticalCollision = dy != motion.y;
        boolean landed = verticalCollision && motion.y < 0;
        setOnGround(landed);
        checkFallDamage(dy, landed);
        Vec3 m = deltaMovement;
        if (horizontalCollision) m = new Vec3(dx != motion.x ? 0 : m.x, m.y, dz != motion.z ? 0 : m.z);
        if (verticalCollision) m = new Vec3(m.x, 0, m.z);
        deltaMovement = m;
    }

    /** Solid block cells touching the box swept by the motion. */
    protected List<AABB> collectSolidBlocks(AABB box, Vec3 motion) {
        List<AABB> out = new java.util.ArrayList<>();
        int x0 = (int) Math.floor(Math.min(box.minX, box.minX + motion.x) - 1.0E-7);
        int x1 = (int) Math.floor(Math.max(box.maxX, box.maxX + motion.x) + 1.0E-7);
        int y0 = (int) Math.floor(Math.min(box.minY, box.minY + motion.y) - 1.0E-7);
        int y1 = (int) Math.floor(Math.max(box.maxY, box.maxY + motion.y) + 1.0E-7);
        int z0 = (int) Math.floor(Math.min(box.minZ, box.minZ + motion.z) - 1.0E-7);
        int z1 = (int) Math.floor(Math.max(box.maxZ, box.maxZ + motion.z) + 1.0E-7);
        // If the swept region spans more than 200,000 block cells, the list comes back empty and
        // the move is not blocked at all; Minecraft has no such cap.
        if ((long) (x1 - x0 + 1) * (y1 - y0 + 1) * (z1 - z0 + 1) > 200_000) return out;
        for (int bx = x0; bx <= x1; bx++)
            for (int by = y0; by <= y1; by++)
                for (int bz = z0; bz <= z1; bz++)
                    if (isSolid(new BlockPos(bx, by, bz))) out.add(new AABB(bx, by, bz, bx + 1, by + 1, bz + 1));
        return out;
    }

    /**
     * Any state that blocks motion counts as a full 1x1x1 cube, so slabs and stairs collide as
     * whole blocks, unlike Minecraft's per-block collision shapes.
     */
    protected boolean isSolid(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state != null && state.blocksMotion();
    }

    private static final double EPS = 1.0E-7;
    private static AABB shift(AABB b, double dx, double dy, double dz) {
        return new AABB(b.minX + dx, b.minY + dy, b.minZ + dz, b.maxX + dx, b.maxY + dy, b.maxZ + dz);
    }
    private static double clipY(AABB s, AABB b, double d) {
        if (s.maxX <= b.minX + EPS || s.minX >= b.maxX - EPS || s.maxZ <= b.minZ + EPS || s.minZ >= b.maxZ - EPS) return d;
        if (d > 0 && s.minY >= b.maxY - EPS) d = Math.min(d, s.minY - b.maxY);
        else if (d < 0 && s.maxY <= b.minY + EPS) d = Math.max(d, s.maxY - b.minY);
        return d;
    }
    private static double clipX(AABB s, AABB b, double d) {
        if (s.maxY <= b.minY + EPS || s.minY >= b.maxY - EPS || s.maxZ <= b.minZ + EPS || s.minZ >= b.maxZ - EPS) return d;
        if (d > 0 && s.minX >= b.maxX - EPS) d = Math.min(d, s.minX - b.maxX);
        else if (d < 0 && s.maxX <= b.minX + EPS) d = Math.max(d, s.maxX - b.minX);
        return d;
    }
    private static double clipZ(AABB s, AABB b, double d) {
        if (s.maxY <= b.minY + EPS || s.minY >= b.maxY - EPS || s.maxX <= b.minX + EPS || s.minX >= b.maxX - EPS) return d;
        if (d > 0 && s.minZ >= b.maxZ - EPS) d = Math.min(d, s.minZ - b.maxZ);
        else if (d < 0 && s.maxZ <= b.minZ + EPS) d = Math.max(d, s.maxZ - b.minZ);
        return d;
    }

    /** Accumulates fall distance while falling; on landing calls {@link #causeFallDamage}. */
    protected void checkFallDamage(double dy, boolean onGround) {
        if (onGround) {
            // This always uses multiplier 1 and the fall source, whatever block was landed on,
            // whereas in Minecraft the landing block decides, so a hay bale lowers the damage.
            if (fallDistance > 0 && !level.isClientSide() && !isNoGravity()) {
                DamageSource fall = level.damageSources().fall();
                causeFallDamage(fallDistance, 1.0f, fall);
            }
            resetFallDistance();
        } else if (dy < 0) {
            fallDistance -= dy;
        }
    }

    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) { return false; }
    public void resetFallDistance() { this.fallDistance = 0; }

    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    protected double getDefaultGravity() { return 0.0; }
    public double getGravity() { return isNoGravity() ? 0.0 : getDefaultGravity(); }

    /**
     * Reads the block at the feet on each call and counts any non-empty fluid state, whereas
     * Minecraft returns a flag set during the tick from contact with water.
     */
    public boolean isInWater() {
        BlockState state = level.getBlockState(blockPosition());
        return state != null && !state.getFluidState().isEmpty();
    }

    // ---- flags ----

    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { this.shiftKeyDown = down; }
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean isAttackable() { return true; }
    public boolean isPickable() { return false; }
    public boolean isPushable() { return false; }
    public boolean isSpectator() { return false; }
    /** No scoreboard teams exist here, so nothing is allied. */
    public boolean isAlliedTo(Entity other) { return false; }
    public boolean shouldRenderAtSqrDistance(double distance) {
        AABB b = getBoundingBox();
        double d = (b.maxX - b.minX + b.maxY - b.minY + b.maxZ - b.minZ) / 3.0 * 64.0;
        return distance < d * d;
    }

    public void clearFire() { remainingFireTicks = 0; }
    public void igniteForTicks(int ticks) { remainingFireTicks = Math.max(remainingFireTicks, ticks); }
    public int getRemainingFireTicks() { return remainingFireTicks; }
    public boolean isOnFire() { return remainingFireTicks > 0; }
    public int getTicksFrozen() { return ticksFrozen; }
    public void setTicksFrozen(int ticks) { this.ticksFrozen = ticks; }
    public int getAirSupply() { return airSupply; }
    public void setAirSupply(int air) { this.airSupply = air; }
    public int getMaxAirSupply() { return 300; }

    public boolean isPassenger() { return vehicle != null; }
    public @Nullable Entity getVehicle() { return vehicle; }
    /**
     * This is fixed at false, and this class never sets vehicle; in Minecraft an entity with
     * passengers is a vehicle.
     */
    public boolean isVehicle() { return false; }

    // ---- damage and removal ----

    /** Plain entities ignore damage unless a subclass says otherwise. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }

    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }
    public @Nullable RemovalReason getRemovalReason() { return removalReason; }
    public void remove(RemovalReason reason) { setRemoved(reason); }
    public void setRemoved(RemovalReason reason) { if (removalReason == null) removalReason = reason; }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void kill(ServerLevel level) { remove(RemovalReason.KILLED); }
    public boolean shouldBeSaved() { return removalReason == null || removalReason.shouldSave(); }

    // ---- interaction ----

    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    // ---- names and tags ----

    public @Nullable Component getCustomName() { return customName; }
    public void setCustomName(@Nullable Component name) { this.customName = name; }
    public boolean hasCustomName() { return customName != null; }
    public Component getTypeName() { return Component.translatable(type.getDescriptionId()); }
    public Component getName() { return customName != null ? customName : getTypeName(); }
    public Component getDisplayName() { return getName(); }
    public String getPlainTextName() { return getName().getString(); }
    public Set<String> getTags() { return tags; }
    public boolean addTag(String tag) { return tags.size() < 1024 && tags.add(tag); }
    public boolean removeTag(String tag) { return tags.remove(tag); }

    // ---- distances ----

    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.x, other.y, other.z); }
    public double distanceToSqr(Vec3 pos) { return distanceToSqr(pos.x, pos.y, pos.z); }
    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    // ---- data attachments (Fabric: AttachmentTarget, injected into Entity; NeoForge: the holder built into Entity) ----

    public <T> T getData(AttachmentType<T> type) { return AttachmentHolder.getData(this, type); }
    public <T> T getData(java.util.function.Supplier<AttachmentType<T>> type) { return getData(type.get()); }
    public <T> T setData(AttachmentType<T> type, T data) { return AttachmentHolder.setData(this, type, data); }
    public <T> T setData(java.util.function.Supplier<AttachmentType<T>> type, T data) { return setData(type.get(), data); }
    public boolean hasData(AttachmentType<?> type) { return AttachmentHolder.hasData(this, type); }

    // ---- persistence ----

    /** Writes position, motion, rotation, flags and tags, then the subclass data. */
    public void saveWithoutId(ValueOutput out) {
        // These keys are this class's own layout (separate PosX/PosY/PosZ doubles, the UUID as
        // text, tags joined with commas), not Minecraft's Pos, Motion and Rotation lists and
        // int-array UUID, so saved data does not carry over between the two.
        out.putDouble("PosX", x); out.putDouble("PosY", y); out.putDouble("PosZ", z);
        out.putDouble("MotionX", deltaMovement.x); out.putDouble("MotionY", deltaMovement.y); out.putDouble("MotionZ", deltaMovement.z);
        out.putDouble("YRot", yRot); out.putDouble("XRot", xRot);
        out.putDouble("FallDistance", fallDistance);
        out.putInt("Fire", remainingFireTicks);
        out.putInt("Air", airSupply);
        out.putInt("NoGravity", noGravity ? 1 : 0);
        out.putInt("Invulnerable", invulnerable ? 1 : 0);
        out.putString("UUID", uuid.toString());
        out.putString("Tags", String.join(",", tags));
        addAdditionalSaveData(out);
    }

    public void load(ValueInput in) {
        // Missing position or rotation keys keep the current values, and missing motion becomes
        // zero. Air defaults to getMaxAirSupply, which is 300 unless a subclass overrides it.
        snapTo(in.getDoubleOr("PosX", x), in.getDoubleOr("PosY", y), in.getDoubleOr("PosZ", z),
                (float) in.getDoubleOr("YRot", yRot), (float) in.getDoubleOr("XRot", xRot));
        setDeltaMovement(in.getDoubleOr("MotionX", 0), in.getDoubleOr("MotionY", 0), in.getDoubleOr("MotionZ", 0));
        fallDistance = in.getDoubleOr("FallDistance", 0);
        remainingFireTicks = in.getIntOr("Fire", 0);
        airSupply = in.getIntOr("Air", getMaxAirSupply());
        noGravity = in.getIntOr("NoGravity", 0) != 0;
        invulnerable = in.getIntOr("Invulnerable", 0) != 0;
        in.getString("UUID").ifPresent(s -> uuid = UUID.fromString(s));
        tags.clear();
        for (String t : in.getStringOr("Tags", "").split(",")) if (!t.isEmpty()) tags.add(t);
        readAdditionalSaveData(in);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getPlainTextName() + "'/" + id + ", x=" + String.format("%.2f", x)
                + ", y=" + String.format("%.2f", y) + ", z=" + String.format("%.2f", z) + "]";
    }
}
