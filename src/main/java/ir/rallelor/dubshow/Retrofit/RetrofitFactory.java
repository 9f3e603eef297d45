/*
 * Builds and caches one shared Retrofit instance that the screens use to create ApiMethods
 * clients. getRetrofit builds an OkHttp client on every call. Only the first call, while the
 * static field is still null, puts that client and a lenient Gson converter into the cached
 * Retrofit; later calls return that same object.
 */
package ir.rallelor.dubshow.Retrofit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitFactory {

    /**
     * Null until the first getRetrofit call, then kept for the life of the process.
     */
    private static Retrofit retrofit;

    private RetrofitFactory() {

    }

    public static Retrofit getRetrofit() {

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Asks every request to bypass caches
        Interceptor cacheInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request().newBuilder()
                        .addHeader("Cache-Control", "no-cache")
                        .build();
                return chain.proceed(request);
            }
        };

        // Reads time out after 20 seconds without data and connections after 15 seconds, and every
        // request passes through the no-cache interceptor above.
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(cacheInterceptor)
                .build();

        // Once retrofit is set, the client built above is discarded and the cached instance, still
        // holding its first client, is returned.
        if (retrofit == null) {
            // Lenient mode lets Gson accept JSON that strict parsing rejects, such as unquoted
            // names.
            Gson gson = new GsonBuilder()
                    .setLenient()
                    .create();
            // The base URL is the dubshow.server system property, or the default when it is unset,
            // with api/v1/ appended; Retrofit needs it to end in a slash, which that segment
            // supplies.
            retrofit = new Retrofit.Builder()
                    .client(client)
                    .baseUrl(System.getProperty("dubshow.server", "https://app-server.example/project/public/") + "api/v1/")
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
        }

        return retrofit;
    }

}
