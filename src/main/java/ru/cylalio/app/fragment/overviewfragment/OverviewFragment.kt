/*
 * Builds the shop's overview screen: a scroll view of banner sliders, a news pager and several
 * product grids, with a header tab strip that follows the scroll position. onCreateView binds the
 * root views, then onViewCreated attaches adapters and listeners, registers the inner OttoHandler
 * and calls getData, which sends one request per section to the product, banner and collection
 * services. Each result comes back as a success or error message to OttoHandler, which fills the
 * matching adapter and shows either the list or its placeholder. Taps on products, banners, search
 * and "show all" links all navigate by passing an AppStateEvent with a FragmentState to
 * AppState.setState. newsPage and newsList link the news pager's paging with the news result
 * handlers.
 */
package ru.cylalio.app.fragment.overviewfragment

import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.asksira.loopingviewpager.LoopingViewPager
import com.google.android.material.tabs.TabLayout
import java.util.Timer
import java.util.TimerTask
import ru.cylalio.app.AppState
import ru.cylalio.app.FragmentState
import ru.cylalio.app.R
import ru.cylalio.app.activity.main.MainActivity
import ru.cylalio.app.adapter.HotItemsAdapter
import ru.cylalio.app.adapter.LoopViewPagerAdapter
import ru.cylalio.app.adapter.NewItemsAdapter
import ru.cylalio.app.adapter.NewsAdapter
import ru.cylalio.app.adapter.NewsViewPagerAdapter
import ru.cylalio.app.adapter.PopularItemsAdapter
import ru.cylalio.app.adapter.SearchHintAdapter
import ru.cylalio.app.core.MessageType
import ru.cylalio.app.core.dto.ProductListDto
import ru.cylalio.app.core.model.Action
import ru.cylalio.app.core.model.Collection
import ru.cylalio.app.core.model.NewsResponse
import ru.cylalio.app.core.model.category.Category
import ru.cylalio.app.core.model.product.Product
import ru.cylalio.app.core.model.wishlist.WishList
import ru.cylalio.app.core.otto.AbstractOttoHandler
import ru.cylalio.app.core.otto.Subscribe
import ru.cylalio.app.core.service.ActionService
import ru.cylalio.app.core.service.BannerService
import ru.cylalio.app.core.service.CollectionService
import ru.cylalio.app.core.service.ProductService
import ru.cylalio.app.core.service.SocialService
import ru.cylalio.app.core.service.WishListService
import ru.cylalio.app.core.util.Utils
import ru.cylalio.app.dialog.AddToCartBottomSheet
import ru.cylalio.app.dialog.AddToWishBottomSheet
import ru.cylalio.app.fragment.MainAppFragment
import ru.cylalio.app.searchbar.SearchBar
import ru.cylalio.app.searchbar.SimpleOnSearchActionListener
import ru.cylalio.app.util.setOnSingleClickListener
import ru.cylalio.app.util.showIf

/**
 * Product tiles built with this fragment as their NewItemsAdapter.OnClickListener route wish, cart
 * and product taps to onClickWish, onClickCart and onClickProduct below.
 */
class OverviewFragment : MainAppFragment(), NewItemsAdapter.OnClickListener
{
	// Null until settingTopViewPager creates it in decorate; BANNER_TOP_SUCCESS fills it through a
	// safe call.
	private var topBannerAdapter: LoopViewPagerAdapter? = null
	// Created empty in decorate; every news result hands it the whole accumulated newsList, not
	// just the new page.
	private var newsAdapter: NewsViewPagerAdapter? = null
	// Updated on every search text change and passed to the search dashboard when ll_click is
	// tapped; it starts empty.
	var searchQuery = ""
	// One-based number of the news page last requested. getData resets it to 1, and the pager
	// listener increments it; the news handlers read it to choose between replacing and appending.
	private var newsPage = 1
	// Holds every loaded news page in order; it is cleared only when a result arrives while
	// newsPage is 1.
	private val newsList = ArrayList<NewsResponse>()
	private var isScrolling = true
	// Drives the top banner auto-slide; it is set in settingTopViewPager and cancelled in
	// onDestroyView.
	private var sliderTimer: Timer? = null

	// The lazy adapters are created on first use in decorate and belong to the fragment instance,
	// so a recreated view reattaches the same adapters, with their data, to its new RecyclerViews.
	private val bottomBannerAdapter: NewsAdapter by lazy {createBottomBannerAdapter(this)}

	private val limitedBannerAdapter: NewsAdapter by lazy {createLimitedBannerAdapter(this)}

	// Filled by the BANNER_HOT_SUCCESS handler and shown in the horizontal rvHotBanners list.
	private val hotItemsAdapter: HotItemsAdapter by lazy {
		HotItemsAdapter(hotItemClickListener(this))
	}

	private val searchHintAdapter: SearchHintAdapter by lazy {createSearchHintAdapter(this)}

	private val searchItemsAdapter: NewItemsAdapter by lazy {createSearchItemsAdapter(this)}

