// Stand-in for ModMenu's ModMenuApi: the "modmenu" entrypoint type, offering a mod's config screen.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    /** The factory for the mod's config screen; the default makes none. */
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}
