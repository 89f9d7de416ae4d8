package gd.shout.android.shoutapp.invite

import gd.shout.android.shoutapp.api.{ShoutEntity, ShoutPhoneContact}

/**
 * One row of the invite list: a letter section header, a contact from the phone, or a person the
 * server knows (profile). The row kinds are the list's view types, so they run from 0 to 2.
 */
object SearchResultItem {
  val SECTION = 0
  val PHONE_CONTACT = 1
  val PROFILE = 2
}

/**
 * Ordered by name without case, which the letter headers of the list rely on.
 */
class SearchResultItem private (val resultType: Int, val resultText: String, val name: String,
                       val email: String, val phoneNumber: String, val profile: ShoutEntity)
    extends Ordered[SearchResultItem] {

  def this(contact: ShoutPhoneContact) =
    this(SearchResultItem.PHONE_CONTACT, contact.name, contact.name, contact.email, contact.phoneNumber, null)

  /** A section header for the given letter. */
  def this(letter: String) = this(SearchResultItem.SECTION, letter, letter, null, null, null)

  def this(entity: ShoutEntity) = this(SearchResultItem.PROFILE, entity.name, entity.name, null, null, entity)

  override def compare(that: SearchResultItem): Int = name.compareToIgnoreCase(that.name)
}
