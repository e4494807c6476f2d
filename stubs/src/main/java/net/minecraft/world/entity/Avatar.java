// Stand-in for Minecraft's Avatar: a humanoid living entity with a main arm (the player's base).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class Avatar extends LivingEntity {
    private HumanoidArm mainArm = HumanoidArm.RIGHT;

    protected Avatar(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    public HumanoidArm getMainArm() { return mainArm; }
    public void setMainArm(HumanoidArm arm) { this.mainArm = arm; }
}
