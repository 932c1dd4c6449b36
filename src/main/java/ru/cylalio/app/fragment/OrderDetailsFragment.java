/*
 * Shows one past order: a header with customer, sum, status and address fields, a three-column
 * grid of its contents, and a pay action when the order still needs payment. The order id is set
 * through setData(Long) before the view is built. onCreateView then finds the views, attaches the
 * message handler, prepares the grid and, if an id is present, requests the order from
 * OrderService. The reply fills the grid, the toolbar title and the header. Tapping the payment
 * label requests a payment receipt, which is retried on error, and a received receipt URL switches
 * the app to the payment page.
 */
package ru.cylalio.app.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import ru.cylalio.app.AppState;
import ru.cylalio.app.FragmentState;
import ru.cylalio.app.R;
import ru.cylalio.app.adapter.OrderRecyclerAdapter;
import ru.cylalio.app.annotation.AppStateParam;
import ru.cylalio.app.core.MessageType;
import ru.cylalio.app.core.model.dto.PaymentReceiptDto;
import ru.cylalio.app.core.model.order.HistoryOrder;
import ru.cylalio.app.core.otto.AbstractOttoHandler;
import ru.cylalio.app.core.otto.Subscribe;
import ru.cylalio.app.core.service.OrderService;
import ru.cylalio.app.listener.OnSingleClickListener;
import ru.cylalio.app.util.RecyclerMarginDecorator;
import ru.cylalio.app.util.Utils;
import ru.cylalio.app.view.NpaGridLayoutManager;

public class OrderDetailsFragment extends AppFragment
{
	private View                           view;
	private Context                        context;
	private OttoHandler                    ottoHandler             = new OttoHandler();
	private OrderRecyclerAdapter           orderRecyclerAdapter;
	private NpaGridLayoutManager           productsRecyclerLayoutManager;
	private Toolbar                        toolbar;
	private TextView                       orderIdText;
	private TextView                       orderName;
	private TextView                       orderDateCreated;
	private TextView                       orderPhone;
	private TextView                       orderSumTotal;
	private TextView                       orderPaymentCompany;
	private TextView                       orderManager;
	private TextView                       orderStatus;
	private TextView                       orderSumOld;
	private TextView                       orderSumDiscount;
	private TextView                       orderCity;
	private TextView                       orderAddress;
	private TextView                       tvOrderPaid;
	private TextView                       tvOrderPaymentRequired;
	private TextView                       tvErrorMessage;
	
	/**
	 * init() replaces the dialog each time a view is created, and getPaymentReceipt uses the
	 * latest one.
	 */
	private        ProgressDialog  progressDialog;
	private        Long            orderId;
	/**
	 * Counts the receipt retries made after errors for the life of this fragment instance; the
	 * error handler compares it against 3.
	 */
	private        int             paymentAttemptsNumber = 0;
	
	/**
	 * Shows the shared dialog, then asks OrderService for the receipt. The result arrives as a
	 * success or error message to the inner handler.
	 */
	private void getPaymentReceipt(Long orderId)
	{
		progressDialog.show();
		OrderService.me().getPaymentReceipt( orderId );
	}
	
	@Override
	public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		view = inflater.inflate( R.layout.fragment_order, null );
		
		context = getActivity();
		
		init();
		
		setHandlers();
		
		// Runs after init, which created progressDialog, and after setHandlers, so replies to the
		// order request reach the handler.
		setData();
		
