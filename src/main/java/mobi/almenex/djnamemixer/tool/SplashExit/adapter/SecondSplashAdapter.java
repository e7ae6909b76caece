/*
 * Shows SplashItem entries as RecyclerView rows, each with a name and a Glide-loaded icon; tapping
 * the clickable layout in a row opens the item's link. onCreateViewHolder calls inflateViewHolder,
 * which inflates second_splash_list_item and builds a SecondViewHolder. That holder finds its
 * views, applies the app font and attaches the click listener once. onBindViewHolder casts to that
 * holder and calls bindHolder to fill in the name and image for the position. Unlike
 * FirstSplashAdapter, the logo is not clipped to an outline, and each holder records the screen
 * width in the adapter when it is constructed.
 */
package mobi.almenex.djnamemixer.tool.SplashExit.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.djmixertool.djname.djstudio.R;
import mobi.almenex.djnamemixer.tool.SplashExit.model.SplashItem;
import mobi.almenex.djnamemixer.tool.SplashExit.util.AppConfig;

import java.util.ArrayList;

public class SecondSplashAdapter extends RecyclerView.Adapter
{
    /**
     * The constructor overwrites this initial list with the caller's list, which is shared rather
     * than copied.
     */
    ArrayList<SplashItem> items = new ArrayList<>();
    Context context;
    LayoutInflater inflater;
    /**
     * Overwritten by every inflateViewHolder call, so it refers only to the last row created.
     */
    View view;
    /**
     * Width of the display in pixels, written again by each new holder.
     */
    private int screenWidth;


    public SecondSplashAdapter(Context context, ArrayList<SplashItem> models)
    {
        this.context= context;
        this.items=models;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // inflateViewHolder is the only source of holders, so this cast matches.
        bindHolder((SecondViewHolder) holder, position);
    }

    public void bindHolder(SecondViewHolder holder, int position)
    {
        holder.nameView.setText(items.get(position).getName());

        // The launcher icon stays visible while the icon URL loads and if the load fails.
        Glide.with(context).f().load(items.get(position).getIconUrl()).apply(new RequestOptions().e().placeholder(R.mipmap.ic_launcher)).into(holder.logoView);

    }

    public SecondViewHolder inflateViewHolder(ViewGroup parent, int viewType)
    {
        // Passing the parent gives correct layout params; attachToRoot is false because
        // RecyclerView attaches rows itself.
        view = inflater.inflate(R.layout.second_splash_list_item, parent,false);
        SecondViewHolder viewHolder = new SecondViewHolder(view);
        return viewHolder;
    }

    class SecondViewHolder extends RecyclerView.ViewHolder
    {
        ImageView logoView;
        TextView nameView;
        LinearLayout cardView;
        FrameLayout container;

        public SecondViewHolder(View itemView) {
            super(itemView);
            // Set on the outer adapter, so every holder writes the same field.
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            container = (FrameLayout) itemView.findViewById(R.id.cv_main);
            nameView = (TextView) itemView.findViewById(R.id.txtName);
            // Creates a Typeface from the asset on every holder construction.
            nameView.setTypeface(AppConfig.getAppFont(context));
            // Selection lets a marquee-ellipsized name scroll.
            nameView.setSelected(true);
            logoView = (ImageView) itemView.findViewById(R.id.imgLogo);
            cardView = (LinearLayout)itemView.findViewById(R.id.card_view);


            // The listener is on the inner LinearLayout, so taps elsewhere in the row frame do not
            // open the link.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i;
                    try {
                        // The adapter position is read when the tap happens, so a recycled holder
                        // uses its current item.
                        i = new Intent(Intent.ACTION_VIEW, Uri.parse(items.get(getAdapterPosition()).getLink()));
                        context.startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        // Shown when no installed activity handles the link's URI.
                        Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }
}
