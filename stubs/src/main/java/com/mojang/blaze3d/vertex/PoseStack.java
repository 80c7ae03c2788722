// Stand-in for Minecraft 1.20.1's PoseStack: the transform stack used while drawing. Nothing is drawn,
// so translate and scale do nothing; only the push/pop depth is kept so an unbalanced pop fails.
package com.mojang.blaze3d.vertex;

import java.util.NoSuchElementException;

public class PoseStack {
    private int depth;

    // pushPose
    public void m_85836_() {
        this.depth++;
    }

    // popPose
    public void m_85849_() {
        // Throws on the first unmatched pop; Minecraft's pops its base pose once.
        if (this.depth == 0) {
            throw new NoSuchElementException("popPose without a matching pushPose");
        }
        this.depth--;
    }

    // translate (drawing only)
    public void m_252880_(float x, float y, float z) {
    }

    // scale (drawing only)
    public void m_85841_(float x, float y, float z) {
    }
}
