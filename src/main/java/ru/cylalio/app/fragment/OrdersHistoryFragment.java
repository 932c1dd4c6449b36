/*
 * Lists the user's past orders from OrderService and opens the details screen for a tapped order.
 * onCreateView builds the progress dialog and toolbar, sets up the vertical list, clears it and
 * sends the request, then attaches the message handler. The success reply appends the orders and
 * switches between an empty placeholder and the list, while error replies show their text. Every
 * reply path cancels the dialog.
 */
package ru.cylalio.app.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.cylalio.app.AppState;
import ru.cylalio.app.FragmentState;
import ru.cylalio.app.R;
import ru.cylalio.app.adapter.OrdersHistoryRecyclerAdapter;
import ru.cylalio.app.core.MessageType;
import ru.cylalio.app.core.model.order.Order;
import ru.cylalio.app.core.otto.AbstractOttoHandler;
import ru.cylalio.app.core.otto.Subscribe;
import ru.cylalio.app.core.service.OrderService;
import ru.cylalio.app.listener.EndlessRecyclerScrollListener;
import ru.cylalio.app.util.RecyclerMarginDecorator;
import ru.cylalio.app.util.Utils;

public class OrdersHistoryFragment extends AppFragment
{
	private View                              view;
	private OttoHandler                       ottoHandler                      = new OttoHandler();
	private Context                           context;
	private RecyclerView                      ordersRecycler;
	private OrdersHistoryRecyclerAdapter      ordersHistoryRecyclerAdapter;
	private ProgressDialog                    progressDialog;
	private View                              empty;
	private View                              content;
	private Toolbar                           toolbar;
	private EndlessRecyclerScrollListener     endlessRecyclerScrollListener;
	
	@Override
	public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		this.view    = inflater.inflate( R.layout.fragment_orders_history, null );
		this.context = getActivity();
		
		init();
		
		// The request goes out here, before setHandlers attaches the handler. setData also needs
		// the progressDialog that init creates.
		setData();
		
		decorate();
		
		setHandlers();
		
		return view;
	}
	
	private void init ()
	{
		// Created first because setData shows it and every handler closes it.
		this.progressDialog = Utils.generateProgressDialog( getActivity(), false );
		this.empty          = view.findViewById( R.id.order_history_empty );
		this.content        = view.findViewById( R.id.order_history_content );
		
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
		prepareOrdersHistoryRecycler( view );
		
		loadOrders( null );
	}
	
	private void setHandlers ()
	{
		setOttoHandler( this.ottoHandler );
	}
	
	private void prepareOrdersHistoryRecycler ( View view )
	{
		this.ordersRecycler = view.findViewById( R.id.orders_history_recycler );
		
		this.ordersHistoryRecyclerAdapter = new OrdersHistoryRecyclerAdapter( new OrdersHistoryRecyclerAdapter.OrdersRecyclerInterface()
		{
			@Override
			public void onOrderSelected ( View view, Order order )
			{
				// A tap switches the app to the order details state, with the order's id as the
				// argument.
				AppState.me().setState(
						new AppState.AppStateEvent( getActivity(), FragmentState.ORDER_DETAILS, order.getId() ) );
			}
		} );
		
		this.ordersRecycler.setAdapter( this.ordersHistoryRecyclerAdapter );
		LinearLayoutManager llm = new LinearLayoutManager( ordersRecycler.getContext() );
		this.ordersRecycler.setLayoutManager( llm );
		
		this.ordersRecycler.setItemAnimator( new DefaultItemAnimator() );
		
		// Each item is spaced by the base margin dimension, converted to pixels.
		this.ordersRecycler.setHasFixedSize( true );
		this.ordersRecycler.addItemDecoration( new RecyclerMarginDecorator( getResources().getDimensionPixelSize( R.dimen.base_margin ) ) );
	}
	
	private void loadOrders ( String search )
	{
		progressDialog.show();
		
		// Clearing the adapter before the request means a reload replaces the list rather than
		// adding to it.
		this.ordersHistoryRecyclerAdapter.clear();
		
		OrderService.me().getAllOrders();
	}
	
	private void decorate ()
	{
		
	}
	
	private class OttoHandler extends AbstractOttoHandler
	{
		@Subscribe( value = MessageType.ORDER_LIST_SUCCESS )
		public void getOrderListSuccess ( ArrayList<Order> ordersList )
		{
			// Orders are appended to whatever the adapter holds; loadOrders is what empties it
			// first.
			ordersHistoryRecyclerAdapter.addOrders( ordersList );
			
			// Visibility depends on the adapter's total count after the append. For example, an
			// empty reply on a cleared list gives 0, which shows the empty placeholder instead of
			// the list.
			if ( ordersHistoryRecyclerAdapter.getItemCount() > 0 )
			{
				empty.setVisibility( View.GONE );
				content.setVisibility( View.VISIBLE );
			} else
			{
				empty.setVisibility( View.VISIBLE );
				content.setVisibility( View.GONE );
			}
			
			if ( progressDialog != null )
			{
				progressDialog.cancel();
			}
		}
		
		@Subscribe( value = MessageType.ORDER_LIST_ERROR )
		public void getOrderListError ( String error )
		{
			// Errors leave the empty and content views as they were.
			Toast.makeText( context, error, Toast.LENGTH_SHORT ).show();
			
			if ( progressDialog != null )
			{
				progressDialog.cancel();
			}
		}
		
		/**
		 * Handles the generic transport error in the same way as a list error.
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
