package unnamed;

/**
 * Only project works; unproject, forward and inverse return null.
 */
public final class SectionProjection extends Projection
{
  public SectionProjection(Trilateration[] references)
  {
    super(references);
  }

  public final Coordinate2 unproject(int image_x, int image_y)
  {
    return null;
  }

  public final int[] project(Coordinate2 coord)
  {
    if (refPoints == null)
    {
      return null;
    }

    if (refPoints.length == 1)
    {
      return refPoints[0].locate(coord);
    }

    // Pick the section whose centre is nearest to the coordinate
    double minDiff = 100000.0D;
    int n = -1;
    for (int i = 0; i < refPoints.length; i++)
    {
      Trilateration section = refPoints[i];

      double lc = (section.references[0].useInternal.getLatitude() + section.references[2].useInternal.getLatitude()) / 2.0D;
      double lo = (section.references[0].useInternal.getLongitude() + section.references[2].useInternal.getLongitude()) / 2.0D;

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
      return refPoints[n].locate(coord);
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
