/*
 * Shows the profile menu screen with the user's name, balance, bonus points and a list of menu
 * entries. On view creation it shows a progress bar and asks AuthService for profile details. The
 * bus handler, attached between onResume and onPause, receives the result, fills the header and
 * menu list, then hides the progress. Menu taps become FragmentState changes on AppState, and
 * informational entries carry a Page with a fixed id. Logout asks for confirmation, clears the
 * stored user and opens SplashActivity.
 */
package ru.cylalio.app.fragment

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import ru.cylalio.app.AppState
import ru.cylalio.app.AppState.AppStateEvent
import ru.cylalio.app.FragmentState
import ru.cylalio.app.R
import ru.cylalio.app.activity.SplashActivity
import ru.cylalio.app.activity.main.MainActivity
import ru.cylalio.app.adapter.NewMenuAdapter
import ru.cylalio.app.core.MessageType
import ru.cylalio.app.core.Observer
import ru.cylalio.app.core.model.Page
import ru.cylalio.app.core.model.auth.User
import ru.cylalio.app.core.otto.AbstractOttoHandler
import ru.cylalio.app.core.otto.Subscribe
import ru.cylalio.app.core.service.AuthService
import ru.cylalio.app.core.storage.Configs
import ru.cylalio.app.core.util.StorageUtils
import ru.cylalio.app.util.setOnSingleClickListener
import ru.cylalio.app.util.showIf

class MenuFragment : MainAppFragment() {

    /**
     * Built on first access in initView and given onClickMenuItem as the callback for row taps.
     */
    private val adapter by lazy { NewMenuAdapter(::onClickMenuItem) }
    /**
     * Kept as one field so the same instance is passed to both register and unregister.
     */
    private val ottoHandler = OttoHandler()

    override fun getToolbar(): Toolbar =
        requireView().findViewById(R.id.toolbar)

    //region fragment life
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Stored in parentView, which is declared in the superclass, and returned as the
        // fragment's view.
        parentView = inflater.inflate(R.layout.fragment_menu, null)

