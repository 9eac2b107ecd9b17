// Stand-in for Minecraft's class_746 (ClientPlayerEntity): only the members the mod uses.
package net.minecraft;

public class class_746 extends class_1657 {
    private final class_310 client;
    /** networkHandler */
    public final class_634 field_3944;

    public class_746(class_310 client, class_638 world, class_634 networkHandler) {
        super(networkHandler.method_2879());
        this.client = client;
        this.field_3944 = networkHandler;
    }

    /** sendMessage: a message to this player, in the chat or (overlay) in the action bar. */
    public void method_7353(class_2561 message, boolean overlay) {
        client.method_44714().onGameMessage(message, overlay);
    }

    /** closeHandledScreen: tells the server, then closes the menu and the screen. */
    public void method_7346() {
        field_3944.method_52787(new class_2815(field_7512.field_7763));
        method_3137();
    }

    /** closeScreen: back to the inventory menu, no screen open. */
    public void method_3137() {
        field_7512 = field_7498;
        client.method_1507(null);
    }

    /** dropSelectedItem: drops one item (or the whole stack) from the selected hotbar slot; false when it was empty. */
    public boolean method_7290(boolean entireStack) {
        class_1661 inventory = method_31548();
        class_1799 dropped = inventory.method_5434(inventory.method_67532(), entireStack ? Integer.MAX_VALUE : 1);
        field_3944.method_52787(new class_2846(entireStack));
        return !dropped.method_7960();
    }
}
