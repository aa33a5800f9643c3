/*
 * Declares the home-control service's HTTP endpoints as a Retrofit 1 interface, from which a
 * RestAdapter builds an implementation that turns each method call into a request. The token
 * endpoint comes first: it exchanges either a username and password or a refresh token for an
 * access token. Every other call then passes that token as the access_token query parameter. Calls
 * that return void deliver a converted BaseResponse, or a raw Response, to their Callback, while
 * the refresh-token exchange blocks and returns its result directly. Every call except
 * getSitesList also fills a siteId path segment.
 */
package com.galtalor.homecontrol.api;

import com.galtalor.homecontrol.api.bean.AuthenticateResponse;
import com.galtalor.homecontrol.api.bean.BaseResponse;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Holds no state, so callers must keep the current token and site id and pass them into every call
 * themselves.
 */
public interface GaltaLorApiInterface {

    /**
     * Password grant: the five Field values travel as an application/x-www-form-urlencoded POST
     * body rather than in the URL, and the converted AuthenticateResponse, or a RetrofitError,
     * arrives through the callback.
     */
    @FormUrlEncoded
    @POST("/oauth2/token/")
    void authenticate(@Field("client_id") String clientId, @Field("client_secret") String clientSecret, @Field("username") String username,
                      @Field("password") String password, @Field("grant_type") String grantType, Callback<AuthenticateResponse> callback);

    /**
     * Refresh grant on the same endpoint, sending refresh_token in place of username and password.
     * With no Callback and a non-void return type, Retrofit runs it synchronously on the calling
     * thread, so failure surfaces as a thrown RetrofitError, and on Android it cannot run on the
     * main thread.
     */
    @FormUrlEncoded
    @POST("/oauth2/token/")
    AuthenticateResponse authenticate(@Field("client_id") String clientId, @Field("client_secret") String clientSecret, @Field("refresh_token") String refreshToken,
                                      @Field("grant_type") String grantType);

    /**
     * Needs only the access token, since it is the one call whose path has no siteId segment.
     */
    @GET("/v2/client/site/items/")
    void getSitesList(@Query("access_token") String accessToken, Callback<BaseResponse> callback);

    /**
     * Path values are URL-encoded by Retrofit by default, and a null siteId makes Retrofit throw
     * IllegalArgumentException before any request is sent.
     */
    @GET("/v2/site/{siteId}/security/")
    void getSiteSecurity(@Query("access_token") String accessToken, @Path("siteId") String siteId, Callback<BaseResponse> callback);

    /**
     * The security string becomes the last path segment as given, for example site "s1" with value
     * "x" posts to /v2/site/s1/security/set/x. The POST carries no body parameter, so all input
     * travels in the URL.
     */
    @POST("/v2/site/{siteId}/security/set/{security}")
    void setSiteSecurity(@Query("access_token") String accessToken, @Path("siteId") String siteId, @Path("security") String security, Callback<BaseResponse> callback);

    /**
     * The date strings are passed through unchecked, and Retrofit 1 omits a query parameter whose
     * value is null. dateOrder is a primitive int, so it is always sent, for example 0 appears as
     * dateOrder=0.
     */
    @GET("/v2/site/{siteId}/history/")
    void getAllHistory(@Query("access_token") String accessToken, @Path("siteId") String siteId, @Query("dateFrom") String dateFrom, @Query("dateTo") String dateTo,
                       @Query("dateOrder") int dateOrder, Callback<BaseResponse> callback);

    /**
     * Same endpoint as getAllHistory plus a type filter. If type is null, Retrofit drops that
     * parameter and the request is identical to getAllHistory's.
     */
    @GET("/v2/site/{siteId}/history/")
    void getTypeHistory(@Query("access_token") String accessToken, @Path("siteId") String siteId, @Query("dateFrom") String dateFrom, @Query("dateTo") String dateTo,
                        @Query("dateOrder") int dateOrder, @Query("type") String type, Callback<BaseResponse> callback);

    @GET("/v2/site/{siteId}/device/camera/items/")
    void getCamerasList(@Query("access_token") String accessToken, @Path("siteId") String siteId, Callback<BaseResponse> callback);

    @GET("/v2/site/{siteId}/device/shutter/items/")
    void getShutterDevicesList(@Query("access_token") String accessToken, @Path("siteId") String siteId, Callback<BaseResponse> callback);

