/*
 * Shows the signed-in user's profile screen: on view creation it binds the views, shows a progress
 * dialog and asks AuthService for profile details, then wires the navigation and logout clicks and
 * registers its OttoHandler through AppFragment. The answer comes back as bus messages.
 * PROFILE_DETAILS_SUCCESS fills every field through refreshScreen and stores the user through
 * StorageUtils, while PROFILE_DETAILS_ERROR shows the message as a toast, and both close the
 * progress dialog. Navigation clicks change the app-wide FragmentState through AppState, and
 * logout clears the stored user and starts SplashActivity.
 */
package ru.cylalio.app.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import ru.cylalio.app.AppState;
import ru.cylalio.app.AppState.AppStateEvent;
import ru.cylalio.app.FragmentState;
import ru.cylalio.app.R;
import ru.cylalio.app.activity.SplashActivity;
import ru.cylalio.app.core.MessageType;
import ru.cylalio.app.core.model.auth.User;
import ru.cylalio.app.core.model.auth.User.UserDetails;
import ru.cylalio.app.core.otto.AbstractOttoHandler;
import ru.cylalio.app.core.otto.Subscribe;
import ru.cylalio.app.core.service.AuthService;
import ru.cylalio.app.core.util.StorageUtils;
import ru.cylalio.app.listener.OnSingleClickListener;
import ru.cylalio.app.util.Utils;

public class AccountFragment extends AppFragment {

    private View view;
    private Context context;
    private ProgressDialog progressDialog;
    private TextView tvUserName, tvSex, tvCity, tvProfileType, tvEmail, tvPhone, tvChange, tvSeeFavorite,
            tvSumBalance, tvSumBonus, tvOrdersCount, tvOrdersSum, tvWishCount, tvWishSum,
            tvGoToOrders, tvOperationHistory;

    private ConstraintLayout userInfoLayout;

    private Button loginLogoutBtn, myOrdersBtn;

    private Toolbar toolbar;


    private boolean mAlreadyLoaded = false;

