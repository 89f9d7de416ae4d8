package gd.shout.android.shoutapp.api

/**
 * A contact of the phone's address book: display name (never null), one e-mail address and one
 * phone number (either may be null).
 */
case class ShoutPhoneContact(name: String, email: String, phoneNumber: String)
