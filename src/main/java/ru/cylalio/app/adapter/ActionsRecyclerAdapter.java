/*
 * Shows a list of promotional actions, each as a banner image with an optional countdown to its
 * end date. Callers fill the list with addActions or empty it with clear, and each is followed by
 * a full refresh. Binding loads the banner through GlideApp and either starts or hides the timer.
 * A tap reports the bound action to the ActionsRecyclerInterface after a short delay.
 */
package ru.cylalio.app.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.iwgang.countdownview.CountdownView;

import java.util.ArrayList;
import java.util.List;

import ru.cylalio.app.GlideApp;
import ru.cylalio.app.R;
import ru.cylalio.app.core.model.Action;
import ru.cylalio.app.core.util.TimeUtils;
import ru.cylalio.app.listener.OnSingleClickListener;

public class ActionsRecyclerAdapter extends RecyclerView.Adapter<ActionsRecyclerAdapter.ViewHolder> {

   /**
    * Owned by the adapter; addActions adds the caller's entries to this list instead of keeping
    * the caller's list.
    */
   private List<Action> actions;
   private final Context context;
   private final ActionsRecyclerInterface actionsRecyclerInterface;
   private LayoutInflater layoutInflater;

   public ActionsRecyclerAdapter(Context context, ActionsRecyclerInterface actionsRecyclerInterface) {
      actions = new ArrayList<>();
      this.context = context;
      this.actionsRecyclerInterface = actionsRecyclerInterface;
   }

   @NonNull
   @Override
   public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      // The inflater is created once from the first parent and reused for every later holder.
      if (layoutInflater == null) {
         layoutInflater = LayoutInflater.from(parent.getContext());
      }
      View view = layoutInflater.inflate(R.layout.list_item_actions, parent, false);
      return new ViewHolder(view, actionsRecyclerInterface);
  }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
       Action actionItem=getActionItem(position);
       holder.bindContent(actionItem);
       GlideApp.with(context).load(actionItem.getImage()).into(holder.bannerImage);
       // An endless value of 1 hides the timer. Any other value starts the countdown from the end
       // date, read with the yyyy-MM-dd HH:mm:ss pattern, and makes the timer visible again, since
       // a recycled holder may have been hidden.
       if(actionItem.getEndless()==1) {
          holder.countDownHolder.setVisibility(View.GONE);
       } else {
          holder.countdownView.start(TimeUtils.convertTimestampToMilliseconds(actionItem.getEndDate(),"yyyy-MM-dd HH:mm:ss"));
          holder.countDownHolder.setVisibility(View.VISIBLE);
       }
   }

   private Action getActionItem(int position) {
      return actions.get(position);
   }

   @Override
   public int getItemCount() {
      return actions.size();
   }

   public void addActions( List<Action> actions ) {
      // Null or empty input returns early without calling for a refresh.
      if (actions == null || actions.isEmpty()) {
         return;
      }
      this.actions.addAll(actions);
      notifyDataSetChanged();
   }

   public void clear() {
      actions.clear();
      notifyDataSetChanged();
   }

   public boolean isEmpty() {
      return actions == null || actions.isEmpty();
   }

   public static class ViewHolder extends RecyclerView.ViewHolder {
      private ImageView bannerImage;
      private View countDownHolder;
      private CountdownView countdownView;
      private Action action;

      public ViewHolder(View itemView, ActionsRecyclerInterface actionsRecyclerInterface) {
         super(itemView);
         bannerImage = itemView.findViewById(R.id.banner_image);
         countDownHolder = itemView.findViewById(R.id.timer_holder);
         countdownView = itemView.findViewById(R.id.countdown_timer);
         itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
               // The 200 ms delay runs on a Handler for the thread that handled the click. The
               // action field is read only when the runnable runs, so it is whichever item the
               // holder is bound to at that moment.
               new Handler().postDelayed(new Runnable() {
                  @Override
                  public void run() {
                     actionsRecyclerInterface.onActionSelected(action);
                  }
               }, 200);
            }
         });
      }

      public void bindContent( Action action ) {
         this.action = action;
      }
   }

   public interface ActionsRecyclerInterface {
      void onActionSelected( Action action );
   }
}
