package gd.shout.android.shoutapp.feed

import android.app.Activity
import android.content.{Context, Intent}
import android.os.{Handler, Looper}
import android.text.{Selection, Spannable, SpannableStringBuilder}
import android.text.method.LinkMovementMethod
import android.view.{LayoutInflater, View}
import android.widget.{ImageButton, LinearLayout, TextView}

import gd.shout.android.shoutapp.{R, RoundProfilePicView, ShoutGlobal}
import gd.shout.android.shoutapp.api.{CompletionListener, EntityStore, ShoutEntity, ShoutNetworking, ShoutPost}
import gd.shout.android.shoutapp.comment.{AmountOfLovesActivity, CommentingActivity}
import gd.shout.android.shoutapp.util.StyleUtil

import scala.collection.JavaConverters._

/**
 * One shout: author, recipients, message with styled hashtags and mentions, time, loves with a
 * love toggle, and the number of comments. Built by the companion's create once the people the
 * shout names are loaded.
 *
 * @param myEntityID the current user's ID, kept in the list of lovers on a love
 * @param liked whether the current user loves the shout
 * @param openCommentsOnTap a tap on the shout opens its comments
 * @param openLovesOnTap a tap on the loves count lists who loved it
 */
class ShoutPostView private (context: Context, post: ShoutPost, myEntityID: String, liked: Boolean,
                             openCommentsOnTap: Boolean, openLovesOnTap: Boolean)
  extends LinearLayout(context) with View.OnClickListener {

  setOrientation(LinearLayout.VERTICAL)
  setBackgroundResource(R.color.white)
  LayoutInflater.from(context).inflate(R.layout.shout_post_view, this)

  private val authorPic = findViewById[RoundProfilePicView](R.id.shout_post_author_pic)
  private val authorName = findViewById[TextView](R.id.shout_post_author_name)
  private val authorHandle = findViewById[TextView](R.id.shout_post_author_handle)
  private val timeText = findViewById[TextView](R.id.shout_post_time)
  private val targetsText = findViewById[TextView](R.id.shout_post_targets)
  private val messageText = findViewById[TextView](R.id.shout_post_message)
  private val loveButton = findViewById[ImageButton](R.id.shout_post_love_button)
  private val lovesText = findViewById[TextView](R.id.shout_post_loves)
  private val commentsText = findViewById[TextView](R.id.shout_post_comments)
  private val shadow = findViewById[View](R.id.shout_post_shadow)

  val postID: String = post.getId

  private val likesList = new java.util.ArrayList[String]()
  if (post.getLikesList != null) likesList.addAll(post.getLikesList)

  private var _numLoves = 0
  private var _numComments = 0

  def numLoves: Int = _numLoves

  private def numLoves_=(n: Int): Unit = {
    _numLoves = n
    lovesText.setText(getResources.getQuantityString(R.plurals.shout_post_loves, n, Int.box(n)))
  }

  def numComments: Int = _numComments

  /** Sets the number of comments and shows it. */
  def numComments_=(n: Int): Unit = {
    _numComments = n
    commentsText.setText(getResources.getQuantityString(R.plurals.shout_post_comments, n, Int.box(n)))
  }

  numLoves = post.getLikes
  numComments = post.getNumComments
  loveButton.setSelected(liked)

  private val source = post.getSourceEntity
  if (source != null) {
    authorPic.configure(source)
    authorName.setText(source.name)
  }
  authorHandle.setText("@" + post.getSourceHandle)
  timeText.setText(ShoutGlobal.getTimeElapsedText(post.getTimestamp))

  private val targetNames = post.getTargetEntities.asScala.filter(_ != null).map(_.name)
  if (targetNames.isEmpty) {
    targetsText.setVisibility(View.GONE)
  } else {
    targetsText.setText(getResources.getString(R.string.shout_post_targets, targetNames.mkString(", ")))
  }

  messageText.setText(StyleUtil.styleMentions(context,
    StyleUtil.styleHashtags(context, new SpannableStringBuilder(post.getMessage), true), post.getTaggedEntities))
  messageText.setMovementMethod(LinkMovementMethod.getInstance())

  loveButton.setOnClickListener(this)
  if (openLovesOnTap) lovesText.setOnClickListener(this)
  if (openCommentsOnTap) {
    setOnClickListener(this)
    messageText.setOnClickListener(this)
    commentsText.setOnClickListener(this)
  }

  def setShadowEnabled(enabled: Boolean): Unit = {
    shadow.setVisibility(if (enabled) View.VISIBLE else View.GONE)
  }

  /** Lists the people who love this shout. */
  def startAmountOfLovesActivity(activity: Activity): Unit = {
    val intent = new Intent(activity, classOf[AmountOfLovesActivity])
    intent.putStringArrayListExtra(AmountOfLovesActivity.LOVE_LIST, new java.util.ArrayList[String](likesList))
    activity.startActivity(intent)
    activity.overridePendingTransition(R.anim.slide_up_from_bottom, R.anim.anim_hold)
  }

  override def onClick(v: View): Unit = {
    if (v eq loveButton) {
      if (loveButton.isSelected) {
        ShoutNetworking.getInstance.unlikePost(postID)
        likesList.remove(myEntityID)
        numLoves = numLoves - 1
      } else {
        ShoutNetworking.getInstance.likePost(postID)
        likesList.add(myEntityID)
        numLoves = numLoves + 1
      }
      loveButton.setSelected(!loveButton.isSelected)
    } else if (v eq lovesText) {
      startAmountOfLovesActivity(context.asInstanceOf[Activity])
    } else if ((v eq messageText) && messageText.hasSelection) {
      // A tapped hashtag or mention leaves its text selected: the span has handled the tap
      Selection.removeSelection(messageText.getText.asInstanceOf[Spannable])
    } else {
      val intent = new Intent(context, classOf[CommentingActivity])
      intent.putExtra("POST_ID", postID)
      context.startActivity(intent)
      context.asInstanceOf[Activity].overridePendingTransition(R.anim.right_in, R.anim.left_out)
    }
  }
}

