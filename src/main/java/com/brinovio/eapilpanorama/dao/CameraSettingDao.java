/*
 * Holds one command string and one parameter string, each with a getter and a setter.
 */
package com.brinovio.eapilpanorama.dao;

public class CameraSettingDao {
	private String CMD;
	private String PAR;
	public String getCMD() {
		return CMD;
	}
	public void setCMD(String cMD) {
		CMD = cMD;
	}
	public String getPAR() {
		return PAR;
	}
	public void setPAR(String pAR) {
		PAR = pAR;
	}
}
