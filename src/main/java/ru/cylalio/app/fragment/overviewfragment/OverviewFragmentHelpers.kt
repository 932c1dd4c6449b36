/*
 * Each function wraps the construction of one class, so OverviewFragment gets its adapters,
 * listeners and span callbacks without naming those classes. The create…Adapter functions build a
 * factory or provider around the fragment, call it at once with (), and return what its invoke
 * gives. The span callbacks turn an adapter's getItemViewType into an (Int) -> Int that
 * gridSpanSizeLookup accepts. headTabTouchListener is a single shared object, not a new instance
 * on each use.
 */
package ru.cylalio.app.fragment.overviewfragment

import android.view.View
import ru.cylalio.app.adapter.NewItemsAdapter
import ru.cylalio.app.adapter.PopularItemsAdapter

/*
 * The adapters, listeners and span callbacks OverviewFragment uses, each made by its class in this
 * package.
 */
internal fun createBottomBannerAdapter(fragment: OverviewFragment) = BottomBannerAdapterFactory(fragment)()
/**
 * The trailing () is the invoke call, so the factory object is dropped and only the adapter it
 * makes is returned.
 */
internal fun createLimitedBannerAdapter(fragment: OverviewFragment) = LimitedBannerAdapterFactory(fragment)()
internal fun createSearchHintAdapter(fragment: OverviewFragment) = SearchHintAdapterProvider(fragment)()
internal fun createSearchItemsAdapter(fragment: OverviewFragment) = SearchItemsAdapterProvider(fragment)()
internal fun createNewItemsAdapter(fragment: OverviewFragment) = NewItemsAdapterFactory(fragment)()
internal fun createWithVideoItemsAdapter(fragment: OverviewFragment) = WithVideoItemsAdapterProvider(fragment)()
internal fun createSellOutItemsAdapter(fragment: OverviewFragment) = SellOutItemsAdapterProvider(fragment)()
internal fun createRatingItemsAdapter(fragment: OverviewFragment) = RatingItemsAdapterFactory(fragment)()
internal fun createInStockItemsAdapter(fragment: OverviewFragment) = InStockItemsAdapterFactory(fragment)()
internal fun createPopularItemsAdapter(fragment: OverviewFragment) = PopularItemsAdapterFactory(fragment)()

/**
 * These return a new listener each time they are called, each holding the fragment.
 */
internal fun hotItemClickListener(fragment: OverviewFragment) = HotItemsActionListener(fragment)
internal fun leadersItemClickListener(fragment: OverviewFragment) = LeadersProductListener(fragment)
internal fun inStockShowAllListener(fragment: OverviewFragment) = InStockShowAllTextListener(fragment)
/**
 * Every use shares the same TabLayoutTouchBlocker object, so it must hold no state tied to one
 * fragment.
 */
internal val headTabTouchListener: View.OnTouchListener = TabLayoutTouchBlocker

/**
 * Six of these functions build the same NewItemsViewTypeCallBack and differ only in name; only the
 * popular list has a callback type of its own.
 */
internal fun newItemsSpanCallBack(adapter: NewItemsAdapter) = NewItemsViewTypeCallBack(adapter)
internal fun newItemsSpanCallBackAlt(adapter: NewItemsAdapter) = NewItemsViewTypeCallBack(adapter)
internal fun withVideoSpanCallBack(adapter: NewItemsAdapter) = NewItemsViewTypeCallBack(adapter)
internal fun sellOutSpanCallBack(adapter: NewItemsAdapter) = NewItemsViewTypeCallBack(adapter)
internal fun ratingSpanCallBack(adapter: NewItemsAdapter) = NewItemsViewTypeCallBack(adapter)
internal fun popularSpanCallBack(adapter: PopularItemsAdapter) = PopularItemsViewTypeCallBack(adapter)
internal fun inStockSpanCallBack(adapter: NewItemsAdapter) = NewItemsViewTypeCallBack(adapter)
/**
 * Accepts any (Int) -> Int, including the view type callbacks above.
 */
internal fun gridSpanSizeLookup(callBack: (Int) -> Int) = GridSpanSizeLookup(callBack)
internal fun sliderRunnable(timer: OverviewFragment.SliderTimer) = SliderTimerRunnable(timer)
