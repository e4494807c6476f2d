// Stand-in for Minecraft's Consumable component: how long an item takes to consume.
package net.minecraft.world.item.component;

public record Consumable(float consumeSeconds) {
    public int consumeTicks() { return (int) (consumeSeconds * 20.0f); }

    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        private float consumeSeconds = 1.6f;

        public Builder consumeSeconds(float seconds) { this.consumeSeconds = seconds; return this; }
        public Consumable build() { return new Consumable(consumeSeconds); }
    }
}
