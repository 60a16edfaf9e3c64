/*
 * Stores game data in a named MIDP record store, opening it for each operation and closing it
 * again in finally afterward. Failures are reported through return values (false, null or -1)
 * rather than exceptions.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStoreWrapper
{
	private RecordStore store = null;
	private String name;
	private int recordCount = 0;

	public RecordStoreWrapper(String name)
	{
		this.name = name;
	}

	public final int getRecordCount()
	{
		try
		{
			// If the store cannot be opened, the count from the last successful call is returned,
			// initially 0.
			if (!open()) return recordCount;

			recordCount = store.getNumRecords();
		}
		catch (RecordStoreNotOpenException ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			close();
		}

		return recordCount;
	}

	private boolean open()
	{
		// Names longer than 32 characters are refused before calling RMS, which limits record
		// store names to that length.
		if (name.length() > 32) return false;

		try
		{
			// Passing true creates the store when it does not exist yet.
			store = RecordStore.openRecordStore(name, true);
			return true;
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	private boolean close()
	{
		if (name.length() > 32) return false;
		try
		{
			store.closeRecordStore();
			store = null;
			return true;
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	// The data always lives in record 1; the id argument is not used.
	public final boolean updateRecord(int recordId, byte[] record)
	{
		if (!open()) return false;

		try
		{
			store.setRecord(1, record, 0, record.length);
		}
		catch (Exception err)
		{
			return false;
		}
		finally
		{
			close();
		}

		return true;
	}

	// The data always lives in record 1; the id argument is not used.
	public final byte[] readRecord(int id)
	{
		if (!open())
		{
			close();
			return null;
		}
		byte[] ret = null;

		try
		{
			ret = store.getRecord(1);
		}
		catch (RecordStoreNotOpenException err)
		{
		}
		catch (Exception err)
		{
		}
		finally
		{
			close();
		}
		return ret;
	}

	public final int addRecord(byte[] record)
	{
		int newRecordId = -1;
		if (!open())
		{
			close();
			return -1;
		}

		try
		{
			// Returns -1 without adding when the store reports less free space than the record
			// needs; otherwise returns the id RMS assigns.
			if (store.getSizeAvailable() >= record.length)
			{
				newRecordId = store.addRecord(record, 0, record.length);
			}
		}
		catch (RecordStoreNotOpenException ex)
		{
			newRecordId = -1;
		}
		catch (Exception ex)
		{
			newRecordId = -1;
		}
		finally
		{
			close();
		}
		return newRecordId;
	}
}
