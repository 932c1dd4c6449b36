/*
 * Declares calls that read and update the user profile and change the password, each authorised by
 * key_id.
 */
package ru.cylalio.app.core.network.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import ru.cylalio.app.core.RestResponse;
import ru.cylalio.app.core.model.auth.User;
import ru.cylalio.app.core.model.dto.PasswordChangeDto;

public interface ApiProfile {
    @GET("/api-profile")
    Call<RestResponse<User>> get(@Query("key_id") String keyId);

    @POST("/api-profile")
    Call<RestResponse<User>> updateProfile(@Body User user, @Query("key_id") String keyId);

    /**
     * The password DTO goes as a JSON body and the reply payload is read as a plain String.
     */
    @POST("/api-changepassword")
    Call<RestResponse<String>> changePassword(@Body PasswordChangeDto passwordChangeDto, @Query("key_id") String keyId);
}
