import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The saved progress in RMS. Record 1 of levelRecords is the highest unlocked level as text,
 * record i of scoreRecords holds the best score of level i as ints, and record 1 of arcadeRecords
 * is the highest second-mode level finished, as text. These three stay open, since GameRenderer
 * writes them directly; only the status store, which marks that the defaults were written, closes.
 */
public final class ScoreStore
{
	RecordStore levelRecords;
	RecordStore scoreRecords;
	RecordStore arcadeRecords;
	private RecordStore statusRecords;

	public ScoreStore() throws RecordStoreException
	{
		levelRecords = RecordStore.openRecordStore("levels", true);
		scoreRecords = RecordStore.openRecordStore("scores", true);
		arcadeRecords = RecordStore.openRecordStore("arcade", true);
		statusRecords = RecordStore.openRecordStore("status", true);
	}

	/**
	 * An error reads as 0, the same as an empty status store.
	 */
	final int size()
	{
		try
		{
			return statusRecords.getNumRecords();
		}
		catch (RecordStoreException ex)
		{
			return 0;
		}
	}

	/**
	 * Appends a record, but readNumber reads only record 1, so a later write is never read back.
	 */
	final void writeHeader(String text)
	{
		add(levelRecords, text.getBytes());
	}

	final void writeSeed(String text)
	{
		add(arcadeRecords, text.getBytes());
	}

	final void writeStatus(String text)
	{
		add(statusRecords, text.getBytes());
	}

	/**
	 * Writes one new record holding every int in order; readScore reads only the first int of a
	 * record.
	 */
	final void writeScores(int[] scores)
	{
		try
		{
			ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
			DataOutputStream dataOut = new DataOutputStream(bytesOut);
			for (int i = 0; i < scores.length; i++)
			{
				dataOut.writeInt(scores[i]);
			}
			dataOut.close();
			add(scoreRecords, bytesOut.toByteArray());
		}
		catch (Exception ex)
		{

		}
	}

	/**
	 * Record ids start at 1, so level i (from 0) is record i + 1. Any failure gives 0.
	 */
	final int readScore(int i)
	{
		try
		{
			return new DataInputStream(new ByteArrayInputStream(scoreRecords.getRecord(i + 1))).readInt();
		}
		catch (Exception ex)
		{
			return 0;
		}
	}

	final int unlockedCount()
	{
		return readNumber(levelRecords);
	}

	final int levelCount()
	{
		return unlockedCount();
	}

	final int arcadeCount()
	{
		return readNumber(arcadeRecords);
	}

	final void close()
	{
		try
		{
			statusRecords.closeRecordStore();
		}
		catch (RecordStoreException ex)
		{

		}
	}

	/**
	 * Errors are ignored, so the caller cannot tell whether the record was added.
	 */
	private static void add(RecordStore store, byte[] data)
	{
		try
		{
			store.addRecord(data, 0, data.length);
		}
		catch (RecordStoreException ex)
		{

		}
	}

	/**
	 * Reads record 1 as decimal text. A missing record or non-numeric text gives 0.
	 */
	private static int readNumber(RecordStore store)
	{
		try
		{
			return Integer.parseInt(new String(store.getRecord(1)));
		}
		catch (Exception ex)
		{
			return 0;
		}
	}
}
