/*
 * Retrofit interface. Each method returns an RxJava Observable that sends its request only when
 * subscribed. Paths come from ServiceUrls, and most replies are parsed into a Result holding the
 * payload type.
 */
package com.melletec.newfirstreader.network.service;

import com.melletec.newfirstreader.config.ServiceUrls;
import com.melletec.newfirstreader.network.model.Result;
import com.melletec.newfirstreader.network.model.Splash;
import com.melletec.newfirstreader.network.model.User;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * 接口定义，路径见 ServiceUrls
 */
public interface AppService {

    @GET(ServiceUrls.SPLASHINFO)
    Observable<Result<Splash>> getSplashInfo();

    @Streaming
    @GET
    Observable<ResponseBody> downloadFromNet(@Url String url);

    @FormUrlEncoded
    @POST(ServiceUrls.LOGIN)
    Observable<Result<User>> login(@Field("phone") String phone, @Field("pwd") String pwd);

    @FormUrlEncoded
    @POST(ServiceUrls.THIRD_REGISTRY)
    Observable<Result<User>> thirdLogin(@Field("openid") String openid, @Field("type") int type,
                                        @Field("nickname") String nickname);

    /**
     * phone and type fill the {phone} and {type} placeholders, so the SENDVALICODE path must
     * contain both.
     */
    @GET(ServiceUrls.SENDVALICODE)
    Observable<Result<Boolean>> sendValicode(@Path("phone") String phone, @Path("type") String type);

    @FormUrlEncoded
    @POST(ServiceUrls.REGISTRY)
    Observable<Result<User>> registry(@Field("phone") String phone, @Field("pwd") String pwd,
                                      @Field("valicode") String valicode, @Field("nickname") String nickname);

    @FormUrlEncoded
    @POST(ServiceUrls.RESETPWD)
    Observable<Result<User>> resetPwd(@Field("phone") String phone, @Field("pwd") String pwd,
                                      @Field("valicode") String valicode);

    @GET(ServiceUrls.AVATAR)
    Observable<Result<User>> avatarInfo(@Path("token") String token);

    /**
     * Multipart upload: the token goes into the path, and the caller must build the file part.
     */
    @Multipart
    @POST(ServiceUrls.UPAVATAR)
    Observable<Result<Boolean>> upAvatar(@Path("token") String token, @Part MultipartBody.Part file);
}
