package com.elvenia.controller.data;

/**
 * Mutable event message holding a text, an optional record string, an index, a type byte, a module
 * number and a serial number. Each constructor sets the message and at most one of record or
 * index; fields it leaves out stay at 0 or null until their setters run.
 */
public class BlackBoxEventMessage {

    private int index;
    private byte type;
    private int module;
    private String message;
    private String record;
    private String SerialNumber;

    public BlackBoxEventMessage(String message){
        this.message = message;
    }

    public BlackBoxEventMessage(String message, String record){
        this.message = message;
        this.record = record;
    }

    /**
     * With this constructor record stays null, while the two-String constructor leaves index at 0.
     */
    public BlackBoxEventMessage(String message, int index){
        this.message = message;
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public String getMessage() {
        return message;
    }

    public int getModule() {
        return module;
    }

    public String getRecord() {
        return record;
    }

    public String getSerialNumber() {
        return SerialNumber;
    }

    public byte getType() {
        return type;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setModule(int module) {
        this.module = module;
    }

    public void setRecord(String record) {
        this.record = record;
    }

    public void setSerialNumber(String serialNumber) {
        SerialNumber = serialNumber;
    }

    public void setType(byte type) {
        this.type = type;
    }
}
