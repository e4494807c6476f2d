// Stand-in for Minecraft's FoodData: a player's hunger (food level, saturation, exhaustion).
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0f;
    private float exhaustionLevel;

    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int level) { this.foodLevel = Math.max(0, Math.min(20, level)); }
    public float getSaturationLevel() { return saturationLevel; }
    public void setSaturation(float saturation) { this.saturationLevel = Math.max(0f, Math.min(foodLevel, saturation)); }
    public float getExhaustionLevel() { return exhaustionLevel; }
    public void setExhaustion(float exhaustion) { this.exhaustionLevel = exhaustion; }
    public boolean needsFood() { return foodLevel < 20; }

    /** Adds nutrition and saturation = nutrition * modifier * 2 (saturation is capped by the food level). */
    public void eat(int nutrition, float saturationModifier) { add(nutrition, nutrition * saturationModifier * 2.0f); }

    /** Eats a food component: its nutrition and its (absolute) saturation. */
    public void eat(FoodProperties food) { add(food.nutrition(), food.saturation()); }

    private void add(int nutrition, float saturation) {
        foodLevel = Math.min(20, foodLevel + nutrition);
        saturationLevel = Math.min(foodLevel, saturationLevel + saturation);
    }

    /** Exhaustion above 4 uses up saturation first, then food. */
    public void addExhaustion(float amount) {
        exhaustionLevel = Math.min(40f, exhaustionLevel + amount);
        while (exhaustionLevel > 4f) {
            exhaustionLevel -= 4f;
            if (saturationLevel > 0f) saturationLevel = Math.max(0f, saturationLevel - 1f);
            else foodLevel = Math.max(0, foodLevel - 1);
        }
    }
}
