/*
 * Opens the shared system database through ORMLite and records which user is active and which
 * logged in last, alongside cached country codes and welcome operations. getHelper hands out one
 * static instance, and a static usage count tracks getHelper calls not yet matched by close; only
 * when it falls to zero is the database shut and the instance dropped. DAOs are built lazily on
 * first use and reused. Login and logout rewrite the active and lastLoginUser flags that
 * getActiveUser and getLastLoginUser read back.
 */
package com.valvirex.android.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.log.L;

import com.valvirex.android.db.SystemTable;
import com.valvirex.android.db.po.CountryCode;
import com.valvirex.android.rest.model.WelcomeOperation;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class MasterDBHelper extends OrmLiteSqliteOpenHelper {
    private static final String SYS_DB_NAME = "nemoappsys.db";
    /**
     * Schema version passed to the open helper; onUpgrade only logs, so raising it changes no
     * tables.
     */
    private static final int db_V = 148;
    private static final AtomicInteger usageCounter = new AtomicInteger(0);
    private static MasterDBHelper helper;
    
    
    private Dao<SystemTable, Long> systemTableDao;
    private Dao<WelcomeOperation, Long> welcomeOperationDao;
    private Dao<CountryCode, Long> countryCodeDao;
    private long lastLoginId = -1;


    public MasterDBHelper(Context context) {
        super(context, SYS_DB_NAME, null, db_V);
    }

    public static synchronized MasterDBHelper getHelper(Context context) {
        if(helper == null) {
            helper = new MasterDBHelper(context);
        }
        // Counted on every call, including ones that return the existing instance, so each caller
        // owes one close.
        usageCounter.incrementAndGet();
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // A SQLException is logged and not rethrown, so tables after the failing one are not
        // created and the open still proceeds.
        try {
            TableUtils.createTable(connectionSource, SystemTable.class);
            TableUtils.createTable(connectionSource, WelcomeOperation.class);
            TableUtils.createTable(connectionSource, CountryCode.class);
        } catch (SQLException e) {
            L.e("Unable to create datbases", e);
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int olderVersion, int newVersion) {
        L.i("SharedDbHelper, upgrade database from version " + olderVersion + " to new " + newVersion);
    }
    
    public Dao<SystemTable, Long> getSystemTableDao() {
        // Built once and cached; if getDao throws, the error is logged, null is returned and the
        // next call tries again.
        if(systemTableDao == null) {
            try {
                systemTableDao = this.getDao(SystemTable.class);
            } catch (SQLException e) {
                L.e("sql exception, ", e);
            }
        }
        return this.systemTableDao;
    }
    
    public Dao<WelcomeOperation, Long> getWelcomeOperationDao() {
        if(welcomeOperationDao == null) {
            try {
                welcomeOperationDao = this.getDao(WelcomeOperation.class);
            } catch (SQLException e) {
                L.e("sql exception, ", e);
            }
        }
        return this.welcomeOperationDao;
    }

    public Dao<CountryCode, Long> getCountryCodeDao() {
        if(countryCodeDao == null) {
            try {
                countryCodeDao = this.getDao(CountryCode.class);
            } catch (SQLException e) {
                L.e("sql exception, ", e);
            }
        }
        return this.countryCodeDao;
    }


    public SystemTable getActiveUser() {
        L.i(">>getActiveUser");
        SystemTable systemTable = null;
        try {
            List<SystemTable> systemTables = getSystemTableDao().queryForEq("active", true);
            L.i(">>getActiveUser：" + systemTables.size());
            // Any number of active rows is accepted and the first is returned; null when none
            // match or the query throws.
            if(systemTables == null || systemTables.size() < 1) {
                systemTable = null;
            } else {
                systemTable = systemTables.get(0);
            }
        } catch (Exception e) {
            L.e("sql exception, ", e);
        }
        L.i("<<getActiveUser:" + systemTable);
        return systemTable;
    }
    
    public SystemTable getLastLoginUser() {
        L.i(">>getLastLoginUser");
        SystemTable systemTable = null;
        try {
            List<SystemTable> systemTables = getSystemTableDao().queryForEq("lastLoginUser", true);
            // Clears the DAO's object cache after reading so later reads of these rows are not
            // served from cached instances.
            getSystemTableDao().clearObjectCache();
            // Unlike getActiveUser this needs exactly one flagged row: zero, or two or more, both
            // give null.
            if(systemTables == null || systemTables.size() != 1) {
                systemTable = null;
            }
            else {
                systemTable = systemTables.get(0);
            }
        } catch (SQLException e) {
            L.e("sql exception, ", e);
        }
        L.i(">>getLastLoginUser:" + systemTable);
        return systemTable;
    }
    
    public void setUserLoggedIn(long userId) {
        try {
            L.i("setUserLoggedIn:userId:" + userId);
            UpdateBuilder<SystemTable, Long> updateBuilder = getSystemTableDao().updateBuilder();
            // No where clause, so both flags are cleared on every row before the target row is
            // set, leaving the target as the only flagged row on the update path. Example: rows
            // for users 1 (active) and 2; setUserLoggedIn(2) leaves row 1 with both flags false
            // and row 2 with both true.
            updateBuilder.updateColumnValue("active", false);
            updateBuilder.updateColumnValue("lastLoginUser", false);
            updateBuilder.update();
            List<SystemTable> queryList = getSystemTableDao().queryForEq("userId", userId);
            // No row yet for this user: a new SystemTable is created from the id alone, with
            // whatever flags that constructor sets.
            if(queryList == null || queryList.size() == 0) {
                getSystemTableDao().create(new SystemTable(userId));
            }
            else {
                SystemTable table = queryList.get(0);
                table.setActive(true);
                table.setLastLoginUser(true);
                getSystemTableDao().update(table);
            }
        } catch (SQLException e) {
            L.e("sql error", e);
        }

    }

    public void setUserLogout(long userId) {
        try {
            L.i("setUserLogout:userId:" + userId);
            UpdateBuilder<SystemTable, Long> updateBuilder = getSystemTableDao().updateBuilder();
            // Only this user's row changes: it stops being active but is marked as last login, so
            // getLastLoginUser finds it when no other row carries that flag.
            updateBuilder.updateColumnValue("active", false);
            updateBuilder.updateColumnValue("lastLoginUser", true);
            updateBuilder.where().eq("userId", userId);
            updateBuilder.update();
        } catch (SQLException e) {
            L.e("sql error", e);
        }
    }
    
    @Override
    public synchronized void close() {
        // The real close runs only when the last outstanding getHelper is matched; clearing helper
        // makes the next getHelper build a fresh instance.
        if(usageCounter.decrementAndGet() == 0) {
            super.close();
            systemTableDao = null;
            welcomeOperationDao = null;
            helper = null;
        }
    }

    public long getLastLoginId() {
        return lastLoginId;
    }

    public List<CountryCode> getAllCountryCode(){
        List<CountryCode> countryCodes=null;
        try {
            // Returns null, not an empty list, when the query throws.
            countryCodes = getCountryCodeDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return countryCodes;
    }
    
    public void saveAllCountryCode(List<CountryCode> countryCodes){
        try {
            // 清空原有的国家码缓存数据，缓存最新的国家码
            clearCountryCodeTable();

            Dao<CountryCode,Long> countryCodeLongDao = getCountryCodeDao();
            for (CountryCode roomBean : countryCodes) {
                countryCodeLongDao.create(roomBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearCountryCodeTable(){
        try {
            TableUtils.clearTable(getConnectionSource(), CountryCode.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
