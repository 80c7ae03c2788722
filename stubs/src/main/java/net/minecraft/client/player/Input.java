// Stand-in for Minecraft 1.20.1's Input: one tick's movement input of the local player.
package net.minecraft.client.player;

public class Input {
    // leftImpulse and forwardImpulse: -1..1 along each movement axis
    public float f_108566_;
    public float f_108567_;
    // up, down, left, right, jumping
    public boolean f_108568_;
    public boolean f_108569_;
    public boolean f_108570_;
    public boolean f_108571_;
    public boolean f_108572_;
}
