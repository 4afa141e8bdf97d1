/*
 * Pulls a user's news messages from the server, stores the new ones locally, and reports each
 * outcome to the caller through Android messages. fetchNewsMessage runs its request on the IO
 * scheduler and handles callbacks on the main thread. A JSON success goes to saveNewsMessages,
 * which fills the shared messages list and writes entries through saveMessage after a duplicate
 * check in hasMessage. Code 10106 then goes to the given handler, while failures go to the
 * activity proxy module as code 5038. updateMessageReadState and sendMessageFeedBack send read ids
 * or feedback in the same way, and all callers share one lazily created instance.
 */
package com.valvirex.android.manager;

import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.utils.ThreadedHandler;

import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.subscriber.SubscriberCallback;
import com.valvirex.android.preferences.NewsMessagePreferences;
import com.valvirex.android.preferences.UiConfigPreferences;
import com.valvirex.android.rest.model.MessageData;
import com.valvirex.json.JsonHelper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.jalrovik.net.callback.DefaultHttpObserver;
import com.jalrovik.net.manager.GeneralHttpManager;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.MediaTypes;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.HttpException;

import vulture.module.base.ModuleContainer;
import vulture.module.base.ModuleTag;

public class NoticeNewsManager {
    
    private static final String TAG = "NoticeNewsManager";
    /**
     * Set only through setHandler; the request methods use the handler passed to them as a
     * parameter.
     */
    private ThreadedHandler handler;
    /**
     * Holds the batch from the latest fetch, including entries that were not saved; it is cleared
     * at the start of each save, so it never mixes two responses.
     */
    private List<MessageData> messages = new ArrayList<MessageData>();
    
    private NoticeNewsManager() {}

    public void setHandler(ThreadedHandler handler) {

        this.handler = handler;
    }

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * makes creating the single instance thread-safe without locking.
     */
    private static class NoticeNewsManagerHolder {
        private static final NoticeNewsManager INSTANCE = new NoticeNewsManager();
    }

    public static NoticeNewsManager getInstance() {
        return NoticeNewsManagerHolder.INSTANCE;
    }
    
