// Stand-in for another mod, Drop Hider (installed only with the start option --mods drophider):
// its client entrypoint puts its search field into each inventory screen, through Fabric's screen
// events.
package de.randomauto.drophider;

import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.class_2561;
import net.minecraft.class_364;
import net.minecraft.class_437;
import net.minecraft.class_490;

public final class DropHider implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
            if (screen instanceof class_490) children(screen).add(new SearchField(client.field_1772, class_2561.method_43470("Suche (anderer Mod)")));
        });
    }

    @SuppressWarnings("unchecked")
    private static List<class_364> children(class_437 screen) {
        return (List<class_364>) screen.method_25396();
    }
}
