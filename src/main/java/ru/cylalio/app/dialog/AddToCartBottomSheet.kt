/*
 * Shows a bottom sheet where the user picks a color and a size for a product and then sends one
 * unit of it to the cart through CartService. When the view is ready, the sheet registers an
 * OttoHandler with the Observer singleton, and it unregisters it in onDestroyView. Spinner
 * listeners fill selectedProductColor and selectedProductSize. postProductToCart checks both
 * before it swaps the cart icon for a progress bar and posts the item. The handler's success or
 * error callback then either closes the sheet or restores the icon.
 */
package ru.cylalio.app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.Toast
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import ru.cylalio.app.R
import ru.cylalio.app.activity.main.MainActivity
import ru.cylalio.app.adapter.ColorSpinnerAdapter
import ru.cylalio.app.adapter.SizeSpinnerAdapter
import ru.cylalio.app.core.MessageType
import ru.cylalio.app.core.Observer
import ru.cylalio.app.core.model.cart.Cart
import ru.cylalio.app.core.model.cart.CartProduct
import ru.cylalio.app.core.model.product.Product
import ru.cylalio.app.core.model.product.ProductColor
import ru.cylalio.app.core.model.product.ProductSize
import ru.cylalio.app.core.otto.AbstractOttoHandler
import ru.cylalio.app.core.otto.Subscribe
import ru.cylalio.app.core.service.CartService
import ru.cylalio.app.util.setOnSingleClickListener

/**
 * setProduct must be called before the view is created, because both spinner setups in
 * onViewCreated read product. The system rebuilds the sheet without it, and then it closes.
 */
class AddToCartBottomSheet : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottomsheet_add_to_cart, container, false)
    }

    override fun onDestroyView() {
        // Pairs with the register call in onViewCreated, so the same handler object is removed
        // when the view goes away.
        Observer.getInstance().unregister(ottoHandler)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This check runs before registering, so a sheet without a product never reads the
        // uninitialized lateinit property, which would throw, and never subscribes to cart
        // messages.
        if (!::product.isInitialized) {
            dismiss()
            return
        }
        Observer.getInstance().register(ottoHandler)

        prepareColorSpinner()
        prepareSizeSpinner()

        val layout = requireView().findViewById<RelativeLayout>(R.id.layoutCart)
        layout.setOnSingleClickListener { postProductToCart() }
    }

    /**
     * Lazy, so requireContext is only called once prepareSizeSpinner first uses the adapter, by
     * which time the fragment is attached.
     */
    private val sizeVariantSpinnerAdapter: SizeSpinnerAdapter by lazy {
        SizeSpinnerAdapter(requireContext())
    }

    /**
     * Stays null until the spinner reports a size with a non-null name, and postProductToCart
     * refuses to send while it is null.
     */
    private var selectedProductSize: ProductSize? = null

    private lateinit var product: Product

    private fun prepareSizeSpinner() {
        sizeVariantSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        sizeVariantSpinnerAdapter.setProductSizeList(product.sizes)
        requireView().findViewById<Spinner>(R.id.sizeSpinner).adapter = sizeVariantSpinnerAdapter
        requireView().findViewById<Spinner>(R.id.sizeSpinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                val productSize = sizeVariantSpinnerAdapter.getItem(position)
                // A size with a null name is ignored, and the previous selection stays in place
                // rather than being cleared.
                if (productSize != null && productSize.name != null) {
                    selectedProductSize = productSize
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Clearing the size here makes the next tap on the cart layout show the warning
                // toast instead of sending.
                selectedProductSize = null
            }
        }
    }

    private fun prepareColorSpinner() {
        val colorVariantSpinnerAdapter = ColorSpinnerAdapter(activity)
        colorVariantSpinnerAdapter.setProductColorList(product.colors)
        requireView().findViewById<Spinner>(R.id.colorSpinner).adapter = colorVariantSpinnerAdapter
        requireView().findViewById<Spinner>(R.id.colorSpinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                val color = parent.getItemAtPosition(position) as ProductColor?
                if (color != null) {
                    selectedProductColor = color
                }
            }

            // Unlike the size listener, this leaves selectedProductColor as it was when the
            // spinner has nothing selected.
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
    }

    private var selectedProductColor: ProductColor? = null

    private inner class OttoHandler : AbstractOttoHandler() {

        @Subscribe(MessageType.CART_SEND_SUCCESS)
        fun sendCartSuccess(cart: Cart?) {
            MainActivity.updateCartCountNotification(true)
            Toast.makeText(context, R.string.added_to_cart, Toast.LENGTH_SHORT).show()
            // dismissAllowingStateLoss lets the sheet close even if the message arrives after the
            // host's state has been saved.
            dismissAllowingStateLoss()
        }

        @Subscribe(MessageType.CART_SEND_ERROR)
        fun sendCartError(message: String?) {
            // Undoes the icon and progress swap made in postProductToCart, so the user can tap
            // again to retry.
            requireView().findViewById<ImageView>(R.id.addToCartImage)?.visibility = View.VISIBLE
            requireView().findViewById<ProgressBar>(R.id.addToCartProgress)?.visibility = View.INVISIBLE
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * A single instance, so the object passed to register is the same one later passed to
     * unregister.
     */
    private val ottoHandler = OttoHandler()

    private fun postProductToCart() {
        // Both choices are required; for example, after choosing a color but no size, only the
        // toast appears and nothing is sent.
        if (selectedProductColor == null || selectedProductSize == null) {
            Toast.makeText(context, "Не выбран цвет или размер", Toast.LENGTH_SHORT).show()
        } else {
            requireView().findViewById<ImageView>(R.id.addToCartImage).visibility = View.INVISIBLE
            requireView().findViewById<ProgressBar>(R.id.addToCartProgress).visibility = View.VISIBLE
            // Quantity is fixed at 1, with the product's totalPrice and shopName. The icon stays
            // hidden until OttoHandler receives a cart success or error message.
            CartService.me().addProduct(CartProduct(
                    product.id,
                    selectedProductColor!!.id,
                    selectedProductSize!!.id,
                    1,
                    product.totalPrice,
                    product.shopName
            ))
        }
    }

    /**
     * Returns the sheet itself so the call can be chained before showing it. The product lives
     * only in this field.
     */
    fun setProduct(product: Product): AddToCartBottomSheet {
        this.product = product
        return this
    }

    companion object {
        const val TAG = "AddToCartBottomSheet"
    }
}
