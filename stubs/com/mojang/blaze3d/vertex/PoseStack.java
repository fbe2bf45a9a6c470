// Stand-in for Minecraft 1.21.1's PoseStack, kept as a JOML matrix stack; the real game provides it.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

public class PoseStack {
    private final Matrix4fStack stack = new Matrix4fStack(16);

    public void pushPose() {
        stack.pushMatrix();
    }

    public void popPose() {
        stack.popMatrix();
    }

    public void translate(float x, float y, float z) {
        stack.translate(x, y, z);
    }

    public void scale(float x, float y, float z) {
        stack.scale(x, y, z);
    }

    /** The pose in force. */
    public Matrix4f last() {
        // Returns the matrix; Minecraft's last() returns a PoseStack.Pose.
        return stack;
    }
}