    /**
     * Device ids are boxed Integer path values, so a null compiles but fails at call time when
     * Retrofit rejects the null path segment. The open, my and close commands differ only in their
     * final path segment.
     */
    @POST("/v2/site/{siteId}/device/{deviceId}/shutter/open")
    void shutterDeviceOpen(@Query("access_token") String accessToken, @Path("siteId") String siteId, @Path("deviceId") Integer deviceId, Callback<BaseResponse> callback);

    @POST("/v2/site/{siteId}/device/{deviceId}/shutter/my")
    void shutterDeviceMy(@Query("access_token") String accessToken, @Path("siteId") String siteId, @Path("deviceId") Integer deviceId, Callback<BaseResponse> callback);

    @POST("/v2/site/{siteId}/device/{deviceId}/shutter/close")
    void shutterDeviceClose(@Query("access_token") String accessToken, @Path("siteId") String siteId, @Path("deviceId") Integer deviceId, Callback<BaseResponse> callback);

    /**
     * Group commands address groups through group/{groupId}, a separate path from the
     * device/{deviceId} paths used by the per-device commands.
     */
    @GET("/v2/site/{siteId}/group/shutter/items")
    void getShutterGroupList(@Query("access_token") String accessToken, @Path("siteId") String siteId, Callback<BaseResponse> callback);

    @POST("/v2/site/{siteId}/group/{groupId}/shutter/open")
    void groupShutterOpen(@Query("access_token") String accessToken, @Path("siteId") String siteId, @Path("groupId") Integer groupId, Callback<BaseResponse> callback);

    @POST("/v2/site/{siteId}/group/{groupId}/shutter/close")
    void groupShutterClose(@Query("access_token") String accessToken, @Path("siteId") String siteId, @Path("groupId") Integer groupId, Callback<BaseResponse> callback);

    /**
     * Taking a snapshot returns only a converted BaseResponse, unlike the preview below, which
     * hands back the raw HTTP response.
     */
    @POST("/v2/site/{siteId}/device/{cameraId}/camera/snapshot/take")
    void takeCameraSnapshot(@Query("access_token") String accessToken, @Path("siteId") String siteId, @Path("cameraId") Integer cameraId, Callback<BaseResponse> callback);

    /**
     * Callback<Response> skips the converter, so the callback receives the raw response and must
     * read the image bytes from its body itself.
     */
    @POST("/v2/site/{siteId}/device/{cameraId}/camera/preview/take")
    void getCameraPreview(@Query("access_token") String accessToken, @Path("siteId") String siteId, @Path("cameraId") Integer cameraId, Callback<Response> callback);

    @POST("/v2/site/{siteId}/device/{cameraId}/camera/live/extend")
    void extendCameraStream(@Query("access_token") String accessToken, @Path("siteId") String siteId, @Path("cameraId") Integer cameraId, Callback<BaseResponse> callback);

    @GET("/v2/site/{siteId}/device/data/temperature/items/")
    void getDeviceTemperatureList(@Query("access_token") String accessToken, @Path("siteId") String siteId, Callback<BaseResponse> callback);

    @POST("/v2/site/{siteId}/device/{cameraId}/camera/recording/start")
    void startRecording(@Query("access_token") String accessToken, @Path("siteId") String siteId, @Path("cameraId") Integer cameraId, Callback<BaseResponse> callback);

    @POST("/v2/site/{siteId}/device/{cameraId}/camera/recording/stop")
    void stopRecording(@Query("access_token") String accessToken, @Path("siteId") String siteId, @Path("cameraId") Integer cameraId, Callback<BaseResponse> callback);

    /**
     * The protocol string is appended as the final URL-encoded path segment, for example protocol
     * "p" for camera 3 on site "s1" posts to /v2/site/s1/device/3/camera/live/start/p.
     */
    @POST("/v2/site/{siteId}/device/{cameraId}/camera/live/start/{protocol}")
    void getCameraStream(@Query("access_token") String accessToken, @Path("siteId") String siteId, @Path("cameraId") Integer cameraId, @Path("protocol") String protocol, Callback<BaseResponse> callback);

    @GET("/v2/site/{siteId}/scenario/items/")
    void getScenariosList(@Query("access_token") String accessToken, @Path("siteId") String siteId, Callback<BaseResponse> callback);

    @POST("/v2/site/{siteId}/scenario/{scenarioId}/play")
    void playScenario(@Query("access_token") String accessToken, @Path("siteId") String siteId, @Path("scenarioId") Integer scenarioId, Callback<BaseResponse> callback);

