/*
 * Builds the JSON body for a password change. The caller creates a Details from a
 * PasswordChangeDto instance, sets the old password and the new one twice, then passes it to
 * setNewPasswordDetails. There are no getters, so the object is only written out.
 */
package ru.cylalio.app.core.model.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Request body of a password change: {"ChangePasswordForm": {"oldPassword", "password",
 * "verifyPassword"}}.
 */
public class PasswordChangeDto {
    @JsonProperty("ChangePasswordForm")
    private PasswordChangeDto.Details newPasswordDetails;

    public void setNewPasswordDetails(PasswordChangeDto.Details newPasswordDetails) {
        this.newPasswordDetails = newPasswordDetails;
    }

    /**
     * Inner, not static: it must be created as outerDto.new Details().
     */
    public class Details {
        @JsonProperty("oldPassword")
        private String oldPassword;

        @JsonProperty("password")
        private String password;

        /**
         * Holds the repeated new password, for the server to compare with password.
         */
        @JsonProperty("verifyPassword")
        private String verifyPassword;

        public void setOldPassword(String oldPassword) {
            this.oldPassword = oldPassword;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setVerifyPassword(String verifyPassword) {
            this.verifyPassword = verifyPassword;
        }
    }
}
