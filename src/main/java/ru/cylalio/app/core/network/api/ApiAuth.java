/*
 * Declares registration, login and password recovery calls, each returning the server's
 * RestResponse wrapper.
 */
package ru.cylalio.app.core.network.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import ru.cylalio.app.core.RestResponse;
import ru.cylalio.app.core.model.auth.LoginDto;
import ru.cylalio.app.core.model.dto.PasswordRecoveryDto;

public interface ApiAuth {

    /**
     * Sent as a form body whose field names use the server's bracketed Profile[...] and
     * RegistrationForm[...] keys, so the Java parameter names do not reach the wire.
     */
    @FormUrlEncoded
    @POST("/api/registration")
    Call<RestResponse<LoginDto>> signUp(@Field("Profile[firstname]") String firstname, @Field("Profile[lastname]") String lastname,
                                        @Field("Profile[patronymic]") String patronymic, @Field("RegistrationForm[email]") String email,
                                        @Field("Profile[phone]") String phone, @Field("RegistrationForm[password]") String password,
                                        @Field("RegistrationForm[verifyPassword]") String retypePassword);

    @FormUrlEncoded
    @POST("/api-login")
    Call<RestResponse<LoginDto>> signIn(@Field("login") String login, @Field("pas") String password);

    /**
     * Not form-encoded: the DTO goes out as a JSON body through the Jackson converter, and the
     * reply is read into the same DTO type.
     */
    @POST("/api-recovery")
    Call<RestResponse<PasswordRecoveryDto>> resetPassword(@Body PasswordRecoveryDto passwordRecoveryDto);

}
