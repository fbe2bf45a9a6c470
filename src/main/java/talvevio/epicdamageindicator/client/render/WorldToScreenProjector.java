/*
 * Maps a world position to GUI-scaled screen coordinates with a hand-built pinhole camera: the
 * point is expressed along the camera's right, up and look axes, divided by its depth and scaled
 * by a focal length from the vertical FOV option. It also returns a size factor that shrinks with
 * distance, clamped to a fixed range. It yields null when there is no world, player or camera, or
 * when the point cannot be placed on or near the screen.
 */
package talvevio.epicdamageindicator.client.render;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class WorldToScreenProjector {
    private static final float MIN_DEPTH = 0.05f;
    private static final float SCREEN_MARGIN = 64.0f;
    private static final float BASE_TEXT_SCALE = 0.03f;
    private static final float MIN_SCALE = 0.85f;
    private static final float MAX_SCALE = 3.75f;
    private WorldToScreenProjector() {
    }
    public static ScreenPoint project(Minecraft minecraft, Vec3 worldPosition) {
        if (minecraft.level == null || minecraft.player == null || worldPosition == null) {
            return null;
        }
        Camera camera = minecraft.gameRenderer.getMainCamera();
        if (camera == null) {
            return null;
        }
        Vec3 cameraPosition = camera.getPosition();
        double relX = worldPosition.x - cameraPosition.x;
        double relY = worldPosition.y - cameraPosition.y;
        double relZ = worldPosition.z - cameraPosition.z;
        Vector3f look = camera.getLookVector();
        Vector3f up = camera.getUpVector();
        // Right axis = look x up
        double rightX = look.y() * up.z() - look.z() * up.y();
        double rightY = look.z() * up.x() - look.x() * up.z();
        double rightZ = look.x() * up.y() - look.y() * up.x();
        // Depth is the distance along the look axis; rejecting values at or below 0.05 excludes
        // points behind the camera and avoids dividing by a near-zero depth.
        double depth = relX * look.x() + relY * look.y() + relZ * look.z();
        if (depth <= MIN_DEPTH) {
            return null;
        }
        double camX = relX * rightX + relY * rightY + relZ * rightZ;
        double camY = relX * up.x() + relY * up.y() + relZ * up.z();
        int width = minecraft.getWindow().getGuiScaledWidth();
        int height = minecraft.getWindow().getGuiScaledHeight();
        double fov = Math.toRadians(minecraft.options.fov().get());
        // With GUI height 240 and FOV 70, tan(35°) ≈ 0.700 and focal ≈ 171.4; a point 1 unit along
        // the right axis at depth 4 lands about 42.8 pixels from centre.
        double focal = (height / 2.0) / Math.tan(fov / 2.0);
        float screenX = (float) (width / 2.0 + (camX * focal / depth));
        // GUI Y grows downward, hence the minus on camY.
        float screenY = (float) (height / 2.0 - (camY * focal / depth));
        // The 64-pixel margin keeps numbers whose anchor is just off screen, so partly visible
        // digits still draw.
        if (screenX < -SCREEN_MARGIN || screenX > width + SCREEN_MARGIN
                || screenY < -SCREEN_MARGIN || screenY > height + SCREEN_MARGIN) {
            return null;
        }
        // With focal 171.4, depth 4 gives 0.03 * 171.4 / 4 ≈ 1.29, while depth 10 gives 0.51,
        // clamped up to 0.85 so distant numbers stay legible; close ones cap at 3.75.
        float scale = (float) ((BASE_TEXT_SCALE * focal) / depth);
        scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        return new ScreenPoint(screenX, screenY, scale);
    }
}
