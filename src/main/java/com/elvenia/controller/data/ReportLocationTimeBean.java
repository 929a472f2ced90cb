/*
 * Pairs a device serial number with a time value, both kept as unparsed strings.
 */
package com.elvenia.controller.data;

public class ReportLocationTimeBean {

	private String serialNumber;
	private String time;

	public String getSerialNumber() {
		return serialNumber;
	}

	public String getTime() {
		return time;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
