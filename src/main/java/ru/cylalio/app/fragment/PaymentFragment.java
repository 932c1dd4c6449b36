/*
 * Shows the payment web page for a URL supplied through setData and turns the page's outcome into
 * navigation. The WebViewClient shows a progress dialog each time a page starts and closes it when
 * the page finishes. If the main page fails, the screen returns to the previous one and shows a
 * toast. Navigations whose URL contains sbrf/ok or sbrf/no are intercepted and open the payment
 * result screen with a success or failure message through AppState.
 */
package ru.cylalio.app.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import ru.cylalio.app.AppState;
import ru.cylalio.app.FragmentState;
import ru.cylalio.app.R;
import ru.cylalio.app.annotation.AppStateParam;
import ru.cylalio.app.util.Utils;

public class PaymentFragment extends AppFragment {

	private View view;
	private Context context;
	private ProgressDialog progressDialog;
	private Toolbar toolbar;
	private WebView webViewPayment;
	private String paymentUrl; 
	private String title;

	@Nullable
	@Override
	public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_payment, null);
		context = getActivity();
		
		init();
		decorate();
		setListeners();
		
		loadPaymentPage();

		return view;
	}

	/**
	 * Must run before onCreateView, because init() loads paymentUrl as soon as the WebView is
	 * found.
	 */
	@SuppressWarnings("unchecked")
	@AppStateParam
	public void setData(String paymentUrl, String title) {
		this.paymentUrl = paymentUrl;
		this.title = title;
	}

	private void init() {

		progressDialog = Utils.generateProgressDialog(context, false);

		webViewPayment = view.findViewById(R.id.webViewPayment);
		// Cache and history are cleared before loading, so a previous session's pages are not
		// served from cache or reachable with back navigation.
		webViewPayment.clearCache(true);
		webViewPayment.clearHistory();
		webViewPayment.loadUrl(paymentUrl);
		
		webViewPayment.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Runs for every page start, including redirects, so the dialog reappears at each
				// step of the payment flow and onPageFinished closes it again.
				progressDialog.show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if(progressDialog != null) {
					progressDialog.dismiss();
				}
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				// Only a failed page leaves the screen and shows a toast; a failed sub-resource of
				// the page is ignored.
				if (!request.isForMainFrame()) {
					return;
				}
				// The screen is left first; the toast then uses the activity context that was
				// stored in onCreateView.
				getActivity().onBackPressed();
				Toast.makeText(context, "Возникла ошибка при загрузке страницы оплаты", Toast.LENGTH_SHORT).show();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// These are case-insensitive substring checks, so "SBRF/OK" inside a longer URL
				// also matches. Both outcomes open PAYMENT_RESULT with a matching message and are
				// not loaded; the WebView follows every other navigation itself.
				if(url.toLowerCase().contains("sbrf/ok")){
					AppState.me().setState(new AppState.AppStateEvent(getActivity(), FragmentState.PAYMENT_RESULT, "Заказ успешно оплачен. Спасибо!"));
					return true;
				}
				if(url.toLowerCase().contains("sbrf/no")) {
					AppState.me().setState(new AppState.AppStateEvent(getActivity(), FragmentState.PAYMENT_RESULT, "Не удалось оплатить заказ. Вы можете перейти в список заказов и попытаться ещё раз."));
					return true;
				}
				return false;
			}
		});

		// The toolbar is set up after the WebView, and its title comes from a string resource.
		toolbar = view.findViewById(R.id.toolbar);
		initToolbar();
	}
	
	private void initToolbar() {
		toolbar.setTitle(R.string.title_payment);
		toolbar.setNavigationIcon(R.drawable.back_arrow);
		toolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());
	}
	
	private void decorate() {
		
	}
	
	private void loadPaymentPage() {
		
	}
	
	private void setListeners() {
		
	}

}
