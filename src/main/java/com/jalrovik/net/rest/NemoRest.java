/*
 * Wraps each NemoApi endpoint in a public method that passes its arguments on unchanged and maps
 * the Retrofit Response through a new ResponseFunction. Callers therefore receive an Observable of
 * the mapped result. The Retrofit service is built once, in the constructor, from the client
 * inherited from BaseService and the URL that UrlManager.getDefaultUrl() returns at that moment.
 * Calling a method sends nothing by itself: the request runs when the returned Observable is
 * subscribed, and each subscription runs it again.
 */
package com.jalrovik.net.rest;

import android.content.Context;

import com.jalrovik.net.client.BaseService;
import com.jalrovik.net.manager.UrlManager;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.Interceptor;

public class NemoRest extends BaseService {

  /**
   * Set once by the constructor and shared by every method, so all requests from one instance use
   * the base URL read at construction.
   */
  private NemoApi nemoApi;

  public NemoRest(Context context, List<Interceptor> interceptorList) {
    super(context, interceptorList);
    // Runs after super(...), so it uses the client as BaseService's constructor left it; the
    // default URL is read here only, not on each request.
    nemoApi = client.getService(UrlManager.getDefaultUrl(), NemoApi.class);
  }

  public Observable<Object> getUserServerConfig(long userId) {
    // A fresh ResponseFunction is made on every call, and the returned Observable carries whatever
    // that function derives from the Response.
    return nemoApi.getUserServerConfig(userId).map(new ResponseFunction());
  }

  public Observable<Object> getNetToolServer() {
    return nemoApi.getNetToolServer().map(new ResponseFunction());
  }

  public Observable<Object> getUserConfig(long userId) {
    return nemoApi.getUserConfig(userId).map(new ResponseFunction());
  }

  public Observable<Object> getPushedActivity(String urlId) {
    return nemoApi.getPushedActivity(urlId).map(new ResponseFunction());
  }

  /**
   * Arguments keep NemoApi's order, user first and then device; deleteCircleMember takes the
   * device first instead.
   */
  public Observable<Object> deleteUserNemo(long userId, long nemoId) {
    return nemoApi.deleteUserNemo(userId, nemoId).map(new ResponseFunction());
  }
  public Observable<Object> updateNemoDisplayName(long nemoId, RequestBody reqBody) {
    return nemoApi.updateNemoDisplayName(nemoId, reqBody).map(new ResponseFunction());
  }

  /**
   * Goes to /nemo/{requestType}/nemo_number/{nemoNumber}; postNemoRequest at the end of this class
   * uses /nemoreq/ instead.
   */
  public Observable<Object> postNemoNumberRequest(String requestType, String nemoNumber, RequestBody reqBody) {
    return nemoApi.postNemoNumberRequest(requestType, nemoNumber, reqBody).map(new ResponseFunction());
  }

  public Observable<Object> getNemoByNumber(String nemoNumber) {
    return nemoApi.getNemoByNumber(nemoNumber).map(new ResponseFunction());
  }
  /**
   * deviceId fills the {nemoId} segment, and type becomes the unescaped "type" query value.
   */
  public Observable<Object> updateCircleMemberType(long deviceId, long memberId, String type, RequestBody reqBody) {
    return nemoApi.updateCircleMemberType(deviceId, memberId, type, reqBody).map(new ResponseFunction());
  }

  public Observable<Object> uploadNemoAvatar(long nemoId, RequestBody body) {
    return nemoApi.uploadNemoAvatar(nemoId, body).map(new ResponseFunction());
  }

  public Observable<Object> getScheduledMeetings() {
    return nemoApi.getScheduledMeetings().map(new ResponseFunction());
  }

  public Observable<Object> deleteCircleMember(long nemoId, long memberId) {
    return nemoApi.deleteCircleMember(nemoId, memberId).map(new ResponseFunction());
  }

  public Observable<Object> postEnterpriseDevice(RequestBody reqBody) {
    return nemoApi.postEnterpriseDevice(reqBody).map(new ResponseFunction());
  }

  public Observable<Object> updateMemberAuthority(long nemoId, String memberType, long memberId, RequestBody reqBody) {
    return nemoApi.updateMemberAuthority(nemoId, memberType, memberId, reqBody).map(new ResponseFunction());
  }

  public Observable<Object> getUnboundNemoFavorites() {
    return nemoApi.getUnboundNemoFavorites().map(new ResponseFunction());
  }

  /**
   * fileId comes first, matching NemoApi; swapping the two longs still compiles but sends the ids
   * in each other's place.
   */
  public Observable<Object> deleteUnboundNemoFavorite(long fileId, long userId) {
    return nemoApi.deleteUnboundNemoFavorite(fileId, userId).map(new ResponseFunction());
  }

  /**
   * The id is a String here and is escaped as one path segment, unlike the long ids used
   * elsewhere.
   */
  public Observable<Object> getNemo(String id) {
    return nemoApi.getNemo(id).map(new ResponseFunction());
  }

  public Observable<Object> getOperationActivity() {
    return nemoApi.getOperationActivity().map(new ResponseFunction());
  }

