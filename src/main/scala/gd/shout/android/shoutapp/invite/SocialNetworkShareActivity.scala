package gd.shout.android.shoutapp.invite

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.{EditText, TextView, Toast}

import gd.shout.android.shoutapp.R
import gd.shout.android.shoutapp.api.{CompletionListener, EntityStore, ShoutEntity, ShoutNetworking, SocialNetworkType}

/** The extra keys of SocialNetworkShareActivity. */
object SocialNetworkShareActivity {
  /** The id of the person invited; without it the app itself is shared. */
  val ENTITY_ID = "ENTITY_ID"
  /** The network to post on: "1" Twitter, "2" Facebook. */
  val SOCIAL_NETWORK_TYPE = "SOCIAL_NETWORK_TYPE"
}

/**
 * Shows the share text to edit and sends it through the server, which posts it with the account
 * linked on that network.
 */
class SocialNetworkShareActivity extends Activity with View.OnClickListener {

  private var socialNetworkType: String = _
  private var entityID: String = _
  private var networkName: String = _
  private var editTextShare: EditText = _
  private var textViewStatus: TextView = _

  override protected def onCreate(savedInstanceState: Bundle): Unit = {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_social_network_share)

    socialNetworkType = getIntent.getStringExtra(SocialNetworkShareActivity.SOCIAL_NETWORK_TYPE)
    entityID = getIntent.getStringExtra(SocialNetworkShareActivity.ENTITY_ID)
    networkName = SocialNetworkType.names(socialNetworkType.toInt)

    findViewById[TextView](R.id.shareTitleText).setText(getString(R.string.share_on_network, networkName))
    textViewStatus = findViewById[TextView](R.id.shareStatusText)
    editTextShare = findViewById[EditText](R.id.shareEditText)
    findViewById[View](R.id.shareSendButton).setOnClickListener(this)

    if (entityID == null) {
      editTextShare.setText(SocialNetworkShare.SHARE_TEXT.format(getString(R.string.share_everyone)))
    } else {
      EntityStore.getInstance().getEntityById(entityID, new CompletionListener[ShoutEntity] {
        override def complete(entity: ShoutEntity): Unit = runOnUiThread(new Runnable {
          override def run(): Unit = if (entity != null) {
            editTextShare.setText(SocialNetworkShare.SHARE_TEXT.format(entity.name))
          }
        })
      })
    }
  }

  override def onClick(v: View): Unit = {
    textViewStatus.setText("")
    ShoutNetworking.getInstance().shareToSN(socialNetworkType, entityID, editTextShare.getText.toString,
      new CompletionListener[java.lang.Boolean] {
        override def complete(shared: java.lang.Boolean): Unit = runOnUiThread(new Runnable {
          override def run(): Unit = if (shared) {
            Toast.makeText(SocialNetworkShareActivity.this, getString(R.string.share_sent, networkName),
              Toast.LENGTH_SHORT).show()
            finish()
          } else {
            // The server answers false for a network that is not linked to my account.
            textViewStatus.setText(getString(R.string.share_not_linked, networkName))
          }
        })
      })
  }
}
