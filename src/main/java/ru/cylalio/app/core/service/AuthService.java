/*
 * Runs the app's account flows: launch routing, update detection, sign-in, sign-up, profile fetch
 * and update, password change and password reset. Most of them start a fresh thread and report
 * their outcome by sending a MessageType with a payload through the Observer singleton, not by
 * returning a value. Sign-in and sign-up chain into getProfileDetails with the key from the
 * LoginDto, so their success message carries a User with that key already set. Profile and
 * password calls authenticate with the token from Configs or StorageUtils. Thrown exceptions go to
 * Utils.handleException and, in most flows, become the matching error message.
 */
package ru.cylalio.app.core.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.IOException;

import org.jsoup.Jsoup;

import retrofit2.Call;
import retrofit2.Response;

import ru.cylalio.app.core.MessageType;
import ru.cylalio.app.core.Observer;
import ru.cylalio.app.core.RestResponse;
import ru.cylalio.app.core.db.DBFactory;
import ru.cylalio.app.core.model.City;
import ru.cylalio.app.core.model.auth.LoginDto;
import ru.cylalio.app.core.model.auth.User;
import ru.cylalio.app.core.model.dto.PasswordChangeDto;
import ru.cylalio.app.core.model.dto.PasswordRecoveryDto;
import ru.cylalio.app.core.network.RestApiStorage;
import ru.cylalio.app.core.service.interfaces.IAuthService;
import ru.cylalio.app.core.storage.Configs;
import ru.cylalio.app.core.util.Mapper;
import ru.cylalio.app.core.util.StorageUtils;
import ru.cylalio.app.core.util.Utils;

public class AuthService implements IAuthService {

    /**
     * Selects whether getProfileDetails answers with sign-in or sign-up messages.
     */
    public enum AuthType {
        LOGIN,
        REGISTER
    }

    Context context;


    /// CHECK UPDATE

    @Override
    public void checkUpdate(final PackageInfo packageInfo, final String storeName) {
        Thread t = new Thread() {
            @Override
            public void run() {
            }
        };

        t.start();
    }


    /// AUTHENTICATION

