/*
 * Describes which features each host model offers and picks the table for the host in use. The
 * static lookup scans the model list kept on the application singleton and matches entries by id.
 * When the id is -1 it also matches by software number. If nothing matched and the application has
 * no current function yet, it falls back to the first entry's table. A FunctionListBean bundles
 * the flag groups and function lists for one model, and getConfig wraps it for the older screens.
 * All fields start at Java defaults and are filled through the setters.
 */
package com.elvenia.controller.data;

import com.elvenia.controller.MyApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 主机型号功能列表等信息 Bean
 */
public class HostModalFunction {

	/**
	 * Match key for the lookup; entries that share id -1 are told apart only by their software
	 * number.
	 */
	private int id;
	private String model; // 产品型号
	private String software; // 软件编号
	private HostModalFunction.FunctionListBean functionList;

	/**
	 * Passes a null software number, so for id -1 no entry can match, because equals(null) is
	 * false. The result then comes only from the fallback.
	 */
	public static FunctionListBean getCurrentFunctionList(int id) {
		return getCurrentFunctionList(id, null);
	}

	/**
	 * Returns the table of the first entry that matches, or the fallback, or null. Example: with
	 * entries [id 3, id -1 "S2"], calling (-1, "S2") skips id 3, matches the second entry and
	 * returns its table; calling (-1, "S9") matches nothing.
	 */
	public static FunctionListBean getCurrentFunctionList(int id, String software) {
		MyApplication application = MyApplication.getInstance();
		FunctionListBean functionListBean = null;
		// 遍历所有型号功能列表
		ArrayList<HostModalFunction> hostModalFunctions = application.functionList;
		for (HostModalFunction hostModalFunction : hostModalFunctions) {
			// List order decides ties: the first entry with this id wins.
			if (hostModalFunction.getId() != id) {
				continue;
			}
			// id 为 -1 时按软件编号匹配
			if (id == -1) {
				// 指定软件版本
				String entrySoftware = hostModalFunction.getSoftware();
				// An entry with no software number is never picked for id -1.
				if (entrySoftware == null || !entrySoftware.equals(software)) {
					continue;
				}
				// 读取指定软件版本功能表,没有则读取空
				functionListBean = hostModalFunction.getFunctionList();
			} else {
				functionListBean = hostModalFunction.getFunctionList();
			}
			// The loop stops at the first match even when its table is null; a null table then
			// leaves the fallback below to decide.
			break;
		}
		// The fallback runs only when nothing usable was found, the list has entries and no
		// current function is set. Example: id 9 is absent, there are three entries and
		// currentFunction is null, so the first entry's table is returned; with currentFunction
		// set, null is returned.
		if (functionListBean == null
				&& !hostModalFunctions.isEmpty()
				&& application.currentFunction == null) {
			functionListBean = hostModalFunctions.get(0).getFunctionList();
		}
		return functionListBean;
	}

	public HostModalFunction.FunctionListBean getFunctionList() {
		return functionList;
	}

	public int getId() {
		return id;
	}

	public String getModel() {
		return model;
	}

	public String getSoftware() {
		return software;
	}

