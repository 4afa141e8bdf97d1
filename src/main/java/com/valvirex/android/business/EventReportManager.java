/*
 * Sends analytics events as JSON to the event report URL. Each public report method fills a report
 * object. All but reportShareEvent pass it to the private reportEvent, which adds device and app
 * details through fillBasicInformation, wraps them in a CollectionReport that names the
 * collection, serializes it with JsonHelper and hands it to the public reportEvent for posting
 * through CustomRest. The handler given to initEventReportManager goes with every post, so it must
 * be set before the first report; until then null is passed.
 */
package com.valvirex.android.business;

import android.content.Context;
import android.log.L;
import android.os.Build;
import android.os.PowerManager;
import android.utils.DeviceInfo;
import android.utils.ThreadedHandler;
import android.utils.VersionUtil;

import com.valvirex.android.business.po.report.AppStatusReport;
import com.valvirex.android.business.po.report.BaseContent;
import com.valvirex.android.business.po.report.CmrShareReport;
import com.valvirex.android.business.po.report.CollectionReport;
import com.valvirex.android.business.po.report.OperationActivityReport;
import com.valvirex.android.business.po.report.PromotionReport;
import com.valvirex.android.business.po.report.ShareReport;
import com.valvirex.android.business.po.report.UpgradeReport;
import com.valvirex.android.business.po.report.UserActionReport;
import com.valvirex.android.business.po.report.VerficationCodeReport;
import com.valvirex.android.manager.CustomRest;
import com.valvirex.json.JsonHelper;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.RequestBodies;

import okhttp3.RequestBody;

public class EventReportManager {
    public String TAG = "EventReportManager";

    /**
     * Context used for the app version code, the power service and the package name.
     */
    private Context mContext;
    private ThreadedHandler threadedHandler;

    public EventReportManager(Context context) {
        this.mContext = context;

    }

    /**
     * Sets the handler that every later post uses; calling it again switches the handler for all
     * later reports.
     */
    public void initEventReportManager(ThreadedHandler handler) {
        this.threadedHandler = handler;
    }

    /**
     * Promotion events go to system_notice_statistics, the same collection as
     * reportOperationActivity; the two differ only in their payload type.
     */
    public void reportPromotion(String type, long deviceid, long userid, String msgid) {
        PromotionReport promotionReport = new PromotionReport();
        promotionReport.setType(type);
        promotionReport.setDeviceid(deviceid);
        promotionReport.setUserid(userid);
        promotionReport.setMsgid(msgid);
        reportEvent("system_notice_statistics", promotionReport);
    }

    /**
     * Records one UI action, with its page, view id, view description and action, under
     * user_action_statistics.
     */
    public void reportUserAction(String pageflag, String viewId,
                                 String viewDesc, String action, long deviceid, long userid) {
        UserActionReport promotionReport = new UserActionReport();
        promotionReport.setPage(pageflag);
        promotionReport.setViewId(viewId);
        promotionReport.setViewDesc(viewDesc);
        promotionReport.setAction(action);
        promotionReport.setDeviceid(deviceid);
        promotionReport.setUserid(userid);
        reportEvent("user_action_statistics", promotionReport);
    }

    public void reportOperationActivity(String biztype, String type,
                                        long deviceid, long userid, String msgid) {
        OperationActivityReport promotionReport = new OperationActivityReport();
        promotionReport.setBiztype(biztype);
        promotionReport.setType(type);
        promotionReport.setDeviceid(deviceid);
        promotionReport.setUserid(userid);
        promotionReport.setMsgid(msgid);
        reportEvent("system_notice_statistics", promotionReport);
    }

    public void reportUpgradeEvent(String type, long deviceid, long userid) {
        UpgradeReport upgradeReport = new UpgradeReport();
        upgradeReport.setType(type);
        upgradeReport.setDeviceid(deviceid);
        upgradeReport.setUserid(userid);
        reportEvent("system_upgrade_statistics", upgradeReport);
    }

    /**
     * Unlike the other reports, this payload carries no device or user id, only the phone number
     * and details of the code request; fillBasicInformation still adds the device details.
     */
    public void reportVerificationCodeEvent(String biztype, String promotedway,
                                            String action, String phonenumber) {
        VerficationCodeReport verficationCodeReport = new VerficationCodeReport();
        verficationCodeReport.setBiztype(biztype);
        verficationCodeReport.setAction(action);
        verficationCodeReport.setPhonenumber(phonenumber);
        verficationCodeReport.setPromotedway(promotedway);
        reportEvent("verification_code_statistics",
                verficationCodeReport);
    }

