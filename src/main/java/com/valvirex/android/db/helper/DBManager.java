/*
 * Opens the system, user and news database helpers on demand from a Context that init stores
 * weakly, and hands the same open helper back until it is released. A helper is only built through
 * its class's own getHelper, called from the private create methods, and the userId used each time
 * is recorded. init has to run first: the create paths throw IllegalStateException when no Context
 * is held. release closes the user and system helpers, while the news helper is closed separately
 * through releaseNewsDB.
 */
package com.valvirex.android.db.helper;

import android.content.Context;
import android.log.L;

import java.lang.ref.WeakReference;

/**
 * Static holder for the per-user, news and system helpers; the per-user getters rebuild their
 * helper when the userId differs from the id that helper was opened for.
 */
public class DBManager {
    private static UserDBHelper databaseHelper;
    private static NewsDBHelper newsDBHelper;
    private static MasterDBHelper sysDbHelper;
    /**
     * Held weakly so this holder does not keep the Context alive; once the referent is collected,
     * hasInited returns false and the create paths throw.
     */
    private static WeakReference<Context> contextRef;
    /**
     * The user the user helper was opened for; the news helper keeps its own in cachedNewsUserId.
     */
    private static long cachedUserId;
    private static long cachedNewsUserId;

    public static void init(Context context) {
        contextRef = new WeakReference<Context>(context);
    }

    public static boolean hasInited() {
        return contextRef != null && contextRef.get() != null;
    }

    public static synchronized NewsDBHelper getNewsDBHelper(long userId) {
        if(newsDBHelper == null) {
            createNewsDBHelper(userId);
        } else if(cachedNewsUserId != userId) {
            //当userId发生变化的时候，会重新生成DB
            releaseNewsDBHelper();
            // The release is needed because NewsDBHelper.getHelper returns its existing instance
            // whatever userId it is given; resetTable clears that instance, so a switch from user
            // 7 to user 9 really opens 9's file.
            createNewsDBHelper(userId);
        }
        L.i("newsDBHelper:"+newsDBHelper);
        return newsDBHelper;
    }

    public static synchronized UserDBHelper getDBHelper(long userId) {
        if(databaseHelper == null) {
            createDBHelper(userId);
        }
        else if(cachedUserId != userId) {
            //当userId发生变化的时候，会重新生成DB
            releaseDBHelper();
            // Same swap for the user helper: drop the old one, then build for the new id and
            // record it.
            createDBHelper(userId);
        }
        L.i("databaseHelper:"+databaseHelper);
        return databaseHelper;
    }
    
    public static synchronized MasterDBHelper getSysDbHelper() {
        if(sysDbHelper == null) {
            if(contextRef.get() == null) {
                throw new IllegalStateException("you must set context before you use database helper.");
            }
            sysDbHelper = MasterDBHelper.getHelper(contextRef.get());
        }
        return sysDbHelper;
    }
    
    private static synchronized void releaseDBHelper () {
        if(databaseHelper != null) {
            // Hands off to the helper's resetTable, not close, before dropping the reference.
            databaseHelper.resetTable();
            databaseHelper = null;
        }
    }
    
    /**
     * resetTable clears the news singleton so the next getHelper opens the new user's file; the
     * old connection is closed first.
     */
    private static synchronized void releaseNewsDBHelper () {
        if(newsDBHelper != null) {
            newsDBHelper.close();
            newsDBHelper.resetTable();
            newsDBHelper = null;
        }
    }
    
    private static synchronized void createDBHelper (long userId) {

        if(contextRef.get() == null) {
            throw new IllegalStateException("you must set context before you use database helper.");
        }
        databaseHelper = UserDBHelper.getHelper(contextRef.get(), userId);
        cachedUserId = userId;
    }
    
    private static synchronized void createNewsDBHelper (long userId) {

        if(contextRef.get() == null) {
            throw new IllegalStateException("you must set context before you use database helper.");
        }
        newsDBHelper = NewsDBHelper.getHelper(contextRef.get(), userId);
        cachedNewsUserId = userId;

    }
    
    public static synchronized void release() {
        // The news helper is not touched here; releaseNewsDB handles it.
        if(databaseHelper != null) {
            databaseHelper.close();
            databaseHelper = null;
        }
        // MasterDBHelper.close only shuts the database when its usage count reaches zero, but the
        // reference is dropped either way, so the next getSysDbHelper calls getHelper again.
        if(sysDbHelper != null) {
            sysDbHelper.close();
            sysDbHelper = null;
        }
    }
    
    public static synchronized void releaseNewsDB() {
        if(newsDBHelper != null) {
            // This path does not call resetTable, so if the news helper's count stays above zero
            // its shared instance survives and the next getNewsDBHelper gets that same instance
            // back from getHelper.
            newsDBHelper.close();
            newsDBHelper = null;
        }
    }
}
