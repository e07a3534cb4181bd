/*
 * Connects to a wristband over BLE through the FastBle BleManager singleton and turns its GATT
 * traffic into app-wide broadcasts. connectDevice finds the service and the notify and write
 * characteristics by UUID prefix, then announces the connection. It next sends the temperature
 * unit, whose write callback in writeDecive then sends the auto-shutdown order, and subscribes
 * through notifyDevice, whose callback parses temperature and battery frames. The static flags and
 * the static preferencesUtils are shared by every instance and by the static helpers, so an
 * instance must be built before disConnectDeviceByMac is called. A per-MAC map of disconnect times
 * decides whether a reconnect shows a toast.
 */
package com.dalvonor.healthy.blebluetooth;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.dalvonor.healthy.R;
import com.dalvonor.healthy.db.BluetoothDevicesDao;
import com.dalvonor.healthy.https.GeneralHttpCallBack;
import com.dalvonor.healthy.https.GeneralHttpConnector;
import com.dalvonor.healthy.utils.BroadcastUtil;
import com.dalvonor.healthy.utils.KissLog;
import com.dalvonor.healthy.utils.MyTextUtils;
import com.dalvonor.healthy.utils.MyToaskUtils;
import com.dalvonor.healthy.utils.SharedPreferencesUtils;
import com.dalvonor.healthy.views.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.FormBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 蓝牙交互工具类
 */
@TargetApi(18)
public class BluetoothUtils {
	private static final String TAG = "BluetoothUtils";

	/**
	 * Request code passed to startActivityForResult by showCanNotUseBluetoothDialog; the calling
	 * Activity's onActivityResult receives it after the user answers the system enable prompt.
	 */
	public final static int Open_Bluetooth = 0x000A;//打开系统蓝牙的请求码

	//是否显示自动关机提醒的dialog
	public static boolean isNeedShowShutdownDialog = true;

	//是否可以自动重连蓝牙
	public static boolean isCanAutoReConnect = true;

	//是否正在连接蓝牙
	public static boolean isStartAutoConnecting = false;

	/**
	 * Static, so each new instance replaces it with one built on its own context. The static
	 * disConnectDeviceByMac uses whichever instance was built last and needs at least one to
	 * exist.
	 */
	private static SharedPreferencesUtils preferencesUtils;

	private Context context;
	public BluetoothUtils(Context context) {
		this.context = context;
		preferencesUtils = new SharedPreferencesUtils(context);
	}

	/**
	 * Read by notifyDevice before it broadcasts the shutdown reminder. It is set back to true
	 * after an auto-shutdown order is written successfully and is otherwise changed only through
	 * the setter.
	 */
	public static boolean isIsNeedShowShutdownDialog() {
		return isNeedShowShutdownDialog;
	}

	public static void setIsNeedShowShutdownDialog(boolean isNeedShowShutdownDialog) {
		BluetoothUtils.isNeedShowShutdownDialog = isNeedShowShutdownDialog;
	}

	public static boolean isIsCanAutoReConnect() {
		return isCanAutoReConnect;
	}

	public static void setIsCanAutoReConnect(boolean isCanAutoReConnect) {
		BluetoothUtils.isCanAutoReConnect = isCanAutoReConnect;
	}

	//是否正在连接蓝牙
	public static boolean isIsStartAutoConnecting() {
		// Set true in onStartConnect and false on both connect failure and connect success, so it
		// marks a connect attempt in progress.
		return isStartAutoConnecting;
	}

	public static void setIsStartAutoConnecting(boolean isStartAutoConnecting) {
		BluetoothUtils.isStartAutoConnecting = isStartAutoConnecting;
	}

	// 设置蓝牙扫描规则
	public static void setScanRule(int scanTimeout) {
		BleScanRuleConfig scanRuleConfig = null;
		// Auto-connect is off, so a scan only reports devices. The timeout is passed to FastBle
		// unchanged, and the rule applies to every later scan through BleManager, including the
		// rescan in connectDevice.
		scanRuleConfig = new BleScanRuleConfig.Builder()
				.setAutoConnect(false)	 //设置是否自动连接
				.setScanTimeOut(scanTimeout)  //扫描超时时间
				.build();
		BleManager.getInstance().initScanRule(scanRuleConfig);
	}

