package gd.shout.android.shoutapp.invite

import android.app.Activity
import android.content.Intent

/**
 * The invitation text and sharing it to Google+.
 */
object SocialNetworkShare {

  /** The invitation; its one %s is the invitee's name. */
  val SHARE_TEXT = "Hey %s, join me on Shout!"

  private val GOOGLE_PLUS_PACKAGE = "com.google.android.apps.plus"

  /**
   * Shares the text to Google+ with an ACTION_SEND intent; without the Google+ app any app that
   * shares text is offered.
   */
  def shareGoogle(activity: Activity, text: String): Unit = {
    val intent = new Intent(Intent.ACTION_SEND)
    intent.setType("text/plain")
    intent.putExtra(Intent.EXTRA_TEXT, text)
    intent.setPackage(GOOGLE_PLUS_PACKAGE)
    if (intent.resolveActivity(activity.getPackageManager) != null) {
      activity.startActivity(intent)
    } else {
      intent.setPackage(null)
      activity.startActivity(Intent.createChooser(intent, "Share via"))
    }
  }
}
