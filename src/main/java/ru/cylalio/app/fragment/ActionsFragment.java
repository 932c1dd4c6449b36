/*
 * Lists actions in a RecyclerView and turns a tapped action into a product-category screen.
 * onCreateView binds the views and the adapter, sets up the toolbar, registers OttoHandler and
 * then asks ActionService for all actions while a progress dialog is shown. An ACTIONS_SUCCESS
 * message fills the adapter and, based on the item count, shows either the list or the empty-state
 * view. ACTIONS_ERROR and RETROFIT_ERROR show a toast and the empty state. A tap is mapped by
 * ActionService to a category or collection type and sent to AppState as a PRODUCT_CATEGORY event.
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
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.cylalio.app.AppState;
import ru.cylalio.app.AppState.AppStateEvent;
import ru.cylalio.app.FragmentState;
import ru.cylalio.app.R;
import ru.cylalio.app.activity.main.MainActivity;
import ru.cylalio.app.adapter.ActionsRecyclerAdapter;
import ru.cylalio.app.core.MessageType;
import ru.cylalio.app.core.model.Action;
import ru.cylalio.app.core.model.Action.Type;
import ru.cylalio.app.core.model.Collection;
import ru.cylalio.app.core.model.category.Category;
import ru.cylalio.app.core.otto.AbstractOttoHandler;
import ru.cylalio.app.core.otto.Subscribe;
import ru.cylalio.app.core.service.ActionService;
import ru.cylalio.app.listener.OnSingleClickListener;
import ru.cylalio.app.util.Utils;

public class ActionsFragment extends AppFragment {

    private View view;
    private Context context;
    private ProgressDialog progressDialog;
    private View emptyContent;
    private TextView emptyContentAction;
    private RecyclerView actionsRecycler;
    private ActionsRecyclerAdapter actionsRecyclerAdapter;

    private Toolbar toolbar;

    private OttoHandler ottoHandler = new OttoHandler();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.action_fragment, null);
        context = getActivity();

        // The handler is registered before loadActions sends the request, so the reply message has
        // a registered receiver.
        init();
        decorate();
        setListeners();
        setHandlers();
        loadActions();

        return view;
    }

    private void init() {

        progressDialog = Utils.generateProgressDialog(getActivity(), false);
        emptyContent = view.findViewById(R.id.banners_empty);
        emptyContentAction = view.findViewById(R.id.banners_empty_action);
        actionsRecycler = view.findViewById(R.id.banners_recycler);
        actionsRecyclerAdapter = new ActionsRecyclerAdapter(getActivity(), new ActionsRecyclerAdapter.ActionsRecyclerInterface() {

            @Override
            public void onActionSelected(Action action) {
                // The action's raw type is turned into a Type by ActionService; only the category
                // and collection types lead anywhere below, and any other type makes the tap do
                // nothing.
                Type type = ActionService.me().getActionType(action.getType());
                // The id defaults to 0 and stays 0 when parsing fails for any reason, null
                // included, so "42" gives 42 while "abc" gives 0.
                long typeId = 0;
                try {
                    typeId = Long.parseLong(action.getTypeId());
                } catch (Throwable t) {
                }
                // For a category, the screen gets a category holding the parsed id and the action
                // title, empty strings and a blank Collection.
                if (type == Type.category) {
                    Category cat = new Category();
                    cat.setId(typeId);
                    cat.setTitle(action.getTitle());
                    AppState.me().setState(new AppStateEvent(
                            getActivity(), FragmentState.PRODUCT_CATEGORY,
                            cat, "", "", "", new Collection()
                    ));
                }
                // For a collection, the roles swap: a blank Category goes in and the Collection
                // carries the id and the action title as its name.
                if (type == Type.collection) {
                    Collection collection = new Collection();
                    collection.setId(typeId);
                    collection.setName(action.getTitle());
                    AppState.me().setState(new AppStateEvent(
                            getActivity(), FragmentState.PRODUCT_CATEGORY,
                            new Category(), "", "",
                            "", collection
                    ));
                }
            }
        });
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(actionsRecycler.getContext());
        actionsRecycler.setLayoutManager(mLayoutManager);
        actionsRecycler.setItemAnimator(new DefaultItemAnimator());
        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip
        // re-measuring itself on updates.
        actionsRecycler.setHasFixedSize(true);
        actionsRecycler.setAdapter(actionsRecyclerAdapter);

        //toolbar
        toolbar = view.findViewById(R.id.toolbar);
        initToolbar();


    }

    private void initToolbar() {

        toolbar.setTitle(R.string.title_actions);

        toolbar.setNavigationIcon(R.drawable.back_arrow);


        toolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());
    }

    private void decorate() {
    }

    private void setListeners() {
        emptyContentAction.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                FragmentActivity activity = getActivity();
                // The empty-state link opens the catalog only when the host is MainActivity; under
                // any other activity the click is ignored.
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).openCatalog();
                }
            }
        });
    }

    private void setHandlers() {
        setOttoHandler(ottoHandler);
    }

    private void loadActions() {
        progressDialog.show();
        ActionService.me().getAll();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the dialog when the fragment stops, so it does not stay on screen after the
        // fragment is no longer visible.
        if (progressDialog != null)
            progressDialog.cancel();
    }

    private class OttoHandler extends AbstractOttoHandler {

        @Subscribe(MessageType.ACTIONS_SUCCESS)
        public void getActionsSuccess(ArrayList<Action> actions) {
            actionsRecyclerAdapter.addActions(actions);
            // Visibility is decided from the adapter's count after adding, so zero items shows the
            // empty-state view; INVISIBLE keeps the hidden view's layout space.
            if (actionsRecyclerAdapter.getItemCount() > 0) {
                emptyContent.setVisibility(View.INVISIBLE);
                actionsRecycler.setVisibility(View.VISIBLE);
            } else {
                emptyContent.setVisibility(View.VISIBLE);
                actionsRecycler.setVisibility(View.INVISIBLE);
            }
            progressDialog.cancel();
        }

        @Subscribe(MessageType.ACTIONS_ERROR)
        public void getActionsError(String message) {
            if (progressDialog != null)
                progressDialog.cancel();
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            emptyContent.setVisibility(View.VISIBLE);
            actionsRecycler.setVisibility(View.INVISIBLE);
        }

        /**
         * Handled the same way as ACTIONS_ERROR: the dialog closes, the message is toasted and the
         * empty state is shown.
         */
        @Subscribe(MessageType.RETROFIT_ERROR)
        public void retrofitError(String message) {
            if (progressDialog != null)
                progressDialog.cancel();
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            emptyContent.setVisibility(View.VISIBLE);
            actionsRecycler.setVisibility(View.INVISIBLE);
        }

    }
}
