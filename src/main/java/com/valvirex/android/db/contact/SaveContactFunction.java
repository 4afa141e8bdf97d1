/*
 * Turns a contact download response into stored state as one step of an RxJava chain. apply first
 * copies enterprise headers into EnterprisePreferences and then branches on the status header.
 * Status 1011 wipes local contact data. Status 0 unzips the body into the contact directory and
 * imports its JSON files into the database. Any other status may re-import files already on disk
 * after an app upgrade. While running, saveDataToFile and saveDataToDB each set an instance flag,
 * and apply skips a new save while either flag is set.
 */
package com.valvirex.android.db.contact;

import android.content.Intent;
import android.log.L;
import android.util.Log;

import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.business.BusinessModuleProcessor;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.business.rest.TypeDefine;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.Head;
import com.valvirex.android.file.ContactFileManager;
import com.valvirex.android.preferences.ContactStatePreferences;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.google.gson.Gson;
import com.jalrovik.net.util.StringUtils;
import android.utils.VersionUtil;

import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * 存储json数据
 */

public class SaveContactFunction implements Function<Response<ResponseBody>,Integer> {
    private BusinessModuleProcessor processor;
    private static final String TAG = "SaveContactFunction";
    private DatabaseAccessor mDBA;
    private File contactDir;
    private long userId;
    //正在存储数据
    private boolean isSavingFile;
    /**
     * Set for the whole of saveDataToDB and cleared in its finally block. apply checks it together
     * with isSavingFile before starting a new save on this instance.
     */
    private boolean isSavingDB;

    public SaveContactFunction(BusinessModuleProcessor processor,DatabaseAccessor mDBA,long userId) {
        this.processor = processor;
        this.mDBA = mDBA;
        this.userId = userId;
        // Fetched once here; isInsideContactDir checks zip entries against this directory object.
        contactDir = ContactFileManager.getInstance().getContactDir();
    }

