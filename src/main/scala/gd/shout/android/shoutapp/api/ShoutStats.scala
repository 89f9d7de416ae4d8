package gd.shout.android.shoutapp.api

/**
 * Activity counts of a person, as shown in the stats table of a profile.
 */
case class ShoutStats(shoutsSent: Int, shoutsReceived: Int, endorsementsGiven: Int,
                      endorsementsReceived: Int, loves: Int)
