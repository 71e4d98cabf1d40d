package com.brinovio.eapilpanorama.dao;

/**
 * Motion detection command: CMD holds the command value and PAR its nested parameters.
 */
public class JaldeZoMotionDao {
	private String CMD;// 设置移动侦测的命令值
	private PAR PAR;
	public String getCMD() {
		return CMD;
	}
	public void setCMD(String cMD) {
		CMD = cMD;
	}
	public PAR getPAR() {
		return PAR;
	}
	public void setPAR(PAR PAR) {
		this.PAR = PAR;
	}
	/**
	 * Non-static inner class, so building a PAR needs an enclosing JaldeZoMotionDao instance.
	 */
	public class PAR
	{
		private String detecting_area;// 侦测区域
		/**
		 * Reuses the weekday schedule type from JaldeZoDeviceInfoAll, so both classes carry the
		 * same schedule shape.
		 */
		private JaldeZoDeviceInfoAll.EPDetectPerid detecting_period;
		private String push_alarm;// 移动侦测是否开启
		private String sensitivity;// 侦测灵敏度
		public String getDetecting_area() {
			return detecting_area;
		}
		public void setDetecting_area(String detecting_area) {
			this.detecting_area = detecting_area;
		}
		public JaldeZoDeviceInfoAll.EPDetectPerid getDetecting_period() {
			return detecting_period;
		}
		public void setDetecting_period(JaldeZoDeviceInfoAll.EPDetectPerid detecting_period) {
			this.detecting_period = detecting_period;
		}
		public String getPush_alarm() {
			return push_alarm;
		}
		public void setPush_alarm(String push_alarm) {
			this.push_alarm = push_alarm;
		}
		public String getSensitivity() {
			return sensitivity;
		}
		public void setSensitivity(String sensitivity) {
			this.sensitivity = sensitivity;
		}
	}
}
