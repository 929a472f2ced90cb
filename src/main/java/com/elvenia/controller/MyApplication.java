/*
 * Holds process-wide state for an app that controls a toilet device over Bluetooth LE. It is a
 * single Application object, reachable through static getters, whose public fields cover the
 * connection, the model function table, the user's presets and the theme, and activities read and
 * write them directly. onCreate parses the function table from an asset chosen by the build
 * channel. initAppState then restores the saved state, and registerActivityCallbacks applies the
 * saved language to every activity as it is created. Outgoing data goes through sendMessage or
 * sendBytes, which write only when the BLE controller is connected and otherwise start a
 * connection or call showConnectPrompt.
 */
package com.elvenia.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.elvenia.controller.activity.BleActivity2;
import com.elvenia.controller.bluetooth.AppLogger;
import com.elvenia.controller.bluetooth.AssetUtil;
import com.elvenia.controller.bluetooth.BleConnectionManager;
import com.elvenia.controller.bluetooth.CommandBuilder;
import com.elvenia.controller.bluetooth.HexUtils;
import com.elvenia.controller.bluetooth.LocaleUtil;
import com.elvenia.controller.bluetooth.OneSetDataUtil;
import com.elvenia.controller.bluetooth.PacketUtil;
import com.elvenia.controller.bluetooth.SharedPreferencesUtil;
import com.elvenia.controller.data.FactoryMenuDebugValues;
import com.elvenia.controller.data.HostModalFunction;
import com.elvenia.controller.data.HostStateData;
import com.elvenia.controller.data.OneSetData;
import com.elvenia.controller.data.OTADownloadUrlData;
import com.elvenia.controller.data.ToiletDataService;
import com.elvenia.controller.data.ToiletStateData;

import ble.BleUuids;

import util.ChannelHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import dialog.ConfirmDialog;

import org.xutils.x;

public class MyApplication extends Application {
	/**
	 * Both statics are set at the start of onCreate, so getInstance and getAppContext return null
	 * before the Application has been created.
	 */
	@SuppressLint("StaticFieldLeak")
	public static MyApplication instance;
	@SuppressLint("StaticFieldLeak")
    public static Context appContext;

    public static Context getAppContext() {
		return appContext;
	}

	public static MyApplication getInstance() {
		return instance;
	}
	public float fontScale = 1.0f;	// 当前字体大小
	public String userName; // 当前使用用户名

    public BleConnectionManager bleController = null;
    public BluetoothGattCharacteristic writeCharacteristic = null;
    public BluetoothGattCharacteristic notifyCharacteristic = null;
    /**
     * Evaluated when the Application object is constructed; the platform returns null on hardware
     * without Bluetooth, and sendBytes checks for that.
     */
    public BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * When false, sendBytes sends nothing even with Bluetooth on, and isUsingBleProtocol returns
     * false.
     */
    public boolean useBleProtocol = true;
    
    public boolean keepAlive = true;    // 保持连接标志
    public String toiletAddr = null;    // 马桶地址
    public String toiletName = null;    // 马桶名称

	public boolean connecting = false;
	public String lastAddr = null;
	public String lastName = null;

	public boolean wasBleOn = false;
	public boolean nfcPending = false;


	/**
	 * initAppState replaces all three lists. washList and bidetList then always hold at least one
	 * preset, while oneList may stay empty.
	 */
	public	List<OneSetData>		oneList = new ArrayList<>();; // 用户一键设置
	public	List		washList = new ArrayList<>();; // 无水洗设置
	public	List		bidetList = new ArrayList<>();; // 有水洗设置

	public	ToiletStateData     toiletState = new ToiletStateData();

	/**
	 * Filled in onCreate from a JSON asset as a raw list of HostModalFunction.
	 */
	public ArrayList functionList = null; // 马桶的功能列表
	public HostModalFunction.FunctionListBean currentFunction = null; // 当前马桶功能
	public int hostModel = 0; // 马桶MODEL代码
	public String software; //马桶版本
	public String deviceInfo;

    public HostStateData hostState = new HostStateData(); // 马桶数据

    public boolean bleConnected = false;               // 蓝牙连接标志
    public boolean sending = false;                 // 发送中标志
    public boolean otaActive = false;              // an update's transfer is running: replies go to it
    public boolean	binTransfer = false;					// it sends a .BIN file in 1 KB blocks, not a HEX file
    public boolean	otaUpgrading = false;				// an update the user confirmed is running
	public boolean updating = false;					// 正在升级蓝牙标志
	public boolean	blocked = false;					// 界面主动屏蔽标志
	public boolean	flushing = false;					// 正在冲水
	public boolean	running = true;					// 工作中？

