package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads NMEA lines from a LineReader or a RecordStore2 and merges the latest GGA and RMC sentences
 * into one shared NmeaSentence.
 */
public class GpsReader
{
	public GpsReader()
	{

		try
		{
			PropertyManager.getInstance().defineProperty("blocking read", "true",
					new PropertyInfo(8, 2, 2, null, null,
							"Blockierendes Lesen", PropertyManager.restartNotifier));
		} 
		catch (Exception e)
		{
			Log.logException("", e);
		}
	}

	public RecordStore2 recordStore = null;
	public LineReader lineReader = null;
	public NmeaSentence nmeaSentence = null;
	/**
	 * Split buffer reused for every sentence; fields past the sixteenth are never parsed.
	 */
	public String[] fields = new String[16];
	public int invalidSentencesCount;
	public String queuedGga = null;
	public String queuedRmc = null;
	public long lastSentenceReceived = 0L;
	

	/**
	 * An existing store is read line by line through readText; otherwise its stream is opened and
	 * wrapped in a LineReader.
	 */
	public void setSource (RecordStore2 recordStore)
	{
		if (recordStore.exists())
		{
			this.recordStore = recordStore;
		}
		else
		{
			setStream (recordStore.openStream ());
		}
	}
	
	public void setStream (InputStream inputStream)
	{
		// If reading the property fails, blocking reads remain the default.
		boolean blockingRead = true;
		try
		{
			blockingRead = PropertyManager.getInstance().getPropertyBoolean("blocking read");
		} 
		catch (Exception e)
		{
			Log.logException("", e);
		}

		if(blockingRead)
		{
			lineReader = new LineReader(new InputStreamReader (inputStream), 160);
		}
		else
		{
			// The non-blocking reader also gets the raw stream, not only the character reader.
			lineReader = new LineReader(new InputStreamReader (inputStream), inputStream, 160);
		}
	}
	
	public NmeaSentence readSentence () throws IOException
	{
		String s;
		// A LineReader takes precedence over the record store when both are set.
		if (lineReader != null)
		{
			s = lineReader.readLine();
		}
		else
		{
			s = recordStore.readText ();
		}
		if (s != null)
		{
			Log.writeNmeaLog(s);
			// Returns the shared instance, not a copy, and may return the previous sentence while
			// pairs are still pending.
			return parseLine (s);
		}
		return null;
	}

	/**
	 * Polls every 60 ms and gives up after more than 100 reads, about 6 s of sleeping in all (101
	 * × 60 ms).
	 */
	public GpsDataSource readFix ()
	throws IOException, InterruptedException, GpsException
	{
		if ((lineReader == null) && (recordStore == null))
			throw new GpsException ("0081 readGpsInformation() - mReader==null");

		// Parsed sentences copy their data from this instance, so it is reset before a new fix is
		// gathered.
		if (nmeaSentence != null)
			nmeaSentence.reset();
		int counter = 0;
		for (;;)
		{
			counter++;
			NmeaSentence s = readSentence();
			if (s != null)
				return s.copy();
			else
				Thread.sleep(60L);
			if (counter > 100)
			{
				throw new GpsException ("0082 readGpsInformation - too many invalid sentences! @", "" + counter);
			}
		}
	}

	/**
	 * Remembers the latest GGA and the latest RMC sentence until the next
	 * flush; other sentence types are ignored.
	 * 
	 * @param sentence
	 *            the NMEA sentence, with or without the leading '$'
	 */
	public void queueSentence(final String sentence)
	{
		if (sentence == null)
			return;

		String nmeaSentence = sentence;
		if (nmeaSentence.startsWith("$"))
			nmeaSentence = nmeaSentence.substring(1);

		// Only the GP talker prefix is accepted; other GGA or RMC variants are dropped.
		if (nmeaSentence.startsWith("GPGGA"))
			queuedGga = nmeaSentence;
		else if (nmeaSentence.startsWith("GPRMC"))
			queuedRmc = nmeaSentence;
	}

