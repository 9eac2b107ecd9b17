// Stand-in for Minecraft's class_3944 (OpenScreenS2CPacket): only the members the mod uses.
package net.minecraft;

/** The server opens a container: its sync id, type and title. */
public class class_3944 {
    private final int syncId;
    private final class_3917<?> screenHandlerType;
    private final class_2561 name;

    public class_3944(int syncId, class_3917<?> screenHandlerType, class_2561 name) {
        this.syncId = syncId;
        this.screenHandlerType = screenHandlerType;
        this.name = name;
    }

    /** getSyncId */
    public int method_17592() {
        return syncId;
    }

    /** getScreenHandlerType */
    public class_3917<?> method_17593() {
        return screenHandlerType;
    }

    /** getName */
    public class_2561 method_17594() {
        return name;
    }
}
