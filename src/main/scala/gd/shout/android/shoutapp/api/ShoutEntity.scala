package gd.shout.android.shoutapp.api

import java.util

import com.fasterxml.jackson.databind.JsonNode
import de.greenrobot.event.EventBus
import gd.shout.android.shoutapp.ShoutGlobal
import gd.shout.android.shoutapp.api.exceptions.NoRemainingTraitsException
import gd.shout.android.shoutapp.event.{EndorseEvent, FollowEvent}

import scala.collection.JavaConverters._

/**
 * A person as the server's profile describes them: a member, or a contact who is not one yet (no
 * shout handle). Built from the profile JSON by [[ShoutEntity.fromJson]]; kept in the
 * EntityStore's caches, so it is serializable and carries its own fetch time (isExpired).
 *
 * Two entities are equal when their IDs are; they are ordered by name.
 */
@SerialVersionUID(1L)
class ShoutEntity(val entityID: String) extends Serializable with Ordered[ShoutEntity] {
  var name: String = ""
  var shoutHandle: String = ""
  var email: String = ""
  var profilePicURL: String = ""
  /** Whether the logged in user follows this person. */
  var following: Boolean = false

  private var numFollowing: Int = 0
  private var numFollowers: Int = 0
  private var traitList: util.List[Trait] = new util.ArrayList[Trait]()
  private val endorsements: util.List[Endorsement] = new util.ArrayList[Endorsement]()
  private var score: Int = 0
  private var breakdown: ScoreBreakdownData = ScoreBreakdownData(0, 0, 0)
  private var history: Array[Int] = Array(0, 0, 0)
  private var archetypeIndex: Int = 0
  private var shoutStats: ShoutStats = ShoutStats(0, 0, 0, 0, 0)
  private var socialNetworks: util.HashMap[String, SocialNetworkDatum] = new util.HashMap[String, SocialNetworkDatum]()
  private var fetchTime: Long = System.currentTimeMillis()

  def numFollowingText: String = String.valueOf(numFollowing)

  def numFollowersText: String = String.valueOf(numFollowers)

  /** Traits this person has been endorsed for, with counts and endorsers. */
  def traits: util.List[Trait] = traitList

  /** The logged in user's endorsements of this person; endorse() adds to it at once. */
  def myEndorsements: util.List[Endorsement] = endorsements

  def shoutScore: Int = score

  def scoreBreakdown: ScoreBreakdownData = breakdown

  /** Scores of the last months, oldest first. */
  def scoreHistory: Array[Int] = history

  /** Index of this person's [[Archetype]]. */
  def archetype: Int = archetypeIndex

  def stats: ShoutStats = shoutStats

  /** True once ShoutGlobal.MS_TO_KEEP_ENTITIES have passed since the profile was fetched. */
  def isExpired: Boolean = System.currentTimeMillis() - fetchTime > ShoutGlobal.MS_TO_KEEP_ENTITIES

  /** This person's account on the network of that SocialNetworkType code, if any. */
  def getSocialNetworkDatum(snType: String): Option[SocialNetworkDatum] = Option(socialNetworks.get(snType))

  /** Follows this person; FollowEvent(entityID, true) is posted once the server has answered. */
  def follow(): Unit = sendFollow(true)

  /** Unfollows this person; FollowEvent(entityID, false) is posted once the server has answered. */
  def unfollow(): Unit = sendFollow(false)

  private def sendFollow(state: Boolean): Unit = {
    following = state
    val callback = new CompletionListener[java.lang.Boolean] {
      override def complete(result: java.lang.Boolean): Unit =
        EventBus.getDefault.post(new FollowEvent(entityID, state))
    }
    if (state) {
      ShoutNetworking.getInstance.follow(entityID, callback)
    } else {
      ShoutNetworking.getInstance.unfollow(entityID, callback)
    }
  }

  /**
   * Endorses a trait of this person, up (+1) or down (-1). The endorsement is recorded in
   * myEndorsements at once; once the server has answered, the profile is fetched again, its
   * traits and score are taken over, the entity is stored and an EndorseEvent is posted.
   */
  def endorse(traitName: String, state: Int): Unit = {
    endorsements.synchronized {
      val i = indexOfEndorsement(traitName)
      if (i >= 0) {
        endorsements.set(i, Endorsement(traitName, state))
      } else {
        endorsements.add(Endorsement(traitName, state))
      }
    }
    ShoutNetworking.getInstance.endorse(entityID, traitName, state, new CompletionListener[java.lang.Boolean] {
      override def complete(result: java.lang.Boolean): Unit = {
        ShoutNetworking.getInstance.getProfile(entityID, new CompletionListener[ShoutEntity] {
          override def complete(fresh: ShoutEntity): Unit = {
            if (fresh != null) {
              takeServerData(fresh)
              EntityStore.getInstance.putEntity(ShoutEntity.this)
            }
            EventBus.getDefault.post(new EndorseEvent(entityID))
          }
        })
      }
    })
  }