	/**
	 * Unlike queueSentence, null is not accepted here.
	 */
	public void parseSentence(final String sentence)
	{
		String nmeaSentence = sentence;
		if (nmeaSentence.startsWith("$"))
			nmeaSentence = nmeaSentence.substring(1);

		NmeaSentence s = null;
		if (nmeaSentence.startsWith("GPGGA"))
			s = new GgaSentence();
		else if (nmeaSentence.startsWith("GPRMC"))
			s = new RmcSentence();

		if (s != null)
		{
			int p = 0;
			char[] chars = nmeaSentence.toCharArray();

			// XOR of every character before '*'; the leading '$' is already stripped, so it is not
			// included.
			int checksum = 0;
			while (p < chars.length)
			{
				if (chars[p] != '*')
					checksum = checksum ^ chars[p];
				else
					break;
				p++;
			}
			// Sentences without '*' skip the check.
			if (p != chars.length)
			{
				// Compared as two hex digits, case-insensitive: a XOR of 0x0A becomes "0a".
				String checksum1 = Integer.toHexString(checksum);
				if (checksum1.length() < 2)
					checksum1 = "0" + checksum1;
				String checksum2 = nmeaSentence.substring(p+1, Math.min(p+3, chars.length));
				if (!checksum1.equalsIgnoreCase(checksum2))
				{
					// A failed checksum leaves the current sentence unchanged.
					invalidSentencesCount++;
					
					return;
				}
			}

			// start from the data of the previous sentence
			if (this.nmeaSentence != null)
				s.copyFrom(this.nmeaSentence);
		
			try
			{
				int count = PathUtil.splitIntoArray(nmeaSentence, ',', fields);
				if (count > fields.length)
					count = fields.length;
				
				// Field 0 is the sentence type, so values start at index 1.
				for (int i = 1; i < count; i++)
				{
					s.parseField(i, fields[i]);
				}

				s.markParsed(true);
	
				// Published only after every field parsed; on IllegalArgumentException the
				// previous sentence stays current.
				this.nmeaSentence = s;
			}
			catch (IllegalArgumentException e)
			{
				Log.logInfo("Invalid GPS data: " + nmeaSentence, 10);
			}
		}
	}
	
	/**
	 * Parses the queued GGA and RMC sentences, either when forced or when
	 * more than 200 ms have passed since the last flush.
	 * 
	 * @param force
	 *            true to flush the pending queue of sentences at any time and
	 *            fuse the latest GGA + RMC
	 */
	public void flushPending(final boolean force)
	{
		// GGA is parsed before RMC, so RMC values overwrite the fields both share.
		final long now = System.currentTimeMillis();
		boolean flush = force;

		// if the last flush was more than 200 ms ago flush anyway
		if (!flush && ((now - lastSentenceReceived) > 200L))
			flush = true;
		
		if (flush)
		{
			if (queuedGga != null)
			{
				parseSentence(queuedGga);
				queuedGga = null;
			}
			if (queuedRmc != null)
			{
				parseSentence(queuedRmc);
				queuedRmc = null;
			}
			// Set only when flushing, so it holds the time of the last flush; starting at 0 makes
			// the first call flush.
			lastSentenceReceived = now;
		}
	}

	/**
	 * Queues each sentence of the batch and flushes after all sentences even
	 * without a pairing partner. Only the last GGA and the last RMC sentence
	 * of the batch are used.
	 * 
	 * @param sentences
	 * @return a copy of the current sentence, or null if there is none
	 */
	public NmeaSentence parseBatch(String[] sentences)
	{
		// reset the pending values for each batch
		queuedGga = null;
		queuedRmc = null;

		// cumulate up to one value for each type over all of the batch
		for (int k = 0; k < sentences.length; k++)
			queueSentence(sentences[k]);

		// Forced, so a batch with only one sentence type is still parsed.
		if (queuedGga != null || queuedRmc != null)
			flushPending(true);

		// Null until some sentence has been parsed.
		return nmeaSentence != null ? (NmeaSentence) nmeaSentence.copy() : nmeaSentence;
	}
	/**
	 * The argument is the raw line, not a type name.
	 */
	public NmeaSentence parseLine(String type)
	{
		// add received sentence to the pending queues for pairing
		queueSentence(type);

		// if at least one was received - try flushing them into one result
		if (queuedGga != null || queuedRmc != null)
			flushPending(false);
		return nmeaSentence;
	}
}
