/*
 * Shows a person's ShoutStats as a table with one label and value row per count. Assigning
 * shoutStats stores the value and rebuilds all rows at once; null leaves the table empty.
 */
package gd.shout.android.shoutapp.profile

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.{TableLayout, TextView}

import gd.shout.android.shoutapp.R
import gd.shout.android.shoutapp.api.ShoutStats

/**
 * Table of a person's activity counts, one row per value of [[ShoutStats]]. Setting
 * `shoutStats` redraws the rows; null leaves the table empty.
 */
class StatsTableLayout(context: Context, attrs: AttributeSet) extends TableLayout(context, attrs) {

  def this(context: Context) = this(context, null)

  private var mShoutStats: ShoutStats = _

  def shoutStats: ShoutStats = mShoutStats

  def shoutStats_=(stats: ShoutStats): Unit = {
    mShoutStats = stats
    redraw()
  }

  private def redraw(): Unit = {
    // Clearing first keeps a second assignment from appending rows below the old ones.
    removeAllViews()
    if (mShoutStats != null) {
      addRow(R.string.stats_shouts_sent, mShoutStats.shoutsSent)
      addRow(R.string.stats_shouts_received, mShoutStats.shoutsReceived)
      addRow(R.string.stats_endorsements_given, mShoutStats.endorsementsGiven)
      addRow(R.string.stats_endorsements_received, mShoutStats.endorsementsReceived)
      addRow(R.string.stats_loves, mShoutStats.loves)
    }
  }

  private def addRow(labelResId: Int, value: Int): Unit = {
    // Inflating with attachToRoot false applies the table's layout params, while addView below
    // attaches the row itself.
    val row = LayoutInflater.from(getContext).inflate(R.layout.view_stats_table_row, this, false)
    row.findViewById(R.id.stats_table_row_label).asInstanceOf[TextView].setText(labelResId)
    row.findViewById(R.id.stats_table_row_value).asInstanceOf[TextView].setText(value.toString)
    addView(row)
  }
}
