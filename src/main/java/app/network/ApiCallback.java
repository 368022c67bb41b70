package app.network;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import k.b_2;
import k.d_2;
import k.r;

/**
 * The constructor reads E from the generic superclass, so an instance must be a direct subclass
 * with concrete type arguments, as in new ApiCallback<Void, DefaultErrorModel>() {}. A raw or
 * non-parameterized superclass throws ClassCastException.
 */
public abstract class ApiCallback<R, E> implements d_2<R> {

    public Type errorType;

    public ApiCallback() {
        Type superclass = getClass().getGenericSuperclass();
        Type[] typeArgs = ((ParameterizedType) superclass).getActualTypeArguments();
        errorType = typeArgs[1];
    }

    @Override
    public final void onFailure(b_2<R> request, Throwable t) {
        onRequestError(request, t);
    }

    @Override
    public void onResponse(b_2<R> request, r<R> response) {
        try {
            if (response.e()) {
                R body = response.a();
                onSuccess(request, body);
            } else if (response.b() >= 400) {
                E error = new Gson().fromJson(response.c().p(), errorType);
                onErrorBody(request, error);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            onRequestError(request, e);
        }
    }

    public abstract void onSuccess(b_2<R> request, R body);

    public abstract void onErrorBody(b_2<R> request, E errorBody);

    public abstract void onRequestError(b_2<R> request, Throwable t);
}
