/*
 * Jackson model of the signed-in user: the top level holds the session token and a nested
 * UserDetails profile. The profile carries editable contact and identity fields with setters, plus
 * account figures that have getters only. Keys the classes do not declare are skipped on reading
 * at both levels.
 */
package ru.cylalio.app.core.model.auth;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The signed-in user: the token under "key" and the profile under "profile". The same shape is
 * read from and sent to /api-profile.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User {
    private String key;

    /**
     * Stays null when the answer has no profile object.
     */
    private User.UserDetails profile;

    public String getKey() {
        return key;
    }

    /**
     * Replaces the token on this object only.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public User.UserDetails getProfile() {
        return profile;
    }

    /**
     * The profile object is kept by reference, so later setter calls on it show through this User.
     */
    public void setProfile(User.UserDetails profile) {
        this.profile = profile;
    }

    /**
     * The balance, bonus, order and wish figures are only read, never sent back changed.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public class UserDetails {
        /**
         * The boxed fields here stay null when their key is absent, unlike mailing, which is a
         * primitive int and is left at 0.
         */
        private Long id;
        private String email;
        private String firstname;
        private String lastname;
        private String patronymic;
        private String phone;
        /**
         * 1 male, 2 female.
         */
        private Integer sex;
        /**
         * Date of birth as yyyy-MM-dd.
         */
        private String dob;
        /**
         * Index of the account type in typeList.
         */
        private Integer type;
        /**
         * Labels of the account types; with typeList ["A", "B"], a type of 1 picks "B".
         */
        private String[] typeList;
        private String passport;
        /**
         * cityId and city are held separately, and setting one does not change the other.
         */
        private Long cityId;
        private String city;
        /**
         * 1 when the user agreed to the mailing, else 0.
         */
        private int mailing;
        private String otherContact;
        /**
         * Amounts are Double and counts Integer, each null when the server leaves it out.
         */
        private Double balance;
        private Integer bonus;
        private Double bonusSum;
        private Integer ordersCount;
        private Double ordersSum;
        private Integer wishCount;
        private Double wishSum;

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getFirstname() {
            return firstname;
        }

        public void setFirstname(String firstname) {
            this.firstname = firstname;
        }

        public String getLastname() {
            return lastname;
        }

        public void setLastname(String lastname) {
            this.lastname = lastname;
        }

        public String getPatronymic() {
            return patronymic;
        }

        public void setPatronymic(String patronymic) {
            this.patronymic = patronymic;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public Integer getSex() {
            return sex;
        }

        /**
         * No check here limits the value to 1 or 2, and null is accepted.
         */
        public void setSex(Integer sex) {
            this.sex = sex;
        }

        public String getDob() {
            return dob;
        }

        /**
         * Stored as text with no format check, so the caller supplies yyyy-MM-dd.
         */
        public void setDob(String dob) {
            this.dob = dob;
        }

        /**
         * Returns the index into typeList, not a label.
         */
        public Integer getType() {
            return type;
        }

        public void setType(Integer type) {
            this.type = type;
        }

        public String[] getTypeList() {
            return typeList;
        }

        /**
         * The array is stored as given, not copied.
         */
        public void setTypeList(String[] typeList) {
            this.typeList = typeList;
        }

        public String getPassport() {
            return passport;
        }

        public void setPassport(String passport) {
            this.passport = passport;
        }

        public Long getCityId() {
            return cityId;
        }

        public void setCityId(Long cityId) {
            this.cityId = cityId;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public int getMailing() {
            return mailing;
        }

        /**
         * Any int is accepted here; the field's own rule is 1 for agreed and 0 otherwise.
         */
        public void setMailing(int mailing) {
            this.mailing = mailing;
        }

        public String getOtherContact() {
            return otherContact;
        }

        public void setOtherContact(String otherContact) {
            this.otherContact = otherContact;
        }

        public Double getBalance() {
            return balance;
        }

        public Integer getBonus() {
            return bonus;
        }

        public Double getBonusSum() {
            return bonusSum;
        }

        public Integer getOrdersCount() {
            return ordersCount;
        }

        public Double getOrdersSum() {
            return ordersSum;
        }

        public Integer getWishCount() {
            return wishCount;
        }

        public Double getWishSum() {
            return wishSum;
        }
    }
}