	/**
	 * 弹出无法使用蓝牙dialog
	 * @param context
	 */
	public static void showCanNotUseBluetoothDialog(final Context context) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setMessage1(context.getString(R.string.bluetooth_is_not_available_at_present));
		builder.setMessage2(context.getString(R.string.please_go_to_set_open_bluetooth));
		builder.setTvBtnOkClick(context.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The cast below requires the context to be an Activity. The system
						// enable-Bluetooth prompt returns its answer to that Activity with request
						// code Open_Bluetooth.
						Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						((Activity)context).startActivityForResult(enableBtIntent, Open_Bluetooth);
					}
				});
		CustomDialog dialog = builder.create();
		// Back dismisses the dialog, but taps outside it do not.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.x = 0;         // 调节x、y值改变位置
		layoutParams.y = -220;
		window.setAttributes(layoutParams);
		dialog.show();
	}

	/** 与设备建立连接 */
	private String connectFailMac;
	/**
	 * Counts repeated failures for connectFailMac. It is reset by a successful connect and when a
	 * different MAC fails.
	 */
	private int connectFailCount = 0;
	private String receiverMess;
	private String temperrature="";
	private String batteryLevel="0";
	/**
	 * Notify attempt counter: 1 means fresh. onNotifyFailure increments it and retries while it is
	 * at most 2.
	 */
	private int notifyCount=1;//通知
	private List<String> tempList;
	/**
	 * Per MAC, the time in ms of the last unexpected disconnect, or null when there is none or it
	 * was cleared. connectDevice uses it to skip the success toast on quick reconnects.
	 */
	private Map<String,Long> disconnnectTime=new HashMap<>();
	/**
	 * Starts one FastBle connection and handles its whole lifecycle in the callback below. Any
	 * exception thrown while starting is reported only as a ConnectFailBroadcast for the requested
	 * MAC.
	 */
	public void connectDevice(final Context context, final String deviceMac) {
		try {
			BleManager.getInstance().connect(deviceMac, new BleGattCallback() {
						@Override
						public void onStartConnect() {
							KissLog.e(TAG, "onStartConnect: 开始连接蓝牙deviceMac=="+deviceMac);
							setIsStartAutoConnecting(true);
						}

						@Override
						public void onConnectFail(BleDevice bleDevice, BleException exception) {
							setIsStartAutoConnecting(false);
							KissLog.e(TAG, "蓝牙连接失败："+bleDevice.getMac() +"---错误码--->" + exception.getCode()+"---错误信息--->"+exception.getDescription());
							//同一设备连续失败时不重复提示
							if (connectFailMac != null && !connectFailMac.isEmpty() && connectFailMac.equals(bleDevice.getMac())) {
								connectFailCount++;
								if (connectFailCount > 1) {
									return;
								}
							} else {
								connectFailCount = 0;
							}
							// Trace for one MAC: the first failure toasts because connectFailMac
							// was null. The second raises the count to 1 and still toasts. The
							// third raises it to 2 and returns silently, and later ones stay
							// silent until a success resets the count.
							connectFailMac = bleDevice.getMac();
							MyToaskUtils.showCenterToask(context,context.getString(R.string.sorry_bluetooth_connect_failed_please_try_again_later));
							BroadcastUtil.sendBrocastPutValue(context, BroadcastUtil.ConnectFailBroadcast,"","","deviceMacTag",bleDevice.getMac());//连接失败发送广播
						}

						@Override
						public void onConnectSuccess(final BleDevice bleDevice, BluetoothGatt gatt, int status) {
							setIsStartAutoConnecting(false);
							connectFailCount = 0;
							KissLog.e(TAG, "onConnectSuccess:连接成功>>>>>>>>>>--bleDevice.getName==" + bleDevice.getName()+",,,bleDevice.getMac=="+bleDevice.getMac());
							if (bleDevice.getName() == null) {//连接成功但获取不到设备名--按连接失败处理
								// disConnectDeviceByMac marks this MAC as a manual close, so the
								// resulting onDisConnected takes the manual branch and clears any
								// recorded drop time.
								disConnectDeviceByMac(bleDevice.getMac());
								MyToaskUtils.showCenterToask(context,context.getString(R.string.sorry_bluetooth_connect_failed_please_try_again_later));
								BroadcastUtil.sendBrocastPutValue(context, BroadcastUtil.ConnectFailBroadcast,"","","deviceMacTag",bleDevice.getMac());

								//重新扫描设备
								BleManager.getInstance().scan(new BleScanCallback() {
									@Override
									public void onScanStarted(boolean success) {

									}

									@Override
									public void onScanning(BleDevice result) {

									}

									@Override
									public void onLeScan(BleDevice bleDevice) {
										super.onLeScan(bleDevice);
									}

									@Override
									public void onScanFinished(List<BleDevice> scanResultList) {

									}
								});
								// Returning here skips the service lookup, the success broadcast
								// and the unit and notify setup.
								return;
							}
							UUID serviceUuid = null;
							UUID notifyUuid = null;
							UUID writeUuid = null;
							// Only a service whose UUID text starts with the given prefix is used.
							// If several match, the last one becomes serviceUuid, and any matching
							// characteristics found in it overwrite earlier notifyUuid and
							// writeUuid values.
							List<BluetoothGattService> services = gatt.getServices();
							for (BluetoothGattService service : services) {
								UUID uuid = service.getUuid();//获取服务
								if (uuid.toString().startsWith(BleProtocol.ServiceUUID)) {
									List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
									for (BluetoothGattCharacteristic characteristic : characteristics) {
										UUID characteristicUuid = characteristic.getUuid();
										if (characteristicUuid.toString().startsWith(BleProtocol.NotifyUUID)) {//数据接收
											notifyUuid = characteristicUuid;
										} else if (characteristicUuid.toString().startsWith(BleProtocol.WriteUUID)) {//数据发送
											writeUuid = characteristicUuid;
										}
									}
									serviceUuid=uuid;
								}
							}
							MyBluetoothDevice optDevice = BluetoothDevicesDao.findDeviceByDeviceMac(context, bleDevice.getMac());

							Intent intent = new Intent();
							// timeDiff stays 0 when there is no record; it is the null check on disconnectedAt
							// below, not that 0, that lets a first connection toast. Example: a
							// drop at t and a reconnect at t+30000 give 30000, which is under
							// 60*1000, so no toast is shown.
							Long disconnectedAt=disconnnectTime.get(bleDevice.getMac());
							long timeDiff = 0;
							if (disconnectedAt!=null){
								timeDiff=System.currentTimeMillis()-disconnectedAt;
							}
							Log.e("BleDebug","timeDiff = "+timeDiff+"---time = "+disconnectedAt);
							if (optDevice==null){//手环在数据库中未存在
								intent.putExtra("deviceName", bleDevice.getName());
								if (disconnectedAt==null
										|| timeDiff>60*1000 ){// 无断开记录或断开超过60秒才提示
									MyToaskUtils.showCenterToask(context,context.getString(R.string.successful_connection)+" 【"+bleDevice.getName()+"】");
								}
							} else{//手环在数据库中曾经存在
								// A stored device keeps its saved name in the broadcast and toast
								// instead of the advertised name, and is updated through
								// updateDeviceCheckByMac.
								intent.putExtra("deviceName", optDevice.getDeviceName());
								if (disconnectedAt==null
										|| timeDiff>60*1000 ){// 无断开记录或断开超过60秒才提示
									MyToaskUtils.showCenterToask(context,context.getString(R.string.successful_connection)+" 【"+optDevice.getDeviceName()+"】");
								}
								BluetoothDevicesDao.updateDeviceCheckByMac(context, bleDevice.getMac());
							}
							//清除手动断开标记
							preferencesUtils.setManualClose(bleDevice.getMac(),false);
							// 清除断开连接时间记录
							disconnnectTime.put(bleDevice.getMac(),null);

							// Clearing the manual flag above lets the next unexpected drop record
							// a time again. The map entry is kept with a null value rather than
							// removed, which reads the same as no record.
							intent.putExtra("deviceMac", bleDevice.getMac());
							// Receivers get empty UUID strings when no matching service was found.
							if (serviceUuid != null) {
								intent.putExtra("serviceUUID", serviceUuid.toString());
								intent.putExtra("notifyUUID", notifyUuid.toString());
								intent.putExtra("writeUUID", writeUuid.toString());
							}else {
								intent.putExtra("serviceUUID", "");
								intent.putExtra("notifyUUID", "");
								intent.putExtra("writeUUID", "");
							}
							intent.setAction(BroadcastUtil.ConnectSuccessBroadcast);
							context.sendBroadcast(intent);

							// Stores "1" as the reconnect flag for this MAC in the database, for
							// both new and known devices.
							BluetoothDevicesDao.updateDeviceIsCanReConnByMac(context, bleDevice.getMac(), "1");


							// Without the service only a protocol-mismatch toast is shown. The
							// last-connected MAC is not saved, and no unit command or notify
							// subscription follows.
							if (serviceUuid == null) {
								MyToaskUtils.showTopToask(context,context.getString(R.string.sorry_the_bluetooth_protocol_defferent));
							} else {
								preferencesUtils.setLastConnectDeviceMac(bleDevice.getMac());//最后连接的设备MAC
								if (optDevice == null) {//新设备：保存（登录时先存到服务器）
									saveNewDevice(context, bleDevice, serviceUuid.toString(), notifyUuid.toString(), writeUuid.toString());
								}
								try {
									// The 250 ms pauses space the unit write and the notify
									// subscription apart. They block whichever thread runs this
									// callback.
									Thread.sleep(250);
								} catch (Exception e) {
								}

								//设置设备温度单位：A204AA50 摄氏度，A204BB71 华氏度
								if ("℃".equals(preferencesUtils.getTemperatureUnit())){
									writeDecive(bleDevice,serviceUuid.toString(), writeUuid.toString(),MyTextUtils.hexToBytes(BleProtocol.SetCentigradeUnitOrder));
								}else{
									writeDecive(bleDevice,serviceUuid.toString(), writeUuid.toString(),MyTextUtils.hexToBytes(BleProtocol.SetFahrenheitUnitOrder));
								}

								try {
									Thread.sleep(250);
								} catch (Exception e) {
								}
								// The subscription starts right after the unit write is issued.
								// The auto-shutdown order is sent later from writeDecive's success
								// or failure callback.
								notifyDevice(context, bleDevice, serviceUuid.toString(), notifyUuid.toString(), writeUuid.toString());
							}

						}

						@Override
						public void onDisConnected(boolean isActiveDisconnect, BleDevice bleDevice, BluetoothGatt gatt, int status) {
							gatt.disconnect();
							KissLog.e(TAG,"断开连接 mac:"+bleDevice.getMac()+"---状态："+status);

							// Every drop is broadcast as DisConnectDeviceBroadcast, whether manual
							// or not.
							BroadcastUtil.sendBrocastPutValue(context, BroadcastUtil.DisConnectDeviceBroadcast,"","","deviceMacTag",bleDevice.getMac());
							MyBluetoothDevice optDevice = BluetoothDevicesDao.findDeviceByDeviceMac(context, bleDevice.getMac());

							// 非手动断开，记录断开时间
							if (!preferencesUtils.isManualClose(bleDevice.getMac())){
								// An unexpected drop only records its time and returns without a
								// toast. That time later suppresses the success toast if the
								// device reconnects within 60 s.
								disconnnectTime.put(bleDevice.getMac(),System.currentTimeMillis());
								return;
							}
							// 清除断开连接时间记录
							disconnnectTime.put(bleDevice.getMac(),null);
							// 手动断开
							if (optDevice!=null){
								// A manual drop, such as one from disConnectDeviceByMac, toasts
								// the stored name, or else the advertised name, or else nothing.
								MyToaskUtils.showCenterToask(context,context.getString(R.string.bluetooth_device)+optDevice.getDeviceName()+context.getString(R.string.already_disconnected));
							} else if (bleDevice.getName()!=null){
								MyToaskUtils.showCenterToask(context,context.getString(R.string.bluetooth_device)+bleDevice.getName()+context.getString(R.string.already_disconnected));
							}
						}
					});
		}catch (Exception e){
			BroadcastUtil.sendBrocastPutValue(context, BroadcastUtil.ConnectFailBroadcast,"","","deviceMacTag",deviceMac);
		}
	}


	/** 接收手环返回的数据，监听通道*/
	public void notifyDevice(final Context context, final BleDevice bleDevice, final String serviceUUID, final String notifyUUID, final String writeUUID){
		// Subscribes to notifyUUID; exceptions while subscribing are swallowed. Each packet
		// becomes a hex string and is dispatched on its leading byte: PROTOCOL_TEMPER frames,
		// PROTOCOL_BATTERY frames, and A4 replies, which are ignored.
		try{
			BleManager.getInstance().notify(bleDevice, serviceUUID, notifyUUID,
					new BleNotifyCallback() {
						@Override
						public void onNotifySuccess() {
							notifyCount=1;
						}
						@Override
						public void onNotifyFailure(BleException exception) {
							Log.e("main", "onNotifyFailure: @@@@@@@@@notifyCount=="+notifyCount );
							// The first failure raises notifyCount to 2 and retries after 500 ms.
							// A second failure raises it to 3 and stops, and later failures do not
							// retry until onNotifySuccess resets it to 1.
							notifyCount++;
							if (notifyCount<=2){
								try {
									Thread.sleep(500);//延时500毫秒后重试
									notifyDevice(context, bleDevice, serviceUUID, notifyUUID,writeUUID);
								} catch (Exception e) {

								}
							}
						}
						@Override
						public void onCharacteristicChanged(byte[] data) {
							receiverMess = MyTextUtils.bytesArrayToHexString(data);
							if (receiverMess.startsWith(PROTOCOL_TEMPER)){// 温度数据
								temperrature = getTemperatureFromDevice(receiverMess);
								BroadcastUtil.sendBrocastPutValue(context,
										BroadcastUtil.SendOrReceiverTemptureBroadcast,"temperature",
										temperrature,
										"deviceMacTag",bleDevice.getMac());

								// Fires whenever the flag is set and the reading is at or below
								// the stored auto-shutdown temperature. Both values are parsed as
								// floats, so the stored value must be a numeric string. The flag
								// is not cleared here, so every low reading repeats the broadcast.
								// Readings are in ℃, so a ℉ setting is compared in ℃, as the A4 order sends it.
								String shutdownTemp = preferencesUtils.getAutoShutdownTemp();
								if ("℉".equals(preferencesUtils.getTemperatureUnit())) shutdownTemp = MyTextUtils.fahrenheitToCentigrade(Float.parseFloat(shutdownTemp));
								if (isIsNeedShowShutdownDialog() && Float.parseFloat(temperrature) <= Float.parseFloat(shutdownTemp))
									BroadcastUtil.sendBrocastPutValue(context,
											BroadcastUtil.ShowRemindShutdownDialogBrocast,"temperrature",
											temperrature,
											"deviceMacTag",bleDevice.getMac());
							} else if (receiverMess.startsWith(PROTOCOL_BATTERY)) {// 电量数据
								batteryLevel = getBatteryLevel(receiverMess);
								//电量=电量数据*3.3%，超过100变成100
								int level=Math.round(Float.parseFloat(batteryLevel)*3.3f);
								if (level>100){
									level=100;
								}
								BroadcastUtil.sendBrocastPutValue(context,
										BroadcastUtil.GetDeviceBatteryLevelBroadcast,"batteryLevel",
										level+"",
										"deviceMacTag",bleDevice.getMac());
							}
							else if (receiverMess.startsWith("A4")){//自动关机指令返回，不做处理
							}
						}
					});
		} catch (Exception e) {
		}
	}

	/** 保存新连接的设备：登录时先在服务器添加，以返回的devId存入本地表；未登录时以MAC作本地devId；然后发送InsertDeviceDbBroadcast */
	private void saveNewDevice(final Context context, final BleDevice bleDevice, final String serviceUUID, final String notifyUUID, final String writeUUID) {
		if (preferencesUtils.getUserId().isEmpty()) {
			insertNewDevice(context, bleDevice.getMac(), bleDevice, serviceUUID, notifyUUID, writeUUID);
			return;
		}
		GeneralHttpConnector.sendGeneralRequestBody(context, "deviceCtrl/addDeviceApp.do", new FormBody.Builder()
				.add("userId", preferencesUtils.getUserId()).add("devName", bleDevice.getName())
				.add("devMacAddress", bleDevice.getMac()).add("serviceUUID", serviceUUID)
				.add("notifyUUID", notifyUUID).add("writeUUID", writeUUID).build(), new GeneralHttpCallBack() {
			@Override
			public void onFaile(int code) {
				KissLog.e(TAG, "添加设备onFaile: " + code);
			}

			@Override
			public void onSuccess(String response) {
				try {
					String devId = new JSONObject(response).getString("result");
					if (MyTextUtils.isNumeric(devId)) {
						insertNewDevice(context, devId, bleDevice, serviceUUID, notifyUUID, writeUUID);
					}
				} catch (JSONException e) {
					KissLog.e(TAG, "添加设备出错: " + e.getMessage());
				}
			}

			@Override
			public void onError(String error) {
				KissLog.e(TAG, "添加设备onError: " + error);
			}

			@Override
			public void onComplete() {
			}
		});
	}

	private static void insertNewDevice(Context context, String devId, BleDevice bleDevice, String serviceUUID, String notifyUUID, String writeUUID) {
		BluetoothDevicesDao.insertDevice(context, devId, bleDevice.getName(), bleDevice.getMac(), serviceUUID, notifyUUID, writeUUID, "1", "");
		BroadcastUtil.sendBrocast(context, BroadcastUtil.InsertDeviceDbBroadcast);
	}

	private String getTemperature(String temp) {
		if (tempList == null) {
			tempList = new ArrayList<String>();
		}
		// 温度队列大小小于3，直接返回温度
		if (tempList.size() < 3) {
			return temp;
		}
		if (tempList.size() == 3) {
			tempList.remove(0);
		}
		// 小于30度
		if (Double.valueOf(temp) < 30) {
			tempList.add(temp);
			return temp;
		} else {
			double newTemp = Double.valueOf(tempList.get(1)) - Double.valueOf(tempList.get(0));
			// 增加值大于零，取现有温度加增加值的温度
			if (newTemp > 0) {
				tempList.add(String.valueOf(newTemp));
				return String.valueOf(Double.valueOf(temp) + newTemp);
			}
			// 增加值不大于零，取当前温度
			tempList.add(temp);
			return temp;
		}
	}

	/** 发送数据到手环 */
	public void writeDecive(final BleDevice bleDevice, final String serviceUUID, final String writeUUID, final byte[] data){
		// orders is the hex form of the requested data and is what the callbacks test. The one
		// exception is the unit check on success, which tests the bytes FastBle reports as just
		// written.
		final String orders = MyTextUtils.bytesArrayToHexString(data);
		BleManager.getInstance().write(bleDevice, serviceUUID, writeUUID,data,
				new BleWriteCallback() {
					@Override
					public void onWriteSuccess(int current, int total, byte[] justWrite) {
						// A successful unit command chains into the auto-shutdown order. It sets
						// the after-unit flag, waits 250 ms, then writes getAutoShutdownOrder with
						// the stored temperature rounded to whole Celsius. With any other unit the
						// stored value is converted first by fahrenheitToCentigrade before
						// rounding.
						if (BleProtocol.SetCentigradeUnitOrder.equals(MyTextUtils.bytesArrayToHexString(justWrite))||BleProtocol.SetFahrenheitUnitOrder.equals(MyTextUtils.bytesArrayToHexString(justWrite))){
							//温度单位指令发送成功后，发送自动关机指令
							preferencesUtils.setIsReceiveAfterSetUnit(true);
							try{
								Thread.sleep(250);
							} catch (InterruptedException e){
								e.printStackTrace();
							}
							if ("℃".equals(preferencesUtils.getTemperatureUnit())){
								writeDecive(bleDevice, serviceUUID, writeUUID, getAutoShutdownOrder(Math.round(Float.parseFloat(preferencesUtils.getAutoShutdownTemp()))));
							}else {
								writeDecive(bleDevice, serviceUUID.toString(), writeUUID.toString(), getAutoShutdownOrder(Math.round(Float.parseFloat(MyTextUtils.fahrenheitToCentigrade(Float.parseFloat(preferencesUtils.getAutoShutdownTemp()))))));
							}
						} else if (orders.startsWith("A4")){//自动关机指令
							// A written A4 order re-enables the shutdown reminder. Its broadcast
							// puts deviceMacTag and the MAC in the first key/value pair and leaves
							// the second empty, unlike the other broadcasts here.
							setIsNeedShowShutdownDialog(true);
							BroadcastUtil.sendBrocastPutValue(context,
									BroadcastUtil.SendAutoShutdownOrderSuccessBrocast,"deviceMacTag",
									bleDevice.getMac(),"","");
						}
					}

					@Override
					public void onWriteFailure(BleException exception) {
						Log.e("main", "onWriteFailure: @@@@@@@指令失败==" +  MyTextUtils.bytesArrayToHexString(data)
						+ "----exection=="+exception.getDescription());
						// A failed unit command reports the failure and still sends the
						// auto-shutdown order, so the shutdown temperature is written even when
						// the unit is not.
						if (BleProtocol.SetCentigradeUnitOrder.equals(orders)||BleProtocol.SetFahrenheitUnitOrder.equals(orders)){
							preferencesUtils.setIsReceiveAfterSetUnit(true);
							BroadcastUtil.sendBrocastPutValue(context,
								BroadcastUtil.SetDeviceCenOrFahFailedBroadcast,"exception",
								exception.getDescription(),
								"deviceMacTag",bleDevice.getMac());
							try{
								Thread.sleep(250);
							}catch (InterruptedException e){
								e.printStackTrace();
							}
							if ("℃".equals(preferencesUtils.getTemperatureUnit())){
								writeDecive(bleDevice,serviceUUID, writeUUID, getAutoShutdownOrder(Math.round(Float.parseFloat(preferencesUtils.getAutoShutdownTemp()))));
							}else {
								writeDecive(bleDevice, serviceUUID.toString(), writeUUID.toString(), getAutoShutdownOrder(Math.round(Float.parseFloat(MyTextUtils.fahrenheitToCentigrade(Float.parseFloat(preferencesUtils.getAutoShutdownTemp()))))));
							}
						} else if (orders.startsWith("A4")){
							Log.e("main", "onWriteFailure: 发送自动关机指令失败####" );
						}
					}
				});
	}

	/**
	 * Static counterpart of writeDecive with the same chaining, usable without an instance. It
	 * builds its own SharedPreferencesUtils from the given context and calls itself, so the
	 * follow-up order also goes through this static path.
	 */
	public static void writeDeciveOrder(final Context context, final BleDevice bleDevice, final String serviceUUID, final String writeUUID, final byte[] data) {
		final SharedPreferencesUtils preferencesUtils = new SharedPreferencesUtils(context);
		final String orders = MyTextUtils.bytesArrayToHexString(data);
		Log.e("BleDebug",  "serviceUUID = "+serviceUUID+"---writeUUID = "+writeUUID );
		BleManager.getInstance().write(bleDevice,serviceUUID,writeUUID, data,
				new BleWriteCallback() {
					@Override
					public void onWriteSuccess(int current, int total, byte[] justWrite) {
						if (BleProtocol.SetCentigradeUnitOrder.equals(MyTextUtils.bytesArrayToHexString(justWrite))||BleProtocol.SetFahrenheitUnitOrder.equals(MyTextUtils.bytesArrayToHexString(justWrite))){
							//温度单位指令发送成功后，发送自动关机指令
							preferencesUtils.setIsReceiveAfterSetUnit(true);
							try{
								Thread.sleep(250);
							} catch (InterruptedException e){
								e.printStackTrace();
							}
							if ("℃".equals(preferencesUtils.getTemperatureUnit())){
								writeDeciveOrder(context, bleDevice, serviceUUID, writeUUID, getAutoShutdownOrder(Math.round(Float.parseFloat(preferencesUtils.getAutoShutdownTemp()))));
							}else {
								writeDeciveOrder(context, bleDevice, serviceUUID.toString(), writeUUID.toString(), getAutoShutdownOrder(Math.round(Float.parseFloat(MyTextUtils.fahrenheitToCentigrade(Float.parseFloat(preferencesUtils.getAutoShutdownTemp()))))));
							}
						} else if (orders.startsWith("A4")){//自动关机指令
							setIsNeedShowShutdownDialog(true);
							BroadcastUtil.sendBrocastPutValue(context, BroadcastUtil.SendAutoShutdownOrderSuccessBrocast,"deviceMacTag", bleDevice.getMac(), "", "");
						}
					}

					@Override
					public void onWriteFailure(BleException exception) {
						Log.e("main", "onWriteFailure: @@@@@@@指令失败==" +  MyTextUtils.bytesArrayToHexString(data)
								+ "----exection=="+exception.getDescription());
						if (BleProtocol.SetCentigradeUnitOrder.equals(orders)||BleProtocol.SetFahrenheitUnitOrder.equals(orders)){
							preferencesUtils.setIsReceiveAfterSetUnit(true);
							BroadcastUtil.sendBrocastPutValue(context, BroadcastUtil.SetDeviceCenOrFahFailedBroadcast,"exception", exception.getDescription(), "deviceMacTag", bleDevice.getMac());
							try{
								Thread.sleep(250);
							}catch (InterruptedException e){
								e.printStackTrace();
							}
							if ("℃".equals(preferencesUtils.getTemperatureUnit())){
								writeDeciveOrder(context, bleDevice, serviceUUID, writeUUID, getAutoShutdownOrder(Math.round(Float.parseFloat(preferencesUtils.getAutoShutdownTemp()))));
							}else {
								writeDeciveOrder(context, bleDevice, serviceUUID.toString(), writeUUID.toString(), getAutoShutdownOrder(Math.round(Float.parseFloat(MyTextUtils.fahrenheitToCentigrade(Float.parseFloat(preferencesUtils.getAutoShutdownTemp()))))));
							}
						} else if (orders.startsWith("A4")){
							Log.e("main", "onWriteFailure: 发送自动关机指令失败####" );
						}
					}
				});
	}

	//读设备
	public void readDevice(BleDevice device, final String serviceUUID, final String notifyUUID) {
		try {
			BleManager.getInstance().read(device, serviceUUID, notifyUUID, new BleReadCallback() {
				@Override
				public void onReadSuccess(byte[] data) {
				}

				@Override
				public void onReadFailure(BleException exception) {
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * 断开指定MAC的已连接设备，并标记为手动断开
	 * @param deviceAddress
	 */
	public static void disConnectDeviceByMac(String deviceAddress){
		Log.e("BleDebug", "disConnectDeviceByMac:断开的蓝牙deviceMac==" + deviceAddress);
		// Nothing happens for a MAC that is not connected, so the manual flag is set only when a
		// disconnect is actually issued. That flag makes onDisConnected show the disconnected
		// toast instead of recording a drop time.
		if (BleManager.getInstance().isConnected(deviceAddress)) {
			//标记为手动断开
			preferencesUtils.setManualClose(deviceAddress,true);
			List<BleDevice> bleDevices = BleManager.getInstance().getAllConnectedDevice();
			for (BleDevice device : bleDevices) {
				if (deviceAddress.equals(device.getMac())) {
					BleManager.getInstance().disconnect(device);
				}
			}
		}
	}


	// 根据已连接的列表获取设备
	public static BleDevice getBleDeviceByMac (String mac) {
		// Linear search over FastBle's connected list; returns null when the MAC is not connected.
		BleDevice result = null;
		List<BleDevice> bleDevices = BleManager.getInstance().getAllConnectedDevice();
		for (BleDevice device : bleDevices) {
			if (mac.equals(device.getMac())) {
				result = device;
				break;
			}
		}
		return result;
	}

	//获取温度
	public String getTemperatureFromDevice(String data) {
		// Returns "0" for frames that are not temperature frames. Example frame A10501720100:
		// chars 8-10 (01) and chars 6-8 (72) form 0172 = 370, giving 37.0. Chars 4-6 are 01, so no
		// minus sign is added.
		String temperature = "0";
		if (data.startsWith(PROTOCOL_TEMPER)) {
			// 温度值为倒数第2个字节(高位)和倒数第3个字节(低位)，单位0.1度
			String temperatureHex = data.substring(data.length() - 4, data.length() - 2) + data.substring(data.length() - 6, data.length() - 4);
			float temperatureTemp = MyTextUtils.hexToInt(temperatureHex, 16) / 10f;
			// 如果是负温度，在温度前面加-号
			if (data.substring(4, 6).equals("00")) {
				temperature = "-" + String.valueOf(temperatureTemp);
			} else {
				temperature = String.valueOf(temperatureTemp);
			}
		}
		return temperature;
	}

	//获取电池电量
	public static String getBatteryLevel(String data) {
		// Reads chars 4-6 as the raw level; for example, A3051E gives 0x1E = 30. Other frames
		// return "0".
		String batteryLevel = "0";
		if (data.startsWith(PROTOCOL_BATTERY)) {
			batteryLevel = String.valueOf(MyTextUtils.hexToInt(data.substring(4, 6) , 16));
		}
		return batteryLevel;
	}

	/** 处理协议 */
	public final static String PROTOCOL_BATTERY = "A3";// 处理电量
	public final static String PROTOCOL_TEMPER = "A1";// 处理温度

	/** 根据自动关机温度，返回发送指令：A404 + 温度(2位16进制) + 校验(温度+0xA8)*/
	public static byte[] getAutoShutdownOrder(int temperature) {
		// Example: 35 gives temperatureHex = 23 and checksumHex = toHexString(203) = cb, so the bytes come from
		// A40423cb. Only temperatureHex passes through changeStringFormat. The checksum text has two hex
		// digits only for temperatures from 0 to 87, because 168+88 = 256, which is 100 in hex.
		String temperatureHex=Integer.toHexString(temperature);
		String checksumHex=Integer.toHexString(168+temperature);//a8
		return MyTextUtils.hexToBytes("A404"+MyTextUtils.changeStringFormat(2,temperatureHex)+checksumHex);
	}

}
