/*
 * Constructing the mod must register one client config, built from ModClientConfig.SPEC under the
 * name epicdamageindicator-client.toml. It must also set ModCommonEvents.RPG_CRITS_ENABLED from
 * the loaded-mod list, and only when that list holds attributecore.
 */
package talvevio.epicdamageindicator;

import talvevio.epicdamageindicator.config.ModClientConfig;
import talvevio.epicdamageindicator.event.ModCommonEvents;

import java.util.List;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EpicDamageIndicatorTest {

    @Test
    void loadingRegistersTheClientConfigAndTurnsOnRpgCritsOnlyWithAttributeCore() {
        // The loaded-mod list is shared static state, so it is emptied first; an attributecore
        // entry left by another test would turn the flag on.
        ModList.get().loadedModIds().clear();
        ModContainer container = new ModContainer();
        new EpicDamageIndicator(container);

        assertEquals(List.of(new ModConfig(ModConfig.Type.CLIENT, ModClientConfig.SPEC, "epicdamageindicator-client.toml")),
                container.getConfigs());
        assertFalse(ModCommonEvents.RPG_CRITS_ENABLED);

        ModList.get().loadedModIds().add("attributecore");
        try {
            new EpicDamageIndicator(new ModContainer());
            assertTrue(ModCommonEvents.RPG_CRITS_ENABLED);
        } finally {
            ModList.get().loadedModIds().clear();
            // Constructing the mod again with an empty list turns the static flag off for later
            // tests, even when the assertion above fails.
            new EpicDamageIndicator(new ModContainer());
        }
    }
}
