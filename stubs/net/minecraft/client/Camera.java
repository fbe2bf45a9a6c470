// Stand-in for Minecraft 1.21.1's Camera; the real game provides it.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class Camera {
    private final Vec3 position;
    private final Vector3f look;
    private final Vector3f up;

    /**
     * Fixed once here, unlike the game's Camera, which updates these every frame.
     */
    public Camera(Vec3 position, Vector3f look, Vector3f up) {
        this.position = position;
        this.look = new Vector3f(look).normalize();
        this.up = new Vector3f(up).normalize();
    }

    public Vec3 getPosition() {
        return position;
    }

    public Vector3f getLookVector() {
        return look;
    }

    public Vector3f getUpVector() {
        return up;
    }
}
