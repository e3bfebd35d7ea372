/*
 * Contract for a source that yields a RecordStore2, possibly failing with IOException, and reads
 * text lines.
 */
package unnamed;

public interface SentenceSource
{
	RecordStore2 getSource () throws java.io.IOException;
	String readLine ();
}
