/*
 * Product search screen. Each query request asks the product service for one page of 30 results
 * and shows a progress overlay. A confirmed search, or typing at least 3 characters, starts again
 * from page 1, and scrolling to the end of the grid asks for the next page. Answers arrive later
 * as bus messages to the inner handler, which replaces or appends adapter data and hides the
 * progress overlay. The listeners and the handler share searchPage, isLoading and
 * isLastSearchPage, and the handler uses searchPage to tell a first page from a later one.
 */
package ru.cylalio.app.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ru.cylalio.app.AppState
import ru.cylalio.app.FragmentState
import ru.cylalio.app.R
import ru.cylalio.app.adapter.SearchItemsAdapter
import ru.cylalio.app.core.MessageType
import ru.cylalio.app.core.SearchResponse
import ru.cylalio.app.core.model.product.Product
import ru.cylalio.app.core.otto.AbstractOttoHandler
import ru.cylalio.app.core.otto.Subscribe
import ru.cylalio.app.core.service.ProductService
import ru.cylalio.app.core.service.WishListService
import ru.cylalio.app.dialog.AddToCartBottomSheet
import ru.cylalio.app.dialog.AddToWishBottomSheet
import ru.cylalio.app.searchbar.SearchBar
import ru.cylalio.app.searchbar.SimpleOnSearchActionListener
import ru.cylalio.app.util.showIf

/**
 * Acts as the adapter's click listener, so wish, cart and product taps from grid items land in the
 * methods below.
 */
class SearchFragment : MainAppFragment(), SearchItemsAdapter.OnClickListener {
    private val ottoHandler: OttoHandler = OttoHandler()
    /**
     * One-based page number of the latest request. New queries reset it to 1 and the scroll
     * listener increments it. The handler reads it when an answer arrives to choose between
     * replacing and appending.
     */
    private var searchPage: Int = 1
    /**
     * Created on first use, which happens in onViewCreated, with this fragment as its click
     * listener.
     */
    private val searchAdapter by lazy { SearchItemsAdapter(activity, this) }
    private var productsRecyclerLayoutManager: GridLayoutManager? = null
    override fun getToolbar(): Toolbar =
        requireView().findViewById(R.id.toolbar)
    /**
     * Set to true whenever a request is sent and back to false by the success handler. While it is
     * true the scroll listener sends nothing, so one scroll gesture cannot request the same page
     * several times.
     */
    private var isLoading = false
    private var searchQuery = ""
    /**
     * Set when a later page gets the count message instead of results. It stops further paging
     * until a new query clears it.
     */
    private var isLastSearchPage = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    /**
     * Sends page 1 of the query in pages of 30 and shows the progress overlay while the answer is
     * pending.
     */
    private fun onSearchSubmitted(query: String) {
        searchPage = 1
        ProductService.me(requireContext()).search(query, 30, searchPage)
        showIf(requireView().findViewById<ConstraintLayout>(R.id.progressContainerSearch), true)
        isLastSearchPage = false
        isLoading = true
    }

