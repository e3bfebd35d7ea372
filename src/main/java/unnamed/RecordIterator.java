/*
 * Two-way record cursor; check hasNext or hasPrevious before each move.
 */
package unnamed;

public interface RecordIterator
{
  boolean hasNext();

  Record next();

  boolean hasPrevious();

  Record previous();
}
