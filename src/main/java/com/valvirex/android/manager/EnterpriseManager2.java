/*
 * Wraps enterprise-related REST calls made through the shared RestManager. Each public method
 * builds any JSON body it needs, runs the call on the io scheduler and receives the result on the
 * Android main thread through a SubscriberCallback. Outcomes leave as android.os.Message objects,
 * with one what code for success and a separate code for failure. Most are sent through the given
 * ModuleContainer from moduleTag to ModuleTag.ACTIVITY_PROXY_MODULE, while createEnterprise posts
 * its success messages to the caller's handler. Failure messages carry either a Bundle with isJSON
 * and data keys or the raw Throwable, depending on the method. fuzzyMatchEnterprise also keeps a
 * search counter on the singleton that, together with getHoursBetween, drives a per-user flag in
 * EnterprisePreferences.
 */
package com.valvirex.android.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.utils.ThreadedHandler;

import com.valvirex.android.R;
import com.valvirex.android.bean.EnterpriseInfo;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.subscriber.SubscriberCallback;
import com.valvirex.android.net.bean.EntranceResponse;
import com.valvirex.android.net.bean.MeetingChargeResponse;
import com.valvirex.android.net.bean.RestResponse;
import com.valvirex.android.preferences.ContactStatePreferences;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.valvirex.android.rest.model.EnterpriseParams;
import com.valvirex.android.rest.model.MessageData;
import com.valvirex.android.rest.model.contact.CompanyResponse;
import com.valvirex.android.rest.model.contact.EnterpriseResponse;
import com.valvirex.json.JsonHelper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.MediaTypes;
import com.jalrovik.net.util.RequestBodies;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.HttpException;

import vulture.module.base.ModuleContainer;
import vulture.module.base.ModuleTag;

/**
 * Only one instance exists, obtained through getInstance, so the public requestCount field below
 * is shared by every caller in the process.
 */
public class EnterpriseManager2 {
    private static final String TAG = "EnterpriseManager";

    private ThreadedHandler handler;
    /**
     * Incremented once per successful fuzzyMatchEnterprise response, whether or not the body was
     * JSON, and set back to 0 only by the 12-hour reset there. It lives only in memory, so it
     * starts from 0 in each new process while the flags it drives stay in EnterprisePreferences.
     */
    public int requestCount;

    public void setHandler(ThreadedHandler handler) {
        this.handler = handler;
    }

    /**
     * Private so that the holder class below is the only place an instance is created.
     */
    private EnterpriseManager2() {
    }

    /**
     * The JVM initializes this nested class once, when getInstance first reads INSTANCE, which
     * gives lazy creation of the single instance without explicit locking.
     */
    private static class SingletonHolder {
        private static final EnterpriseManager2 INSTANCE = new EnterpriseManager2();
    }

