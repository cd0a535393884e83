// Stand-in for the host (Minecraft 1.21.1): the mouse position in window pixels.
package net.minecraft.client;

public class MouseHandler {
    private double xpos;
    private double ypos;

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    /** The cursor moves to the point (the console's click puts it where it clicks). */
    public void setPos(double x, double y) {
        this.xpos = x;
        this.ypos = y;
    }
}
