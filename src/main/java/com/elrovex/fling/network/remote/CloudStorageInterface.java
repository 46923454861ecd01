package com.elrovex.fling.network.remote;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

/**
 * Interface to implement methods to upload files to cloud service providers.
 */
public interface CloudStorageInterface {
	
	/**
	 * Uploads a given image to Cloud Storage.
	 */
	@Multipart
	@POST("/")
	void uploadImage(@Part("key") TypedString key,
					 @Part("content-type") TypedString type,
					 @Part("acl") TypedString acl,
					 @Part("AWSAccessKeyId") TypedString accessKey,
					 @Part("policy") TypedString policy,
					 @Part("signature") TypedString signature,
					 @Part("file") TypedFile image,
					 Callback<Response> callback);

	/**
	 * Uploads a given video to Cloud Storage.
	 */
	@Multipart
	@POST("/")
	void uploadVideo(@Part("key") TypedString key,
					 @Part("content-type") TypedString type,
					 @Part("acl") TypedString acl,
					 @Part("AWSAccessKeyId") TypedString accessKey,
					 @Part("policy") TypedString policy,
					 @Part("signature") TypedString signature,
					 @Part("file") TypedFile video,
					 Callback<Response> callback);
	
}
