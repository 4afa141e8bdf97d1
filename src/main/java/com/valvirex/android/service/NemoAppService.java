/*
 * Hosts the app's module manager inside a bound service and gives clients a remote binder to it.
 * onCreate builds the manager and the RemoteServiceImpl around it, initialises the database,
 * registers the modules and marks the remote side ready, then broadcasts a startup message.
 * onDestroy tears the modules down through the manager. Messages accepted by the call message
 * handler are handed to the service core for dispatch to its clients.
 */
package com.valvirex.android.service;

import android.app.Service;
import android.content.Intent;
import android.log.L;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.valvirex.android.business.BusinessModule;
import com.valvirex.android.db.helper.DBManager;
import com.valvirex.android.intent.IntentActions;
import com.valvirex.android.proxy.CallMessageHandler;
import com.valvirex.android.sharing.SharingModule;

import vulture.module.ModuleManager;
import vulture.module.audio.AudioModule;
import vulture.module.call.CallModule;
import vulture.module.common.CommonModule;
import vulture.module.network.NetworkModule;
import vulture.module.push.XyPushModule;

public class NemoAppService extends Service {

	private RemoteServiceImpl serviceCore = null;
	private ModuleManager moduleManager = null;

	@Override
	public IBinder onBind(Intent intent) {
		// serviceCore is set in onCreate, and the system runs onCreate before onBind.
		return serviceCore.asBinder();
	}

	@Override
	public void onCreate() {
		L.i("NemoAppService onCreate.");
		moduleManager = new ModuleManager();
		serviceCore = new RemoteServiceImpl(moduleManager);
		// This runs before registerModules, so any module created afterwards can already use
		// DBManager.
		DBManager.init(this.getApplicationContext());
		registerModules();
		try {
			// Readiness is reported only after every module has been added.
			serviceCore.setServiceReady(true);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// This startup notice, with TCP disabled, goes out only after the service has reported
		// ready.
		Intent intent = new Intent(IntentActions.Receiver.START_AUTOTEST);
        intent.putExtra("msg", "startup");
        intent.putExtra("enableTcp", false);
        sendBroadcast(intent);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		L.i("NemoAppService onDestroy.");
		moduleManager.destroy();
	}
	
	/**
	 * The modules are registered in the order of these addModule calls. The method is protected,
	 * so a subclass can register a different set.
	 */
	protected void registerModules()
	{
        moduleManager.addModule(new CallMessageHandler(new CallMessageHandler.MessageListener() {
            @Override
            public void accept(Message msg) {
                // Each message the handler accepts is passed to the service core's
                // dispatchToClients.
                serviceCore.dispatchToClients(msg);
            }
        }, getApplicationContext()));
		moduleManager.addModule(new CommonModule(this.getApplicationContext()));
		moduleManager.addModule(new NetworkModule(this.getApplicationContext()));
        moduleManager.addModule(new SharingModule(this.getApplicationContext()));
        // Registered before the call and business modules, which address it from their start.
        moduleManager.addModule(new AudioModule(this.getApplicationContext()));
        moduleManager.addModule(new CallModule(this.getApplicationContext()));
        moduleManager.addModule(new XyPushModule(this.getApplicationContext()));
        moduleManager.addModule(new BusinessModule(this.getApplicationContext()));
	}
}