	public void setFunctionList(HostModalFunction.FunctionListBean functionList) {
		this.functionList = functionList;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setSoftware(String software) {
		this.software = software;
	}

	/**
	 * One model's feature table: three groups of boolean flags plus four lists of named functions,
	 * each left null if never set.
	 */
	public static class FunctionListBean {

		private HostModalFunction.FunctionListBean.OtherBean other;
		private HostModalFunction.FunctionListBean.MoreSettingBean moreSetting;
		private HostModalFunction.FunctionListBean.WashFunctionBean washFunction;

		/**
		 * function and setting share FunctionBean, which pairs a function name with a resource id.
		 */
		private List<FunctionBean> function;
		private List<FunctionBean> setting;
		private List<MaintainBean> maintain;
		private List<FunctionSettingBean> functionSetting;

		public List<FunctionBean> getFunction() {
			return function;
		}

		public List<FunctionSettingBean> getFunctionSetting() {
			return functionSetting;
		}

		public List<MaintainBean> getMaintain() {
			return maintain;
		}

		public MoreSettingBean getMoreSetting() {
			return moreSetting;
		}

		public OtherBean getOther() {
			return other;
		}

		public List<FunctionBean> getSetting() {
			return setting;
		}

		public WashFunctionBean getWashFunction() {
			return washFunction;
		}

		/**
		 * The older screens' questions about this model, answered from these lists.
		 */
		public com.elvenia.controller.data.device.state.Config getConfig() {
			// A new Config is built on each call and given this table.
			return new com.elvenia.controller.data.device.state.Config(this);
		}

		public void setFunction(List<FunctionBean> function) {
			this.function = function;
		}

		public void setFunctionSetting(List<FunctionSettingBean> functionSetting) {
			this.functionSetting = functionSetting;
		}

		public void setMaintain(List<MaintainBean> maintain) {
			this.maintain = maintain;
		}

		public void setMoreSetting(MoreSettingBean moreSetting) {
			this.moreSetting = moreSetting;
		}

		public void setOther(OtherBean other) {
			this.other = other;
		}

		public void setSetting(List<FunctionBean> setting) {
			this.setting = setting;
		}

		public void setWashFunction(WashFunctionBean washFunction) {
			this.washFunction = washFunction;
		}

		/**
		 * Flags default to false, so a flag that was never set reads as not supported.
		 */
		public static class MoreSettingBean {

			private boolean rcOta;
			private boolean oneSet;
			private boolean nfc;

			public boolean isNfc() {
				return nfc;
			}

			public boolean isOneSet() {
				return oneSet;
			}

			public boolean isRcOta() {
				return rcOta;
			}

			public void setNfc(boolean nfc) {
				this.nfc = nfc;
			}

			public void setOneSet(boolean oneSet) {
				this.oneSet = oneSet;
			}

			public void setRcOta(boolean rcOta) {
				this.rcOta = rcOta;
			}

		}

		public static class WashFunctionBean {

			private boolean massageD;

			private boolean dry;
			private boolean strongWash;
			private boolean tempThreeGear;
			private boolean threeGear;
			private boolean ecoFlush;
			private boolean flush;
			private boolean massage;
			private boolean moveDry;


			public boolean isDry() {
				return dry;
			}

			public boolean isEcoFlush() {
				return ecoFlush;
			}

			public boolean isFlush() {
				return flush;
			}

			public boolean isMassage() {
				return massage;
			}

			public boolean isMassageD() {
				return massageD;
			}

			public boolean isMoveDry() {
				return moveDry;
			}

			public boolean isStrongWash() {
				return strongWash;
			}

			public boolean isTempThreeGear() {
				return tempThreeGear;
			}

			public boolean isThreeGear() {
				return threeGear;
			}

			public void setDry(boolean dry) {
				this.dry = dry;
			}

			public void setEcoFlush(boolean ecoFlush) {
				this.ecoFlush = ecoFlush;
			}

			public void setFlush(boolean flush) {
				this.flush = flush;
			}

			public void setMassage(boolean massage) {
				this.massage = massage;
			}

			public void setMassageD(boolean massageD) {
				this.massageD = massageD;
			}

			public void setMoveDry(boolean moveDry) {
				this.moveDry = moveDry;
			}

			public void setStrongWash(boolean strongWash) {
				this.strongWash = strongWash;
			}

			public void setTempThreeGear(boolean tempThreeGear) {
				this.tempThreeGear = tempThreeGear;
			}

			public void setThreeGear(boolean threeGear) {
				this.threeGear = threeGear;
			}
		}

		/**
		 * Of the three flag groups, only this one implements Serializable.
		 */
		public static class OtherBean implements Serializable{

			private boolean syncToKnob;
			private boolean autoHalfFlush;
			private boolean hasWash;
			private boolean hasFlip;
			private boolean hasAutoSeat;

			public boolean isAutoHalfFlush() {
				return autoHalfFlush;
			}

			public boolean isHasAutoSeat() {
				return hasAutoSeat;
			}

			public boolean isHasFlip() {
				return hasFlip;
			}

			public boolean isHasWash() {
				return hasWash;
			}

			public boolean isSyncToKnob() {
				return syncToKnob;
			}

			public void setAutoHalfFlush(boolean autoHalfFlush) {
				this.autoHalfFlush = autoHalfFlush;
			}

			public void setHasAutoSeat(boolean hasAutoSeat) {
				this.hasAutoSeat = hasAutoSeat;
			}

			public void setHasFlip(boolean hasFlip) {
				this.hasFlip = hasFlip;
			}

			public void setHasWash(boolean hasWash) {
				this.hasWash = hasWash;
			}

			public void setSyncToKnob(boolean syncToKnob) {
				this.syncToKnob = syncToKnob;
			}
		}

		public static class MaintainBean {

			private String function;

			public String getFunction() {
				return function;
			}

			public void setFunction(String function) {
				this.function = function;
			}
		}

		/**
		 * Pairs a function name with an int type; the class itself gives the type values no
		 * meaning.
		 */
		public static class FunctionSettingBean {

			private String function;
			private int type;

			public String getFunction() {
				return function;
			}

			public int getType() {
				return type;
			}

			public void setFunction(String function) {
				this.function = function;
			}

			public void setType(int type) {
				this.type = type;
			}
		}

		public static class FunctionBean {

			private String function;
			private int resourceId;

			public String getFunction() {
				return function;
			}

			public int getResourceId() {
				return resourceId;
			}

			public void setFunction(String function) {
				this.function = function;
			}

			public void setResourceId(int resourceId) {
				this.resourceId = resourceId;
			}
		}
	}
}
