/*
 * Wraps two DatabaseAccessor queries for available CMR records as cold observables. Each query
 * runs on the io scheduler when subscribed, emits its whole list once and then completes. Results
 * are delivered on the Android main thread.
 */
package com.valvirex.android.contact;

import android.content.Context;

import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.db.po.DbAvailableCMR;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class AvailableCmrRepository {

    private Context context;
    private DatabaseAccessor databaseAccessor;

    public AvailableCmrRepository(Context context) {
        this.context = context;
        databaseAccessor = new DatabaseAccessor();
    }

    public Observable<List<DbAvailableCMR>> loadAvailableCmrs() {
        return Observable.create((ObservableEmitter<List<DbAvailableCMR>> e) -> {
            List<DbAvailableCMR> dbAvailableCMRS = databaseAccessor.getAvailableCMR();
            e.onNext(dbAvailableCMRS);
            e.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * The key goes unchanged to queryAvailableCMRByKey. Nothing runs until a subscriber attaches,
     * and each new subscription repeats the database query.
     */
    public Observable<List<DbAvailableCMR>> loadAvailableCmrsByKey(String key){
        return Observable.create((ObservableEmitter<List<DbAvailableCMR>> e) -> {
            List<DbAvailableCMR> dbAvailableCMRS = databaseAccessor.queryAvailableCMRByKey(key);
            e.onNext(dbAvailableCMRS);
            e.onComplete();
        })  .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    }
}
