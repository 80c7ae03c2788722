// Stand-in for Minecraft 1.20.1's BushBlock: a small plant (grass, flowers...) that entities walk through.
package net.minecraft.world.level.block;

public class BushBlock extends Block {
    public BushBlock() {
        super(false);
    }
}
