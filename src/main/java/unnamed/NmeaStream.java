package unnamed;

import java.io.InputStream;

/**
 * A NMEA/NMS input interface.
 */
public interface NmeaStream
{
    /**
     * @return InputStream Stream reading the input.
     */
  public InputStream openStream();

    /** Closes the input interface. */
    public void close();

} // interface NmeaStream
