/*
 * Wraps contact-related remote work. loadContacts downloads the contact file for the version
 * stored for the current user, saves it through SaveContactFunction on the io scheduler, and
 * reports the Integer it yields on the main thread. queryContactOnline checks presence for one
 * URI, and both requests pass success, HTTP errors and other failures to an optional
 * ContactCallback. syncAll fires a fixed series of calls on the bound IServiceAidl; each is
 * skipped silently when setRemoteService has supplied no service, and a RemoteException is only
 * printed. accessToken is shared state, rewritten from EnterprisePreferences before the calls that
 * read it.
 */
package com.valvirex.android.contact.api;

import android.content.Context;
import android.log.L;
import android.os.RemoteException;

import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.business.contact.ContactStateParams;
import com.valvirex.android.db.contact.SaveContactFunction;
import com.valvirex.android.file.ContactFileManager;
import com.valvirex.android.subscriber.SubscriberCallback;
import com.valvirex.android.preferences.ContactStatePreferences;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.valvirex.android.preferences.FolderStatePreferences;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;

import api.service.IServiceAidl;

import retrofit2.HttpException;

/**
 * Contact remote api
 */
public class ContactApiManager {

    private static final String TAG = "ContactApiManager";

    private Context context;
    
    private String accessToken;

    /**
     * Read from ContactStatePreferences at each loadContacts and passed to downloadContactsFile.
     */
    private int localVersion;

    private DatabaseAccessor databaseAccessor;

    private IServiceAidl remoteService;

    private ContactCallback callback;

    /**
     * Must be set before syncAll for any of its steps to run; loadContacts and queryContactOnline
     * do not use it.
     */
    public void setRemoteService(IServiceAidl remoteService) {
        this.remoteService = remoteService;
    }

    public ContactApiManager(Context context) {
        this.context = context;
        this.databaseAccessor = new DatabaseAccessor();
    }

    public void loadContacts(ContactCallback contactCallback) {
        // Version and enterprise id are re-read on every call, so a change in UrlManager.getUserId
        // takes effect on the next load.
        localVersion = ContactStatePreferences.getInstance().getVersion(UrlManager.getUserId());
        accessToken = EnterprisePreferences.getInstance().getEnterpriseId(UrlManager.getUserId()); 
        // Because map comes after subscribeOn, both the download and the SaveContactFunction save
        // run on the io scheduler; only the callbacks move to the main thread.
        RestManager.getInstance().downloadContactsFile(localVersion, accessToken,
                ContactFileManager.getInstance().getContactDir()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).map(new SaveContactFunction(null,
                databaseAccessor, UrlManager.getUserId())).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new SubscriberCallback("getContactApi") {
            @Override
            public void onNext(Object result, boolean isCache) {
                // The cast relies on SaveContactFunction mapping the download to an Integer; any
                // other type throws ClassCastException here.
                handleNext((Integer) result, isCache);
            }

            @Override
            public void onException(Throwable e) {
                // A null callback is allowed in every branch and then receives nothing.
                if (contactCallback != null) {
                    contactCallback.onException2(e);
                }
            }

            @Override
            public void onHttpError(HttpException httpException, String error, boolean isCache) {
                super.onHttpError(httpException, error, isCache);
                if (contactCallback != null) {
                    contactCallback.onHttpError2(httpException, error, isCache);
                }
            }

            // Not an override: onNext casts and delegates here, so super.onNext runs before the
            // callback gets the result.
            public void handleNext(Integer result, boolean isCache) {
                super.onNext(result, isCache);
                if (contactCallback != null) {
                    contactCallback.onResult(result, isCache);
                }
            }

        });
    }

    public void queryContactOnline(ContactStateParams params, ContactCallback contactCallback) {
        // Presence lookup for params.getUri(); the result object is passed on uncast.
        RestManager.getInstance().checkPresence(params.getUri()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new SubscriberCallback<Object>("queryContactOnlineApi") {
            @Override
            public void onNext(Object o, boolean isCache) {
                super.onNext(o, isCache);
                if (contactCallback != null) {
                    contactCallback.onResult(o, isCache);
                }
            }

            @Override
            public void onHttpError(HttpException httpException, String error, boolean isCache) {
                super.onHttpError(httpException, error, isCache);
                if (contactCallback != null) {
                    contactCallback.onHttpError2(httpException, error, isCache);
                }
            }

            @Override
            public void onException(Throwable e) {
                super.onException(e);
                if (contactCallback != null) {
                    contactCallback.onException2(e);
                }
            }
        });
    }
    
    /**
     * Shared by both requests: onResult gets an Integer from loadContacts and an untyped object
     * from queryContactOnline.
     */
    public interface ContactCallback {
        void onResult(Object o, boolean isCache);
        void onHttpError2(HttpException httpException, String error, boolean isCache);
        void onException2(Throwable e);
    }

    /**
     * Steps run in this fixed order and each is guarded on its own, so a missing service or a
     * RemoteException in one step does not stop the next.
     */
    public void syncAll() {
        checkBusinessOwnership();
        updateUserKickedOutPrompt();
        requestAggregationClient();
        refreshContacts();
        checkEnterIsVisible();
        pushEnterpriseVersions();
        requestEnterpriseInfo();
    }

    private void requestEnterpriseInfo() {
        accessToken = EnterprisePreferences.getInstance().getEnterpriseId(UrlManager.getUserId());
        if (remoteService != null) {
            try {
                remoteService.enterpriseInfo();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void checkBusinessOwnership() {
        accessToken = EnterprisePreferences.getInstance().getEnterpriseId(UrlManager.getUserId());
        if (remoteService != null) {
            try {
                // Sends the enterprise id read just above, so the service gets the current user's
                // value.
                remoteService.isBusinessOwnership(accessToken);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void updateUserKickedOutPrompt() {
        accessToken = EnterprisePreferences.getInstance().getEnterpriseId(UrlManager.getUserId());
        if (remoteService != null) {
            try {
                remoteService.updateUserKickedOutPrompt(accessToken);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void requestAggregationClient() {
        if (remoteService != null) {
            // The enterprise id is passed as the second argument, next to the user id and the
            // literal "all".
            String contactPath = EnterprisePreferences.getInstance().getEnterpriseId(UrlManager.getUserId());
            try {
                remoteService.aggregationClienApi(UrlManager.getUserId(), contactPath, "all");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void pushEnterpriseVersions() {
        if (remoteService != null) {
            try {
                // Both values are read once so the logged numbers match the ones sent to
                // guideAndExtensionVideoCount.
                int primary = FolderStatePreferences.getInstance().getManualVersion(UrlManager.getUserId());
                int useless = FolderStatePreferences.getInstance().getDistributorVersion(UrlManager.getUserId());
                L.i(TAG, "create enterprise manualVersion: " + primary + ",distributorVersion: " + useless);
                remoteService.guideAndExtensionVideoCount(primary, useless);
            }catch (RemoteException e){
                // A failure is only printed, and syncAll goes on to the next step.
                e.printStackTrace();
            }

        }
    }

    private void refreshContacts(){
        if (remoteService != null){
            try {
                // Asks the service to update all contact data; the file download in loadContacts
                // is separate and is not started by this call.
                remoteService.updateAllContactData();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void checkEnterIsVisible() {
        if (remoteService != null) {
            try {
                // Only the user id is sent; unlike most steps, this call reads no enterprise id.
                remoteService.enterIsVisibleApi(UrlManager.getUserId());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

}
