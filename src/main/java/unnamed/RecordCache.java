package unnamed;

import java.io.DataInputStream;

/**
 * Opens the tiles of TileImageLoader through ResourceReader. The source type is ResourceReader's
 * mode: 0 a plain file, 1 an entry of a directory of ".bk" files, 2 an entry of a ".pk" archive.
 * The entry is then read through the given LimitedInputStream, which decodes it. Only one entry
 * is open at a time; LimitedInputStream.close closes it again.
 */
final class RecordCache {

	/** Bytes that the closed streams have read from the shared input. */
	static int filePos;

	/** The entry that is open, or null. */
	private static ResourceStream current;

	private RecordCache() {
	}

	/**
	 * Returns the stream reading the entry at path. The stream stays detached when the entry does
	 * not exist; a null stream is returned as it is.
	 */
	static LimitedInputStream open(String path, LimitedInputStream stream, int sourceType) {
		if (stream == null) {
			return null;
		}
		close();
		ResourceStream source = ResourceReader.openResource(path, null, new ResourceStream(),
				sourceType & ResourceReader.SHRC_MODE_MASK, 0);
		if (source != null && !source.hasNoStream()) {
			current = source;
			stream.init(new DataInputStream(source), source.available());
			stream.acquire(true);
		}
		return stream;
	}

	/** Closes the open entry, if any. */
	static void close() {
		ResourceStream source = current;
		current = null;
		if (source != null) {
			source.close();
		}
	}

	/** Closes the open entry and forgets the archive indexes, before a new tile set is used. */
	static void reset() {
		close();
		filePos = 0;
		if (ResourceReader.instance != null) {
			ResourceReader.instance.clearIndex();
		}
	}
}
