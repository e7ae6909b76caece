/*
 * Shows a scrollable list of choices for one echo setting, picked by the integer extra "pp", and
 * saves the tapped choice as a string in the matching static field of EchoParams before closing.
 * onCreate fills a numeric list, sets the heading and attaches an inner adapter that reads
 * paramKind and values from the activity. A row shows a tick when its text equals the field's
 * current value, so the stored string must match the displayed text exactly. The back control
 * closes the screen without changing any field.
 */
package mobi.almenex.djnamemixer.tool.AppContent;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.djmixertool.djname.djstudio.R;

import java.util.ArrayList;

import mobi.almenex.djnamemixer.tool.SplashExit.util.AppConfig;

public class EchoParamActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    EchoParamAdapter adapter;
    RelativeLayout backLayout;
    TextView headingText;

    /**
     * Numeric choices as strings, used for every kind except 1, 2 and 4; filled once in onCreate.
     */
    ArrayList<String> values=new ArrayList<>();
    // 1 = in gain, 2 = out gain, 3 = delay, anything else = decay
    int paramKind=-1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_echo_param);
        recyclerView =(RecyclerView)findViewById(R.id.recyclerView);
        backLayout =(RelativeLayout)findViewById(R.id.back);
        headingText =(TextView)findViewById(R.id.headingMain);
        headingText.setTypeface(AppConfig.getAppFont(EchoParamActivity.this));
        // Steps of 10 from 100 to 1900 inclusive, giving (1900 - 100) / 10 + 1 = 181 entries.
        for(int i=100;i<=1900;i+=10){
            values.add(i+"");
        }
        // A missing extra leaves -1, which takes the decay branch below and uses the numeric list.
        paramKind =getIntent().getIntExtra("pp",-1);
        if(paramKind ==1)
        headingText.setText(getString(R.string.in_gain));
        else if(paramKind ==2)
            headingText.setText(getString(R.string.out_gain));
        else if(paramKind ==3)
            headingText.setText(getString(R.string.delay));
        else
            headingText.setText(getString(R.string.decay));

        adapter =new EchoParamAdapter();
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.VERTICAL,false));
        recyclerView.setAdapter(adapter);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Rows come from one of two sources chosen by paramKind, and getItemCount and bindItem must
     * pick the same source, or a position could index past the shorter list.
     */
    private class EchoParamAdapter extends RecyclerView.Adapter{

        @Override
        public int getItemCount() {

            // Kinds 1, 2 and 4 use the in_out_gain resource array, and 3, -1 and other values use
            // the 181 numeric entries. Kind 4 therefore lists gain options while its heading and
            // stored field are decay.
            if(paramKind ==1||paramKind ==2||paramKind ==4)
                return getResources().getStringArray(R.array.in_out_gain).length;
            else
            return values.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent,viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
           bindItem((EchoParamViewHolder) holder,position);
        }

        /**
         * Sets the stripe colour, label, tick and click handler for one row. Holders are reused,
         * so each branch sets the tick visibility both ways rather than only showing it.
         */
        public void bindItem(final EchoParamViewHolder holder, @SuppressLint("RecyclerView") final int position){


            // Odd positions get the tinted colour and even ones white, giving alternating stripes.
            // Both cases are set so a reused row drops its old colour.
            if(position%2==1)
                holder.itemLayout.setBackgroundColor(getResources().getColor(R.color.AquaGreenTrans));
            else
                holder.itemLayout.setBackgroundColor(getResources().getColor(R.color.white));

            if(paramKind ==1||paramKind ==2||paramKind ==4)
                holder.nameText.setText(getResources().getStringArray(R.array.in_out_gain)[position]);
            else
                holder.nameText.setText(values.get(position));

            // The label was just set, so its text is compared with the stored value. For position
            // 0 of the numeric list that text is "100".
            if(paramKind ==1){
                if(EchoParams.inGain.equals(holder.nameText.getText().toString()))
                    holder.tickIcon.setVisibility(View.VISIBLE);
                else
                    holder.tickIcon.setVisibility(View.GONE);
            }
            else if(paramKind ==2){
                if(EchoParams.outGain.equals(holder.nameText.getText().toString()))
                    holder.tickIcon.setVisibility(View.VISIBLE);
                else
                    holder.tickIcon.setVisibility(View.GONE);
            }
            else if(paramKind ==3){
                if(EchoParams.delay.equals(holder.nameText.getText().toString()))
                    holder.tickIcon.setVisibility(View.VISIBLE);
                else
                    holder.tickIcon.setVisibility(View.GONE);
            }
            else{
                if(EchoParams.decay.equals(holder.nameText.getText().toString()))
                    holder.tickIcon.setVisibility(View.VISIBLE);
                else
                    holder.tickIcon.setVisibility(View.GONE);
            }

            // Writes the label text into the field for this kind and finishes, so one tap both
            // records the choice and closes the list. The listener is replaced on every bind, so
            // it reads the holder's current label.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(paramKind ==1)
                        EchoParams.inGain =holder.nameText.getText().toString();
                    else if(paramKind ==2)
                        EchoParams.outGain =holder.nameText.getText().toString();
                    else if(paramKind ==3)
                        EchoParams.delay =holder.nameText.getText().toString();
                    else
                        EchoParams.decay =holder.nameText.getText().toString();

                    finish();

                }
            });
        }

        public EchoParamViewHolder createItemHolder(ViewGroup parent, int viewType){
            return new EchoParamViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_items,null));
        }

        /**
         * Looks up the row views once per inflated row. The image view is hidden, so only the
         * label and the tick appear.
         */
        class EchoParamViewHolder extends RecyclerView.ViewHolder{
            RelativeLayout itemLayout,playPauseLayout;
            TextView nameText;
            ImageView tickIcon,imageView;

            EchoParamViewHolder(View itemView) {
                super(itemView);
                itemLayout=(RelativeLayout)itemView.findViewById(R.id.rel);
                playPauseLayout=(RelativeLayout)itemView.findViewById(R.id.playPause);
                nameText=(TextView)itemView.findViewById(R.id.pretv);
                nameText.setTypeface(AppConfig.getAppFont(EchoParamActivity.this));
                tickIcon=(ImageView)itemView.findViewById(R.id.ticked);
                imageView=(ImageView)itemView.findViewById(R.id.img);
                imageView.setVisibility(View.GONE);

            }
        }
    }
}
