/*
 * Lists the reviews of one item, each with author, date, text and a star rating, and offers a
 * control that opens the comment form for that item. The constructor saves the comment list and
 * item id in the argument bundle, and onCreateView always reads them back from there. The fragment
 * therefore behaves the same whether it was built by that constructor or recreated by the system.
 * The inner adapter turns each Comment into a freshly inflated row.
 */
package com.quavodex.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quavodex.LeaveACommentActivity;
import com.quavodex.NavigationDrawer;
import com.quavodex.R;
import com.quavodex.model.Comment;

import java.util.ArrayList;

public class RatingsFragment extends Fragment {

    private NavigationDrawer context;
    private ArrayList<Comment> comment;
    private String Item_id;
    private String TAG = RatingsFragment.class.getSimpleName();
    private ListView listview;
    private TextView txt_no_review;
    private LinearLayout ll_add_review;

    public RatingsFragment() {
    }

    public RatingsFragment(NavigationDrawer context, ArrayList<Comment> comment, String item_id) {
        super();
        Bundle args = new Bundle();
        args.putSerializable("comment", comment);
        args.putString("item_id", item_id);
        setArguments(args);
        this.context = context;
        this.comment = comment;
        this.Item_id = item_id;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.ratting_fragment, container, false);
        // The activity is taken from getActivity() here rather than from the constructor field,
        // since a recreated fragment has no constructor-supplied context.
        context = (NavigationDrawer) getActivity();
        comment = (ArrayList<Comment>) getArguments().getSerializable("comment");
        Item_id = getArguments().getString("item_id");
        listview = (ListView) v.findViewById(R.id.listView1);
        ll_add_review = (LinearLayout) v.findViewById(R.id.ll_add_review);
        txt_no_review = (TextView) v.findViewById(R.id.txt_no_review);

        txt_no_review.setGravity(Gravity.CENTER);
        txt_no_review.setText(getResources().getString(R.string.strNoReviewRecordsFound));
        txt_no_review.setTextSize(22);
        // From here on the list shows txt_no_review whenever its adapter is null or has no rows.
        listview.setEmptyView(txt_no_review);

        // Setting an adapter makes the ListView re-check its empty view, so even after the GONE
        // here an empty comment list brings the message back; only a non-empty list keeps it
        // hidden.
        if (comment != null) {
            txt_no_review.setVisibility(View.GONE);
            Log.d(TAG, "Comment Size : " + comment.size());
            listview.setAdapter(new CommentsItemsAdapter(comment));
        } else {
            txt_no_review.setVisibility(View.VISIBLE);
            listview.setAdapter(null);
        }

        ll_add_review.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Replaces the current screen, through the activity, with the comment form for
                // this item, using the id read from the arguments.
                context.setFragment(new LeaveACommentActivity(context, Item_id));
            }
        });

        return v;

    }

    public class CommentsItemsAdapter extends BaseAdapter {

        ArrayList<Comment> comment;
        Typeface font;
        Typeface font_light;

        public CommentsItemsAdapter(ArrayList<Comment> comment) {
            this.comment = comment;

            font = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeueLTPro-Roman.otf");
            font_light = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeueLTPro-Lt.otf");
        }

        @Override
        public int getCount() {
            return comment.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Each call inflates a new row and ignores convertView, so no row views are recycled.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.single_comment_item, null, false);

            TextView tvAuthorName = (TextView) v.findViewById(R.id.tvAuthorName);
            tvAuthorName.setText(comment.get(position).customersName);

            TextView tvDate = (TextView) v.findViewById(R.id.tvDate);
            tvDate.setText(comment.get(position).dateAdded);

            TextView tvCommentContent = (TextView) v.findViewById(R.id.tvCommentContent);
            tvCommentContent.setText(comment.get(position).reviewsText);

            // reviewsRating is stored as text; a null or non-numeric value makes Float.parseFloat
            // throw while the row is being built, whereas "4.5" gives four and a half stars.
            float rating = Float.parseFloat(comment.get(position).reviewsRating);
            ((RatingBar) v.findViewById(R.id.rbCommnetRating)).setRating(rating);

            return v;
        }
    }
}