    public boolean dialogShown = false;             // 确认对话框标志
	public boolean busy = false;
	public boolean	tracking = false;
    public String pendingAddr = null;
    public List<OTADownloadUrlData> pendingList = new ArrayList<>();
    
    public String mainTag = "MAIN";

	public int viewState = 0;
	public Activity currentActivity = null;

	public int designHeight = 1080; // 目标空间逻辑高度（dp）
	public int screenWidth; // screen width in px, set by the splash and main screens
	public String pendingName; // the toilet's serial number, as it last reported it
    public boolean	scanning = false;      			// 扫描标志
    public ConfirmDialog confirmDialog = null;		// 连接提示框
    /**
     * The activity the current confirmDialog was built on, kept so the dialog can be dropped once
     * that activity is destroyed.
     */
    private Activity promptActivity = null;
	public boolean	autoStartNfc = true;

	public int themeColor;
	public boolean	hasNfc = false;
    public boolean connectedOnce = false;
    public boolean	notified = false;
	public boolean	ready = false;
	public byte statusByte = 0x30;
	public FactoryMenuDebugValues debugValues = new FactoryMenuDebugValues();

    @Override
    public void onCreate() {
        super.onCreate();

		// Set before the asset reads and initAppState, because the OneSetDataUtil and
		// FactoryMenuDebugValues calls there take appContext.
		instance = this;
		appContext = this;
		x.Ext.init(this); // 初始化 xUtils
		x.Ext.setDebug(true); // 输出调试日志

		// The channel picks which asset defines the model function table; both assets are parsed
		// the same way.
		if (ChannelHelper.isOemChannel(appContext)) {
			// OEM
			String json = AssetUtil.readAssetText(this, "functionOem.json");
			functionList = (ArrayList) JSON.parseArray(json, HostModalFunction.class);
		} else {
			String json = AssetUtil.readAssetText(this, "function.json");
			functionList = (ArrayList) JSON.parseArray(json, HostModalFunction.class);
		}
		AppLogger.info("MyApplication", "functions size=" + functionList.size());

		initAppState(); // 初始化参数

		registerActivityCallbacks();
    }

	/**
	 * 初始化参数
	 */
	public void initAppState() {
		// Reset first, then replaced by whatever ToiletDataService returns for the user.
		toiletState = new ToiletStateData();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// The user name is fixed, so every start loads the same settings record.
		userName = "user";
		loadToiletState(userName, this);
        loadToiletInfo(this); // 获取马桶地址及名称

		// A stored list that comes back empty gets one default preset, created with 1 for wash and
		// 2 for bidet. oneList gets no default.
		washList = OneSetDataUtil.loadOneSetList(appContext, "wash");
		if (washList.size() == 0) {
			// 创建缺省料盆方案
			washList.add(OneSetDataUtil.createOneSetData("wash", 1));
		}
		bidetList = OneSetDataUtil.loadOneSetList(appContext, "bidet");
		if (bidetList.size() == 0) {
			// 创建缺省料盆方案
			bidetList.add(OneSetDataUtil.createOneSetData("bidet", 2));
		}
		oneList = OneSetDataUtil.loadOneSetList(appContext, "onelist");

		debugValues = FactoryMenuDebugValues.load(appContext);

		// hostModel and software come from the default preferences. currentFunction changes only
		// when a match is found, so otherwise it keeps its earlier value, which is null on the
		// first start.
		hostModel = sp.getInt("mHostModel", 0);
		software = sp.getString("mSoftware", null);
		HostModalFunction.FunctionListBean function = HostModalFunction.getCurrentFunctionList(hostModel, software);
		if (function != null) {
			currentFunction = function;
		}

		// The OEM channel always uses the fixed green theme and viewState 2, ignoring the stored
		// choices.
		if (ChannelHelper.isOemChannel(appContext)) {
			themeColor = getColor(R.color.oemGreen);
			viewState = 2;
		} else {
			// The stored index, default 1, must lie within BleUuids.colorIds or the lookup throws.
			int color = sp.getInt("icon_color_id", 1);

			Integer[] colorIds = BleUuids.colorIds;
			themeColor = getColor(colorIds[color]);

			viewState = sp.getInt("atheme_mode", 0);
		}

		autoStartNfc = sp.getBoolean("auto_start_nfc", true);
	}

