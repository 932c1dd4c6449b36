package ru.cylalio.app;

/**
 * The screens AppState can open. AppState maps each one to its fragment.
 */
public enum FragmentState {
    AUTH_SIGN_IN,
    AUTH_SIGN_UP,
    AUTH_RESTORE_PASSWORD,
    DASHBOARD_OVERVIEW,
    PRODUCT_CATEGORY,
    LEADERS_CATEGORY,
    SEARCH_DASHBOARD,
    PRODUCT_DETAILS,
    CART_DETAILS,
    ORDER_CREATE,
    PAYMENT_PAGE,
    PAYMENT_RESULT,
    USER_ORDERS,
    ORDER_DETAILS,
    WISH_DETAILS,
    ACCOUNT_DETAILS,
    ACCOUNT_SETTINGS,
    USER_SETTINGS,
    COLLECTIONS,
    ACTIONS,
    FAQ,
    INFO_PAGE,
    NEWS_DETAILS,
    CHAT
}
