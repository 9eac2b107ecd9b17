// Stand-in for REI's TooltipContext: where the mouse is when a tooltip is asked for.
package me.shedaniel.rei.api.client.gui.widgets;

public interface TooltipContext {
    int getMouseX();

    int getMouseY();

    static TooltipContext of(int mouseX, int mouseY) {
        return new TooltipContext() {
            @Override
            public int getMouseX() {
                return mouseX;
            }

            @Override
            public int getMouseY() {
                return mouseY;
            }
        };
    }
}