		// Hides both payment labels; setOrderData shows one of them again once the order arrives.
		decorate();
		return view;
	}
	
	/**
	 * The given id becomes orderId, and setData() loads that order.
	 */
	@AppStateParam
	public void setData ( Long orderId )
	{
		this.orderId = orderId;
	}
	
	private void init ()
	{
		this.progressDialog = Utils.generateProgressDialog( this.context, false );
		
		this.orderIdText = view.findViewById( R.id.list_item_order_header_id );
		this.orderName = view.findViewById( R.id.list_item_order_header_name );
		this.orderDateCreated = view.findViewById( R.id.list_item_order_header_dateCreated );
		this.orderPhone = view.findViewById( R.id.list_item_order_header_phone );
		this.orderSumTotal = view.findViewById( R.id.list_item_order_header_total );
		this.orderPaymentCompany = view.findViewById( R.id.list_item_order_header_payment_company  );
		this.orderManager = view.findViewById( R.id.list_item_order_manager );
		this.orderStatus = view.findViewById( R.id.list_item_order_status  );
		this.orderSumOld = view.findViewById( R.id.list_item_order_sum_old );
		this.orderSumDiscount = view.findViewById( R.id.list_item_order_sum_discount  );
		this.orderCity = view.findViewById( R.id.list_item_order_city  );
		this.orderAddress = view.findViewById( R.id.list_item_order_address );
		this.tvOrderPaymentRequired = view.findViewById( R.id.tvOrderPaymentRequired );
		this.tvOrderPaid = view.findViewById( R.id.tvOrderPaid );
		this.tvErrorMessage = view.findViewById( R.id.error_details );
		
		toolbar = view.findViewById( R.id.toolbar );
		initToolbar();
	}
	
	private void initToolbar ()
	{
		toolbar.setTitle( R.string.title_order_history );
		toolbar.setNavigationIcon( R.drawable.back_arrow );
		toolbar.setNavigationOnClickListener( ( view ) -> getActivity().onBackPressed() );
	}
	
	private void setData ()
	{
		prepareOrder( view );
		
		// With no id set, only the empty grid is shown and nothing is requested.
		if (null!=orderId) {
			loadOrderDetail( orderId );
		}
	}
	
	private void decorate ()
	{
		tvOrderPaymentRequired.setVisibility( View.GONE );
		tvOrderPaid.setVisibility( View.GONE );
	}
	
	private void setHandlers ()
	{
		setOttoHandler( ottoHandler );
	}
	
	private void prepareOrder ( View view )
	{
		RecyclerView ordersRecycler = view.findViewById( R.id.order_recycler );
		
		this.orderRecyclerAdapter = new OrderRecyclerAdapter ( getActivity() );
		
		ordersRecycler.addItemDecoration( new RecyclerMarginDecorator( getActivity(), RecyclerMarginDecorator.ORIENTATION.BOTH ) );
		ordersRecycler.setItemAnimator( new DefaultItemAnimator() );
		ordersRecycler.setHasFixedSize( true );
		// The grid has 3 columns, and the layout manager is also kept in a field.
		ordersRecycler.setLayoutManager( this.productsRecyclerLayoutManager = new NpaGridLayoutManager( getActivity(), 3 ) );
		ordersRecycler.setAdapter( this.orderRecyclerAdapter );
	}
	
	private void setOrderData ( HistoryOrder order ) {
		final HistoryOrder.Details orderDetails = order.getOrder();
		
		// Null name parts become empty strings but keep their separating spaces, so the parts A,
		// null and C give "A  C".
		String fullName = String.format("%s %s %s",
				(orderDetails.getFirstName()!=null ? orderDetails.getFirstName(): ""),
				(orderDetails.getLastName()!=null ? orderDetails.getLastName(): ""),
				(orderDetails.getPatronymic()!=null ? orderDetails.getPatronymic(): "")  );
		orderName.setText(fullName);
		
		orderIdText.setText(orderDetails.getCode()!=null ? orderDetails.getCode(): "-" );
		orderDateCreated.setText(orderDetails.getCreatedAt()!=null ? orderDetails.getCreatedAt(): "-" );
		orderPhone.setText(orderDetails.getPhone()!=null ? orderDetails.getPhone(): "-" );
		// Each sum line is the formatted amount, a space, then the currency name.
		orderSumTotal.setText(ru.cylalio.app.core.util.Utils.formatPrice(orderDetails.getSum())+" "+orderDetails.getCurrencyName() );
		orderPaymentCompany.setText(orderDetails.getPaymentCompanyName()!=null ? orderDetails.getPaymentCompanyName(): "-" );
		orderManager.setText(orderDetails.getManagerFullName()!=null ? orderDetails.getManagerFullName(): "-" );
		orderStatus.setText(orderDetails.getStatusLabel()!=null ? orderDetails.getStatusLabel(): "-" );
		orderSumOld.setText(ru.cylalio.app.core.util.Utils.formatPrice(orderDetails.getOldSum())+" "+orderDetails.getCurrencyName() );
		orderSumDiscount.setText(ru.cylalio.app.core.util.Utils.formatPrice(orderDetails.getDiscountSum())+" "+orderDetails.getCurrencyName() );
		orderCity.setText(orderDetails.getCityName()!=null ? orderDetails.getCityName(): "-" );
		orderAddress.setText(orderDetails.getAddress()!=null ? orderDetails.getAddress(): "-" );
		
		// A non-empty pay button value marks the order as payable. The payment-required label is
		// shown, and a tap requests a receipt for this order's id.
		if (orderDetails.getPayBtn()!=null && ! orderDetails.getPayBtn().isEmpty()) {
			tvOrderPaymentRequired.setVisibility( View.VISIBLE );
			tvOrderPaid.setVisibility( View.GONE );
			
			tvOrderPaymentRequired.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void onSingleClick(View v) {
					// send API request
					getPaymentReceipt(orderDetails.getId());
				}
			});
		}
		
		// This is checked after the pay button, so a pay status equal to this literal takes
		// precedence. The paid label is shown and the payment-required label is hidden, even if
		// the block above showed it.
		if (orderDetails.getPayStatus().equals("да")) {
			tvOrderPaymentRequired.setVisibility(View.GONE);
			tvOrderPaid.setVisibility(View.VISIBLE);
		}
	}
	
	private void loadOrderDetail ( long orderId )
	{
		progressDialog.show();
		OrderService.me().getOrder( orderId );
	}
	
	private class OttoHandler extends AbstractOttoHandler
	{
		@Subscribe( value = MessageType.ORDER_DETAILS_SUCCESS )
		public void getOrderDetailsSuccess ( HistoryOrder order )
		{
			orderRecyclerAdapter.addOrder( order );
			// The title is built here from the order code and replaces the string resource set in
			// initToolbar.
			toolbar.setTitle("Заказ "+order.getOrder().getCode());
			setOrderData(order);
			
			if ( progressDialog != null )
			{
				progressDialog.cancel();
			}
		}
		
		/**
		 * Only the dialog is closed; no message is shown when the order fails to load.
		 */
		@Subscribe( value = MessageType.ORDER_DETAILS_ERROR )
		public void getOrderDetailsError ( String error )
		{
			if ( progressDialog != null )
			{
				progressDialog.cancel();
			}
		}
		
		@Subscribe( value = MessageType.ORDER_PAYMENT_RECEIPT_SUCCESS )
		public void getPaymentReceiptSuccess ( PaymentReceiptDto dto )
		{
			if ( progressDialog != null )
				progressDialog.cancel();
			
			// Leaves this screen for the payment page, passing the receipt URL and a fixed page
			// title.
			AppState.me().setState(
					new AppState.AppStateEvent( getActivity(), FragmentState.PAYMENT_PAGE, dto.getReceiptUrl(), "Оплата заказа" ) );
		}
		
		@Subscribe( value = MessageType.ORDER_PAYMENT_RECEIPT_ERROR )
		public void getPaymentReceiptError ( String error )
		{
			// Up to three silent retries keep the dialog open. Starting from 0, successive errors
			// raise the count to 1, 2 and 3, sending a new request each time. The fourth error, at
			// count 3, closes the dialog and shows the toast. Retries use the orderId field set
			// through setData.
			if (paymentAttemptsNumber<3) {
				paymentAttemptsNumber++;
				OrderService.me().getPaymentReceipt( orderId );
			} else {
				if ( progressDialog != null )
					progressDialog.cancel();
				Toast.makeText( context, error, Toast.LENGTH_SHORT ).show();
			}
		}
		
		/**
		 * Closes the dialog whether the pending request was for the order or for the receipt,
		 * since both use it.
		 */
		@Subscribe( value = MessageType.RETROFIT_ERROR )
		public void retrofitError ( String error )
		{
			Toast.makeText( context, error, Toast.LENGTH_SHORT ).show();
			
			if ( progressDialog != null )
			{
				progressDialog.cancel();
			}
		}
	}
}