    @Override
    public Integer apply(Response<ResponseBody> response) throws Exception {
        // 1 is returned only when a status-0 download is saved and imported; every other path
        // overwrites it.
        int result = 1;
        if (!response.isSuccessful()) {
            // Any response outside the 2xx range ends the chain with an error carrying the HTTP
            // message.
            throw new RuntimeException(response.message());
        } else {
            String status = response.headers().get("X-JalroVik-Status");
            String isAdmin = response.headers().get("X-JalroVik-IsAdmin");
            String enterpriseName = response.headers().get("X-JalroVik-EnterpriseName");
            String verified = response.headers().get("X-JalroVik-Verified");
            String adminCheck = response.headers().get("X-JalroVik-ApplyToJoin");
            String hidePhone = response.headers().get("X-JalroVik-isHidePhone");
            String rule = response.headers().get("X-JalroVik-DisplayOrder");
            if(!StringUtils.isEmpty(enterpriseName) && enterpriseName != null){
                // Header values arrive URL-encoded, and decoding as UTF-8 turns escapes back into
                // text; for example, A%20B becomes A B. A non-empty name also marks the user as in
                // the enterprise.
                enterpriseName = URLDecoder.decode(enterpriseName, "UTF-8");
                EnterprisePreferences.getInstance().setEnterpriseName(userId,enterpriseName);
                EnterprisePreferences.getInstance().setUserInEnterprise(userId,true);

            }
            String creator = response.headers().get("X-JalroVik-AdminName");
            if(!StringUtils.isEmpty(creator) && creator != null){
                creator = URLDecoder.decode(creator, "UTF-8");
                EnterprisePreferences.getInstance().setCreator(userId,creator);

            }

            // These five headers are passed on as received, including null when a header is
            // missing. Only the name and creator headers are decoded.
            EnterprisePreferences.getInstance().setAdmin(userId,isAdmin);
            EnterprisePreferences.getInstance().setVerified(userId,verified);
            EnterprisePreferences.getInstance().setAdminCheck(userId,adminCheck);
            EnterprisePreferences.getInstance().setHidePhone(userId,hidePhone);
            EnterprisePreferences.getInstance().setContactSortRule(userId,rule);
            L.i(TAG,"isAdmin: "+isAdmin+",enterpriseName: "+enterpriseName+",creator: "+creator+",verified:"+verified+",adminCheck: "+adminCheck +"，isHidePhone："+hidePhone+",contactSortRule: "+rule );

            Log.i(TAG, "contact statusData: " + status);

            // A missing or empty status header counts as 0, which is the success branch. A
            // non-numeric value makes parseInt throw NumberFormatException out of apply.
            int statusCode = 0;
            if (StringUtils.isNotEmpty(status)) {
                statusCode = Integer.parseInt(status);
            }
            // Status 1011 clears the membership flag in the login record and in preferences,
            // empties the contact table, and resets the stored contact version and both enterprise
            // ids. It then posts message 5019 when a processor was given and returns 1011.
            if (statusCode == 1011) { //delete
                mDBA.updateLoginResponseUserinEnterpriseById(false);
                L.i(TAG,"handleDeleteContactMemberToEnterPrise after: setUserInEnterprise"+mDBA.getLoginResponse().getUserInEnterprise());
                mDBA.cleanContactTable();
                ContactStatePreferences.getInstance().setInsertData(userId, false);
                ContactStatePreferences.getInstance().setVersion(userId, 0);
                ContactStatePreferences.getInstance().setEnterpriseId(userId,"");
                EnterprisePreferences.getInstance().setEnterpriseId(userId,"");
                EnterprisePreferences.getInstance().setUserInEnterprise(userId,false);
                if(processor != null)
                    processor.sendMessage(5019,null);
                result = statusCode;

            } else if (statusCode == 0) {  //ok
                L.i(TAG, "isSavingFile: " + isSavingFile + ",isSavingDB: " + isSavingDB);

                // If a save is already running on this instance, the call returns 0 and leaves the
                // directory and database untouched.
                if (!isSavingFile && !isSavingDB) {
                    // saveDataToDB imports every file in the directory, so the directory is
                    // emptied first. Files from an earlier download would otherwise be imported
                    // along with the new ones.
                    ContactFileManager.getInstance().resetContactDir();
                    Boolean rsp = saveDataToFile(response.body());

                    // The table is cleared only after the zip has been fully written, so a failed
                    // unzip keeps the old contacts. The change broadcast is sent after the import
                    // whatever its outcome.
                    if (rsp) {
                        mDBA.cleanContactTable();
                        rsp = saveDataToDB();
                        L.i(TAG, "send update broadcast");
                        MobileApplication.getInstance().sendBroadcast(new Intent(MobileApplication.getAppContext().getPackageName()+".ACTION_AMR_CHANGED"));
                    }
                    if (!rsp) {
                        result = -1;
                    }
                } else {
                    result = statusCode;
                }

            } else {
                //  应用升级，数据库需要更新
                if(ContactStatePreferences.getInstance().getAppVersionCode(userId) == 0){
                    // A stored app version code of 0 means none has been recorded yet. In that
                    // case, files still on disk are imported again into a cleared table, and the
                    // current version code is recorded whether or not there were files.
                    File[] files = ContactFileManager.getInstance().getContactDir().listFiles();
                    if (files != null && files.length > 0) {
                        mDBA.cleanContactTable();
                        L.i(TAG,"re save data:"+saveDataToDB());
                        MobileApplication.getInstance().sendBroadcast(new Intent(MobileApplication.getAppContext().getPackageName()+".ACTION_AMR_CHANGED"));
                    }
                    ContactStatePreferences.getInstance().setAppVersionCode(userId,VersionUtil.getVersionCode(MobileApplication.getAppContext()));
                } else if(ContactStatePreferences.getInstance().getAppVersionCode(userId) != VersionUtil.getVersionCode(MobileApplication.getAppContext())){
                    mDBA.getUserDbHelper(userId);
                }

                L.w(TAG, "not handle status:" + statusCode);
                result = statusCode;
            }
        }
        // Every path that reaches this line closes the body here. On the status-0 save path,
        // saveDataToFile has already closed it.
        ResponseBody body = response.body();
        if (body != null) {
            body.close();
        }
        return result;
    }

