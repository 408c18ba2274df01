/*
 * Holds one row for lists of filings or tasks. Each constructor fills a different subset of
 * fields. Fields a constructor skips keep Java defaults: null for strings, 0 for numbers. The
 * getters and setters read and write the fields with no checks. The seven-argument constructor is
 * the one AllFillingsDocumentsIndex uses; that screen then reads id, number, name and date back
 * when a row is tapped.
 */
package co.com.cyleno.android.searchbydocumentindex;

public class Filling {

	/**
	 * Compared with the clicked row id to find which filling to open.
	 */
	private long id;
	private String name;
	private String number;
	private String date;
	/**
	 * For search results this holds the row's "state" value.
	 */
	private String pathImg;
	private int ident;
	private long idParent;
	private String versionsTask;
	private String docTypeName;
	private String indexes;

	private String ProcessStatus;
	private long ProcessNumber;
	private String TaskResponsible;
	private String TaskExpireDate;
	private long TaskId;
	private long TaskFormId;
	private long tokenId;

	private String instanceData;
	private long deployId;

	/**
	 * Sets the search-result subset. ident, idParent, versionsTask and all task fields stay at
	 * defaults.
	 */
	public Filling(long id, String name, String number, String date, String pathImg,
			String docTypeName, String indexes) {
		this.id = id;
		this.name = name;
		this.number = number;
		this.date = date;
		this.pathImg = pathImg;
		this.docTypeName = docTypeName;
		this.indexes = indexes;
	}

	/**
	 * Sets only id, name, pathImg and ident.
	 */
	public Filling(long id, String name, String pathImg, int ident) {
		this.id = id;
		this.name = name;
		this.pathImg = pathImg;
		this.ident = ident;
	}

	public Filling(long id, String name, String pathImg, int ident,
			long idParent, String versionsTask) {
		this.id = id;
		this.name = name;
		this.pathImg = pathImg;
		this.ident = ident;
		this.idParent = idParent;
		this.versionsTask = versionsTask;
	}

	/**
	 * Task variant without ProcessNumber, which stays 0. TaskId comes first and id fourth; both
	 * are long, so a swap still compiles.
	 */
	public Filling(long TaskId, String ProcessStatus, long TaskFormId,
			long id, String TaskResponsible, String TaskExpireDate,
			long tokenId, String instanceData, long deployId) {
		this.TaskId = TaskId;
		this.ProcessStatus = ProcessStatus;
		this.TaskFormId = TaskFormId;
		this.id = id;
		this.TaskResponsible = TaskResponsible;
		this.TaskExpireDate = TaskExpireDate;
		this.tokenId = tokenId;
		this.instanceData = instanceData;
		this.deployId = deployId;
	}

	/**
	 * Same as the nine-argument form plus ProcessNumber in third place, which moves TaskFormId to
	 * fourth and id to fifth.
	 */
	public Filling(long TaskId, String ProcessStatus, long ProcessNumber,
			long TaskFormId, long id, String TaskResponsible,
			String TaskExpireDate, long tokenId, String instanceData, long deployId) {
		this.TaskId = TaskId;
		this.ProcessStatus = ProcessStatus;
		this.ProcessNumber = ProcessNumber;
		this.TaskFormId = TaskFormId;
		this.id = id;
		this.TaskResponsible = TaskResponsible;
		this.TaskExpireDate = TaskExpireDate;
		this.tokenId = tokenId;
		this.instanceData = instanceData;
		this.deployId = deployId;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getPathImg() {
		return pathImg;
	}

	public void setPathImg(String pathImg) {
		this.pathImg = pathImg;
	}

	public int getIdent() {
		return ident;
	}

	public void setIdent(int ident) {
		this.ident = ident;
	}

	public long getIdParent() {
		return idParent;
	}

	public void setIdParent(long idParent) {
		this.idParent = idParent;
	}

	public String getProcessStatus() {
		return ProcessStatus;
	}

	/**
	 * The capitalized fields are assigned without "this." because the parameter names differ in
	 * case.
	 */
	public void setProcessStatus(String processStatus) {
		ProcessStatus = processStatus;
	}

	public long getProcessNumber() {
		return ProcessNumber;
	}

	public void setProcessNumber(long processNumber) {
		ProcessNumber = processNumber;
	}

	public String getTaskResponsible() {
		return TaskResponsible;
	}

	public void setTaskResponsible(String taskResponsible) {
		TaskResponsible = taskResponsible;
	}

	public String getTaskExpireDate() {
		return TaskExpireDate;
	}

	public void setTaskExpireDate(String taskExpireDate) {
		TaskExpireDate = taskExpireDate;
	}

	public long getTaskFormId() {
		return TaskFormId;
	}

	public void setTaskFormId(long taskFormId) {
		TaskFormId = taskFormId;
	}

	public long getTokenId() {
		return tokenId;
	}

	public void setTokenId(long tokenId) {
		this.tokenId = tokenId;
	}

	public long getTaskId() {
		return TaskId;
	}

	public void setTaskId(long taskId) {
		TaskId = taskId;
	}

	public String getDocTypeName() {
		return docTypeName;
	}

	public void setDocTypeName(String docTypeName) {
		this.docTypeName = docTypeName;
	}

	public String getIndexes() {
		return indexes;
	}

	public void setIndexes(String indexes) {
		this.indexes = indexes;
	}

	public String getVersionsTask() {
		return versionsTask;
	}

	public void setVersionsTask(String versionsTask) {
		this.versionsTask = versionsTask;
	}

	public String getInstanceData() {
		return instanceData;
	}

	public void setInstanceData(String instanceData) {
		this.instanceData = instanceData;
	}

	public long getDeployId() {
		return deployId;
	}

	public void setDeployId(long deployId) {
		this.deployId = deployId;
	}

}
