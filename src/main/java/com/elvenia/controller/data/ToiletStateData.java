/*
 * Holds one user's toilet preferences: temperature, flow, position and massage mode for each of
 * the wash, bidet and strong modes, plus a user index and the drying and seat settings.
 * ToiletDataService writes and reads instances with Java serialization and keys them by userName.
 * No serialVersionUID is declared, so the stream id is computed from the class shape. Adding,
 * removing or retyping fields therefore makes stored blobs unreadable, and getObject then returns
 * its defaults.
 */
package com.elvenia.controller.data;

import java.io.Serializable;

public class ToiletStateData implements Serializable {

    /**
     * Storage lookup key; null until set, and ToiletDataService sets it when building its
     * defaults.
     */
    private String userName;
    /**
     * Wash, bidet and strong each keep the same four settings in separate fields, so a change to
     * one mode's settings does not touch the others.
     */
    private int washTemperature;//冲洗，温度
    private int washFlow;
    private int washPosition;
    private int massageMode;//按摩模式

    private int bidetTemperature;//坐浴，温度
    private int bidetFlow;
    private int bidetPosition;
    private int bidetMassageMode;//坐浴按摩模式

    private int strongTemperature;//强力，温度
    private int strongFlow;
    private int strongPosition;
    private int strongMassageMode;//强力按摩模式

    /**
     * Starts at 1, and getDefaultToiletData leaves it at that.
     */
    private int userIndex;//用户标识
    private int windTemperature;//烘干温度
    private int seatTemperature;
    private int dryingNozzlePosition;//烘干臂档位
    private int moveDryingMode;//移动烘干模式

    /**
     * Baseline values, which getDefaultToiletData partly overwrites: seat temperature 2 becomes 3,
     * the three massage modes go from 0 to 1, and moving dry goes from 1 to 0.
     */
    public ToiletStateData(){
        this.userName = null;
        this.washTemperature = 2;
        this.washFlow = 2;
        this.washPosition = 2;
        this.massageMode = 0;

        this.bidetTemperature = 2;
        this.bidetFlow = 2;
        this.bidetPosition = 2;
        this.bidetMassageMode = 0;

        this.strongTemperature = 2;
        this.strongFlow = 2;
        this.strongPosition = 2;
        this.strongMassageMode = 0;

        this.userIndex = 1;
        // Drying temperature and nozzle position start at 2, the same value as the flows and
        // positions above.
        this.windTemperature = 2;//烘干温度
        this.seatTemperature = 2;
        this.dryingNozzlePosition = 2;//烘干臂档位
        this.moveDryingMode = 1;//移动烘干模式
    }

    public int getBidetFlow() {
        return bidetFlow;
    }

    public int getBidetMassageMode() {
        return bidetMassageMode;
    }

    public int getBidetPosition() {
        return bidetPosition;
    }

    public int getBidetTemperature() {
        return bidetTemperature;
    }

    public int getDryingNozzlePosition() {
        return dryingNozzlePosition;
    }

    public int getMassageMode() {
        return massageMode;
    }

    public int getMoveDryingMode() {
        return moveDryingMode;
    }

    public int getSeatTemperature() {
        return seatTemperature;
    }

    public int getStrongFlow() {
        return strongFlow;
    }

    public int getStrongMassageMode() {
        return strongMassageMode;
    }

    public int getStrongPosition() {
        return strongPosition;
    }

    public int getStrongTemperature() {
        return strongTemperature;
    }

    public int getUserIndex() {
        return userIndex;
    }

    public String getUserName() {
        return userName;
    }

    public int getWashFlow() {
        return washFlow;
    }

    public int getWashPosition() {
        return washPosition;
    }

    public int getWashTemperature() {
        return washTemperature;
    }

    public int getWindTemperature() {
        return windTemperature;
    }

    public void setBidetFlow(int bidetFlow) {
        this.bidetFlow = bidetFlow;
    }

    public void setBidetMassageMode(int bidetMassageMode) {
        this.bidetMassageMode = bidetMassageMode;
    }

    public void setBidetPosition(int bidetPosition) {
        this.bidetPosition = bidetPosition;
    }

    public void setBidetTemperature(int bidetTemperature) {
        this.bidetTemperature = bidetTemperature;
    }

    public void setDryingNozzlePosition(int dryingNozzlePosition) {
        this.dryingNozzlePosition = dryingNozzlePosition;
    }

    public void setMassageMode(int massageMode) {
        this.massageMode = massageMode;
    }

    public void setMoveDryingMode(int moveDryingMode) {
        this.moveDryingMode = moveDryingMode;
    }

    public void setSeatTemperature(int seatTemperature) {
        this.seatTemperature = seatTemperature;
    }

    public void setStrongFlow(int strongFlow) {
        this.strongFlow = strongFlow;
    }

    public void setStrongMassageMode(int strongMassageMode) {
        this.strongMassageMode = strongMassageMode;
    }

    public void setStrongPosition(int strongPosition) {
        this.strongPosition = strongPosition;
    }

    public void setStrongTemperature(int strongTemperature) {
        this.strongTemperature = strongTemperature;
    }

    public void setUserIndex(int userIndex) {
        this.userIndex = userIndex;
    }

    /**
     * Changing the name changes the storage key; updateObject and saveObject then match rows by
     * the new name.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setWashFlow(int washFlow) {
        this.washFlow = washFlow;
    }

    public void setWashPosition(int washPosition) {
        this.washPosition = washPosition;
    }

    public void setWashTemperature(int washTemperature) {
        this.washTemperature = washTemperature;
    }

    public void setWindTemperature(int windTemperature) {
        this.windTemperature = windTemperature;
    }
}
