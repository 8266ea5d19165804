/*
 * Builds one shared Retrofit client over OkHttp and exposes one method per backend call, each of
 * which reads the current token from TokenKeeper, creates the call and, through addRequest,
 * enqueues it with the caller's BaseCallBack. Each enqueued call is also recorded in a map under a
 * caller-chosen key, so cancelRequest or cancelAllRequest can stop pending calls and removeRequest
 * can drop a finished one. Every endpoint method uses the static interface made in initRetrofit,
 * so an instance must be constructed first, which getInstance does lazily. Two blocking methods,
 * appAuth() and tokenrefresh(), run synchronously, store fresh tokens in TokenKeeper and return
 * the new access token or null.
 */
package com.nornezo.quyue.network;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nornezo.Nornezo;
import com.nornezo.quyue.app.Constants;
import com.nornezo.quyue.network.bean.AppRefreshBean;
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
import com.nornezo.quyue.utils.AcKeeper;
import com.nornezo.quyue.utils.JsonUtils;
import com.nornezo.quyue.utils.PostJsonUtils;
import com.nornezo.quyue.utils.TokenInterceptor;
import com.nornezo.quyue.utils.TokenKeeper;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class WebRetrofitService {


    private  static  final  String TAG= "WebRetrofitService";
    /**
     * Created on the first getInstance call. Each construction runs initRetrofit and so replaces
     * the static interface below, while the request map belongs to the instance.
     */
    public static WebRetrofitService retrofitService;
    private static WebRetrofitInterface retrofitInterface;
    /**
     * Pending calls keyed by the caller's object. It is read and written only inside the
     * synchronized methods below, which lock on this instance, and a key holds at most one call at
     * a time.
     */
    private  HashMap<Object, Call> reqMaps=new HashMap<Object, Call>();
    /**
     * Base URL, empty until initRetrofit assigns it; getOkHttpClient reads it to decide whether to
     * send its probe request.
     */
    static String url ="";

    /**
     * Synchronized so that two threads calling this at the same moment cannot both see null and
     * build two instances.
     */
    public static synchronized WebRetrofitService getInstance(){
        if(retrofitService==null){
            retrofitService=new WebRetrofitService();
        }
        return retrofitService;
    }
    public WebRetrofitService(){
        initRetrofit();
    }

    /**
     * The order matters: url is assigned before getOkHttpClient runs, because that method sends
     * its probe only when url is non-empty. Scalars is registered before Gson so that calls
     * declared to return String, such as tokenrefresh, get the raw body text, while every other
     * response type falls through to the lenient Gson converter.
     */
    private void initRetrofit(){

        // Constants.DEBUG chooses between the test host and the production host; the same flag
        // also turns body logging on or off below.
        url = Constants.DEBUG?"https://test.api.example":"https://www.api.example";
        //创建OkHttpClient对象
        OkHttpClient okHttpClient=getOkHttpClient();
        //使用自定义的gson
        Gson gson=new GsonBuilder().setLenient().create();
        //创建Retrofit对象
        Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(url)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        //获得ApiService实例
        retrofitInterface = retrofit.create(WebRetrofitInterface.class);
    }

    /**
     * 设置OkHttp网络日志拦截
     */
    public OkHttpClient getOkHttpClient(){
        //创建拦截器
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        //可以设置请求过滤的水平,body,basic,headers
        logging.setLevel(Constants.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        //Token的拦截器
        TokenInterceptor tokenInterceptor = new TokenInterceptor();

        // Application interceptors run in the order they are added, so logging is outermost,
        // followed by the retry interceptor and then the token interceptor. Connects give up after
        // 15 seconds; reads and writes are allowed 150 seconds each.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(logging)//这里可以添加拦截器
                .addInterceptor(new RetryInterceptor(2))//重试机制
                .addInterceptor(tokenInterceptor).retryOnConnectionFailure(true).connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(150,TimeUnit.SECONDS)
                .writeTimeout(150,TimeUnit.SECONDS)
                .build();
        // Logs the base URL this client was built for; when called before initRetrofit sets it,
        // the value is empty.
        Log.i(TAG, "getOkHttpClient: url"+url);
        // When called from initRetrofit, url is already set and the probe runs; a call made while
        // url is still empty skips it.
        if(!url.isEmpty()) {
            // Sends a fire-and-forget GET to the base URL on the new client. Nothing waits on it
            // and its outcome is only logged, so it never affects the client that is returned.
            okHttpClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    // The two checks are independent. A SocketTimeoutException is not a
                    // ConnectException, so at most one line is logged, and any other IOException
                    // is ignored silently.
                    if (e instanceof SocketTimeoutException) {
                        //判断超时异常
                        Log.i(TAG, "onFailure: SocketTimeoutException");
                    }
                    if (e instanceof ConnectException) {
                        //判断连接异常
                        Log.i(TAG, "onFailure: ConnectException");
                    }
                }

                // The probe's response is ignored; only failures produce log output.
                @Override
                public void onResponse(okhttp3.Call call, Response response) throws IOException {

                }
            });
        }
        return okHttpClient;
    }

    /**
     * Cancels every recorded call and then empties the map, so later cancelRequest calls on old
     * keys do nothing.
     */
    public synchronized void cancelAllRequest(){
        for(Map.Entry<Object, Call> ent:reqMaps.entrySet()){
            Call call=ent.getValue();
            call.cancel();
        }
        reqMaps.clear();
    }

    /**
     * The call is enqueued before it is stored. Reusing a key replaces the stored call, so the
     * earlier one keeps running but can no longer be cancelled by that key.
     */
    public synchronized void addRequest(Object key,Call call,BaseCallBack callback){
        call.enqueue(callback);
        reqMaps.put(key, call);
    }

    /**
     * Does nothing for an unknown key. For a known key it both cancels the call and forgets it.
     */
    public synchronized void cancelRequest(Object key){
        Call call=reqMaps.get(key);
        if(call!=null){
            call.cancel();
            reqMaps.remove(key);
        }
    }

    /**
     * Finds the entry whose call equals the given one and removes only the first match. It returns
     * at once, so the loop never continues over the map after changing it; nothing happens if the
     * call is not recorded.
     */
    public synchronized void removeRequest(Call call){
        for(Map.Entry<Object, Call> ent:reqMaps.entrySet()) {

            Object key=ent.getKey();
            Call temp=ent.getValue();
            if(temp.equals(call)){
                reqMaps.remove(key);
                return;
            }
        }
    }

    /**
     * Asynchronous form of authorisation. The fixed JSON from setJson is passed through
     * Nornezo.encrypt and wrapped by PostJsonUtils.createBody, and the result goes to the
     * callback. This method stores no token itself.
     */
    public Call appAuth (Object key, BaseCallBack<AppAuthRsp> callback){
        String body = setJson();
        Call<AppAuthRsp> call = retrofitInterface.appAuth(PostJsonUtils.createBody(Nornezo.encrypt(body,"0","0")));
        addRequest(key,call,callback);
        return call;
    }

    /**
     * Blocking form, which Android does not allow on the main thread. It returns the token and
     * saves both token and refresh token only when the body is present and statusCode is 200. A
     * null body, any other status, or any exception leaves the result null.
     */
    public String appAuth () {
        String str = null;
        try {
            String body = setJson();
            // execute() waits for the whole round trip, so this can take up to the 15 second
            // connect and 150 second read limits.
            retrofit2.Response<AppAuthRsp> response = retrofitInterface.appAuth(PostJsonUtils.createBody(Nornezo.encrypt(body,"0","0"))).execute();
            if (response.body() != null) {
                AppAuthRsp rsp = response.body();
                if (rsp.getStatusCode() == 200) {
                    str = rsp.getData().getToken();    //token
                    TokenKeeper.setToken(rsp.getData().getToken(), rsp.getData().getRefreshToken());
                }
            }
        }catch (Exception e){
        }
        return str;
    }

    /**
     * Blocking. It exchanges the stored refresh token for new tokens. Status 200 with JSON data
     * saves and returns the new token, status 10001 falls back to full authorisation through
     * appAuth(), and every other status, non-JSON body or exception returns null.
     */
    public  String tokenrefresh(){
        String str = null;

        try{
            retrofit2.Response<String> response = retrofitInterface.tokenrefresh(TokenKeeper.getRefreshToken()).execute();
            // The body arrives as raw text through the scalars converter. It is parsed as
            // AppRefreshBean only if JsonUtils judges it to be JSON; otherwise str stays null.
            if (response.body() != null && JsonUtils.isJson(response.body())) {
                AppRefreshBean rsp = JsonUtils.fromJson(response.body(), AppRefreshBean.class);
                if(rsp.statusCode == 200){
                    // rsp.data is turned into text with String.valueOf and parsed as
                    // AppAuthRsp.Data only when that text is JSON, so status 200 with a non-JSON
                    // data value still returns null.
                    if(String.valueOf(rsp.data) != null && JsonUtils.isJson(String.valueOf(rsp.data))){
                        AppAuthRsp.Data data = JsonUtils.fromJson(String.valueOf(rsp.data), AppAuthRsp.Data.class);
                        str = data.getToken();
                        TokenKeeper.setToken(data.getToken(), data.getRefreshToken());
                    }
                }else if(rsp.statusCode == 10001){// 重新授权
                    // The result of full re-authorisation becomes this method's result, including
                    // null when that also fails.
                    str = appAuth();
                }
            }

        }catch (Exception e){

        }

        // Null means neither the refresh path nor the re-authorisation path produced a token.
        return str;
    }

    //栏目分类获取接口
    public Call classify(Object key,String pageCode,String channelId,BaseCallBack<ClassifyRsp> callback){
        // Each endpoint reads the token when the call is created, so a token saved later applies
        // only to calls made afterwards.
        Call<ClassifyRsp> call=retrofitInterface.classify(pageCode,channelId,TokenKeeper.INSTANCE.getToken());
        addRequest(key,call,callback);
        return call;
    }

    //获取新闻数据接口
    public Call newsList(Object key,int contentId,String contentType,int pageNum,int pageSize,String channelId,BaseCallBack<NewsClassifyRsp> callback){
        // The user id comes straight from AcKeeper here and is passed even when empty, unlike
        // getArticleInfo, which turns an empty id into null.
        Call<NewsClassifyRsp>call=retrofitInterface.newsList(contentId,AcKeeper.getUserId(),contentType,pageNum,pageSize,channelId,TokenKeeper.INSTANCE.getToken());
        addRequest(key,call,callback);
        return call;
    }

    public Call getArticleInfo(Object key,int articleId,String contentType,String uApp,BaseCallBack<NewsInfoRsp> callback){
        String mUserId;
        // An empty user id is sent as null rather than as an empty string; any non-empty id is
        // passed unchanged.
        if (!AcKeeper.getUserId().equals("")) {
            mUserId = AcKeeper.getUserId();
        } else {
            mUserId = null;
        }
        Call<NewsInfoRsp> call=retrofitInterface.getArticleInfo(articleId,mUserId, contentType,uApp,TokenKeeper.INSTANCE.getToken());
        addRequest(key,call,callback);
        return call;
    }

    /**
     * Unlike newsList, the user id comes from the caller, not from AcKeeper.
     */
    public Call videoList(Object key,int contentId,String userId,int pageNum,int pageSize,String contentType,String channelId,BaseCallBack<NewsClassifyRsp> callback){
        Call<NewsClassifyRsp> call=retrofitInterface.videoList(contentId,userId,pageNum,pageSize,contentType,channelId,TokenKeeper.INSTANCE.getToken());
        addRequest(key,call,callback);
        return call;
    }

    /**
     * Uses a raw Call, so the response type rests on the interface declaration; the callback
     * expects BaseResponse.
     */
    public Call isFavorites(Object key,String userId,String contentId,String isfavorite,String islike,String contentType,String contentName,String channelId,BaseCallBack<BaseResponse> callback){
        Call call=retrofitInterface.isFavorites(userId,contentId,isfavorite,islike,contentType,contentName,channelId,TokenKeeper.INSTANCE.getToken());
        addRequest(key,call,callback);
        return call;
    }

    public Call favoritesList(Object key,String userId,String type,String contentType,int pageNum,int pageSize,String channelId,BaseCallBack<NewsClassifyRsp> callback){
        Call call=retrofitInterface.favoritesList(userId,type,contentType,pageNum,pageSize,channelId, TokenKeeper.INSTANCE.getToken());
        addRequest(key,call,callback);
        return call;
    }

    public Call getApkProductData(Object key,String pageCode,String channelId,BaseCallBack<ApkProductRsp> callback){
        Call call = retrofitInterface.getApkProductData(pageCode,channelId, TokenKeeper.INSTANCE.getToken());
        addRequest(key,call,callback);
        return call;
    }

    public Call getFindPageData(Object key,String contentIds,int pageNum,int pageSize,String channelId,BaseCallBack<NewsClassifyRsp> callback){
        Call call = retrofitInterface.getFindPageData(contentIds,pageNum,pageSize,channelId, TokenKeeper.INSTANCE.getToken());
        addRequest(key,call,callback);
        return call;
    }

    public Call getRandomArticleData(Object key,String contentId,int pageNum,int pageSize,String channelId,BaseCallBack<NewsClassifyRsp> callback){
        Call call = retrofitInterface.getRandomArticleData(contentId,pageNum,pageSize,channelId, TokenKeeper.INSTANCE.getToken());
        addRequest(key,call,callback);
        return call;
    }

    public Call getRankData(Object key,String userId,String contentType,int pageNum,int pageSize,String channelId,BaseCallBack<NewsClassifyRsp> callback){
        Call call = retrofitInterface.getRankData(userId,contentType,pageNum,pageSize,channelId, TokenKeeper.INSTANCE.getToken());
        addRequest(key,call,callback);
        return call;
    }

    public Call send(Object key,String mobile,String uApp,BaseCallBack<BaseResponse> callback){
        Call<BaseResponse> call = retrofitInterface.send(mobile,uApp, TokenKeeper.INSTANCE.getToken());
        addRequest(key,call,callback);
        return call;
    }

    public Call login(Object key,String mobile,String code,String uApp,BaseCallBack<LoginRsp> callback){
        Call<LoginRsp> call = retrofitInterface.login(mobile,code,uApp, TokenKeeper.INSTANCE.getToken());
        addRequest(key,call,callback);
        return call;
    }

    public Call modifyUserInfo(Object key, UserInfoReq req, BaseCallBack<FixUserRsp> callBack){
        Call<FixUserRsp> call = retrofitInterface.modifyUserInfo(req, TokenKeeper.INSTANCE.getToken());
        addRequest(key,call,callBack);
        return call;
    }

    /**
     * The multipart parts are passed to the interface as given; this class builds none of them.
     */
    public Call upload(Object key, MultipartBody.Part[] body, BaseCallBack<UploadHeaderRsp> callBack){
        Call<UploadHeaderRsp> call = retrofitInterface.upload(body, TokenKeeper.INSTANCE.getToken());
        addRequest(key,call,callBack);
        return call;
    }

    public Call saveReport(Object key, ReportReq req, BaseCallBack<BaseResponse> callBack){
        Call<BaseResponse> call = retrofitInterface.saveReport(req, TokenKeeper.INSTANCE.getToken());
        addRequest(key,call,callBack);
        return call;
    }

    /**
     * Same empty-to-null user id rule as getArticleInfo, applied before the search is sent.
     */
    public Call searchPage(Object key,String content,String contentType,int pageNum,int pageSize,String channelId,BaseCallBack<NewsClassifyRsp> callback){
        String mUserId = null;
        if (!AcKeeper.getUserId().equals("")) {
            mUserId = AcKeeper.getUserId();
        }
        Call<NewsClassifyRsp> call = retrofitInterface.searchPage(content,contentType,mUserId,pageNum,pageSize,channelId, TokenKeeper.INSTANCE.getToken());
        addRequest(key,call,callback);
        return  call;
    }

    //关注专辑接口
    public Call attention(Object key,String focusUserId, String status,String islike,String channelId, BaseCallBack<BaseResponse> callback){
        // The logged-in user id from AcKeeper is sent next to focusUserId, and it is passed even
        // when empty.
        Call<BaseResponse> call = retrofitInterface.attention(focusUserId,AcKeeper.getUserId(),status,islike,channelId, TokenKeeper.INSTANCE.getToken());
        addRequest(key,call,callback);
        return  call;
    }

    /**
     * The caller's homeuserId names the page being viewed, while AcKeeper supplies the current
     * user's id without any empty-to-null check.
     */
    public Call homePageInfo(Object key,String homeuserId, String channelId, BaseCallBack<HomePageRsp> callback){
        Call<HomePageRsp> call = retrofitInterface.homePageInfo(homeuserId,AcKeeper.getUserId(),channelId, TokenKeeper.INSTANCE.getToken());
        addRequest(key,call,callback);
        return  call;
    }

    //获取图文数据接口，channelName未使用
    public Call homePageGraphic(Object key,String homeuserId, String channelName,String contentType,int pageNum,int pageSize,String channelId, BaseCallBack<NewsClassifyRsp> callback){
        Call<NewsClassifyRsp> call = retrofitInterface.homePageGraphic(homeuserId,AcKeeper.getUserId(),contentType,pageNum,pageSize,channelId, TokenKeeper.INSTANCE.getToken());
        addRequest(key,call,callback);
        return  call;
    }

    public Call getKeyValue(Object key,String keyName,String uApp,BaseCallBack<KeyValueRsp> callback){
        Call<KeyValueRsp> call = retrofitInterface.getKeyValue(keyName,uApp, TokenKeeper.INSTANCE.getToken());
        addRequest(key,call,callback);
        return  call;
    }

    /**
     * Uses AcKeeper's user id without mapping an empty id to null.
     */
    public Call queryisFavorites(Object key,String contentId,String contentType,String uApp,BaseCallBack<QueryIsFavoritesRsp> callback){
        Call<QueryIsFavoritesRsp> call = retrofitInterface.queryisFavorites(AcKeeper.getUserId(),contentId,contentType,uApp, TokenKeeper.INSTANCE.getToken());
        addRequest(key,call,callback);
        return call;
    }

    public Call getUserInfo(Object key, String id, String uApp, BaseCallBack<UserInfoRsp> callback){
        Call<UserInfoRsp> call = retrofitInterface.getUserInfo(id,uApp, TokenKeeper.INSTANCE.getToken());
        addRequest(key,call,callback);
        return  call;
    }

    /**
     * Same empty-to-null user id rule as getArticleInfo.
     */
    public Call getWebPageData(Object key,String contentId,String uApp, BaseCallBack<WebPageRsp> callback){
        String mUserId;
        if(!AcKeeper.getUserId().equals("")){
            mUserId = AcKeeper.getUserId();
        }else {
            mUserId = null;
        }
        Call<WebPageRsp> call = retrofitInterface.getWebPageData(contentId,mUserId,uApp, TokenKeeper.INSTANCE.getToken());
        addRequest(key,call,callback);
        return  call;
    }

    public Call wxUserInfoSave(Object key, WXUserInfoReq req, BaseCallBack<WXUserInfoRsp> callback){
        Call<WXUserInfoRsp> call = retrofitInterface.wxUserInfoSave(req, TokenKeeper.INSTANCE.getToken());
        addRequest(key,call,callback);
        return  call;
    }

    public Call getAdsData(Object key,String positionType,String application,int pageNum,int pageSize,BaseCallBack<NewsClassifyRsp> callback){
        Call<NewsClassifyRsp> call = retrofitInterface.getAdsData(positionType,application,pageNum,pageSize, TokenKeeper.INSTANCE.getToken());
        addRequest(key,call,callback);
        return  call;
    }

    public Call reportAdsData(Object key, String activityId, String creativityId, String uApp, String type, String planId, BaseCallBack<BaseResponse> callback){
        Call<BaseResponse> call = retrofitInterface.reportAdsData(activityId,creativityId,uApp,type,planId, TokenKeeper.INSTANCE.getToken());
        addRequest(key,call,callback);
        return  call;
    }

    /**
     * Sends only the token; nothing the caller supplies reaches the request.
     */
    public Call getEntrance(Object key, BaseCallBack<EntranceRsp> callback){
        Call<EntranceRsp> call = retrofitInterface.getEntrance(TokenKeeper.INSTANCE.getToken());
        addRequest(key,call,callback);
        return  call;
    }

    //问问
    public Call getUserNotes(Object key, int pageNum, int pageSize, BaseCallBack<NewsClassifyRsp> callback){
        // Same empty-to-null user id rule; the page number and page size are passed through
        // unchanged.
        String mUserId;
        if(!AcKeeper.getUserId().equals("")){
            mUserId = AcKeeper.getUserId();
        }else {
            mUserId = null;
        }
        Call<NewsClassifyRsp> call = retrofitInterface.getUserNotes(mUserId,pageNum,pageSize, TokenKeeper.INSTANCE.getToken());
        addRequest(key,call,callback);
        return  call;
    }

    /**
     * Same empty-to-null user id rule, applied alongside the caller's noteId.
     */
    public Call getSpecificUserNotes(Object key, String noteId, int pageNum, int pageSize, BaseCallBack<WenWenInfoRsp> callback){
        String mUserId;
        if(!AcKeeper.getUserId().equals("")){
            mUserId = AcKeeper.getUserId();
        }else {
            mUserId = null;
        }
        Call<WenWenInfoRsp> call = retrofitInterface.getSpecificUserNotes(noteId,mUserId,pageNum,pageSize, TokenKeeper.INSTANCE.getToken());
        addRequest(key,call,callback);
        return  call;
    }

    /**
     * The user id comes from the caller, not from AcKeeper.
     */
    public Call getMyQuestion(Object key, String userId, int pageNum, int pageSize, BaseCallBack<NewsClassifyRsp> callback){
        Call<NewsClassifyRsp> call = retrofitInterface.getMyQuestion(userId,pageNum,pageSize, TokenKeeper.INSTANCE.getToken());
        addRequest(key,call,callback);
        return  call;
    }

    public Call saveNotes(Object key, PublishWenWenReq req, BaseCallBack<BaseResponse> callback){
        Call<BaseResponse> call = retrofitInterface.saveNotes(req, TokenKeeper.INSTANCE.getToken());
        addRequest(key,call,callback);
        return  call;
    }

    public Call saveAnswer(Object key, AnswerWenWenReq req, BaseCallBack<BaseResponse> callback){
        Call<BaseResponse> call = retrofitInterface.saveAnswer(req, TokenKeeper.INSTANCE.getToken());
        addRequest(key,call,callback);
        return  call;
    }

    /**
     * Both ids come from the caller; neither is read from AcKeeper.
     */
    public Call getFocusList(Object key, String mineuserId, String userId, int pageNum, int pageSize, BaseCallBack<MineFollowRsp> callback){
        Call<MineFollowRsp> call = retrofitInterface.getFocusList(mineuserId,userId,pageNum,pageSize, TokenKeeper.INSTANCE.getToken());
        addRequest(key,call,callback);
        return  call;
    }

    /**
     * The user id is passed as given, with no check against AcKeeper.
     */
    public Call cancellationUser(Object key, String userId, BaseCallBack<BaseResponse> callBack){
        Call<BaseResponse> call = retrofitInterface.cancellationUser(userId, TokenKeeper.INSTANCE.getToken());
        addRequest(key,call,callBack);
        return  call;
    }

    /**
     * Fixed authorisation body shared by both appAuth variants. It returns the same text on every
     * call, so any change here affects both, and it is always encrypted before sending.
     */
    public String setJson(){
        return "{" +
                "\"channelId\":\"1001\"," +
                "\"passWord\":\"PASSWORD_PLACEHOLDER\"," +
                "\"deviceID\":\"app\"," +
                "\"timeStamp\":\"0\"," +
                "\"userName\":\"0\"," +
                "\"uApp\":\"UM\"," +
                "\"code\":\"1\"" +
                "}";
    }

}
