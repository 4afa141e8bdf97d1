package com.jalrovik.net.rest;

import android.content.Context;

import com.jalrovik.net.client.BaseService;
import com.jalrovik.net.manager.UrlManager;

import io.reactivex.z;

import java.util.List;

import okhttp3.ad;
import okhttp3.af;
import okhttp3.w;

/**
 * Thin facade over NemoApi. Each method passes its arguments through in the same order and maps
 * the result through a new ResponseFunction. No argument is checked or altered here, so nulls and
 * range limits are the caller's concern.
 */
public class NemoRest extends BaseService {

  private NemoApi nemoApi;

  /**
   * The context and interceptors go to BaseService. The API proxy is built separately, and
   * UrlManager.getDefaultUrl() is read only once, here.
   */
  public NemoRest(Context context, List<w> interceptorList) {
    super(context, interceptorList);
    nemoApi = ApiClientFactory.create(UrlManager.getDefaultUrl(), NemoApi.class);
  }

  public z<Object> getUserServerConfig(long userId) {
    return nemoApi.getUserServerConfig(userId).u(new ResponseFunction());
  }

  public z<Object> getNetToolServer() {
    return nemoApi.getNetToolServer().u(new ResponseFunction());
  }

  public z<Object> getUserConfig(long userId) {
    return nemoApi.getUserConfig(userId).u(new ResponseFunction());
  }

  public z<Object> getPushedActivity(String urlId) {
    return nemoApi.getPushedActivity(urlId).u(new ResponseFunction());
  }

  /**
   * The argument order matches the path, userId first and nemoId second for the {deviceId}
   * segment.
   */
  public z<Object> deleteUserNemo(long userId, long nemoId) {
    return nemoApi.deleteUserNemo(userId, nemoId).u(new ResponseFunction());
  }
  public z<Object> updateNemoDisplayName(long nemoId, ad reqBody) {
    return nemoApi.updateNemoDisplayName(nemoId, reqBody).u(new ResponseFunction());
  }

  public z<Object> postNemoNumberRequest(String requestType, String nemoNumber, ad reqBody) {
    return nemoApi.postNemoNumberRequest(requestType, nemoNumber, reqBody).u(new ResponseFunction());
  }

  public z<Object> getNemoByNumber(String nemoNumber) {
    return nemoApi.getNemoByNumber(nemoNumber).u(new ResponseFunction());
  }
  /**
   * deviceId fills the {nemoId} segment. type is inserted into the query unencoded, so it must
   * already be URL-safe.
   */
  public z<Object> updateCircleMemberType(long deviceId, long memberId, String type, ad reqBody) {
    return nemoApi.updateCircleMemberType(deviceId, memberId, type, reqBody).u(new ResponseFunction());
  }

  public z<Object> uploadNemoAvatar(long nemoId, ad body) {
    return nemoApi.uploadNemoAvatar(nemoId, body).u(new ResponseFunction());
  }

  public z<Object> getScheduledMeetings() {
    return nemoApi.getScheduledMeetings().u(new ResponseFunction());
  }

  public z<Object> deleteCircleMember(long nemoId, long memberId) {
    return nemoApi.deleteCircleMember(nemoId, memberId).u(new ResponseFunction());
  }

  public z<Object> postEnterpriseDevice(ad reqBody) {
    return nemoApi.postEnterpriseDevice(reqBody).u(new ResponseFunction());
  }

  public z<Object> updateMemberAuthority(long nemoId, String memberType, long memberId, ad reqBody) {
    return nemoApi.updateMemberAuthority(nemoId, memberType, memberId, reqBody).u(new ResponseFunction());
  }

  public z<Object> getUnboundNemoFavorites() {
    return nemoApi.getUnboundNemoFavorites().u(new ResponseFunction());
  }

  public z<Object> deleteUnboundNemoFavorite(long fileId, long userId) {
    return nemoApi.deleteUnboundNemoFavorite(fileId, userId).u(new ResponseFunction());
  }

  /**
   * The id is a String here, unlike the long ids elsewhere. Retrofit URL-encodes it into the path
   * and throws on null.
   */
  public z<Object> getNemo(String id) {
    return nemoApi.getNemo(id).u(new ResponseFunction());
  }

  public z<Object> getOperationActivity() {
    return nemoApi.getOperationActivity().u(new ResponseFunction());
  }

  public z<Object> getSystemToUser() {
    return nemoApi.getSystemToUser().u(new ResponseFunction());
  }

