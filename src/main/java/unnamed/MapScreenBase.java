/*
 * Abstract canvas layer that adds no members, only the NavState and RouteScreenView interfaces.
 */
package unnamed;

public abstract class MapScreenBase extends CanvasLayer implements NavState, RouteScreenView {
    
}