    public void reportAppStatus(String status, long deviceid, long userid) {
        AppStatusReport appStatusReport = new AppStatusReport();
        appStatusReport.setStatus(status);
        appStatusReport.setDeviceid(deviceid);
        appStatusReport.setUserid(userid);
        reportEvent("app_status_statistics", appStatusReport);
    }

    /**
     * The fields are set through the CmrShareReport constructor instead of through setters.
     */
    public void reportCmrShare(String eventname, String remote, long deviceid,
                               long userid) {
        CmrShareReport cmrShareReport = new CmrShareReport(eventname, remote,
                deviceid, userid);
        reportEvent("app_cloud_meeting_room_sharing", cmrShareReport);
    }

    /**
     * Builds its payload by hand instead of calling fillBasicInformation. The version is "1"
     * rather than "1.0", the manufacturer, model and OS release come straight from Build, and the
     * IMEI, serial, screen size, API level and power whitelist fields are left unset. The JSON is
     * also logged at debug level before it is posted.
     */
    public void reportShareEvent(String sharetype, long deviceid, long userid,
                                 String shareurl) {
        ShareReport.Detail detail = new ShareReport.Detail();
        detail.setShare_type(sharetype);
        detail.setShare_url(shareurl);

        ShareReport shareReport = new ShareReport();
        shareReport.setDetail(detail);
        shareReport.setDeviceid(deviceid);
        shareReport.setUid(userid);
        shareReport.setVersion("1");
        shareReport.setTimestamp(System.currentTimeMillis());
        shareReport.setClient_version_code(VersionUtil.getVersionCode(mContext));
        shareReport.setMf(Build.MANUFACTURER);
        shareReport.setModel(Build.MODEL);
        shareReport.setOsversion(Build.VERSION.RELEASE);
        CollectionReport collectionReport = new CollectionReport();
        collectionReport.setCollection("share_activity");
        collectionReport.setContent(shareReport);
        String reportInfo = JsonHelper.toJson(collectionReport);
        L.d(reportInfo);
        reportEvent(threadedHandler, reportInfo);
    }

    /**
     * Shared path for reports built on BaseContent: the common fields are filled first, so the
     * collection wrapper serializes a complete payload.
     */
    private void reportEvent(String collection, BaseContent baseContent) {
        fillBasicInformation(baseContent);
        CollectionReport collectionReport = new CollectionReport();
        collectionReport.setCollection(collection);
        collectionReport.setContent(baseContent);
        String reportInfo = JsonHelper.toJson(collectionReport);
        reportEvent(threadedHandler, reportInfo);
    }

    /**
     * 上报事件函数
     */
    public void reportEvent(ThreadedHandler mHandler, String reportInfo) {
        // Returns nothing; handling of the response is left to CustomRest and the given handler.
        L.i(TAG, "bindDeviceByCode, reportInfo:" + reportInfo);
        String url = UrlManager.getInstance().getEventReportUrl();
        RequestBody body = RequestBodies.create(reportInfo);
        CustomRest.getInstance().postForResult(mHandler, url, body, 5029, null, null);
    }

    /**
     * 填充基本信息
     *
     * @param baseContent
     */
    private void fillBasicInformation(BaseContent baseContent) {
        DeviceInfo.Info info = DeviceInfo.getInfo();
        baseContent.setVersion("1.0");
        baseContent.setTimestamp(System.currentTimeMillis());
        baseContent.setClient_version_code(VersionUtil.getVersionCode(mContext));
        baseContent.setMf(info.getManufacturer());
        baseContent.setModel(info.getModel());
        baseContent.setOsversion(info.getOsVersion());
        baseContent.setOsapi(info.getApiLevel());
        baseContent.setImei(info.getImei());
        // rl is width*height; for example, a 1080 by 1920 screen gives "1080*1920".
        baseContent.setRl(info.getScreenWidth() + "*" + info.getScreenHeight());
        baseContent.setSn(info.getSn());
        // isIgnoringBatteryOptimizations exists only from API 23 (M), so older systems report NA.
        // Newer ones report YES when this app is exempt from battery optimizations and NO
        // otherwise.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            baseContent.setAndroid6PowerWLST("NA");
        } else {
            PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            if (powerManager.isIgnoringBatteryOptimizations(mContext.getPackageName())) {
                baseContent.setAndroid6PowerWLST("YES");
            } else {
                baseContent.setAndroid6PowerWLST("NO");
            }
        }

    }
}
