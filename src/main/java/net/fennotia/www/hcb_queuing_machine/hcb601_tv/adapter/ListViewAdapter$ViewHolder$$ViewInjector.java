/*
 * Binds the five TextViews of a list-row ViewHolder to views found by id in a source object, and
 * later clears those references again.
 */
package net.fennotia.www.hcb_queuing_machine.hcb601_tv.adapter;

import android.widget.TextView;

import butterknife.ButterKnife;

import net.fennotia.www.hcb_queuing_machine.R;

public class ListViewAdapter$ViewHolder$$ViewInjector {
  /**
   * Each lookup goes through findRequiredView, so every one of the five ids must exist in the
   * source; the quoted string names the field that the missing view was meant for.
   */
  public static void inject(ButterKnife.Finder finder, ListViewAdapter.ViewHolder target, Object source) {
    target.groupName = (TextView) finder.findRequiredView(source, R.id.group_name, "field 'groupName'");
    target.callNumber = (TextView) finder.findRequiredView(source, R.id.call_number, "field 'callNumber'");
    target.currentNumber = (TextView) finder.findRequiredView(source, R.id.current_number, "field 'currentNumber'");
    target.waitCount = (TextView) finder.findRequiredView(source, R.id.wait_count, "field 'waitCount'");
    target.groupPeople = (TextView) finder.findRequiredView(source, R.id.group_people, "field 'groupPeople'");
  }

  /**
   * Drops all five view references so the holder no longer points at the row's views.
   */
  public static void reset(ListViewAdapter.ViewHolder target) {
    target.groupName = null;
    target.callNumber = null;
    target.currentNumber = null;
    target.waitCount = null;
    target.groupPeople = null;
  }
}
