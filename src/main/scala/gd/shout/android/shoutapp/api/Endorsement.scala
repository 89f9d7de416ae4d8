package gd.shout.android.shoutapp.api

/**
 * One endorsement the logged in user gave a person: the trait and its state, +1 (up) or -1 (down).
 */
case class Endorsement(traitName: String, state: Int)
