package com.jalrovik.net.rest;

import android.content.Context;

import com.jalrovik.net.client.BaseService;
import com.jalrovik.net.manager.UrlManager;

import io.reactivex.z;

import java.util.List;

import okhttp3.ad;
import okhttp3.w;

import retrofit2.l;

/**
 * Forwards each call to PraiseApi with arguments unchanged and maps the result through a new
 * ResponseFunction. No validation happens here.
 */
public class PraiseRest extends BaseService {

  private static final String TAG = "ContactRest";

  private PraiseApi praiseApi;

  /**
   * The interceptors go to BaseService, and the base URL is read only once, at construction.
   */
  public PraiseRest(Context context, List<w> interceptorList) {
    super(context, interceptorList);
    praiseApi = ApiClientFactory.create(UrlManager.getDefaultUrl(), PraiseApi.class);
  }

  /**
   * Split into two statements, but it behaves the same as the single-line wrappers.
   */
  public z<Object> getPraisers(long userId, int pageNo, int pageSize) {
    z<l<Object>> zRestResult = praiseApi.getPraisers(userId, pageNo, pageSize);
    return zRestResult.u(new ResponseFunction());
  }

  public z<Object> getMeetingRanking(long userId, boolean toClean) {
    return praiseApi.getMeetingRanking(userId, toClean).u(new ResponseFunction());
  }

  public z<Object> postPraising(ad body) {
    return praiseApi.postPraising(body).u(new ResponseFunction());
  }

  public z<Object> getPraiser(long userId) {
    return praiseApi.getPraiser(userId).u(new ResponseFunction());
  }

  public z<Object> getPraiseReport(long userId) {
    return praiseApi.getPraiseReport(userId).u(new ResponseFunction());
  }

}