  /**
   * The next trait of ShoutGlobal.getTraitList() that the logged in user has not endorsed yet
   * (up or down) for this person.
   */
  @throws[NoRemainingTraitsException]
  def getTrait(): String = {
    val next = nextTrait
    if (next == null) {
      throw new NoRemainingTraitsException
    }
    next
  }

  /** Whether getTrait() has a trait left to give. */
  def hasEndorsableTraits(): Boolean = nextTrait != null

  /** Sends the edited name, handle, e-mail and picture URL of the logged in user to the server. */
  def saveMyProfile(): Unit =
    ShoutNetworking.getInstance.saveMyProfile(name, shoutHandle, email, profilePicURL, null)

  private def nextTrait: String = {
    val all = ShoutGlobal.getTraitList
    if (all == null) {
      null
    } else {
      endorsements.synchronized {
        all.asScala.find(t => indexOfEndorsement(t) < 0).orNull
      }
    }
  }

  private def indexOfEndorsement(traitName: String): Int =
    endorsements.asScala.indexWhere(_.traitName == traitName)

  /** Takes over what the server computes (counts, traits, score); local fields stay. */
  private def takeServerData(fresh: ShoutEntity): Unit = {
    following = fresh.following
    numFollowing = fresh.numFollowing
    numFollowers = fresh.numFollowers
    traitList = fresh.traitList
    score = fresh.score
    breakdown = fresh.breakdown
    history = fresh.history
    archetypeIndex = fresh.archetypeIndex
    shoutStats = fresh.shoutStats
    socialNetworks = fresh.socialNetworks
    fetchTime = fresh.fetchTime
  }

  override def compare(that: ShoutEntity): Int =
    String.valueOf(name).compareToIgnoreCase(String.valueOf(that.name))

  override def equals(other: Any): Boolean = other match {
    case that: ShoutEntity => entityID == that.entityID
    case _ => false
  }

  override def hashCode(): Int = if (entityID == null) 0 else entityID.hashCode

  override def toString: String = "ShoutEntity(" + entityID + ", " + name + ")"
}

object ShoutEntity {

  /**
   * Reads a profile of the server: {"id","name","handle","email","pic","following",
   * "num_following","num_followers","traits","my_endorsements","score","breakdown",
   * "score_history","archetype","stats","sn"}. Missing keys give empty values or 0.
   */
  def fromJson(node: JsonNode): ShoutEntity = {
    val entity = new ShoutEntity(text(node, "id"))
    entity.name = text(node, "name")
    entity.shoutHandle = text(node, "handle")
    entity.email = text(node, "email")
    entity.profilePicURL = text(node, "pic")
    entity.following = node.path("following").asBoolean(false)
    entity.numFollowing = node.path("num_following").asInt(0)
    entity.numFollowers = node.path("num_followers").asInt(0)
    for (t <- node.path("traits").asScala) {
      val endorsers = new util.ArrayList[String]()
      for (e <- t.path("endorsers").asScala) {
        endorsers.add(e.asText())
      }
      entity.traitList.add(Trait(text(t, "trait"), t.path("count").asInt(0), endorsers))
    }
    for (e <- node.path("my_endorsements").asScala) {
      entity.endorsements.add(Endorsement(text(e, "trait"), e.path("state").asInt(0)))
    }
    entity.score = node.path("score").asInt(0)
    val b = node.path("breakdown")
    entity.breakdown = ScoreBreakdownData(b.path("social").asInt(0), b.path("endorsements").asInt(0),
      b.path("shouts").asInt(0))
    val h = node.path("score_history")
    if (h.size() > 0) {
      entity.history = h.asScala.map(_.asInt(0)).toArray
    }
    entity.archetypeIndex = node.path("archetype").asInt(0)
    val s = node.path("stats")
    entity.shoutStats = ShoutStats(s.path("shouts_sent").asInt(0), s.path("shouts_received").asInt(0),
      s.path("endorsements_given").asInt(0), s.path("endorsements_received").asInt(0), s.path("loves").asInt(0))
    val sn = node.path("sn")
    for (code <- sn.fieldNames().asScala) {
      entity.socialNetworks.put(code, SocialNetworkDatum(code, text(sn.get(code), "id")))
    }
    entity
  }

  private def text(node: JsonNode, key: String): String = {
    val value = node.get(key)
    if (value == null || value.isNull) "" else value.asText()
  }
}
