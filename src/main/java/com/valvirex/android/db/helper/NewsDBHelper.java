/*
 * Stores one user's message records through ORMLite in a SQLite file named from that user's id. A
 * static getHelper hands out one shared instance and bumps that instance's usage count; close
 * undoes one bump, and at zero resetTable clears the cached DAO and the shared instance before the
 * database is shut. The other methods mostly wrap a single DAO call to insert, update, delete or
 * query messages by id, msgId, userId, read flags or timestamp, printing SQL errors instead of
 * throwing them.
 */
package com.valvirex.android.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.log.L;

import com.valvirex.android.rest.model.MessageData;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class NewsDBHelper extends OrmLiteSqliteOpenHelper {

    private static final String DB_SUFFIX = "_news_db.db";
    private static final int db_V = 142;
    private static String TAG = "newsDBHelper";
    /**
     * Per instance, unlike MasterDBHelper's static count, so a newly built helper starts again
     * from zero.
     */
    private final AtomicInteger usageCounter = new AtomicInteger(0);
    private static NewsDBHelper helper;
    private Dao<MessageData, Long> mMessageDao;

    public NewsDBHelper(Context context, String dbName) {
        super(context, dbName, null, db_V);
    }

    public static synchronized NewsDBHelper getHelper(Context context, long userId) {

        // An existing instance is returned whatever userId is passed, so switching users needs
        // resetTable, or a close that reaches zero, first.
        if (helper == null) {
            helper = new NewsDBHelper(context, getUserNewsDbName(userId));
        }
        helper.usageCounter.incrementAndGet();

        return helper;
    }
    /**
     * User 42, for example, gets the file 42_news_db.db.
     */
    public static String getUserNewsDbName(long userId) {
        return userId + DB_SUFFIX;
    }
    @Override
    public synchronized void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            L.i(TAG,"onCreate NewsDBHelper : ");
            TableUtils.createTable(connectionSource, MessageData.class);
        } catch (SQLException e) {
            L.e("Unable to create datbases", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVer,
                          int newVer) {
        L.i(TAG, "upgrade database from version " + oldVer + " to new " + newVer);
        // Only files older than version 142 are altered, and both new columns default to 0 for
        // existing rows. If the first ALTER throws, the second is skipped and the error is only
        // printed.
        if (oldVer < 142) {
            try {
                database.execSQL("ALTER TABLE message ADD COLUMN `readStatus` BIGINT DEFAULT 0");
                database.execSQL("ALTER TABLE message ADD COLUMN `special` BIGINT DEFAULT 0");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Dao<MessageData, Long> getMessageDao() {
        // Cached after the first successful getDao; on failure null is returned and the next call
        // retries. resetTable clears this cache.
        if (mMessageDao == null) {
            try {
                mMessageDao = this.getDao(MessageData.class);
            } catch (SQLException e) {
                L.e("sql exception, ", e);
            }
        }
        return this.mMessageDao;
    }

    public void insertNewsMessage(MessageData messageData){
        try {
            getMessageDao().create(messageData);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteNewsMessage(MessageData messageData){
        try {
            getMessageDao().delete(messageData);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateNewsMessage(MessageData messageData){
        try {
            getMessageDao().update(messageData);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<MessageData> selectAllNewsMessage() {
        List<MessageData> list =null;
        try {
            list= getMessageDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return  list;
    }


    public MessageData queryNewsMessageById(long id) {
        MessageData list =null;
        try {
            list= getMessageDao().queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return  list;
    }

    /**
     * Counts rows whose isRead equals the argument, so false gives the unread count; the rows are
     * loaded to count them, and a query error reads as 0.
     */
    public int queryNewsMessageNoReadCount(boolean isRead) {
        List<MessageData> list =null;
        try {
            list= getMessageDao().queryBuilder().where().eq("isRead", isRead).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return  list == null ? 0 : list.size();
    }

    /**
     * Same count on the integer readStatus column, which onUpgrade fills with 0 for rows from
     * older files.
     */
    public int queryMsgUnReadCount(int isRead) {
        List<MessageData> list =null;
        try {
            list= getMessageDao().queryBuilder().where().eq("readStatus", isRead).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return  list == null ? 0 : list.size();
    }



    public MessageData queryNewsMessageByMsgId(String msgId) {
        try {
            List<MessageData> list= getMessageDao().queryBuilder().where().eq("msgId", msgId).query();
            // First match when several rows share a msgId; null when none match or the query
            // throws.
            if(list!=null&&list.size()>0){
                return list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return  null;
    }

    public List<MessageData> queryNewsMessageNoReadList(boolean isRead) {
        List<MessageData> list =null;
        try {
            list= getMessageDao().queryBuilder().where().eq("isRead", isRead).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return  list;
    }

    public List<MessageData> queryMsgStateList(int readStatus) {
        List<MessageData> list =null;
        try {
            list= getMessageDao().queryBuilder().where().eq("readStatus", readStatus).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return  list;
    }


    public boolean queryHasMessage(long timestamp,String msgId) {
        List<MessageData> list =null;
        try {
            // True when at least one row has both this msgId and this timestamp; a query error
            // also gives false.
            list= getMessageDao().queryBuilder().where().eq("msgId", msgId).and().eq("timestamp",timestamp).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (list==null||list.size()<=0){
            return false;
        }
        return true;
    }
    public boolean queryHasMessage(String msgId) {
        List<MessageData> list =null;
        try {
            list= getMessageDao().queryBuilder().where().eq("msgId", msgId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (list==null||list.size()<=0){
            return false;
        }
        return true;
    }


    public List<MessageData> queryNewsMessageByUserId(long userId) {
        List<MessageData> list =null;
        try {
            list= getMessageDao().queryBuilder().where().eq("userId", userId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return  list;
    }

    public void deleteNewsMessageById(long id) {
        try {
            getMessageDao().deleteById(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }



    public  void deleteNewsMessageList(List<MessageData> list) {

        try {
            // Passes the whole collection to one DAO delete, with one catch around it.
            getMessageDao().delete(list);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteNewsMessage(List<MessageData> list) {
        // Deletes one row at a time, each with its own catch, so a failing row is skipped and the
        // rest are still tried; a null list throws.
        for (MessageData messageData : list) {
            this.deleteNewsMessage(messageData);
        }
    }

    public void deleteNewsMessageAll(){
        try {
            // No where clause is added, so every message row is deleted.
            DeleteBuilder<MessageData, Long> deleteBuilder = getMessageDao().deleteBuilder();
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void cleanTable() {
        try {
            // Same end state as deleteNewsMessageAll, reached through TableUtils.clearTable on the
            // connection source.
            TableUtils.clearTable(getConnectionSource(), MessageData.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public synchronized void resetTable(){
        this.mMessageDao = null;
        synchronized (NewsDBHelper.class) {
            // Cleared only while this object is still the shared instance, so resetting an older
            // helper cannot drop a newer one built for another user.
            if (helper == this) {
                helper = null;
            }
        }
        L.i(TAG,"database close ");
    }

    @Override
    public synchronized void close() {
        // getHelper takes the same class lock, so it cannot hand out this instance between the
        // count reaching zero and helper being cleared.
        synchronized (NewsDBHelper.class) {
            if(usageCounter.decrementAndGet() == 0) {
                resetTable();

                // resetTable has already cleared the shared instance by the time the database
                // shuts.
                super.close();
            }
        }
    }


}
