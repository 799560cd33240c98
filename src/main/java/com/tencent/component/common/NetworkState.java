/*
 * Tracks device connectivity as one shared broadcast receiver. register records the context, picks
 * an operator label from the subscriber ID prefix, subscribes to connectivity broadcasts and reads
 * the current state. Each connectivity broadcast rescans the networks, updates the stored network
 * type and passes the connected flag to every registered listener. isConnected rescans on demand,
 * and unregister must follow register because it uses the stored context.
 */
package com.tencent.component.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

public class NetworkState extends BroadcastReceiver {

  public static final boolean DEBUG = false;

  public static final int TYPE_UNKNOWN = 0;
  public static final int TYPE_WIFI = 1;
  public static final int TYPE_3G = 2;
  public static final int TYPE_2G = 3;

  private static NetworkState instance = null;

  /**
   * 获取单例
   * 
   * @return instance
   */
  public static NetworkState getInstance() {
        if (instance == null) {
              instance = new NetworkState();
            }
        return instance;
  }

  private Context context = null;
  private String operator = null;
  /**
   * Updated only when some network is connected or connecting; when none is, the last type is
   * kept.
   */
  private int networkType = TYPE_UNKNOWN;

  private List<NetworkStateListener> listeners = new ArrayList<NetworkStateListener>();

  /**
   * 网络变化监听接口
   * 
   */
  public static interface NetworkStateListener {
      public void onNetworkChanged(boolean isConnected);
  }

  /**
   * 广播接收事件
   * 
   */
  @Override
  public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only the connectivity-change action is handled; any other action is ignored.
        if (action.compareTo(ConnectivityManager.CONNECTIVITY_ACTION) == 0) {
                boolean isConnected = updateConnectivity(context);
                notifyListeners(isConnected);
              }
  }

  public void register(Context context) {
        this.context = context;

        TelephonyManager telManager =
                      (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getSubscriberId needs the phone-state permission.
        String IMSI = telManager.getSubscriberId();
        // The label depends only on the leading digits: null, empty or any unlisted prefix gives
        // the unknown label, and two prefixes share the first label.
        if (IMSI == null || "".equals(IMSI)) {
              this.operator = "未知";
            } else if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
              this.operator = "中国移动";
            } else if (IMSI.startsWith("46001")) {
              this.operator = "中国联通";
            } else if (IMSI.startsWith("46003")) {
              this.operator = "中国电信";
            } else {
              this.operator = "未知";
            }

        IntentFilter filter = null;
        filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter = new IntentFilter(filter);
        context.registerReceiver(this, filter);
        // Seeds networkType at registration; listeners are not notified here.
        updateConnectivity(context);// 得到当前连接状态
  }

  /**
   * 反注册广播接收者
   * 
   */
  public void unregister() {
        // DEBUG is a constant false, so this always unregisters; context is null until register
        // runs, and unregistering a receiver that was never registered throws, so call this only
        // after register.
        if (!DEBUG)
          context.unregisterReceiver(this);
  }

  /**
   * 获取连网状态
   * 
   * @return true 连接，false 未连接
   */
  public boolean isConnected() {
        // Before register there is no context, so the device is reported as connected.
        if (context == null) {
              return true;
            }
        return updateConnectivity(context);
  }

  /**
   * 获取运营商类型
   * 
   * @return 中国移动、中国联通、中国电信 或 未知
   */
  public String getOperator() {
        return operator;
  }

  public int getNetworkType() {
        return networkType;
  }

  public void addListener(NetworkStateListener listener) {
        // Null is ignored and a listener already present is not added again, so each one is
        // notified at most once per change.
        if (listener != null) {
              synchronized (listeners) {
                      if (!listeners.contains(listener)) {
                              listeners.add(listener);
                            }
                    }
            }
  }

  public void removeListener(NetworkStateListener listener) {
        synchronized (listeners) {
              listeners.remove(listener);
            }
  }

  private void notifyListeners(boolean isConnected) {
        // The list is copied under the lock and the callbacks run outside it, so a listener may
        // add or remove listeners from its callback without a concurrent-modification error.
        NetworkStateListener[] listenersCopy = null;
        synchronized (listeners) {
              listenersCopy = new NetworkStateListener[listeners.size()];
              listeners.toArray(listenersCopy);
            }
        if (listenersCopy != null) {
                for (NetworkStateListener listener : listenersCopy) {
                          listener.onNetworkChanged(isConnected);
                        }
              }
  }

  private boolean updateConnectivity(Context context) {
        boolean isConnected = false;
        ConnectivityManager connManager =
                      (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service the device counts as connected, matching isConnected
        // before register.
        if (connManager == null) {
              return true;
            } else {
              NetworkInfo[] netInfo = connManager.getAllNetworkInfo();

              if (netInfo != null) {
                      for (int i = 0; i < netInfo.length; i++) {
                              // The first connected or connecting entry decides the type and the
                              // scan stops, so with Wi-Fi and mobile both up, whichever comes
                              // first in the array wins.
                              if (netInfo[i].isConnectedOrConnecting()) {
                                        updateNetworkType(netInfo[i]);
                                        isConnected = true;
                                        break;
                                      }
                          }
                    }
            }

        return isConnected;
  }

  /**
   * Maps the platform type, and for mobile its subtype, to TYPE_WIFI, TYPE_3G, TYPE_2G or
   * TYPE_UNKNOWN, stores it and returns it; mobile subtypes not listed, such as LTE, give
   * TYPE_UNKNOWN.
   */
  private int updateNetworkType(NetworkInfo networkInfo) {
        int type = networkInfo.getType();
        switch (type) {
          case ConnectivityManager.TYPE_WIFI:
                  networkType = TYPE_WIFI;
                  break;
          case ConnectivityManager.TYPE_MOBILE:
                  switch (networkInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                            networkType = TYPE_3G;
                            break;

                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                            networkType = TYPE_2G;
                            break;

                    default:
                            networkType = TYPE_UNKNOWN;
                            break;
                  }
                  break;
          default:
                  networkType = TYPE_UNKNOWN;
        }
        return networkType;
  }

}
