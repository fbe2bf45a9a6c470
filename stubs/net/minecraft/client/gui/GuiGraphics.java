// Stand-in for Minecraft 1.21.1's GuiGraphics, the renderer's: it records each draw instead of drawing; the real game provides it.
package net.minecraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.resources.ResourceLocation;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.imageio.ImageIO;

import org.joml.Vector3f;

public class GuiGraphics {
    private static final Set<ResourceLocation> LOADED_TEXTURES = new HashSet<>();

    /** One blit: texture, atlas cell (u), screen position and size after the pose, and the alpha in force. */
    public record Draw(ResourceLocation texture, float u, float x, float y, float width, float height, float alpha) {
    }

    private final PoseStack pose = new PoseStack();
    private final List<Draw> draws = new ArrayList<>();
    private float alpha = 1.0F;

    public PoseStack pose() {
        return pose;
    }

    /**
     * Keeps only alpha, unlike the game, which tints by all four channels.
     */
    public void setColor(float red, float green, float blue, float alpha) {
        this.alpha = alpha;
    }

    /**
     * v and the texture size are not recorded.
     */
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        load(texture);
        Vector3f topLeft = pose.last().transformPosition(new Vector3f(x, y, 0.0F));
        Vector3f bottomRight = pose.last().transformPosition(new Vector3f(x + width, y + height, 0.0F));
        // Without blending the colour's alpha does not reach the screen.
        float drawnAlpha = RenderSystem.isBlendEnabled() ? alpha : 1.0F;
        draws.add(new Draw(texture, u, topLeft.x, topLeft.y, bottomRight.x - topLeft.x, bottomRight.y - topLeft.y, drawnAlpha));
    }

    public List<Draw> draws() {
        return draws;
    }

    private static void load(ResourceLocation texture) {
        if (LOADED_TEXTURES.contains(texture)) {
            return;
        }
        String path = "assets/" + texture.namespace() + "/" + texture.path();
        try (InputStream in = GuiGraphics.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null || ImageIO.read(in) == null) {
                throw new IllegalStateException("Missing texture " + texture + " (" + path + ")");
            }
        } catch (IOException e) {
            throw new IllegalStateException("Unreadable texture " + texture, e);
        }
        LOADED_TEXTURES.add(texture);
    }
}
