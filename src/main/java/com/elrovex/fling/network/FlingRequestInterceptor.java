/*
 * Adds the stored access token as the Authorization header, together with an app version header,
 * to each request; with no token neither header is sent.
 */
package com.elrovex.fling.network;

import com.elrovex.fling.network.api.FlingApi;

import retrofit.RequestInterceptor;

public class FlingRequestInterceptor implements RequestInterceptor
{
    @Override
    public void intercept(RequestFacade request)
    {
        String accessToken = FlingApi.getToken();

        if(accessToken != null) {
            request.addHeader("Authorization", accessToken);
            request.addHeader("AppVersion", "2.7.7");
        }
    }
}
