package unnamed;

/**
 * Format of the points read from a track file, passed on to the reader. A POI store
 * (PoiStorage) is one such format; a null format stands for the plain track file.
 */
public interface FileFormat {
}
