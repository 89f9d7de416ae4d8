package gd.shout.android.shoutapp.api

/**
 * A trait a person has been endorsed for: how many endorsed it and the entity IDs of those who did.
 */
case class Trait(traitName: String, count: Int, endorsers: java.util.List[String])