    public void fetchNewsMessage(final ThreadedHandler handler, final ModuleContainer moduleContainer, final ModuleTag moduleTag, final long userId, final String msgId, final DatabaseAccessor accessor) {

        RestManager.getInstance().getUserMessages(userId, msgId).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new SubscriberCallback<Object>("getNewsMessage") {

            @Override
            public void onNext(Object o, boolean isJSON) {
            	// A non-JSON success payload is dropped without saving anything or posting a
            	// message, so the handler gets no 10106 in that case.
            	if (isJSON) {
                    saveNewsMessages(o, userId, accessor);
                    Message message = Message.obtain();
                    message.what = 10106;
                    handler.sendMessage(message);
				}
            }

			@Override
            public void onHttpError(HttpException e, String response, boolean isJSON) {
				// 204 表示没有新消息
				if (e.code() == 204) {
                    Message message = Message.obtain();
                    message.what = 10106;
                    handler.sendMessage(message);
                } else {
					// Other HTTP errors send the raw response body and its JSON flag in a Bundle,
					// so the proxy module can parse the server's error itself.
					Bundle bundle = new Bundle();
					bundle.putBoolean("isJSON", isJSON);
					bundle.putString("data" , response);
					Message message = Message.obtain();
					message.what = 5038;
					message.obj = bundle;
					moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE, message);
				}
            }

			@Override
			public void onException(Throwable throwable) {
				// Transport or parsing failures send the Throwable itself as obj under the same
				// code 5038 used for HTTP errors, so the receiver must check the obj type.
				Message message = Message.obtain();
				message.what = 5038;
				message.obj = throwable;
				moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE, message);
			}
		});
    }

    /**
     * 保存拉取到的消息
     */
    private void saveNewsMessages(Object o, long userId, DatabaseAccessor accessor) {

        // The response object is serialised back to JSON and read as an array, so a payload that
        // is not a JSON array throws here.
        JsonArray jsonArray = new JsonParser().parse(JsonHelper.toJson(o)).getAsJsonArray();
        Gson gson = new Gson();
        MessageData entry;
        messages.clear();
        for (JsonElement message : jsonArray) {
            entry = gson.fromJson(message, MessageData.class);
            // Every parsed entry is added before the filter below, so the list also holds
            // duplicates and entries with msgId "-1".
            messages.add(entry);
            // 本地已有的消息和msgId为-1的消息不保存。
            if (!hasMessage(entry ,accessor) && !entry.getMsgId().equals("-1")) {
                // Type 3 entries depend on the cached UI config: if a config is cached they are
                // stored only when enterprise member invitation is enabled; if none is cached they
                // are always stored.
                if (entry.getMsgType() == 3) {
                    // 已缓存云端配置时，只有开启了该配置才缓存本地
                    if (UiConfigPreferences.getInstance().isUiConfigCached()) {
                        if (UiConfigPreferences.getInstance().isEnterpriseMemberInvitationEnabled()) {
                            saveMessage(entry, accessor);
                        }
                    }else {
                        saveMessage(entry, accessor);
                    }
                } else {
                    saveMessage(entry, accessor);
                }
            }
        }
        if (messages != null && messages.size() > 0) {
            // 保存第一条消息的msgId
            NewsMessagePreferences.getInstance().setMessageId(messages.get(0).getMsgId(), UrlManager.getUserId());
        }
    }
    
    
    public void updateMessageReadState(final ThreadedHandler handler, final ModuleContainer moduleContainer, final ModuleTag moduleTag, List<String> ids ,final DatabaseAccessor accessor) {

    	// The ids go in as a list under the single key "ids" and are serialised into the JSON
    	// request body.
    	Map<String,Object> map = new HashMap<String,Object>();
    	map.put("ids", ids);
    	RequestBody requestBody_body = RequestBody.create(MediaTypes.jsonMediaType(),
                JsonHelper.toJson(map));
    	
    	RestManager.getInstance()
				.markMessagesRead(requestBody_body).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new SubscriberCallback<Object>("updateMessageReadState") {

					@Override
					public void onNext(Object o, boolean isJSON) {
                        // Success sends code 5083 to the activity proxy module and leaves the
                        // local database unchanged.
                        Message message = Message.obtain();
                        message.what = 5083;
                        moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE, message);
					}

					@Override
					public void onHttpError(HttpException e, String response, boolean isJSON) {
						// Both HTTP errors and exceptions use code 5084, with a Bundle or a
						// Throwable in obj, as in fetchNewsMessage.
						Message message = Message.obtain();
						Bundle bundle = new Bundle();
						bundle.putBoolean("isJSON", isJSON);
						bundle.putString("data" , response);
						message.obj = bundle;
						message.what = 5084;
						moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE, message);
					}

					@Override
					public void onException(Throwable throwable) {
						Message message = Message.obtain();
						message.what = 5084;
						message.obj = throwable;
						moduleContainer.sendMessage(moduleTag, ModuleTag.ACTIVITY_PROXY_MODULE, message);
					}
				});
		
    	
    }
    
    public void sendMessageFeedBack(final ThreadedHandler handler, final ModuleContainer moduleContainer, final ModuleTag moduleTag, long userId, String userPushPlanItemId, int status ,DatabaseAccessor accessor) {
    	
    	
    	// All three fields are sent as strings; status and userId are converted with
    	// String.valueOf, so status 2 is sent as "2".
    	Map<String,String> map = new HashMap<String,String>();
    	map.put("userPushPlanItemId", userPushPlanItemId);
    	map.put("status", String.valueOf(status));
    	map.put("userId", String.valueOf(userId));
    	RequestBody requestBody_body = RequestBody.create(MediaTypes.jsonMediaType(),
    			JsonHelper.toJson(map));
    	
    	Request request = new Request.Builder().url(UrlManager.getInstance().getFeedbackUrl()).put(requestBody_body).build();
    	
		// Only the observer is moved to the main thread; which thread runs the PUT depends on what
		// GeneralHttpManager's put returns.
		GeneralHttpManager.getInstance().put(request).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new DefaultHttpObserver("MESSAGE_FEED_BACK") {
			@Override
			public void onNext(Object o, boolean isJSON) {
				super.onNext(o, isJSON);
				
			}
			
			@Override
			public void onHttpError(HttpException e, String response, boolean isJSON) {
				super.onHttpError(e, response, isJSON);
			}

			@Override
			public void onException(Throwable throwable) {
				super.onException(throwable);
			}
		});
    }
    
    /**
     * 保存消息
     */
    public void saveMessage(MessageData message, DatabaseAccessor accessor) {

        try {
            // A readStatus of 0 or 1 maps to unread or read; any other value leaves the read flag
            // as it was parsed.
            if (message.getReadStatus() == 0) {
                message.setRead(false);
            } else if (message.getReadStatus() == 1) {
                message.setRead(true);
            }
            // createOrUpdate writes the row even if it already exists; an SQLException is printed
            // and swallowed, so the save loop goes on to the next entry.
            accessor.getNewsDBHelper().getMessageDao().createOrUpdate(message);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 本地消息列表中是否已有该消息
     */
    public boolean hasMessage(MessageData entry, DatabaseAccessor accessor) {

        // Looks up the message by msgId only, so an entry with a known id is skipped even if its
        // other fields changed.
        boolean haveMessage = accessor.getNewsDBHelper().queryHasMessage(entry.getMsgId());
        L.i(TAG, "is have message:" + haveMessage);
        return haveMessage;
    }
}
