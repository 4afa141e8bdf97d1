package com.valvirex.android.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.log.L;

import com.valvirex.android.business.CallRecord;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.db.ExtentionDistributor;
import com.valvirex.android.db.po.DbAvailableCMR;
import com.valvirex.android.db.po.Enterprise;
import com.valvirex.android.db.po.OperationGuide;
import com.valvirex.android.db.po.RecentScheduled;
import com.valvirex.android.db.po.ScheduledMeeting;
import com.valvirex.android.db.po.ShareCenterFolder;
import com.valvirex.android.db.po.StoredObject;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Per-user database ("<userId>_nemoapp.db"), kept as one shared instance with a usage count like
 * NewsDBHelper; each getHelper needs a matching close.
 */
public class UserDBHelper extends OrmLiteSqliteOpenHelper {
    private static final String DB_SUFFIX = "_nemoapp.db";
    private static final int db_V = 1;
    private static final Class<?>[] TABLES = {StoredObject.class, CallRecord.class, RecentScheduled.class,
            ScheduledMeeting.class, Enterprise.class, DbAvailableCMR.class, OperationGuide.class,
            ShareCenterFolder.class, ExtentionDistributor.class, AllDepartments.DepartmentsBean.class,
            AllDepartments.GroupsBean.class, DepartmentsMumber.class};
    private static final AtomicInteger usageCounter = new AtomicInteger(0);
    private static UserDBHelper helper;

    public UserDBHelper(Context context, String dbName) {
        super(context, dbName, null, db_V);
    }

    public static synchronized UserDBHelper getHelper(Context context, long userId) {
        if (helper == null) {
            helper = new UserDBHelper(context, getUserDbName(userId));
        }
        usageCounter.incrementAndGet();
        return helper;
    }

    public static String getUserDbName(long userId) {
        return userId + DB_SUFFIX;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (SQLException e) {
            L.e("Unable to create datbases", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVer, int newVer) {
        L.i("UserDBHelper, upgrade database from version " + oldVer + " to new " + newVer);
    }

    public <T> Dao<T, ?> getTableDao(Class<T> table) {
        try {
            return getDao(table);
        } catch (SQLException e) {
            L.e("sql exception, ", e);
            return null;
        }
    }

    public <T> void clearTable(Class<T> table) {
        try {
            TableUtils.clearTable(getConnectionSource(), table);
        } catch (SQLException e) {
            L.e("sql exception, ", e);
        }
    }

    /**
     * Closes this user's file whatever its usage count, so the next getHelper opens the new
     * user's file.
     */
    public synchronized void resetTable() {
        synchronized (UserDBHelper.class) {
            if (helper == this) {
                helper = null;
                usageCounter.set(0);
            }
            super.close();
        }
    }

    @Override
    public synchronized void close() {
        synchronized (UserDBHelper.class) {
            if (usageCounter.decrementAndGet() <= 0) {
                resetTable();
            }
        }
    }
}