    /**
     * Streams the zip body entry by entry into contactDir. It returns false on any IOException and
     * true otherwise, and skipped entries do not count as failures. The finally block clears
     * isSavingFile and closes both the zip stream and the body, whatever the outcome.
     */
    private boolean saveDataToFile(ResponseBody data) {
        isSavingFile = true;
        ZipInputStream zipInputStream = null;
        try {
            data.contentLength();
            zipInputStream = new ZipInputStream(data.byteStream());
            while (true) {
                ZipEntry entry = zipInputStream.getNextEntry();
                if (entry == null) {
                    break;
                }
                String entryName = entry.getName();
                L.i(TAG, "entry name is :" + entryName);
                // An entry is logged and skipped rather than written when its name contains ../ or
                // its resolved path lies outside contactDir.
                if(entryName.contains("../") || !isInsideContactDir(new File(contactDir, entryName))){
                    L.e( "found no secure zip file path!");
                    continue;
                }
                if (!entry.isDirectory()) {
                    // A file entry needs its parent folder to exist already, normally from an
                    // earlier directory entry. Otherwise createNewFile throws and the whole save
                    // returns false. An existing file is truncated and rewritten by
                    // FileOutputStream.
                    File file = new File(contactDir, entryName.substring(0, entryName.length()));
                    L.i(TAG, "file="+file.toString());
                    if (!file.exists()) {
                        boolean createResult = file.createNewFile();
                        L.i(TAG, "create result:" + createResult);
                    }

                    FileOutputStream outputStream = new FileOutputStream(file);
                    try {
                        byte buffer[] = new byte[1024];
                        int length;
                        // read stops at the end of the current entry, so this loop copies exactly
                        // one entry in chunks of up to 1024 bytes.
                        while ((length = zipInputStream.read(buffer))>0) {
                            outputStream.write(buffer, 0, length);
                        }
                    } finally {
                        outputStream.close();   // 关闭流
                    }
                } else {
                    String dir = entryName.substring(0, entryName.length());
                    File file = new File(contactDir, dir);
                    if (!file.exists()) {
                        file.mkdirs();
                        L.i(TAG,"dir:"+dir);
                    }
                }
                zipInputStream.closeEntry();
            }
            zipInputStream.close();
        } catch (IOException e) {
            L.e(TAG,e.getMessage());
            return false;
        } finally {
            isSavingFile = false;
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (IOException ignored) {
                }
            }
            data.close();
        }
        return true;
    }

    /**
     * Compares canonical paths, which resolve . and .. segments and symbolic links. With base
     * /x/contact, sub/a.json resolves to /x/contact/sub/a.json and passes. A sibling path such as
     * /x/contact2/a.json fails, because the separator is added to the prefix. A null contactDir
     * falls back to the working directory.
     */
    private boolean isInsideContactDir(File file) throws IOException {
        File base = contactDir != null ? contactDir : new File("").getAbsoluteFile();
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
    }

    /**
     * Imports every JSON file in the contact directory into the database, choosing a handler by
     * substrings of each file name. It returns false only when the directory is missing or empty,
     * and parse and IO errors propagate to apply.
     */
    private boolean saveDataToDB() throws IOException {
        isSavingDB = true;
        try {
            File dir = ContactFileManager.getInstance().getContactDir();
            Gson gson = new Gson();
            File[] fileArray = dir.listFiles();
            if (fileArray == null || fileArray.length == 0) {
                return false;
            }
            // Taken from head.json before the loop, since listFiles order is unspecified.
            File headFile = new File(dir + "/head.json");
            // -1 is the version passed to every save call when head.json is absent.
            int newVersion = headFile.exists() ? SaveContactFunction.<Head>fromJsonFile(gson, headFile, Head.class).getVersion() : -1;
            for (File file : fileArray) {
                if (file.getName().contains("depMembers")) {
                    File depMember = new File(dir + "/" + file.getName());
                    ArrayList depMemberList = fromJsonFile(gson, depMember, TypeDefine.TYPE_DEPARTMENT_MEMBER_LIST.getType());
                    // Department member lists go in as the second argument with null as the first,
                    // and group members use the reverse order.
                    mDBA.saveOrUpdataContactMember(null, depMemberList, newVersion);
                } else if (file.getName().contains("groupMembers")) {
                    File groupMember = new File(dir + "/" + file.getName());
                    ArrayList groupMemberList = fromJsonFile(gson, groupMember, TypeDefine.TYPE_GROUP_MEMBER_LIST.getType());
                    mDBA.saveOrUpdataContactMember(groupMemberList, null, newVersion);
                } else if (file.getName().contains("departments")) {
                    File department = new File(dir + "/" + file.getName());
                    AllDepartments allDepartments = fromJsonFile(gson, department, AllDepartments.class);
                    mDBA.saveOrUpdateDepartmentData(allDepartments.getDepartments(), newVersion);
                    mDBA.saveOrUpdateGroupDepartData(allDepartments.getGroups(), newVersion);
                    mDBA.saveOrUpdateCloudMeetingRoomData(allDepartments.getMeetingRooms(), newVersion);
                } else if (file.getName().contains("head")) {
                    // Any name containing head reads head.json itself, not the matched file. It
                    // stores the version, rule version and enterprise id, and marks the user as in
                    // the enterprise.
                    File head = new File(dir + "/head.json");
                    Head header = fromJsonFile(gson, head, Head.class);
                    newVersion = header.getVersion();
                    ContactStatePreferences.getInstance().setVersion(userId, header.getVersion());
                    ContactStatePreferences.getInstance().setRuleVersion(userId, header.getRuleVersion());
                    ContactStatePreferences.getInstance().setEnterpriseId(userId, header.getEnterpriseId());
                    EnterprisePreferences.getInstance().setEnterpriseId(userId, header.getEnterpriseId());
                    EnterprisePreferences.getInstance().setUserInEnterprise(userId, true);
                    L.e(TAG, "SaveContactFunction enterpriseId:" + header.getEnterpriseId());
                }
            }
            return true;
        } finally {
            isSavingDB = false;
        }
    }

    /**
     * Parses one file with Gson into a Class or a generic Type such as a list type, and returns
     * the result as whatever T the caller assigns it to. The reader is closed even when parsing
     * throws.
     */
    static <T> T fromJsonFile(Gson gson, File file, Type type) throws IOException {
        FileReader reader = new FileReader(file);
        try {
            return gson.fromJson(reader, type);
        } finally {
            reader.close();
        }
    }
}
