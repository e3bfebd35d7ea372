/*
 * Maps a coordinate to grid cells by choosing the section whose centre is closest, measured as the
 * sum of the absolute latitude and longitude differences, and then delegating to that grid's
 * toGrid. With a single grid, that grid is used directly without the search. unproject, forward
 * and inverse all return null.
 */
package unnamed;

public final class SectionProjection extends Projection
{
  public SectionProjection(Grid[] references)
  {
    super(references);
  }

  public final Coordinate unproject(int image_x, int image_y)
  {
    return null;
  }

  public final int[] project(Coordinate coord)
  {
    if (grids == null)
    {
      return null;
    }

    if (grids.length == 1)
    {
      return grids[0].toGrid(coord, null);
    }

    // Pick the section whose centre is nearest to the coordinate
    double minDiff = 100000.0D;
    // n stays at -1 if the array is empty or every diff is at or above 100000, and project then
    // returns null.
    int n = -1;
    for (int i = 0; i < grids.length; i++)
    {
      Grid section = grids[i];

      // The centre is the mean of points 0 and 2; for example, latitudes 10 and 20 give 15.
      double lc = (section.points[0].latLon.getLatitude() + section.points[2].latLon.getLatitude()) / 2.0D;
      double lo = (section.points[0].latLon.getLongitude() + section.points[2].latLon.getLongitude()) / 2.0D;

      double dLat = coord.getLatitude() - lc;
      double dLon = coord.getLongitude() - lo;

      double diff = Math.abs(dLat) + Math.abs(dLon);

      if (diff < minDiff)
      {
        n = i;
        minDiff = diff;
      }

    }

    if (n >= 0)
    {
      return grids[n].toGrid(coord, null);
    }

    return null;
  }

  protected final double[] forward(double absLat, double lon)
  {
    return null;
  }

  protected final double[] inverse(double x, double y)
  {
    return null;
  }
}
