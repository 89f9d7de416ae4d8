package gd.shout.android.shoutapp.invite;

import gd.shout.android.shoutapp.api.ShoutEntity;

import java.util.Comparator;

/**
 * Orders results by profile name, ignoring case; a missing profile sorts as an empty name, so it
 * comes first.
 */
public class SearchResultItemComparator implements Comparator<SearchResultItem> {

	@Override
	public int compare(SearchResultItem left, SearchResultItem right) {
		 
		//No point sorting and comparing if we are missing data
		if (left == null) { //I think this breaks the contract. :S
			return -1;
		}
		
		if (right == null) { //I think this breaks the contract. :S
			return 1;
		}
		
		ShoutEntity entityLeft = left.profile();
		ShoutEntity entityRight = right.profile();
		  
        String mLeft  = entityLeft == null ? "" : entityLeft.name();
        String mRight = entityRight == null ? "" : entityRight.name();
        
		// Maps the comparison onto exactly -1, 0 or 1; the case-insensitive compare runs twice.
		return mLeft.compareToIgnoreCase(mRight) > 0 ? 1 : 
			mLeft.compareToIgnoreCase(mRight) == 0 ? 0 : -1;
	}

}
