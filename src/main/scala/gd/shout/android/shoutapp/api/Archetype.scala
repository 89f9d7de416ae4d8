package gd.shout.android.shoutapp.api

/**
 * One personality archetype as listed by the server (getArchetypes); an entity's archetype() is
 * the index of one of these. The name has at least two words ("The Leader"), the second naming
 * its picture.
 */
case class Archetype(index: Int, name: String, description: String)
