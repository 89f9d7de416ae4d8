/*
 * Lets the user write a shout to the people whose entity IDs arrive in the ENTITY_IDS extra, and
 * sends it. onCreate wires the close and send buttons, reads the IDs and calls showRecipients,
 * which looks each person up in the EntityStore and fills the recipients line once every lookup
 * has answered. send posts the trimmed message through ShoutNetworking. On success it posts a
 * ReloadShoutsEvent so feeds reload, then closes. On failure it shows an error dialog and stays
 * open with the text intact. Each network callback hops onto the UI thread before touching views.
 */
package gd.shout.android.shoutapp.compose

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.{EditText, TextView}

import de.greenrobot.event.EventBus

import gd.shout.android.shoutapp.R
import gd.shout.android.shoutapp.api.{CompletionListener, EntityStore, ShoutEntity, ShoutNetworking, ShoutPost}
import gd.shout.android.shoutapp.event.ReloadShoutsEvent
import gd.shout.android.shoutapp.util.AlertDialogFactory

/**
 * Writes a shout to the people in the ENTITY_IDS extra (or to no one), sends it and closes.
 */
class ComposeShoutActivity extends Activity with View.OnClickListener {

  private var entityIDs: Array[String] = _
  private var messageBox: EditText = _

  override protected def onCreate(savedInstanceState: Bundle): Unit = {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_compose_shout)

    findViewById[View](R.id.compose_close).setOnClickListener(this)
    findViewById[View](R.id.compose_send).setOnClickListener(this)
    messageBox = findViewById[EditText](R.id.compose_message)

    // A missing extra becomes an empty array, so showRecipients shows the no-recipients text and
    // send posts an empty recipient list.
    entityIDs = Option(getIntent.getStringArrayExtra(ComposeShoutActivity.ENTITY_IDS)).getOrElse(Array[String]())
    showRecipients()
  }

  private def showRecipients(): Unit = {
    val recipientsText = findViewById[TextView](R.id.compose_recipients)
    if (entityIDs.isEmpty) {
      recipientsText.setText(R.string.compose_no_recipients)
      return
    }
    // Slots start null and each callback fills its own, with "" for an unknown person. Text
    // appears only when no slot is null. Example: two IDs, the first answer gives ["Ann", null]
    // and shows nothing, the second gives ["Ann", "Bo"] and shows "Ann, Bo".
    val names = new Array[String](entityIDs.length)
    for (i <- entityIDs.indices) {
      EntityStore.getInstance.getEntityById(entityIDs(i), new CompletionListener[ShoutEntity] {
        override def complete(entity: ShoutEntity): Unit = runOnUiThread(new Runnable {
          override def run(): Unit = {
            names(i) = if (entity == null) "" else entity.name
            if (!names.contains(null)) {
              recipientsText.setText(getString(R.string.compose_recipients, names.mkString(", ")))
            }
          }
        })
      })
    }
  }

  override def onClick(v: View): Unit = v.getId match {
    case R.id.compose_close => finish()
    case R.id.compose_send => send()
    case _ =>
  }

  private def send(): Unit = {
    val message = messageBox.getText.toString.trim
    // A message that is empty or only whitespace is not sent, and the screen stays open.
    if (message.isEmpty) {
      return
    }
    ShoutNetworking.getInstance.postShout(message, java.util.Arrays.asList(entityIDs: _*), new CompletionListener[ShoutPost] {
      override def complete(post: ShoutPost): Unit = runOnUiThread(new Runnable {
        override def run(): Unit = {
          if (post == null) {
            AlertDialogFactory.getErrorDialog(ComposeShoutActivity.this, R.string.compose_send_failed)
              .setPositiveButton(getString(R.string.ok_uppercase), null).show()
          } else {
            EventBus.getDefault.post(new ReloadShoutsEvent())
            finish()
          }
        }
      })
    })
  }
}

object ComposeShoutActivity {
  /** Extra key of the String[] of the recipients' entity IDs. */
  val ENTITY_IDS: String = "gd.shout.android.shoutapp.compose.ComposeShoutActivity.ENTITY_IDS"
}
