/*
 * Lets the user pick a color and a size of a product and add that variant to the wish list from a
 * bottom sheet. setProduct must be called before the sheet is shown, because onViewCreated fills
 * both spinners from the product. onViewCreated also registers an inner handler on the shared
 * Observer bus. A tap sends the request through WishListService, and the reply comes back to that
 * handler later as a success or error message. On success the handler calls both done callbacks
 * and closes the sheet.
 */
package ru.cylalio.app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Toast
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.android.synthetic.main.bottomsheet_add_to_cart.*
import kotlinx.android.synthetic.main.bottomsheet_add_to_cart.view.*
import ru.cylalio.app.R
import ru.cylalio.app.adapter.ColorSpinnerAdapter
import ru.cylalio.app.adapter.SizeSpinnerAdapter
import ru.cylalio.app.core.MessageType
import ru.cylalio.app.core.Observer
import ru.cylalio.app.core.model.product.Product
import ru.cylalio.app.core.model.product.ProductColor
import ru.cylalio.app.core.model.product.ProductSize
import ru.cylalio.app.core.model.wishlist.WishList
import ru.cylalio.app.core.otto.AbstractOttoHandler
import ru.cylalio.app.core.otto.Subscribe
import ru.cylalio.app.core.service.WishListService
import ru.cylalio.app.util.setOnSingleClickListener

class AddToWishBottomSheet(private val done: () -> Unit = {}) : BottomSheetDialogFragment() {
    // Lazy so that requireContext runs only on first use in prepareSizeSpinner, when the fragment
    // is already attached.
    private val sizeVariantSpinnerAdapter: SizeSpinnerAdapter by lazy {
        SizeSpinnerAdapter(requireContext())
    }

    // Called on a successful add, after the constructor's done lambda and just before the sheet
    // closes.
    var wishListDoneListener: WishListDoneListener? = null

    // Both start null and are set only by the spinner listeners, and postProductToWishList refuses
    // to send until both are non-null.
    private var selectedProductColor: ProductColor? = null
    private var selectedProductSize: ProductSize? = null
    // Must be set through setProduct before the view is created, because onViewCreated reads its
    // sizes and colors to fill the spinners. The system rebuilds the sheet without it, and then it
    // closes.
    private lateinit var product: Product

    // Receives bus messages only between its register call in onViewCreated and its unregister
    // call in onDestroyView.
    private val ottoHandler = OttoHandler()

    companion object {
        const val TAG = "AddToWishBottomSheet"
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottomsheet_add_to_cart, container, false)
    }

    override fun onDestroyView() {
        Observer.getInstance().unregister(ottoHandler)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!::product.isInitialized) {
            dismiss()
            return
        }

        // Registered before any request can be sent, so the handler is already listening when the
        // reply message is posted.
        Observer.getInstance().register(ottoHandler)

        prepareColorSpinner()
        prepareSizeSpinner()

        // The layout is shared with the add-to-cart sheet, so only its label is changed here.
        view.addToCartText.text = "Добавить в отложенные"
        layoutCart.setOnSingleClickListener {
            // Add the selected variant to the wish list
            postProductToWishList()
        }
    }

    private fun prepareSizeSpinner() {
        sizeVariantSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        sizeVariantSpinnerAdapter.setProductSizeList(product.sizes)
        sizeSpinner.adapter = sizeVariantSpinnerAdapter

        sizeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View, position: Int, l: Long) {
                val size = sizeVariantSpinnerAdapter.getItem(position)
                // A null item or a size without a name leaves the previous choice in place.
                if (size != null && size.name != null) {
                    selectedProductSize = size
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {
                // Clears the size, so no request is sent until a size is picked again.
                selectedProductSize = null
            }
        }
    }

    private fun prepareColorSpinner() {
        val colorSpinnerAdapter = ColorSpinnerAdapter(activity)
        colorSpinnerAdapter.setProductColorList(product.colors)
        colorSpinner.adapter = colorSpinnerAdapter
        colorSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(parent: AdapterView<*>, view: View,
                                        position: Int, id: Long) {
                val clickedItem = parent.getItemAtPosition(position) as ProductColor?
                if (clickedItem != null) {
                    selectedProductColor = clickedItem
                }
            }

            // Unlike the size spinner, this keeps the last chosen color.
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
    }

    private fun postProductToWishList() {
        // If either choice is missing, a toast is shown and nothing is sent.
        if (selectedProductColor != null && selectedProductSize != null) {
            // The icon is swapped for a progress indicator while the request is pending, and
            // OttoHandler swaps them back when the reply arrives.
            addToCartImage.visibility = View.INVISIBLE
            addToCartProgress.visibility = View.VISIBLE
            // The call does not wait for the result, which arrives as a
            // WISHLIST_ADD_PRODUCT_SUCCESS or WISHLIST_ADD_PRODUCT_ERROR message.
            WishListService.me().addProduct(product.id, selectedProductColor!!.id, selectedProductSize!!.id)
        } else {
            Toast.makeText(context, "Не выбран цвет или размер", Toast.LENGTH_SHORT).show()
        }
    }

    // Returns the sheet so this call can be chained before show.
    fun setProduct(product: Product): AddToWishBottomSheet {
        this.product = product
        return this
    }

    // An inner class, so its methods can reach the sheet's views, context and callbacks, and each
    // method is bound to one message type.
    private inner class OttoHandler : AbstractOttoHandler() {
        @Subscribe(MessageType.WISHLIST_ADD_PRODUCT_ERROR)
        fun addProductToWishlistError(message: String) {
            // The synthetic view lookups can be null once the view is gone, so each view is
            // checked before it is touched.
            if (addToCartImage != null) {
                addToCartImage.visibility = View.VISIBLE
            }
            if (addToCartProgress != null) {
                addToCartProgress.visibility = View.INVISIBLE
            }
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }

        /**
         * Restores the button and shows the toast first, then calls the lambda and the listener,
         * and closes last. dismissAllowingStateLoss does not throw if the state has already been
         * saved.
         */
        @Subscribe(MessageType.WISHLIST_ADD_PRODUCT_SUCCESS)
        fun addProductToWishlistSuccess(wishList: WishList) {
            val message = getString(R.string.Product_added_to_wishlist)
            if (addToCartImage != null) {
                addToCartImage.visibility = View.VISIBLE
            }
            if (addToCartProgress != null) {
                addToCartProgress.visibility = View.INVISIBLE
            }
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            done()
            wishListDoneListener?.done()
            dismissAllowingStateLoss()
        }
    }

    interface WishListDoneListener {
        fun done()
    }
}
