/*
 * List adapter that shows each Twitter search result as a row with its screen name and profile
 * picture, reusing recycled rows through a ViewHolder stored in each row's tag.
 */
package gd.shout.android.shoutapp.endorsewheel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.RoundProfilePicView;
import gd.shout.android.shoutapp.api.TwitterSearchResult;

import java.util.List;

public class LinkTwitterAccountAdapter extends ArrayAdapter<TwitterSearchResult> {
  /**
   * The same list passed to the superclass; getView reads rows from it by position.
   */
  public List<TwitterSearchResult> twitterAccountList;

  public LinkTwitterAccountAdapter(Context context, int resource, int textViewResourceId, List<TwitterSearchResult> objects) {
    super(context, resource, textViewResourceId, objects);
    this.twitterAccountList = objects;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View rowView = convertView;
    ViewHolder holder = null;

    // New rows are inflated and their child views looked up once; recycled rows reuse the holder
    // kept in their tag.
    if (rowView == null) {
      LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      rowView = inflater.inflate(R.layout.statement_row, null);

      // Configure view holder
      holder = new ViewHolder();
      holder.name = (TextView) rowView.findViewById(R.id.statement);
      holder.picture = (RoundProfilePicView) rowView.findViewById(R.id.profile_pic);

      rowView.setTag(holder);
    } else {
      holder = (ViewHolder) rowView.getTag();
    }

    holder.name.setText(twitterAccountList.get(position).getScreenName());
    // Every bind turns off the score display and sets the picture from the result's URL, so a
    // recycled row shows no leftover state from its previous position.
    holder.picture.setScoreVisible(false);
    holder.picture.setPicture(twitterAccountList.get(position).getProfilePicURL());


    return rowView;
  }

  private static class ViewHolder {
    TextView name;
    RoundProfilePicView picture;
  }
}
