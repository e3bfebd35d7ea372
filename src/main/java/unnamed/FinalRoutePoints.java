/*
 * Final subclass of RoutePoints that adds no members of its own and cannot be subclassed further.
 */
package unnamed;

public final class FinalRoutePoints extends RoutePoints {

}
