// Stand-in for the Facebook SDK: result callback of sign-in and dialogs.
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
