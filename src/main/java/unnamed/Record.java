package unnamed;

public class Record
{

	byte[] data;

	String key;
	
	  public String getKey()
	  {
	    return this.key;
	  }
	
	
	  public byte[] getData()
	  {
	    return this.data;
	  }
	
	
	  public Record(String key, byte[] data)
	  {
	    this(key, data, null);
	  }
	
	  
	  public Record(String key, byte[] data, String accountBookPath)
	  {
	    this.data = data;
	    this.key = key;
	  }
	  
	
	
	
	
public Record() {
	}



	/**
	 * Marks in m_hullPoints every point between i1 and i2 whose distance to
	 * the line from i1 to i2 exceeds epsilon, recursing on both halves
	 * (Douglas-Peucker simplification).
	 */
static public void markHullPoints(float epsilon, Vec2[] m_points,
		      int i1, int i2, int[] m_hullPoints){
			int index = i1;
			float r = 0;
			float ep = epsilon * epsilon;

		    // create straight line between points
		    Vec2 line = m_points [i2].minus (m_points [i1]);
		    float len = line.dot(line);			    
		    
		    for(int i = i1+1; i < i2; i++){
		      // for all points between i1 and i2
		      {
		        {
					Vec2 tmp2 = m_points[i].minus(m_points[i1]);
					float tmp0 = tmp2.dot(line);
					float sq = 0;
					if (tmp0 <= 0.0f)
						sq = (m_points[i].distanceSquared(m_points[i1]));
					else if (len <= tmp0) 
						sq = (m_points[i].distanceSquared(m_points[i2]));
					else {
						tmp0 /= len;
						// negated offset, so the minus below yields the projection point
						Vec2 tmp = new Vec2(line.x * -tmp0, line.y * -tmp0);
						sq = m_points [i].distanceSquared (m_points[i1].minus(tmp));
					}
					if(sq > r){
						r = sq;
						index = i;
					}
				}
			}
		    }

		    if(r > ep){
		      m_hullPoints[index] = 1;
		      float epsilon2 = epsilon;
		      markHullPoints(epsilon2, m_points, i1, index, m_hullPoints);
		      markHullPoints(epsilon2, m_points, index, i2, m_hullPoints);
		    }
	}



}
