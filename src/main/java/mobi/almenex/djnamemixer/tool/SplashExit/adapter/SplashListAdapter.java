/*
 * Supplies views to an AdapterView from a SplashItem list, binding each item's name and icon.
 * getView inflates exit_list_item only when no view is offered for reuse and caches the child
 * views in a ViewHolder. A reused view gets its holder back from its tag. getItem and getItemId
 * both return the position, not the SplashItem. No click handling is set up here.
 */
package mobi.almenex.djnamemixer.tool.SplashExit.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.djmixertool.djname.djstudio.R;
import mobi.almenex.djnamemixer.tool.SplashExit.model.SplashItem;
import mobi.almenex.djnamemixer.tool.SplashExit.util.AppConfig;

import java.util.ArrayList;

/**
 * GridView adapter for the exit screen that recycles rows through a ViewHolder stored in the row
 * tag.
 */
public class SplashListAdapter extends BaseAdapter{

    private Activity activity;
    /**
     * Set in the constructor, but getView inflates through LayoutInflater.from(activity) instead.
     */
    private LayoutInflater inflater = null;

    ArrayList<SplashItem> items = new ArrayList<>();

    SparseBooleanArray selectedItems;

    boolean showNames, showLogos;


    public SplashListAdapter(Activity activity, ArrayList<SplashItem> list, boolean showNames, boolean showLogos){
        this.items = list;
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The list size is used as the initial capacity, so a null list throws here.
        selectedItems = new SparseBooleanArray( list.size() );
        this.showNames = showNames;
        this.showLogos = showLogos;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed index, so callers get an Integer rather than the SplashItem.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        ViewHolder holder;
        if (convertView == null) {
            // Only new rows are inflated; the parent supplies layout params without the row being
            // attached.
            convertView = LayoutInflater.from(activity).inflate(R.layout.exit_list_item, parent, false);
            holder = new ViewHolder();
            holder.logo = (ImageView)convertView.findViewById(R.id.ivApp);
            holder.name = (TextView)convertView.findViewById(R.id.txtName);
            holder.card = (LinearLayout)convertView.findViewById(R.id.card_view);

            // Storing the holder in the tag lets a reused view skip its findViewById lookups.
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.name.setText(items.get(position).getName());
        // Runs on every bind, and each call builds a new Typeface from the asset.
        holder.name.setTypeface(AppConfig.getAppFont(activity));
        holder.name.setSelected(true);


        // The launcher icon stays in place while loading and if the icon URL fails.
        Glide.with(activity).f().load(items.get(position).getIconUrl()).apply(new RequestOptions().e().placeholder(R.mipmap.ic_launcher)).into(holder.logo);

        // The version check is needed because setClipToOutline exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.logo.setClipToOutline(true);


        }
        // Asks the VM for a garbage collection on every getView call; the VM may ignore the
        // request.
        System.gc();

        return convertView;
    }

    static class ViewHolder {
        TextView name;
        ImageView logo;
        LinearLayout card;

    }


}
