/*
 * Holds the last known status of the host as plain mutable fields, each starting at 0 until a
 * setter writes it. Host and module statuses are ints, the five hardware states are raw bytes, and
 * two diagnosis values can only be read.
 */
package com.elvenia.controller.data;

public class HostStateData {

	/**
	 * A 0 here means either a real status of 0 or that no value has been stored yet; the class
	 * cannot tell the two apart.
	 */
	private int hostState = 0;//主机状态
	private int softVersion = 0;
	private int inheatModuleStatus = 0;
	private int seatModuleStatus = 0;
	private int dryingModuleStatus = 0;
	private int flipModuleStatus = 0;
	private int seatedStatus = 0;//坐下状态
	private int coverStatus = 0;//上盖状态
	private int seatStatus = 0;//座圈状态
	/**
	 * Java bytes are signed, so a state byte above 0x7F reads as negative. Mask it with 0xFF
	 * before comparing it as an unsigned value or testing high bits after widening to int.
	 */
	private byte hardState1 = 0;//硬件状态
	private byte hardState2 = 0;
	private byte hardState3 = 0;
	private byte hardState4 = 0;
	private byte hardState5 = 0;
	// Read by the older diagnosis screen (1 = done / passed); no reply sets them yet.
	private int selfLearningState = 0;
	private int detectionState = 0;

	public int getSelfLearningState() {
		return selfLearningState;
	}

	public int getDetectionState() {
		return detectionState;
	}
	
	public int getCoverStatus() {
		return coverStatus;
	}
	public int getDryingModuleStatus() {
		return dryingModuleStatus;
	}
	public int getFlipModuleStatus() {
		return flipModuleStatus;
	}
	public byte getHardState1() {
		return hardState1;
	}
	public byte getHardState2() {
		return hardState2;
	}
	public byte getHardState3() {
		return hardState3;
	}
	public byte getHardState4() {
		return hardState4;
	}
	public byte getHardState5() {
		return hardState5;
	}
	public int getHostState() {
		return hostState;
	}
	public int getInheatModuleStatus() {
		return inheatModuleStatus;
	}
	public int getSeatModuleStatus() {
		return seatModuleStatus;
	}
	public int getSeatStatus() {
		return seatStatus;
	}
	public int getSeatedStatus() {
		return seatedStatus;
	}
	public int getSoftVersion() {
		return softVersion;
	}
	public void setCoverStatus(int coverStatus) {
		this.coverStatus = coverStatus;
	}
	public void setDryingModuleStatus(int dryingModuleStatus) {
		this.dryingModuleStatus = dryingModuleStatus;
	}
	public void setFlipModuleStatus(int flipModuleStatus) {
		this.flipModuleStatus = flipModuleStatus;
	}
	/**
	 * Setters store the value exactly as given, with no masking or range check.
	 */
	public void setHardState1(byte hardState1) {
		this.hardState1 = hardState1;
	}
	public void setHardState2(byte hardState2) {
		this.hardState2 = hardState2;
	}
	public void setHardState3(byte hardState3) {
		this.hardState3 = hardState3;
	}
	public void setHardState4(byte hardState4) {
		this.hardState4 = hardState4;
	}
	public void setHardState5(byte hardState5) {
		this.hardState5 = hardState5;
	}
	public void setHostState(int hostState) {
		this.hostState = hostState;
	}
	public void setInheatModuleStatus(int inheatModuleStatus) {
		this.inheatModuleStatus = inheatModuleStatus;
	}
	public void setSeatModuleStatus(int seatModuleStatus) {
		this.seatModuleStatus = seatModuleStatus;
	}
	public void setSeatStatus(int seatStatus) {
		this.seatStatus = seatStatus;
	}
	public void setSeatedStatus(int seatedStatus) {
		this.seatedStatus = seatedStatus;
	}
	public void setSoftVersion(int softVersion) {
		this.softVersion = softVersion;
	}
}
