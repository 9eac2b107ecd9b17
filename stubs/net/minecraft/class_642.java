// Stand-in for Minecraft's class_642 (ServerInfo): only the members the mod uses.
package net.minecraft;

/** An entry of the server list: a name and an address. */
public class class_642 {
    /** name */
    public String field_3752;
    /** address */
    public String field_3761;

    public class_642(String name, String address) {
        this.field_3752 = name;
        this.field_3761 = address;
    }
}
