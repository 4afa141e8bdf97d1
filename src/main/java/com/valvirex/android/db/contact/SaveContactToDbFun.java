/*
 * Imports the JSON files already in the contact directory into the database as an RxJava step,
 * then returns its Boolean input unchanged. It uses the same name-based dispatch as
 * SaveContactFunction.saveDataToDB and reuses its fromJsonFile parser. Unlike that method, it sets
 * no in-progress flag, does not mark the user as in the enterprise, and continues when the
 * directory is empty instead of returning false.
 */
package com.valvirex.android.db.contact;

import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.business.rest.TypeDefine;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.Head;
import com.valvirex.android.file.ContactFileManager;
import com.valvirex.android.preferences.ContactStatePreferences;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.google.gson.Gson;

import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;

/**
 *  保存数据到数据库
 */

public class SaveContactToDbFun implements Function<Boolean,Boolean>{
    private DatabaseAccessor mDBA;
    private long userId;

    public SaveContactToDbFun(DatabaseAccessor mDBA,long userId) {
        this.mDBA = mDBA;
        this.userId = userId;
    }

    @Override
    public Boolean apply(Boolean data) throws Exception {
        File dir = ContactFileManager.getInstance().getContactDir();
        Gson gson = new Gson();
        File[] fileArray = dir.listFiles();
        // Only a null file list returns false, as when the path is not a readable directory. An
        // empty directory skips the loop and returns the input.
        if(fileArray == null ){
            return false;
        }
        // Taken from head.json before the loop, since listFiles order is unspecified.
        int newVersion = -1;
        // The version from head.json is read before the loop and passed to every save call, and it
        // stays -1 when the file is absent.
        File headFile = new File(dir+"/head.json");
        if(headFile.exists()){
            Head preHeader = SaveContactFunction.fromJsonFile(gson,headFile,Head.class);
            newVersion = preHeader.getVersion();
        }
        for(File file : fileArray){
            if(file.getName().contains("depMembers")){
                File depMember = new File(dir+"/"+file.getName());
                ArrayList depMemberList = SaveContactFunction.fromJsonFile(gson,depMember,TypeDefine.TYPE_DEPARTMENT_MEMBER_LIST.getType());
                mDBA.saveOrUpdataContactMember(null,depMemberList,newVersion);
            }else if(file.getName().contains("groupMembers")){
                File groupMember = new File(dir+"/"+file.getName());
                ArrayList groupMemberList = SaveContactFunction.fromJsonFile(gson,groupMember,TypeDefine.TYPE_GROUP_MEMBER_LIST.getType());
                mDBA.saveOrUpdataContactMember(groupMemberList,null,newVersion);
            }else if(file.getName().contains("departments")) {
                File department = new File(dir+"/"+file.getName());
                AllDepartments allDepartments = SaveContactFunction.fromJsonFile(gson,department,AllDepartments.class);
                mDBA.saveOrUpdateDepartmentData(allDepartments.getDepartments(),newVersion);
                mDBA.saveOrUpdateGroupDepartData(allDepartments.getGroups(),newVersion);
                mDBA.saveOrUpdateCloudMeetingRoomData(allDepartments.getMeetingRooms(),newVersion);
            }else if(file.getName().contains("head")){
                // Any name containing head rereads head.json and stores its version, rule version
                // and enterprise id in the preference stores.
                File head = new File(dir+"/head.json");
                Head header = SaveContactFunction.fromJsonFile(gson,head,Head.class);
                newVersion = header.getVersion();
                ContactStatePreferences.getInstance().setVersion(userId,header.getVersion());
                ContactStatePreferences.getInstance().setRuleVersion(userId, header.getRuleVersion());
                ContactStatePreferences.getInstance().setEnterpriseId(userId,header.getEnterpriseId());
                EnterprisePreferences.getInstance().setEnterpriseId(userId,header.getEnterpriseId());
            }
        }

        // Import problems surface only as exceptions, such as an IOException from fromJsonFile,
        // and never through this return value.
        return data;
    }
}
