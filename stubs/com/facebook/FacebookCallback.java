// Stand-in for the Facebook SDK's FacebookCallback (no registry serves the Facebook SDK as a jar).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
