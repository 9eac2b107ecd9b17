/*
 * Gives ModMenu a factory that builds an OpcoreSettingsScreen from the parent screen it passes in,
 * as this mod's config screen.
 */
package de.renvivex.opcore.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Stellt Opcores Einstellungs-Menue ueber ModMenu bereit.
 */
@Environment(EnvType.CLIENT)
public class OpcoreModMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return OpcoreSettingsScreen::new;
    }
}
