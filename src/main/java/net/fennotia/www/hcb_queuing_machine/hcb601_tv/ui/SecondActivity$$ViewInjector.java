/*
 * Finds the required list view in the inflated layout and stores it in SecondActivity's listview
 * field during ButterKnife.inject; reset sets that field back to null.
 */
package net.fennotia.www.hcb_queuing_machine.hcb601_tv.ui;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import net.fennotia.www.hcb_queuing_machine.R;

/**
 * 风格二
 */
public class SecondActivity$$ViewInjector  {
    public static void inject(final ButterKnife.Finder finder, final SecondActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.listview, "field 'listview'");
        target.listview = (ListView) view;
    }

    public static void reset(SecondActivity target) {
        target.listview = null;
    }
}
