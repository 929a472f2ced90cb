/*
 * Holds one saved one-key preset (function, position, water, massage, temperature, step, time and
 * a name) and orders presets by function number.
 */
package com.elvenia.controller.data;

/**
 * 一键设置数据类
 */
public class OneSetData implements Comparable<OneSetData> {

	private int function;
	private int position;
	private int water;
	private int massage;
	private int temp;
	private int step;
	private int time;
	/**
	 * Starts null; setName assigns this capitalized field.
	 */
	private String Name = null;

	@Override
	public int compareTo(OneSetData another) {
		// Orders presets by function, ascending: function 3 against 5 gives -2, so 3 comes first.
		// Equal functions give 0, and a stable sort keeps their input order.
		return this.getFunction() - another.getFunction();
	}
	
	public int getFunction() {
		return function;
	}
	public int getMassage() {
		return massage;
	}
	public String getName() {
		return Name;
	}
	public int getPosition() {
		return position;
	}
	public int getStep() {
		return step;
	}
	public int getTemp() {
		return temp;
	}
	public int getTime() {
		return time;
	}
	public int getWater() {
		return water;
	}
	public void setFunction(int function) {
		this.function = function;
	}
	public void setMassage(int massage) {
		this.massage = massage;
	}
	public void setName(String name) {
		Name = name;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public void setStep(int step) {
		this.step = step;
	}
	public void setTemp(int temp) {
		this.temp = temp;
	}
	public void setTime(int time) {
		this.time = time;
	}
	public void setWater(int water) {
		this.water = water;
	}
	
}
