// Stand-in for Minecraft's class_320 (Session): only the members the mod uses.
package net.minecraft;

import java.util.UUID;

/** The account the client plays as. */
public class class_320 {
    private final String username;
    private final UUID uuid;

    public class_320(String username, UUID uuid) {
        this.username = username;
        this.uuid = uuid;
    }

    /** getUsername */
    public String method_1676() {
        return username;
    }

    /** getUuidOrNull */
    public UUID method_44717() {
        return uuid;
    }
}
