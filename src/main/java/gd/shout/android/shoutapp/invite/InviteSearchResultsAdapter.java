/*
 * Backs the invite contact list. It keeps an unfiltered copy of all contact rows, and its filter
 * rebuilds the shown rows from that copy by case-insensitive name match. It then inserts one
 * pinned letter header before each run of names sharing a first letter. The header letters go into
 * sectionHeaders, which getSections, getPositionForSection and getSectionForPosition use for fast
 * scrolling. getView draws header rows, phone-contact rows with an invite button, and entity rows
 * with invite and follow buttons plus network icons; the ViewHolder handles those two buttons.
 */
package gd.shout.android.shoutapp.invite;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import de.halfbit.pinnedsection.PinnedSectionListView;

import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.RoundProfilePicView;
import gd.shout.android.shoutapp.api.ShoutEntity;
import gd.shout.android.shoutapp.api.SocialNetworkType;
import gd.shout.android.shoutapp.util.OnFindEntityListener;

import java.util.ArrayList;
import java.util.List;

public class InviteSearchResultsAdapter extends ArrayAdapter<SearchResultItem>
        implements SectionIndexer, PinnedSectionListView.PinnedSectionListAdapter {

    /**
     * The full rows without headers. The filter reads only from this list, so clearing the shown
     * list loses no data.
     */
    private List<SearchResultItem> allContacts;
    /**
     * Upper-case first letters of the headers now in the shown list, in display order; a letter's
     * index here is its section number.
     */
    private List<Character> sectionHeaders;

    public InviteSearchResultsAdapter(Context context, int resource, List<SearchResultItem> objects) {
        super(context, resource, objects);
        // With automatic notification off, the clear, addAll and each header insert made while
        // publishing do not each trigger a redraw; publishResults notifies once at the end.
        this.setNotifyOnChange(false);
        allContacts = new ArrayList<>(objects);
        sectionHeaders = new ArrayList<>();
    }

    public void setAllContacts(List<SearchResultItem> newList) {
        // Copied, because the caller's list is also the shown list and the filter clears and
        // refills it.
        allContacts = new ArrayList<>(newList);
    }

    /**
     * Walks the shown rows and inserts a header wherever the first letter changes, ignoring case.
     * For alice, Adam, bob: header A goes in at 0 and i moves past alice to Adam, which matches A.
     * Header B then goes in at index 3, giving A, alice, Adam, B, bob and sectionHeaders [A, B].
     */
    private void addHeadersToList() {
        sectionHeaders.clear();

        // Starts as a character names are not expected to begin with, so the first non-empty name
        // gets a header.
        String lastLetter = "\0";

        // getCount is read on every pass, so the bound grows as headers are inserted.
        for (int i = 0; i < getCount(); i++) {
            SearchResultItem item = getItem(i);

            if (item == null) {
                continue;
            }

            String itemName = item.name();
            // A row with an empty name gets no header and leaves lastLetter unchanged.
            if (itemName.length() > 0 && !itemName.substring(0, 1).equalsIgnoreCase(lastLetter)) {
                lastLetter = itemName.substring(0, 1).toUpperCase();

                SearchResultItem sectionHeader = new SearchResultItem(lastLetter);
                try {
                    this.insert(sectionHeader, i);
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                    return;
                } catch (IndexOutOfBoundsException iobe) {
                    iobe.printStackTrace();
                }

                sectionHeaders.add(lastLetter.charAt(0));

                i++; // to maintain index with the insertion
            }
        }
    }

    public void updateScore(String entityId, final OnFindEntityListener listener) {

    }

    /**
     * Rows whose profile is null are skipped, and only the first row with a matching id is
     * changed. The redraw runs even when no row matched.
     */
    public void followConnection(String entityId) {
        for (int i = 0; i < getCount(); i++) {
            SearchResultItem resultItem = getItem(i);
            ShoutEntity entity = resultItem.profile();
            if (entity != null && resultItem.profile().entityID().equals(entityId)) {
                entity.following_$eq(true);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void unfollowConnection(String entityId) {
        for (int i = 0; i < getCount(); i++) {
            SearchResultItem resultItem = getItem(i);
            ShoutEntity entity = resultItem.profile();
            if (entity != null && resultItem.profile().entityID().equals(entityId)) {
                entity.following_$eq(false);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Recycled views keep their previous state, so every branch sets each visibility, text and
     * listener it uses on every bind.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SearchResultItem item = getItem(position);
        // Header rows are inflated fresh on every call; convertView is never reused for them.
        if (item.resultType() == SearchResultItem.SECTION()) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(2130903171, null);
            TextView header = (TextView) convertView.findViewById(R.id.headerText);
            header.setText(item.resultText());
        } else {
            final ShoutEntity entity = item.profile();

            final ViewHolder holder;
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            // ListView passes back only a view of the same view type, so a recycled view here was
            // a non-header row and carries a ViewHolder tag.
            if (convertView == null) {
                convertView = inflater.inflate(2130903170, null);

                holder = new ViewHolder();
                holder.textViewName               = (TextView)           convertView.findViewById(R.id.nameTextView);
                holder.textViewShoutHandle        = (TextView)           convertView.findViewById(R.id.shoutHandleTextView);
                holder.imageButtonInvite          = (ImageButton)        convertView.findViewById(R.id.imageButtonInvite);
                holder.imageButtonFollow          = (ImageButton)        convertView.findViewById(R.id.imageButtonFollow);
                holder.roundProfilePic            = (RoundProfilePicView)convertView.findViewById(R.id.roundProfilePic);
                holder.roundProfilePic.setBubbleScale(1.1f);
                holder.iconPhonebook              = (ImageView)          convertView.findViewById(R.id.iconPhonebook);
                holder.iconFacebook               = (ImageView)          convertView.findViewById(R.id.iconFacebook);
                holder.iconTwitter                = (ImageView)          convertView.findViewById(R.id.iconTwitter);
                holder.iconInstagram              = (ImageView)          convertView.findViewById(R.id.iconInstagram);
                holder.iconGooglePlus             = (ImageView)          convertView.findViewById(R.id.iconGooglePlus);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.textViewShoutHandle.setVisibility(View.GONE);
            if (item.resultType() == SearchResultItem.PHONE_CONTACT()) {
                holder.textViewName.setText(item.name());
                holder.imageButtonInvite.setVisibility(View.VISIBLE);
                // A listener is created per bind to capture this row's item. The holder's own
                // listener opens the entity invite dialog from holder.profile, which this branch
                // does not set.
                holder.imageButtonInvite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InvitePhoneContactDialogFragment dialogFragment =
                                new InvitePhoneContactDialogFragment();
                        dialogFragment.setData(item.name(), item.email(), item.phoneNumber());
                        dialogFragment.show(
                                ((FragmentActivity)getContext()).getSupportFragmentManager(),
                                "inviteDialogFragment");
                    }
                });

                holder.imageButtonFollow.setVisibility(View.INVISIBLE);
                holder.roundProfilePic.setScoreVisible(false);
            } else {
                // The invite button shows only for entities without a Shout handle. The follow
                // button shows only when there is no handle and the entity has SMS data, so any
                // non-empty handle hides both buttons.
                holder.imageButtonInvite.setVisibility(
                        entity.shoutHandle() != null && entity.shoutHandle().length() > 0 ?
                                View.INVISIBLE : View.VISIBLE);
                holder.imageButtonInvite.setOnClickListener(holder);
                holder.imageButtonFollow.setVisibility(
                        (entity.shoutHandle() != null && entity.shoutHandle().length() > 0)
                                || entity.getSocialNetworkDatum(SocialNetworkType.SMS).isEmpty() ? View.INVISIBLE : View.VISIBLE);
                holder.imageButtonFollow.setOnClickListener(holder);
                holder.imageButtonFollow.setSelected(entity.following());
                // Stored so the holder's onClick acts on whichever entity is bound to this
                // recycled view at click time.
                holder.profile = entity;

                holder.textViewName.setText(entity.name());

                holder.iconPhonebook.setVisibility(entity.getSocialNetworkDatum(SocialNetworkType.SMS).isEmpty() ? View.GONE : View.VISIBLE);
                holder.iconFacebook .setVisibility(entity.getSocialNetworkDatum(SocialNetworkType.FACEBOOK).isEmpty() ? View.GONE : View.VISIBLE);
                holder.iconTwitter  .setVisibility(entity.getSocialNetworkDatum(SocialNetworkType.TWITTER).isEmpty() ? View.GONE : View.VISIBLE);
                holder.iconInstagram.setVisibility(entity.getSocialNetworkDatum(SocialNetworkType.INSTAGRAM).isEmpty() ? View.GONE : View.VISIBLE);
                holder.iconGooglePlus.setVisibility(entity.getSocialNetworkDatum(SocialNetworkType.GOOGLE).isEmpty() ? View.GONE : View.VISIBLE);

                holder.roundProfilePic.configure(entity);
                holder.roundProfilePic.setScoreVisible(true);
            }
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // getItemViewType returns resultType unchanged, and ListView requires every value it
        // returns to be from 0 to 2.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        SearchResultItem item = getItem(position);
        return item.resultType();
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Header rows stick to the top of the list while their section scrolls beneath them.
        return viewType == SearchResultItem.SECTION();
    }

    class ViewHolder implements View.OnClickListener {
        TextView textViewName;
        TextView textViewShoutHandle;
        RoundProfilePicView roundProfilePic;
        ShoutEntity profile;
        ImageButton imageButtonInvite;
        ImageButton imageButtonFollow;
        ImageView iconPhonebook;
        ImageView iconFacebook;
        ImageView iconTwitter;
        ImageView iconInstagram;
        ImageView iconGooglePlus;

        @Override
        public void onClick(View v) {
            // The follow button flips its own selected state right after the follow or unfollow
            // call, so the icon changes straight away. A selected button means following, so
            // clicking it unfollows.
            switch (v.getId()) {
                case R.id.imageButtonInvite:
                    final InviteDialogFragment dialogFragment = new InviteDialogFragment();
                    dialogFragment.setShoutProfile(profile);
                    dialogFragment.show(((FragmentActivity)getContext()).getSupportFragmentManager(),
                            "inviteDialogFragment");
                    break;
                case R.id.imageButtonFollow:
                    if (imageButtonFollow.isSelected()) {
                        profile.unfollow();
                    } else {
                        profile.follow();
                    }
                    imageButtonFollow.setSelected(!imageButtonFollow.isSelected());
                    break;
            }
        }
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call; Android runs performFiltering on a worker thread and
        // publishResults on the UI thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                List<SearchResultItem> matchingElements = new ArrayList<>();
                // Empty text keeps every row. Otherwise the text is lower-cased, trimmed and
                // matched as a substring, so " Al " finds Alice and Sal, and text of only spaces
                // trims to nothing and matches every name.
                if (constraint.length() == 0) {
                    matchingElements.addAll(allContacts);
                } else {
                    for (SearchResultItem item : allContacts) {
                        if (item.name().toLowerCase().contains(
                                constraint.toString().toLowerCase().trim())) {
                            matchingElements.add(item);
                        }
                    }
                }
                filterResults.values = matchingElements;
                filterResults.count = matchingElements.size();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                clear(); // make sure the array that the ListView references is clear
                addAll((List<SearchResultItem>) results.values);
                // Headers are rebuilt after each filtering, so sections cover only the names that
                // matched.
                addHeadersToList();
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public Character[] getSections() {
        return sectionHeaders.toArray(new Character[sectionHeaders.size()]);
    }

    /**
     * Section numbers past the last map to the last section, and negatives map to 0. The result is
     * an adapter position, found by scanning for the header with that letter, or 0 if there is
     * none.
     */
    @Override
    public int getPositionForSection(int i) {
        if (i < 0 || sectionHeaders.size() == 0) {
            return 0;
        }

        char sectionChar;
        if (i < sectionHeaders.size()) {
            sectionChar = sectionHeaders.get(i);
        } else {
            sectionChar = sectionHeaders.get(sectionHeaders.size() - 1);
        }

        for (int j = 0; j < getCount(); j++) {
            SearchResultItem item = getItem(j);
            if (item.resultType() == SearchResultItem.SECTION()
                    && item.resultText().charAt(0) == sectionChar) {
                return j;
            }
        }
        return 0;
    }

    /**
     * A header row gives its own letter, and any other row gives the upper-cased first letter of
     * its name, so bob gives B and index 1 in [A, B]. A letter with no header, including the space
     * used for empty names, gives -1. A position outside the shown rows maps to section 0.
     */
    @Override
    public int getSectionForPosition(int position) {
        SearchResultItem item;
        try {
            item = getItem(position);
        } catch (IndexOutOfBoundsException iooe) {
            return 0;
        }

        char shoutChar;
        if (item.resultType() == SearchResultItem.SECTION()) {
            shoutChar = item.resultText().charAt(0);
        } else {
            String name = item.name().toUpperCase();

            if (name.length() > 0) {
                shoutChar = name.charAt(0);
            } else {
                shoutChar = ' ';
            }
        }

        return sectionHeaders.indexOf(shoutChar);
    }
}
