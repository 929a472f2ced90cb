package com.elvenia.controller.data;

/**
 * One set of readings the older application keeps per wash kind: type 0 for wash, 1 for bidet.
 * ConfigStore saves and loads it under its name.
 */
public class SensorData {
    public String name;
    public int type;

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Back to the state of a new set.
     */
    public void clearData() {
        type = 0;
    }
}
