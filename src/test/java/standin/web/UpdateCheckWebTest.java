package standin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static standin.web.WebServerTest.await;

import de.renvivex.opcore.client.OpcoreConfig;
import de.renvivex.opcore.client.UpdateCheck;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_642;

import org.junit.jupiter.api.Test;

/** UpdateCheck through api.modrinth.com and auction-api.example: the chat line on joining. */
class UpdateCheckWebTest {

    @Test
    void joinReportsNewestRelease() {
        WebServerTest.start();
        FabricLoaderImpl.INSTANCE.addMod("opcore", "1.0.0");
        OpcoreConfig.updateCheckEnabled = true;
        UpdateCheck.register();
        class_310 mc = class_310.method_1551();
        mc.disconnect();
        mc.connect(new class_642("Test", "play.example"));
        await("update message", () -> mc.field_1705.method_1743().getMessages().stream()
                .anyMatch(m -> m.getString().contains("Neue Version")));
        String line = mc.field_1705.method_1743().getMessages().stream().map(class_2561::getString)
                .filter(m -> m.contains("Neue Version")).findFirst().orElseThrow();
        // Modrinth: newest Fabric release 1.1.0 (not the beta 1.2.0, not the Quilt-only 1.3.0); CurseForge: 1.1.1.
        assertEquals("[OPCore] Neue Version 1.1.1 verfügbar (du hast 1.0.0). [Modrinth] [CurseForge]", line);
    }
}
