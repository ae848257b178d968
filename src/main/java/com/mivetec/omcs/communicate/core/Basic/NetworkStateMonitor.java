/*
 * Tracks whether the device has a usable network and tells registered listeners of each change.
 * init, given an Android Context, reads the current state and registers a receiver for
 * connectivity broadcasts; the receiver updates the shared connected flag and then notifies every
 * listener. destory unregisters the receiver and drops all listeners, after which init may run
 * again. One instance is shared through a lazily loaded holder class.
 */
package com.mivetec.omcs.communicate.core.Basic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 网络状态的监听者，可实时监听网络的打开或关闭
 */
class NetworkStateMonitor {

    /**
     * The logger is named after the inner receiver class, not this one.
     */
    private Logger logger = Logger.getLogger(ConnectivityReceiver.class);
    /**
     * Starts false and is refreshed only by init and by broadcasts. isNetworkConnected queries the
     * system instead of reading this flag.
     */
    private boolean connected = false;
    private Context context;
    private ConnectivityReceiver receiver;
    private List<NetworkStateListener> listeners;
    
    public static NetworkStateMonitor getInstance(){
        return NetworkStateMonitor.SingletonHolder.instance;
    }
    
    private static class SingletonHolder {
        static NetworkStateMonitor  instance = new NetworkStateMonitor();
     }
    
    /**
     * 初始化本类，传入上下文,获取系统网络状态的变化
     */
    public NetworkStateMonitor init(Context context){
         //防止重复初始化
         if(this.context == null){
             this.context = context;
             // Must follow the context assignment, because isNetworkConnected returns false while
             // context is null.
             this.connected = isNetworkConnected();
             IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
             receiver = new ConnectivityReceiver();
             context.registerReceiver(receiver, filter);    
         }
         return this;
     }
    
     public void destory(){
         if(this.context != null && receiver != null){
             context.unregisterReceiver(receiver); 
         }
         // A later init registers again.
         this.context = null;
         if(listeners != null){
             listeners.clear();
             listeners = null;
         }
     }
/**
 * 返回当前的网络状态是否可用
 */
    public boolean isNetworkConnected() {
        // Returns false before init or after destory, when context is null, and also when there is
        // no active network.
        if(context != null){
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if(mNetworkInfo != null){
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }
    
     class ConnectivityReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // A broadcast counts as a loss only when EXTRA_NO_CONNECTIVITY is true; any other
                // connectivity broadcast sets connected to true.
                if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                    connected = false;
                    NetworkStateMonitor.this.logger.debug("Network was shut down ");
                } else {
                    connected = true;                   
                    NetworkStateMonitor.this.logger.debug("The network is opened");
                }   
                 notifyListeners();
            }
        }
     }
     
   private void notifyListeners(){
         // Does nothing until a listener has been added, or after destory has cleared the list.
         if(this.listeners != null){
             for(NetworkStateListener l:this.listeners){
                 l.onNetworkStatesChange(this.connected);
             }
         }
     }
   
   /**
    * 设置监听者，可监听网络的变化   
    */
   public synchronized void setOnNetworkStatesChangeListener(NetworkStateListener listener){
           if(listener == null)
               return;
           if(listeners ==null)
               listeners = new ArrayList<NetworkStateListener>();          
           // A listener already in the list is not added twice, and a null listener is ignored
           // above.
           if(!listeners.contains(listener)){
               listeners.add(listener);
           }
   }
  
     interface NetworkStateListener {
        void onNetworkStatesChange(boolean isConnected);
   }
}
