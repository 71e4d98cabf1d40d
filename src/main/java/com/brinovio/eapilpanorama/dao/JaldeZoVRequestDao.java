/*
 * Holds four raw string fields, AppCom, HDVersion, ReleaseTime and SolCom, with getters and
 * setters. Nothing here parses, compares or checks them.
 */
package com.brinovio.eapilpanorama.dao;

public class JaldeZoVRequestDao {
	private String AppCom;
	private String HDVersion;
	/**
	 * ReleaseTime is kept as text, and no date parsing or ordering happens here.
	 */
	private String ReleaseTime;
	private String SolCom;
	
	public String getAppCom() {
		return AppCom;
	}
	public void setAppCom(String appCom) {
		AppCom = appCom;
	}
	public String getHDVersion() {
		return HDVersion;
	}
	public void setHDVersion(String hDVersion) {
		HDVersion = hDVersion;
	}
	public String getReleaseTime() {
		return ReleaseTime;
	}
	public void setReleaseTime(String releaseTime) {
		ReleaseTime = releaseTime;
	}
	public String getSolCom() {
		return SolCom;
	}
	public void setSolCom(String solCom) {
		SolCom = solCom;
	}
	
}
