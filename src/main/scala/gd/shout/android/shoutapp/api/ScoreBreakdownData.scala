package gd.shout.android.shoutapp.api

/**
 * The three parts of a shout score, each a percentage from 0 to 100.
 */
case class ScoreBreakdownData(social: Int, endorsements: Int, shouts: Int)
