/*
 * Declares the Retrofit HTTP endpoints the client calls. Each one is a suspend function that
 * returns a Response, so a non-success status comes back as a status code and error body rather
 * than an exception, while transport failures still throw. Form-encoded methods send their @Field
 * values as x-www-form-urlencoded pairs. The endpoints cover login and account changes, device
 * registration, the cart and its submission, order history from year down to a single order,
 * manufacturer catalogs, static pages and subscriptions. Paths are relative and resolve against
 * the base URL the Retrofit instance is built with.
 */
package com.app.client996.data.network

import com.app.client996.data.Term
import com.app.client996.data.model.Paginate
import com.app.client996.data.model.Profile
import com.app.client996.data.model.Token
import com.app.client996.data.model.cart.CartDetail
import com.app.client996.data.model.cart.CartSize
import com.app.client996.data.model.cart.Logistic
import com.app.client996.data.model.cart.OwnLogistic
import com.app.client996.data.model.factory.Category
import com.app.client996.data.model.factory.GroupedProducts
import com.app.client996.data.model.factory.ProductDetail
import com.app.client996.data.model.faq.Faq
import com.app.client996.data.model.history.History
import com.app.client996.data.model.history.HistoryDetail
import com.app.client996.data.model.history.Month
import com.app.client996.data.model.history.OrderModel
import com.app.client996.data.model.history.YearModel
import com.app.client996.data.model.main.BackgroundRecommended
import com.app.client996.data.model.main.Factory
import com.app.client996.data.model.main.MainPage
import com.app.client996.data.model.main.Recommended
import com.app.client996.data.model.notification.Notification
import com.app.client996.data.model.subscription.Status
import com.app.client996.data.model.subscription.Subscription