	public final void registerActivityCallbacks() {
		// 注册 ActivityLifecycleCallbacks
		instance.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				// 当Activity创建时触发
				String currentLanguage = Locale.getDefault().getLanguage();
				// The saved language falls back to the system language. It is applied to both the
				// activity and the Application context, so strings that MyApplication fetches with
				// getString, as in showConnectPrompt, match the activity.
				AppLogger.info("xx", "currentLanguage=" + currentLanguage);
				String language = (String) SharedPreferencesUtil.getInstance().get("language", currentLanguage);
				LocaleUtil.setLocale(activity, language);
				LocaleUtil.setLocale(getAppContext(), language);
			}

			@Override
			public void onActivityStarted(Activity activity) {
				// 当Activity开始时触发
			}

			@Override
			public void onActivityResumed(Activity activity) {
				// 当Activity恢复时触发
			}

			@Override
			public void onActivityPaused(Activity activity) {
				// 当Activity暂停时触发
			}

			@Override
			public void onActivityStopped(Activity activity) {
				// 当Activity停止时触发
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
				// 当Activity保存实例状态时触发
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				// 当Activity销毁时触发
			}
		});
	}

	/**
	 *  获取马桶地址及名称
	 *
	 * @param context
	 */
	public void loadToiletInfo(Context context) {
		// Reads the preferences file named after the package, not the default preferences used by
		// initAppState. saveDeviceInfo called with type "toilet" writes the "toiletname" and
		// "toiletaddr" keys read here.
		SharedPreferences preferences = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);

		// 取出文件中保存的当前马桶信息
		toiletAddr = preferences.getString("toiletaddr", null);
		toiletName = preferences.getString("toiletname", null);
	}

	/**
	 *  恢复缺省的马桶参数
	 */
	public void resetToiletLists() {
		// The lists are cleared in place, so any holder of these list references sees them
		// emptied. Both flags are cleared, then the same default wash and bidet presets as
		// initAppState are added back; oneList is left empty.
		washList.clear();
		bidetList.clear();
		oneList.clear();
		nfcPending = false;
		wasBleOn = false;
		// 创建缺省料盆方案
		washList.add(OneSetDataUtil.createOneSetData("wash", 1));
		bidetList.add(OneSetDataUtil.createOneSetData("bidet", 2));
	}

	/**
	 *  保存当前连接马桶信息
	 *
	 * @param context
	 * @param type
	 * @param name
	 * @param addr
	 */
	public void saveDeviceInfo(Context context, String type, String name, String addr) {
		// With a null address nothing is written, not even the name. apply() commits in the
		// background, and toiletAddr and toiletName are not updated here, so loadToiletInfo must
		// run to refresh them.
		if (addr != null) {
			SharedPreferences.Editor editor = context.getSharedPreferences(
					context.getPackageName(), Context.MODE_PRIVATE).edit();
			editor.putString(type + "name", name);
			editor.putString(type + "addr", addr);
			editor.apply();
		}
	}

	/**
	 * 获取用户的设置参数
	 *
	 * @param user
	 * @param context
	 */
	public void loadToiletState(String user, Context context) {
		ToiletDataService tds = new ToiletDataService(this);
		ToiletStateData data = tds.getObject(user);
		toiletState = data;
	}

	/**
	 * 保存用户的设置参数
	 *
	 * @param context
	 */
	public void saveToiletState(Context context, ToiletStateData data) {
		// Saves the object passed in, which need not be the toiletState field.
		ToiletDataService tds = new ToiletDataService(this);
		tds.saveObject(data);
	}

	public byte[] buildCommandBytes(byte command, byte value) {
		return CommandBuilder.buildCommand(command, value);
	}

	/**
	 * 发送道马桶的消息
	 *
	 * @param message
	 */
	public void sendMessage(String message) {
		// getBytes() encodes with the platform default charset.
		byte[] messageBytes = message.getBytes();
		sendBytes(messageBytes);
	}

	/**
	 * 发送道马桶的消息
	 *
	 * @param messageBytes
	 */
	public void sendBytes(byte[] messageBytes) {
		// Both the ASCII and the grouped hex forms are logged before any check, so bytes that are
		// never sent still appear in the log.
		AppLogger.info("MyApplication", "sendMessages---------------------");
		AppLogger.debug("MyApplication", "sendMessages ASCII:" + new String(messageBytes));
		AppLogger.debug("MyApplication", "sendMessages HEX:" + HexUtils.toHexGrouped(messageBytes));
		// With no adapter, or Bluetooth off, a toast is posted on currentActivity's UI thread, so
		// currentActivity must already be set.
		if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
			if (useBleProtocol) {
				//蓝牙
				if (bleController == null) {
					currentActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), R.string.notConnected, Toast.LENGTH_LONG).show();
						}
					});
				} else {
					// When not connected, the bytes are dropped rather than queued. The call
					// starts a connection to the saved address, or asks the user to pick a toilet
					// when none is saved.
					if (!bleController.isConnected()) {
						if (toiletAddr == null) {
							showConnectPrompt();
						} else {
							bleController.connect(toiletAddr);
						}
					} else {
						// writeCharacteristic must already hold the characteristic found while
						// connecting.
						bleController.writeCharacteristicData(writeCharacteristic, messageBytes);
					}
				}
			}
		} else {
			currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), R.string.notConnected, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * 显示操作提示框
	 */
    public void showConnectPrompt() {
		// No prompt is shown over BleActivity2 or a finishing activity. A non-null confirmDialog
		// prevents a second dialog, unless the activity it was shown on is gone.
		if (confirmDialog != null && promptActivity != null && promptActivity.isDestroyed()) {
			confirmDialog = null;
		}
		// While dialogShown is true only a toast appears. A non-null confirmDialog means a prompt
		// is still open, so nothing is added.
		if (!(currentActivity instanceof BleActivity2) && !currentActivity.isFinishing()) {
			if (dialogShown) {
				Toast.makeText(this, R.string.prompt, Toast.LENGTH_LONG).show();
			} else {
				if (confirmDialog == null) {
					promptActivity = currentActivity;
					confirmDialog = new ConfirmDialog(currentActivity,
							getString(R.string.menu_host_connect),
							getString(R.string.prompt));
					if (dialogShown) {
						confirmDialog.setMessage(getString(R.string.exiting));
					} else {
						confirmDialog.setMessage(getString(2131755141));
					}
					confirmDialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
						@Override
						public void onConfirm() {
							// Clearing the reference first lets the next showConnectPrompt build a
							// new dialog. A urinal device just closes the current screen instead
							// of opening the scan screen.
							confirmDialog = null;
							if (PacketUtil.isUrinalDevice(toiletName)) {
								currentActivity.finish();
							} else {
								Intent intent = new Intent(currentActivity, BleActivity2.class);
								// NEW_TASK is added to the start of the scan screen.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								currentActivity.startActivity(intent);
							}
						}
					});
					confirmDialog.setOnCancelListener(new ConfirmDialog.ConfirmListener() {
						@Override
						public void onConfirm() {
							// Cancel also clears the reference, so a later call can prompt again.
							confirmDialog = null;
						}
					});
					confirmDialog.show();
				}
			}
		}
    }

	/**
	 * One Toast is reused, so a new message replaces the text of the one showing instead of
	 * queueing another.
	 */
	public Toast toast = null;
	/**
	 * context is cast to Activity to reach runOnUiThread, so callers must pass an Activity.
	 */
	public void showToastOnUi(final Context context, final int resId) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (toast == null) {
					toast = Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_LONG);
				} else {
					toast.setText(resId);
				}
				toast.show();
			}
		});
	}

	/**
	 * Unlike showToastOnUi, this does not switch threads, so callers must already be on the main
	 * thread, as Toast requires.
	 */
	public void showToast(final Context context, final String info) {
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), info, Toast.LENGTH_LONG);
		} else {
			toast.setText(info);
		}
		toast.show();
	}

	public boolean isUsingBleProtocol(Context context) {
		// 判断APP连接马桶时的通讯协议
		AppLogger.info("MyApplication", "useBleProtocol=" + useBleProtocol);
		// Returns true when BLE mode is on and there is no controller or it is disconnected.
		// Example: a connected controller gives false, and a null controller gives true.
		if (useBleProtocol) {
			return bleController == null || !bleController.isConnected();
		} else {
			return false;
		}
	}

	public boolean isSpecialModel() {
		// True only for model codes 4, 10 and 11.
		return  hostModel == 10 || hostModel == 11 || hostModel == 4;
	}

	public void checkNfcEnabled(Context context) {
		// 判断 NFC 模块是否打开，如果没有打开，则跳转到系统设置界面
		NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);
		// The dialog appears only when NFC is off, and context must be an Activity for the cast.
		// Confirming starts the settings screen from the Application context, which is why
		// NEW_TASK is added.
		if (!nfcAdapter.isEnabled()) {
			ConfirmDialog dialog = new ConfirmDialog(
					((Activity)context),
					getString(2131755080),
					getString(R.string.set_nfc));
			dialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
				@Override
				public void onConfirm() {
					// 跳转到系统设置界面以打开 NFC
					Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			});
			dialog.show();
		}
	}

}
