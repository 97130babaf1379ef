/*
 * Bean for the update service's answer: numeric code, display name, description, date text, file
 * name and download address. The class itself compares, parses and downloads nothing.
 */
package com.melletec.newfirstreader.version;

/**
 * The newest version as the update service describes it.
 */
public class VersionInfo {

	/**
	 * An int, so versions compare numerically; e.g. 12 is newer than 9, which string comparison
	 * would get wrong.
	 */
	private int versioncode;
	private String versionname;
	private String updatedescription;
	/**
	 * Kept as text; it is not parsed here.
	 */
	private String updatedate; // yyyy-MM-ddTHH:mm:ss
	private String filename;
	private String loadurl;

	public int getVersioncode() {
		return versioncode;
	}

	public void setVersioncode(int versioncode) {
		this.versioncode = versioncode;
	}

	public String getVersionname() {
		return versionname;
	}

	public void setVersionname(String versionname) {
		this.versionname = versionname;
	}

	public String getUpdatedescription() {
		return updatedescription;
	}

	public void setUpdatedescription(String updatedescription) {
		this.updatedescription = updatedescription;
	}

	public String getUpdatedate() {
		return updatedate;
	}

	public void setUpdatedate(String updatedate) {
		this.updatedate = updatedate;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getLoadurl() {
		return loadurl;
	}

	public void setLoadurl(String loadurl) {
		this.loadurl = loadurl;
	}
}
