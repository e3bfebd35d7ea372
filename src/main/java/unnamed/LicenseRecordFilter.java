/*
 * Selects RMS records for findRecordIndex. In prefix mode a record matches when its leading bytes
 * equal the expected id. Otherwise only bit 0 of byte 19 is tested.
 */
package unnamed;

import javax.microedition.rms.RecordFilter;

final class LicenseRecordFilter implements RecordFilter
{
	private final boolean lastByteMode;
	private final byte[] expectedBytes;

	LicenseRecordFilter(boolean filterBookings, byte[] expected)
	{
		this.lastByteMode = filterBookings;
		this.expectedBytes = expected;
	}

	public final boolean matches(byte[] candidate)
	{
		if( lastByteMode ) {
			return (candidate[19] & 1 ) == 0;
		}
		return PathUtil.prefixEquals(
			expectedBytes,
			candidate, expectedBytes.length);

	}
}
