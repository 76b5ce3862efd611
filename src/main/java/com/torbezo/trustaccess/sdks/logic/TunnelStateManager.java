/*
 * Tracks one global tunnel state and error, plus a state and error kept on each NcTunnelInfo in
 * the profile's tunnel list. Each setter wraps its change in a Callable and posts it to a Handler.
 * The change is applied later, on that handler's thread, and listeners are called only when the
 * Callable reports a real change. Global changes go to the total-state listeners; per-tunnel
 * changes go to the per-tunnel listeners along with the tunnel name. Getters read the fields
 * directly, so a read made right after a setter can still return the old value until the posted
 * task runs.
 */
package com.torbezo.trustaccess.sdks.logic;

import android.os.Handler;

import com.torbezo.trustaccess.sdks.data.profile.NcTunnelInfo;
import com.torbezo.trustaccess.sdks.data.profile.VpnProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class TunnelStateManager {
	public static enum TunnelState{
		DISABLED,CONNECTING,CONNECTED,DISCONNECTING,INAVAILABLE,VPNSYSTEMRIGHTREVOKE,CONNECTTIMEOUT,
		TUNNELIPV4VIRTUALIPNOTEXIST,TUNNELIPV6VIRTUALIPNOTEXIST,//此隧道的分配的IPV4或IPV6地址不存在
		UNKOWNERROR
	};
	
	/**
	 * 隧道连接错误状态
	 */
	public static enum TunnelErrorState{
		NO_ERROR,AUTH_FAILED,PEER_AUTH_FAILED,LOOKUP_FAILED,UNREACHABLE,GENERIC_ERROR
	}
	
	public interface TunnelStateListener{
		void tunnelStateChanged(String tunnelname);
	}
	public interface TunnelTotalStateListener{
		void tunnelTotalStateChanged();
	}
	
	private static TunnelStateManager mSignleInstance;

	private final List<TunnelStateListener> mListeners = new ArrayList<>();
	private final List<TunnelTotalStateListener> mTotalListeners = new ArrayList<>();
	/**
	 * Handler() binds to the Looper of the thread that first calls getStateManager, and throws if
	 * that thread has none. Every state change therefore runs on that thread, in the order it was
	 * posted.
	 */
	private Handler mHandler = new Handler();
	private TunnelState mTunnelState = TunnelState.DISABLED;
	private TunnelErrorState mTunnelErrorState = TunnelErrorState.NO_ERROR;
	private ArrayList<NcTunnelInfo> mNcTunnelInfos;
	
	private TunnelStateManager(){
		// The list reference is taken once, at construction. Later calls all iterate whatever list
		// VpnProfile returned at that moment.
		mNcTunnelInfos = VpnProfile.getVpnProfile().getNcTunnelInfos();
	}
	
	/**
	 * The instance is created lazily on the first call and reused after that.
	 */
	public static TunnelStateManager getStateManager(){
		if(mSignleInstance == null){
			mSignleInstance = new TunnelStateManager();
		}
		return mSignleInstance;
	}
	
	public void registerListener(TunnelStateListener pListener) {
		mListeners.add(pListener);
	}

	public void unregisterListener(TunnelStateListener pListener) {
		mListeners.remove(pListener);
	}
	
	public void registerTotalStateListener(TunnelTotalStateListener pListener) {
		mTotalListeners.add(pListener);
	}

	public void unregisterTotalStateListener(TunnelTotalStateListener pListener) {
		mTotalListeners.remove(pListener);
	}
	
	/**
	 * The changer runs inside the posted task, so the state write and the listener calls happen
	 * together on the handler thread. An exception from the changer or from a listener is printed
	 * and swallowed, and any listeners left in the loop are skipped for that change.
	 */
	private void notifyTotalListeners(final Callable<Boolean> pChanger) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				try {
					if (pChanger.call()) {
						for (TunnelTotalStateListener listener : mTotalListeners)
							listener.tunnelTotalStateChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Works the same way as notifyTotalListeners, but calls the per-tunnel listeners with the
	 * given name.
	 */
	private void notifyListeners(final Callable<Boolean> pChanger,final String tunnelName) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				try {
					if (pChanger.call()) {
						for (TunnelStateListener listener : mListeners)
							listener.tunnelStateChanged(tunnelName);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 设置全局状态后，观察者在监听到状态改变后，状态已经改变
	 */
	public void setTunnelState(final TunnelState pState) {
		// The comparison is made when the posted task runs. For example, posting CONNECTED twice
		// gives one notification, because the second task finds the state already equal and
		// returns false.
		notifyTotalListeners(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				if (mTunnelState != pState) {
					mTunnelState = pState;
					return true;
				} else
					return false;
			}
		});
	}
	/**
	 * 设置所有隧道状态
	 */
	public void setAllTunnelState(final TunnelState pState){
		// Posts one task per tunnel, so listeners get a separate callback, with that tunnel's
		// name, for each tunnel whose state actually changes.
		for(int i = 0; i< mNcTunnelInfos.size(); i++){
			final NcTunnelInfo tunnelInfo = mNcTunnelInfos.get(i);
			notifyListeners(new Callable<Boolean>() {

				@Override
				public Boolean call() {
					if (tunnelInfo.getTunnelState() != pState) {
						tunnelInfo.setTunnelState(pState);
						return true;
					} else
						return false;
				}
			},tunnelInfo.getName());
		}
	}
	
	/**
	 * 触发隧道开始状态，针对于自启隧道
	 */
	public void setTunnelsStartState(){
		for (int i = 0; i < mNcTunnelInfos.size(); i++) {
			final NcTunnelInfo tunnelInfo = mNcTunnelInfos.get(i);
			// A tunnel is started only if it auto-starts and the virtual IP for its address family
			// is non-empty. An IPv4-subnet tunnel needs getVip, any other needs getVipv6; for
			// example, an IPv4 tunnel with getVip "" is skipped. This check runs at call time, not
			// inside the posted task.
			if(tunnelInfo.isAutoStart() && !(tunnelInfo.isSubnetIpv4() && VpnProfile.getVpnProfile().getVip().equals(""))
					&& !(!tunnelInfo.isSubnetIpv4() && VpnProfile.getVpnProfile().getVipv6().equals(""))){
				notifyListeners(new Callable<Boolean>() {

					@Override
					public Boolean call() {
						if (tunnelInfo.getTunnelState() != TunnelState.CONNECTING) {
							tunnelInfo.setTunnelState(TunnelState.CONNECTING);
							return true;
						} else
							return false;
					}
				},tunnelInfo.getName());
			}
		}
	}
		
	public void refreshTunnelsInitState(){
		for (int i = 0; i < mNcTunnelInfos.size(); i++) {
			final NcTunnelInfo tunnelInfo = mNcTunnelInfos.get(i);
			notifyListeners(new Callable<Boolean>() {

				@Override
				public Boolean call() {
					if(tunnelInfo.isSubnetIpv4() && VpnProfile.getVpnProfile().getVip().equals("")){
						tunnelInfo.setTunnelState(TunnelState.TUNNELIPV4VIRTUALIPNOTEXIST);
					}else if(!tunnelInfo.isSubnetIpv4() && VpnProfile.getVpnProfile().getVipv6().equals("")){
						tunnelInfo.setTunnelState(TunnelState.TUNNELIPV6VIRTUALIPNOTEXIST);
					}else{
						tunnelInfo.setTunnelState(TunnelState.DISABLED);
					}
					// Returns true every time, so listeners are notified for every tunnel even
					// when its state was already the value being set.
					return true;
				}
			},tunnelInfo.getName());
		}
	}
	
	/**
	 * 设置某个隧道状态
	 */
	public void setTunnelState(String tunnelName,final TunnelState pState) {
		for(int i = 0; i< mNcTunnelInfos.size(); i++){
			final NcTunnelInfo finalTunnelInfo = mNcTunnelInfos.get(i);
			// Only the first tunnel whose name matches is updated. If no tunnel matches, nothing
			// is posted and no listener is called.
			if(finalTunnelInfo.getName().equals(tunnelName)){
				notifyListeners(new Callable<Boolean>() {

					@Override
					public Boolean call() throws Exception {
						if (finalTunnelInfo.getTunnelState() != pState) {
							finalTunnelInfo.setTunnelState(pState);
							return true;
						} else
							return false;
					}
				},finalTunnelInfo.getName());
				break;
			}
		}	
	}
	
	public void setTunnelErrorState(final TunnelErrorState pState) {
		notifyTotalListeners(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				if (mTunnelErrorState != pState) {
					mTunnelErrorState = pState;
					return true;
				} else
					return false;
			}
		});
	}
	
	public void setTunnelErrorState(String tunnelName,final TunnelErrorState pState) {
		for(int i = 0; i< mNcTunnelInfos.size(); i++){
			final NcTunnelInfo tunnelInfo = mNcTunnelInfos.get(i);
			// Like the per-tunnel state setter: first name match only, and nothing is posted if no
			// tunnel matches.
			if(tunnelInfo.getName().equals(tunnelName)){
			   notifyListeners(new Callable<Boolean>() {
					@Override
					public Boolean call() throws Exception {
						if (tunnelInfo.getTunnelErrorState() != pState) {
							tunnelInfo.setTunnelErrorState(pState);
							return true;
						} else
							return false;
					}
				},tunnelInfo.getName());
			   break;
			}
		}
	}
	
	/**
	 * 获取全局隧道状态
	 */
	public TunnelState getTunnelState(){
		return mTunnelState;
	}
	
	public TunnelErrorState getTunnelErrorState(){
		return mTunnelErrorState;
	}
	
	/**
	 * 清除全局隧道状态为DISABLED和错误状态为NO_ERROR
	 */
	public void clearTunnelError(){
		// The fields are written at once, without notifying listeners. A setter task already
		// posted can still overwrite these values when it runs.
		mTunnelErrorState = TunnelErrorState.NO_ERROR;
		mTunnelState = TunnelState.DISABLED;
	}
	/**
	 * 清除隧道错误为NO_ERROR，隧道状态不变
	 */
	public void clearTunnelError(String tunnelname){
		// Writes the first tunnel whose name matches, right away and without notifying listeners;
		// that tunnel's state is left unchanged.
		for(int i = 0; i< mNcTunnelInfos.size(); i++){
			NcTunnelInfo tunnelInfo = mNcTunnelInfos.get(i);
			if(tunnelInfo.getName().equals(tunnelname)){
				tunnelInfo.setTunnelErrorState(TunnelErrorState.NO_ERROR);
				break;
			}
		}
	}
}
