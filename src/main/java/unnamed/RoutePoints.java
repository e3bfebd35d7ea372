package unnamed;

public class RoutePoints extends Options {

	public Point start;
	public Point end;

	/**
	 * The yes argument is ignored; the superclass always gets false.
	 */
	public RoutePoints(boolean yes, Point startPoint, Point endPoint) {
		super(false);
		start = startPoint;
		end = endPoint;
	}

}
