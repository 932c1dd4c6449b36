/*
 * Shows one information page in a WebView. setData(Page) stores the page; when the view is
 * created, the toolbar shows the page title, a progress dialog opens and PageService is asked for
 * the page by id. The reply comes back through the Otto handler registered in setHandlers, which
 * closes the dialog and renders the HTML, or a fallback text on error. Links in the rendered HTML
 * that contain an /article/<digits> path open the same kind of screen for that article through
 * AppState instead of loading in the WebView.
 */
package ru.cylalio.app.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.cylalio.app.AppState;
import ru.cylalio.app.FragmentState;
import ru.cylalio.app.R;
import ru.cylalio.app.annotation.AppStateParam;
import ru.cylalio.app.core.MessageType;
import ru.cylalio.app.core.model.Page;
import ru.cylalio.app.core.otto.AbstractOttoHandler;
import ru.cylalio.app.core.otto.Subscribe;
import ru.cylalio.app.core.service.PageService;
import ru.cylalio.app.util.Utils;

public class PageFragment extends AppFragment {

	private View view;
	private Context context;
	private ProgressDialog progressDialog;
	private WebView pageContent;
	private Toolbar toolbar;
	private Page page;
	private OttoHandler ottoHandler = new OttoHandler();

	@Nullable
	@Override
	public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.page_fragment, null);
		context = getActivity();

		// Order matters: init must find the views and build the dialog before setData uses them,
		// and the handler is registered before the request is sent so the reply can be received.
		init();
		setHandlers();
		setData();

		return view;
	}

	/**
	 * Must be called before onCreateView, because setData() reads this page's id and title.
	 */
	@AppStateParam
	public void setData(Page page) {
		this.page = page;
	}

	private void init() {
		pageContent = view.findViewById(R.id.pageContent);
		progressDialog = Utils.generateProgressDialog(context, false);
		toolbar = view.findViewById(R.id.toolbar);
		initToolbar();
	}

	private void initToolbar() {
		toolbar.setNavigationIcon(R.drawable.back_arrow);
		toolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());
	}

	private void setHandlers() {
		setOttoHandler(ottoHandler);
	}

	/**
	 * Обновить контент (в webView)
	 *
	 * @param pageContent Информация
	 */
	private void updateContent(String pageContent) {

		String contentString;
		// A null, empty or whitespace-only text falls back to the generic message, so a blank
		// server reply or error message never leaves a blank screen.
		if (pageContent == null || pageContent.trim().isEmpty()) {
			contentString = "Не удалось получить информацию. Попробуйте позже.";
		} else {
			contentString = pageContent;
		}

		// Грузим данные в webView с помощью html кода страницы
		this.pageContent.getSettings().setJavaScriptEnabled(false); // выключаем js
		this.pageContent.loadDataWithBaseURL("", contentString, "text/html", "UTF-8", "");

		// Если кликают на ссылку на статью (вида /article/17), то переходим в эту статью
		this.pageContent.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				Matcher matcher = Pattern.compile("\\/article\\/[\\d]+").matcher(url);
				if (matcher.find()) {
					Page page = new Page();
					page.setId(Long.valueOf(matcher.group().replaceAll("/article/", "")));
					AppState.me().setState(new AppState.AppStateEvent(getActivity(), FragmentState.INFO_PAGE, page));
					// Returning true stops the WebView from loading the link itself; every other
					// link returns false and loads in place.
					return true;
				}

				return false;
			}
		});

	}

	/**
	 * Задать информацию на странице
	 */
	public void setData() {

		progressDialog.show();

		// Пока содержимое не загружено, показываем заголовок
		toolbar.setTitle(page.getTitle());

		// Получаем данные с сервера
		PageService.me().get(page.getId());
	}

	/**
	 * Класс обработки случаев получения информации от Otto
	 */
	private class OttoHandler extends AbstractOttoHandler {

		@Subscribe(MessageType.PAGE_GET_SUCCESS)
		public void getPageSuccess(Page page) {

			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			// The title is replaced by the one in the server reply, which may differ from the one
			// shown while loading.
			updateContent(page.getContent());
			// Меняем заголовок
			toolbar.setTitle(page.getTitle());
		}

		@Subscribe(MessageType.PAGE_GET_ERROR)
		public void getPageError(String message) {

			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			updateContent(message);
		}

		@Subscribe(MessageType.RETROFIT_ERROR)
		public void retrofitError(String message) {

			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			// The transport error's own message is not shown; the user always sees the generic
			// text.
			updateContent("Не удалось получить информацию. Попробуйте позже.");
		}

	}

}
