/*
 * Pairs a trait with the list of profiles that endorsed it and keeps a running count. The count
 * starts at the list size, and add grows both the list and the count. compareTo orders items by
 * list size, with the largest first.
 */
package gd.shout.android.shoutapp.api;

import java.util.List;

public class EndorsementTraitItem implements Comparable<EndorsementTraitItem> {
	private List<String> mEndorserProfiles;
	private String mTrait;
	private int mTraitCount;
	
	public EndorsementTraitItem(String trait, List<String> endorsers){
		setTrait(trait);
		setEndorserProfiles(endorsers);
		// The endorsers list must be non-null, since its size is read here.
		setTraitCount(getEndorserProfiles().size());
	}
	
	/**
	 * Null profiles are ignored; the list held here must accept additions.
	 */
	public void add(String profile) {
		if(profile != null) {
			mEndorserProfiles.add(profile);
			mTraitCount += 1;
		}
	}

	/**
	 * @return the mTrait
	 */
	public String getTrait() {
		return mTrait;
	}

	/**
	 * @param trait the mTrait to set
	 */
	public void setTrait(String trait) {
		this.mTrait = trait;
	}

	/**
	 * @return the mTraitCount
	 */
	public int getTraitCount() {
		return mTraitCount;
	}

	/**
	 * @param traitCount the mTraitCount to set
	 */
	public void setTraitCount(int traitCount) {
		this.mTraitCount = traitCount;
	}

	/**
	 * @return the mEndorserProfiles
	 */
	public List<String> getEndorserProfiles() {
		return mEndorserProfiles;
	}

	/**
	 * @param mEndorserProfiles the mEndorserProfiles to set
	 */
	public void setEndorserProfiles(List<String> mEndorserProfiles) {
		this.mEndorserProfiles = mEndorserProfiles;
	}
	
	public int getSize(){
		return getEndorserProfiles().size();
	}

	@Override
	public int compareTo(EndorsementTraitItem another) {
		// Larger lists sort first: sizes 5 and 3 give -1, so the item of 5 comes before the item
		// of 3. This uses getSize, not the stored count, and setTraitCount can make the two
		// differ.
		if(this.getSize() == another.getSize()){
			return 0;
		} else if (this.getSize() < another.getSize()){
			return 1;
		} else {
			return -1;
		}
	}
	
	
}