object ShoutPostView {

  private lazy val mainHandler = new Handler(Looper.getMainLooper)

  private def listener[T](f: T => Unit): CompletionListener[T] = new CompletionListener[T] {
    override def complete(result: T): Unit = f(result)
  }

  /**
   * Loads the people the post names, then builds its view on the UI thread and hands it to cb
   * there.
   */
  def create(context: Context, cb: CompletionListener[ShoutPostView], post: ShoutPost,
             openCommentsOnTap: Boolean, openLovesOnTap: Boolean): Unit = {
    post.loadEntityData(listener[java.lang.Boolean] { _ =>
      post.getIsLiked(listener[java.lang.Boolean] { liked =>
        EntityStore.getInstance.getMyEntity(listener[ShoutEntity] { me =>
          val myEntityID = if (me == null) null else me.entityID
          mainHandler.post(new Runnable {
            override def run(): Unit = cb.complete(
              new ShoutPostView(context, post, myEntityID, liked.booleanValue, openCommentsOnTap, openLovesOnTap))
          })
        })
      })
    })
  }

  /**
   * Builds the views of all the posts, in their order, and hands them to cb together on the UI
   * thread.
   */
  def createAll(context: Context, cb: CompletionListener[Array[ShoutPostView]], posts: java.util.List[ShoutPost]): Unit = {
    val views = new Array[ShoutPostView](posts.size)
    if (views.isEmpty) mainHandler.post(new Runnable {
      override def run(): Unit = cb.complete(views)
    })
    var left = views.length // each view comes on the UI thread
    for (i <- views.indices) {
      create(context, listener[ShoutPostView] { view =>
        views(i) = view
        left -= 1
        if (left == 0) cb.complete(views)
      }, posts.get(i), true, true)
    }
  }

  /**
   * Loads the post first; cb gets null when it cannot be loaded.
   */
  def create(context: Context, cb: CompletionListener[ShoutPostView], postID: String,
             openCommentsOnTap: Boolean, openLovesOnTap: Boolean): Unit = {
    ShoutNetworking.getInstance.getPost(postID, listener[ShoutPost] { post =>
      if (post == null) cb.complete(null)
      else create(context, cb, post, openCommentsOnTap, openLovesOnTap)
    })
  }
}
