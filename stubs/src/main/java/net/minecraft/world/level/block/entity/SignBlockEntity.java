// Stand-in for Minecraft's SignBlockEntity: front and back text of a sign.
package net.minecraft.world.level.block.entity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.BlockState;

public class SignBlockEntity extends BlockEntity {
    private SignText frontText;
    private SignText backText;

    public SignBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
        List<Component> empty = List.of(Component.empty(), Component.empty(), Component.empty(), Component.empty());
        this.frontText = new SignText(empty, empty, DyeColor.BLACK, false);
        this.backText = frontText;
    }

    /**
     * Always returns true and notifies nothing; Minecraft's sign marks itself updated when its
     * text changes.
     */
    public boolean setText(SignText text, SignTextSlot slot) {
        if (slot == SignTextSlot.FRONT) frontText = text; else backText = text;
        return true;
    }

    public SignText getText(SignTextSlot slot) { return slot == SignTextSlot.FRONT ? frontText : backText; }
}