	private val newItemsAdapter: NewItemsAdapter by lazy {createNewItemsAdapter(this)}

	private val withVideoItemsAdapter: NewItemsAdapter by lazy {createWithVideoItemsAdapter(this)}

	private val sellOutItemsAdapter: NewItemsAdapter by lazy {createSellOutItemsAdapter(this)}

	private val ratingItemsAdapter: NewItemsAdapter by lazy {createRatingItemsAdapter(this)}

	// No request of its own feeds this adapter; the popular-products result is copied into it, so
	// the leaders slider shows the popular products.
	private val leadersItemsAdapter: LeadersAdapter by lazy {
		LeadersAdapter(leadersItemClickListener(this))
	}

	// Opens product details for the tapped leader; the id is passed as a nullable value, so a null
	// product sends a null id.
	internal fun onClickLeadersAction(product: Product?)
	{
		AppState.me().setState(AppState.AppStateEvent(activity, FragmentState.PRODUCT_DETAILS, product?.id))
	}

	private val popularItemsAdapter: PopularItemsAdapter by lazy {
		createPopularItemsAdapter(this)
	}

	private val inStockItemsAdapter: NewItemsAdapter by lazy {createInStockItemsAdapter(this)}

	// One handler per fragment, registered in onViewCreated; its @Subscribe methods are picked by
	// MessageType.
	private val ottoHandler = OttoHandler()

	// Uses requireView, so it can only be called while the fragment has a view.
	override fun getToolbar() = requireView().findViewById<Toolbar>(R.id.toolbar)

