/*
 * Thin helper that binds a beacon consumer to an IBeaconManager on start and unbinds it on stop;
 * MyService calls both with itself as the consumer, so scanning begins and ends through this pair
 * of calls.
 */
package com.obradex.ibeacon.service;

import android.content.Context;

import com.radiusnetworks.ibeacon.IBeaconConsumer;
import com.radiusnetworks.ibeacon.IBeaconManager;

public class BeaconServiceUtility {
	
	private Context context;
	
	
	public BeaconServiceUtility(Context context) {
		super();
		this.context = context;
	}

	
	public void onStart(IBeaconManager iBeaconManager,IBeaconConsumer iBeaconConsumer){
		// 绑定IBeacon接口
		iBeaconManager.bind(iBeaconConsumer);
	}
	
	
	public void onStop(IBeaconManager iBeaconManager,IBeaconConsumer iBeaconConsumer){
		// 解除IBeacon接口
		iBeaconManager.unBind(iBeaconConsumer);
	}

}
