/*
 * Builds the client config spec once in the static initializer, with an animation-mode enum under
 * the animations section and a clamped size multiplier under the rendering section. getNumberSize
 * reads the multiplier back as a float.
 */
package talvevio.epicdamageindicator.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ModClientConfig {

    public static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.EnumValue<AnimationMode> ANIMATION_MODE;

    public static final ModConfigSpec.DoubleValue NUMBER_SIZE;

    static {
        // Values defined between push and pop get the section name as their path prefix, so the
        // enum lives at animations.animationMode.
        BUILDER.push("animations");

        ANIMATION_MODE = BUILDER
                .comment(
                        "Animation mode for damage numbers:",
                        "FLOATING, POPUP, ACCUMULATED, RISING, SLIDING,",
                        "ASCEND, WAVE, ARC, DUNGEON or MAPLE"
                )
                .defineEnum("animationMode", AnimationMode.DUNGEON);

        BUILDER.pop();

        BUILDER.push("rendering");

        // Values outside 0.25 to 4.0 are rejected by the spec, and 1.0 applies by default.
        NUMBER_SIZE = BUILDER
                .comment(
                        "Global size multiplier for damage numbers:",
                        "1.0 = default size.",
                        "Values below 1.0 make numbers smaller.",
                        "Values above 1.0 make numbers larger."
                )
                .defineInRange("numberSize", 1.0D, 0.25D, 4.0D);

        BUILDER.pop();

        // Built only after every define, so the spec includes both values.
        SPEC = BUILDER.build();
    }

    private ModClientConfig() {
    }

    public static float getNumberSize() {
        return NUMBER_SIZE.get().floatValue();
    }
}