import java.util.ArrayList

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface Api {

    @GET("v2/pages/main/")
    suspend fun getMain(): Response<MainPage>

    /**
     * Login and register send the same two fields to different paths, and both decode a Token on
     * success.
     */
    @FormUrlEncoded
    @POST("v2/users/login/")
    suspend fun login(
        @Field("phone") phone: String,
        @Field("password") password: String
    ): Response<Token>


    @FormUrlEncoded
    @POST("v2/users/register/")
    suspend fun register(
        @Field("phone") phone: String,
        @Field("password") password: String
    ): Response<Token>

    /**
     * The body is typed Any, so no model is imposed on the answer, and the HTTP status is the
     * typed part of the result.
     */
    @FormUrlEncoded
    @POST("v2/users/is/exist/")
    suspend fun isUserExist(
        @Field("phone") phone: String
    ): Response<Any>

    /**
     * Sends the current password and its replacement as two separate fields.
     */
    @FormUrlEncoded
    @PUT("v2/users/set/password/update/")
    suspend fun changePassWord(
        @Field("password") password: String,
        @Field("new_password") newPassword: String
    ): Response<Any>

    @FormUrlEncoded
    @PUT("v2/users/set/phone/update/")
    suspend fun changePhone(
        @Field("phone") phone: String
    ): Response<Any>

    /**
     * Unlike changePassWord, this identifies the account by phone rather than by the current
     * password.
     */
    @FormUrlEncoded
    @POST("v2/users/set/password/reset/")
    suspend fun resetPassWord(
        @Field("phone") phone: String,
        @Field("password") password: String
    ): Response<Any>


    /**
     * Removes a device registration by the same registration_id that device() posts, and the id is
     * URL-encoded into the path segment.
     */
    @DELETE("v2/users/device/{registration_id}/")
    suspend fun deleteDevice(
        @Path("registration_id") id: String
    ): Response<Any?>

    @FormUrlEncoded
    @POST("v2/users/device/")
    suspend fun device(
        @Field("registration_id") registration_id: String,
        @Field("type") type: String
    ): Response<Any>

    @GET("v2/notifications/order/")
    suspend fun getNotice(): Response<ArrayList<Notification>?>

    @GET("v2/cart/")
    suspend fun getCartDetail(): Response<CartDetail>

    /**
     * deleteCart and updateCart address an existing cart item by its item id, while postCart
     * creates an item from manufacture and product ids.
     */
    @DELETE("v2/cart/items/{id}/")
    suspend fun deleteCart(
        @Path("id") id: Int,
    ): Response<Any>

    /**
     * The PATCH sends only the quantity, so no other field of the item is part of the request.
     */
    @FormUrlEncoded
    @PATCH("v2/cart/items/{id}/")
    suspend fun updateCart(
        @Path("id") id: Int,
        @Field("quantity") quantity: Int,
    ): Response<Any>

    @FormUrlEncoded
    @POST("v2/cart/items/")
    suspend fun postCart(
        @Field("manufacture") manufacture: Int,
        @Field("product") product: Int,
        @Field("quantity") quantity: Int,
    ): Response<Any>

    /**
     * Terms of use and privacy policy share the Term model and differ only in path.
     */
    @GET("v2/about/terms/of/use/")
    suspend fun getTerm(): Response<Term>

    @GET("v2/about/privacy/policy/")
    suspend fun getPrivacy(): Response<Term>

    @GET("v2/subscriptions/types/")
    suspend fun getSubscription(): Response<ArrayList<Subscription>?>

    /**
     * The manufacture field may be null, and Retrofit leaves a null field out of the form body, so
     * only subscription and payment_id are sent in that case.
     */
    @FormUrlEncoded
    @POST("v2/subscriptions/create/")
    suspend fun setSubscription(
        @Field("subscription") subscription: String,
        @Field("manufacture") manufacture: String?,
        @Field("payment_id") payment_id: String
    ): Response<Any>


    /**
     * The path values are strings that are inserted as given, so the caller decides any formatting
     * such as zero padding.
     */
    @GET("v2/orders/buyer/history/{year}/{month}/{day}/")
    suspend fun getHistory(
        @Path("year") year: String,
        @Path("month") month: String,
        @Path("day") day: String
    ): Response<ArrayList<History>?>

    /**
     * getNewHistoryYear, getNewHistoryMonth and getNewHistoryDay walk the history as a tree: first
     * the years, then one year's months, then one day's orders, with each level adding a path
     * segment.
     */
    @GET("v2/orders/buyer/history/")
    suspend fun getNewHistoryYear(): Response<ArrayList<YearModel>?>

    @GET("v2/orders/buyer/history/{year}/{month}/")
    suspend fun getNewHistoryMonth(
        @Path("year") year: String,
        @Path("month") month: String, ): Response<ArrayList<Month>?>

    /**
     * Builds the same year/month/day segments as getHistory but decodes the items as OrderModel
     * rather than History.
     */
    @GET("v2/orders/buyer/history/{year}/{month}/{day}")
    suspend fun getNewHistoryDay(
        @Path("year") year: String,
        @Path("month") month: String,
        @Path("day") day: String
    ): Response<ArrayList<OrderModel>?>


    @GET("v2/orders/buyer/order/detail/{id}/")
    suspend fun getHistoryDetail(
        @Path("id") id: Int
    ): Response<HistoryDetail?>

    /**
     * getCategoryProduct and getProduct read the same manufacturer's catalog under different
     * paths, one decoded as categories and the other as grouped products.
     */
    @GET("v2/manufacture/{manufacture_id}/products/for-buyer/")
    suspend fun getCategoryProduct(
        @Path("manufacture_id") manufacture_id: Int
    ): Response<ArrayList<Category>>

    @GET("v2/manufacture/{manufacture_id}/product/grouped/")
    suspend fun getProduct(
        @Path("manufacture_id") manufacture_id: Int
    ): Response<ArrayList<GroupedProducts>?>

    @GET("v2/manufacture/{manufacture_id}/products/{product_id}/")
    suspend fun getProductDetail(
        @Path("manufacture_id") manufacture_id: Int,
        @Path("product_id") product_id: Int
    ): Response<ProductDetail>

    @GET("v2/manufacture/")
    suspend fun getFactories(): Response<ArrayList<Factory>?>

    @GET("v2/about/faqs/")
    suspend fun getFaq(): Response<ArrayList<Faq>>

    @GET("v2/users/profile/")
    suspend fun getProfile(): Response<Profile?>

    /**
     * GET and POST share the cart submit path, so this method reads the logistic data and the two
     * post methods below submit the order.
     */
    @GET("v2/cart/submit/")
    suspend fun getLogistic(): Response<Logistic>

    @GET("v2/cart/size/")
    suspend fun getCartSize(): Response<CartSize?>

    /**
     * Submits with a user-owned logistic id, while the company variant sends an id plus a code
     * under different field names.
     */
    @FormUrlEncoded
    @POST("v2/cart/submit/")
    suspend fun postOrderOwnLogistic(
        @Field("user_logistic") id: Int
    ): Response<Any>

    @FormUrlEncoded
    @POST("v2/cart/submit/")
    suspend fun postOrderCompanyLogistic(
        @Field("company_logistic_id") id: Int,
        @Field("company_logistic") code: String
    ): Response<Any>

    /**
     * Null parts are skipped by Retrofit. The image parts carry their own form names inside
     * MultipartBody.Part.
     */
    @Multipart
    @POST("v2/cart/create-user-logistic/")
    suspend fun patchLogistic(
        @Part("title") title: RequestBody?,
        @Part image1: MultipartBody.Part?,
        @Part image2: MultipartBody.Part?
    ): Response<OwnLogistic?>

    /**
     * All three name parameters are non-null, so every update carries the full set of names.
     */
    @FormUrlEncoded
    @PUT("v2/users/profile/update/")
    suspend fun postProfile(
        @Field("first_name") first_name: String,
        @Field("last_name") last_name: String,
        @Field("middle_name") middle_name: String,
    ): Response<Any?>

    /**
     * Accepts one manufacturer item; the POST carries no body, only the id in the path.
     */
    @POST("v2/orders/buyer/manufacture/item/{manufacture_item_id}/accept/")
    suspend fun acceptOrder(
        @Path("manufacture_item_id") manufacture_item_id: Int
    ): Response<Any?>


    /**
     * Pages through the recommended list with the page query, so page 2 requests
     * v2/manufacture/recommended/?page=2.
     */
    @GET("v2/manufacture/recommended/")
    suspend fun getRecommended(
        @Query("page") page: Int
    ): Response<Paginate<Recommended>>

    @GET("v2/manufacture/recommended/background/")
    suspend fun getRecommendedBackground(
    ): Response<BackgroundRecommended>

    @GET("v2/subscriptions/has/normal/")
    suspend fun getStatusSubscription(
    ): Response<Status>

}
