/*
 * A mutable holder for one download's data, matching the TB_DOWNLOADS columns field for field.
 * Only the URL is fixed at construction, and every other field starts at null, 0 or false until
 * its setter runs.
 */
package com.cyledex.download.model;

/**
 * One download: what to fetch, where to put it, and how far it got.
 */
public class DownloadTask {

	/**
	 * No setter exists, so a task's URL never changes after it is built.
	 */
	private String url;
	/**
	 * The store's key; it is null until set, so it must be assigned before the task is saved or
	 * looked up by key.
	 */
	private String uuid;
	private String targetFolder;
	private String targetFileName;
	private String mimeType;
	private String fileName;
	/**
	 * A boxed Long, so a size not yet known can stay null, unlike cachedSize, which starts at 0.
	 */
	private Long fileSize;
	private long cachedSize;
	private int status;
	private int progress;
	private int errorCode;
	private boolean needVerify;
	private boolean toReplace;
	/**
	 * Held as a raw int; this class does not check or interpret its value, nor that of status,
	 * progress or errorCode.
	 */
	private int httpMethod;
	private String content;

	public DownloadTask(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getTargetFolder() {
		return targetFolder;
	}

	public void setTargetFolder(String targetFolder) {
		this.targetFolder = targetFolder;
	}

	public String getTargetFileName() {
		return targetFileName;
	}

	public void setTargetFileName(String targetFileName) {
		this.targetFileName = targetFileName;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Long getFileSize() {
		return fileSize;
	}

	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}

	public long getCachedSize() {
		return cachedSize;
	}

	public void setCachedSize(long cachedSize) {
		this.cachedSize = cachedSize;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public boolean isNeedVerify() {
		return needVerify;
	}

	public void setNeedVerify(boolean needVerify) {
		this.needVerify = needVerify;
	}

	public boolean isToReplace() {
		return toReplace;
	}

	public void setToReplace(boolean toReplace) {
		this.toReplace = toReplace;
	}

	public int getHttpMethod() {
		return httpMethod;
	}

	public void setHttpMethod(int httpMethod) {
		this.httpMethod = httpMethod;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
