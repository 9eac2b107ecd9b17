// Stand-in for another mod, Drop Hider (installed only with the start option --mods drophider):
// the search field it puts into the inventory screen.
package de.randomauto.drophider;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_342;

public class SearchField extends class_342 {
    public SearchField(class_327 font, class_2561 message) {
        super(font, 200, 20, 80, 14, message);
    }
}
