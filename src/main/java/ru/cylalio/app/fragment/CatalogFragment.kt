/*
 * Shows the shop's categories in a three-column staggered grid and lets the user drill into
 * categories that have children through a sliding submenu list. Leaf categories, static menu
 * entries and search hand off to other screens through AppState.me().setState. Data comes over an
 * event bus: showProgress(true) asks CategoryService and AuthService for content, and the inner
 * OttoHandler, registered in onResume and unregistered in onDestroyView, receives the category
 * list or errors and fills the grid. The views looked up in onCreateView must exist before
 * onActivityCreated runs prepareRecycler and the first showProgress, because both dereference them
 * with !!. The back handling, the animations and the event callbacks all share the fields
 * isLoading, currentCategory and oldCategory.
 */
package ru.cylalio.app.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import ru.cylalio.app.AppState
import ru.cylalio.app.FragmentState
import ru.cylalio.app.R
import ru.cylalio.app.activity.main.MainActivity
import ru.cylalio.app.adapter.CatalogRecyclerAdapter
import ru.cylalio.app.adapter.DrawerSubmenuRecyclerAdapter
import ru.cylalio.app.adapter.SearchHintAdapter
import ru.cylalio.app.core.MessageType
import ru.cylalio.app.core.Observer
import ru.cylalio.app.core.model.Collection
import ru.cylalio.app.core.model.MenuItem
import ru.cylalio.app.core.model.SearchHintItem
import ru.cylalio.app.core.model.category.Category
import ru.cylalio.app.core.otto.AbstractOttoHandler
import ru.cylalio.app.core.otto.Subscribe
import ru.cylalio.app.core.service.AuthService
import ru.cylalio.app.core.service.CategoryService
import ru.cylalio.app.core.util.Utils
import ru.cylalio.app.listener.OnSingleClickListener
import ru.cylalio.app.searchbar.SearchBar
import ru.cylalio.app.searchbar.SimpleOnSearchActionListener

class CatalogFragment : MainAppFragment() {
    /**
     * Becomes true once showProgress finds a connection and shows the spinner. A category success
     * or error event, or onPause, sets it back to false, and retrofitError reads it to decide
     * whether the spinner must stay.
     */
    private var isLoading: Boolean = false
    /**
     * Category whose children the submenu currently lists; onBackPressed asks CategoryService for
     * its parent to decide whether to climb one level or close the submenu.
     */
    private var currentCategory: Category? = null
    /**
     * Holds the first category shown in the submenu and is cleared on each back press. While it is
     * non-null, later drill-downs keep the catalog heading hidden; clearing it makes onBackPressed
     * restore the heading and the search bar.
     */
    private var oldCategory: Category? = null
    /**
     * Both adapters are created in prepareRecycler, so nothing, including an early
     * CATEGORY_SUCCESS event, may touch them before onActivityCreated has run.
     */
    private lateinit var recyclerAdapter: CatalogRecyclerAdapter
    private lateinit var subMenuRecyclerAdapter: DrawerSubmenuRecyclerAdapter
    /**
     * Text passed to the search dashboard from the ll_click row and to the hint footer's more
     * action.
     */
    private var searchQuery = ""

    /**
     * Built on first access. A tapped hint opens product details with the hint id widened to Long,
     * and a null item gives a null id. The footer runs the same search as a confirmed query, but
     * it uses the searchQuery field rather than any typed text.
     */
    private val searchHintAdapter: SearchHintAdapter by lazy {
        SearchHintAdapter(object : SearchHintAdapter.SearchHintListener {
            override fun itemClick(item: SearchHintItem?) {
                AppState.me().setState(AppState.AppStateEvent(activity, FragmentState.PRODUCT_DETAILS, item?.id?.toLong()))
            }

            override fun footerMoreClick() {
                onSearchSubmitted(searchQuery)
            }
        })
    }

    /**
     * Kept as a single instance so that the object unregistered in onDestroyView is the same one
     * registered in onResume.
     */
    private val ottoHandler = OttoHandler()

