/*
 * Adapts Retrofit's Callback into three outcomes: a successful body, an error body decoded by Gson
 * into the second type argument, or a request error.
 */
package app.network;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ApiCallback<R, E> implements Callback<R> {

    public Type errorType;

    /**
     * Reads E from the generic superclass, so an instance must come from a direct subclass that
     * names concrete type arguments, such as the anonymous defaultCallback. Otherwise the cast
     * fails.
     */
    public ApiCallback() {
        Type superclass = getClass().getGenericSuperclass();
        Type[] typeArgs = ((ParameterizedType) superclass).getActualTypeArguments();
        errorType = typeArgs[1];
    }

    @Override
    public final void onFailure(Call<R> request, Throwable t) {
        onRequestError(request, t);
    }

    @Override
    public void onResponse(Call<R> request, Response<R> response) {
        try {
            if (response.isSuccessful()) {
                R body = response.body();
                onSuccess(request, body);
            } else if (response.code() >= 400) {
                E error = new Gson().fromJson(response.errorBody().string(), errorType);
                onErrorBody(request, error);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            onRequestError(request, e);
        }
    }

    public abstract void onSuccess(Call<R> request, R body);

    public abstract void onErrorBody(Call<R> request, E errorBody);

    public abstract void onRequestError(Call<R> request, Throwable t);
}
