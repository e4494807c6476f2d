// Stand-in for Minecraft's SignText: four lines (plain and filtered), a dye colour and the glow flag.
package net.minecraft.world.level.block.entity;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;

public final class SignText {
    private final List<Component> messages;
    private final List<Component> filteredMessages;
    private final DyeColor color;
    private final boolean glowing;

    public SignText(List<Component> messages, List<Component> filteredMessages, DyeColor color, boolean glowing) {
        this.messages = List.copyOf(messages);
        this.filteredMessages = List.copyOf(filteredMessages);
        this.color = color;
        this.glowing = glowing;
    }

    public Component getMessage(int line, boolean filtered) { return (filtered ? filteredMessages : messages).get(line); }

    public DyeColor getColor() { return color; }

    public boolean hasGlowingText() { return glowing; }
}
