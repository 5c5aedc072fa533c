/*
 * A Retrofit interface for the server, exposed as Rx Observables, with JSON bodies converted by
 * Gson. get() builds a client for the base URL in AppSettings and caches it with that URL. A later
 * call with the same URL reuses it; a changed URL builds a new client and replaces the cache.
 * Every request passes through an interceptor that reads the token from AppSettings at send time
 * and adds it as a bearer Authorization header when one is set.
 */
package com.ellenia.direto.api

import com.ellenia.direto.model.*
import com.ellenia.direto.model.entity.Address
import com.ellenia.direto.model.entity.Store
import com.ellenia.direto.utils.AppSettings
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.*
import rx.Observable

/** The brand's server. Signed-in calls carry the token that the sign-in returned. */
interface Api {
    @GET("config") fun config(): Observable<ConfigResponse>
    @GET("addresses/zip/{zip}") fun addressByZip(@Path("zip") zip: String): Observable<Address>
    @GET("addresses/search") fun searchStreet(@Query("street") street: String): Observable<List<Address>>
    @GET("addresses/nearby") fun nearbyAddresses(@Query("lat") lat: Double, @Query("lng") lng: Double): Observable<List<Address>>
    @GET("brand") fun brandInfo(): Observable<BrandInfo>
    @POST("stores/search") fun storesFor(@Body address: Address): Observable<List<Store>>
    @POST("login") fun login(@Body body: Map<String, String>): Observable<TokenResponse>
    @POST("login/facebook") fun loginWithFacebook(@Body body: Map<String, String>): Observable<TokenResponse>
    @POST("signup") fun signUp(@Body body: Map<String, String>): Observable<TokenResponse>
    @POST("password/reset") fun resetPassword(@Body body: Map<String, String>): Observable<MessageResponse>
    @GET("profile") fun profile(): Observable<User>
    @PUT("profile") fun updateProfile(@Body user: User): Observable<User>
    @GET("user/addresses") fun userAddresses(): Observable<AddressesResponse>
    @GET("cards") fun cards(): Observable<List<Card>>
    /**
     * Response<Void> lets the caller check the status code without converting a body.
     */
    @DELETE("cards/{id}") fun removeCard(@Path("id") id: Long): Observable<Response<Void>>
    @GET("stores/{id}/items") fun items(@Path("id") storeId: Long): Observable<List<Item>>
    @GET("stores/{id}/schedule") fun schedule(@Path("id") storeId: Long): Observable<List<ScheduleDate>>
    @GET("stores/{id}/payment_methods") fun paymentMethods(@Path("id") storeId: Long): Observable<PaymentMethods>
    @POST("orders") fun postOrder(@Body order: Order): Observable<OrderResponse>
    @GET("orders/last") fun lastOrder(): Observable<LastOrder>

    companion object {
        // Only one client is kept, paired with the URL it was built for.
        private var built: Pair<String, Api>? = null

        /** One client per base URL; a test or run may point the app at another server. */
        fun get(): Api {
            val baseUrl = AppSettings.instance.baseUrl
            built?.let { if (it.first == baseUrl) return it.second }
            val client = OkHttpClient.Builder().addInterceptor { chain ->
                val token = AppSettings.instance.token
                val request = chain.request().newBuilder()
                if (token != null) request.header("Authorization", "Bearer $token")
                chain.proceed(request.build())
            }.build()
            // Retrofit rejects a base URL that does not end with a slash, so the baseUrl setting
            // must end with one.
            val api = Retrofit.Builder().baseUrl(baseUrl).client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build().create(Api::class.java)
            built = baseUrl to api
            return api
        }
    }
}
