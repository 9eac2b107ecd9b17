/*
 * Runs a scripted session through Launcher.run, then checks that Boot.report holds exactly one
 * line, reporting 23 of 23 mixins applied, and that the output names OpcoreSettingsScreen and
 * contains the quoted text "> Wirtschaft".
 */
package standin.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void bootAppliesEveryMixinAndOpcoreOpensTheSettings() throws Exception {
        String out = Launcher.run("join\nsay /opcore\ntick 2\nprint screen\nclose");
        assertEquals("Mixins angewendet: 23/23", Boot.report().get(0), String.join("\n", Boot.report()));
        assertEquals(1, Boot.report().size(), String.join("\n", Boot.report()));
        assertTrue(out.contains("screen OpcoreSettingsScreen"), out);
        assertTrue(out.contains("\"> Wirtschaft\""), out);
    }
}
