/*
 * Base for screens that add a wishlist counter and an optional category search to their toolbar.
 * onCreate registers an inner handler for wishlist-count messages. onViewCreated inflates the
 * toolbar menu, wires the wishlist action and asks the wishlist service for the user's list, and
 * the reply reaches the badge through the handler. Subclasses supply the toolbar and opt into
 * search. Submitted queries and picked suggestions both become a product-category state change
 * through AppState.
 */
package ru.cylalio.app.fragment

import android.app.SearchManager
import android.content.Context
import android.database.MatrixCursor
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar

import java.util.Locale

import ru.cylalio.app.AppState
import ru.cylalio.app.FragmentState
import ru.cylalio.app.R
import ru.cylalio.app.activity.main.MainActivity
import ru.cylalio.app.adapter.AppCursorAdapter
import ru.cylalio.app.core.MessageType
import ru.cylalio.app.core.model.Collection
import ru.cylalio.app.core.model.category.Category
import ru.cylalio.app.core.model.wishlist.WishListProduct
import ru.cylalio.app.core.otto.AbstractOttoHandler
import ru.cylalio.app.core.otto.Subscribe
import ru.cylalio.app.core.service.CategoryService
import ru.cylalio.app.core.service.WishListService

abstract class MainAppFragment : AppFragment() {

    private var wishListCountView: TextView? = null
    private var wishListCountNotificationValue = 0
    private val searchSuggestionsList: MutableList<String> = ArrayList()
    private var searchSuggestionsAdapter: AppCursorAdapter? = null

    /**
     * Returning null skips all toolbar setup: no menu, no wishlist action and no search.
     */
    abstract fun getToolbar(): Toolbar?
    open fun isSearchBarEnabled() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before the view exists. Because the badge view is nullable, a count that
        // arrives before the menu is built only updates the stored value.
        setOttoHandler(OttoHandler())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        addWishListToToolbar()
    }

    private fun addWishListToToolbar() {
        val toolbar = getToolbar() ?: return
        toolbar.inflateMenu(R.menu.menu_main)
        // The menu must give the wishlist item an action view; without one the !! throws.
        val wishListAction = toolbar.menu.findItem(R.id.action_wish_list).actionView!!
        wishListCountView = wishListAction.findViewById(R.id.wish_list_count)
        wishListAction.setOnClickListener { openWishListFragment() }
        // This only starts the request. The count arrives later as a WISHLIST_PRODUCT_COUNT
        // message, and the handler fills the badge from it.
        updateWishListCountNotification()
        // A menu with no search item ends setup here, after the wishlist part is already done.
        val menuSearch = toolbar.menu.findItem(R.id.action_search) ?: return

        if (isSearchBarEnabled()) {
            prepareSearchView(menuSearch)
        } else {
            menuSearch.isVisible = false
        }
    }

    private fun openWishListFragment() {
        // Tapping the wishlist while it is already the current screen does nothing. Outside
        // MainActivity the safe cast gives null, so the state change still happens.
        if ((activity as? MainActivity)?.getCurrentFragment() is WishListFragment) return
        AppState.me().setState(
            AppState.AppStateEvent(activity, FragmentState.WISH_DETAILS)
        )
    }

    private fun updateWishListCountNotification() {
        WishListService.me().getUserWishList()
    }

    private fun prepareSearchView(searchItem: MenuItem) {
        val searchView = searchItem.actionView as SearchView
        searchView.isSubmitButtonEnabled = true
        // The searchable configuration for this activity's component comes from the system
        // SearchManager.
        val searchManager = requireActivity().getSystemService(Context.SEARCH_SERVICE) as SearchManager

        searchView.setSearchableInfo(
            searchManager.getSearchableInfo(requireActivity().componentName)
        )
        val queryTextListener: SearchView.OnQueryTextListener = object : SearchView.OnQueryTextListener {

            override fun onQueryTextSubmit(query: String): Boolean {
                // After the query is handed off, the field is cleared and the view collapsed so
                // the toolbar goes back to its normal state. Returning true tells SearchView the
                // submit is handled.
                onSearchSubmitted(query)
                searchView.setQuery("", false)
                searchView.isIconified = true
                searchItem.collapseActionView()
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                showSearchSuggestions(newText, searchView)
                // Returning false leaves SearchView's default handling of text changes in place.
                return false
            }
        }
        searchView.setOnSuggestionListener(object : SearchView.OnSuggestionListener {
            override fun onSuggestionSelect(position: Int): Boolean {
                return false
            }

            override fun onSuggestionClick(position: Int): Boolean {
                // Column 1 is the "categories" column built in showSearchSuggestions, so the title
                // is the suggestion text, which CategoryService then looks up as a Category.
                val cursor: MatrixCursor = searchSuggestionsAdapter?.getItem(position) as MatrixCursor
                val title = cursor.getString(1)
                onCategorySelected(CategoryService.me(requireContext()).searchByTitle(title))
                searchView.setQuery("", false)
                searchView.isIconified = true
                searchItem.collapseActionView()
                return true
            }

        })
        searchView.setOnQueryTextListener(queryTextListener)
    }

    private fun showSearchSuggestions(query: String, searchView: SearchView) {
        // With no adapter set, the method returns at once and no suggestions are shown.
        val adapter = searchSuggestionsAdapter ?: return
        // Each row's id is the item's index in searchSuggestionsList.
        val cursor = MatrixCursor(arrayOf("_id", "categories"))
        (0 until searchSuggestionsList.size).forEach { i ->
            searchSuggestionsList[i]?.lowercase(Locale.getDefault())
                ?.startsWith(query.lowercase(Locale.getDefault()))?.let {
                if (it) {
                    cursor.addRow(arrayOf<Any>(i, searchSuggestionsList[i]))
                }
            }
        }
        searchView.suggestionsAdapter = adapter
        adapter.changeCursor(cursor)
    }

    private fun onSearchSubmitted(searchQuery: String) {
        // A free-text search opens the category screen with an empty Category and the query.
        // onCategorySelected does the reverse: a real category with an empty query.
        AppState.me().setState(
            AppState.AppStateEvent(
                requireActivity(),
                FragmentState.PRODUCT_CATEGORY, Category(),
                searchQuery, "", "", Collection()
            )
        )
    }

    private fun onCategorySelected(category: Category) {
        AppState.me().setState(
            AppState.AppStateEvent(
                requireActivity(),
                FragmentState.PRODUCT_CATEGORY, category,
                "", "", "", Collection()
            )
        )
    }

    private fun showWishListNotifyCount(newWishListCount: Int) {
        wishListCountNotificationValue = newWishListCount
        // A count of zero hides the badge instead of showing "0".
        if (newWishListCount != 0) {
            wishListCountView?.text = getString(R.string.format_number, newWishListCount)
            wishListCountView?.visibility = View.VISIBLE
        } else {
            wishListCountView?.visibility = View.GONE
        }
    }

    private inner class OttoHandler : AbstractOttoHandler() {

        @Subscribe(MessageType.WISHLIST_PRODUCT_COUNT)
        fun getWishlistSuccess(wishProducts: ArrayList<WishListProduct>) {
            showWishListNotifyCount(wishProducts.size)
        }

    }
}
