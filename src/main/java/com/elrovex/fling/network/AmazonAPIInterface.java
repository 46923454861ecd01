/*
 * Declares a Retrofit 1 multipart upload that sends a file together with signed form fields.
 */
package com.elrovex.fling.network;

import retrofit.Callback;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public interface AmazonAPIInterface {
    /**
     * Async POST to the root path of whatever endpoint the adapter is built with. The first
     * parameter, though named type, fills the key part, and each TypedString becomes one named
     * form part.
     */
    @Multipart
    @POST("/")
    void upload(@Part("key") TypedString type,
                @Part("content-type") TypedString contentType,
                @Part("acl") TypedString acl,
                @Part("AWSAccessKeyId") TypedString awsKey,
                @Part("policy") TypedString policy,
                @Part("signature") TypedString signature,
                @Part("file") TypedFile file,
                Callback<Object> callback);
}
