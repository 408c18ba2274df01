package co.com.cyleno.android.utils.models;

/**
 * One file of a task, as listed in TaskFilesFragment: the server's documents of the task's
 * filings and the local ones not yet synchronized.
 */
public class FileBPMS {

	protected long id;
	protected String name;
	protected long filingNumberId;
	protected String type;
	protected String path;
	protected boolean isSynchronized;

	public FileBPMS(long id, String name, long filingNumberId, String type, String path, boolean isSynchronized) {
		this.id = id;
		this.name = name;
		this.filingNumberId = filingNumberId;
		this.type = type;
		this.path = path;
		this.isSynchronized = isSynchronized;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/** The id of the filing that holds the file. */
	public long getfiling() {
		return filingNumberId;
	}

	public String getType() {
		return type;
	}

	public String getPath() {
		return path;
	}

	public boolean isSynchronized() {
		return isSynchronized;
	}
}
