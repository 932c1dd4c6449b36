/*
 * Declares account operations: sign-in, sign-up, profile read and update, password change and
 * reset, login checks and app-update checks. Only isLoggedIn returns a value, and every other
 * method is void. getProfileDetails is overloaded: one version takes a Context, the other a
 * LoginDto with an AuthService.AuthType.
 */
package ru.cylalio.app.core.service.interfaces;

import android.content.Context;
import android.content.pm.PackageInfo;

import ru.cylalio.app.core.model.City;
import ru.cylalio.app.core.model.auth.LoginDto;
import ru.cylalio.app.core.service.AuthService;

public interface IAuthService {
    void signin(String email, String password);

    void signup(String firstName, String lastName, String middleName, String email,
                String phone, String password, String confirmPassword);

    void getProfileDetails(Context context);

    /**
     * Sex is a boxed Integer, while mailing is a primitive boolean and cannot be null.
     */
    void updateProfileDetails(String firstName, String lastName, String middleName, String email, String phone, String otherContact, Integer sex,
                              String accountType, boolean mailing, String dob, City city);

    void changePassword(String oldPassword, String newPassword, String confirmPassword);

    void resetPassword(String email);

    boolean isLoggedIn(Context context);

    void checkLoginAndLaunchActivity(Context context);

    void getProfileDetails(LoginDto loginDto, AuthService.AuthType authType);

    void checkUpdatingApp(Context context);

    /**
     * Takes the package info and a token directly, where checkUpdatingApp takes only a Context.
     */
    void checkUpdate(PackageInfo packageInfo, String token);
}