    @Override
    public void checkLoginAndLaunchActivity(final Context context) {
        // Waits a fixed second on the worker thread, then initialises the database and runs
        // saveToConfigs, both before the login check and in this order.
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    SystemClock.sleep(1000);
                    DBFactory.initManager(context);
                    StorageUtils.me(context).saveToConfigs(context);
                    // A logged-in user has the first-login flag cleared before the main-screen
                    // message is sent; anyone else gets the login-screen message. If anything
                    // throws, neither message is sent.
                    if (AuthService.me().isLoggedIn(context)) {
                        StorageUtils.me(context).setFirstLogin(false, context);
                        Observer.getInstance().send(MessageType.LAUNCH_MAIN_ACTIVITY, "");
                        return;
                    }
                    Observer.getInstance().send(MessageType.LAUNCH_LOGIN_ACTIVITY, "");

                } catch (Exception e) {
                    Utils.handleException(e);
                }
            }
        };
        t.start();
    }

    @Override
    public void checkUpdatingApp(Context context) {
        Thread t = new Thread() {
            @Override
            public void run() {
                try {

                    // The selector picks one span by its position in the page; if nothing matches,
                    // first() returns null, ownText() throws, and the catch reports no update.
                    String newVersion = Jsoup.connect(System.getProperty("cylalio.store.url", "https://play.google.com/store/apps/details") + "?id=" + context.getPackageName() + "&hl=en")
                            .timeout(30000)
                            .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                            .referrer("http://www.google.com")
                            .get()
                            .select("div.hAyfc:nth-child(4) > span:nth-child(2) > div:nth-child(1) > span:nth-child(1)")
                            .first()
                            .ownText();

                    // installed version
                    String currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

                    // Empty text, or the phrase the page shows when builds differ per device,
                    // leaves nothing to compare, so no update is reported.
                    if (!TextUtils.isEmpty(newVersion) && !newVersion.equals("Varies with device")) {

                        // Dots are removed and the digits are read as one number: installed 2.1
                        // and listed 2.3 become 21 and 23, and 21 < 23 reports an update. Text
                        // with letters makes parseFloat throw, which ends in the catch.
                        String currentVersionNumeric = currentVersion.replace(".", "");
                        String newVersionNumeric = newVersion.replace(".", "");

                        float currentVersionValue = Float.parseFloat(currentVersionNumeric);
                        float newVersionValue = Float.parseFloat(newVersionNumeric);

                        if (currentVersionValue < newVersionValue) {
                            Observer.getInstance().send(MessageType.UPDATE_APP_AVAILABLE, "");
                        } else {
                            Observer.getInstance().send(MessageType.UPDATE_APP_NOT_AVAILABLE, "");
                        }
                    } else {
                        Observer.getInstance().send(MessageType.UPDATE_APP_NOT_AVAILABLE, "");
                    }

                } catch (Exception e) {
                    Utils.handleException(e);
                    e.printStackTrace();
                    // Each path through this method ends in exactly one update message, so a
                    // listener always gets an answer.
                    Observer.getInstance().send(MessageType.UPDATE_APP_NOT_AVAILABLE, "");
                }
            }
        };

        t.start();
    }

    @Override
    public void signin(final String email, final String password) {
        Thread t = new Thread() {
            @Override
            public void run() {
                try {

                    // Sends the trimmed email with an MD5 hash of the password, trimmed after
                    // hashing; signup sends its passwords as plain trimmed text.
                    Response <RestResponse<LoginDto>> response = RestApiStorage.me().getApiAuth().signIn(email.trim(), Utils.md5(password).trim()).execute();

                    // On a 401 Retrofit leaves body() null, so the server's message is read from
                    // the raw error body through Mapper.getMessageFromMeta.
                    if (response.code() == 401) {
                        Observer.getInstance().send(MessageType.SIGN_IN_ERROR, Mapper.getMessageFromMeta(response.errorBody().string()));
                        return;
                    }

                    RestResponse <LoginDto> restResponse = response.body();

                    // A meta status of ERROR forwards the server message; data present hands the
                    // LoginDto to getProfileDetails, which sends SIGN_IN_SUCCESS later from its
                    // own thread. A null body or null data falls through to the generic error.
                    if (restResponse != null) {

                        if (restResponse.getMeta().getStatus() == RestResponse.Status.ERROR) {
                            Observer.getInstance().send(MessageType.SIGN_IN_ERROR, restResponse.getMeta().getMessage());
                            return;
                        }

                        if (restResponse.getData() != null) {
                            getProfileDetails(restResponse.getData(), AuthType.LOGIN);
                            return;
                        }
                    }
                    Observer.getInstance().send(MessageType.SIGN_IN_ERROR, "Ошибка. Попробуйте позже");

                } catch (Exception e) {

                    Utils.handleException(e);
                    Observer.getInstance().send(MessageType.SIGN_IN_ERROR, "Ошибка. Попробуйте позже");
                }
            }
        };
        t.start();
    }

    @Override
    public void signup(final String firstName, final String lastName, final String middleName, final String email, final String mobile, final String password, final String reEnterPassword) {
        Thread t = new Thread() {
            @Override
            public void run() {
                try {

                    // Same flow as signin against the signUp endpoint, but every field is only
                    // trimmed, so a null argument throws here and is reported as SIGN_UP_ERROR.
                    Response <RestResponse<LoginDto>> response = RestApiStorage.me().getApiAuth().signUp(firstName.trim(), lastName.trim(), middleName.trim(), email.trim(), mobile.trim(), password.trim(), reEnterPassword.trim()).execute();

                    if (response.code() == 401) {
                        Observer.getInstance().send(MessageType.SIGN_UP_ERROR, Mapper.getMessageFromMeta(response.errorBody().string()));
                        return;
                    }

                    RestResponse <LoginDto> restResponse = response.body();

                    if (restResponse != null) {

                        if (restResponse.getMeta().getStatus() == RestResponse.Status.ERROR) {
                            Observer.getInstance().send(MessageType.SIGN_UP_ERROR, restResponse.getMeta().getMessage());
                            return;
                        }

                        if (restResponse.getData() != null) {
                            // REGISTER makes getProfileDetails answer with sign-up messages.
                            getProfileDetails(restResponse.getData(), AuthType.REGISTER);
                            return;
                        }
                    }

                    Observer.getInstance().send(MessageType.SIGN_UP_ERROR, "Ошибка. Попробуйте позже");

                } catch (Exception e) {

                    Utils.handleException(e);
                    Observer.getInstance().send(MessageType.SIGN_UP_ERROR, "Ошибка. Попробуйте позже");
                }
            }
        };
        t.start();
    }

    @Override
    public void getProfileDetails(final LoginDto loginDto, final AuthType authType) {
        Thread t = new Thread() {
            @Override
            public void run() {

                // a failure is told to the screen that asked: sign-in or sign-up
                final MessageType errorType = authType == AuthType.LOGIN ? MessageType.SIGN_IN_ERROR : MessageType.SIGN_UP_ERROR;
                try {

                    // Uses the key returned by sign-in or sign-up rather than a stored token, and
                    // copies it onto the User so the success payload carries both profile and key.
                    final Call<RestResponse<User>> call = RestApiStorage.me().getApiProfile().get(loginDto.getKey());
                    // The inner catch handles network IOException; anything else, such as a null
                    // body, reaches the outer catch, and both send the same profile error as
                    // errorType.
                    try {

                        RestResponse <User> restResponse = call.execute().body();

                        // ERROR status and missing data are handled alike and forward the server's
                        // meta message.
                        if (restResponse.getMeta().getStatus() == RestResponse.Status.ERROR || restResponse.getData() == null) {
                            Observer.getInstance().send(errorType, restResponse.getMeta().getMessage());
                            return;
                        }

                        User user = restResponse.getData();
                        user.setKey(loginDto.getKey());

                        // Exactly one success message fires for either enum value; a null authType
                        // matches neither check and sends nothing.
                        if (authType == AuthType.REGISTER) Observer.getInstance().send(MessageType.SIGN_UP_SUCCESS, user);
                        if (authType == AuthType.LOGIN) Observer.getInstance().send(MessageType.SIGN_IN_SUCCESS, user);

                    } catch (IOException e) {
                        Utils.handleException(e);
                        Observer.getInstance().send(errorType, "Ошибка при получении профиля");
                    }

                } catch (Exception e) {

                    Utils.handleException(e);
                    Observer.getInstance().send(errorType, "Ошибка при получении профиля");
                }
            }
        };
        t.start();
    }


    /// PROFILE

    @Override
    public void getProfileDetails(final Context context) {
        Thread t = new Thread() {
            @Override
            public void run() {

                try {

                    // Same fetch as the overload above, but it authenticates with the StorageUtils
                    // token, reports PROFILE_DETAILS messages and sends the User as returned, with
                    // no key set here.
                    final Call<RestResponse<User>> call = RestApiStorage.me().getApiProfile().get(StorageUtils.me(context).getToken());
                    try {

                        RestResponse <User> restResponse = call.execute().body();

                        if (restResponse.getMeta().getStatus() == RestResponse.Status.ERROR || restResponse.getData() == null) {
                            Observer.getInstance().send(MessageType.PROFILE_DETAILS_ERROR, restResponse.getMeta().getMessage());
                            return;
                        }

                        Observer.getInstance().send(MessageType.PROFILE_DETAILS_SUCCESS, restResponse.getData());

                    } catch (IOException e) {
                        Utils.handleException(e);
                        Observer.getInstance().send(MessageType.PROFILE_DETAILS_ERROR, "Ошибка при получении профиля");
                    }

                } catch (Exception e) {

                    Utils.handleException(e);
                    Observer.getInstance().send(MessageType.PROFILE_DETAILS_ERROR, "Ошибка при получении профиля");
                }
            }
        };
        t.start();
    }


    @Override
    public void updateProfileDetails(final String firstName, final String lastName, final String middleName, final String email, final String mobile, final String otherContact, final Integer sex, final String accountType, final boolean isAgree, final String dob, final City city) {
        Thread t = new Thread() {
            @Override
            public void run() {

                try {

                    // The User carries the Configs token as its key and the Configs user id in its
                    // details; each null string becomes empty and a null sex becomes 0, so every
                    // field is sent.
                    User user = new User();
                    user.setKey(Configs.me().getToken()); // текущий токен

                    // UserDetails is an inner class and needs an enclosing User; the one created
                    // here only serves that purpose and is not the user that is sent.
                    User.UserDetails userDetails = new User().new UserDetails();
                    userDetails.setId(Configs.me().getLong(Configs.ConfigParameters.USER_ID)); // текущий id из Configs
                    userDetails.setFirstname(firstName != null ? firstName.trim() : "");
                    userDetails.setLastname(lastName != null ? lastName.trim() : "");
                    userDetails.setPatronymic(middleName != null ? middleName.trim() : "");
                    userDetails.setEmail(email != null ? email.trim() : "");
                    userDetails.setPhone(mobile != null ? mobile.trim() : "");
                    userDetails.setOtherContact(otherContact != null ? otherContact.trim() : "");
                    userDetails.setSex(sex != null ? sex : 0);

                    int accountTypeIndex = 0;
                    // Maps the account-type label to index 0, 1 or 2, the inverse of
                    // determineAccountTypeNameById; an unknown label falls back to 0. A null
                    // accountType makes the string switch throw, which is reported as
                    // PROFILE_UPDATE_ERROR.
                    switch (accountType) {
                        case "Физическое лицо": accountTypeIndex = 0; break;
                        case "Юридическое лицо": accountTypeIndex = 1; break;
                        case "И.П.": accountTypeIndex = 2; break;
                        default: accountTypeIndex = 0;
                    }

                    userDetails.setType(accountTypeIndex);
                    // isAgree is sent as a 1 or 0 flag.
                    userDetails.setMailing(isAgree ? 1 : 0);
                    userDetails.setDob(dob != null ? dob : "");

                    // Without a chosen city the stored USER_CITY_ID is sent, so the current city
                    // is kept rather than cleared.
                    if (city != null) {
                        userDetails.setCityId(city.getId());
                    } else {
                        userDetails.setCityId(Configs.me().getLong(Configs.ConfigParameters.USER_CITY_ID));
                    }

                    user.setProfile(userDetails);

                    final Call<RestResponse<User>> call = RestApiStorage.me().getApiProfile().updateProfile(user, Configs.me().getToken());

                    try {

                        Response<RestResponse<User>> response = call.execute();

                        // Only a 501 reads its message from the raw error body; other error codes
                        // leave body() null, the getMeta call below throws, and the outer catch
                        // reports the generic update error.
                        if (response.code() == 501) {
                            Observer.getInstance().send(MessageType.PROFILE_UPDATE_ERROR, Mapper.getMessageFromMeta(response.errorBody().string()));
                            return;
                        }

                        RestResponse <User> restResponse = response.body();

                        if (restResponse.getMeta().getStatus() == RestResponse.Status.ERROR || restResponse.getData() == null) {
                            Observer.getInstance().send(MessageType.PROFILE_UPDATE_ERROR, restResponse.getMeta().getMessage());
                            return;
                        }

                        Observer.getInstance().send(MessageType.PROFILE_UPDATE_SUCCESS, restResponse.getData());

                    } catch (IOException e) {
                        Utils.handleException(e);
                        Observer.getInstance().send(MessageType.PROFILE_UPDATE_ERROR, "Ошибка при обновлении профиля");
                    }

                } catch (Exception e) {

                    Utils.handleException(e);
                    Observer.getInstance().send(MessageType.PROFILE_UPDATE_ERROR, "Ошибка при обновлении профиля");
                }
            }
        };
        t.start();
    }

    @Override
    public void changePassword(final String password, final String newPassword, final String confirmPassword) {
        Thread t = new Thread() {
            @Override
            public void run() {

                try {

                    // Checks before any request that the new password and its confirmation match
                    // after trimming; a null in either counts as a mismatch.
                    if (newPassword == null || confirmPassword == null || !newPassword.trim().equals(confirmPassword.trim())) {
                        Observer.getInstance().send(MessageType.PROFILE_PASSWORD_CHANGE_ERROR, "Введённые пароли не совпадают");
                        return;
                    }

                    PasswordChangeDto passwordChangeDto = new PasswordChangeDto();

                    // Details is an inner class, so a throwaway PasswordChangeDto encloses it;
                    // passwordChangeDto is the one that is sent.
                    PasswordChangeDto.Details details = new PasswordChangeDto().new Details();
                    // A null old password is sent as an empty string.
                    details.setOldPassword(password != null ? password.trim() : "");
                    details.setVerifyPassword(confirmPassword.trim());
                    details.setPassword(newPassword.trim());

                    passwordChangeDto.setNewPasswordDetails(details);

                    final Call<RestResponse<String>> call = RestApiStorage.me().getApiProfile().changePassword(passwordChangeDto, Configs.me().getToken());

                    try {

                        RestResponse <String> restResponse = call.execute().body();

                        // A null body or missing meta is checked here before meta is read; on
                        // success the server's meta message, not the data, becomes the payload.
                        if (restResponse == null || restResponse.getMeta() == null) {
                            Observer.getInstance().send(MessageType.PROFILE_PASSWORD_CHANGE_ERROR, "Ошибка при смене пароля");
                            return;
                        }

                        if (restResponse.getMeta().getStatus() == RestResponse.Status.ERROR) {
                            Observer.getInstance().send(MessageType.PROFILE_PASSWORD_CHANGE_ERROR, restResponse.getMeta().getMessage());
                            return;
                        }

                        Observer.getInstance().send(MessageType.PROFILE_PASSWORD_CHANGE_SUCCESS, restResponse.getMeta().getMessage());

                    } catch (IOException e) {
                        Utils.handleException(e);
                        Observer.getInstance().send(MessageType.PROFILE_PASSWORD_CHANGE_ERROR, "Ошибка при смене пароля");
                    }

                } catch (Exception e) {
                    Utils.handleException(e);
                    Observer.getInstance().send(MessageType.PROFILE_PASSWORD_CHANGE_ERROR, "Ошибка при смене пароля");
                }
            }
        };
        t.start();
    }

    @Override
    public void resetPassword(final String loginOrEMail) {
        Thread t = new Thread() {
            @Override
            public void run() {

                try {

                    // A null or blank login is rejected before any request is made.
                    if (loginOrEMail == null || loginOrEMail.trim().isEmpty()) {
                        Observer.getInstance().send(MessageType.PASSWORD_RESET_ERROR, "Введите логин или E-Mail");
                        return;
                    }

                    PasswordRecoveryDto passwordRecoveryDto = new PasswordRecoveryDto();

                    PasswordRecoveryDto.Details recoveryDetails = new PasswordRecoveryDto().new Details();
                    recoveryDetails.setLoginOrEmail(loginOrEMail.trim());
                    passwordRecoveryDto.setRecoveryPasswordDetails(recoveryDetails);

                    final Call<RestResponse<PasswordRecoveryDto>> call = RestApiStorage.me().getApiAuth().resetPassword(passwordRecoveryDto);

                    try {

                        RestResponse <PasswordRecoveryDto> restResponse = call.execute().body();

                        // Success needs data in the answer, and its message becomes the payload; a
                        // null body or null data is reported as a wrong login or e-mail.
                        if (restResponse == null || restResponse.getData() == null) {
                            Observer.getInstance().send(MessageType.PASSWORD_RESET_ERROR, "Вы ввели неверный логин или E-Mail");
                            return;
                        }

                        Observer.getInstance().send(MessageType.PASSWORD_RESET_SUCCESS, restResponse.getData().getMessage());

                    } catch (IOException e) {
                        Utils.handleException(e);
                        Observer.getInstance().send(MessageType.PASSWORD_RESET_ERROR, "Ошибка при сбросе пароля");
                    }

                } catch (Exception e) {
                    Utils.handleException(e);
                    Observer.getInstance().send(MessageType.PASSWORD_RESET_ERROR, "Ошибка при сбросе пароля");
                }
            }
        };
        t.start();
    }

    /**
     * Inverse of the label switch in updateProfileDetails: 0, 1 and 2 map back to the three
     * labels, and any other id gives an empty string.
     */
    public static String determineAccountTypeNameById(int id) {
        if (id == 0) return "Физическое лицо";
        if (id == 1) return "Юридическое лицо";
        if (id == 2) return "И.П.";
        return "";
    }

    @Override
    public boolean isLoggedIn(Context context) {
        // Runs on the calling thread and returns directly, unlike the flows above;
        // checkLoginAndLaunchActivity calls it from its worker thread.
        return StorageUtils.me(context).isLoggedIn(context);
    }


    /// SINGLETON

    private static AuthService me;

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static AuthService me() {
        if (me == null) me = new AuthService();
        return me;
    }
}
