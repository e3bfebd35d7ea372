package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Something that draws a graph, such as the altitude profile of a track.
 */
public interface GraphPainter {

    /** Draws the graph with the given graphics. */
    public abstract void paint(Graphics g);
}
