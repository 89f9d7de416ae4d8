package gd.shout.android.shoutapp.api

/**
 * A person's account on one social network ({@link SocialNetworkType} code): entityID is the ID
 * there, the phone number for SMS ("6") and the e-mail address for Email ("7").
 */
case class SocialNetworkDatum(snType: String, entityID: String)