  public z<Object> addOrBindNemoByCode(long userId, ad body) {
    return nemoApi.addOrBindNemoByCode(userId, body).u(new ResponseFunction());
  }

  /**
   * customizedKey reaches the query string unencoded, so escape reserved characters before
   * calling.
   */
  public z<Object> bindEmail(String customizedKey, ad body) {
    return nemoApi.bindEmail(customizedKey, body).u(new ResponseFunction());
  }

  public z<Object> getUserMessages(long userId, String timeline) {
    return nemoApi.getUserMessages(userId, timeline).u(new ResponseFunction());
  }

  public z<Object> logout(long userId) {
    return nemoApi.logout(userId).u(new ResponseFunction());
  }

  public z<Object> getActivityByType(long userId, String type) {
    return nemoApi.getActivityByType(userId, type).u(new ResponseFunction());
  }

  public z<Object> getSkAiCount(String id) {
    return nemoApi.getSkAiCount(id).u(new ResponseFunction());
  }

  public z<Object> grantQrLogin(ad body) {
    return nemoApi.grantQrLogin(body).u(new ResponseFunction());
  }

  public z<Object> updateNemoConfig(long nemoId, ad body) {
    return nemoApi.updateNemoConfig(nemoId, body).u(new ResponseFunction());
  }

  public z<Object> updateUserProfile(ad body) {
    return nemoApi.updateUserProfile(body).u(new ResponseFunction());
  }

  /**
   * This is the only method here whose result type is not z<Object>; it follows the response type
   * declared for uploadProfilePicture.
   */
  public z<af> uploadProfilePicture(long userId, ad body) {
    return nemoApi.uploadProfilePicture(userId, body).u(new ResponseFunction());
  }

  public z<Object> setNemoAdmin(long nemoId, long newNemoAdminId, ad body) {
    return nemoApi.setNemoAdmin(nemoId, newNemoAdminId, body).u(new ResponseFunction());
  }

  /**
   * The arguments map by position: uuid fills enterpriseId, env fills configType, and timestamp
   * fills clientTimeMillis.
   */
  public z<Object> getClientConfigs(long userId, String uuid, String env, String timestamp) {
    return nemoApi.getClientConfigs(userId, uuid, env, timestamp).u(new ResponseFunction());
  }

  public z<Object> isSuperAdmin() {
    return nemoApi.isSuperAdmin().u(new ResponseFunction());
  }

  public z<Object> getLastReceivedVoucher(long userId, boolean showTrainingVoucher) {
    return nemoApi.getLastReceivedVoucher(userId, showTrainingVoucher).u(new ResponseFunction());
  }

  public z<Object> markMessagesRead(ad body) {
    return nemoApi.markMessagesRead(body).u(new ResponseFunction());
  }

  public z<Object> checkPresetAdmin(long userId) {
    return nemoApi.checkPresetAdmin(userId).u(new ResponseFunction());
  }

  /**
   * As declared in NemoApi, userId is sent as query "k" and clientTimeMillis as query "platform".
   */
  public z<Object> getFixedNumberConference(String userId, String clientTimeMillis) {
    return nemoApi.getFixedNumberConference(userId, clientTimeMillis).u(new ResponseFunction());
  }

  /**
   * serverToken becomes the unencoded "account" query value.
   */
  public z<Object> getEnterpriseConfig(String serverToken) {
    return nemoApi.getEnterpriseConfig(serverToken).u(new ResponseFunction());
  }

  public z<Object> postFeedback(ad body) {
    return nemoApi.postFeedback(body).u(new ResponseFunction());
  }

  public z<Object> verifyUserPassword(ad body) {
    return nemoApi.verifyUserPassword(body).u(new ResponseFunction());
  }

  public z<Object> getUserBaseInfo() {
    return nemoApi.getUserBaseInfo().u(new ResponseFunction());
  }

  public z<Object> destroyUser(ad body) {
    return nemoApi.destroyUser(body).u(new ResponseFunction());
  }

  public z<Object> checkUserDestroy() {
    return nemoApi.checkUserDestroy().u(new ResponseFunction());
  }

  /**
   * This posts to "/nemoreq/...", not to the "/nemo/..." path used by postNemoNumberRequest, even
   * though both take the same arguments.
   */
  public z<Object> postNemoRequest(String requestType, String nemoNumber, ad body) {
    return nemoApi.postNemoRequest(requestType, nemoNumber, body).u(new ResponseFunction());
  }
}