    private OttoHandler ottoHandler = new OttoHandler();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_account, null);
        context = getActivity();

        // Order matters: init must bind every widget and build the progress dialog before setData
        // shows it and before decorate and setListeners touch the toolbar and text views.
        init();
        setData();
        decorate();
        setListeners();
        setHandlers();

        return view;
    }

    /** Инициализация UI компонентов */
    private void init() {
        progressDialog = Utils.generateProgressDialog(getActivity(), false);
        userInfoLayout = view.findViewById(R.id.account_user_info);
        tvUserName = view.findViewById(R.id.account_name);
        tvSex = view.findViewById(R.id.account_sex);
        tvCity = view.findViewById(R.id.account_city);
        tvProfileType = view.findViewById(R.id.account_profile_type);
        tvEmail = view.findViewById(R.id.account_email);
        tvPhone = view.findViewById(R.id.account_phone);
        tvChange = view.findViewById(R.id.tvChange);
        tvSeeFavorite = view.findViewById(R.id.tv_see_favorite);
        tvSumBalance = view.findViewById(R.id.tv_sum_balance);
        tvSumBonus = view.findViewById(R.id.tv_sum_bonus);
        tvOrdersCount = view.findViewById(R.id.tv_orders_count);
        tvOrdersSum = view.findViewById(R.id.tv_orders_sum);
        tvWishCount = view.findViewById(R.id.tv_wish_count);
        tvWishSum = view.findViewById(R.id.tv_wish_sum);
        tvGoToOrders = view.findViewById(R.id.tv_go_to_orders);
        tvOperationHistory = view.findViewById(R.id.tv_history_operation);
        loginLogoutBtn = view.findViewById(R.id.account_login_logout_btn);

        //toolbar
        toolbar = view.findViewById(R.id.toolbar);
    }

    /** Получение данных */
    private void setData() {
        // The dialog stays up until OttoHandler receives a success or error message for this
        // request.
        progressDialog.show();
        AuthService.me().getProfileDetails(requireContext());
    }

    private void decorate() {
        initToolbar();
    }

    private void initToolbar() {

        toolbar.setTitle(R.string.title_my_profile);

        toolbar.setNavigationIcon(R.drawable.back_arrow);


        // The back arrow behaves like the system back key by calling the host activity's
        // onBackPressed.
        toolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());
    }

    /** Установка Listeners */
    private void setListeners() {
        view.findViewById(R.id.account_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each navigation click hands an AppStateEvent carrying the target FragmentState
                // to the AppState singleton instead of replacing fragments here.
                AppState.me().setState(new AppStateEvent(getActivity(), FragmentState.USER_SETTINGS));
            }
        });

        tvGoToOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppState.me().setState(new AppStateEvent(getActivity(), FragmentState.USER_ORDERS));
            }
        });

        tvSeeFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppState.me().setState(new AppStateEvent(getActivity(), FragmentState.WISH_DETAILS));
            }
        });

        // The operation-history link opens the same USER_ORDERS state as the orders link above.
        tvOperationHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppState.me().setState(new AppStateEvent(getActivity(), FragmentState.USER_ORDERS));
            }
        });

        tvChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppState.me().setState(new AppStateEvent(getActivity(), FragmentState.ACCOUNT_SETTINGS));
            }
        });



        loginLogoutBtn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Logout asks for confirmation first; the negative button has no listener, so
                // choosing it only closes the dialog.
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.Account_logout)
                        .setMessage(R.string.Account_logout_message)
                        .setIcon(R.drawable.question_icon)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The stored current user is cleared before SplashActivity starts;
                                // this fragment's activity is not finished here.
                                StorageUtils.me(requireContext()).clearCurrentUser(getActivity());
                                startActivity(new Intent(getActivity(), SplashActivity.class));
                            }
                        }).setNegativeButton(android.R.string.no, null).show();
            }
        });

    }

    /** Установка перехватчиков событий Otto */
    private void setHandlers() {
        // Registers the handler with the bus through AppFragment, which re-registers it in
        // onResume and unregisters it in onDestroy.
        setOttoHandler(ottoHandler);
    }

    /**
     * Fills the profile views from user; a null user switches the button to the log-in label and
     * hides the whole info block, leaving the old texts in place.
     */
    private void refreshScreen(User user) {
        if (user != null) {
            loginLogoutBtn.setText(getString(R.string.Log_out));
            userInfoLayout.setVisibility(View.VISIBLE);
            UserDetails profile = user.getProfile();

            // Each name part goes on its own line, and the second and third lines start with a
            // space; a null part becomes empty, so first name Ivan, null last name and patronymic
            // P give "Ivan\n \n P".
            String name = String.format("%s\n %s\n %s",
                    profile.getFirstname() != null ? profile.getFirstname() : ""  ,
                    profile.getLastname() != null ? profile.getLastname() : "",
                    profile.getPatronymic() != null ? profile.getPatronymic() :"");
            tvUserName.setText(name);


            // Only the codes 1 and 2 pick one of the two fixed labels; any other code leaves the
            // field blank.
            String sex = "";
            if(profile.getSex() == 1)
                sex = "Мужской";
            if(profile.getSex() == 2)
                sex = "Женский";
            tvSex.setText(sex);

            tvCity.setText(profile.getCity());

            // The profile type is used as an index into the type list, so it must be non-null and
            // within range: a null Integer fails on unboxing and an out-of-range value throws,
            // while type 1 with a two-entry list shows the second entry.
            String[] typeList = profile.getTypeList();
            Integer typeProfile = profile.getType();
            String typeName = typeList[typeProfile];
            tvProfileType.setText(typeName);
            tvEmail.setText(profile.getEmail());
            tvPhone.setText(profile.getPhone());


            // Money amounts get the currency suffix and the bonus sum gets the points suffix,
            // added by string concatenation.
            tvSumBalance.setText(profile.getBalance()+" руб");
            tvSumBonus.setText(profile.getBonusSum()+" баллов");

            // Appending an empty string turns a numeric count into text, so setText shows the
            // number instead of treating it as a resource id.
            tvOrdersCount.setText(profile.getOrdersCount()+"");
            tvOrdersSum.setText(profile.getOrdersSum()+" руб");

            tvWishCount.setText(profile.getWishCount()+"");
            tvWishSum.setText(profile.getWishSum()+" руб");

        } else {
            loginLogoutBtn.setText(getString(R.string.Log_in));
            userInfoLayout.setVisibility(View.GONE);

        }
    }

    private class OttoHandler extends AbstractOttoHandler {

        @Subscribe(MessageType.PROFILE_DETAILS_SUCCESS)
        public void getProfileDetailsSuccess(User user) {

            // refreshScreen accepts null, so a success message without a user hides the info block
            // instead of failing here.
            refreshScreen(user);
            //текущий пользователь
            StorageUtils.me(requireContext()).saveUser(user, false, context);

            if (progressDialog != null)
                progressDialog.cancel();

        }

        @Subscribe(MessageType.PROFILE_DETAILS_ERROR)
        public void getProfileDetailsError(String errorMessage) {
            // The message is shown as a short toast, and the fields keep whatever they showed
            // before.
            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            if (progressDialog != null)
                progressDialog.cancel();
        }

        @Subscribe(MessageType.RETROFIT_ERROR)
        public void retrofitError(Throwable throwable) {
        }
    }
}
