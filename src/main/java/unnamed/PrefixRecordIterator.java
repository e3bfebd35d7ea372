/*
 * Walks, forwards and backwards, the records whose keys compareNames ranks equal to a prefix. It
 * crosses block boundaries by having the FileRecordStore load the neighbouring block from
 * nextOffset or prevOffset. Three nodes are kept: current is the next one to return, previousNode
 * the one last returned, and nextNode the one before that. After every move getBooleans recomputes
 * both flags and drops a node once its key no longer matches.
 */
package unnamed;

import java.util.NoSuchElementException;

/**
 * an iterator for records with the same key prefix. The order
 * of the key is alphabetically for Strings
 * 
 */

public class PrefixRecordIterator implements RecordIterator
{
	private String prefix;
	private boolean nextValid;
	private boolean prevValid;
	private RecordNode current;
	private RecordNode previousNode;
	private RecordNode nextNode;
	private FileRecordStore store;
	
	public PrefixRecordIterator(FileRecordStore fileRecordStore,
			RecordNode node, String key)
	{
		this.store = fileRecordStore;
		this.prefix = key;
		this.current = node;
		if (current == null)
		{
			nextValid = false;
			prevValid = false;
		}
		else
		{
			// Skips nodes ranked below the prefix and stops at the first equal one; reaching a
			// greater one first gives an empty iterator.
			boolean stop = false;
			while (current != null && !stop)
			{
				String rkey = current.getKey();
				int cmp = DirectoryListing
						.compareNames(rkey, key);
				if (cmp == 0)
				{
					nextValid = true;
					stop = true;
				}
				else if (cmp > 0)
				{
					current = null;
					stop = true;
				}
				else
				{
					current = current.next;
				}
			}

		}
	}

	public final Record next()
	{
		if (nextValid)
		{
			nextNode = previousNode;
			previousNode = current;
			if (current.next != null)
			{
				current = current.next;
			}
			else if (store.nextOffset != -1)
			{
				current = store.readRecords(store.nextOffset);
			}
			else
			{
				current = null;
			}
			getBooleans();
			return previousNode;
		}
		throw new NoSuchElementException();

	}

	public final boolean hasNext()
	{
		return nextValid;
	}

	public final Record previous()
	{
		if (prevValid)
		{
			current = previousNode;
			previousNode = nextNode;
			nextNode = getPreviousRecord();
			getBooleans();
			return previousNode;
		}
		throw new NoSuchElementException();
	}

	public final boolean hasPrevious()
	{
		return prevValid;
	}

	private void getBooleans()
	{
		if (current != null
				&& DirectoryListing.compareNames(current.getKey(),
						prefix) == 0)
		{
			nextValid = true;
		}
		else
		{
			current = null;
			nextValid = false;
		}
		if (nextNode != null
				&& DirectoryListing.compareNames(nextNode.getKey(),
						prefix) == 0)
		{
			prevValid = true;
		}
		else
		{
			nextNode = null;
			prevValid = false;
		}

	}

	private RecordNode getPreviousRecord()
	{
		// At the head of a block, loads the preceding block and walks to its last node.
		RecordNode node = nextNode.previous;
		if (node == null && store.prevOffset != -1)
		{
			node = store.readRecords(store.prevOffset);
			while (node.next != null)
			{
				node = node.next;
			}
		}
		return node;

	}

	public PrefixRecordIterator()
	{
	}

}