    private fun setListeners() {
        requireView().findViewById<SearchBar>(R.id.searchBarFragment).setOnSearchActionListener(
            object : SimpleOnSearchActionListener() {
                override fun onSearchConfirmed(text: CharSequence) {
                    onSearchSubmitted(text.toString())
                }
            })
        requireView().findViewById<RecyclerView>(R.id.rvSearchResult)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Paging is considered only when no request is pending and the end has not
                    // been reached.
                    if (!isLoading && !isLastSearchPage) {
                        if (productsRecyclerLayoutManager != null) {
                            val firstVisibleItemIndex =
                                productsRecyclerLayoutManager?.findFirstVisibleItemPosition()
                            val lastVisibleItemIndex =
                                productsRecyclerLayoutManager?.findLastVisibleItemPosition()
                            val lastIndex = productsRecyclerLayoutManager!!.itemCount - 1
                            // Load the next page once the last item is visible and the list is scrolled
                            if (lastVisibleItemIndex != null) {
                                // Example: with 30 items lastIndex is 29, so seeing item 29 with
                                // first visible item 4 requests page 2. If item 0 is still
                                // visible, the whole list fits on screen and nothing is requested.
                                if (lastVisibleItemIndex == lastIndex && (firstVisibleItemIndex == null || firstVisibleItemIndex != 0)) {
                                    if (searchQuery != null) {
                                        // Incremented before the request, so the handler sees a
                                        // page above 1 and appends instead of replacing.
                                        searchPage++
                                        ProductService.me(requireContext()).search(
                                            searchQuery,
                                            30,
                                            searchPage
                                        )
                                        isLoading = true
                                        showIf(
                                            requireView().findViewById<ConstraintLayout>(R.id.progressContainerSearch),
                                            true
                                        )
                                    }
                                }
                            }

                        }
                    }
                }
            })
        requireView().findViewById<SearchBar>(R.id.searchBarFragment)
            .addTextChangeListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    searchQuery = s.toString()
                    // Shorter text leaves the current results on screen. Each keystroke at 3
                    // characters or more sends a fresh page-1 request.
                    if (searchQuery.length >= 3) {
                        searchPage = 1
                        ProductService.me(requireContext()).search(
                            searchQuery,
                            30,
                            searchPage
                        )
                        showIf(
                            requireView().findViewById<ConstraintLayout>(R.id.progressContainerSearch),
                            true
                        )
                        isLoading = true
                        isLastSearchPage = false
                    }
                }

                override fun afterTextChanged(s: Editable?) {}
            })

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The handler is registered before the listeners are attached, so it is in place before
        // any request can be sent from this screen.
        setOttoHandler(ottoHandler)
        setListeners()
        // The span lookup asks the adapter for each position's view type, which decides how wide
        // that item is.
        productsRecyclerLayoutManager =
            getGridLayoutManager(searchAdapter::getItemViewType)
        requireView().findViewById<RecyclerView>(R.id.rvSearchResult).layoutManager =
            productsRecyclerLayoutManager
        requireView().findViewById<RecyclerView>(R.id.rvSearchResult).adapter = searchAdapter


        val imm =
            requireActivity().getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE) as InputMethodManager
        // Toggles the soft keyboard, and the lines below give the search field focus so typing
        // goes into it.
        imm.toggleSoftInput(
            InputMethodManager.SHOW_FORCED,
            InputMethodManager.HIDE_IMPLICIT_ONLY
        )

        requireView().findViewById<SearchBar>(R.id.searchBarFragment).searchEditText.requestFocus()

        requireView().findViewById<SearchBar>(R.id.searchBarFragment).openSearch()

    }


    private fun getGridLayoutManager(callBack: (position: Int) -> Int): GridLayoutManager {
        // Vertical grid with two columns.
        val layoutManager = GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // A span of 2 fills both columns, so such an item sits alone on its row. Span 1 fits
            // two items side by side.
            override fun getSpanSize(position: Int): Int {
                // Items of view type 1 take the whole row
                return if (callBack(position) == 1) 2 else 1
            }
        }
        return layoutManager
    }

    override fun onClickWish(product: Product?, position: Int) {
        if (product == null) return
        // Works as a toggle. A count of 1 or more removes the product and zeroes the count on the
        // spot. Otherwise the bottom sheet sets the count to 1 only when its callback runs.
        if (product.countWishList >= 1) {
            WishListService.me().removeProduct(product.id)
            product.countWishList = 0;
            Toast.makeText(context, " Удалено из Избранного", Toast.LENGTH_SHORT).show()

        } else {
            val bottomSheet = AddToWishBottomSheet {
                product.countWishList = 1;
            }
            bottomSheet.setProduct(product)
            bottomSheet.show(childFragmentManager, "AddToWishBottomSheet")
        }
    }

    override fun onClickCart(product: Product?, position: Int) {
        if (product == null) return
        // Each tap opens a new sheet bound to the tapped product, shown through the child fragment
        // manager.
        val bottomSheet = AddToCartBottomSheet()
        bottomSheet.setProduct(product)
        bottomSheet.show(childFragmentManager, "AddToCartBottomSheet")
    }

    override fun onClickProduct(product: Product?) {
        // A null product passes a null id to the product details state.
        AppState.me()
            .setState(AppState.AppStateEvent(activity, FragmentState.PRODUCT_DETAILS, product?.id))
    }

    /**
     * Inner class, so its subscribed methods read and write the fragment's paging flags and views
     * directly.
     */
    private inner class OttoHandler : AbstractOttoHandler() {
        @Subscribe(MessageType.HOME_SEARCH_SUCCESS)
        fun search(search: SearchResponse) {
            // Page 1 replaces the list and shows the total found in the header. Later pages append
            // to it.
            if (searchPage == 1) {
                searchAdapter.updateData(search.data.result as ArrayList<Product>);
                searchAdapter.notifyDataSetChanged()
                requireView().findViewById<TextView>(R.id.tv_search_count).text =
                    "Результаты поиска (" + search.data.totalFound + ")"

            } else {
                searchAdapter.addData(search.data.result as ArrayList<Product>)
                searchAdapter.notifyDataSetChanged()
            }
            // Both branches hide the progress overlay and the empty view, show the count and clear
            // isLoading so scrolling can request again.
            showIf(
                requireView().findViewById<ConstraintLayout>(R.id.progressContainerSearch),
                false
            )
            showIf(requireView().findViewById<ConstraintLayout>(R.id.emptyContainer), false)
            showIf(requireView().findViewById<TextView>(R.id.tv_search_count), true)
            isLoading = false
        }

        @Subscribe(MessageType.HOME_SEARCH_SUCCESS_COUNT)
        fun searchCount(message: String) {
            // The count message on page 1 means nothing matched, so the header shows 0 and the
            // empty view appears. On a later page it marks the end of the results.
            if (searchPage == 1) {
                requireView().findViewById<TextView>(R.id.tv_search_count).text =
                    "Результаты поиска (" + 0 + ")"
                showIf(requireView().findViewById<ConstraintLayout>(R.id.emptyContainer), true)
                showIf(requireView().findViewById<TextView>(R.id.tv_search_count), true)
            } else {
                isLastSearchPage = true
            }
            showIf(
                requireView().findViewById<ConstraintLayout>(R.id.progressContainerSearch),
                false
            )

        }

        @Subscribe(MessageType.HOME_SEARCH_ERROR)
        fun searchError(message: String) {
            showIf(
                requireView().findViewById<ConstraintLayout>(R.id.progressContainerSearch),
                false
            )
            showIf(requireView().findViewById<ConstraintLayout>(R.id.emptyContainer), true)

        }
    }
}