    /**
     * Every call returns the same object, so state such as requestCount carries over between
     * screens that use the manager.
     */
    public static EnterpriseManager2 getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Posts enterpriseParams to create an enterprise. Success and failure go to different targets:
     * the parsed EnterpriseResponse goes to mHandler under 5035, followed by a notice under 10106,
     * while errors go through the module container under 5037. databaseAccessor must hold a login
     * response with a user profile, since the success path reads the profile id several times.
     */
    public void createEnterprise(ThreadedHandler mHandler, final ModuleContainer moduleContainer,
                                 final ModuleTag moduleTag, EnterpriseParams enterpriseParams,
                                 final Context activity, final DatabaseAccessor databaseAccessor) {
        // subscribeOn moves the network call to the io scheduler and observeOn delivers every
        // callback below on the main thread, so the preference writes and handler posts all run
        // there; every other request method in this class follows the same pattern.
        RestManager.getInstance().addExternalEnterprise(RequestBodies.create(enterpriseParams))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>("createEnterprise") {
                    @Override
                    public void onNext(Object response, boolean isJSON) {
                        // A non-JSON success body produces no message at all, so the caller
                        // receives neither 5035 nor 10106 in that case.
                        if (isJSON) {
                            // The response arrives as an untyped object; serializing it back to
                            // JSON and parsing that into EnterpriseResponse gives a typed view
                            // with the id and timestamp used below.
                            EnterpriseResponse enterpriseResponse = JsonHelper.fromJson(JsonHelper.toJson(response), EnterpriseResponse.class);
                            // Both preference writes are keyed by the logged-in user's profile id,
                            // so the stored enterprise id and the membership flag apply to that
                            // user only.
                            EnterprisePreferences.getInstance().setEnterpriseId(databaseAccessor.getLoginResponse().getUserProfile().getId(), enterpriseResponse.getId());
                            EnterprisePreferences.getInstance().setUserInEnterprise(databaseAccessor.getLoginResponse().getUserProfile().getId(), true);
                            // The same enterprise id is also written to ContactStatePreferences,
                            // so the two preference stores hold the same id after a creation.
                            ContactStatePreferences.getInstance().setEnterpriseId(databaseAccessor.getLoginResponse().getUserProfile().getId(), enterpriseResponse.getId());

                            // The typed response is posted to mHandler before the notice is built,
                            // so a receiver sees 5035 ahead of 10106.
                            Message message = Message.obtain();
                            message.what = 5035;
                            message.obj = enterpriseResponse;
                            mHandler.sendMessage(message);

                            // The server timestamp is passed on as a string and parsed inside
                            // sendCreateSuccess. A missing or non-numeric value makes
                            // Long.parseLong throw inside this callback, after 5035 has already
                            // been sent.
                            sendCreateSuccess(mHandler, activity, databaseAccessor,  enterpriseResponse.getTimestamp());
                        }
                    }

                    @Override
                    public void onHttpError(HttpException httpException, String data, boolean isJSON) {
                        // Message.obtain takes a Message from the system pool. The Bundle is
                        // attached as obj rather than through setData, so receivers must read it
                        // from obj.
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isJSON", isJSON);
                        bundle.putString("data", data);
                        message.obj = bundle;
                        message.what = 5037;
                        moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                message);
                    }

                    @Override
                    public void onException(Throwable e) {
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isJSON", false);
                        bundle.putString("data", e.getMessage());
                        message.obj = bundle;
                        message.what = 5037;
                        moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                message);
                    }
                });
    }
    /**
     * Builds a notice record announcing the new enterprise from two string resources, stores it
     * through NoticeNewsManager with the given accessor, and posts the same object to mHandler
     * under 10106. Message type 0 and special false are fixed for this notice, and the user id
     * comes from the login profile.
     */
    private void sendCreateSuccess(ThreadedHandler mHandler, Context activity,
                                   DatabaseAccessor databaseAccessor, String timestamp) {
        MessageData messageData = new MessageData();
        messageData.setMsgTitle(activity.getString(R.string.enterprise_create_success));
        messageData.setMsgDesc(activity.getString(R.string.enterpise_create_success_news_tip));
        // timestamp must be a decimal long, for example "123", which parses to 123L; anything
        // else, including null, throws NumberFormatException.
        messageData.setTimestamp(Long.parseLong(timestamp));
        messageData.setUserId(databaseAccessor.getLoginResponse().getUserProfile().getId());
        messageData.setMsgType(0);
        messageData.setSpecial(false);
        // The record is saved before the message is posted, so storing it and notifying the
        // receiver happen in that order on the main thread.
        NoticeNewsManager.getInstance().saveMessage(messageData,databaseAccessor);
        Message message = Message.obtain();
        message.what = 10106;
        message.obj = messageData;
        mHandler.sendMessage(message);

    }


    /**
     * Searches companies by keyword. The parsed list goes out under 5046 and failures go out under
     * 5047. Every successful response also advances requestCount and rewrites the surpass flag in
     * EnterprisePreferences for the user id returned by UrlManager.
     */
    public void fuzzyMatchEnterprise(ThreadedHandler mHandler, final ModuleContainer moduleContainer,
                                     final ModuleTag moduleTag, Context activity, String keyword,
                                     DatabaseAccessor databaseAccessor) {
        RestManager.getInstance().listCompanies(keyword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>("enterpriseFuzzyMatching") {
                    @Override
                    public void onNext(Object response, boolean isJSON) {

                        // Only a JSON body is parsed and forwarded. A non-JSON success sends no
                        // 5046 but still falls through to the counting below.
                        if (isJSON) {

                            // parseCompanyList expects a JSON array. An empty array yields an
                            // empty list, which is still sent under 5046, so receivers must handle
                            // zero results.
                            List<CompanyResponse> companyResponses = parseCompanyList(response);
                            Message message = Message.obtain();
                            message.what = 5046;
                            message.obj = companyResponses;
                            moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                    message);

                        }

                        // after 50 lookups, further matching stays blocked until 12 hours have passed since the first input
                        requestCount++;
                        // The incremented value is captured now and checked on a later main-thread
                        // turn: onNext already runs on the main thread, so observeOn only queues
                        // the check. Trace: with 49 earlier counted searches this one makes count
                        // 50 and runs the hour check, while a count of 10 takes the else branch.
                        Observable.just(requestCount).observeOn(AndroidSchedulers.mainThread())
                                .subscribe((Consumer<Integer>) count -> {

                                        // The window check runs once the count reaches 50. Counts
                                        // of 51 and above are checked the same way, and only counts
                                        // below 50 take the else branch.
                                        if (count >= 50) {
                                            // The first-input time is read per user from
                                            // preferences. When it is 0, as the reset branch below
                                            // leaves it, getHoursBetween measures from the epoch
                                            // and returns far more than 12, so that check resets.
                                            long firstTime = EnterprisePreferences.getInstance().getInputFirstTime(UrlManager.getUserId());
                                            long nowTime = System.currentTimeMillis();

                                            // getHoursBetween truncates to whole hours: a gap of
                                            // 11 h 59 min gives 11 and sets the flag, while a gap
                                            // of 12 h 0 min gives 12 and resets.
                                            long hours =
                                                    getHoursBetween(firstTime, nowTime);
                                            // In the reset path the counter, the stored first time
                                            // and the flag are all cleared together, so the next
                                            // search counts from 1 again.
                                            if (hours >= 12) {
                                                requestCount = 0;
                                                EnterprisePreferences.getInstance().setInputFirstTime(UrlManager.getUserId(), 0);
                                                EnterprisePreferences.getInstance().setToSurpass(UrlManager.getUserId(), false);
                                            } else {
                                                // Inside the window with a count of 50 or more, the
                                                // flag is raised but requestCount keeps growing, so
                                                // each later search repeats this check until the
                                                // hour test passes.
                                                EnterprisePreferences.getInstance().setToSurpass(UrlManager.getUserId(), true);
                                            }
                                        } else {
                                            // Every count below 50 writes false, so the flag is
                                            // true only from the 50th counted search inside the
                                            // window on.
                                            EnterprisePreferences.getInstance().setToSurpass(UrlManager.getUserId(), false);
                                        }
                                });
                    }

                    @Override
                    public void onHttpError(HttpException httpException, String data, boolean isJSON) {

                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isJSON", isJSON);
                        bundle.putString("data", data);
                        message.obj = bundle;
                        message.what = 5047;
                        moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                message);
                    }

                    @Override
                    public void onException(Throwable e) {

                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isJSON", false);
                        bundle.putString("data", e.getMessage());
                        message.obj = bundle;
                        message.what = 5047;
                        moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                message);
                    }
                });
    }

    /**
     * Turns the untyped response into CompanyResponse objects: it serializes the response to a
     * JSON string, parses that as a JsonArray and maps each element with a fresh Gson.
     * getAsJsonArray throws IllegalStateException when the response is a JSON object or primitive
     * rather than an array, and that exception is raised inside onNext.
     */
    private List<CompanyResponse> parseCompanyList(Object response) {
        List<CompanyResponse> companyResponses = new ArrayList<>();
        JsonParser jsonParser = new JsonParser();
        JsonArray companyArray = jsonParser.parse(JsonHelper.toJson(response)).getAsJsonArray();
        Gson gson = new Gson();
        // Elements keep their array order, and a JSON null element becomes a null entry in the
        // list, so receivers should not assume every entry is non-null.
        for (JsonElement company : companyArray) {
            CompanyResponse companyResponse = gson.fromJson(company, CompanyResponse.class);
            companyResponses.add(companyResponse);
        }
        return companyResponses;
    }

    /**
     * Asks to join enterpriseId, sending realName and joinEnterpriseWay as the source field.
     * Success sends an empty 5050 whatever the body holds, and both failure paths send the
     * isJSON/data Bundle under 5051.
     */
    public void applyJoinEnterprise(ThreadedHandler mHandler, final ModuleContainer moduleContainer,
                                    final ModuleTag moduleTag, Context context, String enterpriseId, String realName, String joinEnterpriseWay,
                                    DatabaseAccessor databaseAccessor) {
        Map<String, String> applyModel = new HashMap<>();
        applyModel.put("realName", realName);
        applyModel.put("source", joinEnterpriseWay);
        // The map is serialized to a JSON object, and RequestBody.create with the JSON media type
        // wraps it as the request body. Because HashMap keeps no key order, the two fields may
        // appear in either order.
        RequestBody body = RequestBody.create(MediaTypes.jsonMediaType(), JsonHelper.toJson(applyModel));
        // enterpriseId is passed as its own argument alongside the body, so the enterprise is
        // identified separately from the JSON fields.
        RestManager.getInstance().postFileNamed(enterpriseId, body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>("applyJoinEnterprise") {
                    @Override
                    public void onNext(Object response, boolean isJSON) {
                        // No payload is attached and isJSON is ignored, so receivers learn only
                        // that the call succeeded.
                        Message message = Message.obtain();
                        message.what = 5050;
                        moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                message);
                    }

                    @Override
                    public void onHttpError(HttpException httpException, String data, boolean isJSON) {
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isJSON", isJSON);
                        bundle.putString("data", data);
                        message.obj = bundle;
                        message.what = 5051;
                        moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                message);
                    }

                    @Override
                    public void onException(Throwable e) {
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isJSON", false);
                        bundle.putString("data", e.getMessage());
                        message.obj = bundle;
                        message.what = 5051;
                        moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                message);
                    }
                });

    }

    /**
     * Answers a join request: messageId identifies the request and agreeType goes out as the
     * operation field. Unlike the other methods in this class, each callback first calls the
     * SubscriberCallback base method, then sends 5048 on success or 5049 on failure.
     */
    public void agreeJoinEnterprise(ThreadedHandler mHandler, final ModuleContainer moduleContainer,
                                    final ModuleTag moduleTag, Context context, String enterpriseId, String messageId, String agreeType,
                                    DatabaseAccessor databaseAccessor) {
        Map<String, String> agreeJoinModel = new HashMap<>();
        agreeJoinModel.put("msgId", messageId);
        agreeJoinModel.put("operation", agreeType);
        RequestBody body = RequestBody.create(MediaTypes.jsonMediaType(), JsonHelper.toJson(agreeJoinModel));
        // enterpriseId travels as a separate argument, while the body holds only msgId and
        // operation.
        RestManager.getInstance().rejoinEnterprise(enterpriseId, body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>("agreeJoinEnterprise") {
                    @Override
                    public void onNext(Object response, boolean isJSON) {
                        // The base onNext runs before the message is sent, so any handling it does
                        // happens first; success carries no payload.
                        super.onNext(response, isJSON);
                        Message message = Message.obtain();
                        message.what = 5048;
                        moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                message);
                    }

                    @Override
                    public void onHttpError(HttpException httpException, String data, boolean isJSON) {
                        // The base error handling runs first, then the usual isJSON/data Bundle is
                        // sent under 5049.
                        super.onHttpError(httpException, data, isJSON);
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isJSON", isJSON);
                        bundle.putString("data", data);
                        message.obj = bundle;
                        message.what = 5049;
                        moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                message);
                    }

                    @Override
                    public void onException(Throwable e) {
                        // As in onHttpError, the base class sees the exception before the Bundle
                        // with its message is sent under 5049.
                        super.onException(e);
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isJSON", false);
                        bundle.putString("data", e.getMessage());
                        message.obj = bundle;
                        message.what = 5049;
                        moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                message);
                    }
                });
    }

    /**
     * Sets whether joining enterpriseId needs approval. isNeed + "" turns the boolean into the
     * string "true" or "false", so the map, and the body built from it, holds the value as a
     * string, not as a JSON boolean.
     */
    public void updateJoinApproval(ThreadedHandler mHandler, final ModuleContainer moduleContainer,
                                   final ModuleTag moduleTag, Context context, final String enterpriseId, final boolean isNeed,
                                   DatabaseAccessor databaseAccessor) {
        Map<String, String> agreeJoinModel = new HashMap<>();
        agreeJoinModel.put("enterpriseId", enterpriseId);
        agreeJoinModel.put("applyToJoin", isNeed + "");
        RequestBody body = RequestBody.create(MediaTypes.jsonMediaType(), JsonHelper.toJson(agreeJoinModel));
        // The enterprise id is sent inside the body rather than as a separate argument, unlike
        // applyJoinEnterprise and agreeJoinEnterprise.
        RestManager.getInstance().applyToJoin(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>("adminIsCheck") {
                    @Override
                    public void onNext(Object response, boolean isJSON) {
                        // Success carries no payload; 5053 covers both failure paths with the same
                        // Bundle shape.
                        Message message = Message.obtain();
                        message.what = 5052;
                        moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                message);
                    }

                    @Override
                    public void onHttpError(HttpException httpException, String data, boolean isJSON) {
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isJSON", isJSON);
                        bundle.putString("data", data);
                        message.obj = bundle;
                        message.what = 5053;
                        moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                message);
                    }

                    @Override
                    public void onException(Throwable e) {
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isJSON", false);
                        bundle.putString("data", e.getMessage());
                        message.obj = bundle;
                        message.what = 5053;
                        moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                message);
                    }
                });
    }

    /**
     * Requests merge privileges with no arguments. A JSON reply is parsed into RestResponse and
     * sent under 5061, and failures go out under 5062.
     */
    public void mergeEnterprises(ThreadedHandler mHandler, final ModuleContainer moduleContainer,
                                 final ModuleTag moduleTag, Context context,
                                 DatabaseAccessor databaseAccessor) {
        RestManager.getInstance().getMergedPrivileges()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>("enterpriseMerge") {
                    @Override
                    public void onNext(Object response, boolean isJSON) {
                        // As in the other parsing methods, a non-JSON success sends nothing, so
                        // the receiver gets neither the success code nor the failure code.
                        if (isJSON) {
                            RestResponse restResponse = JsonHelper.fromJson(JsonHelper.toJson(response), RestResponse.class);

                            Message message = Message.obtain();
                            message.obj = restResponse;
                            message.what = 5061;
                            moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                    message);
                        }
                    }

                    @Override
                    public void onHttpError(HttpException httpException, String data, boolean isJSON) {
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isJSON", isJSON);
                        bundle.putString("data", data);
                        message.obj = bundle;
                        message.what = 5062;
                        moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                message);
                    }

                    @Override
                    public void onException(Throwable e) {
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isJSON", false);
                        bundle.putString("data", e.getMessage());
                        message.obj = bundle;
                        message.what = 5062;
                        moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                message);
                    }
                });
    }

    /**
     * Fetches dealer data for userId and forwards it as a RestResponse under 5066.
     */
    public void fetchDealer(ThreadedHandler mHandler, final ModuleContainer moduleContainer,
                            final ModuleTag moduleTag, Context context, long userId,
                            DatabaseAccessor databaseAccessor) {
        // userId goes straight into queryFileByRange and no body is built. A JSON reply is parsed
        // into RestResponse, and a non-JSON reply sends nothing.
        RestManager.getInstance().queryFileByRange(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>("dealer") {
                    @Override
                    public void onNext(Object response, boolean isJSON) {
                        if (isJSON) {
                            RestResponse restResponse = JsonHelper.fromJson(JsonHelper.toJson(response), RestResponse.class);

                            Message message = Message.obtain();
                            message.obj = restResponse;
                            message.what = 5066;
                            moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                    message);
                        }
                    }

                    @Override
                    public void onHttpError(HttpException httpException, String data, boolean isJSON) {
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isJSON", isJSON);
                        bundle.putString("data", data);
                        message.obj = bundle;
                        message.what = 5067;
                        moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                message);
                    }

                    // Here obj is the Throwable itself rather than a Bundle, so a 5067 handler
                    // must test which type it received before reading it.
                    @Override
                    public void onException(Throwable e) {
                        Message message = Message.obtain();
                        message.obj = e;
                        message.what = 5067;
                        moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                message);
                    }
                });
    }

    /**
     * Fetches a charge preview for enterpriseId and parses a JSON reply into MeetingChargeResponse
     * rather than RestResponse, sent under 5068. Both failure paths use the Bundle shape under
     * 5069.
     */
    public void chargeEnterprise(ThreadedHandler mHandler, final ModuleContainer moduleContainer,
                                 final ModuleTag moduleTag, Context context, String enterpriseId,
                                 DatabaseAccessor databaseAccessor) {

        RestManager.getInstance().getResPreview(enterpriseId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>("enterpriseCharge") {
                    @Override
                    public void onNext(Object response, boolean isJSON) {
                        if (isJSON) {
                            // The typed object is the message payload, so receivers of 5068 cast
                            // obj to MeetingChargeResponse.
                            MeetingChargeResponse rest = JsonHelper.fromJson(JsonHelper.toJson(response),
                                    MeetingChargeResponse.class);
                            Message message = Message.obtain();
                            message.obj = rest;
                            message.what = 5068;
                            moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                    message);
                        }
                    }

                    @Override
                    public void onHttpError(HttpException httpException, String data, boolean isJSON) {
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isJSON", isJSON);
                        bundle.putString("data", data);
                        message.obj = bundle;
                        message.what = 5069;
                        moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                message);
                    }

                    @Override
                    public void onException(Throwable e) {
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isJSON", false);
                        bundle.putString("data", e.getMessage());
                        message.obj = bundle;
                        message.what = 5069;
                        moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                message);
                    }
                });
    }

    /**
     * Looks up enterprise configuration by enterprise id, and replies with 5073 or
     * 5074.
     */
    public void fetchEnterpriseConfig(ThreadedHandler mHandler, final ModuleContainer moduleContainer,
                                      final ModuleTag moduleTag, String enterpriseId, Context context,
                                      DatabaseAccessor databaseAccessor) {

        // Failures follow a mixed pattern: HTTP errors send a Bundle, and other exceptions send
        // the Throwable itself under the same code.
        RestManager.getInstance().getEnterpriseConfig(enterpriseId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>("enterpriseConfig") {
                    @Override
                    public void onNext(Object response, boolean isJSON) {
                        if (isJSON) {
                            RestResponse restResponse = JsonHelper.fromJson(JsonHelper.toJson(response), RestResponse.class);

                            Message message = Message.obtain();
                            message.obj = restResponse;
                            message.what = 5073;
                            moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                    message);
                        }
                    }

                    @Override
                    public void onHttpError(HttpException httpException, String data, boolean isJSON) {
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isJSON", isJSON);
                        bundle.putString("data", data);
                        message.obj = bundle;
                        message.what = 5074;
                        moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                message);
                    }

                    @Override
                    public void onException(Throwable e) {
                        Message message = Message.obtain();
                        message.obj = e;
                        message.what = 5074;
                        moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                message);
                    }
                });
    }

    /**
     * Checks voucher status for userId. A JSON reply goes out as RestResponse under 5078. Failures
     * go out under 5079, with a Bundle for HTTP errors and the Throwable for other exceptions.
     */
    public void enterTickets(ThreadedHandler mHandler, final ModuleContainer moduleContainer,
                             final ModuleTag moduleTag, Context context, long userId,
                             DatabaseAccessor databaseAccessor) {

        RestManager.getInstance().checkVoucherUser(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>("ticketsEnter") {
                    @Override
                    public void onNext(Object response, boolean isJSON) {
                        if (isJSON) {
                            RestResponse restResponse = JsonHelper.fromJson(JsonHelper.toJson(response), RestResponse.class);

                            Message message = Message.obtain();
                            message.obj = restResponse;
                            message.what = 5078;
                            moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                    message);
                        }
                    }

                    @Override
                    public void onHttpError(HttpException httpException, String data, boolean isJSON) {
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isJSON", isJSON);
                        bundle.putString("data", data);
                        message.obj = bundle;
                        message.what = 5079;
                        moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                message);
                    }

                    @Override
                    public void onException(Throwable e) {
                        // As in fetchDealer, obj here is the Throwable, not a Bundle.
                        Message message = Message.obtain();
                        message.obj = e;
                        message.what = 5079;
                        moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                message);
                    }
                });
    }

    /**
     * Changes the formal name of enterpriseId. The body maps enterpriseId and formalName to the
     * two arguments; replies use 5081 for a parsed RestResponse and 5082 for failures.
     */
    public void renameEnterprise(ThreadedHandler mHandler, final ModuleContainer moduleContainer,
                                 final ModuleTag moduleTag, Context context, String enterpriseId,
                                 String changeEnterpriseName, DatabaseAccessor databaseAccessor) {
        Map<String, String> params = new HashMap<>();
        params.put("enterpriseId", enterpriseId);
        params.put("formalName", changeEnterpriseName);
        RequestBody body = RequestBody.create(MediaTypes.jsonMediaType(), JsonHelper.toJson(params));
        RestManager.getInstance().updateFormalName(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>("alterEnterpriseName") {
                    @Override
                    public void onNext(Object response, boolean isJSON) {
                        if (isJSON) {
                            RestResponse restResponse = JsonHelper.fromJson(JsonHelper.toJson(response), RestResponse.class);

                            Message message = Message.obtain();
                            message.obj = restResponse;
                            message.what = 5081;
                            moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                    message);
                        }
                    }

                    @Override
                    public void onHttpError(HttpException httpException, String data, boolean isJSON) {
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isJSON", isJSON);
                        bundle.putString("data", data);
                        message.obj = bundle;
                        message.what = 5082;
                        moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                message);
                    }

                    @Override
                    public void onException(Throwable e) {
                        Message message = Message.obtain();
                        // Unlike createEnterprise and fuzzyMatchEnterprise, the exception object
                        // itself is the payload here, so a 5082 receiver must handle both a Bundle
                        // and a Throwable.
                        message.obj = e;
                        message.what = 5082;
                        moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                message);
                    }
                });
    }

    /**
     * Fetches the entrance list for userId. A JSON reply is parsed into EntranceResponse and sent
     * under 5085, and failures go out under 5086.
     */
    public void checkEnterVisibility(ThreadedHandler mHandler, final ModuleContainer moduleContainer,
                                     final ModuleTag moduleTag, Context context, long userId,
                                     DatabaseAccessor databaseAccessor) {

        RestManager.getInstance().getEntranceList(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>("enterIsVisibleApi") {
                    @Override
                    public void onNext(Object response, boolean isJSON) {
                        if (isJSON) {
                            EntranceResponse restResponse = JsonHelper.fromJson(JsonHelper.toJson(response), EntranceResponse.class);

                            Message message = Message.obtain();
                            message.obj = restResponse;
                            message.what = 5085;
                            moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                    message);
                        }
                    }

                    @Override
                    public void onHttpError(HttpException httpException, String data, boolean isJSON) {
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isJSON", isJSON);
                        bundle.putString("data", data);
                        message.obj = bundle;
                        message.what = 5086;
                        moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                message);
                    }

                    @Override
                    public void onException(Throwable e) {
                        Message message = Message.obtain();
                        message.obj = e;
                        message.what = 5086;
                        moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                message);
                    }
                });
    }

    /**
     * Queries ownership attributes of enterpriseId and forwards the raw response under 5108
     * without checking isJSON or parsing, so the receiver gets whatever object the callback
     * delivered. Failures go out under 5109.
     */
    public void checkBusinessOwnership(ThreadedHandler mHandler, final ModuleContainer moduleContainer,
                                       final ModuleTag moduleTag, Context context, String enterpriseId,
                                       DatabaseAccessor databaseAccessor) {

        RestManager.getInstance().getEnterpriseAttributive(enterpriseId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>("isBusinessOwnership") {
                    @Override
                    public void onNext(Object response, boolean isJSON) {

                        Message message = Message.obtain();
                        message.obj = response;
                        message.what = 5108;
                        moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                message);
                    }

                    @Override
                    public void onHttpError(HttpException httpException, String data, boolean isJSON) {
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isJSON", isJSON);
                        bundle.putString("data", data);
                        message.obj = bundle;
                        message.what = 5109;
                        moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                message);
                    }

                    @Override
                    public void onException(Throwable e) {
                        Message message = Message.obtain();
                        message.obj = e;
                        message.what = 5109;
                        moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                message);
                    }
                });
    }


    /**
     * Asks whether enterpriseId has paid resources. Like checkBusinessOwnership, it passes the raw
     * response under 5110 and failures under 5111.
     */
    public void checkEnterprisePay(ThreadedHandler mHandler, final ModuleContainer moduleContainer,
                                   final ModuleTag moduleTag, Context context, String enterpriseId,
                                   DatabaseAccessor databaseAccessor) {

        RestManager.getInstance().getResourceHasPay(enterpriseId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>("isEnterprisePay") {
                    @Override
                    public void onNext(Object response, boolean isJSON) {
                        Message message = Message.obtain();
                        message.obj = response;
                        message.what = 5110;
                        moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                message);
                    }

                    @Override
                    public void onHttpError(HttpException httpException, String data, boolean isJSON) {
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isJSON", isJSON);
                        bundle.putString("data", data);
                        message.obj = bundle;
                        message.what = 5111;
                        moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                message);
                    }

                    @Override
                    public void onException(Throwable e) {
                        Message message = Message.obtain();
                        message.obj = e;
                        message.what = 5111;
                        moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                message);
                    }
                });
    }

    /**
     * Cancels enterpriseId with a body that holds only that id. A JSON reply is parsed into
     * RestResponse and sent under 5112, and failures go out under 5113.
     */
    public void logoutEnterprise(ThreadedHandler mHandler, final ModuleContainer moduleContainer,
                                 final ModuleTag moduleTag, Context context, String enterpriseId,
                                 DatabaseAccessor databaseAccessor) {
        Map<String, String> params = new HashMap<>();
        params.put("enterpriseId", enterpriseId);
        RequestBody body = RequestBody.create(MediaTypes.jsonMediaType(), JsonHelper.toJson(params));
        RestManager.getInstance().cancelEnterprise(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>("logoutEnterprise") {
                    @Override
                    public void onNext(Object response, boolean isJSON) {
                        if (isJSON) {
                            RestResponse restResponse = JsonHelper.fromJson(JsonHelper.toJson(response),
                                    RestResponse.class);
                            Message message = Message.obtain();
                            message.obj = restResponse;
                            message.what = 5112;
                            moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                    message);
                        }
                    }

                    @Override
                    public void onHttpError(HttpException httpException, String data, boolean isJSON) {
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isJSON", isJSON);
                        bundle.putString("data", data);
                        message.obj = bundle;
                        message.what = 5113;
                        moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                message);
                    }

                    @Override
                    public void onException(Throwable e) {
                        Message message = Message.obtain();
                        message.obj = e;
                        message.what = 5113;
                        moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                message);
                    }
                });

    }

    /**
     * Leaves the current enterprise through postEnterpriseUsers, which takes no arguments. The raw
     * response goes out under 5114 without an isJSON check, and failures go out under 5115.
     */
    public void quitEnterprise(ThreadedHandler mHandler, final ModuleContainer moduleContainer,
                               final ModuleTag moduleTag, Context context, String enterpriseId,
                               DatabaseAccessor databaseAccessor) {

        RestManager.getInstance().postEnterpriseUsers()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>("quiteEnterprise") {
                    @Override
                    public void onNext(Object response, boolean isJSON) {

                        Message message = Message.obtain();
                        message.obj = response;
                        message.what = 5114;
                        moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                message);
                    }

                    @Override
                    public void onHttpError(HttpException httpException, String data, boolean isJSON) {
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isJSON", isJSON);
                        bundle.putString("data", data);
                        message.obj = bundle;
                        message.what = 5115;
                        moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                message);
                    }

                    @Override
                    public void onException(Throwable e) {
                        Message message = Message.obtain();
                        message.obj = e;
                        message.what = 5115;
                        moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                message);
                    }
                });

    }

    /**
     * Removes members by id. Each string in memberIds is converted to a long and the list is sent
     * as {"userIds": [...]}. The raw response goes out under 5116 and failures under 5117.
     */
    public void removeUsers(ThreadedHandler mHandler, final ModuleContainer moduleContainer,
                            final ModuleTag moduleTag, Context context, List<String> memberIds,
                            DatabaseAccessor databaseAccessor) {

        List<Long> longList = new ArrayList<>();

        // Conversion happens before any request is made, so a non-numeric id such as "12a" throws
        // NumberFormatException to the caller and nothing is sent. An empty memberIds sends an
        // empty array, and a null memberIds throws here.
        for (String memberId : memberIds) {
            longList.add(Long.parseLong(memberId));
        }

        Map<String, List<Long>> params = new HashMap<>();
        params.put("userIds", longList);
        RequestBody body = RequestBody.create(MediaTypes.jsonMediaType(), JsonHelper.toJson(params));
        // Numbers rather than strings go into the JSON array, because the map holds Long values.
        RestManager.getInstance().deleteAdminUsers(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>("removeUserFromEnterprise") {
                    @Override
                    public void onNext(Object response, boolean isJSON) {

                        Message message = Message.obtain();
                        message.obj = response;
                        message.what = 5116;
                        moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                message);
                    }

                    @Override
                    public void onHttpError(HttpException httpException, String data, boolean isJSON) {
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isJSON", isJSON);
                        bundle.putString("data", data);
                        message.obj = bundle;
                        message.what = 5117;
                        moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                message);
                    }

                    @Override
                    public void onException(Throwable e) {
                        Message message = Message.obtain();
                        message.obj = e;
                        message.what = 5117;
                        moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,message);
                    }
                });
    }

    /**
     * Fetches the protected-enterprise list for enterpriseId. A JSON reply is parsed into
     * RestResponse and sent under 5145, and failures go out under 5146.
     */
    public void fetchProtectedEnterprises(ThreadedHandler mHandler, final ModuleContainer moduleContainer,
                                          final ModuleTag moduleTag, Context context,
                                          String enterpriseId, DatabaseAccessor databaseAccessor) {

        RestManager.getInstance().getInProtectList(enterpriseId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>("inProtectEnterpriseList") {
                    @Override
                    public void onNext(Object response, boolean isJSON) {
                        if (isJSON) {
                            RestResponse restResponse = JsonHelper.fromJson(JsonHelper.toJson(response),
                                    RestResponse.class);
                            Message message = Message.obtain();
                            message.obj = restResponse;
                            message.what = 5145;
                            moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                    message);
                        }
                    }

                    @Override
                    public void onHttpError(HttpException httpException, String data, boolean isJSON) {
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isJSON", isJSON);
                        bundle.putString("data", data);
                        message.obj = bundle;
                        message.what = 5146;
                        moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                message);
                    }

                    @Override
                    public void onException(Throwable e) {
                        Message message = Message.obtain();
                        message.obj = e;
                        message.what = 5146;
                        moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,message);
                    }
                });
    }

    /**
     * Fetches enterprise info with no arguments and parses a JSON reply into EnterpriseInfo under
     * 5188. Failures go out under 5189.
     */
    public void fetchEnterpriseInfo(ThreadedHandler mHandler, final ModuleContainer moduleContainer,
                                    final ModuleTag moduleTag, Context context,
                                    DatabaseAccessor databaseAccessor) {

        RestManager.getInstance().getEnterpriseSoftInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>("enterpriseInfo") {
                    @Override
                    public void onNext(Object response, boolean isJSON) {
                        if (isJSON) {
                            EnterpriseInfo enterpriseResponse = JsonHelper.fromJson(JsonHelper.toJson(response), EnterpriseInfo.class);

                            Message message = Message.obtain();
                            message.what = 5188;
                            message.obj = enterpriseResponse;
                            moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                    message);
                        }
                    }

                    @Override
                    public void onHttpError(HttpException httpException, String data, boolean isJSON) {
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isJSON", isJSON);
                        bundle.putString("data", data);
                        message.obj = bundle;
                        message.what = 5189;
                        moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                message);
                    }

                    @Override
                    public void onException(Throwable e) {
                        Message message = Message.obtain();
                        message.obj = e;
                        message.what = 5189;
                        moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE
                                ,message);
                    }
                });
    }

    /**
     * Sets the enterprise short name. The body carries only shortName; replies use 5190 for a
     * parsed RestResponse and 5191 for failures.
     */
    public void updateShortName(ThreadedHandler mHandler, final ModuleContainer moduleContainer,
                                final ModuleTag moduleTag, String shortName, Context context,
                                DatabaseAccessor databaseAccessor) {
        Map<String, String> params = new HashMap<>();
        params.put("shortName", shortName);
        RequestBody body = RequestBody.create(MediaTypes.jsonMediaType(), JsonHelper.toJson(params));
        RestManager.getInstance().updateShortName(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallback<Object>("alterEnterpriseShortName") {
                    @Override
                    public void onNext(Object response, boolean isJSON) {
                        if (isJSON) {
                            RestResponse restResponse = JsonHelper.fromJson(JsonHelper.toJson(response), RestResponse.class);

                            Message message = Message.obtain();
                            message.obj = restResponse;
                            message.what = 5190;
                            moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                    message);
                        }
                    }

                    @Override
                    public void onHttpError(HttpException httpException, String data, boolean isJSON) {
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isJSON", isJSON);
                        bundle.putString("data", data);
                        message.obj = bundle;
                        message.what = 5191;
                        moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,
                                message);
                    }

                    @Override
                    public void onException(Throwable e) {
                        Message message = Message.obtain();
                        message.obj = e;
                        message.what = 5191;
                        moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE,message);
                    }
                });
    }

    /**
     * Returns the whole hours from startTime to endTime, both in milliseconds. It splits the gap
     * into days and the hour remainder, then recombines them as days * 24 + hours. For a
     * non-negative gap this equals the gap divided by 3,600,000, rounded down: 1 day 5 h 30 min
     * gives 24 + 5 = 29.
     */
    public long getHoursBetween(long startTime, long endTime) {

        Date fromDate = new Date(startTime);
        Date toDate = new Date(endTime);
        long from = fromDate.getTime();
        long to = toDate.getTime();
        // Integer division truncates toward zero, so when endTime is before startTime the result
        // is zero or negative. A gap of -90 minutes yields 0 days and -1 hour, returning -1, which
        // the 12-hour test in fuzzyMatchEnterprise treats as inside the window.
        int days = (int) ((to - from) / (1000 * 60 * 60 * 24));
        int hours = (int) ((to - from) % (1000 * 60 * 60 * 24) / (1000 * 60 * 60));
        // Minutes are split out the same way, but the return value combines only days and hours,
        // so partial hours are dropped: a gap of 3 h 59 min returns 3.
        int minutes = (int) (((to - from) % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60) / (1000 * 60));
        // 24L makes the product a long, so multiplying many days by 24 cannot overflow int.
        return days * 24L + hours;
    }

}
