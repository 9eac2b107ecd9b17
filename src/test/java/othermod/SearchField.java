package othermod;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_342;

/** Test input: another mod's search field, put into an inventory screen (defined in the game's class loader by the test). */
public class SearchField extends class_342 {
    public SearchField(class_327 font, class_2561 message) {
        super(font, 200, 20, 80, 14, message);
    }
}
