// Stand-in for Minecraft 1.20.1's VoxelShape: a block's shape, here a single box in block-local
// coordinates (0..1), or nothing.
package net.minecraft.world.phys.shapes;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public final class VoxelShape {
    public static final VoxelShape EMPTY = new VoxelShape(null);

    private final AABB box;

    // A null box is the empty shape.
    public VoxelShape(AABB box) {
        this.box = box;
    }

    // isEmpty
    public boolean m_83281_() {
        return box == null;
    }

    // max: the shape's highest coordinate along the axis; an empty shape has none.
    public double m_83297_(Direction.Axis axis) {
        if (box == null) {
            return Double.NEGATIVE_INFINITY;
        }
        return switch (axis) {
            case X -> box.f_82291_;
            case Y -> box.f_82292_;
            case Z -> box.f_82293_;
        };
    }
}
