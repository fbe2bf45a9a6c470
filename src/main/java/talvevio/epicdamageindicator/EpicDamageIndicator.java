package talvevio.epicdamageindicator;

import talvevio.epicdamageindicator.config.ModClientConfig;
import talvevio.epicdamageindicator.event.ModCommonEvents;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

/**
 * Main entry point for Epic Damage Indicator.
 * Registers mod configuration and completes initialization logic during construction.
 */
@Mod(EpicDamageIndicator.MOD_ID)
public class EpicDamageIndicator {

    /** Unique mod identifier used throughout the mod. */
    public static final String MOD_ID = "epicdamageindicator";

    /**
     * A mod with exactly this id must be in the loaded-mod list for the RPG crit flag in
     * ModCommonEvents to be set true here. The check runs once, during construction.
     */
    private static final String ATTRIBUTE_CORE_MOD_ID = "attributecore";

    /**
     * NeoForge passes this object to every @Mod class.
     * It allows us to register configs and perform mod initialization.
     */
    public EpicDamageIndicator(ModContainer container) {

        // Register client-side configuration (loaded from epicdamageindicator-client.toml).
        container.registerConfig(
                ModConfig.Type.CLIENT,
                ModClientConfig.SPEC,
                "epicdamageindicator-client.toml"
        );

        // Determine whether AttributeCore is installed.
        // If present, RPG-based crit detection is enabled.
        ModCommonEvents.RPG_CRITS_ENABLED =
                ModList.get().isLoaded(ATTRIBUTE_CORE_MOD_ID);
    }
}
