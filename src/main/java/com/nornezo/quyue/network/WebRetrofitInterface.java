/*
 * Declares the app's HTTP API for Retrofit, which turns each method into a Call that sends nothing
 * until the caller executes or enqueues it. Endpoints cover token issue and refresh, content lists
 * and detail pages, question-and-answer notes, profile, follows and favorites, ads, SMS login and
 * reporting. Every method other than appAuth and tokenrefresh takes the Authorization header value
 * as an argument, so callers supply it on each request. Paged lists take pageNumber and pageSize,
 * and most of them decode into the shared NewsClassifyRsp type.
 */
package com.nornezo.quyue.network;

import com.nornezo.quyue.network.bean.BaseResponse;
import com.nornezo.quyue.network.req.AnswerWenWenReq;
import com.nornezo.quyue.network.req.PublishWenWenReq;
import com.nornezo.quyue.network.req.ReportReq;
import com.nornezo.quyue.network.req.UserInfoReq;
import com.nornezo.quyue.network.req.WXUserInfoReq;
import com.nornezo.quyue.network.rsp.ApkProductRsp;
import com.nornezo.quyue.network.rsp.AppAuthRsp;
import com.nornezo.quyue.network.rsp.ClassifyRsp;
import com.nornezo.quyue.network.rsp.EntranceRsp;
import com.nornezo.quyue.network.rsp.FixUserRsp;
import com.nornezo.quyue.network.rsp.HomePageRsp;
import com.nornezo.quyue.network.rsp.KeyValueRsp;
import com.nornezo.quyue.network.rsp.LoginRsp;
import com.nornezo.quyue.network.rsp.MineFollowRsp;
import com.nornezo.quyue.network.rsp.NewsClassifyRsp;
import com.nornezo.quyue.network.rsp.NewsInfoRsp;
import com.nornezo.quyue.network.rsp.QueryIsFavoritesRsp;
import com.nornezo.quyue.network.rsp.UploadHeaderRsp;
import com.nornezo.quyue.network.rsp.UserInfoRsp;
import com.nornezo.quyue.network.rsp.WXUserInfoRsp;
import com.nornezo.quyue.network.rsp.WebPageRsp;
import com.nornezo.quyue.network.rsp.WenWenInfoRsp;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface WebRetrofitInterface {
    /**
     * These two paths have no leading slash, so Retrofit resolves them relative to the base URL's
     * path, while the slash-prefixed paths below resolve from the host root and drop any path in
     * the base URL.
     */
    @POST("supportcmscloud-gateway-producer/JWT-CLIENT/appAuth")
    Call<AppAuthRsp> appAuth(@Body RequestBody requestBody);

    /**
     * The refresh token travels URL-encoded in the query string, and the response body is decoded
     * as a plain String rather than a typed response object.
     */
    @GET("supportcmscloud-gateway-producer/JWT-CLIENT/tokenrefresh")
    Call<String> tokenrefresh(@Query("refreshToken") String refreshToken);

    /**
     * The request object becomes the body through the converter configured on the Retrofit
     * instance.
     */
    @POST("/supportcmscloud-user-producer/user/wxUserInfoSave")
    Call<WXUserInfoRsp> wxUserInfoSave(@Body WXUserInfoReq wxUserInfoReq, @Header("Authorization") String authorization);

    /**
     * The annotation strings, not the Java parameter names, set the wire names, so renaming a
     * parameter changes nothing sent while editing a string here changes what the server receives.
     */
    @GET("/supportcmscloud-cms-producer/arrange/getCategoryList")
    Call<ClassifyRsp> classify(@Query("pageCode") String pageCode, @Query("channelId") String channelId, @Header("Authorization") String authorization);

    /**
     * The int paging arguments are primitives and so are always sent, whereas a null String query
     * value such as contentIds is left out of the URL by Retrofit.
     */
    @GET("/supportcmscloud-cms-producer/arrange/getFindPageData")
    Call<NewsClassifyRsp> getFindPageData(@Query("contentIds") String contentIds, @Query("pageNumber") int pageNumber, @Query("pageSize") int pageSize, @Query("channelId") String channelId, @Header("Authorization") String authorization);

    @GET("/supportcmscloud-cms-producer/arrange/getApkProductData")
    Call<ApkProductRsp> getApkProductData(@Query("pageCode") String pageCode, @Query("channelId") String channelId, @Header("Authorization") String authorization);

    @GET("/supportcmscloud-user-producer/user/getKeyValue")
    Call<KeyValueRsp> getKeyValue(@Query("keyName") String keyName, @Query("channelId") String channelId, @Header("Authorization") String authorization);


    @GET("/supportcmscloud-cms-producer/video/getWebPageData")
    Call<WebPageRsp> getWebPageData(@Query("contentId") String contentId, @Query("userId") String userId, @Query("channelId") String channelId, @Header("Authorization") String authorization);

    /**
     * Each array element must be a complete MultipartBody.Part, and Retrofit adds the elements as
     * parts in array order.
     */
    @Multipart
    @POST("/supportcmscloud-admin-producer/upload")
    Call<UploadHeaderRsp> upload(@Part MultipartBody.Part[] parts, @Header("Authorization") String authorization);

    /**
     * contentId is an int here but a String in getWebPageData, getRandomArticleData and
     * queryisFavorites, so callers convert depending on the endpoint.
     */
    @GET("/supportcmscloud-cms-producer/video/getArticleData")
    Call<NewsClassifyRsp> newsList(@Query("contentId") int contentId, @Query("userId") String userId, @Query("contentType") String contentType, @Query("pageNumber") int pageNumber, @Query("pageSize") int pageSize, @Query("channelId") String channelId, @Header("Authorization") String authorization);

    /**
     * Takes two user identifiers, homeuserId and userId, as separate query parameters;
     * homePageInfo uses the same pair.
     */
    @GET("/supportcmscloud-cms-producer/video/homePageGraphic")
    Call<NewsClassifyRsp> homePageGraphic(@Query("homeuserId") String homeuserId, @Query("userId") String userId, @Query("contentType") String contentType, @Query("pageNumber") int pageNumber, @Query("pageSize") int pageSize, @Query("channelId") String channelId, @Header("Authorization") String authorization);

    /**
     * articleId is the only content key, and the result is a single NewsInfoRsp rather than a
     * paged list.
     */
    @GET("/supportcmscloud-cms-producer/video/getArticleInfo")
    Call<NewsInfoRsp> getArticleInfo(@Query("articleId") int articleId, @Query("userId") String userId, @Query("contentType") String contentType, @Query("channelId") String channelId, @Header("Authorization") String authorization);

    /**
     * Paging comes before contentType here but after it in newsList; the compiler rejects a
     * swapped call because int and String differ.
     */
    @GET("/supportcmscloud-cms-producer/video/getVideoData")
    Call<NewsClassifyRsp> videoList(@Query("contentId") int contentId, @Query("userId") String userId, @Query("pageNumber") int pageNumber, @Query("pageSize") int pageSize, @Query("contentType") String contentType, @Query("channelId") String channelId, @Header("Authorization") String authorization);

    /**
     * This and saveNotes post a request object as the body and decode into the generic
     * BaseResponse rather than an endpoint-specific type.
     */
    @POST("/supportcmscloud-cms-producer/video/saveAnswer")
    Call<BaseResponse> saveAnswer(@Body AnswerWenWenReq answerWenWenReq, @Header("Authorization") String authorization);

    @POST("/supportcmscloud-cms-producer/video/saveNotes")
    Call<BaseResponse> saveNotes(@Body PublishWenWenReq publishWenWenReq, @Header("Authorization") String authorization);

    /**
     * getUserNotes and getMyQuestion take no channelId, so no channel parameter is sent for them.
     */
    @GET("/supportcmscloud-cms-producer/video/getUserNotes")
    Call<NewsClassifyRsp> getUserNotes(@Query("userId") String userId, @Query("pageNumber") int pageNumber, @Query("pageSize") int pageSize, @Header("Authorization") String authorization);

     @GET("/supportcmscloud-cms-producer/video/getMyQuestion")
    Call<NewsClassifyRsp> getMyQuestion(@Query("userId") String userId, @Query("pageNumber") int pageNumber, @Query("pageSize") int pageSize, @Header("Authorization") String authorization);
    @GET("/supportcmscloud-cms-producer/video/getRandomArticleData")
    Call<NewsClassifyRsp>  getRandomArticleData(@Query("contentId") String contentId,@Query("pageNumber") int pageNumber,@Query("pageSize") int pageSize,@Query("channelId") String channelId, @Header("Authorization") String authorization);
    /**
     * The search text in content is URL-encoded by Retrofit, so callers pass it raw; pre-encoding
     * it would encode its percent signs a second time.
     */
    @GET("/supportcmscloud-cms-producer/video/searchPage")
    Call<NewsClassifyRsp> searchPage(@Query("content") String content,@Query("contentType") String contentType,@Query("userId") String userId,@Query("pageNumber") int pageNumber,@Query("pageSize") int pageSize,@Query("channelId") String channelId, @Header("Authorization") String authorization);
    @GET("/supportcmscloud-cms-producer/video/getRankData")
    Call<NewsClassifyRsp> getRankData(@Query("userId") String userId, @Query("contentType") String contentType,@Query("pageNumber") int pageNumber,@Query("pageSize") int pageSize,@Query("channelId") String channelId, @Header("Authorization") String authorization);
    /**
     * Keyed by questionId and decoded into WenWenInfoRsp instead of the NewsClassifyRsp used by
     * most other paged lists.
     */
    @GET("/supportcmscloud-cms-producer/video/getSpecificUserNotes")
    Call<WenWenInfoRsp> getSpecificUserNotes(@Query("questionId") String questionId, @Query("userId") String userId, @Query("pageNumber") int pageNumber
            ,@Query("pageSize") int pageSize, @Header("Authorization") String authorization);

    //个人中心
    @GET("/supportcmscloud-user-producer/user/homePageInfo")
    Call<HomePageRsp> homePageInfo(@Query("homeuserId") String homeuserId, @Query("userId") String userId, @Query("channelId") String channelId, @Header("Authorization") String authorization);

    /**
     * type and contentType are separate string filters, sent exactly as the strings the caller
     * provides.
     */
    @GET("/supportcmscloud-user-producer/user/favoritesList")
    Call<NewsClassifyRsp> favoritesList(@Query("userId") String userId, @Query("type") String type, @Query("contentType") String contentType, @Query("pageNumber") int pageNumber, @Query("pageSize") int pageSize, @Query("channelId") String channelId, @Header("Authorization") String authorization);
    /**
     * Follow state is sent as GET query parameters; status and islike are strings, so the caller
     * chooses their textual values.
     */
    @GET("/supportcmscloud-user-producer/user/attention")
    Call<BaseResponse> attention(@Query("focusUserId") String focusUserId, @Query("userId") String userId, @Query("status") String status, @Query("islike") String islike, @Query("channelId") String channelId, @Header("Authorization") String authorization);
    @GET("/supportcmscloud-user-producer/user/getFocusList")
    Call<MineFollowRsp> getFocusList(@Query("mineuserId") String mineuserId, @Query("userId") String userId, @Query("pageNumber") int pageNumber, @Query("pageSize") int pageSize, @Header("Authorization") String authorization);
    /**
     * This one decodes into QueryIsFavoritesRsp, while isFavorites below, whose name differs only
     * by prefix and case, decodes into BaseResponse.
     */
    @GET("/supportcmscloud-user-producer/user/queryisFavorites")
    Call<QueryIsFavoritesRsp> queryisFavorites(@Query("userId") String userId, @Query("contentId") String contentId, @Query("contentType") String contentType, @Query("channelId") String channelId, @Header("Authorization") String authorization);
    /**
     * contentName goes into the URL, so a long or non-ASCII name is percent-encoded and lengthens
     * the request URL.
     */
    @GET("/supportcmscloud-user-producer/user/isFavorites")
    Call<BaseResponse> isFavorites(@Query("userId") String userId, @Query("contentId") String contentId, @Query("isfavorite") String isfavorite,
                                   @Query("islike") String islike, @Query("contentType") String contentType, @Query("contentName") String contentName,
                                   @Query("channelId") String channelId, @Header("Authorization") String authorization);

    /**
     * Query names here use snake_case, such as position_type and activity_id, while most others
     * use camelCase; each string must match the server exactly.
     */
    @GET("/supportadscloud-cms-producer/ads/getAdsData")
    Call<NewsClassifyRsp> getAdsData(@Query("position_type") String position_type, @Query("application")  String  application,@Query("pageNumber") int pageNumber,@Query("pageSize") int pageSize, @Header("Authorization") String authorization);
    @GET("/supportcmscloud-cms-producer/ads/reportAdsData")
    Call<BaseResponse> reportAdsData(@Query("activity_id") String activity_id, @Query("creativity_id")  String  creativity_id,@Query("channelId") String channelId,@Query("type") String type,@Query("plan_id") String plan_id, @Header("Authorization") String authorization);
    /**
     * send and login both carry the phone number as the tel query parameter, so it appears in the
     * request URL.
     */
    @GET("/supportcmscloud-user-producer/SMS/send")
    Call<BaseResponse> send(@Query("tel") String tel, @Query("channelId") String channelId, @Header("Authorization") String authorization);
    @GET("/supportcmscloud-user-producer/user/login")
    Call<LoginRsp> login(@Query("tel") String tel, @Query("rand") String rand, @Query("channelId") String channelId, @Header("Authorization") String authorization);
    @GET("/supportcmscloud-user-producer/user/getUserInfo")
    Call<UserInfoRsp> getUserInfo(@Query("id") String id, @Query("channelId") String channelId, @Header("Authorization") String authorization);

    /**
     * The response decodes into FixUserRsp, not the UserInfoRsp that getUserInfo returns.
     */
    @POST("/supportcmscloud-user-producer/user/modifyUserInfo")
    Call<FixUserRsp>  modifyUserInfo(@Body UserInfoReq userInfoReq, @Header("Authorization") String authorization);

    /**
     * Takes only the Authorization header and sends no query parameters.
     */
    @GET("/supportcmscloud-cms-producer/video/getEntrance")
    Call<EntranceRsp> getEntrance(@Header("Authorization") String authorization);

    @GET("/supportcmscloud-user-producer/user/cancellationUser")
    Call<BaseResponse> cancellationUser(@Query("userId") String userId, @Header("Authorization") String authorization);

    /**
     * Posts a ReportReq body and decodes into BaseResponse, like saveAnswer and saveNotes.
     */
    @POST("/supportcmscloud-user-producer/user/saveReport")
    Call<BaseResponse> saveReport(@Body ReportReq reportReq, @Header("Authorization") String authorization);
}