  public Observable<Object> getSystemToUser() {
    return nemoApi.getSystemToUser().map(new ResponseFunction());
  }

  public Observable<Object> addOrBindNemoByCode(long userId, RequestBody body) {
    return nemoApi.addOrBindNemoByCode(userId, body).map(new ResponseFunction());
  }

  /**
   * customizedKey is not escaped before it goes into the query string, so it must already be
   * URL-safe.
   */
  public Observable<Object> bindEmail(String customizedKey, RequestBody body) {
    return nemoApi.bindEmail(customizedKey, body).map(new ResponseFunction());
  }

  /**
   * A null timeline leaves that parameter out of the URL.
   */
  public Observable<Object> getUserMessages(long userId, String timeline) {
    return nemoApi.getUserMessages(userId, timeline).map(new ResponseFunction());
  }

  public Observable<Object> logout(long userId) {
    return nemoApi.logout(userId).map(new ResponseFunction());
  }

  /**
   * Shares its path with getFixedNumberConference; this one sends userId as a long and type as
   * query "activityType".
   */
  public Observable<Object> getActivityByType(long userId, String type) {
    return nemoApi.getActivityByType(userId, type).map(new ResponseFunction());
  }

  /**
   * id fills the {enterpriseId} path segment, which has no leading slash and so resolves under the
   * base path.
   */
  public Observable<Object> getSkAiCount(String id) {
    return nemoApi.getSkAiCount(id).map(new ResponseFunction());
  }

  public Observable<Object> grantQrLogin(RequestBody body) {
    return nemoApi.grantQrLogin(body).map(new ResponseFunction());
  }

  public Observable<Object> updateNemoConfig(long nemoId, RequestBody body) {
    return nemoApi.updateNemoConfig(nemoId, body).map(new ResponseFunction());
  }

  public Observable<Object> updateUserProfile(RequestBody body) {
    return nemoApi.updateUserProfile(body).map(new ResponseFunction());
  }

  /**
   * This is the only method here whose result type is not Observable<Object>; it follows the response type
   * declared for uploadProfilePicture.
   */
  public Observable<ResponseBody> uploadProfilePicture(long userId, RequestBody body) {
    return nemoApi.uploadProfilePicture(userId, body).map(new ResponseFunction());
  }

  public Observable<Object> setNemoAdmin(long nemoId, long newNemoAdminId, RequestBody body) {
    return nemoApi.setNemoAdmin(nemoId, newNemoAdminId, body).map(new ResponseFunction());
  }

  /**
   * The arguments map by position; timestamp fills clientTimeMillis.
   */
  public Observable<Object> getClientConfigs(long userId, String enterpriseId, String configType, String timestamp) {
    return nemoApi.getClientConfigs(userId, enterpriseId, configType, timestamp).map(new ResponseFunction());
  }

  public Observable<Object> isSuperAdmin() {
    return nemoApi.isSuperAdmin().map(new ResponseFunction());
  }

  /**
   * showTrainingVoucher reaches the query as true or false.
   */
  public Observable<Object> getLastReceivedVoucher(long userId, boolean showTrainingVoucher) {
    return nemoApi.getLastReceivedVoucher(userId, showTrainingVoucher).map(new ResponseFunction());
  }

  public Observable<Object> markMessagesRead(RequestBody body) {
    return nemoApi.markMessagesRead(body).map(new ResponseFunction());
  }

  public Observable<Object> checkPresetAdmin(long userId) {
    return nemoApi.checkPresetAdmin(userId).map(new ResponseFunction());
  }

  /**
   * As declared in NemoApi, userId fills the path's {userId} and platform is sent as query "platform".
   */
  public Observable<Object> getFixedNumberConference(String userId, String platform) {
    return nemoApi.getFixedNumberConference(userId, platform).map(new ResponseFunction());
  }

  /**
   * account becomes the unencoded "account" query value.
   */
  public Observable<Object> getEnterpriseConfig(String account) {
    return nemoApi.getEnterpriseConfig(account).map(new ResponseFunction());
  }

  public Observable<Object> postFeedback(RequestBody body) {
    return nemoApi.postFeedback(body).map(new ResponseFunction());
  }

  public Observable<Object> verifyUserPassword(RequestBody body) {
    return nemoApi.verifyUserPassword(body).map(new ResponseFunction());
  }

  public Observable<Object> getUserBaseInfo() {
    return nemoApi.getUserBaseInfo().map(new ResponseFunction());
  }

  public Observable<Object> destroyUser(RequestBody body) {
    return nemoApi.destroyUser(body).map(new ResponseFunction());
  }

  public Observable<Object> checkUserDestroy() {
    return nemoApi.checkUserDestroy().map(new ResponseFunction());
  }

  /**
   * Hits the /nemoreq/ path rather than the /nemo/ path of postNemoNumberRequest, although both
   * take the same arguments.
   */
  public Observable<Object> postNemoRequest(String requestType, String nemoNumber, RequestBody body) {
    return nemoApi.postNemoRequest(requestType, nemoNumber, body).map(new ResponseFunction());
  }
}