    @GET("/v2/site/{siteId}/library/image/items/")
    void getImageList(@Query("access_token") String accessToken, @Path("siteId") String siteId, Callback<BaseResponse> callback);

    /**
     * Like getCameraPreview, the body arrives unconverted in a raw Response, here through a GET.
     */
    @GET("/v2/site/{siteId}/library/image/{imageId}")
    void getLibraryImage(@Query("access_token") String accessToken, @Path("siteId") String siteId, @Path("imageId") Integer imageId, Callback<Response> callback);

    /**
     * isRecording is a primitive boolean, so it is always sent as true or false.
     * getVideoRecordForCamera calls the same endpoint with an added camera filter.
     */
    @GET("/v2/site/{siteId}/library/video/items/")
    void getVideoList(@Query("access_token") String accessToken, @Path("siteId") String siteId, @Query("isRecording") boolean isRecording, Callback<BaseResponse> callback);

    /**
     * cameraId is a primitive int query value, unlike the Integer path ids elsewhere, so it can
     * never be omitted; passing 0 sends cameraId=0.
     */
    @GET("/v2/site/{siteId}/library/video/items/")
    void getVideoRecordForCamera(@Query("access_token") String accessToken, @Path("siteId") String siteId, @Query("isRecording") boolean isRecording, @Query("cameraId") int cameraId, Callback<BaseResponse> callback);

    @GET("/v2/site/{siteId}/group/electric/items")
    void getElectricGroupList(@Query("access_token") String accessToken, @Path("siteId") String siteId, Callback<BaseResponse> callback);

    /**
     * Electric group switching mirrors the shutter group calls: a bodyless POST whose final
     * segment selects off or on.
     */
    @POST("/v2/site/{siteId}/group/{groupId}/electric/off")
    void groupElectricOff(@Query("access_token") String accessToken, @Path("siteId") String siteId, @Path("groupId") Integer groupId, Callback<BaseResponse> callback);

    @POST("/v2/site/{siteId}/group/{groupId}/electric/on")
    void groupElectricOn(@Query("access_token") String accessToken, @Path("siteId") String siteId, @Path("groupId") Integer groupId, Callback<BaseResponse> callback);

    /**
     * The two gate commands that follow differ only in their trailing path segment, perform/one or
     * perform/two.
     */
    @GET("/v2/site/{siteId}/device/gate/items/")
    void getGateDevicesList(@Query("access_token") String accessToken, @Path("siteId") String siteId, Callback<BaseResponse> callback);

    @POST("/v2/site/{siteId}/device/{deviceId}/gate/perform/one")
    void gateDeviceOne(@Query("access_token") String accessToken, @Path("siteId") String siteId, @Path("deviceId") Integer deviceId, Callback<BaseResponse> callback);

    @POST("/v2/site/{siteId}/device/{deviceId}/gate/perform/two")
    void gateDeviceTwo(@Query("access_token") String accessToken, @Path("siteId") String siteId, @Path("deviceId") Integer deviceId, Callback<BaseResponse> callback);

    /**
     * Socket switching works per device, with off and on as separate endpoints rather than a
     * single call taking a state parameter.
     */
    @POST("/v2/site/{siteId}/device/{deviceId}/socket/off")
    void socketDeviceOff(@Query("access_token") String accessToken, @Path("siteId") String siteId, @Path("deviceId") Integer deviceId, Callback<BaseResponse> callback);

    @POST("/v2/site/{siteId}/device/{deviceId}/socket/on")
    void socketDeviceOn(@Query("access_token") String accessToken, @Path("siteId") String siteId, @Path("deviceId") Integer deviceId, Callback<BaseResponse> callback);

    @GET("/v2/site/{siteId}/device/socket/items/")
    void getSocketDevicesList(@Query("access_token") String accessToken, @Path("siteId") String siteId, Callback<BaseResponse> callback);

    /**
     * The withthermostat suffix is part of the literal path, so it is sent with every heater list
     * request.
     */
    @GET("/v2/site/{siteId}/device/heater/items/withthermostat")
    void getHeaterList(@Query("access_token") String accessToken, @Path("siteId") String siteId, Callback<BaseResponse> callback);

    /**
     * Each heater mode setter below maps to its own path suffix with no body, for example
     * setHeaterModeOnEco for site "s1" and device 7 posts to /v2/site/s1/device/7/heater/eco.
     */
    @POST("/v2/site/{siteId}/device/{deviceId}/heater/on")
    void setHeaterModeOnOn(@Query("access_token") String accessToken, @Path("siteId") String siteId, @Path("deviceId") Integer deviceId, Callback<BaseResponse> callback);

