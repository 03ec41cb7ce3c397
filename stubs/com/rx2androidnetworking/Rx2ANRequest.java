// Stand-in for Fast Android Networking's Rx2ANRequest: a GET over OkHttp whose body is emitted as
// a String; a failed call or a non-2xx answer goes to onError.
package com.rx2androidnetworking;

import com.androidnetworking.AndroidNetworking;

import java.io.IOException;

import io.reactivex.Observable;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class Rx2ANRequest {
    private final String url;

    private Rx2ANRequest(String url) {
        this.url = url;
    }

    public Observable<String> getStringObservable() {
        return Observable.create(emitter -> {
            Call call = AndroidNetworking.getClient().newCall(new Request.Builder().url(url).build());
            emitter.setCancellable(call::cancel);
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " " + url);
                emitter.onNext(response.body().string());
                emitter.onComplete();
            } catch (IOException e) {
                emitter.tryOnError(e);
            }
        });
    }

    public static class GetRequestBuilder {
        private final String url;

        GetRequestBuilder(String url) {
            this.url = url;
        }

        public Rx2ANRequest build() {
            return new Rx2ANRequest(url);
        }
    }
}
