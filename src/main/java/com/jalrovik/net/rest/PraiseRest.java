/*
 * Forwards each PraiseApi call unchanged and maps its Response through a new ResponseFunction. The
 * service is built once in the constructor from the inherited client and the URL that
 * UrlManager.getDefaultUrl() returns then. No request is sent until the returned Observable is
 * subscribed.
 */
package com.jalrovik.net.rest;

import android.content.Context;

import com.jalrovik.net.client.BaseService;
import com.jalrovik.net.manager.UrlManager;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.RequestBody;
import okhttp3.Interceptor;


public class PraiseRest extends BaseService {

  private static final String TAG = "ContactRest";

  /**
   * Set only in the constructor and used by every method, so one instance keeps the base URL read
   * at construction.
   */
  private PraiseApi praiseApi;

  public PraiseRest(Context context, List<Interceptor> interceptorList) {
    super(context, interceptorList);
    praiseApi = client.getService(UrlManager.getDefaultUrl(), PraiseApi.class);
  }

  /**
   * pageNo reaches the server as "pageIndex"; no range check is done here on either paging value.
   */
  public Observable<Object> getPraisers(long userId, int pageNo, int pageSize) {
    return praiseApi.getPraisers(userId, pageNo, pageSize).map(new ResponseFunction());
  }

  public Observable<Object> getMeetingRanking(long userId, boolean toClean) {
    return praiseApi.getMeetingRanking(userId, toClean).map(new ResponseFunction());
  }

  public Observable<Object> postPraising(RequestBody body) {
    return praiseApi.postPraising(body).map(new ResponseFunction());
  }

  public Observable<Object> getPraiser(long userId) {
    return praiseApi.getPraiser(userId).map(new ResponseFunction());
  }

  public Observable<Object> getPraiseReport(long userId) {
    return praiseApi.getPraiseReport(userId).map(new ResponseFunction());
  }

}