    @POST("/v2/site/{siteId}/device/{deviceId}/heater/off")
    void setHeaterModeOnOff(@Query("access_token") String accessToken, @Path("siteId") String siteId, @Path("deviceId") Integer deviceId, Callback<BaseResponse> callback);

    @POST("/v2/site/{siteId}/device/{deviceId}/heater/boost")
    void setHeaterModeOnBoost(@Query("access_token") String accessToken, @Path("siteId") String siteId, @Path("deviceId") Integer deviceId, Callback<BaseResponse> callback);

    @POST("/v2/site/{siteId}/device/{deviceId}/heater/thermostatoff")
    void setHeaterModeOnThermOff(@Query("access_token") String accessToken, @Path("siteId") String siteId, @Path("deviceId") Integer deviceId, Callback<BaseResponse> callback);

    @POST("/v2/site/{siteId}/device/{deviceId}/heater/auto")
    void setHeaterModeOnAuto(@Query("access_token") String accessToken, @Path("siteId") String siteId, @Path("deviceId") Integer deviceId, Callback<BaseResponse> callback);

    @POST("/v2/site/{siteId}/device/{deviceId}/heater/eco")
    void setHeaterModeOnEco(@Query("access_token") String accessToken, @Path("siteId") String siteId, @Path("deviceId") Integer deviceId, Callback<BaseResponse> callback);

    @POST("/v2/site/{siteId}/device/{deviceId}/heater/away")
    void setHeaterModeOnAway(@Query("access_token") String accessToken, @Path("siteId") String siteId, @Path("deviceId") Integer deviceId, Callback<BaseResponse> callback);

    @POST("/v2/site/{siteId}/device/{deviceId}/heater/frost")
    void setHeaterModeOnFrost(@Query("access_token") String accessToken, @Path("siteId") String siteId, @Path("deviceId") Integer deviceId, Callback<BaseResponse> callback);

    /**
     * Takes only a dateFrom query value, with no dateTo; a null dateFrom is left out of the query.
     */
    @GET("/v2/site/{siteId}/device/{deviceId}/data/temperature/")
    void getDeviceTemperature(@Query("access_token") String accessToken, @Path("siteId") String siteId, @Path("deviceId") Integer deviceId, @Query("dateFrom") String dateFrom,
                              Callback<BaseResponse> callback);

    /**
     * The video preview comes back as a raw Response, so the caller decodes the bytes itself.
     */
    @GET("/v2/site/{siteId}/library/video/{videoId}/preview")
    void getLibraryVideoPreview(@Query("access_token") String accessToken, @Path("siteId") String siteId, @Path("videoId") Integer videoId, Callback<Response> callback);

    /**
     * A GET whose result, unlike the preview above, goes through the converter into a
     * BaseResponse.
     */
    @GET("/v2/site/{siteId}/library/video/{videoId}/play")
    void playVideo(@Query("access_token") String accessToken, @Path("siteId") String siteId, @Path("videoId") Integer videoId, Callback<BaseResponse> callback);

    /**
     * Enabling and disabling a scenario use two separate endpoints instead of one call with a
     * flag.
     */
    @POST("/v2/site/{siteId}/scenario/{scenarioId}/enable")
    void enableScenario(@Query("access_token") String accessToken, @Path("siteId") String siteId, @Path("scenarioId") Integer scenarioId, Callback<BaseResponse> callback);

    @POST("/v2/site/{siteId}/scenario/{scenarioId}/disable")
    void disableScenario(@Query("access_token") String accessToken, @Path("siteId") String siteId, @Path("scenarioId") Integer scenarioId, Callback<BaseResponse> callback);

    /**
     * This call and the two list calls after it read from device/data/{kind}/items/, differing
     * only in the kind segment: other, state or light.
     */
    @GET("/v2/site/{siteId}/device/data/other/items/")
    void getDeviceOtherList(@Query("access_token") String accessToken, @Path("siteId") String siteId, Callback<BaseResponse> callback);

    @GET("/v2/site/{siteId}/device/data/state/items/")
    void getDeviceStateList(@Query("access_token") String accessToken, @Path("siteId") String siteId, Callback<BaseResponse> callback);

    @GET("/v2/site/{siteId}/device/data/light/items/")
    void getDeviceLightList(@Query("access_token") String accessToken, @Path("siteId") String siteId, Callback<BaseResponse> callback);
}
