/*
 * Interface that adds no members of its own to LocationReading.
 */
package unnamed;

public interface RecordListener extends LocationReading{}
