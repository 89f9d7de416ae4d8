/*
 * Holds one endorsement row: the entity, the trait name and a polarity flag that the adapter can
 * flip. Sorting puts items with polarity true before those with false, then orders them by trait
 * name.
 */
package gd.shout.android.shoutapp.endorsewheel.endorsementselections;

import gd.shout.android.shoutapp.api.ShoutEntity;

public class EndorsementSelectionItem implements Comparable<EndorsementSelectionItem>{

	private ShoutEntity mEntity;
	private String mTrait;
	private boolean mPolarity;
	
	public EndorsementSelectionItem(ShoutEntity entity, String trait, boolean polarity){
		this.mEntity = entity;
		this.mTrait = trait;
		this.mPolarity = polarity;
	}
	
	public ShoutEntity getEntity(){
		return mEntity;
	}
	
	public String getTrait(){
		return mTrait;
	}
	
	public boolean getPolarity(){
		return mPolarity;
	}
	
	public void setPolarity(boolean polarity){
		mPolarity = polarity;
	}

	@Override
	public int compareTo(EndorsementSelectionItem other) {
		// Example: (true, "b") sorts before (false, "a"). When the polarities are equal,
		// String.compareTo decides, so "Zeal" comes before "apt" because uppercase letters sort
		// first.
		if(getPolarity() && !other.getPolarity()){
			return -1;
		} else if (!getPolarity() && other.getPolarity()){
			return 1;
		} else {
			return getTrait().compareTo(other.getTrait());
		}
	}
}