        return parentView
    }

    override fun onResume() {
        super.onResume()
        // Paired with the unregister in onPause, so the handler is attached to the bus only across
        // the resumed period.
        Observer.getInstance().register(ottoHandler)
    }

    override fun onPause() {
        super.onPause()
        Observer.getInstance().unregister(ottoHandler)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
        setListeners()
        // The progress bar stays visible until the handler gets PROFILE_DETAILS_SUCCESS or
        // RETROFIT_ERROR, both of which hide it.
        showProgress()

        // The result is not returned here; it comes back later as a bus event to OttoHandler.
        AuthService.me().getProfileDetails(requireContext())
    }
    //endregion

    //region init
    private fun initView() {
        getToolbar().setTitle(R.string.title_my_profile)

        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = adapter

        requireView().findViewById<ImageView>(R.id.btn_account).setOnSingleClickListener(::onClickProfile)
        requireView().findViewById<ImageView>(R.id.img_chat).setOnSingleClickListener(::onClickChat)
    }

    private fun setListeners() {
        requireView().findViewById<View>(R.id.btn_logout).setOnSingleClickListener(::onClickLogOut)
    }
    //endregion

    //region update
    private fun updateChatCount(count: Int) {
    }

    /**
     * The name comes from Configs, not from the user argument. Balance, bonus and the menu list
     * are filled only when a user is passed.
     */
    private fun updateUser(user: User?) {
        if (StorageUtils.me(requireContext()).isLoggedIn(activity)) {
            requireView().findViewById<TextView>(R.id.tv_name).text = String.format(
                "%s %s",
                Configs.me().getString(Configs.ConfigParameters.USER_FIRST_NAME),
                Configs.me().getString(Configs.ConfigParameters.USER_LAST_NAME)
            )

            // A non-null user must carry a profile, because the !! throws if getProfile returns
            // null.
            if (user != null) user.getProfile()!!.run {
                requireView().findViewById<TextView>(R.id.tv_sum_balans).run {
                    // The value is converted to Double before printing, so a balance of 150 is
                    // shown as "150.0 руб".
                    text = balance.toDouble().toString() + " руб"
                }
                requireView().findViewById<TextView>(R.id.tv_sum_bonus).run {
                    text = bonusSum.toDouble().toString() + " баллов"
                }

                // The counts go through toInt before becoming text, which drops any fraction: 3.0
                // orders becomes "3" in the first entry's description.
                adapter.setData(getMenuItems(ordersCount.toInt().toString(), wishCount.toInt().toString()))
            }
        } else {
            // When logged out, only the name field changes, and the balance, bonus and list keep
            // whatever they showed before.
            requireView().findViewById<TextView>(R.id.tv_name).text = "Войти в аккаунт"
        }
    }
    //endregion

    // region menu

    private fun getMenuItems(ordersCount: String, wishCount: String): MutableList<MenuItem> {
        // Builds ten entries in a fixed display order. Only the first two descriptions include
        // live counts, and the rest are constant text.
        return mutableListOf<MenuItem>().apply {
            add(MenuItem(MenuType.USER_ORDERS, R.drawable.ic_my_orders, "История заказов", false, description="у вас есть $ordersCount текущих заказа"))
            add(MenuItem(MenuType.WISH_DETAILS, R.drawable.ic_favourites, "Избранные товары", false, description="вы добавили $wishCount товаров в избранное"))
            add(MenuItem(MenuType.FAQ, R.drawable.ic_question_answer, "Вопросы и ответы", false, description="частые вопросы"))
            add(MenuItem(MenuType.PAYMENT, R.drawable.ic_payment, "Оплата", false, description="способы оплаты, валюта и порядок оплаты"))
            add(MenuItem(MenuType.CERTIFICATES, R.drawable.ic_documents, "Документы", false, description="Сертификаты ТР ТС"))
            add(MenuItem(MenuType.DIMENSIONAL_GRID, R.drawable.ic_documents, "Размерная сетка", false, description="Размерная сетка"))
            add(MenuItem(MenuType.SHIPPING,  R.drawable.ic_delivery, title="Доставка", description="условия доставки"))
            add(MenuItem(MenuType.PLACE_ORDER, R.drawable.ic_delivery, title="Как заказать", description="как заказать"))
            add(MenuItem(MenuType.FEEDBACK, R.drawable.ic_about_us, title="Обратная связь", description="наши контакты"))
            add(MenuItem(MenuType.ABOUT, R.drawable.ic_about_us, title="О нас", description="о компании "))
        }
    }

    /**
     * Row model for NewMenuAdapter. The type holds one of the MenuType values, which
     * onClickMenuItem uses to choose the navigation target.
     */
    data class MenuItem(
        @MenuType
        val type: Int,
        val icon: Int? = null,
        val title: String,
        val isDisabled: Boolean = false,
        var notificationCount: Int = 0,
        val description: String = "",
    )

    /**
     * Used as a marker on MenuItem.type. The companion holds the ten integer codes, from 1 to 10,
     * that the click handler compares against.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class MenuType {
        companion object {
            var ABOUT = 1
            var FEEDBACK = 2
            var PLACE_ORDER = 3
            var SHIPPING = 4
            var PAYMENT = 5
            var FAQ = 6
            var DIMENSIONAL_GRID = 7
            var CERTIFICATES = 8
            var USER_ORDERS = 9
            var WISH_DETAILS = 10
        }
    }

    internal fun onClickMenuItem(item: MenuItem) {
        // FAQ is handled first with its own fragment state and needs no Page.
        if (item.type == MenuType.FAQ) {
            AppState.me().setState(AppStateEvent(activity, FragmentState.FAQ))
            return
        }

        // The page starts with id 0 and the entry's title; the when below replaces the id for the
        // informational types.
        val page = Page().apply {
            this.title = item.title
            this.id = 0
        }

        // Orders and wishlist open their own fragment states, and every other type goes to the
        // generic info page.
        if (item.type == MenuType.USER_ORDERS || item.type == MenuType.WISH_DETAILS) {
            if (item.type == MenuType.USER_ORDERS)
                AppState.me().setState(AppStateEvent(activity, FragmentState.USER_ORDERS))
            else if (item.type == MenuType.WISH_DETAILS)
                AppState.me().setState(AppStateEvent(activity, FragmentState.WISH_DETAILS))
        } else {
            when (item.type) {
                // Each informational type maps to a fixed page id; for example PAYMENT gives 176.
                // A type with no branch here keeps id 0.
                MenuType.FEEDBACK -> page.id = 173
                MenuType.PLACE_ORDER -> page.id = 174
                MenuType.ABOUT -> page.id = 172
                MenuType.CERTIFICATES -> page.id = 178
                MenuType.DIMENSIONAL_GRID -> page.id = 177
                MenuType.PAYMENT -> page.id = 176
                MenuType.SHIPPING -> page.id = 175
            }

            // The Page travels inside the event, so the info page fragment gets both the title and
            // the id.
            AppState.me().setState(AppStateEvent(activity, FragmentState.INFO_PAGE, page))
        }
    }
    // endregion

    private fun onClickProfile() {
        // Compares by identity and skips the state change if the account screen is already
        // current.
        if (AppState.me().getCurrentFragmentState() !== FragmentState.ACCOUNT_DETAILS) {
            AppState.me().setState(AppStateEvent(activity, FragmentState.ACCOUNT_DETAILS))
        }
    }

    private fun onClickChat() {
        // Same guard as onClickProfile, so tapping the chat icon while already in chat does
        // nothing.
        if (AppState.me().getCurrentFragmentState() !== FragmentState.CHAT) {
            AppState.me().setState(AppStateEvent(activity, FragmentState.CHAT))
        }
    }

    private fun onClickLogOut() {
        // The positive button clears the stored user, then starts SplashActivity. The negative
        // button just closes the dialog.
        AlertDialog.Builder(activity)
            .setTitle(R.string.Account_logout)
            .setMessage(R.string.Account_logout_message)
            .setIcon(R.drawable.question_icon)
            .setPositiveButton(android.R.string.yes) { _, _ ->
                // очищаем данные из хранилища
                StorageUtils.me(requireContext()).clearCurrentUser(activity)

                val intent = Intent(activity, SplashActivity::class.java)

                startActivity(intent)
            }
            .setNegativeButton(android.R.string.no, null)
            .show()
    }

    private fun showProgress() {
        // The same ProgressBar is toggled by hideProgress when a response or an error arrives.
        requireView().findViewById<ProgressBar>(R.id.drawer_progress).showIf(true)
    }

    private fun hideProgress() {
        requireView().findViewById<ProgressBar>(R.id.drawer_progress).showIf(false)
    }

    private inner class OttoHandler : AbstractOttoHandler() {

        // region авторизация

        @Subscribe(MessageType.PROFILE_DETAILS_SUCCESS)
        fun getProfileDetailsSuccess(user: User?) {
            updateUser(user)

            hideProgress()
        }
        // endregion

        // region чат

        @Subscribe(MessageType.CHAT_NOTIFICATION_UPDATE)
        fun updateChatNotificationCount(count: Int?) {
            // Assumes the host is MainActivity. While the chat fragment is current, the count is
            // reset to 0 and the method returns before reaching hideProgress.
            if ((activity as MainActivity).getCurrentFragment() is JivoSiteFragment) {
                updateChatCount(0)
                return
            } else
                updateChatCount(count ?: 0)

            hideProgress()
        }
        // endregion

        // при ошибке скрываем прогресс
        @Subscribe(MessageType.RETROFIT_ERROR)
        fun retrofitError(t: Throwable?) {
            // Any request error posted on the bus hides the progress, so the spinner does not stay
            // up after a failed profile request.
            hideProgress()
        }
    }
}
