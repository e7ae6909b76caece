/*
 * Shows a list of SplashItem entries as RecyclerView rows, each with a name and an icon that Glide
 * loads from the item's URL. Tapping a row opens the item's link through an ACTION_VIEW intent.
 * onCreateViewHolder hands off to inflateViewHolder, which inflates the row and builds a
 * FirstViewHolder; that holder sets the typeface and click listener once. onBindViewHolder casts
 * the holder and hands off to bindHolder, which fills in the text and image for each position. The
 * constructor keeps the caller's list itself, so size and contents always come from that shared
 * list.
 */
package mobi.almenex.djnamemixer.tool.SplashExit.adapter;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class FirstSplashAdapter extends RecyclerView.Adapter
{
    /**
     * The empty list here is replaced by the constructor argument, so a null argument makes
     * getItemCount throw.
     */
    ArrayList<SplashItem> items = new ArrayList<>();
    Context context;
    LayoutInflater inflater;
    /**
     * Holds only the most recently inflated row, because each inflateViewHolder call overwrites
     * it.
     */
    View view;


    public FirstSplashAdapter(Context context,ArrayList<SplashItem> models)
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
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder is the only place holders are made.
        bindHolder((FirstViewHolder) holder, position);

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void bindHolder(FirstViewHolder holder, int position)
    {
        holder.nameView.setText(items.get(position).getName());


        // Clips the logo to its view outline, so a rounded background in the layout also rounds
        // the icon; this call needs API 21, the level named by the annotation.
        holder.logoView.setClipToOutline(true);

        // The launcher icon is shown while the URL loads and stays in place if the load fails.
        Glide.with(context).f().load(items.get(position).getIconUrl()).apply(new RequestOptions().e().placeholder(R.mipmap.ic_launcher)).into(holder.logoView);

    }

    public FirstViewHolder inflateViewHolder(ViewGroup parent, int viewType)
    {
        // The parent is passed only for layout params; attachToRoot is false because RecyclerView
        // adds the row itself.
        view = inflater.inflate(R.layout.first_splash_list_item, parent,false);
        FirstViewHolder viewHolder = new FirstViewHolder(view);
        return viewHolder;
    }

    class FirstViewHolder extends RecyclerView.ViewHolder
    {
        ImageView logoView;
        TextView nameView;
        LinearLayout cardView;

        public FirstViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.txtName);
            // Runs once per holder, not once per bind, but each getAppFont call reads the font
            // asset again.
            nameView.setTypeface(AppConfig.getAppFont(context));
            // A TextView must be selected for marquee ellipsizing to scroll long names.
            nameView.setSelected(true);
            logoView = (ImageView) itemView.findViewById(R.id.imgLogo);
            cardView = (LinearLayout)itemView.findViewById(R.id.cvApp);


            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i;
                    try {
                        // The position is read at click time, so a holder that has been rebound to
                        // another row opens that row's link.
                        i = new Intent(Intent.ACTION_VIEW, Uri.parse(items.get(getAdapterPosition()).getLink()));
                        context.startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        // Reached only when no installed app can handle the parsed link.
                        Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                }
            });

        }
    }
}
