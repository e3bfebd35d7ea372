package unnamed;

/**
 * Transforms geographical coordinates of type Coordinate2 to positions on
 * a map. Three reference points (WorldPoint) which are known in both systems
 * define the transformation.
 */
public final class Trilateration {

    /////////////////////////// class members ////////////////////////////////

    /**
     * The three reference points, each a map position with its coordinate.
     */
    public WorldPoint[] references=new WorldPoint[3];

    /////////////////////////////// private variables /////////////////////////

    /**
     * Ratio of the reference point distance (0,2) to the coordinate distance (0,2).
     */
    private double scale;
    /**
     * Scale factors along the base line and perpendicular to it.
     */
    private double scaleX, scaleY;
    /**
     * Computed once in the constructor. It is used in every locate(Coordinate2)
     * operation and holds the coordinate distance between references[0] and references[1].
     */
    private double baseLength;
    /**
     * Skew factor computed from references[1] and references[2]; not used by locate.
     */
    private double skew;

    /////////////////////////////// public functions ////////////////////////////

    public Trilateration(int[] mapx, int[] mapy, Coordinate2[] params) {
        // Only the first three entries of each array are read.
        for(int index=0; index<3; index++) {
            references[index]=new WorldPoint(mapx[index], mapy[index], params[index]);
        }
        computeScales();
        computeSkew();
    }

    public Trilateration(String section) throws Exception {
        String[] params;
        // 99 leaves the count open, so any number other than 12 is rejected. The 12 values are
        // three groups of map x, map y, latitude and longitude.
        if((params=TextTools.split(section, ',', 99)).length!=12) {
            throw new Exception("Invalid ReferenceSection \"" + section + "\"");
        }
        for(int index=0; index<3; index++) {
            // index<<2 is the start of the group, so reference 1 reads values 4 to 7.
            int mx=Integer.parseInt(params[(index<<2)+0].trim());
            int my=Integer.parseInt(params[(index<<2)+1].trim());
            double lati=Double.valueOf(params[(index<<2)+2].trim()).doubleValue();
            double longi=Double.valueOf(params[(index<<2)+3].trim()).doubleValue();
            references[index]=new WorldPoint(mx,my,new Coordinate2(lati,longi,0f));
        }

        computeScales();

        // This must run after the scale factors are set, because computeSkew divides by them.
        computeSkew();
    }

    /**
     * Computes the base length and the scale factors from the reference points.
     */
    private void computeScales() {
        // sides of the triangle formed by the reference points
        double c=references[0].map.distanceTo(references[2].map);
        // c, a and opposite are map distances (0-2, 0-1, 1-2). cd, b and bd are distances between
        // the points themselves (0-2, 0-1, 1-2).
        double cd=references[0].distanceTo(references[2]);
        double b=references[0].distanceTo(references[1]);
        double bd=references[1].distanceTo(references[2]);
        double a=references[0].map.distanceTo(references[1].map);
        double opposite=references[1].map.distanceTo(references[2].map);

        // cosine of the angle at references[0] by the law of cosines
        double arg=(c*c+a*a-opposite*opposite)/(2*c*a);
        double alpha=TrigMath.acos(arg);
        // baseLength holds the map distance from reference 0 to reference 1.
        baseLength=a;

        // Example: cd 0.5 over c 250 gives a scale of 0.002.
        scale=cd/c;
        double beta=bd/(Math.abs(Math.sin(alpha)*c)*scale);
        scaleY=beta;

        double gamma=b/(Math.abs(arg*c)*scale);
        scaleX=gamma;
    }

    /**
     * Computes the skew factor from the reference points 1 and 2.
     */
    private void computeSkew() {
        // These are the offsets from reference 1 to reference 2, first on the map and then in grid
        // units.
        int distanceMx = this.references[2].mapX - this.references[1].mapX;
        int distanceMy = this.references[2].mapY - this.references[1].mapY;

        double ww=distanceMx/(this.scale*this.scaleX);
        double hh=distanceMy/(this.scale*this.scaleY);

        double distanceLat = this.references[2].grid.x - this.references[1].grid.x;
        double distanceLong = this.references[2].grid.y - this.references[1].grid.y;

        this.skew =  (ww*distanceLat - hh*distanceLong)
                / (ww*ww + hh*hh);

        double beta_sin = Math.sqrt(1 - this.skew*this.skew);
       }

    /**
     * Calculates the map position of a geographical position.
     */
    public final int[] locate(Coordinate2 arg) {

        int[] location=new int[2];  // return value

        double c=this.baseLength;  // distance between references 0 and 1
        double b=this.references[0].map.distanceTo(arg);
        double a=this.references[1].map.distanceTo(arg);

        // cosine of the angle at references[0] by the law of cosines
        double cosinus=
               (b*b+c*c-a*a)/(2*b*c);
        double alpha=TrigMath.acos(cosinus);
        // The x position is reference 0's map x plus the projected length. The cast truncates
        // toward zero.
        location[0]=(int)(Math.abs(b*cosinus)*scale*scaleX)
                   +this.references[0].mapX;

        // distance from the base line
        double dCenter=Math.abs(Math.sin(alpha)*b)*scale*scaleY;
        location[1]=(int)(dCenter)+this.references[0].mapY;
        return location;
    }

    //////////////////////////// Instance methods //////////////////////////////

    public final String toString() {
        // Lists the three references, separated by commas.
        StringBuffer buf=new StringBuffer();
        buf.append(references[0].toString());
        buf.append(", ");
        buf.append(references[1].toString());
        buf.append(", ");
        buf.append(references[2].toString());
        return buf.toString();
    }

}
