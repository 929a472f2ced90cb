/*
 * Describes one available firmware update: version, download link, hash, target module and
 * firmware file type.
 */
package com.elvenia.controller.data;

public class OTADownloadUrlData {

	private String	newVersion;	// 最新版本
	private String	downloadUrl;	// 下载链接
	private String	hash;
	private String	updateModule;
	/**
	 * Holds one of the OTA_*_TYPE codes below. It starts at 0, which equals OTA_UNKNOWN_TYPE,
	 * until setOtaType stores something else; the setter does not check the range.
	 */
	private int	otaType = 0;	// OTA 固件类型：0: 未知;1:hex;2:bin;3:t55

	public static final int OTA_UNKNOWN_TYPE = 0;
	public static final int OTA_HEX_TYPE = 1;
	public static final int OTA_BIN_TYPE = 2;
	public static final int OTA_T55_TYPE = 3;

	/**
	 * Module names kept as plain strings; nothing in the class ties updateModule to them.
	 */
	public static final String MAIN = "MAIN";	// 主板
	public static final String BLE = "BLE";	// 蓝牙模块
	public static final String MWAVE = "MWAVE";	// 微波模块

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getHash() {
		return hash;
	}

	public String getNewVersion() {
		return newVersion;
	}

	public int getOtaType() {
		return otaType;
	}

	public String getUpdateModule() {
		return updateModule;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public void setNewVersion(String newVersion) {
		this.newVersion = newVersion;
	}

	public void setOtaType(int otaType) {
		this.otaType = otaType;
	}

	public void setUpdateModule(String updateModule) {
		this.updateModule = updateModule;
	}

}