	// init runs on the freshly inflated root before it is returned, so parentView,
	// noConnectionView and retryBtn are bound before onViewCreated uses them.
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
	{
		return inflater.inflate(R.layout.fragment_overview, container, false).apply {
			init(this)
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?)
	{
		super.onViewCreated(view, savedInstanceState)
		decorate()
		setListeners()
		// Registered before getData sends its requests, so the handler is in place when their
		// result messages are posted.
		setOttoHandler(ottoHandler)
		getData()
		// Tabs must exist before the scroll listener selects them; getTabAt would return null and
		// the safe select calls would do nothing.
		setupHeadTablayout()
		setupAutoTablayoutScrolling()
		initAllTextViewClickListener()
	}

	// The slide timer belongs to this view; a recreated view starts its own in decorate.
	override fun onDestroyView()
	{
		sliderTimer?.cancel()
		super.onDestroyView()
	}

	// Each "show all" link opens a list screen with an empty Category and Collection; the fifth
	// argument names the product list to load. Leaders use LEADERS_CATEGORY, and the others use
	// PRODUCT_CATEGORY.
	private fun initAllTextViewClickListener()
	{
		requireView().findViewById<TextView>(R.id.tvLeadersItemsShowAll).setOnClickListener {
			AppState.me()
				.setState(AppState.AppStateEvent(activity, FragmentState.LEADERS_CATEGORY, Category(), "", "leadersProducts", "", Collection()))
		}
		requireView().findViewById<TextView>(R.id.tvNewItemsShowAll).setOnClickListener {
			AppState.me()
				.setState(AppState.AppStateEvent(activity, FragmentState.PRODUCT_CATEGORY, Category(), "", "newProducts", "", Collection()))
		}
		requireView().findViewById<TextView>(R.id.tvPopularItemsShowAll).setOnClickListener {
			AppState.me()
				.setState(AppState.AppStateEvent(activity, FragmentState.PRODUCT_CATEGORY, Category(), "", "popularProducts", "", Collection()))
		}
		requireView().findViewById<TextView>(R.id.tvInStockItemsShowAll).setOnClickListener(inStockShowAllListener(this))
		requireView().findViewById<TextView>(R.id.tvWithVideoItemsShowAll).setOnClickListener {
			AppState.me()
				.setState(AppState.AppStateEvent(activity, FragmentState.PRODUCT_CATEGORY, Category(), "", "withVideoProducts", "", Collection()))
		}
		requireView().findViewById<TextView>(R.id.tvSellOutItemsShowAll).setOnClickListener {
			AppState.me()
				.setState(AppState.AppStateEvent(activity, FragmentState.PRODUCT_CATEGORY, Category(), "", "selloutProducts", "", Collection()))
		}
		requireView().findViewById<TextView>(R.id.tvRatingItemsShowAll).setOnClickListener {
			AppState.me()
				.setState(AppState.AppStateEvent(activity, FragmentState.PRODUCT_CATEGORY, Category(), "", "ratingProducts", "", Collection()))
		}
	}

	// Keeps the header tab in step with the section in view. getLocalVisibleRect overwrites the
	// shared rect and returns whether any part of that view is on screen, so each test is a simple
	// visible or not. Tab n is selected when the title before section n has scrolled off and
	// section n's title is visible, for example the popular title visible with the new-items title
	// above the screen selects tab 2. The checks run in sequence, so when several match in one
	// scroll event the last one wins.
	private fun setupAutoTablayoutScrolling()
	{
		val rect = Rect()
		(parentView as NestedScrollView).setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, _, _, _ ->
			(parentView as NestedScrollView).getHitRect(rect)

			// Tab 0 stays selected while both the top banner pager and the new-items title are on
			// screen; tab 1 takes over once the pager has scrolled off.
			if (requireView().findViewById<LoopingViewPager>(R.id.viewPager2).getLocalVisibleRect(rect) && requireView().findViewById<TextView>(R.id.tvNewItemsTitle).getLocalVisibleRect(rect))
			{
				requireView().findViewById<TabLayout>(R.id.headerTablayout).getTabAt(0)?.select()
			}
			if (!requireView().findViewById<LoopingViewPager>(R.id.viewPager2).getLocalVisibleRect(rect) && requireView().findViewById<TextView>(R.id.tvNewItemsTitle).getLocalVisibleRect(rect))
			{
				requireView().findViewById<TabLayout>(R.id.headerTablayout).getTabAt(1)?.select()
			}
			if (!requireView().findViewById<TextView>(R.id.tvNewItemsTitle).getLocalVisibleRect(rect) && requireView().findViewById<TabLayout>(R.id.headerTablayout).selectedTabPosition != 2 && requireView().findViewById<TextView>(R.id.tvPopularItemsTitle).getLocalVisibleRect(
					rect
				))
			{
				requireView().findViewById<TabLayout>(R.id.headerTablayout).getTabAt(2)?.select()
			}
			if (!requireView().findViewById<TextView>(R.id.tvPopularItemsTitle).getLocalVisibleRect(rect) && requireView().findViewById<TabLayout>(R.id.headerTablayout).selectedTabPosition != 3 && requireView().findViewById<TextView>(R.id.tvWithVideoItemsTitle).getLocalVisibleRect(
					rect
				))
			{
				requireView().findViewById<TabLayout>(R.id.headerTablayout).getTabAt(3)?.select()
			}
			if (!requireView().findViewById<TextView>(R.id.tvWithVideoItemsTitle).getLocalVisibleRect(rect) && requireView().findViewById<TabLayout>(R.id.headerTablayout).selectedTabPosition != 4 && requireView().findViewById<TextView>(R.id.tvInStockItemsTitle).getLocalVisibleRect(
					rect
				))
			{
				requireView().findViewById<TabLayout>(R.id.headerTablayout).getTabAt(4)?.select()
			}
			if (!requireView().findViewById<TextView>(R.id.tvInStockItemsTitle).getLocalVisibleRect(rect) && requireView().findViewById<TabLayout>(R.id.headerTablayout).selectedTabPosition != 5 && requireView().findViewById<TextView>(R.id.tvSellOutItemsTitle).getLocalVisibleRect(
					rect
				))
			{
				requireView().findViewById<TabLayout>(R.id.headerTablayout).getTabAt(5)?.select()
			}
			if (!requireView().findViewById<TextView>(R.id.tvSellOutItemsTitle).getLocalVisibleRect(rect) && requireView().findViewById<TabLayout>(R.id.headerTablayout).selectedTabPosition != 6 && requireView().findViewById<TextView>(R.id.tvRatingItemsTitle).getLocalVisibleRect(
					rect
				))
			{
				requireView().findViewById<TabLayout>(R.id.headerTablayout).getTabAt(6)?.select()
			}
		})
	}

	// Adds seven tabs whose indices are the section indices used by setupAutoTablayoutScrolling.
	// It then takes the TabLayout's first child as the LinearLayout holding the tab views and
	// attaches headTabTouchListener to each one. This relies on that internal child layout, and it
	// runs once per created view, so a new TabLayout never gets duplicate tabs.
	private fun setupHeadTablayout()
	{
		requireView().findViewById<TabLayout>(R.id.headerTablayout).addTab(requireView().findViewById<TabLayout>(R.id.headerTablayout).newTab().setText("Горячие предложения"))
		requireView().findViewById<TabLayout>(R.id.headerTablayout).addTab(requireView().findViewById<TabLayout>(R.id.headerTablayout).newTab().setText("Новые товары"))
		requireView().findViewById<TabLayout>(R.id.headerTablayout).addTab(requireView().findViewById<TabLayout>(R.id.headerTablayout).newTab().setText("Еженедельные сделки"))
		requireView().findViewById<TabLayout>(R.id.headerTablayout).addTab(requireView().findViewById<TabLayout>(R.id.headerTablayout).newTab().setText("Товары с видео"))
		requireView().findViewById<TabLayout>(R.id.headerTablayout).addTab(requireView().findViewById<TabLayout>(R.id.headerTablayout).newTab().setText("Товары готовые к отправке"))
		requireView().findViewById<TabLayout>(R.id.headerTablayout).addTab(requireView().findViewById<TabLayout>(R.id.headerTablayout).newTab().setText("Ликвидация"))
		requireView().findViewById<TabLayout>(R.id.headerTablayout).addTab(requireView().findViewById<TabLayout>(R.id.headerTablayout).newTab().setText("Высокий рейтинг"))

		// tabsCount is read after the seven addTab calls, so every added tab view receives the
		// touch listener.
		val vg = requireView().findViewById<TabLayout>(R.id.headerTablayout).getChildAt(0) as LinearLayout
		val tabsCount = vg.childCount

		for (i in 0 until tabsCount)
		{
			val vgTab = vg.getChildAt(i)
			vgTab.setOnTouchListener(headTabTouchListener)
		}
	}

	// Looks views up on the given root, not requireView, because the fragment's view is not set
	// until onCreateView returns.
	private fun init(view: View)
	{
		parentView = view.findViewById(R.id.parentView)
		noConnectionView = view.findViewById(R.id.noConnectionView)
		retryBtn = view.findViewById(R.id.drawer_retry_btn)
	}

	// Attaches an adapter and layout manager to every slider, pager and grid. Banner sliders
	// scroll horizontally, and product grids use two-column layout managers from
	// getGridLayoutManager. settingTopViewPager also starts the auto-slide timer here.
	private fun decorate()
	{
		requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeResources(
			android.R.color.holo_blue_bright,
			android.R.color.holo_green_light,
			android.R.color.holo_orange_light,
			android.R.color.holo_red_light
		)

		settingTopViewPager()
		requireView().findViewById<RecyclerView>(R.id.limitedBannerSlider).layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
		requireView().findViewById<RecyclerView>(R.id.limitedBannerSlider).adapter = limitedBannerAdapter
		requireView().findViewById<RecyclerView>(R.id.leadersBannerSlider).layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
		requireView().findViewById<RecyclerView>(R.id.leadersBannerSlider).adapter = leadersItemsAdapter
		requireView().findViewById<RecyclerView>(R.id.bottomBannerSlider).adapter = bottomBannerAdapter
		requireView().findViewById<RecyclerView>(R.id.bottomBannerSlider).layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
		requireView().findViewById<RecyclerView>(R.id.rvHotBanners).adapter = hotItemsAdapter
		val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
		requireView().findViewById<RecyclerView>(R.id.rvHotBanners).layoutManager = layoutManager

		// Starts empty, and a tap on a news card opens its details by id. context!! throws if the
		// fragment is not attached.
		newsAdapter = NewsViewPagerAdapter(context!!, ArrayList(), false) {
			AppState.me().setState(AppState.AppStateEvent(activity, FragmentState.NEWS_DETAILS, it.id))
		}
		requireView().findViewById<ViewPager>(R.id.rvNews).adapter = newsAdapter
		requireView().findViewById<TabLayout>(R.id.tablayoutNews).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.rvNews),true)
		requireView().findViewById<ViewPager>(R.id.rvNews).setOnPageChangeListener(object : ViewPager.OnPageChangeListener{
			override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int)
			{
			}

			// With one news item, the last index is 0, so position != 0 stops the first page from
			// asking for page 2 at once. With ten items, selecting position 9 sends newsPage + 1.
			override fun onPageSelected(position: Int)
			{
				// Reaching the last loaded news page requests the next one
				if(position != 0 && position == newsList.size - 1){
					newsPage += 1
					BannerService.me().getNewsBanners(newsPage)
				}
			}

			override fun onPageScrollStateChanged(state: Int)
			{}
		})

		requireView().findViewById<RecyclerView>(R.id.rvNewItems).adapter = newItemsAdapter
		requireView().findViewById<RecyclerView>(R.id.rvNewItems).layoutManager = getGridLayoutManager(newItemsSpanCallBack(newItemsAdapter))

		// This second assignment replaces the adapter and layout manager set just above, so
		// rvNewItems lays out by newItemsSpanCallBackAlt.
		requireView().findViewById<RecyclerView>(R.id.rvNewItems).adapter = newItemsAdapter
		requireView().findViewById<RecyclerView>(R.id.rvNewItems).layoutManager = getGridLayoutManager(newItemsSpanCallBackAlt(newItemsAdapter))

		requireView().findViewById<RecyclerView>(R.id.rvWithVideoItems).adapter = withVideoItemsAdapter
		requireView().findViewById<RecyclerView>(R.id.rvWithVideoItems).layoutManager = getGridLayoutManager(withVideoSpanCallBack(withVideoItemsAdapter))

		requireView().findViewById<RecyclerView>(R.id.rvSellOutItems).adapter = sellOutItemsAdapter
		requireView().findViewById<RecyclerView>(R.id.rvSellOutItems).layoutManager = getGridLayoutManager(sellOutSpanCallBack(sellOutItemsAdapter))

		requireView().findViewById<RecyclerView>(R.id.rvRatingItems).adapter = ratingItemsAdapter
		requireView().findViewById<RecyclerView>(R.id.rvRatingItems).layoutManager = getGridLayoutManager(ratingSpanCallBack(ratingItemsAdapter))

		requireView().findViewById<RecyclerView>(R.id.rvPopularItems).adapter = popularItemsAdapter

		requireView().findViewById<RecyclerView>(R.id.rvPopularItems).layoutManager = getGridLayoutManager(popularSpanCallBack(popularItemsAdapter))

		requireView().findViewById<RecyclerView>(R.id.rvInStockItems).adapter = inStockItemsAdapter
		requireView().findViewById<RecyclerView>(R.id.rvInStockItems).layoutManager = getGridLayoutManager(inStockSpanCallBack(inStockItemsAdapter))
	}

	// The adapter starts with no actions and is filled by BANNER_TOP_SUCCESS, and a tap calls
	// onClickAction. The timer's first tick comes after 1000 ms and then one every 2000 ms, each
	// handled by a SliderTimer on the Timer's own thread.
	private fun settingTopViewPager()
	{
		topBannerAdapter = LoopViewPagerAdapter(context!!, ArrayList<Action>(), true, this::onClickAction)
		requireView().findViewById<LoopingViewPager>(R.id.viewPager2).adapter = topBannerAdapter

		sliderTimer = Timer().apply {
			scheduleAtFixedRate(SliderTimer(requireView().findViewById<LoopingViewPager>(R.id.viewPager2), topBannerAdapter), 1000, 2000)
		}
	}

	// Two-column vertical grid. For each position, the callback returns its view type; a footer
	// takes the full row, any other item half of it.
	private fun getGridLayoutManager(callBack: (position: Int) -> Int) = GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false).apply {
		spanSizeLookup = gridSpanSizeLookup(callBack)
	}

	// Swipe-to-refresh and the retry button both rerun getData. The social icons open pages
	// through SocialService. The search bar navigates on submit and requests hints while typing. A
	// touch anywhere on parentView closes an open search.
	private fun setListeners()
	{
		requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener { getData() }
		retryBtn.setOnSingleClickListener { getData() }

		requireView().findViewById<ImageView>(R.id.icVk).setOnSingleClickListener { SocialService.me().openVkPage(activity) }
		requireView().findViewById<ImageView>(R.id.icFb).setOnSingleClickListener { SocialService.me().openFacebookPage(activity) }
		requireView().findViewById<ImageView>(R.id.icYoutube).setOnSingleClickListener { SocialService.me().openYouTubePage(activity) }
		requireView().findViewById<ImageView>(R.id.icGPlus).setOnSingleClickListener { SocialService.me().openGPlusPage(activity) }

		requireView().findViewById<SearchBar>(R.id.searchBar).run {
			setArrowIcon(R.drawable.ic_magnify)

			setOnSearchActionListener(object : SimpleOnSearchActionListener()
			{
				// Navigates first, then closes the bar and clears its suggestions.
				override fun onSearchConfirmed(text: CharSequence)
				{
					onSearchSubmitted(text.toString())
					closeSearch()
					clearSuggestions()
				}
			})
		}

		requireView().findViewById<LinearLayout>(R.id.ll_click).setOnClickListener {
			AppState.me().setState(
				AppState.AppStateEvent(
					requireActivity(),
					FragmentState.SEARCH_DASHBOARD,
					Category(),
					searchQuery,
					"",
					"",
					Collection()
				)
			)
		}

		requireView().findViewById<SearchBar>(R.id.searchBar).addTextChangeListener(object : TextWatcher
		{
			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int)
			{}

			// Hints are only requested from three characters: typing "ab" sends nothing, and "abc"
			// sends searchHintByKeyword("abc"). The query is stored for every change, including
			// shorter ones.
			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int)
			{
				searchQuery = s.toString()
				if (searchQuery.length >= 3)
				{
					ProductService.me(requireContext()).searchHintByKeyword(searchQuery)
				}
			}

			override fun afterTextChanged(s: Editable?)
			{}
		})

		// Returning false leaves the touch unconsumed, so the scroll view still scrolls after the
		// search bar is closed.
		parentView.setOnTouchListener(object : View.OnTouchListener
		{
			override fun onTouch(v: View?, event: MotionEvent?): Boolean
			{
				if (event?.action == MotionEvent.ACTION_DOWN)
				{
					if (requireView().findViewById<SearchBar>(R.id.searchBar).isSearchOpened)
					{
						requireView().findViewById<SearchBar>(R.id.searchBar).closeSearch()
						requireView().findViewById<SearchBar>(R.id.searchBar).clearSuggestions()
					}
				}
				return false
			}
		})
	}

	// When offline, the content is hidden, the no-connection view is shown and the spinner stops;
	// the retry button calls this again. When online, each product section is requested with the
	// same arguments, along with the four banner sets, the first news page and the collections.
	// Every request reports back through an OttoHandler message.
	private fun getData()
	{
		if (!Utils.isConnectedToInternet(context))
		{
			requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
			parentView.visibility = View.GONE
			noConnectionView.visibility = View.VISIBLE
		}
		else
		{
			parentView.showIf(true)
			noConnectionView.showIf(false)
			ProductService.me(requireContext()).getNew(6, 1, "", HashMap())
			ProductService.me(requireContext()).getWithVideo(6, 1, "", HashMap())
			ProductService.me(requireContext()).getProductsSellout(6, 1, "", HashMap())
			ProductService.me(requireContext()).getPopular(6, 1, "", HashMap())
			ProductService.me(requireContext()).getInStock(6, 1, "", HashMap())
			ProductService.me(requireContext()).getRating(6, 1, "", HashMap())
			BannerService.me().getTopBanners()
			BannerService.me().getHotBanners()
			BannerService.me().getLimitedBanners()
			BannerService.me().getBottomBanners()
			// A reload starts the news from page 1, whose result replaces the news already loaded.
			newsPage = 1
			BannerService.me().getNewsBanners(newsPage)
			CollectionService.me().getAll()
		}
	}

	// Inner class so the handlers can reach the fragment's adapters and views. Success handlers
	// pass data to an adapter and show the list; error handlers hide the list and show its
	// placeholder with a fixed text, ignoring the message. All handlers use requireView, so they
	// expect to run while the view exists.
	private inner class OttoHandler : AbstractOttoHandler()
	{
		@Subscribe(value = MessageType.ITEMS_NEW_SUCCESS)
		fun getNewItemsSuccess(productListDto: ProductListDto)
		{
			// Among the product handlers, only the new-items success and error hide
			// progressContainer, so that overlay stays until the new-items result arrives.
			newItemsAdapter.updateData(productListDto.products)
			requireView().findViewById<RecyclerView>(R.id.rvNewItems).showIf(true)
			requireView().findViewById<TextView>(R.id.rvNewItemsPlaceholder).showIf(false)
			requireView().findViewById<ConstraintLayout>(R.id.progressContainer).showIf(false)
			(activity as MainActivity).hideProgress()
		}

		@Subscribe(value = MessageType.ITEMS_WITH_VIDEO_SUCCESS)
		fun getWithVideoItemsSuccess(productListDto: ProductListDto)
		{
			withVideoItemsAdapter.updateData(productListDto.products)
			requireView().findViewById<RecyclerView>(R.id.rvWithVideoItems).showIf(true)
			requireView().findViewById<TextView>(R.id.rvWithVideoItemsPlaceholder).showIf(false)
			(activity as MainActivity).hideProgress()
		}

		@Subscribe(value = MessageType.ITEMS_SELLOUT_SUCCESS)
		fun getSelloutItemsSuccess(productListDto: ProductListDto)
		{
			sellOutItemsAdapter.updateData(productListDto.products)
			requireView().findViewById<RecyclerView>(R.id.rvSellOutItems).showIf(true)
			requireView().findViewById<TextView>(R.id.rvSellOutItemsPlaceholder).showIf(false)
			(activity as MainActivity).hideProgress()
		}

		@Subscribe(value = MessageType.ITEMS_RATING_SUCCESS)
		fun getRatingItemsSuccess(productListDto: ProductListDto)
		{
			ratingItemsAdapter.updateData(productListDto.products)
			requireView().findViewById<RecyclerView>(R.id.rvRatingItems).showIf(true)
			requireView().findViewById<TextView>(R.id.rvRatingItemsPlaceholder).showIf(false)
			(activity as MainActivity).hideProgress()
		}

		@Subscribe(value = MessageType.ITEMS_NEW_ERROR)
		fun getNewItemsError(message: String)
		{
			requireView().findViewById<RecyclerView>(R.id.rvNewItems).showIf(false)
			requireView().findViewById<TextView>(R.id.rvNewItemsPlaceholder).showIf(true)
			requireView().findViewById<ConstraintLayout>(R.id.progressContainer).showIf(false)
			(activity as MainActivity).hideProgress()
			requireView().findViewById<TextView>(R.id.rvNewItemsPlaceholder).text = "Товары появятся позже!"
		}

		@Subscribe(value = MessageType.ITEMS_WITH_VIDEO_ERROR)
		fun getWithVideoItemsError(message: String)
		{
			requireView().findViewById<RecyclerView>(R.id.rvWithVideoItems).showIf(false)
			requireView().findViewById<TextView>(R.id.rvWithVideoItemsPlaceholder).showIf(true)
			requireView().findViewById<TextView>(R.id.rvWithVideoItemsPlaceholder).text = "Товары появятся позже!"
			(activity as MainActivity).hideProgress()
		}

		@Subscribe(value = MessageType.ITEMS_SELLOUT_ERROR)
		fun getSelloutItemsError(message: String)
		{
			requireView().findViewById<RecyclerView>(R.id.rvSellOutItems).showIf(false)
			requireView().findViewById<TextView>(R.id.rvSellOutItemsPlaceholder).showIf(true)
			requireView().findViewById<TextView>(R.id.rvSellOutItemsPlaceholder).text = "Товары появятся позже!"
			(activity as MainActivity).hideProgress()
		}


		@Subscribe(value = MessageType.ITEMS_RATING_ERROR)
		fun getRatingItemsError(message: String)
		{
			requireView().findViewById<RecyclerView>(R.id.rvRatingItems).showIf(false)
			requireView().findViewById<TextView>(R.id.rvRatingItemsPlaceholder).showIf(true)
			requireView().findViewById<TextView>(R.id.rvRatingItemsPlaceholder).text = "Товары появятся позже!"
			(activity as MainActivity).hideProgress()
		}

		@Subscribe(value = MessageType.ITEMS_POPULAR_SUCCESS)
		fun getPopularItemsSuccess(productListDto: ProductListDto)
		{
			popularItemsAdapter.updateData(productListDto.products)
			requireView().findViewById<RecyclerView>(R.id.rvPopularItems).showIf(true)
			requireView().findViewById<TextView>(R.id.rvPopularItemsPlaceholder).showIf(false)
			// The same product list also fills the leaders slider, so the leaders slider tracks
			// the popular result.
			leadersItemsAdapter.setList(productListDto.products)
		}

		@Subscribe(value = MessageType.ITEMS_POPULAR_ERROR)
		fun getPopularItemsError(message: String)
		{
			requireView().findViewById<RecyclerView>(R.id.rvPopularItems).showIf(false)
			requireView().findViewById<TextView>(R.id.rvPopularItemsPlaceholder).showIf(true)
			requireView().findViewById<TextView>(R.id.rvPopularItemsPlaceholder).text = "Товары появятся позже!"
		}

		@Subscribe(value = MessageType.ITEMS_IN_STOCK_SUCCESS)
		fun getInStockItemsSuccess(productListDto: ProductListDto)
		{
			inStockItemsAdapter.updateData(productListDto.products)
			requireView().findViewById<RecyclerView>(R.id.rvInStockItems).showIf(true)
			requireView().findViewById<TextView>(R.id.rvInStockItemsPlaceholder).showIf(false)
		}

		@Subscribe(value = MessageType.ITEMS_IN_STOCK_ERROR)
		fun getInStockItemsError(message: String)
		{
			requireView().findViewById<RecyclerView>(R.id.rvInStockItems).showIf(false)
			requireView().findViewById<TextView>(R.id.rvInStockItemsPlaceholder).showIf(true)
			requireView().findViewById<TextView>(R.id.rvInStockItemsPlaceholder).text = "Товары появятся позже!"
		}

		/**
		 * Banner handlers each stop the refresh spinner, so it stops at the first banner result to
		 * arrive, not after all requests finish.
		 */
		@Subscribe(value = MessageType.BANNER_TOP_SUCCESS)
		fun getTopBannersSuccess(actions: ArrayList<Action>)
		{
			topBannerAdapter?.setItemList(actions)
			SliderTimer(requireView().findViewById<LoopingViewPager>(R.id.viewPager2), topBannerAdapter)
			requireView().findViewById<LoopingViewPager>(R.id.viewPager2).showIf(true)
			requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
		}

		@Subscribe(value = MessageType.BANNER_TOP_ERROR)
		fun getTopBannersError(message: String)
		{
			requireView().findViewById<LoopingViewPager>(R.id.viewPager2).showIf(false)
			requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
		}


		@Subscribe(value = MessageType.BANNER_HOT_SUCCESS)
		fun getHotBannersSuccess(actions: ArrayList<Action>)
		{
			hotItemsAdapter.setList(actions)
			requireView().findViewById<RecyclerView>(R.id.rvHotBanners).showIf(true)
			requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
		}

		@Subscribe(value = MessageType.BANNER_HOT_ERROR)
		fun getHotBannersError(message: String)
		{
			requireView().findViewById<RecyclerView>(R.id.rvHotBanners).showIf(false)
			requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
		}

		@Subscribe(value = MessageType.BANNER_LIMITED_SUCCESS)
		fun getLimitedBannersSuccess(actions: ArrayList<Action>)
		{
			limitedBannerAdapter.setList(actions)
			requireView().findViewById<RecyclerView>(R.id.limitedBannerSlider).showIf(true)
			requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
		}

		@Subscribe(value = MessageType.BANNER_LIMITED_ERROR)
		fun getLimitedBannersError(message: String)
		{
			requireView().findViewById<RecyclerView>(R.id.limitedBannerSlider).showIf(false)
			requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
		}


		@Subscribe(value = MessageType.BANNER_BOTTOM_SUCCESS)
		fun getBottomBannersSuccess(actions: ArrayList<Action>)
		{
			bottomBannerAdapter.setList(actions)
			requireView().findViewById<RecyclerView>(R.id.bottomBannerSlider).showIf(true)
			requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
		}

		@Subscribe(value = MessageType.BANNER_BOTTOM_ERROR)
		fun getBottomBannersError(message: String)
		{
			requireView().findViewById<RecyclerView>(R.id.bottomBannerSlider).showIf(false)
			requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
		}

		/**
		 * A result for page 1 replaces the list, and later pages append. For example, page 1 with
		 * 5 items gives 5, and page 2 with 5 more gives 10, all passed to the pager adapter.
		 */
		@Subscribe(value = MessageType.BANNER_NEWS_SUCCESS)
		fun getNewsBannersSuccess(news: ArrayList<NewsResponse>)
		{
			if (newsPage == 1)
			{
				newsList.clear()
			}
			newsList.addAll(news)

			newsAdapter?.setList(newsList)

			requireView().findViewById<RecyclerView>(R.id.bottomBannerSlider).showIf(true)
			requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
		}

		@Subscribe(value = MessageType.BANNER_NEWS_ERROR)
		fun getNewsBannersError(message: String)
		{
			// A later page that fails or is empty only ends the news; what is shown stays.
			if (newsPage == 1) requireView().findViewById<RecyclerView>(R.id.bottomBannerSlider).showIf(false)
			requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
		}

		/**
		 * A transport-level failure only stops the spinner; every section keeps what it currently
		 * shows.
		 */
		@Subscribe(value = MessageType.RETROFIT_ERROR)
		fun retrofitError(message: String)
		{
			requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
		}

		@Subscribe(value = MessageType.WISHLIST_REMOVE_PRODUCT_SUCCESS)
		fun removeProductFromWishlistSuccess(wishList: WishList)
		{
		}
	}

	// The parameter shadows the searchQuery field, so the submitted text is sent, not the field's
	// value.
	internal fun onSearchSubmitted(searchQuery: String)
	{
		AppState.me().setState(AppState.AppStateEvent(requireActivity(), FragmentState.PRODUCT_CATEGORY, Category(), searchQuery, "", "", Collection()))
	}

	// typeId is parsed as a Long, and any failure gives 0, so "42" becomes 42 and "abc" becomes 0.
	// A category action opens a Category built from that id and the title. A collection action
	// opens a Collection built from the id and the title as its name. Any other type does nothing.
	internal fun onClickAction(action: Action)
	{
		val actionId = try
		{
			action.typeId.toLong()
		}
		catch (e: Throwable)
		{
			0L
		}
		when (ActionService.me().getActionType(action.type))
		{
			Action.Type.category ->
			{
				val category = Category()
				category.id = actionId
				category.title = action.title
				AppState.me().setState(AppState.AppStateEvent(activity, FragmentState.PRODUCT_CATEGORY, category, "", "", "", Collection()))
			}
			Action.Type.collection ->
			{
				val collection = Collection()
				collection.id = actionId
				collection.name = action.title
				AppState.me().setState(AppState.AppStateEvent(activity, FragmentState.PRODUCT_CATEGORY, Category(), "", "", "", collection))
			}
		}
	}

	// A countWishList of 1 or more counts as wished: the remove request is sent, the local count
	// is set to 0 at once, and the new, popular and in-stock grids are redrawn. Otherwise, the
	// bottom sheet's callback sets the count to 1 and redraws the same grids. A count of 2, for
	// example, is removed and becomes 0.
	override fun onClickWish(product: Product?, position: Int)
	{
		if (product == null) return
		if (product.countWishList >= 1)
		{
			WishListService.me().removeProduct(product.id)
			product.countWishList = 0
			newItemsAdapter.notifyDataSetChanged()
			popularItemsAdapter.notifyDataSetChanged()
			inStockItemsAdapter.notifyDataSetChanged()
			Toast.makeText(context, " Удалено из Избранного", Toast.LENGTH_SHORT).show()
		}
		else
		{
			val addToWishBottomSheet = AddToWishBottomSheet {
				product.countWishList = 1
				newItemsAdapter.notifyDataSetChanged()
				popularItemsAdapter.notifyDataSetChanged()
				inStockItemsAdapter.notifyDataSetChanged()
			}.apply {
				this.setProduct(product)
			}
			addToWishBottomSheet.show(childFragmentManager, "AddToWishBottomSheet")
		}
	}

	override fun onClickProduct(product: Product?)
	{
		AppState.me().setState(AppState.AppStateEvent(activity, FragmentState.PRODUCT_DETAILS, product?.id))
	}

	// A null product is ignored; the sheet is shown on childFragmentManager, so it belongs to this
	// fragment.
	override fun onClickCart(product: Product?, position: Int)
	{
		if (product == null) return
		val addToCartBottomSheet = AddToCartBottomSheet().apply {
			this.setProduct(product)
		}
		addToCartBottomSheet.show(childFragmentManager, "AddToCartBottomSheet")
	}

	// Shows or hides the search bar for callers outside this fragment.
	fun visibleSearch(boolean: Boolean)
	{
		requireView().findViewById<SearchBar>(R.id.searchBar).showIf(boolean)
	}

	// Runs on the Timer's background thread, so run only posts sliderRunnable to the UI thread. If
	// the fragment has no activity, that tick is skipped.
	inner class SliderTimer(val viewPager: ViewPager, val adapter: PagerAdapter?) : TimerTask()
	{

		override fun run()
		{
			activity?.runOnUiThread(sliderRunnable(this))
		}
	}
}
