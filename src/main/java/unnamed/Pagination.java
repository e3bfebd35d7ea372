/*
 * Derives indexes from the byte length of buffer.start.bitLength(), rounded up. For 9 bits that
 * gives 2, and reversed swaps which method returns one less.
 */
package unnamed;

public final class Pagination
{
  public RoutePoints buffer;
  public boolean reversed;

  public final int startIndex()
  {
    int bitLen = this.buffer.start.bitLength();
    if (this.reversed) return (bitLen + 7) / 8 - 1;
    return (bitLen + 7) / 8;
  }

  public final int endIndex()
  {
    int bitLen = this.buffer.start.bitLength();
    if (this.reversed) return (bitLen + 7) / 8;
    return (bitLen + 7) / 8 - 1;
  }
}