    override fun getToolbar(): Toolbar? =
        null

    override fun isSearchBarEnabled(): Boolean =
        true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The three views found here are fields of the base fragment. showProgress and the retry
        // wiring dereference them with !!, so these lookups must succeed before onActivityCreated.
        val fragmentView = inflater.inflate(R.layout.fragment_catalog, container, false)
        parentView = fragmentView.findViewById(R.id.parentView)
        noConnectionView = fragmentView.findViewById(R.id.noConnectionView)
        retryBtn = fragmentView.findViewById<Button>(R.id.drawer_retry_btn)
        return fragmentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // prepareRecycler runs here rather than in onCreateView because it reaches every view
        // through requireView, which only succeeds once onCreateView has returned.
        prepareRecycler()
        // Checks connectivity and, when online, starts the category and profile requests whose
        // results arrive in OttoHandler.
        showProgress(true)
    }

    override fun onResume() {
        super.onResume()
        // Event callbacks reach the fragment only while it is registered. Registration starts here
        // and ends in onDestroyView, so results that arrive while the fragment is paused are still
        // handled.
        Observer.getInstance().register(ottoHandler)
    }

    override fun onPause() {
        // Leaving mid-load hides the spinner and clears the flag. A later success event still
        // fills the grid because the handler stays registered until onDestroyView.
        if (isLoading) {
            if (requireView().findViewById<ConstraintLayout>(R.id.progress) != null) {
                requireView().findViewById<ConstraintLayout>(R.id.progress).visibility = View.GONE
            }
            isLoading = false
        }

        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Observer.getInstance().unregister(ottoHandler)
    }

    override fun onBackPressed(): Boolean {
        // Back is consumed only while the submenu is visible; otherwise the base class decides.
        // Example: grid → A → A's child B. Back from B shows A's children titled A; back again, A
        // has no parent, so the submenu hides and the heading returns.
        if (requireView().findViewById<LinearLayout>(R.id.submenu_layout) != null) {
            if (requireView().findViewById<LinearLayout>(R.id.submenu_layout).visibility == View.VISIBLE) {
                val parentCategory =
                    CategoryService.me(requireContext()).getParent(currentCategory)
                // With oldCategory set, the heading and search bar are restored first. When a
                // parent exists, the next lines hide them again and show the parent's title, so
                // the restore only lasts when the submenu closes.
                if (oldCategory != null) {
                    oldCategory = null
                    requireView().findViewById<TextView>(R.id.catalog).visibility = View.VISIBLE
                    hideToolbarTitle(true, "")
                }
                if (parentCategory != null) {
                    // animateSubListShow sets oldCategory to the parent again, since it was just
                    // cleared above.
                    animateSubListShow(parentCategory)
                    requireView().findViewById<TextView>(R.id.catalog).visibility = View.GONE
                    hideToolbarTitle(false, parentCategory.title)
                    return true
                } else {
                    animateSubListHide()
                    return true
                }
            }
        }
        return super.onBackPressed()
    }

    /*Recycler initialization*/
    private fun prepareRecycler() {
        // A grid category either drills in or opens its products. Each static entry sets the
        // activity title and opens the product list with an empty Category plus a fixed string
        // argument placed in a different slot for each entry.
        recyclerAdapter = CatalogRecyclerAdapter(activity, object : CatalogRecyclerAdapter.CatalogRecyclerInterface {
            override fun onCategorySelected(category: Category) {
                openCategory(category)
                // The heading is hidden and the title shown even for a leaf category, for which
                // openCategory has already requested another screen.
                requireView().findViewById<TextView>(R.id.catalog).visibility = View.GONE
                hideToolbarTitle(false, category.title)
            }

            override fun onNewItemsSelected() {
                if (activity != null) {
                    activity!!.title = "Новинки"
                }
                AppState.me().setState(AppState.AppStateEvent(activity, FragmentState.PRODUCT_CATEGORY, Category(),
                        "", "newProducts", "", Collection()))
            }

            override fun onLargeSizesSelected() {
                if (activity != null) {
                    activity!!.title = "Большие размеры"
                }
                AppState.me().setState(AppState.AppStateEvent(activity, FragmentState.PRODUCT_CATEGORY, Category(),
                        "", "", "filter-size-50-70", Collection()))
            }

            override fun onSaleSelected() {
                if (activity != null) {
                    activity!!.title = "Распродажа"
                }
                AppState.me().setState(AppState.AppStateEvent(activity, FragmentState.PRODUCT_CATEGORY, Category(),
                        "", "selloutProducts", "", Collection()))
            }

            override fun onActionsSelected() {
                // If the activity is null, the safe call yields null, which is not an
                // ActionsFragment, so the state change is still requested with a null activity.
                // Otherwise the call is skipped when the actions screen is already current.
                val activity = activity as MainActivity?
                if (activity?.getCurrentFragment() !is ActionsFragment) {
                    AppState.me().setState(AppState.AppStateEvent(activity, FragmentState.ACTIONS))
                }
            }

            override fun onCollectionsSelected() {
                // Same guard as onActionsSelected, applied to the collections screen.
                val activity = activity as MainActivity?
                if (activity?.getCurrentFragment() !is CollectionsFragment) {
                    AppState.me().setState(AppState.AppStateEvent(activity, FragmentState.COLLECTIONS))
                }
            }
        })

        // Three columns for the top-level grid; animateSubListShow later installs a two-column
        // manager on the same list.
        val drawerRecManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager = drawerRecManager
        requireView().findViewById<RecyclerView>(R.id.recycler).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = recyclerAdapter

        // submenu recycler
        subMenuRecyclerAdapter = DrawerSubmenuRecyclerAdapter(object : DrawerSubmenuRecyclerAdapter.DrawerSubmenuRecyclerInterface {
            // A submenu row goes through openCategory, so it either drills further or opens
            // products. The sub-category callback always opens products directly.
            override fun onCategorySelected(v: View, category: Category) {
                openCategory(category)
            }

            override fun onSubCategorySelected(v: View, category: Category) {
                AppState.me().setState(AppState.AppStateEvent(activity, FragmentState.PRODUCT_CATEGORY, category, "", "", "", Collection()))
            }
        })
        requireView().findViewById<RecyclerView>(R.id.submenu_recycler).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.submenu_recycler).itemAnimator = DefaultItemAnimator()
        requireView().findViewById<RecyclerView>(R.id.submenu_recycler).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.submenu_recycler).adapter = subMenuRecyclerAdapter

        //  get shop categories and show them
        retryBtn!!.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(view: View) {
                showProgress(true) //  get shop categories
            }
        })
        // submit search
        requireView().findViewById<SearchBar>(R.id.searchBar).setOnSearchActionListener(object : SimpleOnSearchActionListener() {
            // The search bar is closed and its suggestions cleared only after the state change has
            // been requested with the confirmed text.
            override fun onSearchConfirmed(text: CharSequence) {
                onSearchSubmitted(text.toString())
                // Disable search
                requireView().findViewById<SearchBar>(R.id.searchBar).closeSearch()
                requireView().findViewById<SearchBar>(R.id.searchBar).clearSuggestions()
            }
        })

        // Opens the search dashboard seeded with searchQuery.
        requireView().findViewById<LinearLayout>(R.id.ll_click).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                AppState.me().setState(AppState.AppStateEvent(requireActivity(),
                        FragmentState.SEARCH_DASHBOARD,
                        Category(),
                        searchQuery,
                        "",
                        "",
                        Collection()))

            }
        })
    }

    /**
     * Public so the hint footer can reuse it. The query travels in the AppStateEvent slot right
     * after the empty Category, the same slot that ll_click uses.
     */
    fun onSearchSubmitted(searchQuery: String) {
        AppState.me().setState(AppState.AppStateEvent(requireActivity(), FragmentState.PRODUCT_CATEGORY,
                Category(), searchQuery, "", "", Collection()))
    }


    private fun openCategory(category: Category) {
        // Any non-null children result, even an empty list, counts as having a submenu; only null
        // sends the user straight to the category's products.
        val hasSubList = CategoryService.me(requireContext()).getChildren(category) != null
        if (!hasSubList) {
            AppState.me().setState(AppState.AppStateEvent(activity, FragmentState.PRODUCT_CATEGORY, category, "", "", "", Collection()))
        } else {
            animateSubListShow(category)
        }
    }

    private fun animateSubListShow(category: Category?) {
        val drawerRecManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager = drawerRecManager
        // A null category only swaps the layout manager and changes no state, list or animation.
        if (category != null) {
            currentCategory = category
            // The first show records the category in oldCategory; later drill-downs find it set
            // and hide the catalog heading instead.
            if (oldCategory == null) {
                oldCategory = currentCategory
            } else {
                requireView().findViewById<TextView>(R.id.catalog).visibility = View.GONE
            }
            val categoryItemList = ArrayList<Category>()
            // addAll needs a non-null children list; openCategory only reaches this point after
            // checking that.
            categoryItemList.addAll(CategoryService.me(requireContext()).getChildren(category))
            subMenuRecyclerAdapter.changeDrawerItems(categoryItemList)
            hideToolbarTitle(false, category.title)
            // The submenu becomes visible and starts sliding in as soon as the grid starts sliding
            // out, so both animate together. The grid is set GONE only when its own animation
            // ends.
            val slideOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_away_disappear)
            val slideInAppear = AnimationUtils.loadAnimation(activity, R.anim.slide_away_appear)
            slideOutAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationEnd(animation: Animation) {
                    requireView().findViewById<RecyclerView>(R.id.recycler).visibility = View.GONE
                }

                override fun onAnimationRepeat(animation: Animation) {}
                override fun onAnimationStart(animation: Animation) {
                    requireView().findViewById<LinearLayout>(R.id.submenu_layout).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.submenu_layout).startAnimation(slideInAppear)
                }
            })
            requireView().findViewById<RecyclerView>(R.id.recycler).startAnimation(slideOutAnimation)
        }
    }

    /**
     * Passing true shows the search bar and hides the title row; false writes the title into the
     * header and shows the title row instead. Each call rebinds navBack to onBackPressed, so the
     * arrow and system back share one path.
     */
    private fun hideToolbarTitle(isSearchView: Boolean, title: String?) {
        if (isSearchView) {
            requireView().findViewById<SearchBar>(R.id.searchBar).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.titleContainer).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.header).text = title
            requireView().findViewById<SearchBar>(R.id.searchBar).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.titleContainer).visibility = View.VISIBLE
        }
        requireView().findViewById<ImageView>(R.id.navBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onBackPressed()
            }
        })
    }

    /**
     * Mirrors animateSubListShow: the grid reappears and slides in when the submenu starts sliding
     * out, and the submenu is set GONE at the end. currentCategory and oldCategory are left as
     * they are.
     */
    private fun animateSubListHide() {
        val slideOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_away_disappear)
        val slideAwayAppear = AnimationUtils.loadAnimation(activity, R.anim.slide_away_appear)
        slideOutAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                requireView().findViewById<LinearLayout>(R.id.submenu_layout).visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationStart(animation: Animation) {
                requireView().findViewById<RecyclerView>(R.id.recycler).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.recycler).startAnimation(slideAwayAppear)
            }
        })
        requireView().findViewById<LinearLayout>(R.id.submenu_layout).startAnimation(slideOutAnimation)
    }

    /*Progress control for menu items*/
    private fun showProgress(getContent: Boolean) {
        if (!Utils.isConnectedToInternet(activity)) {
            parentView!!.visibility = View.GONE
            noConnectionView!!.visibility = View.VISIBLE
        } else {
            parentView!!.visibility = View.VISIBLE
            noConnectionView!!.visibility = View.GONE
            isLoading = true
            requireView().findViewById<ConstraintLayout>(R.id.progress).visibility = View.VISIBLE
            if (getContent) {
                CategoryService.me(requireContext()).getAll(false)
                AuthService.me().getProfileDetails(requireContext())
            }
        }
    }

    /**
     * Five fixed entries in the order new items, large sizes, sale, actions, collections; the
     * adapter receives them after the categories.
     */
    private fun formDrawerMenuItems(): List<MenuItem> {
        val drawerMenuItemsList = ArrayList<MenuItem>()
        val newItems = MenuItem()
        newItems.name = "Новинки"
        newItems.type = MenuItem.Type.NEW_ITEMS
        drawerMenuItemsList.add(newItems)
        val largeSizeItem = MenuItem()
        largeSizeItem.name = "Большие размеры"
        largeSizeItem.type = MenuItem.Type.LARGE_SIZE
        drawerMenuItemsList.add(largeSizeItem)
        val saleItems = MenuItem()
        saleItems.name = "Распродажа"
        saleItems.type = MenuItem.Type.SALE
        drawerMenuItemsList.add(saleItems)
        val actionsItems = MenuItem()
        actionsItems.name = "Акции"
        actionsItems.type = MenuItem.Type.ACTIONS
        drawerMenuItemsList.add(actionsItems)
        val collectionsItems = MenuItem()
        collectionsItems.name = "Коллекции"
        collectionsItems.type = MenuItem.Type.COLLECTIONS
        drawerMenuItemsList.add(collectionsItems)
        return drawerMenuItemsList
    }

    private inner class OttoHandler : AbstractOttoHandler() {
        @Subscribe(MessageType.CATEGORY_SUCCESS)
        fun getCategoriesSuccess(categories: ArrayList<Category>) {
            // The connection views are refreshed first. The categories then go to the adapter with
            // nine colour resources and the static entries are appended. Only after that are the
            // grid shown and the spinner hidden.
            showProgress(false)
            val iconsColorId = arrayOf(R.color.for_child, R.color.for_woman, R.color.for_man, R.color.for_child, R.color.news, R.color.big_size,
                    R.color.sale, R.color.discount, R.color.collection)
            recyclerAdapter.addCategoryList(categories, iconsColorId)
            recyclerAdapter.addStaticMenuItemList(formDrawerMenuItems())
            recyclerAdapter.notifyDataSetChanged()
            isLoading = false
            requireView().findViewById<RecyclerView>(R.id.recycler).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.progress).visibility = View.GONE
        }

        @Subscribe(MessageType.CATEGORY_ERROR)
        fun getCategoriesError(message: String?) {
            // The spinner is hidden after showProgress(false) because that call shows it again
            // when the device is online.
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
            showProgress(false)
            isLoading = false
            requireView().findViewById<ConstraintLayout>(R.id.progress).visibility = View.GONE
        }

        @Subscribe(MessageType.RETROFIT_ERROR)
        fun retrofitError(t: Throwable?) {
            // showProgress shows the spinner; it stays only if the categories are still loading.
            val categoriesLoading = isLoading
            // If a load is in progress, categoriesLoading is true, so after this call the spinner
            // and flag stay for the pending category response. If nothing was loading, the spinner
            // this call just showed is hidden again.
            showProgress(false)
            if (!categoriesLoading) {
                isLoading = false
                requireView().findViewById<ConstraintLayout>(R.id.progress).visibility = View.GONE
            }
        }

        @Subscribe(MessageType.PRODUCT_SEARCH_HINT_SUCCESS)
        fun getSearchHintSuccess(searchHintItems: ArrayList<SearchHintItem>) {
            // Replaces the hint list in searchHintAdapter; the adapter is created here if nothing
            // has accessed it yet.
            searchHintAdapter.setSearchHintList(searchHintItems)
        }
    }
}
